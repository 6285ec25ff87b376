/*
 * Runs the main canvas of a small MIDP game. The constructor loads the shared artwork, creates the
 * hero and wraps the help text; updateLoading is then called once per frame to load a level in
 * numbered phases while drawing a progress bar. Images come from packed resource files read by
 * loadImages, which parses a text header of byte sizes and decodes one chosen blob per call. Level
 * data lives in static arrays of Actor2, Hazard and Player2 as well as in this canvas's map and
 * layer fields, so the phase order matters: map data and camera limits come before enemies, layers
 * and hero frames. hideNotify and the state field handle the canvas being hidden.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class GameCanvas extends Canvas implements CommandListener {
    int flagCount = 0;
    boolean dirty2;
    public byte prevState;

    public static int FACING_RIGHT = 0;
    public static int MODE_PLAY = 1;
    public static int MODE_PAUSE = 2;

    public Image imgBackground;
    public Image badgeIcon;
    public Image iconImage;
    public Image panelImage;

    /**
     * drawHelp uses this as the index of the help page on screen; page n shows storyTexts lines
     * n*helpLinesPerPage up to, but not including, (n+1)*helpLinesPerPage.
     */
    int frameCounter;
    int helpLinesPerPage;
    /**
     * drawHelp uses this as the left margin of help lines; wrapHelpText sets it to half the width
     * left over after whole glyph columns.
     */
    int cameraX;
    /**
     * drawHelp uses this as the vertical gap between help lines.
     */
    int cameraY = 5;
    public byte returnState;
    public int coinCount;
    public int manaValue;
    public int levelIndex;
    public int cursorX;
    public int cursorY;
    public byte selectedItem;
    public byte itemSlot;
    public int score;
    public boolean paused;
    public int baseX = -1;
    public int baseY = -1;
    public String helpText = "道具说明:\n";
    public Image imgProp;
    public Vector bullets = new Vector(5);
    public Vector enemies = new Vector(5);
    /**
     * Column 0 of each row is matched against an enemy's spawnData[i][3] in updateLoading phase 2,
     * and column 1 is the frameImages slot the decoded image goes into; the row index is also the
     * blob index in e.res.
     */
    public byte[][] skillTable = {{0, 0}, {0, 1}, {0, 2}, {1, 0}, {1, 1}, {2, 1}, {3, 1}, {4, 1}, {4, 2}, {5, 1}, {5, 4},
            {6, 1}, {6, 2}, {7, 1}, {7, 2}, {7, 4}, {8, 1}, {9, 1}, {10, 1}};
    public Image backgroundImage;
    public Image frameImage;
    public Image imgLogo;
    /**
     * The constructor fills indices 0 to 2, so spriteCount must be at least 3.
     */
    Image[] digitImages = new Image[spriteCount];
    public Vector dropList = new Vector(5);
    public short[][] mapTiles;
    public Image[] attackBodyImages = new Image[3];
    public Image imgWeapon;
    public TileMap currentZone;
    public short[][][] layerBack;
    public short[][][] layerMid;
    public short[][][] layerFront;
    public short[][][] layerTop;
    Image splashImageA;
    Image splashImageB;
    Image splashImageC;
    public Player2 hero;
    public Image[] heroFrames = new Image[40];
    public Image[] heroIcons = new Image[3];
    public Image imgDead;
    public Midlet midlet;
    public byte activeSlot = defaultSlot;
    public int screenWidth;
    public int screenHeight;
    Font smallFont = Font.getFont(0, 1, 8);
    /**
     * Current step of updateLoading: 1 to 4 do loading work, the other values only draw the bar,
     * and the value wraps to 0 after step 10.
     */
    byte loadPhase;
    byte[][] menuKeys;
    byte[] arrowOffsets;
    byte arrowGap;
    public byte[][] pauseMenuKeys;
    public String[] menuItems;
    public byte[][] listItemIds;
    public byte[][] inventoryKeys;
    boolean musicOn2;
    String musicFile;
    String[] aboutLines;
    boolean jumping;
    /**
     * Remembered so hideNotify can send a matching release for a key still held when the canvas is
     * hidden.
     */
    int lastKey;
    /**
     * hideNotify sets this to 9 when the canvas is hidden and saves the previous value in
     * prevState.
     */
    public byte state;
    public String creditsText;
    public String endingText;
    Image[] cursorImages;
    Command backCommand;
    Command buyCommand;

    public GameCanvas(Midlet midlet) {
        byte[] rowBytes = {0x31, 0x0D};
        this.menuKeys = new byte[][]{{0, 5, 6, 7, 8}, {0, 3, 5, 6, 7, 8}};
        this.arrowOffsets = new byte[]{8, 12};
        this.arrowGap = 5;
        this.pauseMenuKeys = new byte[][]{{4, 6, 7, 8, 14}, {4, 17, 6, 7, 8, 14}};
        this.menuItems = new String[]{"开始游戏", "继续游戏", "重新开始", "读取档案", "存储档案", "游戏帮助", "关于", "设置", "退出游戏"};
        this.listItemIds = new byte[][]{{1, 2, 5, 6, 7, 8}, {1, 2, 3, 5, 6, 7, 8}, {1, 2, 4, 5, 6, 7, 8}, {1, 2, 3, 4, 5, 6, 7, 8}};
        this.inventoryKeys = new byte[][]{{16, 15, 6, 7, 8, 14}, {16, 15, 17, 6, 7, 8, 14}, {16, 15, 18, 6, 7, 8, 14},
                {16, 15, 17, 18, 6, 7, 8, 14}};
        this.musicOn2 = true;
        this.musicFile = "0.mid";
        this.aboutLines = new String[]{"毁灭战士之邪恶复苏", "版本号:V1.0.0", "客服电话:", "000-00000000"};
        this.jumping = false;
        this.state = 0;
        this.creditsText = "这是一个充满死亡气息的城堡,昔日的辉煌只留下历史的残片.强大的不死生物盘踞在这个黑暗的领地,直到有一天,神秘的古堡再次被人打开.......";
        this.endingText = "金色的阳光再次洒在了荒废的城堡上,恶魔猎手杰克又走向新的旅途!";
        this.cursorImages = new Image[15];
        this.backCommand = new Command("返回", 3, 1);
        this.buyCommand = new Command("购买", 4, 3);

        this.midlet = midlet;
        currentZone = new TileMap(this);
        // The screen size is fixed at 128x128 here instead of being read from the canvas, so all
        // layout, including the 176 and 240 branches of updateLoading, follows these values.
        setFullScreenMode(true);
        screenWidth = 128;
        screenHeight = 128;
        // Each pass reopens s.dat and decodes only image i, so filling the 15 slots reads the file
        // 15 times.
        for (int i = 0; i < 15; i++) {
            loadImages("s.dat", this.cursorImages, 15, 0, i);
        }
        imgLogo = this.cursorImages[14];
        iconImage = this.cursorImages[3];
        panelImage = this.cursorImages[9];
        badgeIcon = this.cursorImages[2];
        imgBackground = this.cursorImages[6];
        splashImageC = this.cursorImages[7];
        splashImageA = this.cursorImages[8];
        splashImageB = this.cursorImages[13];
        splashImageC = null;
        splashImageA = null;
        splashImageB = null;
        System.gc();
        backgroundImage = this.cursorImages[4];
        frameImage = this.cursorImages[5];
        digitImages[0] = this.cursorImages[10];
        digitImages[1] = this.cursorImages[11];
        digitImages[2] = this.cursorImages[12];
        // The Entity is not kept; it is built only for what its constructor does with this canvas.
        new Entity(this);
        // The hero starts at the spawn point stored for the active slot and Player2.nextRoom,
        // given as x then y.
        hero = new Player2(Player2.spawnPoints[activeSlot][Player2.nextRoom][0], Player2.spawnPoints[activeSlot][Player2.nextRoom][1]);
        hero.initialize();
        // buildInfoText and wrapHelpText read weaponNames, itemDescriptions and storyTexts, so
        // whatever fills those must run before them.
        loadDataFile(0, "data0.dat");
        buildInfoText();
        wrapHelpText(smallFont, 0);
        this.state = 3;
        checkRecordStores();
        returnState = 2;
        loadSmsText();
    }

    /**
     * Returns true only when the connection opens and both sending and closing succeed. If opening
     * throws, conn stays null and the result is false; if sending throws, the connection is still
     * closed but false is returned. Every Throwable is caught, so callers see only the boolean.
     */
    private static boolean sendSms(String dest, String msg) {
        boolean ok = true;
        MessageConnection conn = null;
        try {
            String url = "sms://" + dest;
            conn = (MessageConnection) Connector.open(url);
            TextMessage textMsg = (TextMessage) conn.newMessage("text");
            textMsg.setAddress(url);
            textMsg.setPayloadText(msg);
            conn.send(textMsg);
        } catch (Throwable t) {
            ok = false;
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception e) {
                return false;
            }
            return ok;
        }
        return false;
    }

    /**
     * Releases the key that was held when the canvas was hidden, so no key stays stuck down, then
     * moves to state 9.
     */
    public final void hideNotify() {
        keyReleased(this.lastKey);
        this.lastKey = 0;
        // Without this guard a second hide while already in state 9 would copy 9 into prevState
        // and lose the state to return to.
        if (this.state != 9) {
            this.prevState = this.state;
            this.state = 9;
            rebaseTimers();
        }
    }

    private void drawPause(Graphics g) {
        g.setFont(this.smallFont);
        g.setColor(0xFFFFFF);
        // Anchor 17 is TOP|HCENTER, so the text is centred across the screen and its top sits half
        // a line above the middle.
        g.drawString("暂停", this.screenWidth / 2, (this.screenHeight - this.smallFont.getHeight()) / 2, 17);
    }

    /**
     * Sets the clip to the w by h target box, draws the whole image offset so that the wanted
     * region lands inside the box, and leaves the clip set afterwards. Any mode other than 0, 1 or
     * 2 draws nothing.
     */
    private static void drawImageRegion(Graphics g, Image img, int srcX, int srcY, int w, int h, int x, int y, int mode) {
        DirectGraphics dg;
        if (mode == 0) {
            g.setClip(x, y, w, h);
            dg = DirectUtils.getDirectGraphics(g);
            // The x offset counts from the image's right edge rather than from srcX: for a 40 px
            // wide image with srcX 8 and w 16 the image is drawn at x - 16.
            dg.drawImage(img, (x - (img.getWidth() - srcX - w)), (y - srcY), 0, 8192);
        } else if (mode == 1) {
            g.setClip(x, y, w, h);
            dg = DirectUtils.getDirectGraphics(g);
            // srcX and srcY are ignored here, so this mode always shows the image from its
            // top-left corner.
            dg.drawImage(img, x, y, 0, 16384);
        } else if (mode == 2) {
            g.setClip(x, y, w, h);
            dg = DirectUtils.getDirectGraphics(g);
            // Both offsets count from the far edges: for a 40x30 image with srcX 8, w 16, srcY 4,
            // h 10 it is drawn at (x - 16, y - 16).
            dg.drawImage(img, (x - (img.getWidth() - srcX - w)), (y - (img.getHeight() - srcY - h)), 0, 180);
        }
    }

    /**
     * Draws a title and one page of the lines built by wrapHelpText, with frameCounter choosing
     * the page.
     */
    private void drawHelp(Graphics g, Font f) {
        fillBackground(g, 0);
        g.setColor(255, 255, 255);
        g.setFont(f);
        // Everything is shifted up 5 px and shifted back at the end, so the title at y 5 lands at
        // the very top.
        g.translate(0, -5);
        g.drawString("游戏帮助", this.screenWidth / 2, 5, 17);
        for (int i = this.frameCounter * this.helpLinesPerPage; i < this.helpLinesPerPage * this.frameCounter + this.helpLinesPerPage && i < this.storyTexts.length; i++) {
            g.drawString(this.storyTexts[i], this.cameraX, 5 + f.getHeight() + this.cameraY + (i - this.helpLinesPerPage * this.frameCounter) * (f.getHeight() + this.cameraY), 0);
        }
        g.translate(0, 5);
    }

    /**
     * Joins all storyTexts into one string and replaces storyTexts with lines that fit the screen,
     * so it expects the raw text and must run only once on it.
     */
    private void wrapHelpText(Font smallFont, int lineGap) {
        String line = "";
        Vector lines = new Vector();
        String fullText;
        // maxChars is how many copies of the escaped glyph fit across the screen: with a 12 px
        // glyph, 128 / 12 = 10 characters per line.
        int maxChars = this.screenWidth / smallFont.stringWidth("\u5bec");
        // Leaves room for the 5 px top, the title and one extra line: with a 12 px font and
        // lineGap 0 this is (123 - 24) / 12 = 8 lines per page.
        this.helpLinesPerPage = (((this.screenHeight - 5) - lineGap) - (smallFont.getHeight() * 2)) - lineGap;
        this.helpLinesPerPage /= smallFont.getHeight() + lineGap;
        // With a 12 px glyph, 128 % 12 = 8, so the lines start 4 px in and appear centred.
        this.cameraX = this.screenWidth % smallFont.stringWidth("\u5bec") / 2;

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < this.storyTexts.length; i++) {
            sb.append(this.storyTexts[i]);
        }
        fullText = sb.toString();
        boolean newParagraph = false;
        for (int i = 0; i < fullText.length(); i++) {
            // A '|' ends the current line. Plain characters are counted, not measured, and a line
            // is flushed as soon as it holds maxChars of them. A last line not followed by '|' is
            // never added to lines.
            if (fullText.charAt(i) != '|') {
                if (fullText.charAt(i) == '`') {
                    // text after '`' up to the next '|' is wrapped by pixel width instead of by character count
                    if (line != "") {
                        lines.addElement(line);
                    }
                    newParagraph = true;
                    // Each round gathers characters up to the next '|' or until the pixel width
                    // would pass maxChars glyph widths; on overflow the gathered line is stored
                    // and a new one begins at the character that did not fit.
                    while (true) {
                        if (newParagraph) {
                            line = "";
                            boolean overflow = false;
                            // i stops on the last character taken, so the outer loop's i++ lands
                            // on the '|', which then flushes the remaining partial line.
                            for (; i + 1 < fullText.length() && fullText.charAt(i + 1) != '|'; i++) {
                                String temp = String.valueOf(String.valueOf(line)) + fullText.charAt(i + 1);
                                if (smallFont.stringWidth(temp) > maxChars * smallFont.stringWidth("\u5bec")) {
                                    overflow = true;
                                    newParagraph = false;
                                    break;
                                }
                                line = String.valueOf(line) + fullText.charAt(i + 1);
                            }
                            if (!overflow) {
                                break;
                            }
                        } else {
                            lines.addElement(line);
                            newParagraph = true;
                        }
                    }
                    continue;
                }
                if (line.length() + 1 <= maxChars) {
                    line = String.valueOf(line) + fullText.charAt(i);
                    if (line.length() == maxChars) {
                        lines.addElement(line);
                        line = "";
                    }
                }
            } else if (fullText.charAt(i) == '|') {
                if (line != "") {
                    lines.addElement(line);
                    line = "";
                }
            }
        }
        // The wrapped lines replace the raw texts, and drawHelp pages through them.
        this.storyTexts = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            this.storyTexts[i] = (String) lines.elementAt(i);
        }
    }

    /**
     * Appends one "name:description" line per weapon to helpText, so itemDescriptions must be at
     * least as long as weaponNames.
     */
    private void buildInfoText() {
        for (int i = 0; i < this.weaponNames.length; i++) {
            this.helpText = String.valueOf(String.valueOf(this.helpText)) + this.weaponNames[i] + ":" + this.itemDescriptions[i] + "\n";
        }
    }

    /**
     * Reads a resource made of a text header followed by binary blobs back to back. Only
     * outputImages[selectedIndex] is written, so the array must be longer than selectedIndex; on
     * any exception the trace is printed and that slot keeps its old value.
     */
    private void loadImages(String resName, Image[] outputImages, int totalChunks, int startIndex, int selectedIndex) {
        String[] sizeStrings = new String[totalChunks];
        DataInputStream reader;
        for (int i = 0; i < totalChunks; i++) {
            sizeStrings[i] = "";
        }
        reader = new DataInputStream(getClass().getResourceAsStream(resName));
        int totalProcessed = 0, bytesRead;
        try {
            // The first header line, up to the first ',' and its CR, holds no size, so it is
            // skipped.
            while ((bytesRead = reader.readByte()) != 0x2C) { // wait for ','
            }
            while (((bytesRead = reader.readByte()) & 0xFF) != 0x0D) { // wait for CR
            }
            reader.readByte(); // skip the byte after CR
            // Each following header line holds one size in decimal after a ','; a line such as
            // ",1234" then CR gives the string "1234".
            for (int i = 0; i < totalChunks; i++) {
                while ((bytesRead = reader.readByte()) != 0x2C) { // wait for ','
                }
                do {
                    bytesRead = reader.readByte();
                    if (bytesRead != (byte) 0x0D) {
                        sizeStrings[i] = String.valueOf(sizeStrings[i]) + (char) bytesRead;
                    }
                } while (bytesRead != (byte) 0x0D);
                reader.readByte(); // skip the byte after CR
            }
            // Blobs are read in order because the stream cannot seek, and reading stops right
            // after the wanted one, so later blobs are never read.
            for (int i = 0; i < totalChunks; i++) {
                byte[] buffer = new byte[Integer.parseInt(sizeStrings[i])];
                reader.read(buffer);
                if (i + startIndex == selectedIndex) {
                    outputImages[selectedIndex] = Image.createImage(buffer, 0, Integer.parseInt(sizeStrings[selectedIndex - startIndex]));
                    break;
                }
            }
            reader.close();
            System.gc();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Called once per frame; it draws the progress bar and does the work of the current loadPhase,
     * then advances it. It returns true only on the call that runs phase 10, after 11 calls
     * starting from phase 0, when checkPrompt has run and loadPhase is back to 0.
     */
    private boolean updateLoading(Graphics g) {
        int progressWidth = 0;
        int progressHeight = 0;
        // The bar is 80 px wide and grows 8 px per phase on 128 and 176 px screens, and 120 px
        // growing 12 px per phase on 240 px screens, so at phase 10 it is full.
        if (screenWidth == 176) {
            progressWidth = (screenWidth / 2) - 40;
            progressHeight = screenHeight - 60;
            drawFrame(g, progressWidth, progressHeight, 80, loadPhase * 8);
        } else if (screenWidth == 240) {
            progressWidth = (screenWidth / 2) - 60;
            progressHeight = screenHeight - 60;
            drawFrame(g, progressWidth, progressHeight, 120, loadPhase * 12);
        } else {
            progressWidth = (screenWidth / 2) - 40;
            progressHeight = screenHeight - 30;
            drawFrame(g, progressWidth, progressHeight, 80, loadPhase * 8);
        }
        g.setFont(smallFont);
        g.setColor(0xFFFFFF);
        g.drawString("载入中...", progressWidth, progressHeight, 36);
        try {
            // An exception in any phase is printed and the phase still advances, so loading always
            // ends but may leave some data unset.
            if (loadPhase == 1) {
                loadDataFile(0, "data0.dat");
                int j;
                if (activeSlot < mapData.length) {
                    for (int i = 0; i < mapData[activeSlot].length; i++) {
                        // Rows whose fifth value is 1 are skipped; the first four values are
                        // passed to Animation in order.
                        if (mapData[activeSlot][i][4] != 1) {
                            bullets.addElement(new Animation(mapData[activeSlot][i][0], mapData[activeSlot][i][1], 
                                    mapData[activeSlot][i][2], mapData[activeSlot][i][3]));
                        }
                    }
                }
                loadDataFile(activeSlot, "data1.dat");
                currentZone.loadMap(activeSlot, "/map.dat");
                // On a map taller than the screen, the camera keeps the hero at unitY on screen
                // until it hits either end.
                if (currentZone.mapHeight >= screenHeight) {
                    currentZone.bottomLimit = (currentZone.mapHeight - screenHeight) + currentZone.unitY;
                    currentZone.scrollRangeY = currentZone.mapHeight - screenHeight;
                    // Example: mapHeight 320, screen 128, unitY 64 gives scrollRangeY 192 and
                    // bottomLimit 256; a hero at posY 100 gets offsetY -36 and is drawn at 64, and
                    // at posY 300 the offset is clamped to -192.
                    currentZone.offsetY = (hero.posY <= currentZone.unitY) ? 0 : (hero.posY >= currentZone.bottomLimit) ? -currentZone.scrollRangeY : currentZone.unitY - hero.posY;
                    currentZone.topLimit = currentZone.unitY;
                } else {
                    // A map no taller than the screen never scrolls, and the limits are set beyond
                    // reach of the hero.
                    currentZone.offsetY = 0;
                    currentZone.topLimit = currentZone.mapHeight;
                    currentZone.bottomLimit = screenHeight;
                    currentZone.scrollRangeY = screenHeight;
                }
                // Same rule for the horizontal axis, using unitX and rightLimit.
                if (currentZone.mapWidth >= screenWidth) {
                    currentZone.rightLimit = (currentZone.mapWidth - screenWidth) + currentZone.unitX;
                    currentZone.scrollRangeX = currentZone.mapWidth - screenWidth;
                    currentZone.offsetX = (hero.posX <= currentZone.unitX) ? 0 : (hero.posX >= currentZone.rightLimit) ? -currentZone.scrollRangeX : currentZone.unitX - hero.posX;
                    currentZone.leftLimit = currentZone.unitX;
                } else {
                    currentZone.offsetX = 0;
                    currentZone.leftLimit = currentZone.mapWidth;
                    currentZone.rightLimit = screenWidth;
                    currentZone.scrollRangeX = screenWidth;
                }
                currentZone.updateCenterOffset();
                loadObjects();
                // Each row of mapTiles becomes one Actor in dropList.
                if (mapTiles != null) {
                    for (j = 0; j < mapTiles.length; j++) {
                        dropList.addElement(new Actor(this, mapTiles[j]));
                    }
                }
            } else if (loadPhase == 2) {
                // For each spawn, every skillTable row matching its enemy type decodes one image
                // from e.res, so a type shared by several spawns is decoded again for each of
                // them.
                if (Actor2.spawnData != null) {
                    for (int i = 0; i < Actor2.spawnData.length; i++) {
                        for (int j = 0; j < skillTable.length; j++) {
                            if (Actor2.spawnData[i][3] == skillTable[j][0]) {
                                Image[] tempImage = new Image[skillTable.length];
                                loadImages("e.res", tempImage, skillTable.length, 0, j);
                                Actor2.frameImages[skillTable[j][0]][skillTable[j][1]] = convertImage(tempImage[j]);
                                // For behaviour 0 or 1 the frame in slot 0 is reused as slot 3.
                                if ((Actor2.behaviorData[i][0] == 0 || Actor2.behaviorData[i][0] == 1) && skillTable[j][1] == 0) {
                                    Actor2.frameImages[Actor2.spawnData[i][3]][3] = Actor2.frameImages[Actor2.spawnData[i][3]][0];
                                }
                                System.gc();
                                try {
                                    // A missing weapon image is ignored, and that enemy type keeps
                                    // whatever weaponImages held before.
                                    Actor2.weaponImages[Actor2.spawnData[i][3]] = loadImage("enemyweapon" + Actor2.spawnData[i][3]);
                                } catch (Exception e) {
                                }
                            }
                        }
                        // An enemy is created only when hasRemaining reports true for the spawn's
                        // first two values.
                        if (hasRemaining(Actor2.spawnData[i][0], Actor2.spawnData[i][1])) {
                            enemies.addElement(new Actor2(Actor2.spawnData[i][3], i));
                        }
                    }
                    // free the data of enemy types that this level does not use
                    for (int i = 0; i < Actor2.frameData.length; i++) {
                        boolean found = false;
                        for (int j = 0; j < Actor2.spawnData.length; j++) {
                            if (Actor2.spawnData[j][3] == i) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            Actor2.frameData[i] = (byte[][][]) null;
                            Actor2.frameOffsets[i] = (byte[][][]) null;
                            // The per-type arrays differ in length, so each is bounds-checked, or
                            // its index error caught, before being cleared.
                            if (i < Actor2.attackFrameData.length) Actor2.attackFrameData[i] = (byte[][][]) null;
                            try {
                                Actor2.hitFrameData[i] = (byte[][][]) null;
                            } catch (Exception e) {
                            }
                            if (i < Actor2.attackBoxes.length) {
                                Actor2.attackBoxes[i] = (byte[][]) null;
                                Actor2.bodyBoxes[i] = (byte[][]) null;
                                Actor2.typeData[i] = null;
                            }
                        }
                    }
                    System.gc();
                }
            } else if (loadPhase == 3) {
                // Phase 3 loads the four tile layers, the prop image and every Hazard image,
                // decoding m.res once per image.
                loadLayer(layerMid);
                loadLayer(layerBack);
                loadLayer(layerTop);
                loadLayer(layerFront);
                // The returned image is not stored here.
                loadImage("ico2");
                imgProp = loadImage("prop");
                for (int i = 0; i < Hazard.imageCount; i++) {
                    Image[] tempImage = new Image[Hazard.imageCount];
                    loadImages("m.res", tempImage, Hazard.imageCount, 0, i);
                    Hazard.images[i] = convertImage(tempImage[i]);
                    System.gc();
                }
            } else if (loadPhase == 4) {
                // Phase 4 loads the hero art; many frame slots share one image, and slots not
                // assigned here stay null.
                heroFrames[0] = loadImage("sstand");
                heroFrames[1] = loadImage("swalk");
                heroFrames[2] = loadImage("ssquat");
                heroFrames[3] = heroFrames[0];
                heroFrames[4] = heroFrames[1];
                heroFrames[6] = loadImage("sjump");
                heroFrames[7] = heroFrames[6];
                heroFrames[10] = heroFrames[6];
                heroFrames[11] = heroFrames[6];
                heroFrames[12] = heroFrames[11];
                heroFrames[13] = loadImage("spritedead");
                heroFrames[14] = heroFrames[2];
                heroFrames[17] = heroFrames[0];
                heroFrames[18] = heroFrames[1];
                heroFrames[19] = heroFrames[2];
                heroFrames[22] = heroFrames[6];
                heroFrames[23] = heroFrames[11];
                heroFrames[24] = heroFrames[0];
                heroFrames[25] = heroFrames[1];
                heroFrames[26] = heroFrames[2];
                heroFrames[29] = heroFrames[6];
                heroFrames[30] = heroFrames[11];
                attackBodyImages[0] = loadImage("attackUpBody");
                attackBodyImages[1] = loadImage("attackBottomBody");
                imgWeapon = loadImage("sweapon0");
                heroIcons[0] = heroFrames[2];
                heroIcons[1] = loadImage("injured");
                heroIcons[2] = heroIcons[1];
                imgDead = loadImage("sdead");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After phase 10 the counter reaches 11, which runs checkPrompt, resets to 0 and reports
        // that loading is done.
        if (loadPhase <= 10) {
            loadPhase++;
            if (loadPhase == 11) {
                checkPrompt();
                loadPhase = 0;
                return true;
            }
        }
        return false;
    }
}
