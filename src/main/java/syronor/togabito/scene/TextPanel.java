/*
 * Full-screen log viewer: loadLines turns text entries into one sprite per row over dimmed
 * backgrounds, adds a scroll gauge and a close area, and starts scrolled to the end. scrollOffset
 * is the single scroll state; drag, keys and the gauge all change it, and updateScroll clamps it
 * and shifts each row. closePanel detaches everything and calls the owner's resetView.
 */
package syronor.togabito.scene;

import android.content.Context;
import android.util.FloatMath;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import syronor.togabito.SceneView;
import syronor.togabito.KeyAction;
import syronor.togabito.Sprite;
import syronor.togabito.Stage;
import syronor.togabito.TextureCache;
import syronor.togabito.TexturedSprite;
import syronor.togabito.support.Gauge;
import syronor.togabito.support.ProgressListener;

/* Scrollable panel listing text lines with a scrollbar. */
public final class TextPanel extends Stage implements ProgressListener {
	private TexturedSprite background = null;
	private TexturedSprite closeArea = null;
	private Sprite leftArrow;
	private Sprite rightArrow;
	private Gauge scrollBar;
	private Sprite header = null;
	private WeakReference ownerRef = null;
	/**
	 * Lowest allowed scrollOffset: 320 minus 30 per row and 30 more per entry, so ten one-row
	 * entries give 320 - 600 = -280.
	 */
	private int contentHeight = 0;
	private int lineCount = 0;
	private boolean loading = false;
	/**
	 * Kept between contentHeight and 0; each row is drawn at its startY plus this value.
	 */
	private double scrollOffset;
	private CopyOnWriteArrayList lines = new CopyOnWriteArrayList();
	
	public TextPanel(Context context, SceneView state) {
		super(context, state);
	}

	/* clamp scroll offset and reposition lines */
	private void updateScroll() {
		// Clamped to 0 first and then to contentHeight, so with short text, where contentHeight is
		// positive (two one-row entries give 200), the offset always ends at contentHeight.
		if (scrollOffset > 0) scrollOffset = 0;
		if (scrollOffset < contentHeight) scrollOffset = contentHeight;
		for (Sprite s: (CopyOnWriteArrayList<Sprite>) lines) s.y = s.startY+scrollOffset;
	}
	
	/* Handle interaction with scrollbar */
	@Override
	public final void onProgress(double value) {
		// Gauge value 0 maps to offset 0, the top, and 1 to contentHeight, the bottom.
		scrollOffset = contentHeight*value;
		updateScroll();
	}
	
	/* scroll logs with drag action */
	public final void onDrag(float dx, float dy, float x, float y, float cx, float cy, float rx, float ry) {
		// A positive cy lowers the offset toward contentHeight and moves the rows up; the gauge is
		// resynced only while dragTarget is null.
		scrollOffset -= cy;
		updateScroll();
		if (scrollBar != null && dragTarget == null) scrollBar.setProgress(scrollOffset/contentHeight);
		super.onDrag(dx, dy, x, y, cx, cy, rx, ry);
	}

	/* Scroll with keys; down at the end closes the panel */
	public final void onKey(KeyAction k) {
		// Keys act as synthetic drags: up and down step 20 px, left and right a 320 px page; up
		// moves toward the first line.
		if (k == KeyAction.UPKEY) onDrag(0,0,0,0,0,-20f,0,0);
		else if (k == KeyAction.DOWNKEY) {
			// Pressing down when already at the bottom closes the panel; the drag after it still
			// runs on the emptied list.
			if (scrollOffset == contentHeight && !loading) closePanel();
			onDrag(0,0,0,0,0,+20f,0,0);
		}
		else if (k == KeyAction.LEFTKEY) onDrag(0,0,0,0,0,-320f,0,0);
		else if (k == KeyAction.RIGHTKEY) onDrag(0,0,0,0,0,+320f,0,0);
		super.onKey(k);
	}
	
	public final void loadLines(String[] entries, Integer[] colors, ScriptScene owner) {
		// Keeps closePanel and onBackKey from closing while sprites are rebuilt; cleared at the end
		// of this method.
		loading = true;
		int count = 0;
		int entryIndex = 0;
		lineCount = 0;
		contentHeight = 320;

		if (background != null) background.detach(); //remove old entries
		if (header != null) header.detach();
		if (closeArea != null) closeArea.detach();
		if (leftArrow != null) leftArrow.detach();
		if (rightArrow != null) rightArrow.detach();
		for (Sprite p: (CopyOnWriteArrayList<Sprite>) lines) p.detach();
		lines.clear();
		if (scrollBar != null) scrollBar.detach();
		
		background = new TexturedSprite(160, 0, TextureCache.loadImage("black"), 30);
		background.drawScaleX = 40;
		background.drawScaleY = 40;
		background.setOpacity(0.5f);
		background.scaleX = 40;
		background.scaleY = 40;
		addChild(background);
		
		header = new Sprite(0,0,TextureCache.loadImage("black"),20);
		header.drawScaleX = 60;
		header.drawScaleY = 40;
		header.setOpacity(0.5f);
		addChild(header);
		
		closeArea = new ClosePanelButton(this,0, 0,null, 0);
		closeArea.width = 960;
		closeArea.height = 640;
		closeArea.enabled = true;
		addChild(closeArea);

		leftArrow = new Sprite(30,270,TextureCache.loadImage("t01_c"),40);
		addChild(leftArrow);
		rightArrow = new Sprite(830,270,TextureCache.loadImage("t01_c"),40);
		addChild(rightArrow);

		// count also advances once per entry, leaving a blank 30 px row between entries;
		// contentHeight drops by the same amounts.
		for (String ln: entries) {
			for (String s: ln.split("\n")) {
				// colors is indexed per entry, not per row, so it needs at least as many elements
				// as entries; rows sit 30 px apart.
				Sprite l = TextureCache.drawText(180,(count)*30+80,30,s,30,colors[entryIndex]);
				lines.add(l);
				addChild(l);
				count++;
				contentHeight -= 30;
			}
			contentHeight -= 30;
			entryIndex++;
			count++;
		}
		
		ownerRef = new WeakReference(owner);
		scrollBar = new Gauge(800,0,0,640,100,this,true,-contentHeight);
		addChild(scrollBar);
		
		// Starts at the bottom, so the last entries show first.
		scrollOffset = contentHeight;
		updateScroll();
		
		loading = false;
	}
	
	final public void update() {
		// The sine of updateCount times 0.08 pulses the arrows with a period of about 79 updates.
		float opacity = FloatMath.sin((float)updateCount*0.08f);
		if (leftArrow != null && rightArrow != null) {
			leftArrow.setOpacity(opacity);
			rightArrow.setOpacity(opacity);
		}
		super.update();
	}

	public final void onBackKey() {
		if (!loading) closePanel();
		super.onBackKey();
	}

	public final void closePanel() {
		if (loading) return;
		if (background != null) background.detach();
		if (header != null) header.detach();
		if (closeArea != null) closeArea.detach();
		if (leftArrow != null) leftArrow.detach();
		if (rightArrow != null) rightArrow.detach();
		for (Sprite p: (CopyOnWriteArrayList<Sprite>) lines) p.detach();
		lines.clear();
		if (scrollBar != null) scrollBar.detach();
		
		// The owner is held weakly, and resetView is skipped if it is gone.
		if (ownerRef != null && ownerRef.get() != null) ((ScriptScene) ownerRef.get()).resetView();
		// Leaves closePanel and onBackKey as no-ops until the next loadLines.
		loading = true;
	}
}
