/*
 * Full-screen MIDP canvas that runs the whole game as a state machine keyed on `state`: timed
 * splash screens, main menu, loading, the play loop, help and option screens, scrolling credits
 * and an SMS purchase flow. Game logic is driven from inside `paint`, so each repaint both draws
 * and advances one tick of hero, enemy and hazard updates. `keyPressed` and `keyReleased` turn
 * number keys and game-action codes into the codes -1 to -4 used for direction. They also set the
 * `jumping` and `lastKey` fields that `paint` reads to auto-repeat movement. `resetGameState`
 * clears player progress for a new game, while `releaseResources` drops images, map layers and
 * shared `Actor2` tables between levels.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Handles its own purchase-form commands as a `CommandListener`, so the form built in state 24
 * reports back to this object.
 */
public final class GameCanvas extends Canvas implements CommandListener {
   /**
    * Sent as the message body by every purchase attempt in state 23.
    */
   String authCode = null;
   /**
    * In state 23 the value `flagCount + 1` is passed to `handleKeyPress`, and reaching 4 ends the
    * purchase loop.
    */
   int flagCount = 0;
   Form form;
   public static int MODE_PLAY = 1;
   public static int MODE_PAUSE = 2;
   public Image imgBackground;
   public Image badgeIcon;
   public Image extraImage;
   int helpLinesPerPage;
   int cameraX;
   public boolean active;
   public boolean alertOpen;
   public byte returnState;
   public boolean keysLocked;
   /**
    * Five-column rows whose first four columns are fixed data; only column 4 is written, and
    * `resetGameState` sets it back to 0 for every row.
    */
   public short[][] entries = new short[][]{
      {(short)18, (short)224, (short)130, (short)1, (short)0},
      {(short)19, (short)224, (short)115, (short)1, (short)0},
      {(short)23, (short)128, (short)94, (short)2, (short)0},
      {(short)23, (short)96, (short)238, (short)4, (short)0},
      {(short)23, (short)484, (short)94, (short)1, (short)0},
      {(short)23, (short)544, (short)238, (short)3, (short)0}
   };
   public boolean showingText;
   /**
    * Shown in the bottom text box whenever `showingText` is set during play, in place of the hint
    * text.
    */
   public String introText = "狼人伯爵:怎么可能,我怎么会给打败,啊!";
   public byte direction = 1;
   public int scoreValue;
   public int coinCount;
   public int currentGroup;
   public int manaValue;
   public int levelIndex;
   public int pendingCount;
   public int currentFrame;
   public int poolIndex;
   public int cursorX;
   public int cursorY;
   public byte selectedItem;
   public byte itemSlot;
   public int elapsedTicks;
   public boolean bossActive;
   public boolean dialogOpen;
   public Vector actionQueue = new Vector(4);
   public boolean dirty;
   public boolean musicOn = true;
   public byte fontSizeA = 2;
   public byte fontSizeB = 2;
   public int scrollOffset;
   public byte scrollSpeed = 10;
   public byte nextState;
   public boolean menuVisible;
   public byte inventoryPage;
   public byte equipIndex;
   public byte inventorySize = 26;
   /**
    * One byte per slot, sized from `inventorySize` (26); `paint` indexes it with `activeSlot`, so
    * `activeSlot` must stay below 26.
    */
   public byte[] flags = new byte[inventorySize];
   Vector actorList = new Vector(4);
   Hazard currentActor;
   public boolean canFire = false;
   public boolean fireReady = true;
   public byte defenseBase = 40;
   /**
    * Starts equal to `defenseBase` (40) and is set back to it in `resetGameState`.
    */
   public short attackBonus = (short)defenseBase;
   public short attackEquip;
   public short comboCount;
   public short defenseEquip;
   public byte defaultState = 0;
   public int currentState = defaultState;
   public int heroState = -1;
   public int baseX = -1;
   public int baseY = -1;
   public Vector bullets = new Vector(5);
   public Vector armorList = new Vector(5);
   public Vector accessoryList = new Vector(5);
   public Vector accessoryIds = new Vector(5);
   public Vector charmIds = new Vector(5);
   public Actor2 currentEnemy;
   public Vector enemies = new Vector(5);
   public int mapOffsetX;
   public int listIndex;
   public String hintText;
   public int hintTimer;
   public int menuFocus;
   public int blinkPhase;
   public byte volumeLevel = 1;
   public Vector dropList = new Vector(5);
   public short[][] mapTiles;
   public short[][][] layerData;
   public TileMap currentZone;
   public byte frameCount = 56;
   /**
    * Fixed-size image caches (56 frames, 24 icons); `releaseResources` replaces them with empty
    * arrays of the same lengths rather than null.
    */
   public Image[] frameImages = new Image[frameCount];
   public byte iconCount = 24;
   public Image iconImages[] = new Image[iconCount];
   public short[][][] layerBack;
   public short[][][] layerMid;
   public short[][][] layerFront;
   public short[][][] layerTop;
   public byte bannerCount = 2;
   public Image[] bannerImages = new Image[bannerCount];
   Image splashImageA;
   Image splashImageB;
   Image splashImageC;
   long lastTick;
   /**
    * Shared latch for every timed state: true means the next frame should record `lastTick` and
    * start a new wait. Each state must set it back to true when it leaves, or the next timed
    * screen would compare against a stale tick.
    */
   boolean canScroll = true;
   public Image cachedImage;
   public Player2 hero;
   public Midlet midlet;
   public byte defaultSlot = 2;
   /**
    * Starts at `defaultSlot` (2); in play, slots 2 and 3 double the hero speed from 8 to 16.
    */
   public byte activeSlot = defaultSlot;
   public int screenWidth;
   public int screenHeight;
   /**
    * System face, bold style, small (8) and large (16) sizes under the MIDP `Font` constants.
    */
   Font smallFont = Font.getFont(0, 1, 8);
   Font largeFont = Font.getFont(0, 1, 16);
   byte cursorPos;
   /**
    * One menu button, placed at x 64, y 110 and passed with `menuKeys` and `cursorPos` to the
    * main-menu drawer.
    */
   short[][] buttonPositions = new short[][]{{(short)64, (short)110}};
   byte[][] menuKeys;
   String musicFile;
   boolean fireHeld;
   boolean escapeDone;
   boolean jumping;
   /**
    * Holds the last pressed key after it has been mapped to -1 to -4, so `paint` can repeat it
    * while a move key is held.
    */
   int lastKey;
   /**
    * Current screen; `paint` switches on it every frame, and several branches change it to move to
    * the next screen.
    */
   public byte state;
   public String creditsText;
   Image[] cursorImages;
   Command backCommand;
   Command buyCommand;

   /**
    * Frees everything that belongs to a loaded level: images, the four draw layers, tile and
    * trigger data, and the static `Actor2` tables. It then starts fresh actor and bullet lists and
    * clears the input and activity flags. Player progress is left alone; that is
    * `resetGameState`'s job.
    */
   public final void releaseResources() {
      this.cachedImage = null;
      this.frameImages = new Image[this.frameCount];
      this.iconImages = new Image[this.iconCount];
      this.bannerImages = new Image[this.bannerCount];
      this.layerTop = (short[][][])null;
      this.layerFront = (short[][][])null;
      this.layerMid = (short[][][])null;
      this.layerBack = (short[][][])null;
      this.layerData = (short[][][])null;
      this.mapTiles = (short[][])null;
      MapTriggers.triggers = (short[][])null;
      // Made into fresh empty arrays sized by `Actor2.typeCount` rather than set to null, so code
      // that indexes them by type stays in bounds until they are filled again.
      Actor2.data = new Image[Actor2.typeCount][6];
      Actor2.icons = new Image[Actor2.typeCount];
      Actor2.frameTable = (short[][])null;
      Actor2.hitTable = (short[][])null;
      Actor2.moveTable = (short[][])null;
      this.actionQueue = new Vector(4);
      this.bullets = new Vector(4);
      this.dropList = new Vector(4);
      this.enemies = new Vector(4);
      this.actorList = new Vector(4);
      this.escapeDone = false;
      this.fireHeld = false;
      this.keysLocked = false;
      this.active = false;
      // Asks the VM to collect now that the large image and array references have been dropped.
      System.gc();
   }

   /**
    * Sets all player progress back to new-game values: score, coins, mana, equipment, inventory
    * flags, level index, positions and menus. It also zeroes the mutable column 4 of every
    * `mapData` cell and every `entries` row. Loaded resources are kept.
    */
   private void resetGameState() {
      this.blinkPhase = 0;
      this.currentFrame = 0;
      this.comboCount = 0;
      this.accessoryList = new Vector(4);
      this.poolIndex = 0;
      this.hintTimer = 0;
      this.direction = 1;
      this.pendingCount = 0;
      this.attackEquip = 0;
      this.defenseEquip = 0;
      this.charmIds = new Vector(4);
      this.canFire = false;
      this.bossActive = false;
      this.flags = new byte[this.inventorySize];
      this.scoreValue = 0;

      // Column 4 of each `mapData` cell is cleared here in the same way as in `entries`.
      for(int i = 0; i < this.mapData.length; ++i) {
         for(int j = 0; j < this.mapData[i].length; ++j) {
            this.mapData[i][j][4] = 0;
         }
      }

      this.equipIndex = 0;
      this.fireReady = true;
      this.dialogOpen = false;
      this.musicOn = true;
      this.dirty = false;
      this.menuVisible = false;
      this.levelIndex = 0;
      this.itemSlot = 0;
      this.currentGroup = 0;
      this.manaValue = 0;
      this.coinCount = 0;
      this.accessoryIds = new Vector(4);
      this.bullets = new Vector(4);
      this.elapsedTicks = 0;
      this.heroState = -1;
      this.baseY = -1;
      this.baseX = -1;
      this.currentState = this.defaultState;
      this.actionQueue = new Vector(4);
      this.activeSlot = this.defaultSlot;
      this.inventoryPage = 0;
      this.mapOffsetX = 0;
      this.listIndex = 0;
      this.menuFocus = 0;
      this.hintText = null;
      this.cursorX = 0;
      this.cursorY = 0;
      // Attack goes back to the base value taken from `defenseBase`, matching its field
      // initialiser.
      this.attackBonus = (short)this.defenseBase;
      this.armorList = new Vector(4);
      this.selectedItem = 0;
      this.fireHeld = false;
      this.escapeDone = false;
      this.cursorPos = 0;
      this.canScroll = true;
      this.showingText = false;

      for(byte entry = 0; entry < this.entries.length; ++entry) {
         this.entries[entry][4] = 0;
      }

      this.flags = new byte[this.inventorySize];
   }

   /**
    * Draws one frame for the current `state`; in states 5 and 11 it also runs one game tick. After
    * the switch, it re-sends the held move key so held movement keeps going without repeat events.
    */
   public final void paint(Graphics graphics) {
      // Clears to colour 0 (black) first; the splash screens then paint white (16777215, 0xFFFFFF)
      // over it.
      this.fillBackground(graphics, 0);
      switch(this.state) {
         case 0:
            this.fillBackground(graphics, 16777215);
            // Anchor 3 is `HCENTER|VCENTER`, so the splash is centred on the screen.
            graphics.drawImage(this.splashImageA, this.screenWidth / 2, this.screenHeight / 2, 3);
            // On the first frame of this screen the latch is still true, so the start time is
            // recorded once; later frames only compare against it.
            if (this.canScroll) {
               this.canScroll = false;
               this.lastTick = System.currentTimeMillis();
            }

            // After 3000 ms the screen moves to state 1 and frees its image, and the latch is
            // reset so the next splash starts its own timer.
            if (System.currentTimeMillis() - this.lastTick > 3000L) {
               this.canScroll = true;
               this.state = 1;
               this.splashImageA = null;
               this.cursorImages[8] = null;
               System.gc();
            }
            break;
         case 1:
            this.fillBackground(graphics, 16777215);
            graphics.drawImage(this.splashImageB, this.screenWidth / 2, this.screenHeight / 2, 3);
            if (this.canScroll) {
               this.canScroll = false;
               this.lastTick = System.currentTimeMillis();
            }

            if (System.currentTimeMillis() - this.lastTick > 3000L) {
               this.state = 2;
               this.canScroll = true;
               this.splashImageB = null;
               this.cursorImages[13] = null;
               System.gc();
            }
            break;
         case 2:
            this.fillBackground(graphics, 16777215);
            graphics.drawImage(this.splashImageC, this.screenWidth / 2, this.screenHeight / 2, 3);
            if (this.canScroll) {
               this.canScroll = false;
               this.lastTick = System.currentTimeMillis();
            }

            if (System.currentTimeMillis() - this.lastTick > 2000L) {
               this.state = 3;
               // Leaving the last splash for the main menu also runs the record-store check, and
               // records 2 as the state the dialog in state 20 is drawn with.
               this.checkRecordStores();
               this.splashImageC = null;
               this.cursorImages[7] = null;
               System.gc();
               this.returnState = (byte)2;
            }
            break;
         case 3:
            this.drawMainMenu(graphics, this.buttonPositions, this.menuKeys, this.cursorPos);
            break;
         case 4:
            // Moves on to play (state 5) only on the frame `updateLoading` reports done, and
            // starts that level's music.
            if (this.updateLoading(graphics)) {
               this.state = 5;
               this.playMusic(this.musicFile);
            }
            break;
         case 5:
         case 11:
            // State 11 shares the play drawing but skips this music call and the HUD; action 13 is
            // the game-over state, in which music is not restarted.
            if (this.state == 5 && this.hero.action != 13) {
               this.playMusic(this.musicFile);
            }

            // Only slots 2 and 3 give speed 16; for example `activeSlot` 1 gives 8.
            if (this.activeSlot != 2 && this.activeSlot != 3) {
               this.hero.speed = (byte)8;
            } else {
               this.hero.speed = (byte)16;
            }

            // Draws in world space shifted by the map's centre offset, back to front: backdrop,
            // back and mid layers, zone, front layer, pickups, effects, enemies, hero, top layer,
            // then hazards.
            graphics.translate(TileMap.centerOffset[0], TileMap.centerOffset[1]);
            this.drawBackdrop(graphics);
            this.drawLayer(graphics, this.layerBack);
            this.drawLayer(graphics, this.layerMid);
            this.currentZone.draw(graphics);
            this.drawLayer(graphics, this.layerFront);
            this.drawPickups(graphics);
            this.drawEffects(graphics);
            // Enemies and hazards are hidden while the intro text is up.
            if (!this.showingText) {
               for(int i = 0; i < this.enemies.size(); ++i) {
                  this.currentEnemy = (Actor2)this.enemies.elementAt(i);
                  this.currentEnemy.draw(graphics);
               }
            }

            this.hero.draw(graphics);
            this.drawLayer(graphics, this.layerTop);
            if (!this.showingText) {
               // Walks the list from the end, matching the update loop below, which removes
               // entries while iterating.
               for(int i = this.actorList.size() - 1; i >= 0; --i) {
                  this.currentActor = (Hazard)this.actorList.elementAt(i);
                  if (this.currentActor != null && !this.currentActor.removed) {
                     this.currentActor.render(graphics);
                  }
               }
            }

            graphics.translate(TileMap.centerOffset[0], -TileMap.centerOffset[1]);
            if (this.state != 11) {
               this.drawHud(graphics);
            }

            // Action 13 shows centred "游戏结束" (game over) text instead of gauges, messages and
            // updates.
            if (this.hero.action != 13) {
               this.drawGauges(graphics);
               this.drawMessages(graphics);
               // The menu box is drawn only when the active slot's flag is 0; while it is up, the
               // hero's current action is re-applied but no world update runs, so the game is
               // paused.
               if (this.menuVisible && this.flags[this.activeSlot] == 0) {
                  this.hero.applyAction(this.hero.action);
                  graphics.setColor(48, 0, 224);
                  graphics.fillRoundRect(0, this.screenHeight - 42, this.screenWidth - 2, 40, 2, 2);
                  graphics.setColor(255, 255, 255);
                  graphics.drawRoundRect(0, this.screenHeight - 42, this.screenWidth - 2, 40, 2, 2);
                  if (this.hintText != null) {
                     this.drawWrappedText(graphics, 0, this.screenHeight - 42, this.screenWidth, 42, this.smallFont, this.hintText, 2);
                  }
               } else if (this.showingText) {
                  graphics.setColor(48, 0, 224);
                  graphics.fillRoundRect(0, this.screenHeight - 42, this.screenWidth - 2, 40, 2, 2);
                  graphics.setColor(255, 255, 255);
                  graphics.drawRoundRect(0, this.screenHeight - 42, this.screenWidth - 2, 40, 2, 2);
                  this.drawWrappedText(graphics, 0, this.screenHeight - 42, this.screenWidth, 42, this.smallFont, this.introText, 2);
               } else if (!this.showingText) {
                  // World updates run only when neither the menu box nor the text box is showing,
                  // in this order: fire readiness, hero, hazards, enemies, hero action, platform
                  // contact, death check.
                  this.updateFireReady();
                  this.hero.update();

                  // Walking backwards means `removeElementAt(i)` only shifts entries that were
                  // already updated, so none are skipped.
                  for(int i = this.actorList.size() - 1; i >= 0; --i) {
                     this.currentActor = (Hazard)this.actorList.elementAt(i);
                     if (this.currentActor != null) {
                        this.currentActor.update();
                        if (this.currentActor.removed) {
                           this.actorList.removeElementAt(i);
                           this.currentActor = null;
                        }
                     }
                  }

                  for(int i = 0; i < this.enemies.size(); ++i) {
                     this.currentEnemy = (Actor2)this.enemies.elementAt(i);
                     this.currentEnemy.update();
                  }

                  this.hero.applyAction(this.hero.action);
                  this.checkPlatforms();
                  this.checkDeath();
               }

               this.drawOverlay(graphics);
            } else {
               // Centres the text from the large font's width and height; for example, on a
               // 176-pixel-wide screen with text 64 wide, x is 56.
               int textWidth = this.largeFont.stringWidth("游戏结束");
               int textHeight = this.largeFont.getHeight();
               int x = (this.screenWidth - textWidth) / 2;
               int y = (this.screenHeight - textHeight) / 2;
               this.drawOutlinedText(graphics, x, y, "游戏结束", 0, 255, 0, 0, 20);
            }

            // Status and effect timers advance on every play frame, including game over and while
            // the menu or text box is open.
            this.hero.updateStatus();
            this.hero.updateEffects();
            break;
         case 6:
            this.drawHelp(graphics, this.smallFont);
            break;
         case 7:
            this.drawCenteredLines(graphics, this.smallFont);
            break;
         case 8:
            this.drawMusicToggle(graphics, this.smallFont);
            break;
         case 9:
            this.drawPause(graphics);
            break;
         case 12:
            this.drawScrollingText(graphics);
            break;
         case 19:
            this.drawStatusPanel(graphics);
            break;
         case 20:
            this.drawDialog(graphics, this.returnState);
            break;
         case 22:
            // State 22 uses the same latch to step the credits: the text moves down by `fontSizeB`
            // pixels once every `scrollSpeed * 10` ms. With the defaults, that is 2 pixels every
            // 100 ms.
            if (this.canScroll) {
               this.canScroll = false;
               this.lastTick = System.currentTimeMillis();
            }

            this.drawScrollText(graphics, 0, this.screenHeight / 4, this.screenWidth, this.screenHeight / 4, this.smallFont, this.creditsText, this.fontSizeA, this.scrollOffset, this.nextState);
            if (!this.canScroll && System.currentTimeMillis() - this.lastTick > (long)(this.scrollSpeed * 10)) {
               this.canScroll = true;
               this.scrollOffset += this.fontSizeB;
            }

            // If drawing the credits moved the canvas out of state 22, the latch and offset are
            // reset so a later visit starts from the top.
            if (this.state != 22) {
               this.canScroll = true;
               this.scrollOffset = 0;
            }
            break;
         case 23:
            this.fillBackground(graphics, 16777215);

            // up to four purchase messages; a failed send opens the purchase form
            for(int attempt = 0; attempt < 4; ++attempt) {
               // Each successful send confirms one purchase and passes `flagCount + 1` to
               // `handleKeyPress`.
               if (sendSms("555010000", this.authCode)) {
                  this.confirmPurchase();
                  this.handleKeyPress((byte)(this.flagCount + 1));
                  // A count of 4 means all messages are done and the credits screen follows; a
                  // failed send instead goes to state 24.
                  if (this.flagCount + 1 == 4) {
                     this.state = 22;
                     break;
                  }
               } else {
                  this.state = 24;
                  break;
               }
            }
            break;
         case 24:
            // The purchase form is built only once. Its text describes the game and states that
            // four paid messages are needed; it carries the buy and back commands, which report to
            // this canvas.
            if (this.form == null) {
               this.form = new Form("");
               this.form.append("游戏简介：\n这是一个充满死亡气息的城堡，昔日的辉煌只留下历史的残片。强大的不死生物盘踞在这个黑暗的领地，直到有一天，神秘的古堡再次被人打开。。。\n游戏玩法：\n玩家必须杀死城堡内的3个怪物首领，在探索古堡的过程中，玩家可以打死怪物获得一些特殊的魂魄，装备魂魄以后就可能获得特殊的能力，有的是可以增加防御，有的是可以使用魔法，有的则可以使玩家在空中再次跳跃，通过这个能力，玩家可以到达原来不能到达的地方。玩家可以在古堡中发现一些武器、防具和道具，可以通过中间菜单装备或者使用。\n此游戏付费方式为一次性订购，需发四条短信定购，每条短信收费2元");
               ((Displayable)this.form).addCommand(this.buyCommand);
               ((Displayable)this.form).addCommand(this.backCommand);
               ((Displayable)this.form).setCommandListener(this);
            }

            // Shown again on every paint while in state 24, which replaces this canvas on the
            // display.
            Display.getDisplay(this.midlet).setCurrent(this.form);
      }

      // repeat the held key while moving during play
      if (this.volumeLevel == 1 && this.jumping && this.state == 5) {
         // Only these hero actions repeat; any other action, such as an attack, ignores the held
         // key.
         switch(this.hero.action) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 6:
            case 10:
            case 17:
            case 18:
            case 24:
            case 25:
               this.handleKeyPress(this.lastKey);
               break;
            default:
         }
      }

   }

   /**
    * Stores the key, mapped to -1 to -4, for repeating, and passes the raw key code to
    * `handleKeyPress`.
    */
   public final void keyPressed(int keyCode) {
      this.lastKey = keyCode;
      // Every listed key falls through into `default`, so the mapping and `handleKeyPress` run for
      // all keys; the listed ones also update `jumping` first.
      switch(keyCode) {
         case -4:
         case -3:
         case -2:
         case 2:
         case 5:
         case 6:
         case 52:
         case 54:
         case 56:
            // Auto-repeat is allowed only in play with no boss fight, no text box and no menu
            // open.
            this.jumping = this.state == 5 && !this.bossActive && !this.showingText && !this.menuVisible;
         default:
            // Number key 2 and UP (1) become -1, 8 and DOWN (6) become -2, 4 and LEFT (2) become
            // -3, and 6 and RIGHT (5) become -4.
            if (this.lastKey == 50 || this.lastKey == 1) {
               this.lastKey = -1;
            }

            if (this.lastKey == 56 || this.lastKey == 6) {
               this.lastKey = -2;
            }

            if (this.lastKey == 52 || this.lastKey == 2) {
               this.lastKey = -3;
            }

            if (this.lastKey == 54 || this.lastKey == 5) {
               this.lastKey = -4;
            }

            this.handleKeyPress(keyCode);
      }
   }

   /**
    * Stops auto-repeat, maps the released key with the same table as `keyPressed`, then moves the
    * hero from a moving action back to that group's resting action.
    */
   public final void keyReleased(int keyCode) {
      this.jumping = false;
      if (keyCode == 50 || keyCode == 1) {
         keyCode = -1;
      }

      if (keyCode == 56 || keyCode == 6) {
         keyCode = -2;
      }

      if (keyCode == 52 || keyCode == 2) {
         keyCode = -3;
      }

      if (keyCode == 54 || keyCode == 5) {
         keyCode = -4;
      }

      if (this.hero != null) {
         switch(this.hero.action) {
            case 0:
            case 1:
               // Actions 0 and 1 return to 0 only when left or right (-3 or -4) is released, so
               // releasing up or down keeps the current motion.
               if (keyCode == -3 || keyCode == -4) {
                  this.hero.changeAction(this.hero.action, 0);
                  this.hero.setFrame(0);
               }
               break;
            // Actions 2, 14, 19 and 26 return to their group's rest action (0, 3, 17, 24)
            // whichever key is released.
            case 2:
               this.hero.changeAction(this.hero.action, 0);
               this.hero.setFrame(0);
               break;
            case 3:
            case 4:
               if (keyCode == -3 || keyCode == -4) {
                  this.hero.changeAction(this.hero.action, 3);
                  this.hero.setFrame(3);
               }
               break;
            case 14:
               this.hero.changeAction(this.hero.action, 3);
               this.hero.setFrame(3);
               break;
            case 17:
            case 18:
               if (keyCode == -3 || keyCode == -4) {
                  this.hero.changeAction(this.hero.action, 17);
                  this.hero.setFrame(17);
               }
               break;
            case 19:
               this.hero.changeAction(this.hero.action, 17);
               this.hero.setFrame(17);
               break;
            case 24:
            case 25:
               if (keyCode == -3 || keyCode == -4) {
                  this.hero.changeAction(this.hero.action, 24);
                  this.hero.setFrame(24);
               }
               break;
            case 26:
               this.hero.changeAction(this.hero.action, 24);
               this.hero.setFrame(24);
         }

         // Held-key state is cleared on any release while a hero exists, even when the action does
         // not change.
         this.hero.keyHeld = false;
         this.fireHeld = false;
      }

   }
}
