/*
 * Menu of five extra stories. init builds a button and title for each story, a dot beside each one
 * whose isStoryRead is false, a pulsing background, back and notice buttons, and a SceneNavigator
 * focus graph for key input. Tapping a story calls showStoryDetail, which replaces the detail pane
 * and highlights the chosen title. The static helpers read SaveData episode flags and pass
 * purchase and website requests to NovelGameActivity.
 */
package syronor.togabito.scene;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import syronor.togabito.KeyAction;
import syronor.togabito.NovelGameActivity;
import syronor.togabito.SceneView;
import syronor.togabito.Sprite;
import syronor.togabito.TextureCache;
import syronor.togabito.TexturedSprite;
import syronor.togabito.SceneNavigator;
import syronor.togabito.support.SaveData;

public final class StoryListScene extends ChapterMenu {

	/**
	 * storyTitles, storyTexts and unlockKeys are indexed by story number 0 to 4, and each must
	 * hold the five entries the loops here assume.
	 */
	static final String storyTitles[] = { "\u65ad\u7247\u96c6\u30fb\u65cb\u5f8b@n(\u548c\u9a6c\u3001\u83b2\u3001\u60a0)",
		"\u65ad\u7247\u96c6\u30fb\u6218\u6817@n(\u5f81\u53f2\u90ce\u3001\u6075\u6faa\u5948\u3001\u4e03\u7eea)",
		"\u65ad\u7247\u96c6\u30fb\u7fa8\u7acb@n(\u6c34\u82b9\u3001\u4eae\u4e5f\u3001\u5f69\u97f3)",
		"\u65ad\u7247\u96c6\u30fb\u6b7c\u7387@n\uff08\u5343\u9e64\u30fb\u80e1\u6843\uff09",
		"\u65e0\u540d\u7684\u65ad\u7247\uff0f@n\u5929\u6674\u7684\u72b6\u51b5" };
	private static final String storyTexts[] = {
			"\u3000\u548c\u9a6c\u3001\u83b2\u3001\u60a0\u7684\u8ffd\u52a0\u5267\u60c5\u3002@n\u3000\u8bf7\u6b23\u8d4f\u4e0e\u300c\u56da\u4eba\u7684\u65cb\u5f8b\u300d\u7d27\u5bc6\u76f8\u8fde\u76843\u4e2a\u4eba\u7684\u8fc7\u53bb\u3002@n\uff08\u63a8\u8350\u4e8e\u672c\u7bc72\u5468\u76ee\u540e\u9605\u8bfb\uff09  ",
			"\u3000\u5f81\u53f2\u90ce\u3001\u6075\u6faa\u5948\u3001\u4e03\u7eea\u7684\u8ffd\u52a0\u5267\u60c5\u3002@n\u3000\u53ef\u4ee5\u770b\u5230\u300c\uff33\uff49\uff4e\uff4e\uff45\uff52'\uff53 \uff23\uff48\uff49\uff4c\uff4c\u300d\u5728\u8fc7\u53bb\u6b8b\u5b58\u76843\u5ea7\u5e9f\u589f\u3002@n\uff08\u63a8\u8350\u4e8e\u672c\u7bc72\u5468\u76ee\u540e\u9605\u8bfb\uff09  ",
			"\u3000\u6c34\u82b9\u3001\u4eae\u4e5f\u3001\u5f69\u97f3\u7684\u8ffd\u52a0\u5267\u60c5\u3002@n\u3000\u300c\u4e0d\u666e\u901a\u300d\u76843\u4eba\u5404\u81ea\u5bf9\u4ed6\u4eba\u7684\u601d\u5ff5\u4e4b\u4e8b\u3002\u4f1a\u6709\u4e9b\u60b2\u4f24\u5427\u3002@n\uff08\u63a8\u8350\u4e8e\u672c\u7bc72\u5468\u76ee\u540e\u9605\u8bfb\uff09",
			"\u3000\u5343\u9e64\u3001\u80e1\u6843\u7684\u8ffd\u52a0\u5267\u60c5\u3002@n\u3000\u5343\u9e64\u8bb2\u8ff0\u5176\u5947\u5999\u7ecf\u5386\u3001\u80e1\u6843\u7684\u6599\u7406\u89d2\u3002@n\uff08\u63a8\u8350\u4e8e\u672c\u7bc72\u5468\u76ee\u540e\u9605\u8bfb\uff09",
			"\u3000\u5982\u679c\u90a3\u65f6\u5929\u7a7a\u653e\u6674\u3002\u5982\u679c\u5728\u5c71\u4e2d\u4ed6\u4eec\u6ca1\u88ab\u7ed1\u67b6\u3002\u8bf7\u6b23\u8d4f\u56de\u907f\u4e86\u56da\u72af\u6e38\u620f\u7684\u6b22\u7b11\u7740\u30fb\u6fc0\u52a8\u7740\u30fb\u4e5f\u6709\u4e9b\u53ef\u6015\u7684\u7ba1\u5f26\u90e8\u5408\u5bbf\u7684\u6545\u4e8b\u3002@n\uff08\u63a8\u8350\u4e8e\u672c\u7bc72\u5468\u76ee\u540e\u9605\u8bfb\u7684\u8bdd\u6548\u679c\u66f4\u4f73\uff09" };
	static final String[] unlockKeys = { "unlock_01", "unlock_02", "unlock_03",
		"unlock_04", "unlock_05" };
	/**
	 * Both lists hold one sprite per story in story order, so index i always matches story i.
	 */
	private ArrayList storyLabels, storyDots;
	private SceneNavigator focus;
	/**
	 * Story button that was last tapped. StoryButton.onTap sets it, and onSelectKey compares it
	 * with the focused entry.
	 */
	TexturedSprite focusedButton;
	/**
	 * selectedButton is the PurchaseButton of the current detail pane. After init, lastStoryButton
	 * and firstStoryButton hold the buttons for stories 4 and 0.
	 */
	private TexturedSprite lastStoryButton, firstStoryButton, selectedButton, noticeButton;
	private int selectedIndex = 0;
	/**
	 * Sprites of the current detail pane; each showStoryDetail call detaches them and clears the
	 * list.
	 */
	private ArrayList displayed;

	public StoryListScene(Context ctx, SceneView state) {
		super(ctx, state);
		focusedButton = null;
		displayed = new ArrayList();
	}

	/**
	 * Maps stories 0 to 4 onto SaveData.episode1 to episode5; any other number gives false.
	 */
	public static boolean isStoryRead(int n) {
		if (n == 0)
			return SaveData.episode1;
		if (n == 1)
			return SaveData.episode2;
		if (n == 2)
			return SaveData.episode3;
		if (n == 3)
			return SaveData.episode4;
		if (n == 4)
			return SaveData.episode5;
		else
			return false;
	}

	/**
	 * Passes a fixed string for each story to handleStatus; numbers outside 0 to 4 do nothing.
	 */
	public static void requestPurchase(int n) {
		if (n == 0)
			NovelGameActivity.getInstance().handleStatus("kemcoit00360001");
		else if (n == 1)
			NovelGameActivity.getInstance().handleStatus("kemcoit00360002");
		else if (n == 2)
			NovelGameActivity.getInstance().handleStatus("kemcoit00360003");
		else if (n == 3)
			NovelGameActivity.getInstance().handleStatus("kemcoit00360004");
		else if (n == 4)
			NovelGameActivity.getInstance().handleStatus("kemcoit00360005");
	}

	static void refreshPurchases() {
		NovelGameActivity.getInstance().showWebsitePrompt();
	}

	/**
	 * n must be 0 to 4, because storyTexts[n] is read directly. The old pane is detached first so
	 * that repeated taps don't stack buttons. The title at n gets colour (1, 0.3, 0.3) and every
	 * other title white.
	 */
	public final void showStoryDetail(int n) {
		for (Iterator iterator = displayed.iterator(); iterator.hasNext(); ((Sprite) iterator
				.next()).detach())
			;
		displayed.clear();
		PurchaseButton purchaseButton = new PurchaseButton(this, 520D, 520D,
				TextureCache.loadImage("c03_off"), 40);
		purchaseButton.storyIndex = n;
		selectedButton = purchaseButton;
		addChild(selectedButton);
		displayed.add(selectedButton);
		Sprite sprite = TextureCache.drawWrappedText(520, 520, 45,
				isStoryRead(n) ? "\u9605\u8bfb" : "\u8d2d\u4e70", 30, 0xffffffff, 320, 100, false);
		addChild(sprite);
		displayed.add(sprite);
		Sprite sprite1 = TextureCache.drawWrappedText(460, 80, 40,
				storyTexts[n], 30, 0xffffffff, 480, 480, false);
		addChild(sprite1);
		displayed.add(sprite1);
		for (int i = 0; i < storyLabels.size(); i++)
			if (i == n)
				((Sprite) storyLabels.get(i)).setColor(1.0F, 0.3F, 0.3F);
			else
				((Sprite) storyLabels.get(i)).setColor(1.0F, 1.0F, 1.0F);

		selectedIndex = n;
		// Registers the new button with the navigator, then links DOWN from the last story button
		// and UP from the notice button to it, so key input can reach the pane.
		focus.addEntry(selectedButton, lastStoryButton, noticeButton, lastStoryButton,
				null);
		focus.setLink(lastStoryButton, KeyAction.DOWNKEY, selectedButton);
		focus.setLink(noticeButton, KeyAction.UPKEY, selectedButton);
	}

	@Override
	public final void onKey(KeyAction keyaction) {
		super.onKey(keyaction);
		focus.move(keyaction);
	}

	@Override
	public final void init() {
		storyLabels = new ArrayList();
		storyDots = new ArrayList();
		focus = new SceneNavigator();
		addChild(focus);
		// Buttons sit 120 apart from y 20 (20, 140, ..., 500). Each entry is added with the
		// previous button, which is null for the first.
		for (int i = 0; i < 5; i++) {
			StoryButton storybutton = new StoryButton(this, 0.0D, 20 + 120 * i,
					TextureCache.loadImage("c03_off"), 20);
			storybutton.storyIndex = i;
			focus.addEntry(storybutton, lastStoryButton, null, null, null);
			addChild(storybutton);
			lastStoryButton = storybutton;
			if (firstStoryButton == null)
				firstStoryButton = lastStoryButton;
			storybutton.drawScaleX = 1.3125D;
			storybutton.scaleX = 1.3125D;
			Sprite sprite = TextureCache.drawWrappedText(0, 20 + 120 * i, 30,
					storyTitles[i], 30, 0xffffffff, 420, 100, true);
			addChild(sprite);
			storyLabels.add(sprite);
		}

		// Each dot sits 25 below its button's y (45 to 525), so the storyDots index matches the
		// story index.
		Sprite sprite1 = new Sprite(5D, 45D, TextureCache.loadImage("q02"), 25);
		addChild(sprite1);
		storyDots.add(sprite1);
		Sprite sprite2 = new Sprite(5D, 165D, TextureCache.loadImage("q02"), 25);
		addChild(sprite2);
		storyDots.add(sprite2);
		Sprite sprite3 = new Sprite(5D, 285D, TextureCache.loadImage("q02"), 25);
		addChild(sprite3);
		storyDots.add(sprite3);
		Sprite sprite4 = new Sprite(5D, 405D, TextureCache.loadImage("q02"), 25);
		addChild(sprite4);
		storyDots.add(sprite4);
		Sprite sprite5 = new Sprite(5D, 525D, TextureCache.loadImage("q02"), 25);
		addChild(sprite5);
		storyDots.add(sprite5);
		for (int j = 0; j < 5; j++)
			if (isStoryRead(j))
				((Sprite) storyDots.get(j)).setVisible(false);

		addChild(new PulseSprite(this, 0.0D, 0.0D,
				TextureCache.loadImage("title_back"), 0));
		TexturedSprite texturedsprite = new StoryListBackButton(this, 780D, 20D,
				TextureCache.loadImage("b01_off"), 50);
		addChild(texturedsprite);
		texturedsprite.setOverrideTexture(TextureCache.loadImage("b01_on"));
		noticeButton = new NoticeButton(this, 460D, 20D,
				TextureCache.loadImage("oshirase_off"), 50);
		noticeButton
		.setOverrideTexture(TextureCache.loadImage("oshirase_on"));
		addChild(noticeButton);
		// The notice button joins the focus graph. UP from the first story leads to it and UP from
		// it leads to the last story. propagateLinks and the fallback to the first story run after
		// that.
		focus.addEntry(noticeButton, lastStoryButton, firstStoryButton, firstStoryButton,
				null);
		focus.setLink(firstStoryButton, KeyAction.UPKEY, noticeButton);
		focus.setLink(noticeButton, KeyAction.UPKEY, lastStoryButton);
		focus.propagateLinks();
		focus.setFallback(firstStoryButton);
	}

	@Override
	public final void onEnter() {
		SaveData.loadSettings();
	}

	@Override
	public final void onMenuKey() {
		noticeButton.onRelease();
		super.onMenuKey();
	}

	@Override
	public final void onDestroy() {
		// Rebuilds the detail pane for selectedIndex (0 if nothing was tapped) and resets every
		// dot from isStoryRead, so both match the current episode flags.
		showStoryDetail(selectedIndex);
		for (int i = 0; i < 5; i++)
			if (isStoryRead(i))
				((Sprite) storyDots.get(i)).setVisible(false);
			else
				((Sprite) storyDots.get(i)).setVisible(true);

		super.onDestroy();
	}

	@Override
	public final void onSelectKey() {
		// When the focused entry is the story button whose pane is already open, focus.select is
		// given that pane's PurchaseButton before the base handling.
		focus.updateAll();
		if (focus.getCurrent() == focusedButton)
			focus.select(selectedButton);
		super.onSelectKey();
	}

}
