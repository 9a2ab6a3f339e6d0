/*
 * A vertically scrolling column of sprites for the help screen. Sprites added with addItem are
 * moved by drags and shown only inside the viewport, and dragging updates an optional gauge and
 * the screen's selector. clearItems resets the column; scrollEnabled switches dragging off while a
 * single entry is shown.
 */
package syronor.togabito.scene;

import android.content.Context;
import android.graphics.RectF;

import syronor.togabito.SceneView;
import syronor.togabito.Sprite;
import syronor.togabito.Stage;
import syronor.togabito.TexturedSprite;
import syronor.togabito.support.Gauge;
import syronor.togabito.support.ProgressListener;

import java.util.concurrent.CopyOnWriteArrayList;

//バックログを描画するステージ（列）
final class ScrollPanel extends Stage implements ProgressListener {
	/**
	 * @uml.property  name="items"
	 */
	CopyOnWriteArrayList items;
	/**
	 * @uml.property  name="gauge"
	 * @uml.associationEnd  
	 */
	Gauge gauge;
	/**
	 * @uml.property  name="viewport"
	 */
	RectF viewport;//テキスト用ビューポート
	/**
	 * Only reset to 0 here; scrolling is bounded by minScroll and 0.
	 */
	int maxScroll;
	/**
	 * The lowest scroll position, 0 or below; scrollPos stays between minScroll and 0.
	 */
	int minScroll;
	/**
	 * @uml.property  name="scrollEnabled"
	 */
	boolean scrollEnabled;
	/**
	 * @uml.property  name="scrollPos"
	 */
	int scrollPos;
	private HelpScreen screen; //親Stage
	
	public ScrollPanel(HelpScreen header, Context context, SceneView main) {
		super(context, main);
		items = new CopyOnWriteArrayList(); //画面に表示させる項目
		viewport = new RectF(0,200,200,600);
		scrollEnabled = true;
		screen = header;
	}

	/**
	 * Items are added as children too, so they get touches and frames; items lists only the
	 * sprites that scroll.
	 */
	final void addItem(Sprite t){
		addChild(t);
		items.add(t);
	}
	
	/**
	 * Detaches and drops every item and resets all scroll values to 0.
	 */
	final void clearItems(){
        for (Object item_object : items) {
            Sprite t = (Sprite) item_object;
            t.detach();
        }
        items.clear();
		minScroll = 0;
		maxScroll = 0;
		scrollPos = 0;
	}
	
	/**
	 * Detaches every child, including any not in items, and leaves items and the scroll values
	 * unchanged.
	 */
	final void refreshItems(){
        for (Object child_object : children) {
            Sprite s = (Sprite) child_object;
            s.detach();
        }
	}

	public void onDrag(float x1, float y1, float x2, float y2, float velX, float velY, float distX, float distY) {
		if(scrollEnabled){
			int sp = scrollPos;
			// Dragging upward (positive velY) lowers scrollPos. Example: scrollPos -100, velY 30,
			// minScroll -400 gives -130. Because 0 is checked first, a positive minScroll would
			// win.
			sp -= velY ;

			if(sp > 0) sp = 0;
			if(sp < minScroll) sp = minScroll;
			scrollPos = sp;
            for (Object item_object : items) {
                Sprite t = (Sprite) item_object;
                t.y = t.startY + scrollPos;
                // Items outside the viewport's y range 200 to 600 are hidden and have override
                // disabled, so they no longer react to touches.
                if (t.y < viewport.top || t.y > viewport.bottom) {
                    //表示範囲外
                    t.setVisible(false);
                    if (t instanceof TexturedSprite) ((TexturedSprite) t).setOverrideEnabled(false);
                } else {
                    //表示範囲内
                    t.setVisible(true);
                    if (t instanceof TexturedSprite) ((TexturedSprite) t).setOverrideEnabled(true);
                }
            }
			
			if(gauge != null){
				// Progress is 0 at the top and 1 at minScroll; with minScroll 0 the double
				// division gives NaN.
				gauge.setProgress((double)scrollPos / (double)minScroll);
			}
			if(screen.selector != null){
				screen.selector.refresh();
			}


			// Also moves any dragTarget picked by the base class; when scrolling is disabled,
			// nothing moves at all.
			super.onDrag(x1, y1, x2, y2, velX, velY, distX, distY);
		}
	}

	@Override
	public final void onProgress(double arg0) {
	}
}
