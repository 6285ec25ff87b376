/*
 * Parses the game's text data resources into map, layer, hero, actor and animation tables, copies
 * hero fields to and from canvas fields, loads tile and icon images on demand, and plays looping
 * MIDI music. loadSmsFile walks a resource by two-digit ASCII headers. It allocates and fills only
 * the tables of one requested group and steps past every other group's bytes, with parseShort
 * decoding each four-character value. createHero has to run before any load that fills hero tables
 * (entry numbers 3, 4 and 6), because those writes go through this.hero. loadHeroState and
 * saveHeroState copy the same fifteen values in opposite directions, so the canvas fields act as a
 * working copy of the hero. Image and audio helpers swallow failures and leave an image slot null
 * or the music silent.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Canvas whose fields are the shared state that loadSmsFile fills and that the hero copy methods
 * read and write; it is also registered as its own command listener type.
 */
public final class GameCanvas extends Canvas implements CommandListener {

    int tickCount = 0;
    int stepIndex;
    public int selectionIndex;
    /**
     * This field and the ones below it, through paused, are filled from the hero by loadHeroState
     * and written back by saveHeroState, so edits here reach the hero only after saveHeroState
     * runs.
     */
    public byte direction = 1;
    public int scoreValue;
    public int coinCount;
    public int currentGroup;
    public int manaValue;
    public int levelIndex;
    public int bonusValue;
    public int currentFrame;
    public int poolIndex;
    public int cursorX;
    public int cursorY;
    /**
     * Paired with hero.variantIndex rather than a hero field of the same name.
     */
    public byte selectedItem;
    /**
     * Paired with hero.spriteIndex.
     */
    public byte itemSlot;
    /**
     * Paired with hero.energy, not with scoreValue.
     */
    public int score;
    /**
     * Paired with hero.active.
     */
    public boolean paused;
    public short offsetX;
    public short offsetY;
    public byte[] flags = new byte[flagCount];
    Random random = new Random();
    Vector actorList = new Vector(4);
    Hazard currentActor;
    public boolean canFire = false;
    public boolean fireReady = true;
    public long attackBase;
    public byte defenseBase = 40;
    /**
     * Field initializers run in declaration order, so this starts as 40, the value defenseBase
     * already holds.
     */
    public short attackBonus = (short) defenseBase;
    public short attackEquip;
    public byte defaultState = 0;
    Image[] digitImages = new Image[digitImageCount];
    /**
     * Filled by entry 8 as groupCount rows of entryCount shorts, allocated in full before any row
     * is read.
     */
    public short[][] mapTiles;
    /**
     * Filled by entry 0: per group, a row of entries, each entry being dimB shorts.
     */
    public short[][][] layerData;
    /**
     * Indexed by the tile values in TileMap.tiles; loadTileImages fills slots lazily, and a slot
     * stays null until a tile using it is found.
     */
    public Image[] frameImages = new Image[frameCount];
    /**
     * Passed as the third argument to loadImages for 0.res; tileHeight and blinkRate take that
     * place for 1.res and 2.res.
     */
    public byte tileWidth = 25;
    public byte tileHeight = 24;
    public byte blinkRate = 7;
    /**
     * Indexed by column 6 of each layer entry and filled lazily by loadLayerIcons.
     */
    public Image[] iconImages = new Image[iconCount];
    /**
     * Passed to loadImages for fb0.res; frameImageSizeAlt is passed for fb1.res.
     */
    public byte frameImageSize = 24;
    public byte frameImageSizeAlt = 0;
    /**
     * layerBack is entry 60, layerMid entry 1, layerFront entry 61 and layerTop entry 2, all with
     * the same shape as layerData.
     */
    public short[][][] layerBack;
    public short[][][] layerMid;
    public short[][][] layerFront;
    public short[][][] layerTop;
    public Player2 hero;
    /**
     * pixelData is entry 15, indexMap entry 16, questData entry 45, itemDrops entry 46 and
     * spriteTable entry 47, a four-level table read in the type 4 format.
     */
    public byte[][][] pixelData;
    public short[][] indexMap;
    public byte[][][] questData;
    public byte[][][] itemDrops;
    public byte[][][][] spriteTable;
    /**
     * playMusic does nothing while this is false, which is its default.
     */
    boolean musicOn2;
    /**
     * Static, so one player is shared by every canvas and survives across calls; it is created
     * only on the first playMusic call.
     */
    static Player bgmPlayer;
    /**
     * Stays open as the source the player reads from.
     */
    InputStream resourceStream;

    // ── Resource Data Loading ──

    // Reads a text resource made of two-digit headers and four-character numbers,
    // filling the tables that belong to the requested group and skipping the others.
    private void loadSmsFile(int groupId, String subType) {
        // groupCount, entryCount and dimB hold the sizes from the current table's size header:
        // outer count, second count and innermost width.
        int groupCount = 0;
        int entryCount = 0;
        int dimB = 0;
        // Holds the four characters of one value for parseShort.
        byte[] buffer = new byte[4];
        // This local hides the field of the same name, so loading never changes the field. It
        // starts at -1 so the outer loop runs at least once, since two decimal digits decode to 0
        // through 99.
        int currentGroup = -1;
        int entryNum = 0;
        int dataType = 0;
        DataInputStream dataStream = null;
        int subGroupCount = 0;
        // Stays true until the first table of the requested group is seen. After that, the first
        // header of any other group ends the load, so the file is read only up to the end of that
        // group.
        boolean scanning = true;

        try {
            // subType is the resource path; if it names no resource, getResourceAsStream returns
            // null and the first read throws, landing in the outer catch.
            dataStream = new DataInputStream(this.getClass().getResourceAsStream(subType));

            // Only the first header is read here; from then on the do loop below reads each next
            // header itself and keeps going until it returns or fails.
            while (groupId != currentGroup) {
                byte[] headerBuf = new byte[6];
                dataStream.read(headerBuf);
                // A header is six ASCII digits read in pairs: group, data type and entry number.
                // For example "010208" gives group 1, type 2 and entry 8, which is mapTiles.
                currentGroup = (headerBuf[0] - 48) * 10 + (headerBuf[1] - 48);
                if (groupId == currentGroup) {
                    scanning = false;
                }
                dataType = (headerBuf[2] - 48) * 10 + (headerBuf[3] - 48);
                entryNum = (headerBuf[4] - 48) * 10 + (headerBuf[5] - 48);

                boolean matches;
                // Each pass handles one table: it reads the size header, allocates when the group
                // matches, reads or skips the values, then reads the next table's header.
                do {
                    int headerSize;
                    // The size header is four digits for type 2 (groupCount, entryCount), six for
                    // type 3 (adding dimB) and two for type 4 (count only).
                    if (dataType == 2) {
                        headerSize = 4;
                        headerBuf = new byte[headerSize];
                    } else if (dataType == 3) {
                        headerSize = 6;
                        headerBuf = new byte[headerSize];
                    } else if (dataType == 4) {
                        headerSize = 2;
                        headerBuf = new byte[headerSize];
                    }

                    dataStream.read(headerBuf);
                    groupCount = (headerBuf[0] - 48) * 10 + (headerBuf[1] - 48);
                    // Type 4 gives only a count, which becomes the number of sub-tables; the rest
                    // of that line is skipped up to '\r', plus the byte after it.
                    if (dataType < 4) {
                        entryCount = (headerBuf[2] - 48) * 10 + (headerBuf[3] - 48);
                        if (dataType >= 3) {
                            dimB = (headerBuf[4] - 48) * 10 + (headerBuf[5] - 48);
                        }
                    } else {
                        subGroupCount = groupCount;
                        while (dataStream.read() != '\r') {
                        }
                        dataStream.read();
                    }
                    // Type 4 tables are four levels deep, and every sub-table carries its own
                    // header and size line.
                    if (dataType == 4) {
                        // Allocation and stores happen only for the requested group; for other
                        // groups the same reads still run, so the stream stays in step with the
                        // format.
                        if (groupId == currentGroup) {
                            switch (entryNum) {
                                case 20:
                                    Actor2.frameTable = new byte[groupCount][][][];
                                    break;
                                case 21:
                                    Actor2.moveTable = new byte[groupCount][][][];
                                    break;
                                case 22:
                                    Actor2.effectTable = new byte[groupCount][][][];
                                    break;
                                case 23:
                                    Actor2.pathTable = new byte[groupCount][][][];
                                    break;
                                case 47:
                                    this.spriteTable = new byte[groupCount][][][];
                                    break;
                            }
                        }
                        // Each sub-table header gives a group in its first pair and a sub-entry
                        // number in its last pair, which picks the table; its size line gives the
                        // row count, an unused second count, and the width dimB.
                        for (int g = 0; g < subGroupCount; g++) {
                            byte[] subHeader = new byte[6];
                            dataStream.read(subHeader);
                            // The sub-header's group replaces currentGroup, so every match test
                            // inside this sub-table uses the group written on the sub-header.
                            currentGroup = (subHeader[0] - 48) * 10 + (subHeader[1] - 48);
                            int subType2 = (subHeader[4] - 48) * 10 + (subHeader[5] - 48);
                            byte[] subData = new byte[6];
                            dataStream.read(subData);
                            int subRows = (subData[0] - 48) * 10 + (subData[1] - 48);
                            entryCount = (subData[2] - 48) * 10 + (subData[3] - 48);
                            dimB = (subData[4] - 48) * 10 + (subData[5] - 48);
                            if (groupId == currentGroup) {
                                switch (subType2) {
                                    case 20:
                                        Actor2.frameTable[g] = new byte[subRows][][];
                                        break;
                                    case 21:
                                        Actor2.moveTable[g] = new byte[subRows][][];
                                        break;
                                    case 22:
                                        Actor2.effectTable[g] = new byte[subRows][][];
                                        break;
                                    case 23:
                                        Actor2.pathTable[g] = new byte[subRows][][];
                                        break;
                                    case 47:
                                        this.spriteTable[g] = new byte[subRows][][];
                                        break;
                                }
                            }
                            // Skips the rest of the size line and the byte after '\r' before the
                            // rows start.
                            while (dataStream.read() != '\r') {
                            }
                            dataStream.read();

                            // Each row starts with one character giving its column count: '0' to
                            // '9' give 0 to 9, and 'A' and above give 10 and up, so 'C' is 67 - 65
                            // + 10 = 12.
                            for (int r = 0; r < subRows; r++) {
                                byte bv = dataStream.readByte();
                                int cols = bv >= 'A' ? bv - 'A' + '\n' : bv - 48;
                                // A row with zero columns is never allocated and stays null in the
                                // table.
                                if (groupId == currentGroup && cols != 0) {
                                    switch (subType2) {
                                        case 20:
                                            Actor2.frameTable[g][r] = new byte[cols][dimB];
                                            break;
                                        case 21:
                                            Actor2.moveTable[g][r] = new byte[cols][dimB];
                                            break;
                                        case 22:
                                            Actor2.effectTable[g][r] = new byte[cols][dimB];
                                            break;
                                        case 23:
                                            Actor2.pathTable[g][r] = new byte[cols][dimB];
                                            break;
                                        case 47:
                                            this.spriteTable[g][r] = new byte[cols][dimB];
                                            break;
                                    }
                                }
                                // Each column holds dimB values of four characters each, so a row
                                // of 12 columns with dimB 3 reads 36 values.
                                for (int col = 0; col < cols; col++) {
                                    for (int val = 0; val < dimB; val++) {
                                        dataStream.read(buffer);
                                        if (groupId == currentGroup) {
                                            switch (subType2) {
                                                case 20:
                                                    // The cast keeps only the low byte, so decoded
                                                    // values outside -128 to 127 wrap.
                                                    Actor2.frameTable[g][r][col][val] = (byte) parseShort(buffer);
                                                    break;
                                                case 21:
                                                    Actor2.moveTable[g][r][col][val] = (byte) parseShort(buffer);
                                                    break;
                                                case 22:
                                                    Actor2.effectTable[g][r][col][val] = (byte) parseShort(buffer);
                                                    break;
                                                case 23:
                                                    Actor2.pathTable[g][r][col][val] = (byte) parseShort(buffer);
                                                    break;
                                                case 47:
                                                    this.spriteTable[g][r][col][val] = (byte) parseShort(buffer);
                                                    break;
                                            }
                                        }
                                    }
                                }
                                // Each row ends with a line terminator that is skipped the same
                                // way as the size line's.
                                while (dataStream.read() != '\r') {
                                }

                                dataStream.read();
                            }
                        }
                    } else {
                        // Types 2 and 3 are three-level tables: groupCount rows, each holding
                        // elements of one value (type 2) or dimB values (type 3).
                        if (groupId == currentGroup) {
                            switch (entryNum) {
                                case 0:
                                    this.layerData = new short[groupCount][][];
                                    break;
                                case 1:
                                    this.layerMid = new short[groupCount][][];
                                    break;
                                case 2:
                                    this.layerTop = new short[groupCount][][];
                                    break;
                                case 3:
                                    this.hero.hitboxes = new byte[groupCount][][];
                                    break;
                                case 4:
                                    this.hero.boxSaved = new byte[groupCount][][];
                                    break;
                                case 5:
                                    Player2.stateFrames = new byte[groupCount][];
                                    break;
                                case 6:
                                    this.hero.boxTable = new byte[groupCount][][];
                                    break;
                                case 7:
                                    Player2.stateSizes = new byte[groupCount][];
                                    break;
                                case 8:
                                    // Entries 8 and 9 are allocated here at full size and get no
                                    // per-row allocation below; the row length read later only
                                    // decides how many values go into each row.
                                    this.mapTiles = new short[groupCount][entryCount];
                                    break;
                                case 9:
                                    Actor.triggers = new short[groupCount][entryCount];
                                    break;
                                case 15:
                                    this.pixelData = new byte[groupCount][][];
                                    break;
                                case 16:
                                    this.indexMap = new short[groupCount][];
                                    break;
                                case 24:
                                    Actor2.hitData = new byte[groupCount][][];
                                    break;
                                case 25:
                                    Actor2.offsetData = new byte[groupCount][][];
                                    break;
                                case 26:
                                    Actor2.sizeData = new byte[groupCount][];
                                    break;
                                case 36:
                                    Animation.frameData = new byte[groupCount][][];
                                    break;
                                case 45:
                                    this.questData = new byte[groupCount][][];
                                    break;
                                case 46:
                                    this.itemDrops = new byte[groupCount][][];
                                    break;
                                case 60:
                                    this.layerBack = new short[groupCount][][];
                                    break;
                                case 61:
                                    this.layerFront = new short[groupCount][][];
                                    break;
                                case 65:
                                    Actor2.xPoints = new short[groupCount][];
                                    break;
                                case 66:
                                    Actor2.yPoints = new short[groupCount][];
                                    break;
                                case 67:
                                    Actor2.pointValues = new short[groupCount][];
                                    break;
                            }
                        }
                        // Skips what is left of the size line and the byte after '\r'.
                        while (dataStream.read() != '\r') {
                        }

                        dataStream.read();

                        // Each row opens with one length character decoded as for type 4 rows, for
                        // example '7' gives 7 and 'B' gives 11.
                        for (int g = 0; g < groupCount; g++) {
                            byte bv = dataStream.readByte();
                            int dataLen = bv >= 'A' ? bv - 'A' + '\n' : bv - 48;
                            // A zero-length row is not allocated: it stays null, except in entries
                            // 8 and 9, whose rows were already allocated above.
                            if (groupId == currentGroup && dataLen != 0) {
                                switch (entryNum) {
                                    case 0:
                                        this.layerData[g] = new short[dataLen][dimB];
                                        break;
                                    case 1:
                                        this.layerMid[g] = new short[dataLen][dimB];
                                        break;
                                    case 2:
                                        this.layerTop[g] = new short[dataLen][dimB];
                                        break;
                                    case 3:
                                        this.hero.hitboxes[g] = new byte[dataLen][dimB];
                                        break;
                                    case 4:
                                        this.hero.boxSaved[g] = new byte[dataLen][dimB];
                                        break;
                                    case 5:
                                        Player2.stateFrames[g] = new byte[dataLen];
                                        break;
                                    case 6:
                                        this.hero.boxTable[g] = new byte[dataLen][dimB];
                                        break;
                                    case 7:
                                        Player2.stateSizes[g] = new byte[dataLen];
                                        break;
                                    case 15:
                                        this.pixelData[g] = new byte[dataLen][dimB];
                                        break;
                                    case 16:
                                        this.indexMap[g] = new short[dataLen];
                                        break;
                                    case 24:
                                        Actor2.hitData[g] = new byte[dataLen][dimB];
                                        break;
                                    case 25:
                                        Actor2.offsetData[g] = new byte[dataLen][dimB];
                                        break;
                                    case 26:
                                        Actor2.sizeData[g] = new byte[dataLen];
                                        break;
                                    case 36:
                                        Animation.frameData[g] = new byte[dataLen][dimB];
                                        break;
                                    case 45:
                                        this.questData[g] = new byte[dataLen][dimB];
                                        break;
                                    case 46:
                                        this.itemDrops[g] = new byte[dataLen][dimB];
                                        break;
                                    case 60:
                                        this.layerBack[g] = new short[dataLen][dimB];
                                        break;
                                    case 61:
                                        this.layerFront[g] = new short[dataLen][dimB];
                                        break;
                                    case 65:
                                        Actor2.xPoints[g] = new short[dataLen];
                                        break;
                                    case 66:
                                        Actor2.yPoints[g] = new short[dataLen];
                                        break;
                                    case 67:
                                        Actor2.pointValues[g] = new short[dataLen];
                                        break;
                                }
                            }
                            for (int elem = 0; elem < dataLen; elem++) {
                                // Type 2 reads one value per element; type 3 reads dimB values per
                                // element. A type 3 row of length 3 with dimB 7 reads 21 values,
                                // 84 characters.
                                if (dataType == 2) {
                                    dataStream.read(buffer);
                                    if (groupId == currentGroup) {
                                        switch (entryNum) {
                                            case 5:
                                                Player2.stateFrames[g][elem] = (byte) parseShort(buffer);
                                                break;
                                            case 7:
                                                Player2.stateSizes[g][elem] = (byte) parseShort(buffer);
                                                break;
                                            case 8:
                                                this.mapTiles[g][elem] = parseShort(buffer);
                                                break;
                                            case 9:
                                                Actor.triggers[g][elem] = parseShort(buffer);
                                                break;
                                            case 16:
                                                this.indexMap[g][elem] = parseShort(buffer);
                                                break;
                                            case 26:
                                                Actor2.sizeData[g][elem] = (byte) parseShort(buffer);
                                                break;
                                            case 65:
                                                Actor2.xPoints[g][elem] = parseShort(buffer);
                                                break;
                                            case 66:
                                                Actor2.yPoints[g][elem] = parseShort(buffer);
                                                break;
                                            case 67:
                                                Actor2.pointValues[g][elem] = parseShort(buffer);
                                                break;
                                        }
                                    }
                                } else if (dataType == 3) {
                                    // Layer tables passed to loadLayerIcons need dimB of at least
                                    // 7, since that method reads column 6 of every entry.
                                    for (int v = 0; v < dimB; v++) {
                                        dataStream.read(buffer);
                                        if (groupId == currentGroup) {
                                            switch (entryNum) {
                                                case 0:
                                                    this.layerData[g][elem][v] = parseShort(buffer);
                                                    break;
                                                case 1:
                                                    this.layerMid[g][elem][v] = parseShort(buffer);
                                                    break;
                                                case 2:
                                                    this.layerTop[g][elem][v] = parseShort(buffer);
                                                    break;
                                                case 3:
                                                    this.hero.hitboxes[g][elem][v] = (byte) parseShort(buffer);
                                                    break;
                                                case 4:
                                                    this.hero.boxSaved[g][elem][v] = (byte) parseShort(buffer);
                                                    break;
                                                case 6:
                                                    this.hero.boxTable[g][elem][v] = (byte) parseShort(buffer);
                                                    break;
                                                case 15:
                                                    this.pixelData[g][elem][v] = (byte) parseShort(buffer);
                                                    break;
                                                case 24:
                                                    Actor2.hitData[g][elem][v] = (byte) parseShort(buffer);
                                                    break;
                                                case 25:
                                                    Actor2.offsetData[g][elem][v] = (byte) parseShort(buffer);
                                                    break;
                                                case 36:
                                                    Animation.frameData[g][elem][v] = (byte) parseShort(buffer);
                                                    break;
                                                case 45:
                                                    this.questData[g][elem][v] = (byte) parseShort(buffer);
                                                    break;
                                                case 46:
                                                    this.itemDrops[g][elem][v] = (byte) parseShort(buffer);
                                                    break;
                                                case 60:
                                                    this.layerBack[g][elem][v] = parseShort(buffer);
                                                    break;
                                                case 61:
                                                    this.layerFront[g][elem][v] = parseShort(buffer);
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                            // Skips the row's line end before the next row or the next header.
                            while (dataStream.read() != '\r') {
                            }
                            dataStream.read();
                        }
                    }
                    try {
                        // Reads the next table's header. A match keeps filling; a non-match after
                        // the group has been seen closes the stream and returns, while a non-match
                        // before then keeps skipping.
                        headerBuf = new byte[6];
                        dataStream.read(headerBuf);
                        currentGroup = (headerBuf[0] - 48) * 10 + (headerBuf[1] - 48);
                        if (groupId == currentGroup) {
                            matches = true;
                            scanning = false;
                        } else {
                            matches = false;
                            if (!scanning) {
                                dataStream.close();
                                System.gc();
                                return;
                            }
                        }

                        dataType = (headerBuf[2] - 48) * 10 + (headerBuf[3] - 48);
                        entryNum = (headerBuf[4] - 48) * 10 + (headerBuf[5] - 48);
                    } catch (Exception e) {
                        dataStream.close();
                        System.gc();
                        break;
                    }
                } while (!matches && scanning || matches && !scanning);
            }

            dataStream.close();
        } catch (Exception e) {
            try {
                dataStream.close();
            } catch (Exception el) {
            }
        }
        // Every exit path except the early return above reaches this collection request; that
        // return makes its own request before leaving.
        System.gc();
    }

    /**
     * Decodes four ASCII characters: "0123" gives 123, and a leading '-' negates the next three
     * digits, so "-045" gives -45. That allows -999 to 9999, and the characters are not checked to
     * be digits.
     */
    private static short parseShort(byte[] buf) {
        return buf[0] != '-' ? (short) ((buf[0] - '0') * 1000 + (buf[1] - '0') * 100 + (buf[2] - '0') * 10 + (buf[3] - '0')) : (short) (-((buf[1] - '0') * 100 + (buf[2] - '0') * 10 + (buf[3] - '0')));
    }

    // ── Hero Setup ──

    public final void createHero(byte defaultState, int currentIndex) {
        // Spawn coordinates come from Player2.spawnPoints indexed by state and index, with [0] and
        // [1] as the two constructor arguments; the parameter defaultState hides the field of the
        // same name. It replaces any earlier hero, so tables loaded into that hero must be loaded
        // again afterwards.
        this.hero = new Player2(Player2.spawnPoints[defaultState][currentIndex][0], Player2.spawnPoints[defaultState][currentIndex][1]);
    }

    /**
     * Copies the hero's values into the canvas fields; call it after createHero and before code
     * that reads or changes those fields.
     */
    public final void loadHeroState() {
        this.direction = this.hero.direction;
        this.scoreValue = this.hero.scoreValue;
        this.coinCount = this.hero.coinCount;
        this.currentGroup = this.hero.currentGroup;
        this.manaValue = this.hero.manaValue;
        this.levelIndex = this.hero.levelIndex;
        this.bonusValue = this.hero.bonusValue;
        this.currentFrame = this.hero.currentFrame;
        this.poolIndex = this.hero.poolIndex;
        this.cursorX = this.hero.cursorX;
        this.cursorY = this.hero.cursorY;
        this.selectedItem = this.hero.variantIndex;
        this.itemSlot = this.hero.spriteIndex;
        this.score = this.hero.energy;
        this.paused = this.hero.active;
    }

    /**
     * Writes back the same fifteen pairs that loadHeroState reads, so any new mirrored field has
     * to be added to both methods.
     */
    public final void saveHeroState() {
        this.hero.direction = this.direction;

        this.hero.scoreValue = this.scoreValue;

        this.hero.coinCount = this.coinCount;

        this.hero.currentGroup = this.currentGroup;

        this.hero.manaValue = this.manaValue;

        this.hero.levelIndex = this.levelIndex;

        this.hero.bonusValue = this.bonusValue;
        this.hero.currentFrame = this.currentFrame;
        this.hero.poolIndex = this.poolIndex;

        this.hero.cursorX = this.cursorX;

        this.hero.cursorY = this.cursorY;
        this.hero.variantIndex = this.selectedItem;

        this.hero.spriteIndex = this.itemSlot;

        this.hero.energy = this.score;

        this.hero.active = this.paused;
    }

    // ── Image Utilities ──

    private static Image loadImage(String spriteName) {
        // Builds the path as "/" + name + ".png", so "hero" becomes "/hero.png"; a failure returns
        // null instead of throwing.
        Image sprite = null;
        try {
            sprite = Image.createImage("/" + spriteName + ".png");
        } catch (Exception e) {
        }
        return sprite;
    }

    /**
     * Returns null if Image.createImage(Image) throws, so callers must check for null.
     */
    private static Image copyImage(Image img) {
        Image result = null;
        try {
            result = Image.createImage(img);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Tile values pick an image bank: 1 to 24 from 0.res with base 0, 25 to 48 from 1.res with
     * base 25, and 49 to 72 from 2.res with base 49. For example, tile 30 loads through 1.res with
     * base 25. Zero means no image, and values above 72 load nothing. Any exception abandons the
     * rest of the scan silently.
     */
    private void loadTileImages() {
        try {
            int spriteIndex = 0;
            for (int row = 0; row < TileMap.tiles.length; row++) {
                for (int col = 0; col < TileMap.tiles[row].length; col++) {
                    spriteIndex = TileMap.tiles[row][col];
                    if (spriteIndex != 0 && this.frameImages[spriteIndex] == null) {
                        if (spriteIndex <= 24) {
                            this.loadImages("0.res", this.frameImages, this.tileWidth, 0, spriteIndex);
                        } else if (spriteIndex <= 48) {
                            this.loadImages("1.res", this.frameImages, this.tileHeight, 25, spriteIndex);
                        } else if (spriteIndex <= 72) {
                            this.loadImages("2.res", this.frameImages, this.blinkRate, 49, spriteIndex);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Column 6 of each layer entry picks an icon: 0 to 24 from fb0.res with base 0, and 25 to 48
     * from fb1.res with base 25. Unlike tile values, 0 is loaded here. A null argument does
     * nothing, and any exception stops the scan silently.
     */
    private void loadLayerIcons(short[][][] layerData) {
        try {
            if (layerData != null) {
                for (int group = 0; group < layerData.length; group++) {
                    for (int sub = 0; sub < layerData[group].length; sub++) {
                        short tileRef = layerData[group][sub][6];
                        if (this.iconImages[tileRef] == null) {
                            if (tileRef <= 24) {
                                this.loadImages("fb0.res", this.iconImages, this.frameImageSize, 0, tileRef);
                            } else if (tileRef <= 48) {
                                this.loadImages("fb1.res", this.iconImages, this.frameImageSizeAlt, 25, tileRef);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    // ── Audio ──

    private void playMusic(String musicName) {
        // While music is off, no player is created or started, so turning musicOn2 on later takes
        // effect only on the next call.
        if (!this.musicOn2) {
            return;
        }
        try {
            // The first call builds a MIDI player from "/" + musicName and loops it without end
            // (-1). Later calls ignore musicName and only restart the existing player, so a
            // different track never plays while bgmPlayer is set.
            if (bgmPlayer == null) {
                resourceStream = this.getClass().getResourceAsStream("/" + musicName);
                bgmPlayer = Manager.createPlayer(resourceStream, "audio/midi");
                bgmPlayer.setLoopCount(-1);
                bgmPlayer.start();
            } else if (bgmPlayer.getState() >= 100) {
                bgmPlayer.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stopping keeps bgmPlayer set, so a later playMusic call resumes it through start rather than
     * building a new player; a failure is printed and otherwise ignored.
     */
    public final void stopMusic() {
        try {
            if (bgmPlayer != null) {
                bgmPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
