/*
 * Declares a full-screen game canvas that also receives soft-key commands. It holds the game's
 * state and its fixed content tables: help and story text, item names, descriptions and stats,
 * drop, map, spawn and stage tables, plus images, fonts, counters and save-store handles. Field
 * initializers and three instance-initializer blocks run in declaration order when an instance is
 * built, so each array sized from an earlier byte field gets that field's starting value. The one
 * method reads a bundled text resource into authCode.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas
implements CommandListener {

	/**
	 * Stays null until loadSmsText assigns the decoded resource text.
	 */
	String authCode = null;
	int flagCount = 0;
	boolean stackChoice;
	RecordStore recordStore;
	Form form;
	public byte gameMode;

	public static int
                    	FACING_LEFT  = -1,
                    	FACING_RIGHT =  0,
                    	FACING_BOTH  =  1;
	public static int
	                    MODE_PAUSE  =  2;

	public Image imgBackground;

	public Image 	badgeIcon;
	public Image panelImage;
	public Image iconImage;

	int frameCounter;

	int helpLinesPerPage;
	int cameraX;
	int cameraY = 5;
	/** help menu text*/
	public String[] storyTexts = {
        "游戏简介:|",
        "这是一个充满死亡气息的城堡，昔日的辉煌只留下历史的残片。强大的不死生物盘踞在这个黑暗的领地，直到有一天，神秘的古堡再次被人打开。。。|",
        "游戏玩法：|",
        "玩家必须杀死城堡内的怪物首领，在探索古堡的过程中，玩家可以打死怪物获得一些特殊的魂魄，装备魂魄以后就可能获得特殊的能力，有的是可以增加防御，有的是可以增加攻击，有的则可以使玩家在空中再次跳跃，通过这个能力，玩家可以到达原来不能到达的地方。玩家可以在古堡中发现一些武器、防具和道具，可以通过中间菜单装备或者使用。|",
        "操作方法：|",
		"左软键：主菜单/游戏中菜单/读取档案/存储档案/传送选择确定/游戏中调出菜单|",
		"右软键：游戏帮助返回/声音设置返回/游戏中菜单返回/跳过游戏剧情介绍/读取存储传送界面返回|",
		"方向键左/数字键4：人物向左/菜单选择向左/声音开关切换|",
        "方向键右/数字键6：人物向右/菜单选择向右/声音开关切换|",
        "方向键上/数字键2：跳跃/菜单向上选择|",
        "方向键下/数字键8：下蹲/菜单向下选择|",
        "数字键1：左斜跳|",
        "数字键3：右斜跳|",
        "数字键5/确定键：攻击|",
        "数字键9:魔法|", "存储说明:|",
        "玩家只能在安全的通道可以存储游戏进度,但是可以在任何地方读取进度|"
    };
	/**
	 * Eleven rows of seven bytes each.
	 */
	public byte[][] mapLayout =
        {
		{ 0x02, 0x14, 0x44, 0x14, 0x12, 0, 2 },
		{ 0x0, 0x06, 0x00, 0x14, 0x14, 0, 0 },
		{ 0x01, 0x42, 0x0C, 0x14, 0x14, 0, 0 },
		{ 0x01, 0x45, 0x00, 0x10, 0x14, 2, 0 },
		{ 0x02, 0x60, 0x14, 0x14, 0x11, 0, 3 },
		{ 0x01, 0x06, 0x00, 0x14, 0x14, 0, 0 },
		{ 0x01, 0x01, 0x00, 0x14, 0x0F, 0, 5 },
		{ 0x02, 0x2D, 0x07, 0x14, 0x11, 0, 3 },
		{ 0x01, 0x00, 0x00, 0x0A, 0x0A, 5, 5 },
		{ 0x01, 0x0A, 0x0E, 0x14, 0x0B, 0, 9 },
		{ 0x01, 0x02, 0x00, 0x14, 0x14, 0, 0 } };
	public boolean active;
	public long elapsedTime;
	public int selectedItem2;
	public int confirmChoice;
	public boolean dialogOpen2, alertOpen;
	public byte returnState;
	public int curHealth;
	public int curMana;

	public int attackPower, defensePower;
	public int spriteIndex;
	public boolean keysLocked;

	public byte startTile = 23;

	public short[][] entries;
	{
		// Assigned in an instance initializer, which runs in textual order with the field
		// initializers before any constructor body; six rows of five shorts.
		entries = new short[][] {
			{ 0x12, 0xE0, 130, 1, 0 },
			{ 0x13, 0xE0, 115, 1, 0 },
			{ 0x17, 128, 94, 0x02, 0 },
			{ 0x17, 96, 238, 4, 0 },
			{ 0x17, 484, 94, 0x01, 0 },
			{ 0x17, 544, 238, 3, 0 } };
	}

	public boolean showingText;
	public String introText = "狼人伯爵:怎么可能,我怎么会给打败,啊!"; // 对话文字
	public byte direction = 1;
	public int scoreValue;
	public int coinCount;
	public int currentGroup;
	public int manaValue;
	public int levelIndex;
	public int rowCount;
	public int currentFrame;
	public int poolIndex;
	public int cursorX, cursorY;
	public byte selectedItem, itemSlot;

	public int score;
	public boolean paused;
	public int bossCounter;
	public boolean bossActive;
	public byte savedSlot;
	public short playerX;
	public short playerY;
	public boolean dialogOpen;
	public long itemMessageStart;
	public byte dropRate = 0x02;
	public Vector actionQueue = new Vector(0x04);

	public boolean dirty;
	public byte jumpLevel = 2;
	public long lastHitTime;
	public boolean musicOn = true;
	public byte fontSizeA = 2;
	public byte fontSizeB = 2;
	public int scrollOffset;
	public byte scrollSpeed = 10;

	public byte nextState;

	public boolean menuVisible;
    public byte inventoryPage, equipIndex;


	/**
	 * The first element of each row is a number held as a string; the rest are one or two speech
	 * lines, each prefixed with the speaker's name and a colon. The first row has only one speech
	 * line.
	 */
	public String[][] dialogueLines =
	{
		{ "2", "恶魔猎手杰克:这里笼罩着很强大的黑暗力量,一定要小心." },
		{ "19", "骷髅将军:该死的人类,你居然敢闯入我的领地,你的头颅将是我的收藏品.", "恶魔猎手杰克:黑暗的堕落者,回归你该去的地方,接受神的审判!" },
		{ "18", "僵尸王:新鲜的活人,我喜欢你的味道!", "恶魔猎手杰克:你这个恶魔,我将摧毁你的灵魂!" },
		{ "23", "狼人伯爵:没想到你居然能走到这里,我将收割你的灵魂,让你在恐惧中永生!", "恶魔猎手杰克:没想到是可以四分身的狼人,不过今天就是你的末日!" } };

	public byte inventorySize = 26;
	/**
	 * Sized from inventorySize when the object is built, so it holds 26 entries; changing
	 * inventorySize later does not resize it.
	 */
	public byte[] flags = new byte[inventorySize];
	Random random = new Random();
	Vector actorList = new Vector(0x04);
	Hazard currentActor;
	public boolean canFire = false;


	public boolean fireReady = true;
	public long attackBase;
	public byte defenseBase = 0x28;
	/**
	 * Starts as defenseBase widened to a short, 0x28 = 40.
	 */
	public short attackBonus = defenseBase;
	public short attackEquip;
	public short comboCount;
	public short defenseEquip;

	public byte defaultState = 0;
    /**
     * Copies defaultState, 0, once at construction; the two fields are independent afterwards.
     */
    public int currentState = defaultState;
	public int heroState = -1;
	public int baseX = -1;
	public int baseY = -1;

	/**
	 * Index-aligned with weaponNames and itemDescriptions, 21 rows each. The second value matches
	 * the number in the description, e.g. row 2 holds 0x4B = 75 beside "攻击75的剑" and row 17 holds
	 * 0x32 = 50 beside "恢复50点生命". Rows 0–5 share first value 0 and rows 6–10 share 1. Row 11 has
	 * only one element, so reading its index 1 throws ArrayIndexOutOfBoundsException.
	 */
	public short[][] itemStats =
	{
		{ 0x0, 0x28 },
		{ 0x0, 0x32 },
		{ 0x0, 0x4B },
		{ 0x0, 0x5A },
		{ 0x0, 0x64 },
		{ 0x0, 0x78 },
		{ 0x1, 0x0A },
		{ 0x1, 0x0F },
		{ 0x1, 0x14 },
		{ 0x1, 0x1E },
		{ 0x1, 0x28 },
		{ 0x2 },
		{ 0x3, 0x0 },
		{ 0x5, 0x14 },
		{ 0x4, 0x14 },
		{ 0x3, 0x1 },
		{ 0x3, 0x2 },
		{ 0x6, 0x32 },
		{ 0x6, 0x64 },
		{ 0x7, 0x32 },
		{ 0x7, 0x64 } };

	/**
	 * Eleven rows, and row 3 is empty, so a loop over it does nothing. Every pair's first value
	 * lies in 0–20, the index range of the item tables above.
	 */
	public byte[][][] dropTable =
	{
		{ { 0x0C, 0x64 } },
		{ { 0x0F, 0x1E }, { 0x04, 0x14 }, { 0x12, 0x64 } },
		{ { 0x0B, 0x1E }, { 0x0C, 0x64 }, { 0x11, 0x03 } },
		{  },
		{ { 0x13, 0x03 } },
		{ { 0x0A, 0x1E }, { 0x0F, 0x1E }, { 0x12, 0x1E }, { 0x14, 0x1E } },
		{ { 0x0B, 0x64 } },
		{ { 0x10, 0x1E }, { 0x05, 0x14 }, { 0x12, 0x64 } },
		{ { 0x0D, 0x03 } },
		{ { 0x11, 0x03 } },
		{ { 0x0E, 0x03 } } };

	/**
	 * Each row lists item indices: 0–5, 6–10, 17–20 and 11–16. Together they cover all 21 items
	 * once.
	 */
	public byte[][] groupTable =
	{
		{ 0, 1, 2, 3, 4, 5 },
		{ 6, 7, 8, 9, 10 },
		{ 17, 18, 19, 20 },
		{ 11, 12, 13, 14, 15, 16 } };

	public String[] weaponNames =
	{
		"钢剑",
		"长刀",
		"影刃",
		"妖炼",
		"碧魔",
        "噬心",
		"风衣",
		"皮甲",
		"铁甲",
		"风雷战甲",
		"龙鳞铠",
		"飞鳞",
		"火息术",
		"土甲",
		"雷暴",
		"星辰术",
		"风刃术",
		"草药",
		"血魂",
		"秘药",
		"精魄" };

	public String[] itemDescriptions =
	    {
		"攻击40的剑",
		"攻击50的剑",
		"攻击75的剑",
		"攻击90的剑",
		"攻击100的剑",
		"攻击120的剑",
		"防御10",
		"防御15",
		"防御20",
		"防御30",
		"防御40",
		"可以使用2段跳",
		"使用元素之火制造一个火球灼烧敌人",
		"防御提高20",
		"攻击提高20",
		"使用星空传送召唤出一个火焰攻击敌人",
		"召唤自然之风形成锋利的刀刃攻击敌人",
		"恢复50点生命",
		"恢复100点生命",
		"恢复50点魔法",
		"恢复100点魔法" };

	public String helpText = "道具说明:\n";

	public Image imgProp;

	public Vector bullets = new Vector(0x05);
	public Vector armorList = new Vector(0x05);
	public Vector accessoryList = new Vector(0x05);
	public Vector accessoryIds = new Vector(0x05);
	public Vector charmIds = new Vector(0x05);

	public Animation currentBullet;

	/**
	 * Seventeen rows. The empty new short[0][] rows give zero-length loops. In each five-value
	 * entry, the fourth value is an item index, and the third is the groupTable row that holds it.
	 * For example, { 1088, 149, 2, 18, 0 } pairs item 18 with row 2, which contains 17–20.
	 */
	public short[][][] mapData =
	    {
		new short[0][],
		new short[0][],
		{ { 1088, 266, 0, 1, 0 } },
		{ { 0x00B6, 90, 1, 6, 0 },
		  { 1088, 149, 2, 18, 0 } },
		{ { 288, 181, 2, 20, 0 },
		  { 294, 389, 2, 17, 0 } },
		{ { 398, 85, 2, 19, 0 },
		  { 586, 389, 2, 17, 0 } },
		{ { 800, 213, 2, 17, 0 } },
		{ { 40, 154, 0, 2, 0 } },
		{ { 40, 154, 1, 7, 0 } },
		new short[0][],
		new short[0][],
		new short[0][],
		{ { 164, 154, 0, 3, 0 } },
		{ { 454, 74, 1, 8, 0 },
		  { 788, 117, 2, 20, 0 } },
		{ { 160, 85, 2, 18, 0 },
		  { 960, 245, 2, 17, 0 } },
		{ { 200, 202, 1, 9, 0 },
		  { 480, 117, 2, 17, 0 } },
		{ { 512, 69, 2, 19, 0 },
		  { 960, 149, 2, 17, 0 } } };

	public Actor2 currentEnemy;
	public Vector enemies = new Vector(0x05);

	/**
	 * Nineteen pairs whose first values never decrease, running from 0 to 10.
	 */
	public byte[][] skillTable =
	{
		{ 0, 0 },
		{ 0, 1 },
		{ 0, 2 },
		{ 1, 0 },
		{ 1, 1 },
		{ 2, 1 },
		{ 3, 1 },
		{ 4, 1 },
		{ 4, 2 },
		{ 5, 1 },
		{ 5, 4 },
		{ 6, 1 },
		{ 6, 2 },
		{ 7, 1 },
		{ 7, 2 },
		{ 7, 4 },
		{ 8, 1 },
		{ 9, 1 },
		{ 10, 1 } };

	public Image backgroundImage;
	public Image frameImage;
	public Image imgLogo;

	public int mapOffsetX;
	public int listIndex;
	public String hintText;
	public int hintTimer;

	public int menuFocus;
	public int blinkPhase;
	/**
	 * Index-aligned with equipmentNamePartsB; joining entry i of each gives a two-character label,
	 * e.g. "武" + "器".
	 */
	public String[] equipmentNamePartsA =
	{
		"武",
		"防",
		"道",
		"魂",
		"系" };
	public String[] equipmentNamePartsB =
	{
		"器",
		"具",
		"具",
		"魄",
		"统" };

	public byte volumeLevel = 1;

	public byte spriteCount = 3;
	/**
	 * Length is taken from spriteCount at construction, giving 3 slots.
	 */
	Image[] digitImages = new Image[spriteCount];
	Actor currentPlatform;
	public Vector dropList = new Vector(5);
	public short platformX, platformY;

	public short[][] mapTiles;
	public Image[] attackBodyImages = new Image[3];
	public Image imgWeapon;
	public short[][][] layerData;
	boolean anyVisible;

	public TileMap currentZone;
	public byte frameCount = 56;
	/**
	 * Sized from frameCount, so it has 56 slots.
	 */
	public Image[] frameImages = new Image[frameCount];

	public byte tileWidth = 25;
	public byte tileHeight = 24;

	public byte blinkRate = 7;
	public byte iconCount = 24;
	/**
	 * Sized from iconCount, so it has 24 slots.
	 */
	public Image[] iconImages = new Image[iconCount];
	public byte frameImageSize = 24;
	public byte frameImageSizeAlt = 0x0;

	public short[][][] layerBack = null;
	public short[][][] layerMid = null;
	public short[][][] layerFront = null;
	public short[][][] layerTop = null;
	public byte bannerCount = 2;
	/**
	 * Sized from bannerCount, so it has 2 slots.
	 */
	public Image[] bannerImages = new Image[bannerCount];
	public short[][] stageConfig;
	{
		// Eight rows of nine shorts, built in an instance initializer alongside the field
		// initializers.
		stageConfig = new short[][] {
			{ 2, 0, 0, 0, 240, 320, 40, 40, 80 }, { 3, 0, 0, 0, 240, 320, 40, 40, 80 },
			{ 0x0C, 0, 0, 0, 240, 208, 8, 128, 200 }, { 0x0D, 0, 0, 0, 240, 320, 0, 104, 0x0090 },
			{ 0x0D, 0, 0, 110, 240, 320, 24, 64, 0x0068 }, { 0x10, 0, 0, 0, 240, 320, 0, 104, 0x0090 },
			{ 0x10, 0, 0, 0x006E, 240, 320, 24, 64, 0x0068 }, { 0x13, 0, 0, 0, 240, 0x00D0, 8, 128, 200 } };
	}

	Image splashImageA;
	Image splashImageB;
	Image splashImageC;
	long lastTick;
	boolean canScroll = true;
	public boolean soundOn = true;
	public Image cachedImage;
	public Player2 hero;
	public Image[] heroFrames = new Image[40];
	public Image[] heroIcons = new Image[3];
	public Image imgDead;
	public byte[][][] pixelData;
	public short[][] indexMap;

	/**
	 * Ragged rows. The first row has six entries, four of them empty, and the other two rows have
	 * two entries each.
	 */
	public byte[][][] enemySpawnTable =
        {
            { {  },
              {  },
              {  },
              {  },
              { 7, 3, 4 },
              { 7, 3, 4 } },
              { { 5, 6, 3 },
		        { 5,5, 3 } },
		      { { 5, 6, 3 },
		        { 5,5, 3 } }
		};

	/**
	 * Row lengths match the entry counts of enemySpawnTable's rows: 6, 2 and 2.
	 */
	public short[][] spawnCoordinates =
	    {
		{ 0, 0, 0, 0, 0x75, 0x8F },
		{ 0x00, 0x19 },
		{ 0x00, 0x19 } };

	public byte[][] triggerTable;
	public byte[][][] questData;
	public byte[][] npcTable;

	public byte[][][] itemDrops;
	public byte[][][] shopData;
	public byte[][][][] spriteTable;
	public Midlet midlet;
	public byte defaultSlot = 2;
	/**
	 * Copies defaultSlot, 2, once at construction.
	 */
	public byte activeSlot = defaultSlot;

	public int screenWidth;
	public int screenHeight;
	/**
	 * MIDP constants: face 0 is FACE_SYSTEM, style 1 is STYLE_BOLD, and sizes 8 and 16 are
	 * SIZE_SMALL and SIZE_LARGE.
	 */
	Font smallFont = Font.getFont( 0 , 1 , 8 );
	Font largeFont = Font.getFont( 0 , 1 , 16 );
	byte loadPhase;
	boolean altLayout;
	RecordStore saveStore;
	byte[] stateIds =
	    {
        1, 24, 25 };
	byte cursorPos;
	Image cachedImageA;

	Image arrowImage;

	short[][] buttonPositions;
	{
		buttonPositions = new short[][] {
				{ 64, 110 } };
	}
	byte[][] menuKeys;

	byte[] arrowOffsets;

	byte arrowGap;

	public byte[][] pauseMenuKeys;
	public String[] menuItems;

	public byte currentListType;

	public byte[][] listItemIds;

	public byte[][] inventoryKeys;
	boolean musicOn2;
	/**
	 * Static, so one player reference is shared by every GameCanvas instance.
	 */
	static Player musicPlayer;

	InputStream resourceStream;
	String musicFile;
	String[] aboutLines;
	boolean fireHeld;
	boolean escapeDone;
	boolean stageCleared2;

	int lastKey;

	public byte state,
 previousState;

	public String creditsText;
	public String endingText;
	Image[] cursorImages;

	Command backCommand;
	Command buyCommand;

	/** Reads the bytes of the resource /sms.txt into authCode. */
	private void loadSmsText() {
		DataInputStream dataInputStream = null;
		// Counts the bytes stored so far and becomes the length of the final string's byte array.
		int i = 0;
		// Fixed scratch buffer, so at most 100 bytes are kept. A 101st byte raises an index
		// exception, which the catch below handles with i left at 100.
		byte buf2[] = new byte[100];
		try {
			dataInputStream = new DataInputStream(getClass().getResourceAsStream("/sms.txt"));
			int b = 0;
			// DataInputStream.readByte signals the end of the stream by throwing EOFException. The
			// loop therefore leaves through the catch block once every byte has been read.
			while ((b = dataInputStream.readByte()) != -1) {
				buf2[i] = (byte) b;
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// The stream is closed only on this exception path.
				dataInputStream.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		// Copies exactly the first i bytes, so no unused zero bytes from the 100-byte buffer reach
		// the string; for example, a 12-byte resource gives a 12-byte array.
		byte[] buf1 = new byte[i];
		for (int j = 0; j < i; j++) {
			buf1[j] = buf2[j];
		}
		// The String(byte[]) constructor decodes with the platform's default character encoding.
		authCode = new String(buf1);
		System.out.println(authCode);
	}

}
