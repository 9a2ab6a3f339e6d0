/*
 * Runs the title screen in one of three layouts chosen in init from global flags: a scrolling
 * carousel of menu items (modes 1 and 2) or a two-column grid of pixel-art buttons (mode 0). In
 * the carousel, menuItems and itemActions are parallel lists, and drags and UP/DOWN keys move the
 * items through scrollItems. onTouchUp then picks the item to snap to and sets scrollRemaining,
 * update scrolls it onto centerY five pixels per frame, and runAction starts the chosen scene. In
 * the grid, onKey moves the selection between neighbours and selectItem highlights a button on the
 * first selection and runs it on the second. A shown exit dialog or an unfinished snap blocks new
 * input, and the close tab, news icon and ad are torn down on leave and back.
 */
package syronor.togabito.scene;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.Random;

import jp.syronor.activation.ActivationManager;
import jp.syronor.inquiry.InquiryForm;
import syronor.sample.pac.inapp.BillingPrefs;
import syronor.togabito.SceneView;
import syronor.togabito.KeyAction;
import syronor.togabito.NovelGameActivity;
import syronor.togabito.SceneNavigator;
import syronor.togabito.SoundManager;
import syronor.togabito.Sprite;
import syronor.togabito.Stage;
import syronor.togabito.Texture;
import syronor.togabito.TextureCache;
import syronor.togabito.TexturedSprite;
import syronor.togabito.support.FlagScope;
import syronor.togabito.support.FlagStore;
import syronor.togabito.support.SaveData;

public final class TitleMenuScene extends Stage {
   /**
    * Index into menuItems and itemActions of the carousel item that onSelectKey runs; onEnter sets
    * it to 1, and onTouchUp and runAction overwrite it.
    */
   int selectedIndex;
   /**
    * Set once showExitDialog adds the dialog; while true, onDrag and runAction do nothing and no
    * second dialog is added.
    */
   boolean exitDialogShown = false;
   /**
    * Key focus for the sub menu entered with LEFTKEY; only the carousel modes give it entries.
    */
   SceneNavigator inputHandler;
   /**
    * Action for each carousel item, at the same index as the item in menuItems; sized 10, the most
    * items buildMainMenu can add.
    */
   TitleMenuItem[] itemActions;
   /**
    * 0 for the pixel grid, 1 and 2 for the two carousel layouts; set once in init and checked by
    * onKey, onSelectKey and onEnter.
    */
   private int mode;

   /**
    * True in mode 0 until the first touch-up or select key calls buildPixelMenu, so the grid
    * appears only after the push-start screen is dismissed.
    */
   private boolean buildMenuPending;
   private TexturedSprite buyItem;
   TexturedSprite closeTab;
   private TexturedSprite checkItem;
   private int centerY;
   private TexturedSprite continueItem;
   Sprite newsIcon;
   Sprite adBlinker;
   private TexturedSprite extraItem;
   TexturedSprite adBanner;
   private TexturedSprite exitItem;
   private TexturedSprite exitButton;
   private TexturedSprite helpItem;
   private Sprite hintBubble;
   private TexturedSprite inquiryItem;
   private int itemX;
   /**
    * Carousel sprites in build order; empty in mode 0, which makes runAction use its argument and
    * onTouchUp skip snapping.
    */
   private ArrayList menuItems;
   TexturedSprite newsButton;
   private TexturedSprite optionItem;
   private Sprite pushStartSprite;
   private Sprite randomSprite;
   private TexturedSprite selectedItem;
   /**
    * True from runAction until onEnter clears it; blocks snapping in update and onTouchUp so the
    * carousel stays still once an item is chosen.
    */
   private boolean selecting = false;
   private TexturedSprite startItem;
   private TexturedSprite topBuyButton;
   /**
    * Last drag dy; only its sign is used, to pick which of two items to snap to and which way
    * update scrolls.
    */
   private float scrollVelocity = 0.0F;
   /**
    * Distance still to scroll to put the chosen item on centerY; while positive, dragging and
    * runAction are ignored until update brings it back to 0.
    */
   private float scrollRemaining = 0.0F;
   /**
    * True after LEFTKEY hands key input to inputHandler; it hides hintBubble and stops carousel
    * keys and carousel actions.
    */
   boolean inSubMenu = false;
   /**
    * Every grid button, including checkItem and buyItem even when they are not added to the scene;
    * selectItem makes all of them visible.
    */
   private ArrayList buttonList;
   TexturedSprite adSplash;

   public TitleMenuScene(Context context, SceneView renderer) {
      super(context, renderer);
   }

   // Moves the carousel items, wraps them around the center and scales them by their distance from it.
   private void scrollItems(float offset) {
      // A positive offset moves items up the screen and a negative one down; onDrag with dy 0
      // passes 0, which only refreshes opacity and scale.
      for(Sprite item : (ArrayList<Sprite>)this.menuItems) {
         item.y -= (double)offset;
         // Items wrap inside a band of size*80 centred on centerY, one 80-pixel slot per item.
         // With 10 items and centerY 480 the band is 80..880, so an item pushed past 880 reappears
         // 800 higher.
         if(item.y > (double)this.centerY + (double)this.menuItems.size() * 80.0D / 2.0D) {
            item.y -= (double)this.menuItems.size() * 80.0D;
         }

         if(item.y < (double)this.centerY - (double)this.menuItems.size() * 80.0D / 2.0D) {
            item.y += (double)this.menuItems.size() * 80.0D;
         }

         // Opacity falls linearly with distance from centerY: 1.0 at the centre, 0.5 at 60 pixels,
         // 0 at 120 or more after the clamp below.
         item.setOpacity((float)(120.0D - Math.abs((double)this.centerY - item.y)) / 120.0F);
         if(item.getAlpha() < 0.0F) {
            item.setOpacity(0.0F);
         }

         // drawScaleX and drawScaleY follow opacity on a log scale: 2.0 at opacity 1, about 1.4 at 0.5 and
         // 0 at 0.1. drawOffsetX and drawOffsetY then take half of the resulting width and height change,
         // e.g. with a factor of 2.0 and width 200, drawOffsetX is -100.
         item.drawScaleX = (1.0D - Math.log10((double)(1.0F / item.getAlpha()))) * 2.0D;
         item.drawScaleY = (1.0D - Math.log10((double)(1.0F / item.getAlpha()))) * 2.0D;
         item.drawOffsetX = (1.0D - item.drawScaleX) / 2.0D * (double)item.width;
         item.drawOffsetY = -item.height * item.drawScaleY / 2.0D;
      }

   }

   /**
    * Creates the tab and starts the ad only while closeTab is null, so repeated calls do nothing
    * until hideOverlays or resetMenu clears it. The tab starts at y -100, above the top edge,
    * animate is handed to SplashSetup, and the ad call is skipped when no activity instance
    * exists.
    */
   final void showCloseTab(boolean animate) {
      if(this.closeTab == null) {
         this.closeTab = new CloseTabButton(this, 860.0D, -100.0D, TextureCache.loadImage("close_tab_100x100"), 35);
         this.addChild(this.closeTab);
         this.closeTab.enabled = true;
         NovelGameActivity activity = NovelGameActivity.getInstance();
         if(activity != null) {
            activity.startAd(new SplashSetup(this, animate), new LayoutUpdater(this));
         }
      }

   }

   /**
    * Nulls closeTab so showCloseTab can create it again; the banner, splash and blinker are
    * detached but their fields keep the sprites.
    */
   final void hideOverlays() {
      if(this.closeTab != null) {
         this.closeTab.detach();
         this.closeTab = null;
      }

      if(this.adBanner != null) {
         this.adBanner.detach();
      }

      if(this.adSplash != null) {
         this.adSplash.detach();
      }

      if(this.adBlinker != null) {
         this.adBlinker.detach();
      }

   }

   /**
    * Rewinds the news icon animation and stops its vertical movement, re-enables the news button
    * and closes the ad; onLeave and onBackKey call it.
    */
   final void resetMenu() {
      if(this.closeTab != null) {
         this.closeTab.detach();
         this.closeTab = null;
      }

      this.newsIcon.reset();
      this.newsIcon.dy = 0.0D;
      this.newsButton.setOverrideEnabled(true);
      NovelGameActivity.getInstance().closeAd();
   }

   /**
    * Replaces any previous character sprite with one of the first ten CHARACTER_IDS chosen at
    * random. The y puts the texture's bottom edge at 640, so a 400-pixel-tall image is placed at y
    * 240.
    */
   private void spawnRandomSprite() {
      if(this.randomSprite != null) {
         this.randomSprite.detach();
      }

      int characterIndex = (new Random()).nextInt(10);
      Texture texture = TextureCache.loadImage(ScriptScene.CHARACTER_IDS[characterIndex]);
      this.randomSprite = new Sprite(660.0D, (double)(640 - texture.getHeight()), texture, 15);
      this.addChild(this.randomSprite);
   }

   /**
    * The third argument is the activation state followed directly by the stored uuid, joined into
    * one string.
    */
   private static void openInquiryForm() {
      BillingPrefs prefs = new BillingPrefs(NovelGameActivity.getAppContext(), NovelGameActivity.getAppContext().getPackageName());
      String uuid = prefs.getUuid();
      String appId = NovelGameActivity.getInstance().getAppId();
      InquiryForm.open(NovelGameActivity.getInstance(), appId, ActivationManager.getActivationState(NovelGameActivity.getAppContext()) + uuid);
   }

   /**
    * Package-visible and static; within this class only selectItem calls it, on a second selection
    * of buyItem.
    */
   static void buyFullGame() {
      NovelGameActivity.getInstance().handleStatus("kemcoit00360000");
   }

   /**
    * Called by runAction for CHECK and by selectItem for checkItem; neither path replaces this
    * scene.
    */
   private static void runCheck() {
      NovelGameActivity.getInstance().handleStatus("check");
   }

   /**
    * Adds up to ten carousel items and stores each action at the item's list position. RULE
    * appears only with global flag 2 and CHECK only while not every episode is cleared, and each
    * optional item shifts the later indexes. With flag 2 set and episodes uncleared the order is
    * START, CONTINUE, RULE, HELP, OPTION, EXTRA, ENDING, GALLERY, TOI, CHECK at 0..9; without flag
    * 2, HELP is at 2 and CHECK at 8.
    */
   private void buildMainMenu() {
      ArrayList items = this.menuItems;
      float x = (float)this.itemX;
      Texture texture = TextureCache.loadImage("s01_off");
      items.add(new TexturedSprite((double)x, 0.0D, texture, 30));
      this.itemActions[0] = TitleMenuItem.START;
      items = this.menuItems;
      x = (float)this.itemX;
      texture = TextureCache.loadImage("s02_off");
      items.add(new TexturedSprite((double)x, 0.0D, texture, 30));
      this.itemActions[1] = TitleMenuItem.CONTINUE;
      // index and next leapfrog: each add stores its action at one and then moves the other past
      // it, keeping the action slot equal to the item's position.
      int index = 2;
      if(FlagStore.getFlag(FlagScope.GLOBAL, Integer.valueOf(2))) {
         items = this.menuItems;
         x = (float)this.itemX;
         texture = TextureCache.loadImage("s03_off");
         index = 3;
         items.add(new TexturedSprite((double)x, 0.0D, texture, 30));
         this.itemActions[2] = TitleMenuItem.RULE;
      }

      items = this.menuItems;
      x = (float)this.itemX;
      texture = TextureCache.loadImage("s04_off");
      int next = index + 1;
      items.add(new TexturedSprite((double)x, 0.0D, texture, 30));
      this.itemActions[index] = TitleMenuItem.HELP;
      index = next + 1;
      items = this.menuItems;
      x = (float)this.itemX;
      texture = TextureCache.loadImage("s05_off");
      items.add(new TexturedSprite((double)x, 0.0D, texture, 30));
      this.itemActions[next] = TitleMenuItem.OPTION;
      next = index + 1;
      items = this.menuItems;
      x = (float)this.itemX;
      texture = TextureCache.loadImage("s06_off");
      items.add(new TexturedSprite((double)x, 0.0D, texture, 30));
      this.itemActions[index] = TitleMenuItem.EXTRA;
      index = next + 1;
      items = this.menuItems;
      x = (float)this.itemX;
      texture = TextureCache.loadImage("s07_off");
      items.add(new TexturedSprite((double)x, 0.0D, texture, 30));
      this.itemActions[next] = TitleMenuItem.ENDING;
      next = index + 1;
      items = this.menuItems;
      x = (float)this.itemX;
      texture = TextureCache.loadImage("s08_off");
      items.add(new TexturedSprite((double)x, 0.0D, texture, 30));
      this.itemActions[index] = TitleMenuItem.GALLERY;
      items = this.menuItems;
      x = (float)this.itemX;
      texture = TextureCache.loadImage("s09_off");
      items.add(new TexturedSprite((double)x, 0.0D, texture, 30));
      this.itemActions[next] = TitleMenuItem.TOI;
      int checkIndex = next + 1;
      if(!SaveData.allEpisodesCleared()) {
         items = this.menuItems;
         x = (float)this.itemX;
         texture = TextureCache.loadImage("s10_off");
         items.add(new TexturedSprite((double)x, 0.0D, texture, 30));
         this.itemActions[checkIndex] = TitleMenuItem.CHECK;
      }

      // SelectButton gets no texture and a 200x200 area starting 100 pixels above centerY,
      // spanning the centred slot; the hint arrow sits 130 pixels to its left, and the items are
      // added only after both.
      SelectButton selectButton = new SelectButton(this, (double)this.itemX, (double)(this.centerY - 100), null, 60);
      selectButton.width = 200;
      selectButton.height = 200;
      this.addChild(selectButton);
      this.hintBubble = new WaveIcon(this, (double)(this.itemX - 130), (double)(this.centerY - 20), TextureCache.loadImage("a01"), 50);
      this.addChild(this.hintBubble);
      this.hintBubble.angle = 90;

      for(Sprite item : (ArrayList<Sprite>)this.menuItems) {
         this.addChild(item);
      }

   }

   /**
    * Replaces the push-start sprite with the grid: left column at x 220, right at x 505, rows 60
    * apart from y 230, and the buy button at y 500. Clearing buildMenuPending at the end stops
    * onTouchUp and onSelectKey from building it again.
    */
   private void buildPixelMenu() {
      if(this.pushStartSprite != null) {
         this.pushStartSprite.detach();
      }

      this.startItem = new GridStartButton(this, 220.0D, 230.0D, TextureCache.loadImage("8bit_m01_off"), 30);
      this.addChild(this.startItem);
      this.buttonList.add(this.startItem);
      this.continueItem = new GridContinueButton(this, 220.0D, 290.0D, TextureCache.loadImage("8bit_m02_off"), 30);
      this.addChild(this.continueItem);
      this.buttonList.add(this.continueItem);
      this.helpItem = new GridHelpButton(this, 220.0D, 350.0D, TextureCache.loadImage("8bit_m03_off"), 30);
      this.addChild(this.helpItem);
      this.buttonList.add(this.helpItem);
      this.inquiryItem = new GridInquiryButton(this, 220.0D, 410.0D, TextureCache.loadImage("8bit_m07_off"), 30);
      this.addChild(this.inquiryItem);
      this.buttonList.add(this.inquiryItem);
      this.optionItem = new GridOptionButton(this, 505.0D, 230.0D, TextureCache.loadImage("8bit_m04_off"), 30);
      this.addChild(this.optionItem);
      this.buttonList.add(this.optionItem);
      this.extraItem = new GridExtraButton(this, 505.0D, 290.0D, TextureCache.loadImage("8bit_m05_off"), 30);
      this.addChild(this.extraItem);
      this.buttonList.add(this.extraItem);
      // checkItem is created and listed even when hidden, so the identity checks in selectItem and
      // onKey still work; once all episodes are cleared, exitItem moves up from 410 to 350 into
      // its row.
      this.checkItem = new GridCheckButton(this, 505.0D, 350.0D, TextureCache.loadImage("8bit_m08_off"), 30);
      if(!SaveData.allEpisodesCleared()) {
         this.addChild(this.checkItem);
      }

      this.buttonList.add(this.checkItem);
      this.exitItem = new GridExitButton(this, 505.0D, 410.0D, TextureCache.loadImage("8bit_m06_off"), 30);
      this.addChild(this.exitItem);
      this.buttonList.add(this.exitItem);
      if(SaveData.allEpisodesCleared()) {
         this.exitItem.y -= 60.0D;
      }

      // buyItem is shown only while the game is not activated, and onKey moves to it only in that
      // case too.
      this.buyItem = new GridBuyButton(this, 220.0D, 500.0D, TextureCache.loadImage("8bit_buy_off"), 30);
      this.buyItem.setOverrideTexture(TextureCache.loadImage("8bit_buy_on"));
      this.buttonList.add(this.buyItem);
      if(!SaveData.activate) {
         this.addChild(this.buyItem);
      }

      this.buildMenuPending = false;
   }

   /**
    * Drags move the carousel by a quarter of dy, e.g. dy 40 moves items up 10 pixels; they are
    * ignored while the exit dialog is up or a snap is still running.
    */
   @Override
   public final void onDrag(float x1, float y1, float x2, float y2, float dx, float dy, float vx, float vy) {
      super.onDrag(x1, y1, x2, y2, dx, dy, vx, vy);
      if(!this.exitDialogShown && this.scrollRemaining <= 0.0F) {
         this.scrollItems(dy / 4.0F);
         this.scrollVelocity = dy;
      }

   }

   /**
    * When menuItems is not empty, the argument is ignored and the action of the first item after
    * sorting a copy with DepthComparator is run instead; in mode 0 the list is empty and the
    * argument is used.
    */
   final void runAction(TitleMenuItem action) {
      if(!this.exitDialogShown && this.scrollRemaining <= 0.0F) {
         this.selecting = true;
         this.scrollRemaining = 0.0F;
         if(this.menuItems.size() > 0) {
            ArrayList sorted = new ArrayList(this.menuItems);
            Collections.sort(sorted, new DepthComparator(this));
            int nearest = this.menuItems.indexOf(sorted.get(0));
            this.selectedIndex = nearest;
            action = this.itemActions[nearest];
         }

         switch(action) {
         case START:
            // Global flag 42 sends START to the chapter menu; otherwise a new script starts with
            // the start sound and the BGM paused.
            if(FlagStore.getFlag(FlagScope.GLOBAL, Integer.valueOf(42))) {
               this.state.changeScene(new ChapterMenu(this.context, this.state));
            } else {
               this.state.changeScene(new ScriptScene(this.context, this.state));
               SoundManager.playSound(Sounds.START);
               SoundManager.pauseBgm();
            }
            break;
         case CONTINUE:
            this.state.changeScene(new SaveLoadScene(this.context, this.state, false, new ScriptScene(this.context, this.state)));
            break;
         case RULE:
            this.state.changeScene(new HelpScreen(this.context, this.state, false));
            break;
         case HELP:
            this.state.changeScene(new HelpScreen(this.context, this.state, true));
            break;
         case OPTION:
            this.state.changeScene(new OptionsScene(this.context, this.state, true));
            break;
         case GALLERY:
            this.state.changeScene(new GalleryScene(this.context, this.state));
            break;
         case ENDING:
            this.state.changeScene(new DeadListMenu(this.context, this.state));
            break;
         case EXTRA:
            this.state.changeScene(new StoryListScene(this.context, this.state));
            break;
         // TOI and CHECK keep this scene open, so selecting is cleared to let the carousel keep
         // snapping.
         case TOI:
            openInquiryForm();
            this.selecting = false;
            break;
         case CHECK:
            runCheck();
            this.selecting = false;
            break;
         default:
            break;
         }
      }

   }

   /**
    * Each grid button gets its on texture if it is item and its off texture otherwise, and all
    * buttons are made visible again in case update's blink left one hidden. Choosing the already
    * selected item runs it, while any other item only becomes selectedItem. For example, the first
    * key press highlights start and a select key press then calls this again with start, which
    * runs START.
    */
   final void selectItem(TexturedSprite item) {
      if(item == this.startItem) {
         this.startItem.setFrameRaw(TextureCache.loadImage("8bit_m01_on"));
      } else {
         this.startItem.setFrameRaw(TextureCache.loadImage("8bit_m01_off"));
      }

      if(item == this.continueItem) {
         this.continueItem.setFrameRaw(TextureCache.loadImage("8bit_m02_on"));
      } else {
         this.continueItem.setFrameRaw(TextureCache.loadImage("8bit_m02_off"));
      }

      if(item == this.helpItem) {
         this.helpItem.setFrameRaw(TextureCache.loadImage("8bit_m03_on"));
      } else {
         this.helpItem.setFrameRaw(TextureCache.loadImage("8bit_m03_off"));
      }

      if(item == this.optionItem) {
         this.optionItem.setFrameRaw(TextureCache.loadImage("8bit_m04_on"));
      } else {
         this.optionItem.setFrameRaw(TextureCache.loadImage("8bit_m04_off"));
      }

      if(item == this.extraItem) {
         this.extraItem.setFrameRaw(TextureCache.loadImage("8bit_m05_on"));
      } else {
         this.extraItem.setFrameRaw(TextureCache.loadImage("8bit_m05_off"));
      }

      if(item == this.exitItem) {
         this.exitItem.setFrameRaw(TextureCache.loadImage("8bit_m06_on"));
      } else {
         this.exitItem.setFrameRaw(TextureCache.loadImage("8bit_m06_off"));
      }

      if(item == this.inquiryItem) {
         this.inquiryItem.setFrameRaw(TextureCache.loadImage("8bit_m07_on"));
      } else {
         this.inquiryItem.setFrameRaw(TextureCache.loadImage("8bit_m07_off"));
      }

      if(item == this.checkItem) {
         this.checkItem.setFrameRaw(TextureCache.loadImage("8bit_m08_on"));
      } else {
         this.checkItem.setFrameRaw(TextureCache.loadImage("8bit_m08_off"));
      }

      for(TexturedSprite button : (ArrayList<TexturedSprite>)this.buttonList) {
         button.setVisible(true);
      }

      if(item == this.selectedItem) {
         if(item == this.startItem) {
            this.runAction(TitleMenuItem.START);
         }

         if(item == this.continueItem) {
            this.runAction(TitleMenuItem.CONTINUE);
         }

         if(item == this.helpItem) {
            this.runAction(TitleMenuItem.HELP);
         }

         if(item == this.optionItem) {
            this.runAction(TitleMenuItem.OPTION);
         }

         if(item == this.extraItem) {
            this.runAction(TitleMenuItem.EXTRA);
         }

         if(item == this.exitItem) {
            this.showExitDialog();
         }

         if(item == this.inquiryItem) {
            openInquiryForm();
         }

         if(item == this.checkItem) {
            runCheck();
         }

         if(item == this.buyItem) {
            buyFullGame();
         }
      } else {
         this.selectedItem = item;
      }

   }

   /**
    * Mode 0 navigates only once the grid exists, and the carousel modes turn UP and DOWN into a
    * one-pixel drag plus touch-up so they share the snap logic. After that, any key goes to
    * inputHandler once inSubMenu is set, and LEFTKEY outside it enters the sub menu.
    */
   @Override
   public final void onKey(KeyAction key) {
      // Mode 0 is a two-column grid: start, continue, help, inquiry on the left, option, extra,
      // check, exit on the right, buy below. The first key press only selects start, whatever the
      // key.
      if(this.mode == 0 && !this.buildMenuPending) {
         if(this.selectedItem == null) {
            this.selectItem(this.startItem);
         } else {
            if(this.selectedItem == this.startItem) {
               if(key == KeyAction.DOWNKEY) {
                  this.selectItem(this.continueItem);
               }

               if(key == KeyAction.RIGHTKEY) {
                  this.selectItem(this.optionItem);
               }
            } else if(this.selectedItem == this.optionItem) {
               if(key == KeyAction.LEFTKEY) {
                  this.selectItem(this.startItem);
               }

               if(key == KeyAction.DOWNKEY) {
                  this.selectItem(this.extraItem);
               }
            } else if(this.selectedItem == this.continueItem) {
               if(key == KeyAction.UPKEY) {
                  this.selectItem(this.startItem);
               }

               if(key == KeyAction.RIGHTKEY) {
                  this.selectItem(this.extraItem);
               }

               if(key == KeyAction.DOWNKEY) {
                  this.selectItem(this.helpItem);
               }
            } else if(this.selectedItem == this.extraItem) {
               if(key == KeyAction.UPKEY) {
                  this.selectItem(this.optionItem);
               }

               if(key == KeyAction.LEFTKEY) {
                  this.selectItem(this.continueItem);
               }

               if(key == KeyAction.DOWNKEY) {
                  // Below extra lies check, or exit when check is hidden because all episodes are
                  // cleared; the help, exit and check branches follow the same rule.
                  if(!SaveData.allEpisodesCleared()) {
                     this.selectItem(this.checkItem);
                  } else {
                     this.selectItem(this.exitItem);
                  }
               }
            } else if(this.selectedItem == this.helpItem) {
               if(key == KeyAction.UPKEY) {
                  this.selectItem(this.continueItem);
               }

               if(!SaveData.allEpisodesCleared() && key == KeyAction.RIGHTKEY) {
                  this.selectItem(this.checkItem);
               }

               if(SaveData.allEpisodesCleared() && key == KeyAction.RIGHTKEY) {
                  this.selectItem(this.exitItem);
               }

               if(key == KeyAction.DOWNKEY) {
                  this.selectItem(this.inquiryItem);
               }
            } else if(this.selectedItem == this.exitItem) {
               if(key == KeyAction.UPKEY) {
                  if(!SaveData.allEpisodesCleared()) {
                     this.selectItem(this.checkItem);
                  } else {
                     this.selectItem(this.extraItem);
                  }
               }

               if(key == KeyAction.LEFTKEY) {
                  this.selectItem(this.inquiryItem);
               }

               // buy is reachable from the bottom row of either column only while not activated.
               if(key == KeyAction.DOWNKEY && !SaveData.activate) {
                  this.selectItem(this.buyItem);
               }
            } else if(this.selectedItem == this.inquiryItem) {
               if(key == KeyAction.UPKEY) {
                  this.selectItem(this.helpItem);
               }

               if(key == KeyAction.DOWNKEY && !SaveData.activate) {
                  this.selectItem(this.buyItem);
               }

               if(key == KeyAction.RIGHTKEY) {
                  this.selectItem(this.exitItem);
               }
            } else if(this.selectedItem == this.checkItem) {
               if(key == KeyAction.UPKEY) {
                  this.selectItem(this.extraItem);
               }

               if(key == KeyAction.DOWNKEY) {
                  this.selectItem(this.exitItem);
               }

               if(key == KeyAction.LEFTKEY) {
                  this.selectItem(this.helpItem);
               }
            } else if(this.selectedItem == this.buyItem && key == KeyAction.UPKEY) {
               this.selectItem(this.inquiryItem);
            }
         }
      } else if((this.mode == 1 || this.mode == 2) && !this.inSubMenu) {
         // Traced for UPKEY: dy -1 scrolls items down 0.25 pixels and sets scrollVelocity to -1,
         // so onTouchUp picks whichever of the two items lies higher and update moves items down
         // five pixels a frame until it reaches centerY.
         if(key == KeyAction.UPKEY) {
            this.onDrag(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F);
            this.onTouchUp(0.0F, 0.0F);
         } else if(key == KeyAction.DOWNKEY) {
            this.onDrag(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F);
            this.onTouchUp(0.0F, 0.0F);
         }
      }

      // This runs before the LEFTKEY check below, so the press that enters the sub menu only
      // selects exitButton and is not passed to move.
      if(this.inSubMenu) {
         this.inputHandler.move(key);
      }

      if(!this.inSubMenu && key == KeyAction.LEFTKEY) {
         this.inSubMenu = true;
         this.inputHandler.select(this.exitButton);
      }

      super.onKey(key);
   }

   /**
    * Checks flag 1 before flag 0, so flag 1 wins when both are set. Mode 2 puts the carousel at x
    * 140 with the title scaled to 0.75, mode 1 at x 380 with a random character and a top buy
    * button when not activated, and mode 0 shows a push-start screen and defers the grid. The
    * lists are created first because buildMainMenu fills them.
    */
   @Override
   public final void init() {
      this.inputHandler = new SceneNavigator();
      this.buildMenuPending = false;
      this.menuItems = new ArrayList();
      this.buttonList = new ArrayList();
      this.itemActions = new TitleMenuItem[10];
      this.state.setClearColor(0.0F, 0.0F, 0.0F);
      if(FlagStore.getFlag(FlagScope.GLOBAL, Integer.valueOf(1))) {
         this.mode = 2;
         this.addChild(new Sprite(0.0D, 0.0D, TextureCache.loadImage("title_02"), 0));
         this.addChild(new Sprite(280.0D, 610.0D, TextureCache.loadImage("license"), 20));
         Sprite titleSprite = new Sprite(525.0D, 20.0D, TextureCache.loadImage("title"), 30);
         titleSprite.drawScaleX = 0.75D;
         titleSprite.drawScaleY = 0.75D;
         this.addChild(titleSprite);
         this.itemX = 140;
         // centerY is the y position the carousel snaps to; itemX is the items' x.
         this.centerY = 280;
         this.buildMainMenu();
      } else if(FlagStore.getFlag(FlagScope.GLOBAL, Integer.valueOf(0))) {
         this.mode = 1;
         this.addChild(new Sprite(80.0D, 40.0D, TextureCache.loadImage("title"), 10));
         this.addChild(new Sprite(0.0D, 0.0D, TextureCache.loadImage("title_back"), 0));
         this.spawnRandomSprite();
         this.addChild(new Sprite(280.0D, 610.0D, TextureCache.loadImage("license"), 20));
         this.itemX = 380;
         this.centerY = 480;
         this.buildMainMenu();
         if(!SaveData.activate) {
            this.topBuyButton = new BuyButton(this, 780.0D, 10.0D, TextureCache.loadImage("buy_off"), 50);
            this.topBuyButton.setOverrideTexture(TextureCache.loadImage("buy_on"));
            this.addChild(this.topBuyButton);
         }
      } else {
         this.mode = 0;
         Texture texture = TextureCache.loadImage("8bit_title");
         this.addChild(new Sprite((double)(480 - texture.getWidth() / 2), (double)(150 - texture.getHeight() / 2), texture, 10));
         texture = TextureCache.loadImage("8bit_push_off");
         Sprite pushSprite = new BlinkingIcon(this, 254.0D, 368.0D, texture, 10);
         this.pushStartSprite = pushSprite;
         this.addChild(pushSprite);
         texture = TextureCache.loadImage("8bit_cledit");
         this.addChild(new Sprite((double)(480 - texture.getWidth() / 2), (double)(630 - texture.getHeight()), texture, 10));
         this.buildMenuPending = true;
         this.itemX = 380;
         this.centerY = 480;
      }

      // exitButton is created in every mode but added to the scene only when no grid is pending,
      // so mode 0 never shows it.
      this.exitButton = new ExitButton(this, 10.0D, 10.0D, TextureCache.loadImage("b17_off"), 50);
      this.exitButton.setOverrideTexture(TextureCache.loadImage("b17_on"));
      if(!this.buildMenuPending) {
         this.addChild(this.exitButton);
      }

      // Only the carousel modes link exitButton and topBuyButton in inputHandler.
      if(this.mode == 1 || this.mode == 2) {
         // In mode 2, or when activated, topBuyButton is still null here when the two entries link
         // it with exitButton.
         TargetResetTask resetTask = new TargetResetTask(this, Objects.requireNonNull(this.state), 0);
         this.addChild(this.inputHandler);
         this.inputHandler.addEntry(this.exitButton, this.topBuyButton, this.topBuyButton, null, resetTask);
         this.inputHandler.addEntry(this.topBuyButton, this.exitButton, this.exitButton, null, resetTask);
         this.inputHandler.setFallback(this.exitButton);
      }

      this.newsIcon = new Sprite(10.0D, 570.0D, TextureCache.loadImage("news_icon_01_1"), 30);
      Texture[] newsFrames = new Texture[]{TextureCache.loadImage("news_icon_01_1"), TextureCache.loadImage("news_icon_01_2"), TextureCache.loadImage("news_icon_01_3"), TextureCache.loadImage("news_icon_01_4"), TextureCache.loadImage("news_icon_01_5"), TextureCache.loadImage("news_icon_01_6")};
      this.newsIcon.setFrames(newsFrames, 3);
      this.addChild(this.newsIcon);
      this.newsButton = new NewsButton(this, -8.0D, 552.0D, null, 31);
      this.newsButton.width = 100;
      this.newsButton.height = 100;
      this.addChild(this.newsButton);
      this.state.overlay = new Sprite(0.0D, 0.0D, TextureCache.loadImage("black"), 0);
      this.state.overlay.drawScaleX = 60.0D;
      this.state.overlay.drawScaleY = 40.0D;
      this.state.clearScenes();
      if(!SaveData.feedDisabled) {
         this.showCloseTab(false);
      }

      // Sets firstCheck and saves settings each time the title initialises.
      SaveData.firstCheck = true;
      SaveData.saveSettings();
      super.init();
   }

   /**
    * Works only with three or more items: it sorts a copy with DepthComparator and compares the
    * first two. A positive scrollVelocity picks the one with the larger y, a negative one the
    * smaller y, and zero the first. scrollRemaining becomes that item's distance from centerY, and
    * a distance of 80 or more, a full slot, is dropped to 0 so no snap happens. The zero drag
    * afterwards moves nothing; it runs only when scrollRemaining is 0, otherwise scrollVelocity
    * stays for update to read.
    */
   @Override
   public final boolean onTouchUp(float x, float y) {
      if(this.menuItems.size() > 2 && !this.selecting) {
         ArrayList sorted = new ArrayList(this.menuItems);
         Collections.sort(sorted, new DepthComparator(this));
         int nearest = this.menuItems.indexOf(sorted.get(0));
         int second = this.menuItems.indexOf(sorted.get(1));
         if(this.scrollVelocity > 0.0F) {
            if(((TexturedSprite)this.menuItems.get(nearest)).y > ((TexturedSprite)this.menuItems.get(second)).y) {
               this.selectedIndex = nearest;
            } else {
               this.selectedIndex = second;
            }
         } else if(this.scrollVelocity < 0.0F) {
            if(((TexturedSprite)this.menuItems.get(nearest)).y < ((TexturedSprite)this.menuItems.get(second)).y) {
               this.selectedIndex = nearest;
            } else {
               this.selectedIndex = second;
            }
         } else {
            this.selectedIndex = nearest;
         }

         // E.g. an item at y 503 with centerY 480 gives scrollRemaining 23, which update covers as
         // 5, 5, 5, 5 and then 3.
         this.scrollRemaining = (float)Math.abs(((TexturedSprite)this.menuItems.get(this.selectedIndex)).y - (double)this.centerY);
         if(Math.abs(this.scrollRemaining) > 79.9999999D) {
            this.scrollRemaining = 0.0F;
         }

         this.onDrag(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
      }

      // In mode 0, the first touch-up on the push-start screen builds the grid.
      if(this.buildMenuPending) {
         this.buildPixelMenu();
      }

      return super.onTouchUp(x, y);
   }

   /**
    * Clears selecting so snapping works again after returning from a sub-scene, then lays the
    * carousel out afresh; mode 1 also swaps the character.
    */
   @Override
   public final void onEnter() {
      this.selecting = false;
      // Lays items 80 pixels apart starting size*40 above centerY, then scrolls so item 1 sits on
      // centerY. With 10 items and centerY 480 they start at 80..800 and move down 320, putting
      // item 1 at 480, which is why selectedIndex becomes 1.
      double half = (double)this.menuItems.size() / 2.0D;
      double startY = (double)this.centerY - half * 80.0D;

      for(int i = 0; i < this.menuItems.size(); ++i) {
         ((TexturedSprite)this.menuItems.get(i)).y = (double)(i * 80) + startY;
      }

      // The offset is truncated to an int; with 9 items it is -280, moving item 1 from 200 to 480
      // when centerY is 480.
      this.scrollItems((int)(-80.0D * (0.5D * (double)this.menuItems.size() - 1.0D)));
      this.selectedIndex = 1;
      if(this.mode == 1) {
         this.spawnRandomSprite();
      }

      super.onEnter();
   }

   /**
    * Runs every frame: replays the title sound whenever updateCount is a multiple of 100, flips
    * the selected grid button's visibility every 15 frames so it blinks, and advances any pending
    * snap.
    */
   @Override
   public final void update() {
      if(this.updateCount % 100 == 0) {
         SoundManager.playSound(Sounds.TITLE);
      }

      if(this.selectedItem != null && this.updateCount % 15 == 0) {
         this.selectedItem.visible = !this.selectedItem.visible;
      }

      // The sign of scrollVelocity sets the direction, positive moving items up; the last step
      // moves only what remains, so the total equals the distance set in onTouchUp.
      if(this.scrollRemaining > 5.0F && !this.selecting) {
         if(this.scrollVelocity > 0.0F) {
            this.scrollItems(5.0F);
            this.scrollRemaining -= 5.0F;
         } else {
            this.scrollItems(-5.0F);
            this.scrollRemaining -= 5.0F;
         }
      } else if(this.scrollRemaining > 0.0F && !this.selecting) {
         if(this.scrollVelocity > 0.0F) {
            this.scrollItems(this.scrollRemaining);
         } else {
            this.scrollItems(-this.scrollRemaining);
         }

         this.scrollRemaining = 0.0F;
      }

      if(this.hintBubble != null) {
         if(this.inSubMenu) {
            this.hintBubble.setVisible(false);
         } else {
            this.hintBubble.setVisible(true);
         }
      }

      super.update();
   }

   /**
    * Closes the ad and close tab through resetMenu before the base class handles the exit.
    */
   @Override
   public final void onLeave() {
      this.resetMenu();
      super.onLeave();
   }

   /**
    * Clears the ad, close tab and remaining ad sprites before asking whether to quit;
    * showExitDialog adds at most one dialog.
    */
   @Override
   public final void onBackKey() {
      this.resetMenu();
      this.hideOverlays();
      this.showExitDialog();
      super.onBackKey();
   }

   /**
    * Detaches whichever buy buttons were created and clears inputHandler's selection before the
    * base teardown.
    */
   @Override
   public final void onDestroy() {
      if(this.buyItem != null) {
         this.buyItem.detach();
      }

      if(this.topBuyButton != null) {
         this.topBuyButton.detach();
      }

      this.inputHandler.select(null);
      super.onDestroy();
   }

   /**
    * In mode 0 the first press only builds the grid; nothing is selected yet, so the same press
    * runs nothing. In the carousel modes it runs the centred item, and inside the sub menu the
    * press is handed to inputHandler.updateAll.
    */
   @Override
   public final void onSelectKey() {
      if(this.buildMenuPending) {
         this.buildPixelMenu();
      }

      if(this.mode == 0 && this.selectedItem != null) {
         this.selectItem(this.selectedItem);
      }

      if((this.mode == 1 || this.mode == 2) && !this.inSubMenu) {
         this.runAction(this.itemActions[this.selectedIndex]);
      }

      if(this.inSubMenu) {
         this.inputHandler.updateAll();
      }

      super.onSelectKey();
   }

   /**
    * Adds one ExitConfirmDialog with a fixed Japanese prompt asking whether to quit;
    * exitDialogShown prevents a second one, and nothing in this class clears it.
    */
   final void showExitDialog() {
      if(!this.exitDialogShown) {
         this.addChild(new ExitConfirmDialog(this, 60, "終了しますか？"));
         this.exitDialogShown = true;
      }

   }
}
