/*
 * Gallery of event images. onEnter loads, in a fixed order, each image whose global flag (52 to
 * 56) is set. It shows the current image in centerSlot and its wrap-around neighbours in leftSlot
 * and rightSlot, placed at x -960 and 960. Arrows, left and right keys, and swipes call
 * showPrevious or showNext, which start an 8-frame slide and change slideIndex. When update brings
 * slideTimer to 0, it queues a GalleryTransition that resets the slots and reloads their textures.
 * A full-area tap target toggles the controls.
 */
package syronor.togabito.scene;

import android.content.Context;

import java.util.ArrayList;
import java.util.Objects;

import syronor.togabito.Direction;
import syronor.togabito.KeyAction;
import syronor.togabito.SceneView;
import syronor.togabito.Sprite;
import syronor.togabito.Stage;
import syronor.togabito.Texture;
import syronor.togabito.TextureCache;
import syronor.togabito.TexturedSprite;
import syronor.togabito.support.FlagScope;
import syronor.togabito.support.FlagStore;

public final class GalleryScene extends Stage {
	private TexturedSprite leftArrow;
	private TexturedSprite rightArrow;
	private TexturedSprite backButton;
	private Sprite overlay;
	Sprite centerSlot;
	Sprite rightSlot;
	Sprite leftSlot;
	private Sprite countLabel;
	private ArrayList eventKeys;
	private int slideIndex;
	private int slideTimer = 0;
	private boolean overlayVisible = false;
	private TexturedSprite toggleButton;
	private Sprite hintIcon;
	private ArrayList images;

	public GalleryScene(Context ctx, SceneView state) {
		super(ctx, state);
	}

	/**
	 * Ignored while a slide is running. All three slots get dx 120, and 8 frames × 120 equals the
	 * 960 gap between slots. Index 0 wraps to the last image.
	 */
	final void showPrevious()  {
		if (slideTimer <= 0) {
			centerSlot.dx = 120D;
			leftSlot.dx = 120D;
			rightSlot.dx = 120D;
			slideTimer = 8;
			slideIndex = slideIndex - 1;
			if (slideIndex < 0)
				slideIndex = eventKeys.size() - 1;
		}
	}

	/**
	 * Mirror of showPrevious with dx -120, and the last index wraps to 0. With no images size()-1
	 * is -1, so the index becomes 0.
	 */
	final void showNext() {
		if (slideTimer <= 0) {
			centerSlot.dx = -120D;
			leftSlot.dx = -120D;
			rightSlot.dx = -120D;
			slideTimer = 8;
			slideIndex = 1 + slideIndex;
			if (slideIndex > eventKeys.size() - 1)
				slideIndex = 0;
		}
	}

	@Override
	public final void onKey(KeyAction keyaction) {
		if (keyaction == KeyAction.LEFTKEY)
			showPrevious();
		else if (keyaction == KeyAction.RIGHTKEY)
			showNext();
		super.onKey(keyaction);
	}

	@Override
	public final void onSwipe(Direction direction) {
		super.onSwipe(direction);
		if (direction.equals(Direction.LEFT))
			showNext();
		else if (direction.equals(Direction.RIGHT))
			showPrevious();
	}

	@Override
	public final void onEnter() {
		super.onEnter();
		eventKeys = new ArrayList();
		images = new ArrayList();
		leftArrow = new LeftArrowButton(this, 10D, 550D, TextureCache.loadImage("b16_l_off"), 30);
		addChild(leftArrow);
		leftArrow.enabled = true;
		leftArrow.setOverrideTexture(TextureCache.loadImage("b16_l_on"));
		rightArrow = new RightArrowButton(this, 870D, 550D, TextureCache.loadImage("b16_r_off"), 30);
		addChild(rightArrow);
		rightArrow.enabled = true;
		rightArrow.setOverrideTexture(TextureCache.loadImage("b16_r_on"));
		overlay = new Sprite(0.0D, 540D, TextureCache.loadImage("black"), 20);
		overlay.drawScaleX = 60D;
		overlay.drawScaleY = 6.25D;
		overlay.setOpacity(0.6F);
		addChild(overlay);
		backButton = new GalleryCloseButton(this, 20D, 20D, TextureCache.loadImage("b01_off"), 100);
		backButton.enabled = true;
		addChild(backButton);
		// i counts the unlocked images, so after the five checks it equals images.size() and
		// eventKeys.size().
		int i = 0;
		if (FlagStore.getFlag(FlagScope.GLOBAL, Integer.valueOf(52))) {
			eventKeys.add("event_01");
			images.add(TextureCache.loadImageWithExtension("event_01", "jpg"));
			i++;
		}
		if (FlagStore.getFlag(FlagScope.GLOBAL, Integer.valueOf(53))) {
			eventKeys.add("event_02");
			images.add(TextureCache.loadImageWithExtension("event_02", "jpg"));
			i++;
		}
		if (FlagStore.getFlag(FlagScope.GLOBAL, Integer.valueOf(54))) {
			eventKeys.add("event_03");
			images.add(TextureCache.loadImageWithExtension("event_03", "jpg"));
			i++;
		}
		if (FlagStore.getFlag(FlagScope.GLOBAL, Integer.valueOf(55))) {
			eventKeys.add("event_04");
			images.add(TextureCache.loadImageWithExtension("event_04", "jpg"));
			i++;
		}
		if (FlagStore.getFlag(FlagScope.GLOBAL, Integer.valueOf(56))) {
			eventKeys.add("event_05");
			images.add(TextureCache.loadImageWithExtension("event_05", "jpg"));
			i++;
		}
		countLabel = TextureCache.drawWrappedText(0, 540, 30, (new StringBuilder("\u7372\u5F97CG\u6570\uFF1A")).append(i).append("\u679A").toString(), 30, 0xffffffff, 960, 100, false);
		addChild(countLabel);
		centerSlot = new Sprite(0.0D, 0.0D, null, 0);
		addChild(centerSlot);
		rightSlot = new Sprite(960D, 0.0D, null, 0);
		addChild(rightSlot);
		leftSlot = new Sprite(-960D, 0.0D, null, 0);
		addChild(leftSlot);
		// Tap target with no texture, sized 960 by 540 so it stops at the overlay's y of 540;
		// toggleOverlay switches the height to 640.
		toggleButton = new OverlayToggleButton(this, 0.0D, 0.0D, null, 20);
		toggleButton.width = 960;
		toggleButton.height = 540;
		addChild(toggleButton);
		if (i > 0)
			loadImages();
		hintIcon = new BlinkIcon(this, 900D, 580D, TextureCache.loadImage("t03"), 30);
		addChild(hintIcon);
		hintIcon.setVisible(false);
	}

	@Override
	public final void update() {
		// slideTimer keeps falling below 0 between slides. It reaches exactly 0 only 8 frames
		// after a slide starts, which is when the transition is queued.
		slideTimer = -1 + slideTimer;
		if (slideTimer ==  0)
			state.addFrameAction(new GalleryTransition(this, Objects.requireNonNull(state), 0));
		super.update();
	}

	@Override
	public final void onBackKey() {
		state.returnScene();
		super.onBackKey();
	}

	@Override
	public final void onSelectKey() {
		if (toggleButton != null)
			toggleButton.onTap();
		super.onSelectKey();
	}

	/**
	 * Fills the slots around slideIndex with wrap-around. For 3 images at index 0, center gets 0,
	 * left gets 2 and right gets 1; with one image, all three get image 0. On an empty list the
	 * first images.get throws, and the catch leaves every slot unchanged.
	 */
	final void loadImages() {
		int i = slideIndex;
		try {
			Texture texture = (Texture)images.get(i);
			centerSlot.setFrame(texture);
			if (slideIndex <= 0)
				i = eventKeys.size() - 1;
			else
				i = slideIndex - 1;
			texture = (Texture)images.get(i);
			leftSlot.setFrame(texture);
			if (slideIndex >= eventKeys.size() - 1)
				i = 0;
			else
				i = slideIndex + 1;
			texture = (Texture)images.get(i);
			rightSlot.setFrame(texture);
		}
		catch (Exception exception) { }
	}

	/**
	 * Switching on gives the back button dy -30 and the bottom controls dy 30, sets the tap target
	 * to height 640 and shows the hint. Switching off zeroes each dy, calls reset() on each
	 * control and restores height 540.
	 */
	final void toggleOverlay() {
		if (!overlayVisible) {
			overlayVisible = true;
			backButton.dy = -30D;
			overlay.dy = 30D;
			leftArrow.dy = 30D;
			rightArrow.dy = 30D;
			countLabel.dy = 30D;
			toggleButton.height = 640;
			hintIcon.setVisible(true);
		} else {
			overlayVisible = false;
			backButton.dy = 0.0D;
			backButton.reset();
			overlay.dy = 0.0D;
			overlay.reset();
			leftArrow.dy = 0.0D;
			leftArrow.reset();
			rightArrow.dy = 0.0D;
			rightArrow.reset();
			countLabel.dy = 0.0D;
			countLabel.reset();
			toggleButton.height = 540;
			hintIcon.setVisible(false);
		}
	}
}
