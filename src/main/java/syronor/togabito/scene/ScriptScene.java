/*
 * Runs a line-based novel script inside a scene. advanceScript steps scriptIndex forward, and
 * runCommands executes lines until a command pauses or stops it: lines starting with "#" are
 * commands parsed by CallSpec, and any other line is message text gathered in textBuffer. The
 * per-frame update ticks the queued effect tasks, drives auto and skip advancing, and counts down
 * waitFrames, which together with scriptRunning and uiState gates advanceScript. Key, swipe, drag
 * and back handlers move uiState between NORMAL, HIDE, MENU and BACKLOG and cycle autoMode.
 * Commands that set the look of the screen also store their own text in SaveData, so saveState
 * only needs the line of the last MesSta and the script name, and reloadState replays the stored
 * commands before resuming after that line.
 */
package syronor.togabito.scene;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.util.FloatMath;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.syronor.activation.ActivationUtils;
import syronor.togabito.Direction;
import syronor.togabito.SceneView;
import syronor.togabito.KeyAction;
import syronor.togabito.NovelGameActivity;
import syronor.togabito.SceneNavigator;
import syronor.togabito.SoundManager;
import syronor.togabito.Sprite;
import syronor.togabito.Stage;
import syronor.togabito.TextureCache;
import syronor.togabito.TexturedSprite;
import syronor.togabito.support.FlagScope;
import syronor.togabito.support.FlagStore;
import syronor.togabito.support.LabelTable;
import syronor.togabito.support.MessageBox;
import syronor.togabito.support.SaveData;

/**
 * Every override calls through to the Stage method after its own handling; onSwipe does so only
 * when no wait is pending.
 */
public final class ScriptScene extends Stage {

    /**
     * Assigned to menuPanel.offsetY when the menu screen is built in init.
     */
    private static final int MENU_ENTRY_Y = 640;
    /**
     * Starting y of the message box; MesType 0 moves it back to the same 460.
     */
    private static final int DIALOG_ENTRY_Y = 460;

    /**
     * Frames of waitFrames set by a downward swipe, during which further swipes and advanceScript
     * are refused.
     */
    private static final int WAIT_CHECK_INTERVAL = 10;

    /**
     * Layer of the message box, one above the highest window sprite, which use 48 to 50.
     */
    private static final int Z_DIALOG = 51;
    /**
     * Layer shared by the menu, auto and skip buttons and the choice buttons; choice text and
     * pulsing bars use 81, the flash panel 70 and the icons 100.
     */
    private static final int Z_BELOW_NAV_BUTTON = 80;

    /**
     * Local flag index that init, onDestroy and reloadState set to the inverse of
     * SaveData.activate; reloadState writes the same index as the literal 1026.
     */
    private static final int RELOAD_SENTINEL = 1026;

    /**
     * Net vertical drag, in the units onDrag receives as yDiff, that onTouchUp needs before it
     * counts a swipe.
     */
    private static final int SWIPE_THRESHOLD = 200;
    /**
     * Twelve RGB colours at indexes 0 to 11, visible to the whole package.
     */
    static final int[] TEXT_COLORS = {
                Color.rgb(255, 255, 255),
                Color.rgb(223, 162,   3),
                Color.rgb(188, 255,  71),
                Color.rgb(249, 225,  62),
                Color.rgb(169, 246, 238),
                Color.rgb(235, 198, 209),
                Color.rgb(103, 160, 177),
                Color.rgb(198, 178, 177),
                Color.rgb(191, 162, 225),
                Color.rgb(254, 105, 180),
                Color.rgb(251, 111,  92),
                Color.rgb(255,   0,   0)
        };
    /**
     * Indexed by the MesColor argument; an argument outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException out of runCommands.
     */
    private static final int[] MES_COLORS = {
            Color.rgb(255, 255, 255),
            Color.rgb(255, 0, 0),
            Color.rgb(64, 64, 64),
            Color.rgb(128, 128, 128)
    };
    /**
     * The face, DEFAULT_FACES, FACE_X and FACE_Y tables are parallel to CHARACTER_IDS with 14 entries
     * each. Keep their order and length in step.
     */
    static final String[] FACE_IMAGES_A = {
            "chr_face_mikoto_a",
            "chr_face_ren_a",
            "chr_face_ayane_a",
            "chr_face_nanao_a",
            "chr_face_erena_a",
            "chr_face_kurumi_a",
            "chr_face_chizuru_a",
            "chr_face_seishirou_a",
            "chr_face_ryoya_a",
            "chr_face_yuu_a",
            "",
            "",
            "chr_face_ren_c",
            "chr_face_nanao_c"
    };

    /**
     * B variant of each face image name; entries 7 and 8 repeat their A names, so those characters
     * get the same name for either variant.
     */
    static final String[] FACE_IMAGES_B = {
            "chr_face_mikoto_b",
            "chr_face_ren_b",
            "chr_face_ayane_b",
            "chr_face_nanao_b",
            "chr_face_erena_b",
            "chr_face_kurumi_b",
            "chr_face_chizuru_b",
            "chr_face_seishirou_a",
            "chr_face_ryoya_a",
            "chr_face_yuu_b",
            "",
            "",
            "chr_face_ren_d",
            "chr_face_nanao_d"
    };
    /**
     * One int per character in CHARACTER_IDS order; entries 10 and 11, whose face names are empty,
     * hold 0.
     */
    static final int[] DEFAULT_FACES = new int[]{
            8,
            8,
            5,
            7,
            7,
            6,
            6,
            5,
            5,
            7,
            0,
            0,
            8,
            7
    };
    /**
     * Face x offset per character, in CHARACTER_IDS order; 0 for the entries with no face image.
     */
    static final int[] FACE_X = new int[]{
            75,
            75,
            125,
            40,
            130,
            80,
            70,
            95,
            85,
            55,
            0,
            0,
            75,
            40
    };
    /**
     * Face y offset per character, in CHARACTER_IDS order; 0 for the entries with no face image.
     */
    static final int[] FACE_Y = new int[]{
            70,
            70,
            80,
            85,
            100,
            65,
            80,
            85,
            105,
            95,
            0,
            0,
            70,
            85
    };
    /**
     * Second set of A face names, each the matching FACE_IMAGES_A name with "_2" added; the empty
     * entries stay empty.
     */
    static final String[] FACE_IMAGES_A2 = {
            "chr_face_mikoto_a_2",
            "chr_face_ren_a_2",
            "chr_face_ayane_a_2",
            "chr_face_nanao_a_2",
            "chr_face_erena_a_2",
            "chr_face_kurumi_a_2",
            "chr_face_chizuru_a_2",
            "chr_face_seishirou_a_2",
            "chr_face_ryoya_a_2",
            "chr_face_yuu_a_2",
            "",
            "",
            "chr_face_ren_c_2",
            "chr_face_nanao_c_2"
    };

    /**
     * Second set of B face names; like FACE_IMAGES_B, entries 7 and 8 carry the A name, here with
     * "_2".
     */
    static final String[] FACE_IMAGES_B2 = {
            "chr_face_mikoto_b_2",
            "chr_face_ren_b_2",
            "chr_face_ayane_b_2",
            "chr_face_nanao_b_2",
            "chr_face_erena_b_2",
            "chr_face_kurumi_b_2",
            "chr_face_chizuru_b_2",
            "chr_face_seishirou_a_2",
            "chr_face_ryoya_a_2",
            "chr_face_yuu_b_2",
            "",
            "",
            "chr_face_ren_d_2",
            "chr_face_nanao_d_2"
    };
    /**
     * Fourteen ids at indexes 0 to 13; public, unlike the package-visible face tables that follow
     * it entry for entry.
     */
    public static final String[] CHARACTER_IDS = {
            "chr_mikoto",
            "chr_ren",
            "chr_ayane",
            "chr_nanao",
            "chr_erena",
            "chr_kurumi",
            "chr_chizuru",
            "chr_seishirou",
            "chr_ryoya",
            "chr_yuu",
            "chr_executioner_a",
            "chr_executioner_b",
            "chr_ren_b",
            "chr_nanao_b"
    };
    /**
     * Only passes through to Stage; sprites, panels and the script are created later in init.
     */
    public ScriptScene(Context ctx, SceneView gv) {
        super(ctx, gv);
    }

    // Fields
    int compareResult;
    /**
     * Set by MesWin: true for frames 1 and 3, which use the x10 window, false for 0 and 2.
     */
    boolean speakerSide = false;
    /**
     * Whether the name sprite and second window belong on screen; MesWin and showUi show them only
     * when set, and Wait clears it.
     */
    boolean nameVisible = false;
    int[] bustIds = new int[4];
    /**
     * One sprite per bust slot 0 to 3, matching SaveData.imgBust; reloadState detaches and nulls
     * every slot of these three arrays.
     */
    Sprite[] bustSprites = new Sprite[4];
    Sprite[] faceSprites = new Sprite[4];
    Sprite[] mouthSprites = new Sprite[4];
    /**
     * Built in init and registered through setParent, as menuPanel is.
     */
    TextPanel backlogPanel;
    /**
     * Shows message text; update reads its reveal state to decide auto and skip advancing.
     */
    MessageBox messageWindow;
    /**
     * promptWindow, secondWindow and textWindow are the frames around the message; init builds
     * them, and MesWin, Wait, hideUi and showUi toggle them.
     */
    Sprite promptWindow;
    Sprite secondWindow;
    Sprite textWindow;
    /**
     * Created in init as an empty text sprite before the first advanceScript, so later code finds
     * a name sprite before any MesName.
     */
    Sprite nameSprite;
    /**
     * pauseIcon pulses while the UI is hidden, menuIcon while the menu is open, and nextIcon while
     * a fully shown message waits; update drives all three.
     */
    private Sprite pauseIcon;
    private Sprite menuIcon;
    private Sprite nextIcon;
    /**
     * Frame counter for the pause and menu icon pulse; reset to 0 whenever neither icon is shown.
     */
    private int iconPhase;
    /**
     * At most one exists at a time, because startButtonHide detaches the previous panel before
     * adding a new one.
     */
    private TexturedSprite resetPanel;
    /**
     * Detached and replaced by each ImgBack, and only hidden by ImgBackOff.
     */
    private Sprite backgroundImage;
    /**
     * Layer-0 sprite, opaque black at start, that BgColor recolours.
     */
    private Sprite fadeOverlay;
    /**
     * Holds the parsed lines and labelIndex; jumpTo parses another script into it and reloadState
     * replaces it.
     */
    private ScriptLoader script;
    /**
     * Index of the line most recently run; advanceScript increments it before running, and
     * runCommands moves it as it goes.
     */
    private int scriptIndex;
    /**
     * Index of the latest MesSta line; saveState stores this rather than scriptIndex, so a load
     * replays the whole current message.
     */
    private int markIndex;
    /**
     * While false, advanceScript does nothing and runCommands stops after the current line;
     * Select, End and reloadState's replay clear it.
     */
    boolean scriptRunning = true;
    /**
     * Counted down once per update; advanceScript and swipes wait until it is 0 or less.
     */
    int waitFrames = 0;
    TexturedSprite menuButton;
    TexturedSprite autoButton;
    TexturedSprite skipButton;
    /**
     * Screen-sized panel, the white image scaled 60 by 40, that Flash colours; onSelectKey calls
     * its onRelease.
     */
    TexturedSprite flashEffect;
    private StringBuilder textBuffer = new StringBuilder();
    String speakerName = "";
    Integer nameColor = 0;
    /**
     * Navigation for the choice buttons; null until the first Select, after which onKey and
     * onSelectKey forward to it.
     */
    SceneNavigator choiceMenu;
    /**
     * The menu, auto and skip buttons, shown and hidden together by hideUi, showUi and
     * showAllWindows.
     */
    ArrayList menuButtons;
    /**
     * Tasks ticked by update; the copy-on-write list lets update remove finished tasks while
     * iterating, even as runCommands adds new ones.
     */
    CopyOnWriteArrayList effects = new CopyOnWriteArrayList();
    /**
     * Sprites built by showChoices, which reloadState detaches.
     */
    ArrayList uiSprites = new ArrayList();
    /**
     * Backlog text and colour lists, which reloadState clears together.
     */
    LinkedList backlogEntries = new LinkedList();
    LinkedList backlogColors = new LinkedList();
    MenuScreen menuPanel;
    /**
     * When set, End goes to DeadListMenu instead of TitleMenuScene.
     */
    boolean demoMode;
    /**
     * NORMAL, AUTO or SKIP. The right and left keys cycle it, and focus changes, hideUi,
     * showChoices, resetView and the back key in the menu reset it to NORMAL.
     */
    SkipMode autoMode = SkipMode.NORMAL;
    /**
     * Which view is up: NORMAL, HIDE, MENU or BACKLOG; auto, skip and advanceScript act only in
     * NORMAL.
     */
    UiState uiState = UiState.NORMAL;
    /**
     * True when the current message's MesSta line has been run before, or in a debug build; SKIP
     * mode needs it.
     */
    private boolean canSkip = false;
    /**
     * Counted up every update; reaching exactly 150 with buttonHide on starts hiding the buttons.
     */
    int idleFrames = 0;
    /**
     * Set by FlagMesAuto(1), and cleared by FlagMesAuto(0) or by update as soon as autoMode leaves
     * AUTO.
     */
    boolean autoActive = false;
    /**
     * False until the first onEnter or a reloadState; while false, onEnter advances the script.
     */
    private boolean needsRedraw = false;
    /**
     * Set from outside before the scene is entered again; onEnter then queues a 15-frame tick and
     * clears it.
     */
    public boolean needsReset = false;
    /**
     * Sum of yDiff across the current drag, truncated to int after each add; onTouchUp and
     * resetView zero it.
     */
    private int scrollAccum = 0;
    /**
     * Set to 10 after a touch that ended in a swipe, and decremented every update.
     */
    private int autoDelay = 0;
    /**
     * Marks that the touch just released counted as a swipe; onTouchUp clears it right after
     * setting autoDelay.
     */
    private boolean scrolled = false;
    /**
     * Argument of the last Ret; End reads 1 and 2 to show an alert or the review prompt after
     * changing scene.
     */
    private int returnCode = 0;

    /**
     * Builds one text sprite, pulsing bar and SelectionButton per choice, stacks them down the
     * screen and links the buttons into choiceMenu. scriptRunning goes false so the script waits
     * for a choice, and every sprite goes into uiSprites so reloadState can remove it. Row y is
     * 128 + (gap + 96) * i, where gap is 48 for one or two choices and 0 otherwise: two choices
     * sit at 128 and 272, three at 128, 224 and 320.
     */
    private void showChoices(int choiceCount, List choices) {
        int unselect_y;
        int selectBarHeight = 96;
        int charWidth = 960;
        int topOffset = 128;
        int selectBarX = 0;
        int scrollLimitMode = 2;
        scriptRunning = false;
        autoMode = SkipMode.NORMAL;
        choiceMenu = new SceneNavigator();
        addChild(choiceMenu);
        uiSprites.add(choiceMenu);
        TexturedSprite first = null;
        TexturedSprite prevNav = null;
        // 選択肢ボタン
        for (int i = 0; i < choiceCount; i++) {
            unselect_y = 0;
            if (choiceCount <= scrollLimitMode) {
                unselect_y = 48;
            }
            TexturedSprite navBtn;
            // Text is drawn wrapped within 960 at size 32 in white, at the row's y and layer 81.
            Sprite img = TextureCache.drawWrappedText(selectBarX, topOffset + (unselect_y + selectBarHeight) * i, 81,
                    (String) choices.get(i), 32, Color.WHITE, charWidth, 64, false);
            addChild(img);
            uiSprites.add(img);
            PulsingSprite selectBackground = new PulsingSprite(this, 0.0, topOffset + (unselect_y + selectBarHeight) * i,
                    TextureCache.loadImage("select_bar_u01"), 81);
            addChild(selectBackground);
            uiSprites.add(selectBackground);
            // The button gets the off texture, with the on texture as its override; select(i, img)
            // passes the choice index and its text sprite.
            navBtn = new SelectionButton(this, 0.0, topOffset + (unselect_y + selectBarHeight) * i,
                    TextureCache.loadImage("select_bar_off"), Z_BELOW_NAV_BUTTON, img).select(i, img);
            navBtn.setOverrideTexture(TextureCache.loadImage("select_bar_on"));
            addChild(navBtn);
            uiSprites.add(navBtn);
            // Each button is added with the previous one, null for the first, as its neighbour
            // argument.
            choiceMenu.addEntry(navBtn, prevNav, null, null, null);
            if (first == null) {
                first = navBtn;
            }
            prevNav = navBtn;
        }
        // After the loop prevNav is the last button, so UPKEY from the first button leads to the
        // last and the list wraps.
        choiceMenu.setLink(first, KeyAction.UPKEY, prevNav);
        choiceMenu.propagateLinks();
        // The first button is the fallback entry.
        choiceMenu.setFallback(first);
    }

    /**
     * Only accumulates the vertical change; onTouchUp decides the swipe on release.
     */
    @Override
    public final void onDrag(float x, float y, float xDiff, float yDist,
            float xDist, float yDiff, float xVel, float yVel) {
        scrollAccum = (int) (scrollAccum + yDiff);
        super.onDrag(x, y, xDiff, yDist, xDist,
                yDiff, xVel, yVel);
    }

    public final void jumpTo(String scriptName, String targetLabel) {
        // scriptRunning is held false while the script and index are swapped, then put back to the
        // caller's value.
        boolean wasRunning = this.scriptRunning;
        scriptRunning = false;
        if (!scriptName.equals(script.getScriptName())) {
            script.parseLabels(script.readScript(scriptName));
            TextureCache.clearCaches();
        }
        if (script.labelIndex.containsKey(targetLabel)) {
            scriptIndex = (Integer) script.labelIndex.get(targetLabel);
        } else {
            scriptIndex = 0;
        }
        scriptRunning = wasRunning;
    }

    // Finds the matching EndIf (or, when needElse is set, an Else) at the current nesting level.
    private int findBlockEnd(boolean needElse) {
        // Scans from the line after the current one; only "#" lines count, and each is parsed with
        // CallSpec.
        int idx = this.scriptIndex + 1;
        // Nested If raises depth and EndIf lowers it, so only an EndIf or Else at depth 0 belongs
        // to this block. Example: with needElse true, the sequence If, If, EndIf, Else returns the
        // Else, because the inner EndIf brings depth back to 0 before it.
        int depth = 0;
        while (true) {
            String line = (String) script.lines.get(idx);
            if (line.startsWith("#")) {
                CallSpec call = new CallSpec(this, line);
                if (depth == 0) {
                    if (call.name.equals("EndIf")) {
                        return idx;
                    }
                    if (call.name.equals("Else") && needElse) {
                        return idx;
                    }
                }
                if (call.name.equals("If")) {
                    depth++;
                } else if (call.name.equals("EndIf")) {
                    depth--;
                }
            }
            idx++;
        }
    }

    /**
     * In the normal UI state, the right and left keys step autoMode along NORMAL, AUTO and SKIP,
     * with SKIP reached only when canSkip. While the script runs, the up and down keys act as
     * swipes. Every key is also passed to the choice navigator when one exists.
     */
    @Override
    public final void onKey(KeyAction key) {
        if (key == KeyAction.RIGHTKEY && uiState == UiState.NORMAL) {
            if (autoMode == SkipMode.NORMAL) {
                autoMode = SkipMode.AUTO;
            } else if (autoMode == SkipMode.AUTO && canSkip) {
                autoMode = SkipMode.SKIP;
            }
        } else if (key == KeyAction.LEFTKEY && uiState == UiState.NORMAL) {
            if (autoMode == SkipMode.SKIP) {
                autoMode = SkipMode.AUTO;
            } else if (autoMode == SkipMode.AUTO) {
                autoMode = SkipMode.NORMAL;
            }
        } else if (key == KeyAction.UPKEY && scriptRunning) {
            // In the normal state this opens the backlog; in the hidden state onSwipe's own
            // branches do nothing, and the UI is shown below instead.
            onSwipe(Direction.UP);
            if (uiState == UiState.HIDE) {
                showUi();
                uiState = UiState.NORMAL;
            }
        } else if (key == KeyAction.DOWNKEY && scriptRunning) {
            onSwipe(Direction.DOWN);
        }
        if (choiceMenu != null) {
            // Forwards the key for moving between choice buttons.
            choiceMenu.move(key);
        }
        super.onKey(key);
    }

    @Override
    public final void onSwipe(Direction direction) {
        // Ignored while waitFrames is above 0.
        if (waitFrames <= 0) {
            // Down hides the UI, stops auto and blocks further swipes and advancing for 10 frames,
            // then calls messageWindow.skipReveal().
            if (direction == Direction.DOWN && uiState == UiState.NORMAL) {
                hideUi();
                uiState = UiState.HIDE;
                waitFrames = WAIT_CHECK_INTERVAL;
                messageWindow.skipReveal();
            } else if (direction == Direction.UP && uiState == UiState.NORMAL) {
                // Up queues a backlog toggle on the state instead of acting at once.
                state.addFrameAction(new ToggleBacklogAction(this, state, 0));
            }
            super.onSwipe(direction);
        }
    }

    /**
     * Any focus change, gained or lost, drops auto and skip.
     */
    @Override
    public final void onFocusChanged(boolean focused) {
        autoMode = SkipMode.NORMAL;
        super.onFocusChanged(focused);
    }

    /**
     * Sets every replayable SaveData command to its starting value, builds the panels, windows,
     * buttons and overlays, reads chapter_00 and runs its opening lines. reloadState replays these
     * SaveData strings, which is why they are given defaults here. nameSprite exists before
     * advanceScript runs; the pause, menu and next icons are created after it.
     */
    @Override
    public final void init() {
        this.menuButtons = new ArrayList();
        SaveData.bgm = "#BgmStop()";
        SaveData.bgColor = "#BgColor(0,0,0)";
        SaveData.mesColor = "#MesColor(0)";
        SaveData.mesType = "#MesType(0)";
        SaveData.mesWin = "#MesWin(0)";
        SaveData.mesName = "#MesName()";
        SaveData.imgBack = "#ImgBackOff()";
        SaveData.flagMesAuto = "";
        // Each bust slot starts as its ImgBustOff command and each face slot as empty, which
        // runCommands skips.
        for (int i = 0; i < 4; i++) {
            SaveData.imgBust[i] = "#ImgBustOff(" + i +")";
            SaveData.imgFace[i] = "";
        }
        // The sentinel flag is the inverse of activate; onDestroy and reloadState set it the same
        // way.
        if (SaveData.activate) {
            //アクティベート済
            FlagStore.setFlag(FlagScope.LOCAL, RELOAD_SENTINEL, false);
        } else {
            FlagStore.setFlag(FlagScope.LOCAL, RELOAD_SENTINEL, true);
        }
        this.backlogPanel = new TextPanel(context, state);
        // backlogPanel and menuPanel are registered through setParent rather than addChild.
        setParent(backlogPanel);
        this.menuPanel = new MenuScreen(context, state, this);
        this.menuPanel.offsetY = MENU_ENTRY_Y;
        setParent(menuPanel);
        // Message box at x 172 and DIALOG_ENTRY_Y, with no texture.
        this.messageWindow = new MessageBox(172, DIALOG_ENTRY_Y, null, Z_DIALOG);
        addChild(messageWindow);
        // Window layers are secondWindow 48, textWindow 49 and promptWindow 50, under the message
        // box at 51; secondWindow starts hidden.
        this.textWindow = new Sprite(120.0d, 410.0d, TextureCache.loadImage("x09"), 49);
        addChild(textWindow);
        this.promptWindow = new Sprite(120.0d, 360.0d, TextureCache.loadImage("x01"), 50);
        addChild(promptWindow);
        this.secondWindow = new Sprite(120.0d, 360.0d, TextureCache.loadImage("x07"), 48);
        addChild(secondWindow);
        secondWindow.setVisible(false);
        this.script = new ScriptLoader(context);
        this.script.parseLabels(script.readScript("chapter_00"));
        MenuToggleButton menuButton = new MenuToggleButton(this, 20.0d, 540.0d, TextureCache.loadImage("x03_off"), Z_BELOW_NAV_BUTTON);
        this.menuButton = menuButton;
        this.menuButton.enabled = true;
        menuButton.scaleY = 4.0d;
        addChild(this.menuButton);
        this.menuButtons.add(this.menuButton);
        this.autoButton = new AutoToggleButton(this, 600.0d, 540.0d, TextureCache.loadImage("x04_off"), Z_BELOW_NAV_BUTTON);
        this.autoButton.enabled = true;
        this.autoButton.scaleY = 4.0d;
        addChild(this.autoButton);
        this.menuButtons.add(this.autoButton);
        SkipToggleButton skipButton = new SkipToggleButton(this, 820.0d, 540.0d, TextureCache.loadImage("x05_off"), Z_BELOW_NAV_BUTTON);
        this.skipButton = skipButton;
        this.skipButton.enabled = true;
        skipButton.scaleY = 4.0d;
        addChild(this.skipButton);
        this.menuButtons.add(this.skipButton);
        // Full-screen white panel scaled 60 by 40 at layer 70, fully transparent until a Flash.
        ScreenTapPanel flashEffect = new ScreenTapPanel(this, 0.0d, 0.0d, TextureCache.loadImage("white"), 70);
        this.flashEffect = flashEffect;
        flashEffect.drawScaleX = 60.0d;
        this.flashEffect.drawScaleY = 40.0d;
        this.flashEffect.scaleX = 60.0d;
        this.flashEffect.scaleY = 40.0d;
        this.flashEffect.setColorAlpha(0.0f, 0.0f, 0.0f, 0.0f);
        addChild(this.flashEffect);
        // Opaque black at layer 0; BgColor changes its colour.
        this.fadeOverlay = new Sprite(0.0d, 0.0d, TextureCache.loadImage("white"), 0);
        this.fadeOverlay.drawScaleX = 60.0d;
        this.fadeOverlay.drawScaleY = 40.0d;
        this.fadeOverlay.setColorAlpha(0.0f, 0.0f, 0.0f, 1.0f);
        addChild(this.fadeOverlay);
        this.nameSprite = TextureCache.drawText(0.0d, 0.0d, 0, "", 1, 0);
        this.scriptRunning = true;
        // Runs the opening lines now, before the icons below are created.
        advanceScript();
        this.pauseIcon = new Sprite(920.0d, 600.0d, TextureCache.loadImage("t03"), 100);
        addChild(this.pauseIcon);
        this.menuIcon = new Sprite(430.0d, 270.0d, TextureCache.loadImage("t01_a"), 100);
        addChild(this.menuIcon);
        // The next icon sits 100 left of the text window's right edge and 40 above its bottom, at
        // half size and turned 180 degrees.
        double navIndicatorX = this.textWindow.x + this.textWindow.width - 100.0;
        double navIndicatorY = this.textWindow.y + this.textWindow.height - 40.0;
        this.nextIcon = new Sprite(navIndicatorX, navIndicatorY, TextureCache.loadImage("a01"), 60);
        this.nextIcon.drawScaleX = 0.5d;
        this.nextIcon.drawScaleY = 0.5d;
        this.nextIcon.angle = 180;
        addChild(this.nextIcon);
        super.init();
    }

    /**
     * Turns the drag total from onDrag into a swipe: above 200 is up, below -200 is down, and
     * anything between is just a tap. For example, drags adding up to 250 give onSwipe(UP), while
     * -150 gives nothing. The total is zeroed either way, and after a swipe autoDelay is set to
     * 10.
     */
    @Override
    public final boolean onTouchUp(float x, float y) {
        if (scrollAccum > SWIPE_THRESHOLD) {
            onSwipe(Direction.UP);
            scrollAccum = 0;
            scrolled = true;
        } else if (scrollAccum < -SWIPE_THRESHOLD) {
            onSwipe(Direction.DOWN);
            scrollAccum = 0;
            scrolled = true;
        }
        scrollAccum = 0;
        if (scrolled) {
            scrolled = false;
            autoDelay = 10;
        }
        return super.onTouchUp(x, y);
    }

    /**
     * Advances the script only until needsRedraw is first set, so later re-entries resume without
     * running another line. It then applies the window opacity and button row from SaveData and
     * resets the menu and the idle count.
     */
    @Override
    public final void onEnter() {
        if (!needsRedraw) {
            advanceScript();
        }
        needsRedraw = true;
        // opacity times 0.2: a setting of 3 gives 0.6, and 5 gives 1.0.
        float texAlpha = SaveData.opacity * 0.2F;
        this.textWindow.setOpacity(texAlpha);
        this.secondWindow.setOpacity(SaveData.opacity * 0.2F);
        // buttonArrange true puts the button row at y -60 and false at 540; startY gets the same
        // value, and dy is zeroed below to stop any hide slide.
        if (SaveData.buttonArrange) {
            // 上
            this.menuButton.y = -60.0;
            this.menuButton.startY = -60.0;
            this.skipButton.y = -60.0;
            this.skipButton.startY = -60.0;
            this.autoButton.y = -60.0;
            this.autoButton.startY = -60.0;
        } else {
            // 下
            this.menuButton.y = 540.0;
            this.menuButton.startY = 540.0;
            this.skipButton.y = 540.0;
            this.skipButton.startY = 540.0;
            this.autoButton.y = 540.0;
            this.autoButton.startY = 540.0;
        }
        this.menuButton.dy = 0.0d;
        this.skipButton.dy = 0.0d;
        this.autoButton.dy = 0.0d;
        this.menuPanel.hideMenu();
        // Starts the idle count 30 frames short of the 150 that triggers startButtonHide.
        this.idleFrames = 120;
        // After the credits the script goes on once the 15 frames left of the return fade are over,
        // which would refuse the scene change of an End.
        if (needsReset) {
            this.effects.add(new AutoModeTickAction(this, 15));
            needsReset = false;
        }
        super.onEnter();
    }

    /**
     * Runs once per frame. It ticks effect tasks, advances in auto or skip mode and animates the
     * pause, menu and next icons. Then it counts down waitFrames and autoDelay and counts up
     * idleFrames.
     */
    @Override
    public final void update() {
        // The iterator is a snapshot of the copy-on-write list, so removing a finished task here
        // does not disturb the loop, and a task added during the loop is first ticked next frame.
        Iterator it = this.effects.iterator();
        while (it.hasNext()) {
            Task effect = (Task) it.next();
            // A task that is not running is kept but not ticked; it is removed once finished.
            if (effect.running) {
                effect.tick();
            }
            if (effect.finished) {
                this.effects.remove(effect);
            }
        }
        if (this.uiState == UiState.NORMAL) {
            // Skip advances whenever skipReveal reports false. Auto advances whenever canSkip
            // reports false. Both only run in the normal UI state.
            if (autoMode == SkipMode.SKIP && canSkip) {
                this.skipButton.setFrameRaw(TextureCache.loadImage("x05_on"));
                this.autoButton.setFrameRaw(TextureCache.loadImage("x04_off"));
                if (!this.messageWindow.skipReveal()) {
                    advanceScript();
                }
            } else if (autoMode == SkipMode.AUTO) {
                this.autoButton.setFrameRaw(TextureCache.loadImage("x04_on"));
                this.skipButton.setFrameRaw(TextureCache.loadImage("x05_off"));
                if (!this.messageWindow.canSkip()) {
                    advanceScript();
                }
            } else {
                this.skipButton.setFrameRaw(TextureCache.loadImage("x05_off"));
                this.autoButton.setFrameRaw(TextureCache.loadImage("x04_off"));
            }
            // Runs after the mode branches, so the unavailable frame replaces the off frame set
            // above.
            if (!this.canSkip) {
                this.skipButton.setFrameRaw(TextureCache.loadImage("x05_not"));
            }
        }
        if (this.uiState == UiState.HIDE) {
            // Icon alpha follows sin(phase * 0.08), one cycle about every 79 frames; at phase 20
            // it is about 1.
            int i = this.iconPhase + 1;
            this.iconPhase = i;
            float s = FloatMath.sin(i * 0.08F);
            this.pauseIcon.setVisible(true);
            this.pauseIcon.setOpacity(s);
        } else if (this.uiState == UiState.MENU) {
            int i2 = this.iconPhase + 1;
            this.iconPhase = i2;
            float s2 = FloatMath.sin(i2 * 0.08F);
            this.menuIcon.setVisible(true);
            this.menuIcon.setOpacity(s2);
        } else {
            this.iconPhase = 0;
            this.pauseIcon.setVisible(false);
            this.menuIcon.setVisible(false);
        }
        // The next icon shows only once the text is fully revealed, the UI is normal, the message
        // window is visible and the script runs; its pulse uses updateCount rather than iconPhase.
        if (!this.messageWindow.isRevealPending() && this.uiState == UiState.NORMAL && this.messageWindow.visible && this.scriptRunning) {
            this.nextIcon.setVisible(true);
            float alpha = FloatMath.sin(this.updateCount * 0.08F);
            this.nextIcon.setOpacity(alpha);
        } else {
            this.nextIcon.setVisible(false);
        }
        // waitFrames keeps going below 0; only <= 0 is tested, so the sign is all that matters.
        int i3 = this.waitFrames - 1;
        this.waitFrames = i3;
        this.idleFrames++;
        this.autoDelay--;
        // Equality makes this fire once per idle run. onEnter sets idleFrames to 120, so it fires
        // 30 frames later.
        if (this.idleFrames == 150 && SaveData.buttonHide) {
            startButtonHide();
        }
        // autoActive follows autoMode: once the mode leaves AUTO it is cleared.
        if (autoMode != SkipMode.AUTO && this.autoActive) {
            this.autoActive = false;
        }
        super.update();
    }

    /**
     * In the menu state, toggles the menu, sets uiState from the result (HIDE keeps MENU, SHOW
     * returns to NORMAL) and stops auto. In the hidden state, shows the UI. The second test sees
     * the state after the first block, which never yields HIDE, so only a back press that started
     * in the hidden state shows the UI.
     */
    @Override
    public final void onBackKey() {
        if (this.uiState == UiState.MENU) {
            MenuState menuState = this.menuPanel.toggleState();
            if (menuState == MenuState.HIDE) {
                this.uiState = UiState.MENU;
            } else if (menuState == MenuState.SHOW && this.uiState == UiState.MENU) {
                this.uiState = UiState.NORMAL;
            }
            this.autoMode = SkipMode.NORMAL;
        }
        if (this.uiState == UiState.HIDE) {
            showUi();
            this.uiState = UiState.NORMAL;
        }
        super.onBackKey();
    }

    /**
     * Acts as a release on the menu button.
     */
    @Override
    public final void onMenuKey() {
        this.menuButton.onRelease();
        super.onMenuKey();
    }

    /**
     * Writes the reload sentinel the same way as init before the Stage teardown.
     */
    @Override
    public final void onDestroy() {
        if (SaveData.activate) {
            //アクティベート済
            FlagStore.setFlag(FlagScope.LOCAL, RELOAD_SENTINEL, false);
        } else {
            FlagStore.setFlag(FlagScope.LOCAL, RELOAD_SENTINEL, true);
        }
        super.onDestroy();
    }

    @Override
    public final void onSelectKey() {
        // A focused choice is taken first, as a tap does, so the advance the flash queues only
        // finishes the reveal of the chosen branch's message instead of running past it.
        if (this.choiceMenu != null) {
            this.choiceMenu.updateAll();
        }
        // Called whether or not choices are on screen.
        this.flashEffect.onRelease();
        super.onSelectKey();
    }

    /**
     * Slides the three buttons off their edge at 4 per frame, up when they are arranged at the top
     * and down when at the bottom. It then lays a 960 by 40 ResetPanel along that edge, at y 0 or
     * 600, replacing any earlier one.
     */
    final void startButtonHide() {
        int y;
        if (resetPanel != null) {
            resetPanel.detach();
        }
        if (SaveData.buttonArrange) {
            y = -1;
        } else {
            y = 1;
        }
        this.menuButton.dy = y * 4;
        this.skipButton.dy = y * 4;
        this.autoButton.dy = y * 4;
        if (SaveData.buttonArrange) {
            y = 0;
        } else {
            y = 600;
        }
        this.resetPanel = new ResetPanel(this, 0.0d, y, null, 100);
        this.resetPanel.width = 960;
        this.resetPanel.height = 40;
        this.resetPanel.enabled = true;
        addChild(this.resetPanel);
    }

    // Runs script lines starting with the given one until a command stops or suspends execution.
    private synchronized void runCommands(String scr) {
        // Null or empty input does nothing, which lets reloadState pass empty face slots. Each
        // pass runs one line, then stops if scriptRunning is false; otherwise it moves to the next
        // line until a command returns or the lines run out.
        if (scr != null && !scr.equals("")) {
            while (true) {
                if (scr.startsWith("#")) {
                    CallSpec call = new CallSpec(this, scr);
                    // Logs the index and command name of every command run.
                    Log.d("MainModel", new StringBuilder(String.valueOf(this.scriptIndex)).append("/").append(call.name).toString());
                    // MesEnd is where a message pauses: the gathered text is queued for the
                    // backlog, the buffer is emptied, and scriptIndex stays on this line so the
                    // next advance starts after it.
                    if (call.name.equals("MesEnd")) {
                        String text = this.textBuffer.toString();
                        state.addFrameAction(new BacklogAppendTask(this, state, 0, text));
                        this.textBuffer.delete(0, this.textBuffer.length());
                        return;
                    }
                    // MesSta marks the start of a message for saveState and decides canSkip. It is
                    // true only if this script and line were marked as seen before, or in a debug
                    // build, and the line is then marked as seen.
                    if (call.name.equals("MesSta")) {
                        this.markIndex = this.scriptIndex;
                        if (FlagStore.hasStringFlag(script.getScriptName(), this.scriptIndex)) {
                            this.canSkip = true;
                        } else {
                            this.canSkip = false;
                        }
                        if (ActivationUtils.isDebugBuild(context)) {
                            this.canSkip = true;
                        }
                        FlagStore.setStringFlag(script.getScriptName(), this.scriptIndex);
                    } else if (call.name.equals("Select")) {
                        // The first argument is the count; a trailing extra argument is parsed as
                        // an int and left out of the list. Select(2,A,B,5) has argCount 4, and 3 <
                        // 4, so the choices are A and B; Select(2,A,B) has argCount 3 and also
                        // gives A and B, from args 1 to 2.
                        int choiceCount = Integer.parseInt(call.args[0]);
                        if (choiceCount + 1 < call.argCount) {
                            Integer.parseInt(call.args[call.argCount - 1]);
                            showChoices(choiceCount, new ArrayList(Arrays.asList(call.args)).subList(1, call.argCount - 1));
                            return;
                        }
                        showChoices(choiceCount, new ArrayList(Arrays.asList(call.args)).subList(1, call.argCount));
                        return;
                    } else if (call.name.equals("Jump")) {
                        jumpTo(script.getScriptName(), call.args[0]);
                    } else if (call.name.equals("JumpC")) {
                        if (this.compareResult == Integer.parseInt(call.args[0])) {
                            jumpTo(script.getScriptName(), call.args[1]);
                        }
                    } else if (call.name.equals("JumpF")) {
                        jumpTo(call.args[0], call.args[1]);
                    } else if (call.name.equals("If")) {
                        // The operator is 0 or ==, 1 or >=, or 2 or <=, compared against
                        // compareResult; any other operator leaves the condition false. Example:
                        // after CmpN yields 3, If(>=,2) is true and If(<=,2) is false.
                        boolean isConditionTrue = false;
                        if (call.args[0].equals("0") || call.args[0].equals("==")) {
                            if (compareResult == Integer.parseInt(call.args[1])) {
                                isConditionTrue = true;
                            }
                        } else if (call.args[0].equals("1") || call.args[0].equals(">=")) {
                            if (compareResult >= Integer.parseInt(call.args[1])) {
                                isConditionTrue = true;
                            }
                        } else {
                            if (call.args[0].equals("2") || call.args[0].equals("<=")) {
                                if (compareResult <= Integer.parseInt(call.args[1])) {
                                    isConditionTrue = true;
                                }
                            }
                        }
                        // A false condition moves to the matching Else or EndIf, and the increment
                        // at the loop end then runs the line after it.
                        if (!isConditionTrue) {
                            this.scriptIndex = findBlockEnd(true);
                        }
                    } else if (call.name.equals("Else")) {
                        // Reaching Else means the true branch ran, so execution skips to the
                        // matching EndIf.
                        this.scriptIndex = findBlockEnd(false);
                    } else if (call.name.equals("EndIf")) {
                    } else if (call.name.equals("Quake")) {
                        // Queues a shake effect with argument 4.
                        this.effects.add(new ShakeEffect(this, 4));
                    } else if (call.name.equals("Vib")) {
                        // Vibrates for 300 ms only when the vibration setting is on.
                        if (SaveData.vibration) {
                            ((Vibrator) context.getSystemService("vibrator")).vibrate(300L);
                        }
                    } else if (call.name.equals("Se")) {
                        // Only arguments "1" and "2" play a sound; any other value does nothing.
                        if (call.args[0].equals("1")) {
                            SoundManager.playSe(this.settings.se1);
                        }
                        if (call.args[0].equals("2")) {
                            SoundManager.playSe(this.settings.se2);
                        }
                    } else if (call.name.equals("Bgm")) {
                        // The line is stored for reloadState to replay; 1 to 11 pick the matching
                        // track from settings, and any other number pauses the music.
                        SaveData.bgm = scr;
                        switch (Integer.parseInt(call.args[0])) {
                            case 1:
                                SoundManager.playBgm(this.settings.bgm1);
                                break;
                            case 2:
                                SoundManager.playBgm(this.settings.bgm2);
                                break;
                            case 3:
                                SoundManager.playBgm(this.settings.bgm3);
                                break;
                            case 4:
                                SoundManager.playBgm(this.settings.bgm4);
                                break;
                            case 5:
                                SoundManager.playBgm(this.settings.bgm5);
                                break;
                            case 6:
                                SoundManager.playBgm(this.settings.bgm6);
                                break;
                            case 7:
                                SoundManager.playBgm(this.settings.bgm7);
                                break;
                            case 8:
                                SoundManager.playBgm(this.settings.bgm8);
                                break;
                            case 9:
                                SoundManager.playBgm(this.settings.bgm9);
                                break;
                            case 10:
                                SoundManager.playBgm(this.settings.bgm10);
                                break;
                            case 11:
                                SoundManager.playBgm(this.settings.bgm11);
                                break;
                            default:
                                SoundManager.pauseBgm();
                                break;
                        }
                    } else if (call.name.equals("BgmStop")) {
                        SaveData.bgm = scr;
                        SoundManager.pauseBgm();
                    } else if (call.name.equals("BgmOut")) {
                        // BgmOut and BgmIn do nothing while scriptRunning is false. With music
                        // playing, they queue a 33-frame volume task and a 30-frame Wait and stop
                        // the run; with no music, they set the volume at once and carry on.
                        if (!scriptRunning) {
                            return;
                        }
                        if (SoundManager.isBgmPlaying()) {
                            this.effects.add(new VolumeDownTask(this, 33));
                            // The nested Wait returns without moving scriptIndex, so the next
                            // advance starts after this line.
                            runCommands("#Wait(" + 30 + ")");
                            return;
                        }
                        SoundManager.setVolume(0.0f);
                    } else if (call.name.equals("BgmIn")) {
                        // Same as BgmOut, but the volume rises to 1.
                        if (!scriptRunning) {
                            return;
                        }
                        if (SoundManager.isBgmPlaying()) {
                            this.effects.add(new VolumeUpTask(this, 33));
                            runCommands("#Wait(" + 30 + ")");
                            return;
                        }
                        SoundManager.setVolume(1.0f);
                    } else if (call.name.equals("ImgBust")) {
                        // The whole line is stored for its slot so reloadState can redraw the
                        // bust. The fourth argument is only parsed, and the bust goes at y 0 with
                        // alignBottom true.
                        SaveData.imgBust[Integer.parseInt(call.args[0])] = scr;
                        int slot = Integer.parseInt(call.args[0]);
                        int characterId = Integer.parseInt(call.args[1]);
                        int x = Integer.parseInt(call.args[2]);
                        Integer.parseInt(call.args[3]);
                        queueBust(slot, characterId, x, 0, true);
                    } else if (call.name.equals("ImgBustXY")) {
                        // Like ImgBust, but passes the y argument and alignBottom false. The fifth
                        // argument is parsed only.
                        SaveData.imgBust[Integer.parseInt(call.args[0])] = scr;
                        int slot = Integer.parseInt(call.args[0]);
                        int characterId = Integer.parseInt(call.args[1]);
                        int x = Integer.parseInt(call.args[2]);
                        int y = Integer.parseInt(call.args[3]);
                        Integer.parseInt(call.args[4]);
                        queueBust(slot, characterId, x, y, false);
                    } else if (call.name.equals("ImgBustOff")) {
                        // Stores the off command for the slot and queues clearing it.
                        SaveData.imgBust[Integer.parseInt(call.args[0])] = scr;
                        int index3 = Integer.parseInt(call.args[0]);
                        state.addFrameAction(new ClearSlotAction(this, state, 0, index3));
                    } else if (call.name.equals("ImgFace")) {
                        try {
                            // Stored before the flags are read; any failure, such as a missing
                            // argument, shows a message with the slot argument and line index
                            // instead of throwing.
                            SaveData.imgFace[Integer.parseInt(call.args[0])] = scr;
                            // Each flag is true only for the exact string "1".
                            boolean alternate = call.args[1].equals("0") ? false : call.args[1].equals("1");
                            boolean withOverlay = call.args[2].equals("0") ? false : call.args[2].equals("1");
                            int slot = Integer.parseInt(call.args[0]);
                            int pose = Integer.parseInt(call.args[3]);
                            Log.d("imgFaceTaskAdd", "" + System.currentTimeMillis());
                            state.addFrameAction(new ShowFaceAction(this, state, 0, slot, pose, alternate, withOverlay));
                        } catch (Exception e) {
                            NovelGameActivity.showMessage("不正なパラメータ:imgFace=" + call.args[0] + "/@" + this.scriptIndex);
                        }
                    } else if (call.name.equals("ImgBack")) {
                        // Stored even when the index turns out bad; the old background is detached
                        // before the new one is built at layer 10 from LabelTable.imageNames as a
                        // jpg.
                        SaveData.imgBack = scr;
                        try {
                            int index5 = Integer.parseInt(call.args[0]);
                            if (this.backgroundImage != null) {
                                this.backgroundImage.detach();
                            }
                            this.backgroundImage = new Sprite(0.0d, 0.0d, TextureCache.loadImageWithExtension((String) LabelTable.imageNames.get(index5), "jpg"), 10);
                            addChild(this.backgroundImage);
                        } catch (Exception e2) {
                            NovelGameActivity.showMessage("不正なパラメータ:imgBack=" + call.args[0] + "/@" + this.scriptIndex);
                        }
                    } else if (call.name.equals("ImgBackOff")) {
                        SaveData.imgBack = scr;
                        // Hides the sprite but keeps it; the next ImgBack detaches it.
                        if (this.backgroundImage != null) {
                            this.backgroundImage.setVisible(false);
                        }
                    } else if (call.name.equals("BgColor")) {
                        SaveData.bgColor = scr;
                        try {
                            // Arguments run 0 to 255 per channel and are scaled to 0 to 1:
                            // BgColor(255,128,0) gives 1.0, about 0.502 and 0.0.
                            this.fadeOverlay.setColor(Float.parseFloat(call.args[0]) / 255.0f,
                                    Float.parseFloat(call.args[1]) / 255.0f,
                                    Float.parseFloat(call.args[2]) / 255.0f);
                        } catch (Exception e3) {
                            NovelGameActivity.showMessage("不正なパラメータ:BgColor=" + call.args[0] + "/@" + this.scriptIndex);
                        }
                    } else if (call.name.equals("MesColor")) {
                        SaveData.mesColor = scr;
                        this.messageWindow.setColor(MES_COLORS[Integer.parseInt(call.args[0])]);
                    } else if (call.name.equals("MesType")) {
                        SaveData.mesType = scr;
                        // 0 puts the message at y 460 without the text window, and 1 at y 126 with
                        // it; other values change nothing but are still stored.
                        if (call.args[0].equals("0")) {
                            this.messageWindow.y = 460.0d;
                            this.textWindow.setVisible(false);
                        } else if (call.args[0].equals("1")) {
                            this.messageWindow.y = 126.0d;
                            this.textWindow.setVisible(true);
                        }
                    } else if (call.name.equals("MesWin")) {
                        SaveData.mesWin = scr;
                        // -1 hides the windows, plus the name parts when a name is shown; any
                        // other value shows them. 0 and 2 pick frame x09, 1 and 3 pick frame x10,
                        // and other values keep the current frame.
                        if (textWindow != null) {
                            if (call.args[0].equals("-1")) {
                                this.textWindow.setVisible(false);
                                this.promptWindow.setVisible(false);
                                if (nameVisible) {
                                    secondWindow.setVisible(false);
                                    nameSprite.setVisible(false);
                                }
                            } else {
                                this.textWindow.setVisible(true);
                                this.promptWindow.setVisible(true);
                                if (nameVisible) {
                                    secondWindow.setVisible(true);
                                    nameSprite.setVisible(true);
                                }
                                if (call.args[0].equals("0")) {
                                    this.textWindow.setFrame(TextureCache.loadImage("x09"));
                                    this.speakerSide = false;
                                } else if (call.args[0].equals("1")) {
                                    this.textWindow.setFrame(TextureCache.loadImage("x10"));
                                    this.speakerSide = true;
                                } else if (call.args[0].equals("2")) {
                                    this.textWindow.setFrame(TextureCache.loadImage("x09"));
                                    this.speakerSide = false;
                                } else if (call.args[0].equals("3")) {
                                    this.textWindow.setFrame(TextureCache.loadImage("x10"));
                                    this.speakerSide = true;
                                }
                            }
                        }
                    } else if (call.name.equals("MesName")) {
                        SaveData.mesName = scr;
                        // Name drawing is queued as a frame action with the parsed call.
                        state.addFrameAction(new ShowNameAction(this, state, 0, call));
                    } else if (call.name.equals("WipeOut")) {
                        // Wipes queue a 30-frame overlay action and a 30-frame Wait, then stop the
                        // run.
                        this.effects.add(new FadeInOverlayAction(this, 30, call));
                        runCommands("#Wait(" + 30 + ")");
                        return;
                    } else if (call.name.equals("WipeIn")) {
                        this.effects.add(new FadeOutOverlayAction(this, 30, call));
                        runCommands("#Wait(" + 30 + ")");
                        return;
                    } else if (call.name.equals("Flash")) {
                        // Flash makes the panel opaque in white, red, green or blue for 0 to 3,
                        // queues a 6-frame action and blocks advancing for 6 frames; it does not
                        // stop the run.
                        this.flashEffect.setOpacity(1.0f);
                        if (call.args[0].equals("0")) {
                            this.flashEffect.setColor(1.0f, 1.0f, 1.0f);
                        } else if (call.args[0].equals("1")) {
                            this.flashEffect.setColor(1.0f, 0.0f, 0.0f);
                        } else if (call.args[0].equals("2")) {
                            this.flashEffect.setColor(0.0f, 1.0f, 0.0f);
                        } else if (call.args[0].equals("3")) {
                            this.flashEffect.setColor(0.0f, 0.0f, 1.0f);
                        } else {
                            NovelGameActivity.showMessage("不正なパラメータ:Flash=" + call.args[0]);
                        }
                        this.effects.add(new OverlayDelayAction(this, 6));
                        this.waitFrames = 6;
                    } else if (call.name.equals("FlagSON")) {
                        FlagStore.setFlag(FlagScope.LOCAL, Integer.parseInt(call.args[0]), true);
                    } else if (call.name.equals("FlagSOFF")) {
                        FlagStore.setFlag(FlagScope.LOCAL, Integer.parseInt(call.args[0]), false);
                    } else if (call.name.equals("CmpS")) {
                        if (FlagStore.getFlag(FlagScope.LOCAL, Integer.valueOf(Integer.parseInt(call.args[0])))) {
                            this.compareResult = 1;
                        } else {
                            this.compareResult = 0;
                        }
                    } else if (call.name.equals("FlagCON")) {
                        FlagStore.setFlag(FlagScope.GLOBAL, Integer.parseInt(call.args[0]), true);
                        // Setting global flag 2 also refreshes the menu.
                        if (Integer.parseInt(call.args[0]) == 2) {
                            this.menuPanel.refreshMenu();
                        }
                    } else if (call.name.equals("FlagCOFF")) {
                        FlagStore.setFlag(FlagScope.GLOBAL, Integer.parseInt(call.args[0]), false);
                    } else if (call.name.equals("CmpC")) {
                        if (FlagStore.getFlag(FlagScope.GLOBAL, Integer.valueOf(Integer.parseInt(call.args[0])))) {
                            this.compareResult = 1;
                        } else {
                            this.compareResult = 0;
                        }
                    } else if (call.name.equals("FlagION")) {
                        FlagStore.setFlag(FlagScope.ITEM, Integer.parseInt(call.args[0]), true);
                    } else if (call.name.equals("FlagIOFF")) {
                        FlagStore.setFlag(FlagScope.ITEM, Integer.parseInt(call.args[0]), false);
                    } else if (call.name.equals("CmpI")) {
                        if (FlagStore.getFlag(FlagScope.ITEM, Integer.valueOf(Integer.parseInt(call.args[0])))) {
                            this.compareResult = 1;
                        } else {
                            this.compareResult = 0;
                        }
                    } else if (call.name.equals("NumberSet")) {
                        // Numbers are kept in FlagStore: Add and Sub read the value, change it and
                        // write it back, and CmpN copies it into compareResult.
                        FlagStore.setNumber(Integer.parseInt(call.args[0]), Integer.parseInt(call.args[1]));
                    } else if (call.name.equals("NumberAdd")) {
                        FlagStore.setNumber(Integer.parseInt(call.args[0]), FlagStore.getNumber(Integer.parseInt(call.args[0])) + Integer.parseInt(call.args[1]));
                    } else if (call.name.equals("NumberSub")) {
                        FlagStore.setNumber(Integer.parseInt(call.args[0]), FlagStore.getNumber(Integer.parseInt(call.args[0])) - Integer.parseInt(call.args[1]));
                    } else if (call.name.equals("CmpN")) {
                        this.compareResult = FlagStore.getNumber(Integer.parseInt(call.args[0]));
                    } else if (call.name.equals("End")) {
                        // End stops the script and leaves the scene: demo mode goes to
                        // DeadListMenu, otherwise the title, where returnCode 1 or 2 adds an alert
                        // or the review prompt.
                        scriptRunning = false;
                        if (demoMode) {
                            state.changeScene(new DeadListMenu(context, state));
                            return;
                        }
                        state.changeScene(new TitleMenuScene(context, state));
                        if (returnCode == 1) {
                            NovelGameActivity.showAlert("タイトル画面の購入ボタンから\n本編の続きを購入することができます");
                        }
                        if (returnCode == 2) {
                            NovelGameActivity.getInstance().showReviewPrompt();
                        }
                        return;
                    } else if (call.name.equals("FlagMesAuto")) {
                        // FlagMesAuto always stops the run; 0 turns auto off, 1 turns it on, and
                        // other values change nothing.
                        if (call.args[0].equals("0")) {
                            this.autoMode = SkipMode.NORMAL;
                            this.autoActive = false;
                            return;
                        }
                        if (call.args[0].equals("1")) {
                            this.autoMode = SkipMode.AUTO;
                            this.autoActive = true;
                        }
                        return;
                    } else if (call.name.equals("Random")) {
                        try {
                            // Draws from 0 up to but not including n, so Random(3) gives 0, 1 or
                            // 2; a non-numeric n is logged and compareResult is kept.
                            this.compareResult = new Random().nextInt(Integer.parseInt(call.args[0]));
                        } catch (NumberFormatException e4) {
                            e4.printStackTrace();
                        }
                    } else if (call.name.equals("L")) {
                    } else if (call.name.equals("OpEnd")) {
                        state.changeScene(new TitleMenuScene(context, state));
                    } else if (call.name.equals("Wait")) {
                        // Wait clears the name and its window, hides the message and blocks
                        // advancing. Wait(30) sets waitFrames to 29, so 29 updates bring it to 0,
                        // and queues a 30-frame AutoModeTickAction. It always stops the run, and
                        // does nothing else while scriptRunning is false.
                        if (scriptRunning) {
                            if (nameSprite != null) {
                                nameSprite.detach();
                            }
                            this.promptWindow.setFrame(TextureCache.loadImage("x01"));
                            this.secondWindow.setVisible(false);
                            this.nameVisible = false;
                            int waitTime = Integer.parseInt(call.args[0]);
                            this.waitFrames = waitTime - 1;
                            this.messageWindow.setVisible(false);
                            this.effects.add(new AutoModeTickAction(this, waitTime));
                        }
                        return;
                    } else if (call.name.equals("Staff")) {
                        // Credits: auto goes off, a credits action is queued and the run stops.
                        this.autoMode = SkipMode.NORMAL;
                        this.effects.add(new ShowCreditsAction(this));
                        return;
                    } else if (call.name.equals("Ret")) {
                        try {
                            // Ret(2) runs End at once; other codes are kept for a later End, and
                            // the run goes on.
                            this.returnCode = Integer.parseInt(call.args[0]);
                            if (returnCode == 2) {
                                runCommands("#End()");
                            }
                        } catch (Exception e5) {
                            e5.printStackTrace();
                        }
                    } else if (ActivationUtils.isDebugBuild(context)) {
                        NovelGameActivity.showMessage("未知のコマンドが入力されました:" + call.name);
                    }
                } else {
                    // A line without "#" is message text, kept with "@n" after it until MesEnd.
                    this.textBuffer.append(scr);
                    this.textBuffer.append("@n");
                }
                // Stops after any command that cleared scriptRunning, and after every line of
                // reloadState's replay, when scriptRunning is already false.
                if (!scriptRunning) {
                    return;
                }
                this.scriptIndex++;
                // Stops at the last line, leaving scriptIndex one past it, so advanceScript then
                // finds no further line.
                if (this.scriptIndex >= script.lines.size()) {
                    return;
                }
                scr = (String) script.lines.get(this.scriptIndex);
            }
        }
    }

    /**
     * Logs a timestamp and queues a ShowCharacterAction for the slot; the drawing happens when the
     * state runs the action.
     */
    private void queueBust(int slot, int characterId, int x, int y, boolean alignBottom) {
        Log.d("imgBustTaskAdd", "" + System.currentTimeMillis());
        state.addFrameAction(new ShowCharacterAction(this, state, 0, characterId, x, y, slot, alignBottom));
    }

    /**
     * Runs the next line only while the script runs, no wait is pending and the UI is normal, with
     * state.ready false for the duration of the run. Nothing happens when scriptIndex is already
     * on the last line.
     */
    final synchronized void advanceScript() {
        if (this.scriptRunning &&
                this.waitFrames <= 0 &&
                this.uiState == UiState.NORMAL) {
            state.ready = false;
            if (script.lines.size() > this.scriptIndex + 1) {
                this.scriptIndex++;
                runCommands((String) script.lines.get(this.scriptIndex));
            }
            state.ready = true;
        }
    }

    /**
     * Hides the buttons, message and name, gives the three windows dy 40, and stops auto.
     */
    public final void hideUi() {
        Iterator it = this.menuButtons.iterator();
        while (it.hasNext()) {
            Sprite button = (Sprite) it.next();
            button.setVisible(false);
        }
        this.messageWindow.setVisible(false);
        this.textWindow.dy = 40.0d;
        this.promptWindow.dy = 40.0d;
        this.nameSprite.setVisible(false);
        this.secondWindow.dy = 40.0d;
        this.autoMode = SkipMode.NORMAL;
    }

    /**
     * Undoes hideUi: the buttons and message are shown, each window is reset with its dy zeroed,
     * and the name is shown only when nameVisible is set.
     */
    public final void showUi() {
        Iterator it = this.menuButtons.iterator();
        while (it.hasNext()) {
            Sprite button = (Sprite) it.next();
            button.setVisible(true);
        }
        this.messageWindow.setVisible(true);
        this.textWindow.reset();
        this.textWindow.dy = 0.0d;
        this.promptWindow.reset();
        this.promptWindow.dy = 0.0d;
        if (this.nameVisible) {
            this.nameSprite.setVisible(true);
        }
        this.secondWindow.reset();
        this.secondWindow.dy = 0.0d;
    }

    /**
     * Moves the backlog state back to NORMAL, stops auto, shows the UI, clears texture caches and
     * drops any partial drag; other states are kept.
     */
    public final void resetView() {
        if (uiState == UiState.BACKLOG) {
            uiState = UiState.NORMAL;
        }
        this.autoMode = SkipMode.NORMAL;
        showUi();
        TextureCache.clearCaches();
        this.scrollAccum = 0;
    }

    /**
     * Shows the buttons and leaves the menu state; the message and windows are not touched.
     */
    public final void showAllWindows() {
        Iterator it = this.menuButtons.iterator();
        while (it.hasNext()) {
            Sprite button = (Sprite) it.next();
            button.setVisible(true);
        }
        if (this.uiState == UiState.MENU) {
            this.uiState = UiState.NORMAL;
        }
    }

    /**
     * Restores a save: clears busts, faces, mouths and choice sprites, stops music, reads
     * SaveData.scriptName and replays the stored screen commands. It then resumes just after the
     * saved MesSta line. scriptRunning is false during the replay, so each stored string runs as a
     * single command, and Wait, BgmOut and BgmIn do nothing.
     */
    public final synchronized void reloadState() {
        if (SaveData.activate) {
            FlagStore.setFlag(FlagScope.LOCAL, 1026, false);
        } else {
            FlagStore.setFlag(FlagScope.LOCAL, 1026, true);
        }
        for (int i = 0; i < 4; i++) {
            if (this.bustSprites[i] != null) {
                this.bustSprites[i].detach();
                this.bustSprites[i] = null;
            }
            if (this.faceSprites[i] != null) {
                this.faceSprites[i].detach();
                this.faceSprites[i] = null;
            }
            if (this.mouthSprites[i] != null) {
                this.mouthSprites[i].detach();
                this.mouthSprites[i] = null;
            }
        }
        Iterator it = this.uiSprites.iterator();
        while (it.hasNext()) {
            Sprite sprite = (Sprite) it.next();
            sprite.detach();
        }
        SoundManager.pauseBgm();
        scriptRunning = false;
        this.script = new ScriptLoader(context);
        // A fresh loader, so labels come only from the saved script.
        this.script.parseLabels(script.readScript(SaveData.scriptName));
        try {
            // Replay order is background, music, colour, message look and name, then each slot's
            // bust and face; an exception stops the replay and is printed.
            runCommands(SaveData.imgBack);
            runCommands(SaveData.bgm);
            runCommands(SaveData.bgColor);
            runCommands(SaveData.mesColor);
            runCommands(SaveData.mesType);
            runCommands(SaveData.mesWin);
            runCommands(SaveData.mesName);
            for (int i2 = 0; i2 < 4; i2++) {
                runCommands(SaveData.imgBust[i2]);
                runCommands(SaveData.imgFace[i2]);
            }
            // Clears any wait a replayed command left behind.
            this.waitFrames = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // advanceScript increments first, so the line after the saved MesSta runs next and MesSta
        // itself is not run again.
        this.scriptIndex = SaveData.lineIndex;
        // Also the line a save made before the next MesSta records.
        this.markIndex = SaveData.lineIndex;
        // Text and backlog from before the load are dropped.
        this.textBuffer.delete(0, this.textBuffer.length());
        this.backlogEntries.clear();
        this.backlogColors.clear();
        // Returns the flash panel to transparent white.
        this.flashEffect.setColorAlpha(1.0f, 1.0f, 1.0f, 0.0f);
        this.scriptRunning = true;
        // Closes the menu through its button if it was open.
        if (this.uiState == UiState.MENU) {
            this.menuButton.onRelease();
        }
        // Keeps the next onEnter from advancing again.
        this.needsRedraw = true;
        advanceScript();
    }

    /**
     * Saves the latest MesSta line rather than scriptIndex, so loading restarts the message in
     * progress; the rest of the screen state is already in SaveData from the commands that set it.
     */
    public final synchronized void saveState() {
        SaveData.lineIndex = this.markIndex;
        SaveData.scriptName = script.getScriptName();
    }

}
