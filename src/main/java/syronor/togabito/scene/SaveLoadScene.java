/*
 * Save/load screen. onEnter builds the close button, heading, page cursor and tabs, then
 * changePage queues a PageChangeTask that fills the page with slots through addSlot. Slot taps
 * open confirmation dialogs and set confirming, which blocks paging and navigation until the
 * dialog detaches. A confirmed load sets loadCountdown; update loads the slot and returns to the
 * script scene when the countdown reaches 1, and the key, back and select handlers ignore input
 * while it is positive.
 */
package syronor.togabito.scene;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.ArrayList;

import jp.syronor.util.UserAgentHelper;
import syronor.togabito.SceneView;
import syronor.togabito.Direction;
import syronor.togabito.KeyAction;
import syronor.togabito.NovelGameActivity;
import syronor.togabito.SceneNavigator;
import syronor.togabito.Sprite;
import syronor.togabito.Stage;
import syronor.togabito.Texture;
import syronor.togabito.TextureCache;
import syronor.togabito.TexturedSprite;
import syronor.togabito.support.LabelTable;
import syronor.togabito.support.SaveData;

/**
 * Slot browser with five pages of six slots. saveMode true opens save dialogs and false opens load
 * dialogs.
 */
public final class SaveLoadScene extends Stage {
    /**
     * The page shown, from 0 to 4. onSwipe changes it before the rebuild, and PageChangeTask sets
     * it again.
     */
    int currentPage = 0;
    private Sprite[] pageTabs = new Sprite[5];
    /**
     * Holds every sprite addSlot created for the current page, both button and text, so
     * PageChangeTask can detach them all.
     */
    ArrayList slotItems = new ArrayList();
    private int slideFrames = 0;
    /**
     * Cursor pixels moved per slide frame. Five frames of 20 cover the 100-pixel gap between page
     * tabs.
     */
    private int slideStep = 0;
    boolean confirming = false;
    SceneNavigator navigator;
    boolean saveMode;
    ScriptScene novelScene;
    private Sprite cursorSprite;
    /**
     * Set to -1 when idle. LoadConfirmDialog sets it to 30 and each update lowers it, so it keeps
     * falling below zero afterwards.
     */
    int loadCountdown = -1;
    int pendingSlot;
    /**
     * Set to 5 in onEnter and lowered each update. Slot taps act only once it is negative, which
     * is from the sixth update on.
     */
    int idleFrames;

    public SaveLoadScene(Context context, SceneView gameView, boolean saveMode, ScriptScene mainScene) {
        super(context, gameView);

        this.saveMode = saveMode;
        this.novelScene = mainScene;

        new UserAgentHelper(NovelGameActivity.getInstance());
    }

    /**
     * Adds a slot button plus a text sprite at the same spot. An occupied slot shows its chapter
     * label and save time; an empty one shows NO DATA.
     */
    final void addSlot(int slot, int x, int y) {
        SlotEntryButton btn = new SlotEntryButton(this, x, y, TextureCache
                .loadImage("c02_off"), 30, slot);
        addChild(btn);
        this.slotItems.add(btn);

        if (SaveData.isSlotActive(slot)) {
            String scriptName = SaveData.getSlotScriptName(slot);
            String labelText;
            // A script name missing from chapterLabels gives an empty label.
            if (LabelTable.chapterLabels.containsKey(scriptName)) {
                labelText = (String) LabelTable.chapterLabels.get(scriptName);
            } else {
                labelText = "";
            }

            String dateTime = DateUtils.formatDateTime(this.context, SaveData
                    .getSlotTime(slot), 17);
            Sprite slotText = TextureCache.drawWrappedText(x, y, 40,
                    "DATA" + (slot + 1) + ":" + labelText + "@n " + dateTime,
                    30, -1, 450, 140, true);
            addChild(slotText);
            this.slotItems.add(slotText);
        } else {
            Sprite slotText = TextureCache.drawWrappedText(x, y, 40,
                    "DATA" + (slot + 1) + "@nNO DATA", 30, -1, 450, 140, true);
            addChild(slotText);
            this.slotItems.add(slotText);
        }
    }

    /**
     * Queues the rebuild as a frame action instead of doing it now, and does nothing while a
     * dialog is open.
     */
    final void changePage(int newPage, boolean instant) {
        if (!confirming) {
            this.state.addFrameAction(new PageChangeTask(this, this.state, 0, newPage));
            if (instant) {
                // Instant moves snap the cursor to 260 + 100·page, for example 560 for page 3.
                // Swipes leave the cursor for update to slide.
                this.cursorSprite.x = newPage * 100 + 260;
            }
        }
    }

    @Override
    public final void onKey(KeyAction key) {
        if (this.loadCountdown <= 0) {
            if (!this.confirming) {
                this.navigator.move(key);
            }
            super.onKey(key);
        }
    }

    @Override
    public final synchronized void onSwipe(Direction direction) {
        super.onSwipe(direction);

        if (!confirming) {
            // A left swipe goes to the next page and a right swipe to the previous one. Both stay
            // within pages 0 to 4 and act only after any slide has finished.
            if (direction.equals(Direction.LEFT)) {
                if (this.currentPage < 4 && this.slideFrames == 0) {
                    this.currentPage++;
                    // From page 1 this moves the cursor from 360 by 20 per update for five
                    // updates, reaching 460.
                    this.slideFrames = 5;
                    this.slideStep = 20;
                    changePage(this.currentPage, false);
                }
            } else if (direction.equals(Direction.RIGHT)) {
                if (this.currentPage > 0 && this.slideFrames == 0) {
                    this.currentPage--;
                    this.slideFrames = 5;
                    this.slideStep = -20;
                    changePage(this.currentPage, false);
                }
            }
        }
    }

    @Override
    public final void onEnter() {
        // The navigator must exist before changePage, whose task fills it.
        this.navigator = new SceneNavigator();
        addChild(this.navigator);

        TexturedSprite closeButton = new CloseButton(this, 10.0, 10.0,
                TextureCache.loadImage("b01_off"), 50);
        addChild(closeButton);
        closeButton.setOverrideTexture(TextureCache.loadImage("b01_on"));

        Texture texture = this.saveMode ? TextureCache.loadImage("l02") : TextureCache
                .loadImage("l01");
        addChild(new Sprite(-texture.getWidth() / 2 + 480, 10.0, texture, 60));

        // The cursor must exist before changePage(0, true) below, which writes its x.
        this.cursorSprite = new Sprite(260.0, 580.0, TextureCache
                .loadImage("p01"), 60);
        addChild(this.cursorSprite);

        for (int i = 0; i < 5; i++) {
            // Each tab starts 25 pixels left of its indicator and is 100 wide, so tab 0 covers x
            // 235 to 335 around indicator x 260.
            PageTabButton tabButton = new PageTabButton(this, i * 100 + 260 - 25,
                    535.0, null, 50);
            tabButton.page = i;
            addChild(tabButton);

            tabButton.width = 100;
            tabButton.height = 100;

            Sprite tabIndicator = new Sprite(i * 100 + 260, 580.0, TextureCache
                    .loadImage("p02"), 50);
            addChild(tabIndicator);
            this.pageTabs[i] = tabIndicator;
        }

        changePage(0, true);

        // Ignore slot taps for the first few frames
        this.idleFrames = 5;

        addChild(new TitleBackSprite(this, 0.0, 0.0, TextureCache
                .loadImage("title_back"), 0));
        super.onEnter();
    }

    @Override
    public final void update() {
        this.idleFrames--;

        if (this.slideFrames > 0) {
            this.slideFrames--;
            this.cursorSprite.x += this.slideStep;
        }

        // Once the slide ends, the cursor snaps to the exact tab position, which removes any
        // drift.
        if (this.slideFrames == 0) {
            this.cursorSprite.x = this.currentPage * 100 + 260;
        }

        // The load runs once the countdown started by the load dialog reaches 1
        if (this.loadCountdown == 1) {
            SaveData.loadSlot(this.pendingSlot);
            this.novelScene.reloadState();
            NovelGameActivity.showMessage("读取完毕");
            this.state.changeScene(this.novelScene);
        }

        // The countdown is lowered after the check, so the load runs on the thirtieth update after
        // confirmation and only once.
        this.loadCountdown--;
        super.update();
    }

    @Override
    public final void onBackKey() {
        if (this.loadCountdown <= 0) {
            super.onBackKey();
            if (!this.confirming) {
                this.state.returnScene();
            }
        }
    }

    @Override
    public final void onSelectKey() {
        if (this.loadCountdown <= 0) {
            if (!this.confirming) {
                this.navigator.updateAll();
            }
            super.onSelectKey();
        }
    }
}
