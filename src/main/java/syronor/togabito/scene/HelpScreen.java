/*
 * Builds a two-panel help stage: a scrollable list of topic names read from help scripts, and a
 * text panel that shows the lines of one topic. init creates both panels, the tab and back
 * buttons, and one key navigator per panel. onEnter then fills the list with page one or page two
 * and starts a ten-frame cooldown, which update counts down. showEntry rebuilds the text panel
 * from readPage and turns off list scrolling, so onKey then sends keys to the text panel instead
 * of the list. pageKeys holds the shown topics in list order, and moveSelection steps through it.
 */
package syronor.togabito.scene;

import android.content.Context;
import android.graphics.RectF;

import java.util.ArrayList;

import syronor.togabito.KeyAction;
import syronor.togabito.SceneView;
import syronor.togabito.SceneNavigator;
import syronor.togabito.Sprite;
import syronor.togabito.Stage;
import syronor.togabito.Texture;
import syronor.togabito.TextureCache;
import syronor.togabito.TexturedSprite;
import syronor.togabito.support.FlagScope;
import syronor.togabito.support.FlagStore;
import syronor.togabito.support.Gauge;

/**
 * Help screen: a list of help topics and a panel showing the selected topic.
 */
public final class HelpScreen extends Stage {

    // UI components
    ScrollPanel textPanel;
    ScrollPanel listPanel;
    private TexturedSprite backButton;
    SceneNavigator selector;

    // key navigation inside the text panel
    private SceneNavigator keyNavigator;

    // help data
    private ScriptLoader helpData;
    ArrayList pageKeys;

    // currently viewed entry
    String helpKey;

    // y position of the next list line
    private int layoutY = 250;

    // first and last entries of the list
    private TexturedSprite firstItem, lastItem;
    private TexturedSprite firstTabButton, secondTabButton;

    // frames left before an entry can be opened
    int cooldown;

    private Gauge pageMarker;

    /**
     * Chooses which page onEnter builds.
     */
    private boolean firstPage;


    public HelpScreen(Context context, SceneView manager, boolean firstPage) {
        super(context, manager);
        this.firstPage = firstPage;
    }

    /**
     * Makes a list button for a topic at layoutY and advances layoutY by 70, so the next topic
     * sits below it. After a page reset, topics land at y 280, 350, 420 and so on.
     */
    private TexturedSprite addLine(String name) {
        ChoiceButton txt = new ChoiceButton(this, TextureCache.drawText(50.0, layoutY, 50, name, 32, 0xFFFFFFFF), name);
        if (firstItem == null) {
            firstItem = txt;
        }
        // Passes the previous lastItem, so each entry is registered against the one added before
        // it. This must run before lastItem is overwritten.
        selector.addEntry(txt, lastItem, null, null, null);
        lastItem = txt;
        listPanel.addItem(txt);
        layoutY += 70;
        return txt;
    }

    /**
     * Finds the current key's index by a linear scan; if the key is absent, idx ends at
     * pageKeys.size(). The target wraps at both ends. With 3 keys, index 2 and offset +1 gives 3,
     * which is past the end, so the target is 0. Index 0 and offset -1 gives -1, so the target is
     * 3 - 1 = 2.
     */
    void moveSelection(String current, final int offset) {
        int idx = 0;
        for (Object temp : pageKeys) {
            String key = (String) temp;
            if (key.equals(current)) {
                break;
            }
            idx++;
        }
        int backIdx = offset;
        // Stepping past the last key wraps to index 0.
        if ((idx + backIdx) > (pageKeys.size() - 1)) {
            idx = 0;
            backIdx = 0;
        }
        // Stepping before the first key wraps to the last one: idx is size and backIdx is -1.
        if ((idx + backIdx) < 0) {
            idx = pageKeys.size();
            backIdx = -1;
        }

        final int seekIdx = idx + backIdx;

        final HelpScreen scr = this;

        // The chosen index is not opened here; it is handed to a frame action queued on the shared
        // state.
        state.addFrameAction(new HelpEntryAction(scr, state, 0, seekIdx));
    }

    final void showEntry(String key) {
        // Entries open only from list mode, and only after the cooldown set in onEnter has counted
        // down.
        if (cooldown <= 0 && listPanel.scrollEnabled) {
            if (key.equals("")) {
                listPanel.scrollEnabled = true;
                textPanel.refreshItems();
            }
            // The key is stored before rebuilding, because left/right stepping in onKey reads
            // helpKey to find the current position.
            helpKey = key;
            textPanel.clearItems();

            Sprite framePart = new Sprite(250.0, 20.0, TextureCache.loadImage("x13"), 60);
            textPanel.addChild(framePart);
            Sprite frameTop = new Sprite(250.0, 84.0, TextureCache.loadImage("x13_top"), 100);
            textPanel.addChild(frameTop);
            Sprite frameBottom = new Sprite(250.0, 490.0, TextureCache.loadImage("x13_bottom"), 100);
            textPanel.addChild(frameBottom);
            // Limits the text panel's visible area to the region inside the frame images.
            textPanel.viewport = new RectF(250f, 100f, 900f, 540f);

            // Text lines start at y 230 and each one advances 30, so lineY ends just below the
            // last line and serves as the content height.
            int lineY = 230;
            for (Object temp : readPage(key)) {
                String line = (String) temp;
                // lines starting with '*' name an image shown at the top right
                if (line.startsWith("*")) {
                    Texture image = TextureCache.loadImage(line.substring(1));
                    // The x position puts the picture's right edge at 868 once it is scaled to
                    // 0.4. For example, a 200-wide image is placed at x 788.
                    TexturedSprite picture = new BounceButton(this, 868.0 - image.getWidth() * 0.4, 100.0, image, 100);
                    picture.drawScaleX = 0.4000000059604645;
                    picture.drawScaleY = 0.4000000059604645;
                    textPanel.addChild(picture);
                    // Image lines do not advance lineY, so they take no space in the text flow.
                    continue;
                }
                textPanel.addItem(TextureCache.drawText(300.0, lineY, 65, line, 30, 0xFFFFFFFF));
                lineY += 30;
            }
            // With list scrolling off, onKey switches to text-panel keys. Further showEntry calls
            // are ignored until a page reload runs with scrolling back on.
            listPanel.scrollEnabled = false;

            // Scrolling is allowed only for content below y 540. Twenty text lines give lineY 830
            // and minScroll -290; ten lines give 530, so minScroll is 0.
            if (lineY > 540) {
                textPanel.minScroll = -(lineY - 540);
            } else {
                textPanel.minScroll = 0;
            }
            textPanel.scrollPos = 0;

            // The previous topic's scroll bar is detached, so opening several topics does not
            // stack bars.
            if (textPanel.gauge != null) {
                textPanel.gauge.detach();
            }
            Gauge textScrollBar = new Gauge(878.0, 86.0, 0.0, 474.0, 110, textPanel, false, lineY);
            textPanel.addChild(textScrollBar);
            textPanel.gauge = textScrollBar;
            // A zero-distance drag applies the reset scroll position and lays the panel out again
            // without moving it.
            textPanel.onDrag(0f, 0f, 0f, 0f, 0, 0f, 0f, 0f);

            // Both arrow buttons receive the current key so they can step relative to it.
            TexturedSprite nextButton = new ScrollRightButton(this, 754.0, 20.0, TextureCache.loadImage("b15_r_off"), 110, key);
            textPanel.addChild(nextButton);

            TexturedSprite previousButton = new ScrollLeftButton(this, 216.0, 20.0, TextureCache.loadImage("b15_l_off"), 110, key);
            textPanel.addChild(previousButton);

            Sprite title = TextureCache.drawWrappedText(350, 20, 120, key, 28, 0xFFFFFFFF, 450, 64, true);
            textPanel.addChild(title);

            // dimmed background behind the text panel
            TexturedSprite shade = new TexturedSprite(0.0, 120.0, TextureCache.loadImage("black"), 0);
            shade.setOpacity(0.6F);
            shade.scaleX = 37.0;
            shade.scaleY = 33.0;
            textPanel.addChild(shade);
        }
    }

    /**
     * Collects the lines of one topic, starting after its label line and stopping at the next line
     * that begins with "#L". A "#F" line reads the single digit at index 2 as a global flag
     * number: a set flag lets reading continue, and an unset flag ends the topic there. So "#F3"
     * checks flag 3, and "#F12" checks only flag 1. Lines that begin with "//" are dropped. An
     * unknown key yields an empty list.
     */
    final ArrayList readPage(String key) {

        ArrayList helpDoc = new ArrayList();
        // labelIndex and lines come from the last parseLabels call, so only keys of the currently
        // loaded page resolve.
        if (helpData.labelIndex.containsKey(key)) {
            int idx = ((Integer)helpData.labelIndex.get(key)).intValue() + 1;
            for (;idx < helpData.lines.size(); idx++) {

                String cmd = (String)helpData.lines.get(idx);
                if (cmd.startsWith("#L")) {
                    break;
                }

                if (cmd.startsWith("#F")) {

                    boolean branchCondition = FlagStore.getFlag(FlagScope.GLOBAL, Integer.parseInt(cmd.substring(2, 3)));
                    if (branchCondition) {
                        // continue script
                        continue;
                    } else {
                        break;
                    }

                } else if (!cmd.startsWith("//")) {

                    helpDoc.add(cmd);
                }
            }

        }

        return helpDoc;
    }

    /**
     * In list mode, keys move the selector and the list scrolls to centre the selected item. In
     * text mode, up and down scroll the text by 20, and left and right step to the neighbouring
     * topic.
     */
    @Override
   public final void onKey(KeyAction act) {

        if (listPanel.scrollEnabled) {
            selector.move(act);
            // check if current selection is in view
            if (selector.getCurrent() != null) {
                Sprite current = selector.getCurrent();
                // Selector entries that are not list items skip the scroll adjustment.
                if (listPanel.items.contains(current)) {
                    // Centres the item vertically. With the viewport from init (top 170, bottom
                    // 570, centre 370), an item at startY 490 gets scrollPos -120.
                    listPanel.scrollPos = -(int)(current.startY - (((listPanel.viewport.top + listPanel.viewport.bottom) / 2f)));
                    listPanel.onDrag(0f, 0f, 0f, 0f, 0, 0f, 0f, 0f);
                }
                selector.showFrame();
            }

        } else {

            // The text navigator handles the key first; scrolling or topic stepping follows.
            keyNavigator.move(act);
            if (act == KeyAction.DOWNKEY) {
                textPanel.onDrag(0f, 0f, 0f, 0f, 0, 20f, 0f, 0f);
            } else if (act == KeyAction.UPKEY) {
                textPanel.onDrag(0f, 0f, 0f, 0f, 0, -20f, 0f, 0f);
            } else if (act == KeyAction.LEFTKEY) {
                moveSelection(helpKey, -1);
            } else if (act == KeyAction.RIGHTKEY) {
                moveSelection(helpKey, 1);
            }
        }

        super.onKey(act);
    }

    @Override
    public final void init() {

        helpData = new ScriptLoader(context);
        pageKeys = new ArrayList();

        listPanel = new ScrollPanel(this, context, state);
        listPanel.viewport = new RectF(0f, 170f, 650f, 570f);
        setParent(listPanel);

        firstTabButton = new FirstPageButton(this, 40.0, 120.0, TextureCache.loadImage("b14_off"), 120);
        listPanel.addChild(firstTabButton);

        // The second tab exists only when global flag 2 is set; otherwise secondTabButton stays
        // null.
        if (FlagStore.getFlag(FlagScope.GLOBAL, 2)) {
            secondTabButton = new SecondPageButton(this, 160.0, 120.0, TextureCache.loadImage("b13_off"), 120);
            listPanel.addChild(secondTabButton);
        }

        Sprite listFrame = new Sprite(0.0, 120.0, TextureCache.loadImage("x12"), 30);
        listPanel.addChild(listFrame);

        listFrame = new Sprite(0.0, 160.0, TextureCache.loadImage("x12_top"), 100);
        listPanel.addChild(listFrame);

        listFrame = new Sprite(0.0, 540.0, TextureCache.loadImage("x12_bottom"), 100);
        listPanel.addChild(listFrame);

        // This scroll bar is built from listPanel.minScroll as it stands before any page has been
        // loaded.
        Gauge scrollBar = new Gauge(578.0, 126.0, -1.0, 508.0, 110, listPanel, false, listPanel.minScroll);
        addChild(scrollBar);

        textPanel = new ScrollPanel(this, context, state);
        textPanel.viewport = new RectF(0f, 30f, 960f, 550f);
        setParent(textPanel);
        // Lays out the still-empty text panel once at its starting position.
        textPanel.onDrag(0f, 0f, 0f, 0f, 0, 0f, 0f, 0f);

        backButton = new HelpBackButton(this, 20.0, 20.0, TextureCache.loadImage("b01_off"), 30);
        addChild(backButton);
        // Supplies the texture the back button switches to.
        backButton.setOverrideTexture(TextureCache.loadImage("b01_on"));

        Sprite swingingBack = new SwingingSprite(this, 0.0, 0.0, TextureCache.loadImage("title_back"), 0);
        addChild(swingingBack);

        selector = new SceneNavigator();
        listPanel.addChild(selector);

        keyNavigator = new SceneNavigator();
        textPanel.addChild(keyNavigator);

        super.init();
    }

    @Override
    public final void onEnter() {

        // display the selected page
        if (firstPage) {
            showPageOne();
        } else {
            showPageTwo();
        }

        // Combined with the decrement in update, topics cannot be opened until ten updates have
        // run after entering.
        cooldown = 10;
        super.onEnter();
    }

    @Override
    public final void update() {

        // The counter keeps falling below zero; showEntry only checks whether it is zero or less.
        cooldown--;
        super.update();
    }

    @Override
    public final void onBackKey() {

        // After the base back handling, the back button's release is run, so the back key acts
        // like tapping that button.
        super.onBackKey();
        if (backButton != null) {
            backButton.onRelease();
        }
    }

    @Override
    public final void onSelectKey() {

        // Both navigators are updated, so a select press reaches whichever panel is active.
        selector.updateAll();
        keyNavigator.updateAll();

        super.onSelectKey();
    }

    /**
     * Rebuilds the list from the "help_00" script, but only in list mode. It clears the selector,
     * pageKeys and list items, and resets layoutY, before adding one line per label.
     */
    final void showPageOne() {

        if (listPanel.scrollEnabled) {
            // page 1: reset list

            selector.clear();
            firstItem = null;

            pageKeys.clear();

            // Resets to 280 rather than the field's initial 250, so every page lays out its topics
            // from the same start.
            layoutY = 280;
            listPanel.clearItems();

            if (pageMarker != null) {
                pageMarker.detach();
            }

            ArrayList content = helpData.readScript("help_00");
            helpData.parseLabels(content);
            for (Object temp : helpData.labelNames) {
                String key = (String) temp;
                pageKeys.add(key);
                addLine(key);
            }

            // Allows scrolling past 520. Five topics leave layoutY at 630, which gives minScroll
            // -110.
            listPanel.minScroll = -layoutY + 520;
            // layout without scroll
            listPanel.onDrag(0f, 0f, 0f, 0f, 0, 0f, 0f, 0f);

            if (firstTabButton != null) {
                // On this page, the first tab shows its "off" frame and the second shows its "on"
                // frame.
                firstTabButton.setFrame(TextureCache.loadImage("b14_off"));
            }
            if (secondTabButton != null) {
                secondTabButton.setFrame(TextureCache.loadImage("b13_on"));
            }

            // The two tab buttons are linked to each other and to the ends of the topic list.
            selector.addEntry(firstTabButton, lastItem, firstItem, secondTabButton, secondTabButton);
            selector.addEntry(secondTabButton, lastItem, firstItem, firstTabButton, firstTabButton);
            // Pressing up on the first topic or down on the last one reaches the first tab.
            selector.setLink(firstItem, KeyAction.UPKEY, firstTabButton);
            selector.setLink(lastItem, KeyAction.DOWNKEY, firstTabButton);
            selector.propagateLinks();

            // If nothing is selected, selection falls back to the first tab.
            selector.setFallback(firstTabButton);
        }
    }

    /**
     * Rebuilds the list from two scripts like showPageOne, but a topic is listed only if its
     * gating flag allows it. It also adds a scroll marker for this page.
     */
    final void showPageTwo() {

        if (listPanel.scrollEnabled) {
            // page 2: list entries, some gated by global flags

            selector.clear();
            firstItem = null;

            pageKeys.clear();

            layoutY = 280;
            listPanel.clearItems();

            if (pageMarker != null) {
                pageMarker.detach();
            }

            ArrayList content = helpData.readScript("help_01");
            ArrayList part2 = helpData.readScript("help_02");
            // The two scripts are joined before parsing, so their labels share one index and
            // readPage can resolve keys from both.
            content.addAll(part2);

            helpData.parseLabels(content);
            for (Object temp : helpData.labelNames) {
                String key = (String) temp;
                try {
                    // Reads the line right after the label. If it starts with "#", the digit at
                    // index 2 names the global flag that decides whether the topic is listed.
                    String nextLine = (String) helpData.lines.get(((Integer) helpData.labelIndex.get(key)).intValue() + 1);
                    boolean show = true;
                    if (nextLine.startsWith("#")) {
                        // load conditional
                        int branch = Integer.parseInt(nextLine.substring(2, 3));
                        show = FlagStore.getFlag(FlagScope.GLOBAL, branch);
                    }

                    // A topic is added to pageKeys only when it is listed, so pageKeys keeps
                    // matching the visible order.
                    if (show) {
                        addLine(key);
                        pageKeys.add(key);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Allows scrolling past 480, a smaller limit than page one uses.
            listPanel.minScroll = -layoutY + 480;

            pageMarker = new Gauge(584.0, 160.0, 0.0, 450.0, 120, listPanel, false, -listPanel.minScroll);
            listPanel.addChild(pageMarker);
            // The marker is stored in pageMarker too, so the next page reload detaches it.
            listPanel.gauge = pageMarker;
            listPanel.onDrag(0f, 0f, 0f, 0f, 0, 0f, 0f, 0f);

            if (firstTabButton != null) {
                firstTabButton.setFrame(TextureCache.loadImage("b14_on"));
            }
            if (secondTabButton != null) {
                secondTabButton.setFrame(TextureCache.loadImage("b13_off"));
            }

            selector.addEntry(firstTabButton, lastItem, firstItem, secondTabButton, secondTabButton);
            selector.addEntry(secondTabButton, lastItem, firstItem, firstTabButton, firstTabButton);
            selector.setLink(firstItem, KeyAction.UPKEY, firstTabButton);
            selector.setLink(lastItem, KeyAction.DOWNKEY, firstTabButton);
            selector.propagateLinks();

            selector.setFallback(firstTabButton);
        }
    }
}
