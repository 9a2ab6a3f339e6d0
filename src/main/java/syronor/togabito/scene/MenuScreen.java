package syronor.togabito.scene;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import syronor.togabito.ActionHandler;
import syronor.togabito.SceneView;
import syronor.togabito.KeyAction;
import syronor.togabito.SceneNavigator;
import syronor.togabito.Sprite;
import syronor.togabito.Stage;
import syronor.togabito.TextureCache;
import syronor.togabito.TexturedSprite;
import syronor.togabito.support.FlagScope;
import syronor.togabito.support.FlagStore;
import syronor.togabito.support.SaveData;

/* Pop-up menu screen with a row of buttons that slides in and out. */
public final class MenuScreen extends Stage {
	private TexturedSprite menuButton1;
	private TexturedSprite menuButton2;
	private TexturedSprite menuButton3;
	private TexturedSprite menuButton4;
	private TexturedSprite menuButton5;
	private TexturedSprite menuButton6;
	int animFrames;
	boolean busy;
	WeakReference owner;
	MenuState state2 = MenuState.HIDE;
	private SceneNavigator navigator;

	public MenuScreen(Context context, SceneView state, ScriptScene owner) {
		super(context, state);
		this.owner = new WeakReference(owner);
	}

	/* initialize buttons */
	public final void init() {
		navigator = new SceneNavigator();
		addChild(navigator);
		animFrames = 0;
		busy = false;
		
		/* first button only when global flag 2 is set */
		int offsetPx;
		// Without global flag 2 the first button is left out and the row shifts 80 px left, from
		// offset 20 to -60; buttons are spaced 160 px.
		if (!FlagStore.getFlag(FlagScope.GLOBAL, 2)) {
			offsetPx = -60;
		} else {
			offsetPx = 20;
		}
		if (FlagStore.getFlag(FlagScope.GLOBAL, 2)) {
			menuButton1 = new SaveMenuButton(this,0+offsetPx,0,TextureCache.loadImage("b04_off"),30);
			addChild(menuButton1);
			menuButton1.setOverrideTexture(TextureCache.loadImage("b04_on"));
			menuButton1.enabled = true;
		}
		menuButton2 = new LoadMenuButton(this,160+offsetPx,0,TextureCache.loadImage("b05_off"),30);
		addChild(menuButton2);
		menuButton2.setOverrideTexture(TextureCache.loadImage("b05_on"));
		menuButton2.enabled = true;
		menuButton3 = new ConfigMenuButton(this,320+offsetPx,0,TextureCache.loadImage("b06_off"),30);
		addChild(menuButton3);
		menuButton3.setOverrideTexture(TextureCache.loadImage("b06_on"));
		menuButton3.enabled = true;
		menuButton4 = new LogMenuButton(this,480+offsetPx,0,TextureCache.loadImage("b07_off"),30);
		addChild(menuButton4);
		menuButton4.setOverrideTexture(TextureCache.loadImage("b07_on"));
		menuButton4.enabled = true;
		menuButton5 = new ExitMenuButton(this,640+offsetPx,0,TextureCache.loadImage("b08_off"),30);
		addChild(menuButton5);
		menuButton5.setOverrideTexture(TextureCache.loadImage("b08_on"));
		menuButton5.enabled = true;
		menuButton6 = new TitleDialogButton(this,800+offsetPx,0,TextureCache.loadImage("b09_off"),30);
		addChild(menuButton6);
		menuButton6.setOverrideTexture(TextureCache.loadImage("b09_on"));
		menuButton6.enabled = true;
		
		/* function keys */
		navigator.addEntry(menuButton1,null,null,menuButton6,menuButton2);
		navigator.addEntry(menuButton2,null,null,menuButton1,menuButton3);
		navigator.addEntry(menuButton3,null,null,menuButton2,menuButton4);
		navigator.addEntry(menuButton4,null,null,menuButton3,menuButton5);
		navigator.addEntry(menuButton5,null,null,menuButton4,menuButton6);
		navigator.addEntry(menuButton6,null,null,menuButton5,menuButton1);
		if (menuButton1 != null) {
			navigator.setFallback(menuButton1);
		} else if (menuButton2 != null) {
			navigator.setFallback(menuButton2);
			// Joins the row ends directly, skipping the missing first button.
			navigator.setLink(menuButton2, KeyAction.LEFTKEY, menuButton6);
			navigator.setLink(menuButton6, KeyAction.RIGHTKEY, menuButton2);
		}
		
		/* translucent backdrop */
		TexturedSprite item2 = new TexturedSprite(0, -20,TextureCache.loadImage("black"),20);
		item2.drawScaleX = 60;
		item2.drawScaleY = 10;
		item2.scaleX = 60;
		item2.scaleY = 10;
		item2.setOpacity(0.6f);
		addChild(item2);
		
		/* large area that closes the screen */
		TexturedSprite item = new CloseAnimator(this,0,-640,null,100);
		item.width = 960;
		item.height = 2000;
		addChild(item);
		item.enabled = false;

		super.init();
	}

	/* pop-up / pop-down effect */
	@Override
	public final void update() {
		int s;
		// buttonArrange flips the slide direction, matching the -140 and 660 rest positions in
		// hideMenu.
		if (SaveData.buttonArrange) s = -1;
		else s = 1;
		/* animation in progress */
		if (animFrames > 0) {
			if (state2 == MenuState.OPENING) {
				offsetY -= 20*s;
			} else if (state2 == MenuState.CLOSING) {
				offsetY += 20*s;
			}
			animFrames--;
		}
		/* animation done, take appropriate action */
		if (animFrames == 1) {
			if (state2 == MenuState.OPENING) {
				state2 = MenuState.SHOW;
			} else if (state2 == MenuState.CLOSING) {
				state2 = MenuState.HIDE;
				((ScriptScene) owner.get()).showAllWindows(); //show UI
			}
			animFrames--;
		}
		super.update();
	}

	@Override
	public final void onSelectKey() {
		if (state2 == MenuState.SHOW) {
			navigator.updateAll();
		}
		super.onSelectKey();
	}

	@Override
	public final void onKey(KeyAction k) {
		if (state2 == MenuState.SHOW) {
			navigator.move(k);
		}
		super.onKey(k);
	}

	public final MenuState toggleState() {
		MenuState value = null;
		
		// While a dialog is up, the state stays as it is.
		if (busy) return state2;
		
		/* activate menu */
		if (state2 == MenuState.HIDE) {
			state2 = MenuState.OPENING;
			animFrames = 9;
			// Returns the state before the toggle, or null if an animation is already running.
			value = MenuState.HIDE;
		} else if (state2 == MenuState.SHOW) {
			state2 = MenuState.CLOSING;
			animFrames = 9;
			value = MenuState.SHOW;
		}
		navigator.select(null); //clear focus
		return value;
	}
	
	/* hide menu */
	public final void hideMenu() {
		// Jumps off screen with no animation.
		animFrames = 0;
		if (SaveData.buttonArrange) offsetY = -140;
		else offsetY = 660;
		state2 = MenuState.HIDE;
		((ScriptScene) owner.get()).showAllWindows(); //show UI
	}
	
	/* rebuild menu entries */
	public final void refreshMenu() {
		// Removes every child, including the navigator, before init rebuilds them.
		for (Sprite c: (CopyOnWriteArrayList<Sprite>) children) removeChild((ActionHandler) c);
		hideMenu();
		init();
		onEnter();
	}
}
