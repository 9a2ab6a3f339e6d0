/*
 * Slide-in menu bar of six buttons, or five when global flag 2 is clear, drawn over a translucent
 * strip. toggleState starts a nine-frame OPENING or CLOSING run, update moves offsetY each frame
 * and settles on SHOW or HIDE, and key input reaches the navigator only in SHOW. The buttons and
 * the title dialog reach back through owner and state to switch scenes, while busy blocks toggling
 * during the title confirmation.
 */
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
	private TexturedSprite ruleButton;
	private TexturedSprite helpButton;
	private TexturedSprite saveButton;
	private TexturedSprite loadButton;
	private TexturedSprite optionsButton;
	private TexturedSprite titleButton;
	/**
	 * Frames left in the current slide; 0 means idle.
	 */
	int animFrames;
	/**
	 * True while the title confirmation dialog is up; toggleState and CloseAnimator do nothing
	 * then.
	 */
	boolean busy;
	WeakReference owner;
	MenuState menuState = MenuState.HIDE;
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
		// Without flag 2 the rule slot is dropped and the row shifts left (help 100, save 260, up
		// to title 740); with it, rule sits at 20 and title at 820.
		if (!FlagStore.getFlag(FlagScope.GLOBAL, 2)) {
			offsetPx = -60;
		} else {
			offsetPx = 20;
		}
		if (FlagStore.getFlag(FlagScope.GLOBAL, 2)) {
			ruleButton = new MenuRuleButton(this,0+offsetPx,0,TextureCache.loadImage("b04_off"),30);
			addChild(ruleButton);
			ruleButton.setOverrideTexture(TextureCache.loadImage("b04_on"));
			ruleButton.enabled = true;
		}
		helpButton = new MenuHelpButton(this,160+offsetPx,0,TextureCache.loadImage("b05_off"),30);
		addChild(helpButton);
		helpButton.setOverrideTexture(TextureCache.loadImage("b05_on"));
		helpButton.enabled = true;
		saveButton = new MenuSaveButton(this,320+offsetPx,0,TextureCache.loadImage("b06_off"),30);
		addChild(saveButton);
		saveButton.setOverrideTexture(TextureCache.loadImage("b06_on"));
		saveButton.enabled = true;
		loadButton = new MenuLoadButton(this,480+offsetPx,0,TextureCache.loadImage("b07_off"),30);
		addChild(loadButton);
		loadButton.setOverrideTexture(TextureCache.loadImage("b07_on"));
		loadButton.enabled = true;
		optionsButton = new MenuOptionsButton(this,640+offsetPx,0,TextureCache.loadImage("b08_off"),30);
		addChild(optionsButton);
		optionsButton.setOverrideTexture(TextureCache.loadImage("b08_on"));
		optionsButton.enabled = true;
		titleButton = new TitleDialogButton(this,800+offsetPx,0,TextureCache.loadImage("b09_off"),30);
		addChild(titleButton);
		titleButton.setOverrideTexture(TextureCache.loadImage("b09_on"));
		titleButton.enabled = true;
		
		/* function keys */
		navigator.addEntry(ruleButton,null,null,titleButton,helpButton);
		navigator.addEntry(helpButton,null,null,ruleButton,saveButton);
		navigator.addEntry(saveButton,null,null,helpButton,loadButton);
		navigator.addEntry(loadButton,null,null,saveButton,optionsButton);
		navigator.addEntry(optionsButton,null,null,loadButton,titleButton);
		navigator.addEntry(titleButton,null,null,optionsButton,ruleButton);
		// The entries form a left/right ring; without the rule button its entry and its
		// neighbours' links to it are null, so help and title are linked directly here.
		if (ruleButton != null) {
			navigator.setFallback(ruleButton);
		} else if (helpButton != null) {
			navigator.setFallback(helpButton);
			navigator.setLink(helpButton, KeyAction.LEFTKEY, titleButton);
			navigator.setLink(titleButton, KeyAction.RIGHTKEY, helpButton);
		}
		
		/* translucent backdrop */
		TexturedSprite item2 = new TexturedSprite(0, -20,TextureCache.loadImage("black"),20);
		// Black strip scaled 60 by 10 at 60% opacity, drawn at z 20 below the buttons at z 30.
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
		// Starts disabled; CloseAnimator places itself at (0,-640) at z 100 whatever arguments are
		// passed.
		item.enabled = false;

		super.init();
	}

	/* pop-up / pop-down effect */
	@Override
	public final void update() {
		// buttonArrange flips the slide direction.
		int s;
		if (SaveData.buttonArrange) s = -1;
		else s = 1;
		/* animation in progress */
		if (animFrames > 0) {
			// Each update moves 20 px; starting from 9, moves happen at animFrames 9 through 2, so
			// a full slide covers 8 × 20 = 160 px.
			if (menuState == MenuState.OPENING) {
				offsetY -= 20*s;
			} else if (menuState == MenuState.CLOSING) {
				offsetY += 20*s;
			}
			animFrames--;
		}
		/* animation done, take appropriate action */
		if (animFrames == 1) {
			// Reached right after the last move brings animFrames to 1; this step settles the
			// state and drops animFrames to 0, so it fires once.
			if (menuState == MenuState.OPENING) {
				menuState = MenuState.SHOW;
			} else if (menuState == MenuState.CLOSING) {
				menuState = MenuState.HIDE;
				((ScriptScene) owner.get()).showAllWindows(); //show UI
			}
			animFrames--;
		}
		super.update();
	}

	@Override
	public final void onSelectKey() {
		if (menuState == MenuState.SHOW) {
			navigator.updateAll();
		}
		super.onSelectKey();
	}

	@Override
	public final void onKey(KeyAction k) {
		if (menuState == MenuState.SHOW) {
			navigator.move(k);
		}
		super.onKey(k);
	}

	/**
	 * Returns the state before toggling (HIDE or SHOW), null if called mid-animation, or the
	 * current state unchanged while busy.
	 */
	public final MenuState toggleState() {
		MenuState value = null;
		
		if (busy) return menuState;
		
		/* activate menu */
		if (menuState == MenuState.HIDE) {
			menuState = MenuState.OPENING;
			animFrames = 9;
			value = MenuState.HIDE;
		} else if (menuState == MenuState.SHOW) {
			menuState = MenuState.CLOSING;
			animFrames = 9;
			value = MenuState.SHOW;
		}
		navigator.select(null); //clear focus
		return value;
	}
	
	/* hide menu */
	public final void hideMenu() {
		// Snaps to the parked position without animation: 660 normally or -140 with buttonArrange,
		// which a full open moves to 500 or 20.
		animFrames = 0;
		if (SaveData.buttonArrange) offsetY = -140;
		else offsetY = 660;
		menuState = MenuState.HIDE;
		((ScriptScene) owner.get()).showAllWindows(); //show UI
	}
	
	/* rebuild menu entries */
	public final void refreshMenu() {
		// Iterating a copy-on-write list walks a snapshot, so removing children inside the loop is
		// allowed; init then rereads flag 2.
		for (Sprite c: (CopyOnWriteArrayList<Sprite>) children) removeChild((ActionHandler) c);
		hideMenu();
		init();
		onEnter();
	}
}
