/*
 * Builds the chapter-select screen. The constructor counts unlocked chapter flags to choose a
 * starting height. onEnter adds one ChapterButton per set flag, plus a back button, title art and,
 * on debuggable builds, four debug buttons. A tapped button writes sceneId and sceneLabel and
 * calls startTransition, which lays a black overlay, disables the listed buttons and sets
 * fadeTimer to 130. update counts fadeTimer down every frame, fading the overlay in, and at 10
 * opens a ScriptScene jumped to the stored scene; fadeTimer also works as a lock, since buttons
 * and back keys act only while it is at or below zero.
 */
package syronor.togabito.scene;

import android.content.Context;

import java.util.ArrayList;

import syronor.togabito.KeyAction;
import syronor.togabito.NovelGameActivity;
import syronor.togabito.SceneView;
import syronor.togabito.Sprite;
import syronor.togabito.SceneNavigator;
import syronor.togabito.SoundManager;
import syronor.togabito.Stage;
import syronor.togabito.TexturedSprite;
import syronor.togabito.TextureCache;
import syronor.togabito.support.FlagScope;
import syronor.togabito.support.FlagStore;

public class ChapterMenu extends Stage
{
    /**
     * Written by the tapped button just before startTransition; update reads both when fadeTimer
     * reaches 10.
     */
    String sceneId;
    String sceneLabel;
    /**
     * Null until startTransition creates it; update touches it only when it is non-null.
     */
    private TexturedSprite fadeOverlay;
    /**
     * Tail of the navigator chain; each new chapter button is linked to it, then replaces it.
     */
    private TexturedSprite lastButton;
    /**
     * First chapter button added; stays null when none of flags 42 to 50 is set.
     */
    private TexturedSprite firstButton;
    /**
     * Frames left in the fade. It keeps dropping below zero while idle, which is why every idle
     * check is <= 0 rather than == 0.
     */
    protected int fadeTimer = 0;
    /**
     * Everything startTransition disables: the chapter buttons and the back button, but not the
     * debug buttons.
     */
    private ArrayList buttons = new ArrayList();
    /**
     * Indexed by imageIndex in addChapterButton, which uses slots 0 to 8; the off and on arrays
     * must stay the same length and order.
     */
    private String[] onImageNames = {"sce_tit_00_on", "sce_tit_01_on", "sce_tit_02_on", "sce_tit_03_on", "sce_tit_04_on", "sce_tit_05_on", "sce_tit_06_on", "sce_tit_07_on", "sce_tit_08_on", "sce_tit_09_on"};
    private String[] offImageNames = {"sce_tit_00_off", "sce_tit_01_off", "sce_tit_02_off", "sce_tit_03_off", "sce_tit_04_off", "sce_tit_05_off", "sce_tit_06_off", "sce_tit_07_off", "sce_tit_08_off", "sce_tit_09_off"};
    private SceneNavigator navigator=new SceneNavigator();
    /**
     * Starting y is replaced in the constructor, so this initial 5 never reaches a button.
     */
    private int nextY=5;
    /**
     * x of the next chapter button; addChapterButton alternates it between 330 and 430.
     */
    private int nextX=330;
    /**
     * Used only to compute the starting nextY.
     */
    private int unlockedCount;

    /**
     * Counts the set flags 42 to 50 to choose the first button's y. For example, 3 set flags give
     * 320 - 105 + 5 = 220. onEnter checks the same flags, so both lists must stay in step.
     */
    public ChapterMenu(Context context, SceneView state) {
        super(context, state);
        fadeTimer = 0;
        unlockedCount = 0;
        if(FlagStore.getFlag(FlagScope.GLOBAL, 42)) {
            unlockedCount++;
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 43)) {
            unlockedCount++;
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 44)) {
            unlockedCount++;
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 45)) {
            unlockedCount++;
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 46)) {
            unlockedCount++;
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 47)) {
            unlockedCount++;
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 48)) {
            unlockedCount++;
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 49)) {
            unlockedCount++;
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 50)) {
            unlockedCount++;
        }
        // Center the chapter list vertically around the number of unlocked chapters
        nextY = 320 - unlockedCount * 35 + 5;
    }

    /**
     * Places a button at nextX, nextY and then advances. x goes 330, then 430, then 530, which is
     * over 430 and resets to 330, so the list zigzags while y grows by 70. With 3 flags set, the
     * start y of 220 gives (330, 220), (430, 290), (330, 360).
     */
    private void addChapterButton(final String sceneName, final String sceneLabel, int imageIndex) {
        TexturedSprite button = new ChapterButton(this, nextX, nextY, TextureCache.loadImage(offImageNames[imageIndex]), 30, sceneName, sceneLabel);
        addChild(button);
        // Gives the button a second texture, the on image at the same index.
        button.setOverrideTexture(TextureCache.loadImage(onImageNames[imageIndex]));
        buttons.add(button);
        // Passes the previously added button, which is null for the first, so entries are chained
        // in the order they are added.
        navigator.addEntry(button, lastButton, null, null, null);
        if(firstButton == null) {
            firstButton = button;
        }
        lastButton = button;
        nextY += 70;
        nextX += 100;
        if(nextX > 430) {
            nextX = 330;
        }
    }

    @Override
    public void onKey(KeyAction key) {
        // The navigator moves its selection before the base class sees the key.
        navigator.move(key);
        super.onKey(key);
    }

    @Override
    public void onEnter() {
        // The base onEnter runs before any child is added here, whereas DeadListMenu calls it
        // last.
        super.onEnter();
        addChild(navigator);
        // Flags 42 to 50 map in order to image indexes 0 to 8; a clear flag skips its chapter
        // without leaving a gap.
        if(FlagStore.getFlag(FlagScope.GLOBAL, 42)) {
            addChapterButton("chapter_00", "chapter_00", 0);
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 43)) {
            addChapterButton("chapter_02", "chapter_02", 1);
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 44)) {
            addChapterButton("chapter_04", "chapter_04", 2);
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 45)) {
            addChapterButton("chapter_06", "chapter_06", 3);
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 46)) {
            addChapterButton("chapter_08", "chapter_08", 4);
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 47)) {
            addChapterButton("chapter_10", "chapter_10", 5);
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 48)) {
            addChapterButton("chapter_12", "chapter_12", 6);
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 49)) {
            addChapterButton("chapter_13", "chapter_13", 7);
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 50)) {
            addChapterButton("chapter_14", "chapter_14", 8);
        }
        // A fallback is set only when at least one chapter is unlocked.
        if(firstButton != null) {
            navigator.setFallback(firstButton);
        }
        // Links the up key on the first button to the last one, so moving up from the top wraps;
        // propagateLinks runs only after every entry and link is in place.
        navigator.setLink(firstButton, KeyAction.UPKEY, lastButton);
        navigator.propagateLinks();
        // The back button goes into buttons so a running fade disables it too.
        TexturedSprite backButton = new ChapterMenuBackButton(this, 10., 10., TextureCache.loadImage("b01_off"), 50);
        addChild(backButton);
        backButton.setOverrideTexture(TextureCache.loadImage("b01_on"));
        buttons.add(backButton);
        // Title art drawn at 0.4 opacity behind the list.
        Sprite title = new Sprite(10., 220., TextureCache.loadImage("title"), 10);
        title.setOpacity(0.400000f);
        addChild(title);
        addChild(new Sprite(0.0, 0.0, TextureCache.loadImage("title_back"), 5));
        // Debug-only buttons all use the slot 9 images; each caption is drawn at its button's y,
        // and none of them is added to buttons or the navigator.
        if(NovelGameActivity.isDebuggable(context)) {
            TexturedSprite debugButton = new DebugChapterButton(this, 0., 220., TextureCache.loadImage("sce_tit_09_off"), 30);
            addChild(debugButton);
            debugButton.setOverrideTexture(TextureCache.loadImage("sce_tit_09_on"));
            addChild(TextureCache.drawWrappedText(0, 220, 40, "\u8868\u60c5\u78ba\u8a8d(\u30c7\u30d0\u30c3\u30b0)", 36, -1, 320, 60, false));
            TexturedSprite debugChapter2Button = new DebugChapter2Button(this, 0., 320., TextureCache.loadImage("sce_tit_09_off"), 30);
            addChild(debugChapter2Button);
            debugChapter2Button.setOverrideTexture(TextureCache.loadImage("sce_tit_09_on"));
            addChild(TextureCache.drawWrappedText(0, 320, 40, "\u30d5\u30e9\u30b0\u89e3\u653e(\u30c7\u30d0)", 36, -1, 320, 60, false));
            TexturedSprite debugChapter3Button = new DebugChapter3Button(this, 0., 420., TextureCache.loadImage("sce_tit_09_off"), 30);
            addChild(debugChapter3Button);
            debugChapter3Button.setOverrideTexture(TextureCache.loadImage("sce_tit_09_on"));
            addChild(TextureCache.drawWrappedText(0, 420, 40, "\u30b5\u30a6\u30f3\u30c9\u30c6\u30b9\u30c8", 36, -1, 320, 60, false));
            TexturedSprite unlockAllButton = new UnlockAllButton(this, 0., 520., TextureCache.loadImage("sce_tit_09_off"), 30);
            addChild(unlockAllButton);
            unlockAllButton.setOverrideTexture(TextureCache.loadImage("sce_tit_09_on"));
            addChild(TextureCache.drawWrappedText(0, 520, 40, "\uff74\uff78\uff7d\uff84\uff97\u4e00\u6642\u89e3\u653e", 36, -1, 320, 60, false));
        }
    }

    @Override
    public final void update()
    {
        // startTransition sets 130, so this fires on the 121st update after it; by then the
        // overlay is nearly opaque.
        if(this.fadeTimer == 10) {
            ScriptScene script = new ScriptScene(context, this.state);
            script.jumpTo(sceneId, sceneLabel);
            this.state.changeScene(script, true);
        }
        if(this.fadeTimer > 0 && fadeOverlay != null) {
            // Opacity is 0 at 120, 0.5 at 60 and 110/120, about 0.92, at 10, just as the scene
            // changes.
            fadeOverlay.setOpacity(1.0F * (120 - this.fadeTimer) / 120.0F);
        }
        // Runs every frame, idle or not.
        this.fadeTimer--;
        super.update();
    }

    @Override
    public final void onBackKey() {
        // Back returns only while idle, so it cannot cut a fade short.
        if(this.fadeTimer <= 0) {
            this.state.returnScene();
            super.onBackKey();
        }
    }

    @Override
    public void onSelectKey() {
        // Refreshes the navigator's state before the base select handling runs.
        navigator.updateAll();
        super.onSelectKey();
    }

    final void startTransition() {
        // Guard keeps a second tap from stacking another overlay or restarting the timer.
        if(this.fadeTimer <= 0) {
            fadeOverlay = new TexturedSprite(0., 0., TextureCache.loadImage("black"), 100);
            // Scales the black texture 60 by 40 so it covers the screen.
            fadeOverlay.drawScaleX = 60.0;
            fadeOverlay.drawScaleY = 40.0;
            addChild(fadeOverlay);
            for(TexturedSprite button : (ArrayList<TexturedSprite>)buttons) {
                button.setOverrideEnabled(false);
            }
            // 130 frames in all: 10 with a non-positive opacity value, then 120 of fade before the
            // scene change.
            this.fadeTimer = 130;
            SoundManager.playSound(Sounds.START);
            // Plays the start sound, then pauses the background music.
            SoundManager.pauseBgm();
        }
    }
}
