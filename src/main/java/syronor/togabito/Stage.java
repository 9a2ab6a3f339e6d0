/*
 * Holds a screen's sprites and keeps them sorted by ascending type. Touches are routed to them
 * from the highest type down, and update() calls onFrame() on each one. onTouchDown picks
 * dragTarget, onDrag moves it, and onTouchUp or onTouchUpCancel clears it, so a drag only acts
 * between a touch-down that hit a BoundedNode and the next touch-up. The key, swipe and lifecycle
 * hooks are empty here, for subclasses to override.
 */
package syronor.togabito;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Stage {
		
	/**
	 * @uml.property  name="state"
	 */
	public SceneView state;
	public int updateCount;
	public Context context;
	public double zoom;
	/**
	 * Subtracted from the touch y in onTouchDown and onTouchUp before hit-testing, so content
	 * shifted down by offsetY is still hit where it appears.
	 */
	public int offsetY;
	public int scrollX;
	/**
	 * @uml.property  name="settings"
	 */
	public SoundManager settings;
	/**
	 * @uml.property  name="children"
	 */
	protected CopyOnWriteArrayList children;
	private Stage parent = null;
	/**
	 * @uml.property  name="dragTarget"
	 * @uml.associationEnd  
	 */
	protected BoundedNode dragTarget;
	
	public Stage(Context context, SceneView state){
		// Only addChild inserts here, and it keeps the list ordered by ascending type, so the
		// touch scans, which run from the end, reach higher types first.
		this.children = new CopyOnWriteArrayList();
		this.state = state;
		this.context = context;
		
		//初期化
		this.updateCount = 0;

		TextureCache.getInstance(context);
		this.settings = SoundManager.getInstance(context);
		this.zoom = 1.0;
		this.scrollX = 0;
		this.offsetY = 0;

		// init() runs inside this constructor, so a subclass override runs before that subclass's
		// own field initializers and constructor body.
		init();
	}
	
	public void init(){
	}
	
	public final SceneView getState(){
		return this.state;
	}
	
	public final Stage getParent(){
		return parent;
	}
	
	/**
	 * Inserts sp before the first child whose type is greater, so equal types keep their insertion
	 * order. Example: types [10, 30, 50] plus a new 30 gives [10, 30, 30(new), 50]. onAttach is
	 * called before the sprite is in the list.
	 */
	public final synchronized void addChild(Sprite sp){
		sp.onAttach(this);
		int i = 0;
		int length = children.size();
		if(length == 0){
			//要素が一つもない場合
			children.add(sp);
		}else{
            // Iterating a CopyOnWriteArrayList walks a snapshot, so inserting into children inside
            // the loop is allowed; the break stops after the single insertion.
            for (Object child_object : children) {
                Sprite s = (Sprite) child_object;

                if (i == length - 1) {
                    if (s.type > sp.type) {
                        children.add(i, sp);
                    } else {
                        children.add(sp);
                    }
                    break;
                } else {
                    if (s.type > sp.type) {
                        if (children.size() - 1 > i) {
                            children.add(i, sp);
                        } else {
                            children.add(sp);
                        }
                        break;
                    } else {
                        i++;
                    }
                }
            }
		}
	}
	
	public final void removeChild(ActionHandler sp){
		children.remove(sp);
	}
	
	/**
	 * Walks up to the topmost ancestor and sets that one's parent. Only a Stage with no parent has
	 * its own parent field set directly.
	 */
	public final void setParent(Stage parent){
		Stage s = this;
		while(s.parent != null){
			s = s.parent;
			if(s == null) return;
		}
		s.parent = parent;
	}

    /**
     * Scans from last to first, so higher types are hit first. Only the first overrideEnabled hit
     * gets onRelease(), and a hit that is not enabled still lets lower sprites get it. Every textured
     * child gets restoreTexture().
     */
    public boolean onTouchUp(float x, float y) {
        boolean hitNone = true;
        // Hit handlers may add or remove children, so the scan indexes a copy to keep the
        // positions stable.
        CopyOnWriteArrayList tmp_children = new CopyOnWriteArrayList(children); //一時的なchildren
        for (int i = tmp_children.size() - 1; i >= 0; i--) {
            Object child_object = tmp_children.get(i);

            if (child_object instanceof TexturedSprite) {
                TexturedSprite s = (TexturedSprite) child_object;

                if (s instanceof TexturedSprite) {
                    if (s.contains2((int) x, (int) y - offsetY)) {
                        if (((TexturedSprite) s).overrideEnabled && hitNone) {
                            ((TexturedSprite) s).onRelease();
                            if (((TexturedSprite) s).enabled) {
                                hitNone = false;
                            }
                        }
                    }
                    ((TexturedSprite) s).restoreTexture();
                }
            }
        }
        dragTarget = null;
        return hitNone;
    }
	
	/**
	 * Same scan as onTouchUp, but calls onTap() on the hit, uses y without offsetY and
	 * does not restore textures.
	 */
	public final boolean onTouchUpCancel(float x, float y) {
        boolean hitNone = true;
        CopyOnWriteArrayList tmp_children = new CopyOnWriteArrayList(children); //一時的なchildren
        for (int i = tmp_children.size() - 1; i >= 0; i--) {
            Object child_object = tmp_children.get(i);

            if (child_object instanceof TexturedSprite) {
                TexturedSprite s = (TexturedSprite) child_object;

                if (s instanceof TexturedSprite) {
                    if (s.contains2((int) x, (int) y)) {
                        if (((TexturedSprite) s).overrideEnabled && hitNone) {
                            ((TexturedSprite) s).onTap();
                            if (((TexturedSprite) s).enabled) {
                                hitNone = false;
                            }
                        }
                    }
                }
            }
        }
        dragTarget = null;
        return hitNone;
    }
	
	/**
	 * Only the first overrideEnabled hit reached while nothing enabled has been hit gets the
	 * override texture. dragTarget becomes the topmost BoundedNode under the touch. Returns true
	 * when no enabled sprite was hit.
	 */
	public final boolean onTouchDown(float x, float y) {
        boolean hitNone = true;
        CopyOnWriteArrayList tmp_children = new CopyOnWriteArrayList(children); //一時的なchildren
        for (int i = tmp_children.size() - 1; i >= 0; i--) {
            Object child_object = tmp_children.get(i);

            if (child_object instanceof TexturedSprite) {
                TexturedSprite s = (TexturedSprite) child_object;

                if (s instanceof TexturedSprite) {
                    if (s.contains2((int) x, (int) y - offsetY)) {
                        if (s instanceof TexturedSprite) {
                            if (((TexturedSprite) s).overrideEnabled && hitNone) {
                                ((TexturedSprite) s).applyOverrideTexture();
                            }
                        }
                        if (s instanceof BoundedNode) {
                            // A target already set by an earlier, higher hit is kept; it is only
                            // cleared by the touch-up methods.
                            if (dragTarget == null) {
                                dragTarget = (BoundedNode) s;
                            }
                        }
                        if (((TexturedSprite) s).enabled) {
                            hitNone = false;
                        }
                    }
                }
            }
        }


        return hitNone;
    }

	public void onSwipe(Direction dir) {
	}
	
	public void onKey(KeyAction action) {
	}
	
	/**
	 * Moves against the velocity, then keeps x between minX and maxX; minX wins if they cross.
	 * Example: maxX 0, minX -400, x 25 becomes 0. y
	 * is handled the same way.
	 */
	public void onDrag(float x1, float y1, float x2, float y2, float velX, float velY, float distX, float distY) {
		// Nothing moves unless onTouchDown picked a target and no touch-up has cleared it yet.
		if(dragTarget != null){
			BoundedNode bn = dragTarget;
			double dx = velX;
			double dy = velY;
			// movableX and movableY only gate the movement; both axes are still clamped below.
			if(bn.movableX)bn.x -= dx;
			if(bn.movableY)bn.y -= dy;

			//範囲制限
			if(bn.x > bn.maxX)bn.x = bn.maxX;
			if(bn.y > bn.maxY)bn.y = bn.maxY;
			if(bn.x < bn.minX)bn.x = bn.minX;
			if(bn.y < bn.minY)bn.y = bn.minY;
			
			// onDragged gets the raw velocity, not the clamped change.
			bn.onDragged(dx,  dy);
		}
	}
	
	public void onSelectKey(){
	}
	
	public void onBackKey(){
	}
	
	public void onEnter(){
	}
	public void onLeave(){
	}
	public void onMenuKey(){
	}
	public void onDestroy(){
	}
	public void onFocusChanged(boolean hasFocus){
	}
	
	/**
	 * Children added during this pass are not in the snapshot and first get onFrame() on the next
	 * update.
	 */
	public void update(){
		// updateCount counts update() calls on this stage, starting from 0 in the constructor.
		updateCount++;
        for (Object child_object : children) {
            Sprite s = (Sprite) child_object;
            s.onFrame();
        }
	}
}
