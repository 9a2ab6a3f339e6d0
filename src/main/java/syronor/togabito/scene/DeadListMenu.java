/*
 * Builds a menu of up to ten dead-list entries, each shown only when its global flag, 10 to 19, is
 * set. They are laid out in a two-column grid over placeholder frames drawn for all ten slots.
 * Releasing an entry starts its scene in demo mode through DeadListEntryButton. The back key and
 * DeadListBackButton both leave by queuing a frame action that builds a new TitleMenuScene.
 * onEnter adds every child, calls state.clearScenes and only then calls super.onEnter.
 */
package syronor.togabito.scene;

import android.content.Context;

import java.util.Objects;

import syronor.togabito.KeyAction;
import syronor.togabito.SceneView;
import syronor.togabito.SceneNavigator;
import syronor.togabito.SoundManager;
import syronor.togabito.Sprite;
import syronor.togabito.Stage;
import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;
import syronor.togabito.TextureCache;
import syronor.togabito.support.FlagScope;
import syronor.togabito.support.FlagStore;

public final class DeadListMenu extends Stage
{
    /**
     * Tail of the navigator chain; stays null, as does firstButton, when none of flags 10 to 19 is
     * set.
     */
    private TexturedSprite lastButton;
    private TexturedSprite firstButton;
    private SceneNavigator navigator=new SceneNavigator();

    public DeadListMenu(Context context, SceneView state) {
        super(context, state);
    }

    /**
     * Slot position comes from i: column i % 2 gives x 310 or 630, and row i / 2 gives y 130 plus
     * 100 per row. For example, i = 3 gives (630, 230). The slot is fixed by i, so a locked entry
     * leaves its placeholder showing instead of packing the list as ChapterMenu does.
     */
    private void addEntry(String label, String sceneName, int i) {
        // Label drawn at the button's own point, with 41 passed last against the button's 40.
        addChild(TextureCache.drawWrappedText((i % 2) * 320 + 310, (i / 2) * 100 + 130, 41, label,
                                              30, 0xFFFFFFFF, 270, 84, false));
        TexturedSprite button = new DeadListEntryButton(this, (i % 2) * 320 + 310, (i / 2) * 100 + 130,
                                                        TextureCache.loadImage("c02_off"), 40, sceneName);
        if(firstButton == null) {
            firstButton = button;
        }
        // Chains this entry after the previous one, in the order the flags are checked.
        navigator.addEntry(button, lastButton, null, null, null);
        lastButton = button;
        // Sets both the drawScale and the scale fields to 0.6, while the placeholder frames below
        // set only drawScale.
        button.drawScaleX = 0.6000000238418579;
        button.drawScaleY = 0.6000000238418579;
        button.scaleX = 0.6000000238418579;
        button.scaleY = 0.6000000238418579;
        addChild(button);
    }

    @Override
    public final void onKey(KeyAction key) {
        // The navigator moves its selection before the base class sees the key.
        navigator.move(key);
        super.onKey(key);
    }

    @Override
    public final void init() {
        super.init();
    }

    @Override
    public final void onEnter() {
        // The navigator is added before any entry exists; its links are filled in after the flag
        // checks.
        addChild(navigator);
        SoundManager.playSound(Sounds.DEAD_LIST);
        TexturedSprite backButton = new DeadListBackButton(this, 10., 10., TextureCache.loadImage("b01_off"), 50);
        backButton.setOverrideTexture(TextureCache.loadImage("b01_on"));
        addChild(backButton);
        Texture title = TextureCache.loadImage("l14");
        // Centers the title on x 480; a 200-wide texture gives x 380, with the integer division
        // dropping odd halves.
        addChild(new Sprite(480-(title.getWidth()/2), 10, title, 50));
        // Flags 10 to 19 map in order to slots 0 to 9.
        if(FlagStore.getFlag(FlagScope.GLOBAL, 10)) {
            addEntry("No.01", "dead_list_01", 0);
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 11)) {
            addEntry("No.02", "dead_list_02", 1);
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 12)) {
            addEntry("No.03", "dead_list_03", 2);
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 13)) {
            addEntry("No.04", "dead_list_04", 3);
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 14)) {
            addEntry("No.05", "dead_list_05", 4);
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 15)) {
            addEntry("No.06", "dead_list_06", 5);
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 16)) {
            addEntry("No.07", "dead_list_07", 6);
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 17)) {
            addEntry("No.08", "dead_list_08", 7);
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 18)) {
            addEntry("No.09", "dead_list_09", 8);
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 19)) {
            addEntry("No.10", "dead_list_10", 9);
        }
        // Fallback, wrap-around up link and propagation run only after every entry is added.
        navigator.setFallback(firstButton);
        navigator.setLink(firstButton, KeyAction.UPKEY, lastButton);
        navigator.propagateLinks();
        // Flags 40 and 51 each add a thumbnail with a two-line caption in the left column at x 40,
        // apart from the grid.
        if(FlagStore.getFlag(FlagScope.GLOBAL, 40)) {
            addChild(new Sprite(40, 130, TextureCache.loadImage("thumb/thmED_1"), 50));
            addChild(TextureCache.drawWrappedText(40, 300, 60, "\u56da\u308f\u308c\u306e\u5c11\u5973@ndamsel in bedlam", 24, 0xFFFFFFFF, 240, 60, true));
        }
        if(FlagStore.getFlag(FlagScope.GLOBAL, 51)) {
            addChild(new Sprite(40, 400, TextureCache.loadImage("thumb/thmevent_05"), 50));
            addChild(TextureCache.drawWrappedText(40, 570, 60, "\u548e\u4eba\u306e\u5e30\u9084@nprodigal hero", 24, 0xFFFFFFFF, 240, 60, true));
        }
        // Placeholder frames drawn under every slot, locked or not
        for(int i = 0; i < 10; i++) {
            // For all ten slots, a frame with 30 passed last and a q02 icon offset by 115 and 22
            // with 31, both below the entry's 40 and 41.
            Sprite frame = new Sprite((i % 2) * 320 + 310, ( i / 2) * 100 + 130, TextureCache.loadImage("c02_off"), 30);
            addChild(frame);
            frame.drawScaleX = 0.6000000238418579;
            frame.drawScaleY = 0.6000000238418579;
            addChild(new Sprite((i % 2) * 320 + 310 + 115, (i / 2) * 100 + 130 + 22, TextureCache.loadImage("q02"), 31));
        }
        // Full-screen title_back sprite at (0, 0) whose opacity pulses.
        addChild(new PulsingIcon(this, 0., 0., TextureCache.loadImage("title_back"), 0));
        // Runs after all children are added and before super.onEnter.
        state.clearScenes();
        super.onEnter();
    }

    @Override
    public final void onBackKey() {
        // The base handling runs first, then a MenuTransition is queued to build the title scene.
        super.onBackKey();
        state.addFrameAction(new MenuTransition(this, Objects.requireNonNull(state), 0));
    }

    @Override
    public final void onSelectKey() {
        // navigator.updateAll runs before the base onSelectKey.
        navigator.updateAll();
        super.onSelectKey();
    }
}
