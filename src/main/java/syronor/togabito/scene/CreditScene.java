/*
 * Rolls the credits. onEnter turns each non-comment line of the "credit" script into a text sprite
 * queued in pendingSprites. update then releases them one at a time into activeSprites and
 * subtracts speed from every active sprite's y each frame. Once the queue is empty, a countdown
 * leads to a closing caption. A second countdown then marks the ScriptScene for reset and returns
 * to the previous scene. init must run before onEnter, because it creates the lists and the loader
 * that onEnter reads.
 */
package syronor.togabito.scene;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import syronor.togabito.SceneView;
import syronor.togabito.Sprite;
import syronor.togabito.Stage;
import syronor.togabito.TextureCache;

public final class CreditScene extends Stage {
	private CopyOnWriteArrayList activeSprites;
	private boolean captionShown = false;
	private CopyOnWriteArrayList pendingSprites;
	private ScriptLoader scriptLoader;
	/**
	 * Held weakly so this scene does not keep the ScriptScene alive; update checks for null before
	 * setting needsReset.
	 */
	private WeakReference scriptSceneRef;
	private int speed, lineTimer, endTimer;
	private boolean start;

	public CreditScene(Context ctx, SceneView state, ScriptScene controller) {
		super(ctx, state);
		scriptSceneRef = new WeakReference(controller);
	}

	@Override
	public final void init() {
		activeSprites = new CopyOnWriteArrayList();
		pendingSprites = new CopyOnWriteArrayList();
		scriptLoader = new ScriptLoader(context);
		scriptLoader.parseLabels(scriptLoader.readScript("credit"));
		speed = 1;
		super.init();
	};

	@Override
	public final boolean onTouchUp(float f, float f1) {
		// Each tap toggles speed between 12 and 4. Any other value, such as the 1 set in init,
		// becomes 12 on the first tap.
		if (speed == 12)
			speed = 4;
		else
			speed = 12;
		return false;
	};

	@Override
	public final void onEnter() {
		lineTimer = 0;
		endTimer = -1;
		speed = 4;
		Iterator iterator = scriptLoader.lines.iterator();
		do {
			if (!iterator.hasNext())
				break;
			String s = (String) iterator.next();
			Sprite sprite = null;
			// Lines starting with "//" give no sprite. A "%r" prefix is stripped and that line is
			// drawn with 0xffff0000 instead of 0xffffffff.
			if (!s.startsWith("//"))
				if (s.startsWith("%r"))
					sprite = TextureCache.drawWrappedText(0, 960, 22,
							s.substring(2), 32, 0xffff0000, 960, 128, false);
				else
					sprite = TextureCache.drawWrappedText(0, 960, 22, s, 32,
							0xffffffff, 960, 128, false);
			if (sprite != null)
				pendingSprites.add(sprite);
		} while (true);
		super.onEnter();
		start = true;
	};

	@Override
	public final void update() {
		if (start) {
			Sprite sprite;
			for (Iterator iterator = activeSprites.iterator(); iterator.hasNext(); sprite.y -= speed)
				sprite = (Sprite) iterator.next();

			// The next line is released once lineTimer drops below 0. At speed 4 the 60 reset gives
			// one line every 16 frames, about 64 pixels apart.
			if (lineTimer < 0 && pendingSprites.size() > 0) {
				Sprite sprite1 = (Sprite) pendingSprites.remove(0);
				activeSprites.add(sprite1);
				addChild(sprite1);
				lineTimer = 60;
			}
			// After the last line, endTimer counts down from 1024. The caption shows when it falls
			// in (0, 30). That window is wider than any speed used (at most 12), so the countdown
			// cannot step past it.
			if (pendingSprites.size() <= 0 && endTimer <= 0)
				endTimer = 1024;
			if (endTimer < 30 && endTimer > 0 && !captionShown) {
				addChild(TextureCache.drawWrappedText(0, 0, 50, "(c) 2011-2012 EXAMPLE GAMES", 60, 0xffffffff,
						960, 640, false));
				captionShown = true;
				lineTimer = 240;
				speed = 4;
			}
			lineTimer -= speed;
			endTimer -= speed;
			// The caption set lineTimer to 240 and speed to 4, so unless a tap changes speed the
			// scene returns 60 frames after the caption appears.
			if (captionShown && lineTimer <= 0) {
				if (scriptSceneRef.get() != null)
					((ScriptScene) scriptSceneRef.get()).needsReset = true;
				state.returnScene();
			}
			super.update();
		}
	};
}
