/*
 * Options screen whose controls read from and write directly to SaveData and FlagStore. onEnter
 * builds everything: five slider rows of six slot buttons, a column of toggle buttons, slider
 * markers and a back button, all chained into one SceneNavigator for key focus. Sliders go through
 * setSlotValue, which clamps the value, stores the setting and moves the row's marker. Toggles go
 * through toggleAction, which flips one setting and then calls refreshLabels to redraw every
 * control from the stored values. Most fields stay null until onEnter has run, so onEnter must
 * come before any slider or toggle call.
 */
package syronor.togabito.scene;

import android.content.Context;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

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
import syronor.togabito.support.SaveData;

/**
 * Options screen with five sliders (0..5) and a column of toggles. Everything is built in onEnter
 * and linked into one key-focus chain.
 */
public final class OptionsScene extends Stage {
    /**
     * Key-focus chain; it is null before onEnter, and the key handlers check for that.
     */
    private SceneNavigator focus;
    /**
     * Five lists, one per slider row, holding that row's SlotButtons so onDrag can hit-test them.
     */
    private ArrayList slotRows;
    /**
     * Value markers indexed like setSlotValue's slotIndex: 0 and 1 are the speed rows, 2 is
     * bgmVolume, 3 is seVolume and 4 is opacity.
     */
    private Sprite slot0Marker, slot1Marker, slot2Marker, slot3Marker, slot4Marker;
    /**
     * Head of the focus chain, which is slider 0's row-wide target.
     */
    private TexturedSprite firstFocus;
    private TexturedSprite backButton;
    /**
     * Tail of the focus chain while it is being built; each new entry is linked after it, and its
     * final value is linked back to the head in onEnter.
     */
    private TexturedSprite lastFocus;
    private TexturedSprite secretButton;
    private TexturedSprite buttonArrangeButton;
    private TexturedSprite vibrateButton;
    private TexturedSprite buttonHideButton;
    private TexturedSprite horrorButton;
    /**
     * When true, onEnter adds an extra panel image and an InitDataButton at the end of the focus
     * chain.
     */
    private boolean hasExtraButton;
    private TexturedSprite movieButton;

    public OptionsScene(Context context, SceneView gameView, boolean hasExtraButton) {
        super(context, gameView);
        this.hasExtraButton = hasExtraButton;
    }

    /**
     * Adds one slider row at height y: six 60-wide SlotButtons starting at x 70, so slot i spans
     * 70 + 60i to 130 + 60i, then a 360-wide focus target over the same span. The target joins the
     * focus chain after lastFocus with this row's decrement and increment tasks, and becomes the
     * head if it is the first row built.
     */
    private void addSlotRow(int startX, int y, int row) {
        for (int i = 0; i < 6; i++) {
            SlotButton slotButton = new SlotButton(this, 70 + i * 60, y, null, 50, row);
            // The index i, from 0 to 5, is the same value setSlotValue maps to marker x 70 +
            // value*60.
            slotButton.slot = i;
            slotButton.width = 60;
            slotButton.height = 60;
            this.addChild(slotButton);
            ((ArrayList) this.slotRows.get(row)).add(slotButton);
        }

        // invisible row-wide focus target; left/right keys adjust the slider
        TexturedSprite slot = new TexturedSprite(70, y, null, 49);
        slot.enabled = false;
        slot.width = 360;
        slot.height = 60;
        this.addChild(slot);
        // requireNonNull throws at once if state is still null when the row is built.
        DecrementSlotTask decTask = new DecrementSlotTask(this, Objects.requireNonNull(this.state), 0, row);
        IncrementSlotTask incTask = new IncrementSlotTask(this, Objects.requireNonNull(this.state), 0, row);
        this.focus.addEntry(slot, this.lastFocus, null, decTask, incTask);
        this.lastFocus = slot;
        if (this.firstFocus == null) {
            this.firstFocus = slot;
        }
    }

    /**
     * Redraws every control from stored settings. The speed rows are shown reversed: messageSpeed
     * 1 gives slider value 4 and a marker at x 310, and setSlotValue writes the same 1 back. The
     * horror toggle is also reversed and shows off while global flag 41 is set. This needs the
     * markers and toggle buttons that onEnter creates.
     */
    private void refreshLabels() {
        this.setSlotValue(5 - SaveData.messageSpeed, 0);
        this.setSlotValue(5 - SaveData.autoSpeed, 1);
        this.setSlotValue(SaveData.seVolume, 3);
        this.setSlotValue(SaveData.bgmVolume, 2);
        this.setSlotValue(SaveData.opacity, 4);
        if (SaveData.vibration) {
            this.vibrateButton.setFrameRaw(TextureCache.loadImage("b10_a_on"));
        } else {
            this.vibrateButton.setFrameRaw(TextureCache.loadImage("b10_a_off"));
        }

        if (FlagStore.getFlag(FlagScope.LOCAL, 1025)) {
            this.secretButton.setFrameRaw(TextureCache.loadImage("b10_a_on"));
        } else {
            this.secretButton.setFrameRaw(TextureCache.loadImage("b10_a_off"));
        }

        if (FlagStore.getFlag(FlagScope.GLOBAL, 41)) {
            this.horrorButton.setFrameRaw(TextureCache.loadImage("b10_a_off"));
        } else {
            this.horrorButton.setFrameRaw(TextureCache.loadImage("b10_a_on"));
        }

        if (SaveData.opening) {
            this.movieButton.setFrameRaw(TextureCache.loadImage("b10_a_on"));
        } else {
            this.movieButton.setFrameRaw(TextureCache.loadImage("b10_a_off"));
        }

        if (SaveData.buttonHide) {
            this.buttonHideButton.setFrameRaw(TextureCache.loadImage("b10_a_on"));
        } else {
            this.buttonHideButton.setFrameRaw(TextureCache.loadImage("b10_a_off"));
        }

        if (SaveData.buttonArrange) {
            this.buttonArrangeButton.setFrameRaw(TextureCache.loadImage("b10_b_on"));
        } else {
            this.buttonArrangeButton.setFrameRaw(TextureCache.loadImage("b10_b_off"));
        }

    }

    /**
     * Runs onRelease() on every slot under the pointer on each drag event. A drag that stays over one
     * slot fires it repeatedly.
     */
    @Override
    public final void onDrag(float x1, float y1, float x2, float y2, float dx, float dy, float screenX, float screenY) {
        // activate every slider slot under the drag position
        Iterator rowIterator = this.slotRows.iterator();

        while (rowIterator.hasNext()) {
            ArrayList row = (ArrayList) rowIterator.next();
            Iterator itemIterator = row.iterator();

            while (itemIterator.hasNext()) {
                TexturedSprite target = (TexturedSprite) itemIterator.next();
                // Screen coordinates are truncated to int before the hit test.
                if (target.contains2((int) screenX, (int) screenY)) {
                    target.onRelease();
                }
            }
        }

        super.onDrag(x1, y1, x2, y2, dx, dy, screenX, screenY);
    }

    /**
     * Stores a slider value for slotIndex 0 to 4 and moves that row's marker to 70 + value*60; any
     * other index does nothing. Rows 0 and 1 store 5 - value, so value 5 gives speed 0. Row 2 also
     * calls SoundManager.setVolume(-1.0F) after storing bgmVolume. For example, value 7 on row 3
     * clamps to 5, sets seVolume to 5 and moves the marker to x 370.
     */
    final void setSlotValue(int value, int slotIndex) {
        // each slider is clamped to 0..5
        if (slotIndex == 0) {
            if (value > 5) {
                value = 5;
            }

            if (value < 0) {
                value = 0;
            }

            SaveData.messageSpeed = 5 - value;
            this.slot0Marker.x = 70 + value * 60;
        } else if (slotIndex == 1) {
            if (value > 5) {
                value = 5;
            }

            if (value < 0) {
                value = 0;
            }

            SaveData.autoSpeed = 5 - value;
            this.slot1Marker.x = 70 + value * 60;
        } else {
            Sprite slot;
            if (slotIndex == 2) {
                if (value > 5) {
                    value = 5;
                }

                if (value < 0) {
                    value = 0;
                }

                SaveData.bgmVolume = value;
                SoundManager.setVolume(-1.0F);
                slot = this.slot2Marker;
                slot.x = 70 + value * 60;
            } else if (slotIndex == 3) {
                if (value > 5) {
                    value = 5;
                }

                if (value < 0) {
                    value = 0;
                }

                SaveData.seVolume = value;
                slot = this.slot3Marker;
                slot.x = 70 + value * 60;
            } else if (slotIndex == 4) {
                if (value > 5) {
                    value = 5;
                }

                if (value < 0) {
                    value = 0;
                }

                SaveData.opacity = value;
                slot = this.slot4Marker;
                slot.x = 70 + value * 60;
            }
        }

    }

    /**
     * Flips the setting for one action, then redraws every control through refreshLabels. Horror
     * and Secret flip FlagStore flags, global 41 and local 1025; the other actions flip SaveData
     * fields. Vibrate also runs the vibrator for 300 ms when it becomes true. An action not listed
     * here only triggers the redraw.
     */
    final void toggleAction(Action action) {
        switch (action) {
            case Vibrate: {
                SaveData.vibration = !SaveData.vibration;
                if (SaveData.vibration) {
                    ((Vibrator) this.context.getSystemService("vibrator")).vibrate(300L);
                }
                break;
            }
            case Horror: {
                FlagStore.setFlag(FlagScope.GLOBAL, 41, !FlagStore.getFlag(FlagScope.GLOBAL, 41));
                break;
            }
            case Movie: {
                SaveData.opening = !SaveData.opening;
                break;
            }
            case Secret: {
                FlagStore.setFlag(FlagScope.LOCAL, 1025, !FlagStore.getFlag(FlagScope.LOCAL, 1025));
                break;
            }
            case ButtonHide: {
                SaveData.buttonHide = !SaveData.buttonHide;
                break;
            }
            case ButtonArrange: {
                SaveData.buttonArrange = !SaveData.buttonArrange;
                break;
            }
        }

        this.refreshLabels();
    }

    @Override
    public final void onKey(KeyAction key) {
        // focus is null until onEnter builds it, so keys that arrive earlier go only to the base
        // stage.
        if (this.focus != null) {
            this.focus.move(key);
        }

        super.onKey(key);
    }

    @Override
    public final void init() {
        // Adds a text sprite with the app's version name before base init.
        this.addChild(TextureCache.drawWrappedText(880, 620, 100, NovelGameActivity.getVersionName(), 18, -1, 80, 10, false));
        super.init();
    }

    /**
     * Converts the stored setting for row i back into a slider value, adds delta, and lets
     * setSlotValue clamp and store the result. For example, messageSpeed 2 is slider 3; delta +1
     * gives 4, which is stored as messageSpeed 1. At slider 5, a +1 clamps back to 5. A row
     * outside 0 to 4 changes nothing.
     */
    final void adjustSlot(int i, int delta) {
        if (i == 0) {
            this.setSlotValue(5 - SaveData.messageSpeed + delta, 0);
        }

        if (i == 1) {
            this.setSlotValue(5 - SaveData.autoSpeed + delta, 1);
        }

        if (i == 3) {
            this.setSlotValue(SaveData.seVolume + delta, 3);
        }

        if (i == 2) {
            this.setSlotValue(SaveData.bgmVolume + delta, 2);
        }

        if (i == 4) {
            this.setSlotValue(SaveData.opacity + delta, 4);
        }

    }

    @Override
    public final void onEnter() {
        // The navigator and the row lists must exist before addSlotRow runs, because it uses both.
        this.focus = new SceneNavigator();
        this.addChild(this.focus);
        this.slotRows = new ArrayList();

        for (int i = 0; i < 5; i++) {
            this.slotRows.add(new ArrayList());
        }

        Sprite bg = new Sprite(30, 90, TextureCache.loadImage("opt_w_01"), 10);
        this.addChild(bg);
        Sprite decoratives1 = new Sprite(300, 20, TextureCache.loadImage("l03"), 20);
        this.addChild(decoratives1);


        // Global flag 40 picks the right-panel image. Below, it also decides whether the secret
        // toggle and its focus entry exist.
        if (FlagStore.getFlag(FlagScope.GLOBAL, 40)) {
            Sprite decoratives2 = new Sprite(490, 90, TextureCache.loadImage("opt_w_02"), 10);
            this.addChild(decoratives2);
        } else {
            Sprite decoratives2 = new Sprite(490, 90, TextureCache.loadImage("opt_w_02_b"), 10);
            this.addChild(decoratives2);
        }


        if (this.hasExtraButton) {
            Sprite submitSP = new Sprite(490, 550, TextureCache.loadImage("opt_w_03"), 10);
            this.addChild(submitSP);
        }
        // Rows are built top to bottom, 100 units apart, so the focus chain runs from slider 0
        // down to slider 4.
        this.addSlotRow(70, 130, 0);
        this.addSlotRow(70, 230, 1);
        this.addSlotRow(70, 330, 2);
        this.addSlotRow(70, 430, 3);
        this.addSlotRow(70, 530, 4);

        // Toggles follow in a column at x 739, 70 units apart, each linked after the one above;
        // the first is linked after slider 4's target.
        VibrateButton vibrate = new VibrateButton(this, 739.0D, 113.0D, TextureCache.loadImage("b10_a_on"), 20);
        this.vibrateButton = vibrate;
        super.addChild(vibrate);
        focus.addEntry(vibrate, lastFocus, null, null, null);

        HorrorCategoryButton horror = new HorrorCategoryButton(this, 739.0D, 183.0D, TextureCache.loadImage("b10_a_on"), 20);
        this.horrorButton = horror;
        super.addChild(horror);
        focus.addEntry(horror, this.vibrateButton, null, null, null);


        MovieCategoryButton movie = new MovieCategoryButton(this, 739.0D, 253.0D, TextureCache.loadImage("b10_a_on"), 20);
        this.movieButton = movie;
        super.addChild(movie);
        focus.addEntry(movie, this.horrorButton, null, null, null);


        ButtonHideButton buttonHide = new ButtonHideButton(this, 739.0D, 323.0D, TextureCache.loadImage("b10_a_on"), 20);
        this.buttonHideButton = buttonHide;
        super.addChild(buttonHide);
        focus.addEntry(buttonHide, this.movieButton, null, null, null);

        ButtonArrangeButton buttonArrange = new ButtonArrangeButton(this, 739.0D, 393.0D, TextureCache.loadImage("b10_b_on"), 20);
        this.buttonArrangeButton = buttonArrange;
        super.addChild(buttonArrange);
        // The arrange toggle stays the tail unless the secret or init-data entries below extend
        // the chain.
        this.lastFocus = buttonArrange;
        focus.addEntry(buttonArrange, this.buttonHideButton, null, null, null);


        SecretCategoryButton secret = new SecretCategoryButton(this, 739.0D, 463.0D, TextureCache.loadImage("b10_a_on"), 20);
        this.secretButton = secret;
        if (FlagStore.getFlag(FlagScope.GLOBAL, 40)) {
            this.addChild(this.secretButton);
            focus.addEntry(this.secretButton, this.buttonArrangeButton, null, null, null);
            this.lastFocus = this.secretButton;
        }


        // The init-data entry is linked after whichever toggle ended the chain: the secret one
        // when flag 40 is set, otherwise the arrange one.
        if (this.hasExtraButton) {
            InitDataButton initDataButton = new InitDataButton(this, 750, 560, TextureCache.loadImage("b12_off"), 20);
            this.addChild(initDataButton);
            initDataButton.setOverrideTexture(TextureCache.loadImage("b12_on"));
            if (FlagStore.getFlag(FlagScope.GLOBAL, 40)) {
                this.focus.addEntry(initDataButton, this.secretButton, null, null, null);
            } else {
                this.focus.addEntry(initDataButton, this.buttonArrangeButton, null, null, null);
            }
            this.lastFocus = initDataButton;
        }

        // Markers start at x 70, which is value 0, and refreshLabels below moves them to the
        // stored values.
        this.slot0Marker = new Sprite(70, 130, TextureCache.loadImage("p01_off"), 30);
        this.addChild(this.slot0Marker);
        this.slot1Marker = new Sprite(70, 230, TextureCache.loadImage("p01_off"), 30);
        this.addChild(this.slot1Marker);
        this.slot2Marker = new Sprite(70, 330, TextureCache.loadImage("p01_off"), 30);
        this.addChild(this.slot2Marker);
        this.slot3Marker = new Sprite(70, 430, TextureCache.loadImage("p01_off"), 30);
        this.addChild(this.slot3Marker);
        this.slot4Marker = new Sprite(70, 530, TextureCache.loadImage("p01_off"), 30);
        this.addChild(this.slot4Marker);


        OptionsBackButton startButton = new OptionsBackButton(this, 40.0D, 10.0D, TextureCache.loadImage("b01_off"), 30);
        this.backButton = startButton;
        super.addChild(startButton);
        startButton.setOverrideTexture(TextureCache.loadImage("b01_on"));
        this.backButton.enabled = true;

        // This runs only after the markers and toggles exist, because it writes to all of them.
        this.refreshLabels();
        try {
            // The store button is added only when the package name matches. Any exception here is
            // printed, and the scene is still built.
            if (NovelGameActivity.getAppContext().getPackageName().equals("syronor.togabito")) {
                MarketButton marketButton = new MarketButton(this, 770.0D, 15.0D, TextureCache.loadImage("b00_off"), 100);
                super.addChild(marketButton);
                marketButton.setOverrideTexture(TextureCache.loadImage("b00_on"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Sprite background = new BobbingSprite(this, 0.0D, 0.0D, TextureCache.loadImage("title_back"), 0);
        this.addChild(background);
        // Links UP from the first entry to the last, propagates the links, and makes firstFocus
        // the fallback focus.
        focus.setLink(firstFocus, KeyAction.UPKEY, lastFocus);
        focus.propagateLinks();
        focus.setFallback(firstFocus);
        super.onEnter();
    }

    @Override
    public final void onBackKey() {
        super.onBackKey();
        // backButton is null until onEnter has run.
        if (this.backButton != null) {
            // Releasing the back button makes the back key behave like a tap on it.
            this.backButton.onRelease();
        }

    }

    @Override
    public final void onSelectKey() {
        // Select is passed to the focus chain through updateAll only once onEnter has built the
        // chain.
        if (this.focus != null) {
            this.focus.updateAll();
        }
        super.onSelectKey();
    }
}
