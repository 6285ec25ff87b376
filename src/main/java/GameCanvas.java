/*
 * Declares a full-screen game canvas that also receives soft-key commands. It holds the game's
 * state and its fixed content tables: help and story text, item names, descriptions and stats,
 * drop, map, spawn and stage tables, plus images, fonts, counters and save-store handles. Field
 * initializers and three instance-initializer blocks run in declaration order when an instance is
 * built, so each array sized from an earlier byte field gets that field's starting value. The one
 * method reads a bundled text resource into authCode.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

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
	public byte stateBeforePause;

	public static int
                    	FACING_LEFT  = -1,
                    	FACING_RIGHT =  0,
                    	FLIP_VERTICAL  =  1;
	public static int
	                    FLIP_BOTH  =  2;

	public Image levelLabelImage;

	public Image 	badgeIcon;
	public Image manaLabelImage;
	public Image healthLabelImage;

	int helpPage;

	int helpLinesPerPage;
	int helpMarginX;
	int helpLineGap = 5;
	/** help menu text*/
	public String[] helpLines = {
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
	public byte[][] enemyPortraitRects =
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
	public boolean saveHintShown;
	public long saveHintStart;
	public int loadPromptChoice;
	public int savePromptChoice;
	public boolean loadPromptOpen, savePromptOpen;
	public byte returnState;
	public int enemyHealth;
	public int enemyMana;

	public int enemyMaxHealth, enemyMaxMana;
	public int enemyType;
	public boolean enemyStatusShown;

	public byte finalBossSlot = 23;

	public short[][] killCounters;
	{
		// Assigned in an instance initializer, which runs in textual order with the field
		// initializers before any constructor body; six rows of five shorts.
		killCounters = new short[][] {
			{ 0x12, 0xE0, 130, 1, 0 },
			{ 0x13, 0xE0, 115, 1, 0 },
			{ 0x17, 128, 94, 0x02, 0 },
			{ 0x17, 96, 238, 4, 0 },
			{ 0x17, 484, 94, 0x01, 0 },
			{ 0x17, 544, 238, 3, 0 } };
	}

	public boolean bossDefeated;
	public String bossDefeatLine = "狼人伯爵:怎么可能,我怎么会给打败,啊!"; // 对话文字
	public byte direction = 1;
	public int savedHealth;
	public int savedMana;
	public int savedMaxHealth;
	public int savedMaxMana;
	public int savedLevel;
	public int savedExperience;
	public int savedBaseAttack;
	public int savedBaseDefense;
	public int savedSpeed, savedMaxExperience;
	public byte savedVariantIndex, savedSpellType;

	public int savedLastLevelUpExperience;
	public boolean savedCanDoubleJump;
	public int crystalPromptChoice;
	public boolean crystalPromptOpen;
	public byte teleportSlot;
	public short teleportX;
	public short teleportY;
	public boolean itemMessageShown;
	public long itemMessageStart;
	public byte itemMessageSeconds = 0x02;
	public Vector itemMessageQueue = new Vector(0x04);

	public boolean levelUpShown;
	public byte levelUpSeconds = 2;
	public long levelUpTime;
	public boolean musicOn = true;
	public byte scrollLineGap = 2;
	public byte scrollStep = 2;
	public int scrollOffset;
	public byte scrollSpeed = 10;

	public byte nextState;

	public boolean dialogueShown;
    public byte dialogueIndex, dialogueLineIndex;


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

	public byte roomCount = 26;
	/**
	 * Sized from roomCount when the object is built, so it holds 26 entries; changing
	 * roomCount later does not resize it.
	 */
	public byte[] dialogueSeen = new byte[roomCount];
	Random random = new Random();
	Vector hazards = new Vector(0x04);
	Hazard currentHazard;
	public boolean canFire = false;


	public boolean fireReady = true;
	public long lastSpellTime;
	public byte initialWeaponAttack = 0x28;
	/**
	 * Starts as initialWeaponAttack widened to a short, 0x28 = 40.
	 */
	public short weaponAttack = initialWeaponAttack;
	public short attackEquip;
	public short armorDefense;
	public short defenseEquip;

	public byte defaultWeaponRow = 0;
    /**
     * Copies defaultWeaponRow, 0, once at construction; the two fields are independent afterwards.
     */
    public int equippedWeaponRow = defaultWeaponRow;
	public int equippedArmorRow = -1;
	public int consumableRow = -1;
	public int equippedSoulRow = -1;

	/**
	 * Index-aligned with itemNames and itemDescriptions, 21 rows each. The second value matches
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

	public String[] itemNames =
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

	public Vector pickups = new Vector(0x05);
	public Vector weaponIds = new Vector(0x05);
	public Vector armorIds = new Vector(0x05);
	public Vector consumableIds = new Vector(0x05);
	public Vector soulIds = new Vector(0x05);

	public Animation currentPickup;

	/**
	 * Seventeen rows. The empty new short[0][] rows give zero-length loops. In each five-value
	 * entry, the fourth value is an item index, and the third is the groupTable row that holds it.
	 * For example, { 1088, 149, 2, 18, 0 } pairs item 18 with row 2, which contains 17–20.
	 */
	public short[][][] roomItems =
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
	public byte[][] enemyImageTable =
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

	public Image heroStatusFrame;
	public Image enemyStatusFrame;
	public Image hudGlyphImage;

	public int menuTab;
	public int listIndex;
	public String hintText;
	public int hintOffset;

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

	public byte keyRepeatMode = 1;

	public byte mapObjectImageCount = 3;
	/**
	 * Length is taken from mapObjectImageCount at construction, giving 3 slots.
	 */
	Image[] mapObjectImages = new Image[mapObjectImageCount];
	Actor currentMapObject;
	public Vector mapObjects = new Vector(5);
	public short fallingPlatformContact, movingPlatformContact;

	public short[][] mapObjectData;
	public Image[] attackBodyImages = new Image[3];
	public Image imgWeapon;
	public short[][][] slopeBoxes;
	boolean anyVisible;

	public TileMap currentZone;
	public byte tileImageCount = 56;
	/**
	 * Sized from tileImageCount, so it has 56 slots.
	 */
	public Image[] tileImages = new Image[tileImageCount];

	public byte tileFile0Count = 25;
	public byte tileFile1Count = 24;

	public byte tileFile2Count = 7;
	public byte layerImageCount = 24;
	/**
	 * Sized from layerImageCount, so it has 24 slots.
	 */
	public Image[] layerImages = new Image[layerImageCount];
	public byte layerFile0Count = 24;
	public byte layerFile1Count = 0x0;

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
	public Image currentHeroImage;
	public Player2 hero;
	public Image[] heroFrames = new Image[40];
	public Image[] hurtImages = new Image[3];
	public Image imgDead;
	public byte[][][] frameInsets;
	public short[][] frameSourceX;

	/**
	 * Ragged rows. The first row has six entries, four of them empty, and the other two rows have
	 * two entries each.
	 */
	public byte[][][] hurtFrameInsets =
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
	 * Row lengths match the entry counts of hurtFrameInsets' rows: 6, 2 and 2.
	 */
	public short[][] hurtFrameSourceX =
	    {
		{ 0, 0, 0, 0, 0x75, 0x8F },
		{ 0x00, 0x19 },
		{ 0x00, 0x19 } };

	public byte[][] upperBodyRects;
	public byte[][][] upperBodyRectSets;
	public byte[][] lowerBodyRects;

	public byte[][][] lowerBodyRectSets;
	public byte[][][] weaponRects;
	public byte[][][][] weaponRectSets;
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
	boolean hasSavedGame;
	RecordStore saveStore;
	byte[] saveRooms =
	    {
        1, 24, 25 };
	byte cursorPos;
	Image menuBackgroundImage;

	Image arrowImage;

	short[][] buttonPositions;
	{
		buttonPositions = new short[][] {
				{ 64, 110 } };
	}
	byte[][] mainMenuLabels;

	byte[] arrowOffsets;

	byte arrowGap;

	public byte[][] mainMenuActions;
	public String[] menuItems;

	public byte currentListType;

	public byte[][] systemMenuLabels;

	public byte[][] systemMenuActions;
	boolean musicEnabled;
	/**
	 * Static, so one player reference is shared by every GameCanvas instance.
	 */
	static Player musicPlayer;

	InputStream resourceStream;
	String musicFile;
	String[] aboutLines;
	boolean sidewaysHeld;
	boolean doubleJumpUsed;
	boolean keyRepeatActive;

	int lastKey;

	public byte state,
 previousState;

	public String introStoryText;
	public String endingText;
	Image[] sharedImages;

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

	/*
	 * Runs the main canvas of a small MIDP game. The constructor loads the shared artwork, creates the
	 * hero and wraps the help text; updateLoading is then called once per frame to load a level in
	 * numbered phases while drawing a progress bar. Images come from packed resource files read by
	 * loadImages, which parses a text header of byte sizes and decodes one chosen blob per call. Level
	 * data lives in static arrays of Actor2, Hazard and Player2 as well as in this canvas's map and
	 * layer fields, so the phase order matters: map data and camera limits come before enemies, layers
	 * and hero frames. hideNotify and the state field handle the canvas being hidden.
	 */


    public GameCanvas(Midlet midlet) {
        this.mainMenuLabels = new byte[][]{{0, 5, 6, 7, 8}, {0, 3, 5, 6, 7, 8}};
        this.arrowOffsets = new byte[]{8, 12};
        this.arrowGap = 5;
        this.mainMenuActions = new byte[][]{{4, 6, 7, 8, 14}, {4, 17, 6, 7, 8, 14}};
        this.menuItems = new String[]{"开始游戏", "继续游戏", "重新开始", "读取档案", "存储档案", "游戏帮助", "关于", "设置", "退出游戏"};
        this.systemMenuLabels = new byte[][]{{1, 2, 5, 6, 7, 8}, {1, 2, 3, 5, 6, 7, 8}, {1, 2, 4, 5, 6, 7, 8}, {1, 2, 3, 4, 5, 6, 7, 8}};
        this.systemMenuActions = new byte[][]{{16, 15, 6, 7, 8, 14}, {16, 15, 17, 6, 7, 8, 14}, {16, 15, 18, 6, 7, 8, 14},
                {16, 15, 17, 18, 6, 7, 8, 14}};
        this.musicEnabled = true;
        this.musicFile = "0.mid";
        this.aboutLines = new String[]{"毁灭战士之邪恶复苏", "版本号:V1.0.0", "客服电话:", "000-00000000"};
        this.keyRepeatActive = false;
        this.state = 0;
        this.introStoryText = "这是一个充满死亡气息的城堡,昔日的辉煌只留下历史的残片.强大的不死生物盘踞在这个黑暗的领地,直到有一天,神秘的古堡再次被人打开.......";
        this.endingText = "金色的阳光再次洒在了荒废的城堡上,恶魔猎手杰克又走向新的旅途!";
        this.sharedImages = new Image[15];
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
            loadImages("s.dat", this.sharedImages, 15, 0, i);
        }
        hudGlyphImage = this.sharedImages[14];
        healthLabelImage = this.sharedImages[3];
        manaLabelImage = this.sharedImages[9];
        badgeIcon = this.sharedImages[2];
        levelLabelImage = this.sharedImages[6];
        splashImageC = this.sharedImages[7];
        splashImageA = this.sharedImages[8];
        splashImageB = this.sharedImages[13];
        splashImageC = null;
        splashImageA = null;
        splashImageB = null;
        System.gc();
        heroStatusFrame = this.sharedImages[4];
        enemyStatusFrame = this.sharedImages[5];
        mapObjectImages[0] = this.sharedImages[10];
        mapObjectImages[1] = this.sharedImages[11];
        mapObjectImages[2] = this.sharedImages[12];
        // The Entity is not kept; it is built only for what its constructor does with this canvas.
        new Entity(this);
        // The hero starts at the spawn point stored for the active slot and Player2.entryPoint,
        // given as x then y.
        hero = new Player2(Player2.spawnPoints[activeSlot][Player2.entryPoint][0], Player2.spawnPoints[activeSlot][Player2.entryPoint][1]);
        hero.initialize();
        // buildInfoText and wrapHelpText read itemNames, itemDescriptions and helpLines, so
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
        // Without this guard a second hide while already in state 9 would copy 9 into stateBeforePause
        // and lose the state to return to.
        if (this.state != 9) {
            this.stateBeforePause = this.state;
            this.state = 9;
            shiftTimers();
        }
    }

    private void drawPause(Graphics g) {
        g.setFont(this.smallFont);
        g.setColor(0xFFFFFF);
        // The text is centred across the screen and its top sits half a line above the middle.
        g.drawString("暂停", this.screenWidth / 2, (this.screenHeight - this.smallFont.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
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
            dg.drawImage(img, (x - (img.getWidth() - srcX - w)), (y - srcY), 0, DirectGraphics.FLIP_HORIZONTAL);
        } else if (mode == 1) {
            g.setClip(x, y, w, h);
            dg = DirectUtils.getDirectGraphics(g);
            // The y offset counts from the image's bottom edge: for a 40x30 image with srcY 4 and
            // h 10 it is drawn at y - 16.
            dg.drawImage(img, (x - srcX), (y - (img.getHeight() - srcY - h)), 0, DirectGraphics.FLIP_VERTICAL);
        } else if (mode == 2) {
            g.setClip(x, y, w, h);
            dg = DirectUtils.getDirectGraphics(g);
            // Both offsets count from the far edges: for a 40x30 image with srcX 8, w 16, srcY 4,
            // h 10 it is drawn at (x - 16, y - 16).
            dg.drawImage(img, (x - (img.getWidth() - srcX - w)), (y - (img.getHeight() - srcY - h)), 0, DirectGraphics.ROTATE_180);
        }
    }

    /**
     * Draws a title and one page of the lines built by wrapHelpText, with helpPage choosing
     * the page.
     */
    private void drawHelp(Graphics g, Font f) {
        clearScreen(g, 0);
        g.setColor(255, 255, 255);
        g.setFont(f);
        // Everything is shifted up 5 px and shifted back at the end, so the title at y 5 lands at
        // the very top.
        g.translate(0, -5);
        g.drawString("游戏帮助", this.screenWidth / 2, 5, Graphics.HCENTER | Graphics.TOP);
        for (int i = this.helpPage * this.helpLinesPerPage; i < this.helpLinesPerPage * this.helpPage + this.helpLinesPerPage && i < this.helpLines.length; i++) {
            g.drawString(this.helpLines[i], this.helpMarginX, 5 + f.getHeight() + this.helpLineGap + (i - this.helpLinesPerPage * this.helpPage) * (f.getHeight() + this.helpLineGap), 0);
        }
        g.translate(0, 5);
    }

    /**
     * Joins all helpLines into one string and replaces helpLines with lines that fit the screen,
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
        this.helpMarginX = this.screenWidth % smallFont.stringWidth("\u5bec") / 2;

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < this.helpLines.length; i++) {
            sb.append(this.helpLines[i]);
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
                                String temp = line + fullText.charAt(i + 1);
                                if (smallFont.stringWidth(temp) > maxChars * smallFont.stringWidth("\u5bec")) {
                                    overflow = true;
                                    newParagraph = false;
                                    break;
                                }
                                line = line + fullText.charAt(i + 1);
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
                    line = line + fullText.charAt(i);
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
        this.helpLines = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            this.helpLines[i] = (String) lines.elementAt(i);
        }
    }

    /**
     * Appends one "name:description" line per weapon to helpText, so itemDescriptions must be at
     * least as long as itemNames.
     */
    private void buildInfoText() {
        for (int i = 0; i < this.itemNames.length; i++) {
            this.helpText = this.helpText + this.itemNames[i] + ":" + this.itemDescriptions[i] + "\n";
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
        int totalProcessed = 0, byteValue;
        try {
            // The first header line, up to the first ',' and its CR, holds no size, so it is
            // skipped.
            while ((byteValue = reader.readByte()) != 0x2C) { // wait for ','
            }
            while (((byteValue = reader.readByte()) & 0xFF) != 0x0D) { // wait for CR
            }
            reader.readByte(); // skip the byte after CR
            // Each following header line holds one size in decimal after a ','; a line such as
            // ",1234" then CR gives the string "1234".
            for (int i = 0; i < totalChunks; i++) {
                while ((byteValue = reader.readByte()) != 0x2C) { // wait for ','
                }
                do {
                    byteValue = reader.readByte();
                    if (byteValue != 0x0D) {
                        sizeStrings[i] = sizeStrings[i] + (char) byteValue;
                    }
                } while (byteValue != 0x0D);
                reader.readByte(); // skip the byte after CR
            }
            // Blobs are read in order because the stream cannot seek, and reading stops right
            // after the wanted one, so later blobs are never read.
            for (int i = 0; i < totalChunks; i++) {
                byte[] buffer = new byte[Integer.parseInt(sizeStrings[i])];
                reader.readFully(buffer);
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
     * starting from phase 0, when checkRoomDialogue has run and loadPhase is back to 0.
     */
    private boolean updateLoading(Graphics g) {
        int barX = 0;
        int barY = 0;
        // The bar is 80 px wide and grows 8 px per phase on 128 and 176 px screens, and 120 px
        // growing 12 px per phase on 240 px screens, so at phase 10 it is full.
        if (screenWidth == 176) {
            barX = (screenWidth / 2) - 40;
            barY = screenHeight - 60;
            drawProgressBar(g, barX, barY, 80, loadPhase * 8);
        } else if (screenWidth == 240) {
            barX = (screenWidth / 2) - 60;
            barY = screenHeight - 60;
            drawProgressBar(g, barX, barY, 120, loadPhase * 12);
        } else {
            barX = (screenWidth / 2) - 40;
            barY = screenHeight - 30;
            drawProgressBar(g, barX, barY, 80, loadPhase * 8);
        }
        g.setFont(smallFont);
        g.setColor(0xFFFFFF);
        g.drawString("载入中...", barX, barY, Graphics.LEFT | Graphics.BOTTOM);
        try {
            // An exception in any phase is printed and the phase still advances, so loading always
            // ends but may leave some data unset.
            if (loadPhase == 1) {
                loadDataFile(0, "data0.dat");
                int j;
                if (activeSlot < roomItems.length) {
                    for (int i = 0; i < roomItems[activeSlot].length; i++) {
                        // Rows whose fifth value is 1 are skipped; the first four values are
                        // passed to Animation in order.
                        if (roomItems[activeSlot][i][4] != 1) {
                            pickups.addElement(new Animation(roomItems[activeSlot][i][0], roomItems[activeSlot][i][1], 
                                    roomItems[activeSlot][i][2], roomItems[activeSlot][i][3]));
                        }
                    }
                }
                loadDataFile(activeSlot, "data1.dat");
                currentZone.loadMap(activeSlot, "/map.dat");
                // On a map taller than the screen, the camera keeps the hero at heroScreenY on screen
                // until it hits either end.
                if (currentZone.mapHeight >= screenHeight) {
                    currentZone.bottomLimit = (currentZone.mapHeight - screenHeight) + currentZone.heroScreenY;
                    currentZone.scrollRangeY = currentZone.mapHeight - screenHeight;
                    // Example: mapHeight 320, screen 128, heroScreenY 64 gives scrollRangeY 192 and
                    // bottomLimit 256; a hero at posY 100 gets offsetY -36 and is drawn at 64, and
                    // at posY 300 the offset is clamped to -192.
                    currentZone.offsetY = (hero.posY <= currentZone.heroScreenY) ? 0 : (hero.posY >= currentZone.bottomLimit) ? -currentZone.scrollRangeY : currentZone.heroScreenY - hero.posY;
                    currentZone.topLimit = currentZone.heroScreenY;
                } else {
                    // A map no taller than the screen never scrolls, and the limits are set beyond
                    // reach of the hero.
                    currentZone.offsetY = 0;
                    currentZone.topLimit = currentZone.mapHeight;
                    currentZone.bottomLimit = screenHeight;
                    currentZone.scrollRangeY = screenHeight;
                }
                // Same rule for the horizontal axis, using heroScreenX and rightLimit.
                if (currentZone.mapWidth >= screenWidth) {
                    currentZone.rightLimit = (currentZone.mapWidth - screenWidth) + currentZone.heroScreenX;
                    currentZone.scrollRangeX = currentZone.mapWidth - screenWidth;
                    currentZone.offsetX = (hero.posX <= currentZone.heroScreenX) ? 0 : (hero.posX >= currentZone.rightLimit) ? -currentZone.scrollRangeX : currentZone.heroScreenX - hero.posX;
                    currentZone.leftLimit = currentZone.heroScreenX;
                } else {
                    currentZone.offsetX = 0;
                    currentZone.leftLimit = currentZone.mapWidth;
                    currentZone.rightLimit = screenWidth;
                    currentZone.scrollRangeX = screenWidth;
                }
                currentZone.updateCenterOffset();
                loadTileImages();
                // Each row of mapObjectData becomes one Actor in mapObjects.
                if (mapObjectData != null) {
                    for (j = 0; j < mapObjectData.length; j++) {
                        mapObjects.addElement(new Actor(this, mapObjectData[j]));
                    }
                }
            } else if (loadPhase == 2) {
                // For each spawn, every enemyImageTable row matching its enemy type decodes one image
                // from e.res, so a type shared by several spawns is decoded again for each of
                // them.
                if (Actor2.spawnData != null) {
                    for (int i = 0; i < Actor2.spawnData.length; i++) {
                        for (int j = 0; j < enemyImageTable.length; j++) {
                            if (Actor2.spawnData[i][3] == enemyImageTable[j][0]) {
                                Image[] tempImage = new Image[enemyImageTable.length];
                                loadImages("e.res", tempImage, enemyImageTable.length, 0, j);
                                Actor2.stateImages[enemyImageTable[j][0]][enemyImageTable[j][1]] = copyImage(tempImage[j]);
                                // For behaviour 0 or 1 the frame in slot 0 is reused as slot 3.
                                if ((Actor2.configData[i][0] == 0 || Actor2.configData[i][0] == 1) && enemyImageTable[j][1] == 0) {
                                    Actor2.stateImages[Actor2.spawnData[i][3]][3] = Actor2.stateImages[Actor2.spawnData[i][3]][0];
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
                    for (int i = 0; i < Actor2.frameRects.length; i++) {
                        boolean found = false;
                        for (int j = 0; j < Actor2.spawnData.length; j++) {
                            if (Actor2.spawnData[j][3] == i) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            Actor2.frameRects[i] = null;
                            Actor2.velocities[i] = null;
                            // The per-type arrays differ in length, so each is bounds-checked, or
                            // its index error caught, before being cleared.
                            if (i < Actor2.hurtBoxes.length) Actor2.hurtBoxes[i] = null;
                            try {
                                Actor2.attackBoxes[i] = null;
                            } catch (Exception e) {
                            }
                            if (i < Actor2.weaponSrc.length) {
                                Actor2.weaponSrc[i] = null;
                                Actor2.weaponBoxes[i] = null;
                                Actor2.weaponFrames[i] = null;
                            }
                        }
                    }
                    System.gc();
                }
            } else if (loadPhase == 3) {
                // Phase 3 loads the four tile layers, the prop image and every Hazard image,
                // decoding m.res once per image.
                loadLayerIcons(layerMid);
                loadLayerIcons(layerBack);
                loadLayerIcons(layerTop);
                loadLayerIcons(layerFront);
                // The returned image is not stored here.
                loadImage("ico2");
                imgProp = loadImage("prop");
                for (int i = 0; i < Hazard.imageCount; i++) {
                    Image[] tempImage = new Image[Hazard.imageCount];
                    loadImages("m.res", tempImage, Hazard.imageCount, 0, i);
                    Hazard.images[i] = copyImage(tempImage[i]);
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
                hurtImages[0] = heroFrames[2];
                hurtImages[1] = loadImage("injured");
                hurtImages[2] = hurtImages[1];
                imgDead = loadImage("sdead");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After phase 10 the counter reaches 11, which runs checkRoomDialogue, resets to 0 and reports
        // that loading is done.
        if (loadPhase <= 10) {
            loadPhase++;
            if (loadPhase == 11) {
                checkRoomDialogue();
                loadPhase = 0;
                return true;
            }
        }
        return false;
    }

	/*
	 * Full-screen MIDP canvas that runs the whole game as a state machine keyed on `state`: timed
	 * splash screens, main menu, loading, the play loop, help and option screens, scrolling credits
	 * and an SMS purchase flow. Game logic is driven from inside `paint`, so each repaint both draws
	 * and advances one tick of hero, enemy and hazard updates. `keyPressed` and `keyReleased` turn
	 * number keys and game-action codes into the codes -1 to -4 used for direction. They also set the
	 * `keyRepeatActive` and `lastKey` fields that `paint` reads to auto-repeat movement.
	 * `resetGameState` clears player progress for a new game, while `releaseResources` drops
	 * images, map layers and shared `Actor2` tables between levels.
	 */


   /**
    * Frees everything that belongs to a loaded level: images, the four draw layers, tile and
    * trigger data, and the static `Actor2` tables. It then starts fresh actor and bullet lists and
    * clears the input and activity flags. Player progress is left alone; that is
    * `resetGameState`'s job.
    */
   public final void releaseResources() {
      this.currentHeroImage = null;
      this.tileImages = new Image[this.tileImageCount];
      this.layerImages = new Image[this.layerImageCount];
      this.bannerImages = new Image[this.bannerCount];
      this.layerTop = null;
      this.layerFront = null;
      this.layerMid = null;
      this.layerBack = null;
      this.slopeBoxes = null;
      this.mapObjectData = null;
      Actor.triggers = null;
      // Made into fresh empty arrays sized by `Actor2.typeCount` rather than set to null, so code
      // that indexes them by type stays in bounds until they are filled again.
      Actor2.stateImages = new Image[Actor2.typeCount][6];
      Actor2.weaponImages = new Image[Actor2.typeCount];
      Actor2.spawnData = null;
      Actor2.statData = null;
      Actor2.configData = null;
      this.itemMessageQueue = new Vector(4);
      this.pickups = new Vector(4);
      this.mapObjects = new Vector(4);
      this.enemies = new Vector(4);
      this.hazards = new Vector(4);
      this.doubleJumpUsed = false;
      this.sidewaysHeld = false;
      this.enemyStatusShown = false;
      this.saveHintShown = false;
      // Asks the VM to collect now that the large image and array references have been dropped.
      System.gc();
   }

   /**
    * Sets all player progress back to new-game values: stats, equipment, inventory
    * flags, level, positions and menus. It also zeroes the mutable column 4 of every
    * `roomItems` cell and every `killCounters` row. Loaded resources are kept.
    */
   private void resetGameState() {
      this.blinkPhase = 0;
      this.savedBaseAttack = 0;
      this.armorDefense = 0;
      this.armorIds = new Vector(4);
      this.savedBaseDefense = 0;
      this.hintOffset = 0;
      this.direction = 1;
      this.savedExperience = 0;
      this.attackEquip = 0;
      this.defenseEquip = 0;
      this.soulIds = new Vector(4);
      this.canFire = false;
      this.crystalPromptOpen = false;
      this.dialogueSeen = new byte[this.roomCount];
      this.savedHealth = 0;

      // Column 4 of each `roomItems` cell is cleared here in the same way as in `killCounters`.
      for(int i = 0; i < this.roomItems.length; ++i) {
         for(int j = 0; j < this.roomItems[i].length; ++j) {
            this.roomItems[i][j][4] = 0;
         }
      }

      this.dialogueLineIndex = 0;
      this.fireReady = true;
      this.itemMessageShown = false;
      this.musicOn = true;
      this.levelUpShown = false;
      this.dialogueShown = false;
      this.savedLevel = 0;
      this.savedSpellType = 0;
      this.savedMaxHealth = 0;
      this.savedMaxMana = 0;
      this.savedMana = 0;
      this.consumableIds = new Vector(4);
      this.pickups = new Vector(4);
      this.crystalPromptChoice = 0;
      this.equippedArmorRow = -1;
      this.equippedSoulRow = -1;
      this.consumableRow = -1;
      this.equippedWeaponRow = this.defaultWeaponRow;
      this.itemMessageQueue = new Vector(4);
      this.activeSlot = this.defaultSlot;
      this.dialogueIndex = 0;
      this.menuTab = 0;
      this.listIndex = 0;
      this.menuFocus = 0;
      this.hintText = null;
      this.savedSpeed = 0;
      this.savedMaxExperience = 0;
      // Weapon attack goes back to the base value taken from `initialWeaponAttack`, matching its field
      // initialiser.
      this.weaponAttack = this.initialWeaponAttack;
      this.weaponIds = new Vector(4);
      this.savedVariantIndex = 0;
      this.sidewaysHeld = false;
      this.doubleJumpUsed = false;
      this.cursorPos = 0;
      this.canScroll = true;
      this.bossDefeated = false;

      for(byte entry = 0; entry < this.killCounters.length; ++entry) {
         this.killCounters[entry][4] = 0;
      }

      this.dialogueSeen = new byte[this.roomCount];
   }

   /**
    * Draws one frame for the current `state`; in states 5 and 11 it also runs one game tick. After
    * the switch, it re-sends the held move key so held movement keeps going without repeat events.
    */
   public final void paint(Graphics graphics) {
      // Clears to colour 0 (black) first; the splash screens then paint white (16777215, 0xFFFFFF)
      // over it.
      this.clearScreen(graphics, 0);
      switch(this.state) {
         case 0:
            this.clearScreen(graphics, 16777215);
            // Anchor 3 is `HCENTER|VCENTER`, so the splash is centred on the screen.
            graphics.drawImage(this.splashImageA, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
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
               this.sharedImages[8] = null;
               System.gc();
            }
            break;
         case 1:
            this.clearScreen(graphics, 16777215);
            graphics.drawImage(this.splashImageB, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            if (this.canScroll) {
               this.canScroll = false;
               this.lastTick = System.currentTimeMillis();
            }

            if (System.currentTimeMillis() - this.lastTick > 3000L) {
               this.state = 2;
               this.canScroll = true;
               this.splashImageB = null;
               this.sharedImages[13] = null;
               System.gc();
            }
            break;
         case 2:
            this.clearScreen(graphics, 16777215);
            graphics.drawImage(this.splashImageC, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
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
               this.sharedImages[7] = null;
               System.gc();
               this.returnState = 2;
            }
            break;
         case 3:
            this.drawOptionSelector(graphics, this.buttonPositions, this.mainMenuLabels, this.cursorPos);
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
            if (this.state == 5 && this.hero.state != 13) {
               this.playMusic(this.musicFile);
            }

            // Only slots 2 and 3 give speed 16; for example `activeSlot` 1 gives 8.
            if (this.activeSlot != 2 && this.activeSlot != 3) {
               this.hero.speed = 8;
            } else {
               this.hero.speed = 16;
            }

            // Draws in world space shifted by the map's centre offset, back to front: backdrop,
            // back and mid layers, zone, front layer, pickups, objects, enemies, hero, top layer,
            // then hazards.
            graphics.translate(TileMap.centerOffset[0], TileMap.centerOffset[1]);
            this.drawBackdrop(graphics);
            this.drawLayer(graphics, this.layerBack);
            this.drawLayer(graphics, this.layerMid);
            this.currentZone.draw(graphics);
            this.drawLayer(graphics, this.layerFront);
            this.drawPickups(graphics);
            this.drawObjects(graphics);
            // Enemies and hazards are hidden while the boss's last line is up.
            if (!this.bossDefeated) {
               for(int i = 0; i < this.enemies.size(); ++i) {
                  this.currentEnemy = (Actor2)this.enemies.elementAt(i);
                  this.currentEnemy.draw(graphics);
               }
            }

            this.hero.draw(graphics);
            this.drawLayer(graphics, this.layerTop);
            if (!this.bossDefeated) {
               // Walks the list from the end, matching the update loop below, which removes
               // entries while iterating.
               for(int i = this.hazards.size() - 1; i >= 0; --i) {
                  this.currentHazard = (Hazard)this.hazards.elementAt(i);
                  if (this.currentHazard != null && !this.currentHazard.finished) {
                     this.currentHazard.render(graphics);
                  }
               }
            }

            graphics.translate(-TileMap.centerOffset[0], -TileMap.centerOffset[1]);
            if (this.state != 11) {
               this.drawHud(graphics);
            }

            // Action 13 shows centred "游戏结束" (game over) text instead of gauges, messages and
            // updates.
            if (this.hero.state != 13) {
               this.drawLevelUpMessage(graphics);
               this.drawSaveHint(graphics);
               // The menu box is drawn only when the active slot's flag is 0; while it is up, the
               // hero's current action is re-applied but no world update runs, so the game is
               // paused.
               if (this.dialogueShown && this.dialogueSeen[this.activeSlot] == 0) {
                  this.hero.updateState(this.hero.state);
                  graphics.setColor(48, 0, 224);
                  graphics.fillRoundRect(0, this.screenHeight - 42, this.screenWidth - 2, 40, 2, 2);
                  graphics.setColor(255, 255, 255);
                  graphics.drawRoundRect(0, this.screenHeight - 42, this.screenWidth - 2, 40, 2, 2);
                  if (this.hintText != null) {
                     this.drawTextBox(graphics, 0, this.screenHeight - 42, this.screenWidth, 42, this.smallFont, this.hintText, 2);
                  }
               } else if (this.bossDefeated) {
                  graphics.setColor(48, 0, 224);
                  graphics.fillRoundRect(0, this.screenHeight - 42, this.screenWidth - 2, 40, 2, 2);
                  graphics.setColor(255, 255, 255);
                  graphics.drawRoundRect(0, this.screenHeight - 42, this.screenWidth - 2, 40, 2, 2);
                  this.drawTextBox(graphics, 0, this.screenHeight - 42, this.screenWidth, 42, this.smallFont, this.bossDefeatLine, 2);
               } else if (!this.bossDefeated) {
                  // World updates run only when neither the menu box nor the text box is showing,
                  // in this order: fire readiness, hero, hazards, enemies, hero action, platform
                  // contact, death check.
                  this.updateFireReady();
                  this.hero.collectItems();

                  // Walking backwards means `removeElementAt(i)` only shifts entries that were
                  // already updated, so none are skipped.
                  for(int i = this.hazards.size() - 1; i >= 0; --i) {
                     this.currentHazard = (Hazard)this.hazards.elementAt(i);
                     if (this.currentHazard != null) {
                        this.currentHazard.update();
                        if (this.currentHazard.finished) {
                           this.hazards.removeElementAt(i);
                           this.currentHazard = null;
                        }
                     }
                  }

                  for(int i = 0; i < this.enemies.size(); ++i) {
                     this.currentEnemy = (Actor2)this.enemies.elementAt(i);
                     this.currentEnemy.update();
                  }

                  this.hero.updateState(this.hero.state);
                  this.checkPlatforms();
                  this.checkHeroHit();
               }

               this.drawItemMessages(graphics);
            } else {
               // Centres the text from the large font's width and height; for example, on a
               // 176-pixel-wide screen with text 64 wide, x is 56.
               int textWidth = this.largeFont.stringWidth("游戏结束");
               int textHeight = this.largeFont.getHeight();
               int x = (this.screenWidth - textWidth) / 2;
               int y = (this.screenHeight - textHeight) / 2;
               this.drawOutlinedText(graphics, x, y, "游戏结束", 0, 255, 0, 0, Graphics.LEFT | Graphics.TOP);
            }

            // Status and effect timers advance on every play frame, including game over and while
            // the menu or text box is open.
            this.hero.resetDoubleJump();
            this.hero.clearCrystalFlag();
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
            // State 22 uses the same latch to step the credits: the text moves down by `scrollStep`
            // pixels once every `scrollSpeed * 10` ms. With the defaults, that is 2 pixels every
            // 100 ms.
            if (this.canScroll) {
               this.canScroll = false;
               this.lastTick = System.currentTimeMillis();
            }

            this.drawScrollText(graphics, 0, this.screenHeight / 4, this.screenWidth, this.screenHeight / 4, this.smallFont, this.introStoryText, this.scrollLineGap, this.scrollOffset, this.nextState);
            if (!this.canScroll && System.currentTimeMillis() - this.lastTick > this.scrollSpeed * 10) {
               this.canScroll = true;
               this.scrollOffset += this.scrollStep;
            }

            // If drawing the credits moved the canvas out of state 22, the latch and offset are
            // reset so a later visit starts from the top.
            if (this.state != 22) {
               this.canScroll = true;
               this.scrollOffset = 0;
            }
            break;
         case 23:
            this.clearScreen(graphics, 16777215);

            // up to four purchase messages; a failed send opens the purchase form
            for(int attempt = 0; attempt < 4; ++attempt) {
               // Each successful send confirms one purchase and passes `flagCount + 1` to
               // `saveSavedTime`.
               if (sendSms("555010000", this.authCode)) {
                  this.loadSavedTime();
                  this.saveSavedTime((byte)(this.flagCount + 1));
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
      if (this.keyRepeatMode == 1 && this.keyRepeatActive && this.state == 5) {
         // Only these hero actions repeat; any other action, such as an attack, ignores the held
         // key.
         switch(this.hero.state) {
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
      // all keys; the listed ones also update `keyRepeatActive` first.
      switch(keyCode) {
         case -4:
         case -3:
         case -2:
         case 2:
         case 5:
         case 6:
         case KEY_NUM4:
         case KEY_NUM6:
         case KEY_NUM8:
            // Auto-repeat is allowed only in play with no boss fight, no text box and no menu
            // open.
            this.keyRepeatActive = this.state == 5 && !this.crystalPromptOpen && !this.bossDefeated && !this.dialogueShown;
         default:
            // Number key 2 and UP (1) become -1, 8 and DOWN (6) become -2, 4 and LEFT (2) become
            // -3, and 6 and RIGHT (5) become -4.
            if (this.lastKey == KEY_NUM2 || this.lastKey == 1) {
               this.lastKey = -1;
            }

            if (this.lastKey == KEY_NUM8 || this.lastKey == 6) {
               this.lastKey = -2;
            }

            if (this.lastKey == KEY_NUM4 || this.lastKey == 2) {
               this.lastKey = -3;
            }

            if (this.lastKey == KEY_NUM6 || this.lastKey == 5) {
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
      this.keyRepeatActive = false;
      if (keyCode == KEY_NUM2 || keyCode == 1) {
         keyCode = -1;
      }

      if (keyCode == KEY_NUM8 || keyCode == 6) {
         keyCode = -2;
      }

      if (keyCode == KEY_NUM4 || keyCode == 2) {
         keyCode = -3;
      }

      if (keyCode == KEY_NUM6 || keyCode == 5) {
         keyCode = -4;
      }

      if (this.hero != null) {
         switch(this.hero.state) {
            case 0:
            case 1:
               // Actions 0 and 1 return to 0 only when left or right (-3 or -4) is released, so
               // releasing up or down keeps the current motion.
               if (keyCode == -3 || keyCode == -4) {
                  this.hero.advanceFrame(this.hero.state, 0);
                  this.hero.setState(0);
               }
               break;
            // Actions 2, 14, 19 and 26 return to their group's rest action (0, 3, 17, 24)
            // whichever key is released.
            case 2:
               this.hero.advanceFrame(this.hero.state, 0);
               this.hero.setState(0);
               break;
            case 3:
            case 4:
               if (keyCode == -3 || keyCode == -4) {
                  this.hero.advanceFrame(this.hero.state, 3);
                  this.hero.setState(3);
               }
               break;
            case 14:
               this.hero.advanceFrame(this.hero.state, 3);
               this.hero.setState(3);
               break;
            case 17:
            case 18:
               if (keyCode == -3 || keyCode == -4) {
                  this.hero.advanceFrame(this.hero.state, 17);
                  this.hero.setState(17);
               }
               break;
            case 19:
               this.hero.advanceFrame(this.hero.state, 17);
               this.hero.setState(17);
               break;
            case 24:
            case 25:
               if (keyCode == -3 || keyCode == -4) {
                  this.hero.advanceFrame(this.hero.state, 24);
                  this.hero.setState(24);
               }
               break;
            case 26:
               this.hero.advanceFrame(this.hero.state, 24);
               this.hero.setState(24);
         }

         // Held-key state is cleared on any release while a hero exists, even when the action does
         // not change.
         this.hero.airControl = false;
         this.sidewaysHeld = false;
      }

   }

	/*
	 * Routes key presses through a screen state machine held in state. The main menu, play, help
	 * pages, settings, pause list, confirmation dialogs and a waiting screen each read the key code
	 * and then move a cursor, toggle a flag or switch state. During play, movement is also split by
	 * hero.state: walking checks the tile ahead, picks a floor height from slopeTop, slopeBottom or
	 * slopeSurfaceY, and moves the hero with currentZone.scrollBy. Screens that go back somewhere
	 * need previousState, returnState, stateBeforePause or nextState set before the switch.
	 */


	/**
	 * Dispatches first on the screen state, then on the key code; keys a screen does not list are
	 * ignored.
	 */
	private void handleKeyPress(int keyCode) {
		switch (state) {
		case 3:
			switch (keyCode) {
			case -6:
			case -5:
			case KEY_NUM5:
				previousState = 3;
				// The entry under the cursor becomes the next state unless a case below returns
				// first or changes it.
				byte choice = mainMenuActions[!hasSavedGame ? 0 : 1][cursorPos];
				switch (choice) {
				case 4:
				case 17:
					// Both images are dropped and the collector is asked to run before a new
					// screen loads.
					menuBackgroundImage = null;
					arrowImage = null;
					System.gc();
					// For choice 4 with music on, the flow goes to state 22 if flagCount is 4,
					// turning music off, and to state 24 otherwise; nextState 4 is where state 22
					// leads on key -7.
					if (choice != 17 && musicOn) {
						loadSavedTime();
						if (flagCount == 4) {
							musicOn = false;
							choice = 22;
						} else {
							choice = 24;
						}
						nextState = 4;
					}
					// Choice 17 opens the load prompt of state 20 and sets returnState to 3, so
					// cancelling comes back to this menu.
					if (choice == 17) {
						returnState = 3;
						state = 20;
						loadPromptOpen = true;
						return;
					}
					break;
				// previousState is already 3 here, so leaving the help screen with -7 returns to
				// this menu.
				case 6:
					state = 6;
					return;
				case 14:
					midlet.destroyApp(true);
					midlet.notifyDestroyed();
					break;
				default:
					break;
				}
				state = choice;
				break;
			case -4:
				// Wraps at both ends: from the last index it goes to 0, and from 0 to the last.
				cursorPos = (byte) ((cursorPos == mainMenuLabels[!hasSavedGame ? 0 : 1].length - 1) ? 0 : cursorPos + 1);
				break;
			case -3:
				cursorPos = (byte) ((cursorPos == 0) ? mainMenuLabels[!hasSavedGame ? 0 : 1].length - 1 : cursorPos - 1);
				break;
			default:
				break;
			}
			break;
		case 5:
			// With the ending text up, -6 goes on to the bossDefeated branch below.
			if (keyCode == -6 && !bossDefeated) {
				// The pause list opens only when no dialogue or text is on screen and hero.state
				// is not 13; shiftTimers runs after the switch.
				if (!dialogueShown && !bossDefeated && hero.state != 13) {
					stopMusic();
					state = 19;
					shiftTimers();
				}
				return;
			}
			if (dialogueShown) {
				// Dialogue pages turn only while this slot's flag is still 0; a zero key code is
				// ignored.
				if (dialogueSeen[activeSlot] == 0 && keyCode != 0) {
					if (canScroll) {
						// When hintOffset equals the length of the current line, that line is done:
						// the code moves to the next line of the page, or on the last line clears
						// the text and sets the slot flag so this branch is skipped later.
						if (hintOffset != dialogueLines[dialogueIndex][dialogueLineIndex].length()) {
							hintText = nextPage(screenWidth, smallFont, 2, dialogueLines[dialogueIndex][dialogueLineIndex], hintOffset);
						} else {
							dialogueShown = false;
							hintOffset = 0;
							if (dialogueLineIndex != dialogueLines[dialogueIndex].length - 1) {
								dialogueShown = true;
								dialogueLineIndex++;
								hintText = nextPage(screenWidth, smallFont, 2, dialogueLines[dialogueIndex][dialogueLineIndex], hintOffset);
							} else {
								hintText = null;
								dialogueSeen[activeSlot] = 1;
							}
						}
						canScroll = false;
						lastTick = System.currentTimeMillis();
					}
					// Chờ 400ms trước khi cho phép lật đoạn chữ tiếp theo
					do {
						if (!canScroll) {
							if (System.currentTimeMillis() - lastTick > 400L) {
								canScroll = true;
							}
						}
					} while (!canScroll);
				}
				return;
			}
			if (bossDefeated) {
				if (keyCode == -6) {
					stopMusic();
					state = 12;
				}
				return;
			}
			// Movement rules depend on the hero's state; in every grounded group the number keys 5
			// and 9 and code -5 go to handleActionKey.
			switch (hero.state) {
			case 0:
			case 1:
				switch (keyCode) {
				case -5:
				case KEY_NUM5:
				case KEY_NUM9:
					handleActionKey(hero.state, keyCode);
					return;
				case -4:
				case -3:
					moveHorizontal(keyCode);
					break;
				case -2:
					hero.advanceFrame(hero.state, 2);
					hero.setState(2);
					break;
				case -1:
				case KEY_NUM1:
				case KEY_NUM2:
				case KEY_NUM3:
					handleDiagonalKey(keyCode);
					jump(hero.state);
					break;
				default:
					return;
				}
				break;
			case 2:
			case 14:
			case 19:
			case 26:
				switch (keyCode) {
				case -5:
				case KEY_NUM5:
				case KEY_NUM9:
					handleActionKey(hero.state, keyCode);
					return;
				case -4:
				case -3:
					// In these states left and right only turn the hero: -3 faces -1 and -4 faces
					// 1.
					hero.scaleX = (byte) (keyCode == -3 ? -1 : 1);
					break;
				case -1:
				case KEY_NUM1:
				case KEY_NUM2:
				case KEY_NUM3:
					handleDiagonalKey(keyCode);
					jump(hero.state);
					break;
				default:
					return;
				}
				break;
			case 3:
			case 4:
				switch (keyCode) {
				case -5:
				case KEY_NUM5:
				case KEY_NUM9:
					handleActionKey(hero.state, keyCode);
					return;
				case -4:
				case -3:
					hero.scaleX = (byte) (keyCode == -3 ? -1 : 1);
					sidewaysHeld = true;
					hero.scaleY = 1;
					// A step is tried only when the next speed pixels sideways are free; otherwise
					// the hero stays in state 3 and lastHitType takes the zone's collided tile.
					if (!hero.checkTileCollision(hero.state, hero.scaleX, hero.scaleY, hero.speed, 0, Player2.stateSizes[hero.state][0], Player2.stateSizes[hero.state][1])) {
						// On a down-right slope tile the step follows the hero's direction; on any other tile
						// it is negated, so walking right on flat ground gives -1.
						int slopeDirection = hero.lastHitType != TileMap.slopeDownGentle && hero.lastHitType != TileMap.slopeDownSteep ? -hero.scaleX : hero.scaleX;
						hero.lastHitType = 0;
						hero.findSlopeSurface(hero.state, hero.posX + hero.scaleX * hero.speed, hero.posY);
						// No tile at the next x: the code probes down to the floor level chosen by
						// slopeDirection, keeps walking in state 4 if it finds ground and starts a
						// fall in state 10 if not.
						if (hero.lastHitType == 0) {
							if (slopeDirection == 1) {
								if (hero.checkTileStep(hero.state, hero.scaleX, 1, hero.speed,
										Math.abs(hero.slopeBottom + 1 - hero.posY - Player2.stateSizes[hero.state][1]), Player2.stateSizes[hero.state][0],
										Player2.stateSizes[hero.state][1])) {
									hero.advanceFrame(hero.state, 4);
									hero.setState(1);
								} else {
									hero.advanceFrame(hero.state, 10);
									hero.setState(10);
									hero.resetStep();
								}
								// The vertical offset places the hero's feet on the floor: with
								// posY 100, frame height 20 and slopeBottom 124, dy is 124 + 1 -
								// 100 - 20 = 5.
								currentZone.scrollBy(hero, hero.scaleX * hero.speed, hero.slopeBottom + 1 - hero.posY - Player2.stateSizes[hero.state][1]);
								break;
							}
							if (hero.checkTileStep(hero.state, hero.scaleX, 1, hero.speed,
									Math.abs(hero.slopeTop - hero.posY - Player2.stateSizes[hero.state][1]), Player2.stateSizes[hero.state][0],
									Player2.stateSizes[hero.state][1])) {
								hero.advanceFrame(hero.state, 4);
								hero.setState(1);
							} else {
								hero.advanceFrame(hero.state, 10);
								hero.setState(10);
								hero.resetStep();
							}
							currentZone.scrollBy(hero, hero.scaleX * hero.speed, hero.slopeTop - hero.posY - Player2.stateSizes[hero.state][1]);
							break;
						}
						// A surface at or above slopeTop, or no surface (0), while stepping against
						// the slope snaps the feet to slopeTop; state 3 becomes 1 and anything else
						// becomes 4.
						if (hero.slopeSurfaceY <= hero.slopeTop && hero.slopeSurfaceY != 0 && slopeDirection < 0 || hero.slopeSurfaceY == 0 && slopeDirection < 0) {
							if (hero.state == 3) {
								hero.advanceFrame(hero.state, 1);
							} else {
								hero.advanceFrame(hero.state, 4);
							}
							hero.setState(1);
							currentZone.scrollBy(hero, hero.scaleX * hero.speed, hero.slopeTop - hero.posY - Player2.stateSizes[hero.state][1]);
							break;
						}
						// A surface below slopeBottom, or none, while stepping with the slope moves
						// the hero to slopeBottom + 1 first, then checks for ground at zero offset
						// to choose between walking and falling.
						if (hero.slopeSurfaceY > hero.slopeBottom && hero.slopeSurfaceY != 0 && slopeDirection > 0 || hero.slopeSurfaceY == 0 && slopeDirection > 0) {
							currentZone.scrollBy(hero, hero.scaleX * hero.speed, hero.slopeBottom + 1 - hero.posY - Player2.stateSizes[hero.state][1]);
							if (hero.checkTileStep(hero.state, hero.scaleX, hero.scaleY, 0, 0, Player2.stateSizes[hero.state][0], Player2.stateSizes[hero.state][1])) {
								if (hero.state == 3) {
									hero.advanceFrame(hero.state, 1);
									hero.setState(1);
									break;
								}
								hero.advanceFrame(hero.state, 4);
								hero.setState(1);
								break;
							}
							hero.advanceFrame(hero.state, 10);
							hero.setState(10);
							hero.resetStep();
							break;
						}
						// Any other case snaps to slopeSurfaceY, always using the height of frame
						// 4, the walking frame this branch switches to.
						currentZone.scrollBy(hero, hero.scaleX * hero.speed, hero.slopeSurfaceY - hero.posY - Player2.stateSizes[4][1]);
						hero.lastHitType = currentZone.slopeType;
						hero.advanceFrame(hero.state, 4);
						hero.setState(4);
						break;
					}
					hero.lastHitType = currentZone.slopeType;
					hero.advanceFrame(hero.state, 3);
					hero.setState(3);
					break;
				case -2:
					hero.advanceFrame(hero.state, 14);
					hero.setState(14);
					break;
				case -1:
				case KEY_NUM1:
				case KEY_NUM2:
				case KEY_NUM3:
					handleDiagonalKey(keyCode);
					jump(hero.state);
					break;
				default:
					return;
				}
				break;
			case 6:
			case 7:
			case 10:
				switch (keyCode) {
				// Unlike the grounded groups, this action case breaks instead of returning, which
				// ends the same way.
				case -5:
				case KEY_NUM5:
				case KEY_NUM9:
					handleActionKey(hero.state, keyCode);
					break;
				case -4:
				case -3:
					hero.scaleX = (byte) (keyCode == -3 ? -1 : 1);
					// Mid-air left and right only set scaleX and airControl; the position is
					// not changed here.
					hero.airControl = true;
					break;
				case -1:
				case KEY_NUM2:
					// Nhảy lần hai khi đang ở trên không
					if (hero.canDoubleJump && !doubleJumpUsed) {
						doubleJumpUsed = true;
						hero.stepIndex = hero.doubleJumpStep;
						hero.frameIndex = hero.doubleJumpFrame;
						if (hero.state == 10) {
							hero.state = 6;
							return;
						}
					}
					return;
				default:
					return;
				}
				break;
			case 16:
				switch (keyCode) {
				case -4:
				case -3:
					hero.scaleX = (byte) (keyCode == -3 ? -1 : 1);
					sidewaysHeld = true;
					hero.scaleY = 1;
					if (!hero.checkTileCollision(hero.state, hero.scaleX, hero.scaleY, hero.speed, 0, Player2.stateSizes[hero.state][0], Player2.stateSizes[hero.state][1])) {
						// A non-zero collided tile after the side check stops the move with no
						// change of state.
						if (currentZone.slopeType != 0) {
							return;
						}
						if (hero.checkTileStep(hero.state, hero.scaleX, hero.scaleY, hero.speed, 0, Player2.stateSizes[hero.state][0], Player2.stateSizes[hero.state][1])) {
							if (currentZone.slopeType != 0) {
								return;
							}
							hero.advanceFrame(hero.state, 16);
							hero.setState(16);
							currentZone.scrollBy(hero, hero.scaleX * hero.speed, 0);
							return;
						}
						// Without ground ahead the position is shifted by the difference in frame
						// heights before the fall starts, and lastGroundY records where the fall
						// began.
						currentZone.scrollBy(hero, 0, Player2.stateSizes[16][1] - Player2.stateSizes[hero.state][1]);
						hero.advanceFrame(hero.state, 10);
						hero.setState(10);
						currentZone.scrollBy(hero, hero.scaleX * hero.speed, 0);
						hero.lastGroundY = hero.posY;
						hero.resetStep();
					}
					break;
				case -1:
					hero.scaleY = -1;
					boolean blocked = false;
					// Kiểm tra khoảng trống phía trên trước khi đứng dậy
					for (int offset = 0; offset < -Player2.stateSizes[16][1] + Player2.stateSizes[0][1]; offset++) {
						if (hero.checkTileStep(0, hero.scaleX, hero.scaleY, 0, offset, Player2.stateSizes[hero.state][0], Player2.stateSizes[hero.state][1])) {
							blocked = true;
							break;
						}
					}
					if (!blocked) {
						currentZone.scrollBy(hero, 0, Player2.stateSizes[16][1] - Player2.stateSizes[0][1]);
						hero.advanceFrame(hero.state, 0);
						hero.setState(0);
						return;
					}
					break;
				default:
					break;
				}
				break;
			case 17:
			case 18:
				switch (keyCode) {
				case -5:
				case KEY_NUM5:
				case KEY_NUM9:
					handleActionKey(hero.state, keyCode);
					return;
				case -4:
				case -3:
					hero.scaleX = (byte) (keyCode == -3 ? -1 : 1);
					sidewaysHeld = true;
					hero.scaleY = 1;
					if (!hero.checkTileCollision(hero.state, hero.scaleX, hero.scaleY, hero.speed, 0, Player2.stateSizes[hero.state][0], Player2.stateSizes[hero.state][1])) {
						// With no support ahead the hero moves in state 18; with support the hero
						// stays in state 17 and does not move.
						if (!hero.checkPlatformHit(hero.scaleX, hero.scaleY, hero.speed, 0, Player2.stateSizes[hero.state][0], Player2.stateSizes[hero.state][1])) {
							hero.advanceFrame(hero.state, 18);
							hero.setState(18);
							currentZone.scrollBy(hero, hero.scaleX * hero.speed, 0);
							break;
						}
						hero.advanceFrame(hero.state, 17);
						hero.setState(17);
						break;
					}
					hero.advanceFrame(hero.state, 17);
					hero.setState(17);
					break;
				case -2:
					hero.advanceFrame(hero.state, 19);
					hero.setState(19);
					break;
				case -1:
				case KEY_NUM1:
				case KEY_NUM2:
				case KEY_NUM3:
					handleDiagonalKey(keyCode);
					jump(hero.state);
					break;
				default:
					return;
				}
				break;
			case 24:
			case 25:
				switch (keyCode) {
				case -5:
				case KEY_NUM5:
				case KEY_NUM9:
					handleActionKey(hero.state, keyCode);
					return;
				case -4:
				case -3:
					hero.scaleX = (byte) (keyCode == -3 ? -1 : 1);
					sidewaysHeld = true;
					hero.scaleY = 1;
					// A free side step moves the hero in state 25; a blocked one leaves the hero
					// standing in state 24.
					if (!hero.checkTileCollision(hero.state, hero.scaleX, hero.scaleY, hero.speed, 0, Player2.stateSizes[hero.state][0], Player2.stateSizes[hero.state][1])) {
						hero.advanceFrame(hero.state, 25);
						hero.setState(25);
						currentZone.scrollBy(hero, hero.scaleX * hero.speed, 0);
						break;
					}
					hero.advanceFrame(hero.state, 24);
					hero.setState(24);
					break;
				case -2:
					hero.advanceFrame(hero.state, 26);
					hero.setState(26);
					break;
				case -1:
				case KEY_NUM1:
				case KEY_NUM2:
				case KEY_NUM3:
					handleDiagonalKey(keyCode);
					jump(hero.state);
					break;
				default:
					return;
				}
				break;
			default:
				break;
			}
			break;
		case 6:
			switch (keyCode) {
			case -7:
				// Help returns to the pause list only if it was opened from there; otherwise it
				// goes to the main menu state 3.
				if (previousState == 19) {
					state = 19;
				} else {
					state = 3;
				}
				helpPage = 0;
				break;
			case -2:
			case KEY_NUM8:
				// Page count is helpLines.length divided by helpLinesPerPage, rounded up. With 23
				// lines and 5 per page there are 5 pages, so helpPage runs from 0 to 4 and
				// wraps to 0. helpLinesPerPage must not be 0, or the division throws
				// ArithmeticException.
				if (helpPage + 1 <= (helpLines.length / helpLinesPerPage + ((helpLines.length % helpLinesPerPage == 0) ? 0 : 1)) - 1) {
					helpPage++;
				} else {
					helpPage = 0;
				}
				break;
			case -1:
			case KEY_NUM2:
				if (helpPage - 1 >= 0) {
					helpPage--;
				} else {
					helpPage = (helpLines.length / helpLinesPerPage + ((helpLines.length % helpLinesPerPage == 0) ? 0 : 1)) - 1;
				}
				break;
			default:
				break;
			}
			break;
		case 7:
			if (keyCode == -7) {
				state = previousState;
			}
			break;
		case 8:
			switch (keyCode) {
			case -7:
				state = previousState;
				break;
			case -4:
			case -3:
			case -2:
			case -1:
				// Any of the four direction codes flips the sound setting.
				musicEnabled = !musicEnabled;
				break;
			default:
				break;
			}
			break;
		case 9:
			if (keyCode == -7) {
				state = stateBeforePause;
				shiftTimers();
			}
			break;
		case 11:
			if (keyCode == -7) {
				releaseResources();
				resetGameState();
				createHero(activeSlot, 0);
				hero.initialize();
				state = 3;
			}
			break;
		case 19:
			switch (keyCode) {
			case -7:
				// Resuming restarts musicFile and rebases timers so the paused time is not
				// counted.
				playMusic(musicFile);
				state = 5;
				shiftTimers();
				break;
			case -6:
			case -5:
			case KEY_NUM5:
				// Tabs 0 to 3 apply the effect of the selected entry; tab 4 and above runs the
				// menu command stored in systemMenuActions.
				if (menuTab <= 3) {
					applyEffect(listIndex);
				} else {
					previousState = 19;
					switch (systemMenuActions[currentListType][listIndex]) {
					case 6:
						state = 6;
						break;
					case 7:
						state = 7;
						break;
					case 8:
						state = 8;
						break;
					case 14:
						midlet.destroyApp(true);
						midlet.notifyDestroyed();
						break;
					case 15:
						resetGameState();
						releaseResources();
						createHero(activeSlot, 0);
						hero.initialize();
						state = 3;
						break;
					case 16:
						state = 5;
						shiftTimers();
						break;
					// Commands 17 and 18 open the load prompt and the save prompt of state 20;
					// both come back here through returnState.
					case 17:
						returnState = 19;
						loadPromptOpen = true;
						state = 20;
						break;
					case 18:
						returnState = 19;
						savePromptOpen = true;
						state = 20;
						break;
					default:
						break;
					}
				}
				break;
			case -4:
			case -3:
				// Focus toggles between the tab column (0) and the entry list (1); returning focus
				// to the tabs resets the list to its first entry.
				menuFocus = menuFocus == 0 ? 1 : 0;
				if (menuFocus != 1) {
					listIndex = 0;
				}
				break;
			case -2:
				// Tabs stay within 0 to 4 and entries within getListSize of the current tab;
				// neither wraps.
				if (menuFocus == 0 && menuTab + 1 < 5) {
					menuTab++;
				}
				if (menuFocus == 1 && listIndex + 1 < getListSize(menuTab)) {
					listIndex++;
				}
				break;
			case -1:
				if (menuFocus == 0 && menuTab - 1 >= 0) {
					menuTab--;
				}
				if (menuFocus == 1 && listIndex - 1 >= 0) {
					listIndex--;
				}
				break;
			default:
				return;
			}
			// Reached only by keys this screen handles, so any move or selection clears the hint
			// shown for the old entry.
			hintOffset = 0;
			hintText = null;
			break;
		case 20:
			// The three prompts are checked one after another, and each clears its own flag and
			// choice when it closes.
			if (loadPromptOpen) {
				switch (keyCode) {
				case -7:
					state = returnState;
					loadPromptOpen = false;
					loadPromptChoice = 0;
					break;
				case -6:
				case -5:
				case KEY_NUM5:
					if (loadPromptChoice == 0) {
						resetGameState();
						createHero(activeSlot, 0);
						releaseResources();
						loadStage();
						state = 4;
					} else {
						state = returnState;
					}
					loadPromptOpen = false;
					loadPromptChoice = 0;
					break;
				case -4:
				case -3:
					loadPromptChoice = (loadPromptChoice == 0) ? 1 : 0;
					break;
				default:
					break;
				}
			}
			if (savePromptOpen) {
				switch (keyCode) {
				case -7:
					state = returnState;
					savePromptOpen = false;
					savePromptChoice = 0;
					break;
				case -6:
				case -5:
				case KEY_NUM5:
					if (savePromptChoice == 0) {
						saveStage();
					}
					state = returnState;
					savePromptOpen = false;
					savePromptChoice = 0;
					break;
				case -4:
				case -3:
					savePromptChoice = (savePromptChoice == 0) ? 1 : 0;
					break;
				default:
					break;
				}
			}
			if (crystalPromptOpen) {
				switch (keyCode) {
				case -7:
					state = 5;
					break;
				case -6:
					// Choice 0 teleports to teleportSlot, puts the hero at teleportX and
					// teleportY, and goes to state 4; choice 1 returns to play.
					if (crystalPromptChoice == 0) {
						activeSlot = teleportSlot;
						Player2.entryPoint = 0;
						backupHeroState();
						createHero(activeSlot, Player2.entryPoint);
						restoreHeroState();
						hero.posX = teleportX;
						hero.posY = teleportY;
						state = 4;
						releaseResources();
						stopMusic();
						crystalPromptOpen = false;
					} else {
						state = 5;
					}
					break;
				case -4:
				case -3:
					// Returns before the reset below so the toggled choice is kept while the
					// dialog stays open.
					crystalPromptChoice = (crystalPromptChoice == 0) ? 1 : 0;
					return;
				default:
					return;
				}
				crystalPromptChoice = 0;
			}
			break;
		case 22:
			if (keyCode == -7) {
				// Leaves the waiting screen for the state stored in nextState and resets scrolling
				// for the next text.
				state = nextState;
				canScroll = true;
				scrollOffset = 0;
			}
			break;
		default:
			break;
		}
	}

	/*
	 * Drives the hero of a tile-map game on a MIDP Canvas. Key handlers turn presses into hero state
	 * changes: walking with ramp, edge and door handling, jumping, melee attacks and weapon fire.
	 * Per-frame checks gather touch flags from enemies, platforms and enemy shots to hurt or kill the
	 * hero, and let platforms hold him up or drop him into a fall. The hero's state number indexes
	 * heroFrames and the static Player2 size and anchor tables, so state changes pair advanceFrame with
	 * setState. Shots and drops are added to the shared hazards and pickups vectors, and a door exit
	 * rebuilds the room. shiftTimers flips every stored timestamp to an elapsed time and back, so
	 * timers survive a pause.
	 */


    // Puts the hero into the hurt pose that fits the state it was hit in.
    private void enterHurtState(int state)
    {
        // Player2.hurtPose is later used as an index into hurtImages, which has three entries.
        // States not listed keep the hurtPose that is already set.
        switch (state) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 11:
            case 12:
            case 17:
            case 18:
            case 22:
            case 23:
            case 24:
            case 25:
            case 29:
            case 30:
                Player2.hurtPose = Player2.HURT_STAND;
                break;
            case 2:
            case 14:
            case 19:
            case 26:
                Player2.hurtPose = Player2.HURT_CROUCH;
                break;
            case 5:
            case 20:
            case 27:
                Player2.hurtPose = Player2.attackPose;
                break;
            case 6:
            case 7:
            case 10:
                Player2.hurtPose = Player2.HURT_AIR;
                break;
            default:
                break;
        }
        byte nextState;
        // Choose the state to return to after the hurt pose. Moving states collapse to their
        // resting state (1, 11 and 12 to 0; 4 to 3; 18, 22 and 23 to 17; 25, 29 and 30 to 24),
        // attacks return to pendingState, and any other state returns to itself.
        if (state != 1 && state != 12 && state != 11) {
            if (state != 18 && state != 23 && state != 22) {
                if (state != 25 && state != 30 && state != 29) {
                    if (state == 4) {
                        nextState = 3;
                    } else if (state != 5 && state != 20 && state != 27) {
                        nextState = (byte) state;
                    } else {
                        nextState = this.hero.pendingState;
                    }
                } else {
                    nextState = 24;
                }
            } else {
                nextState = 17;
            }
        } else {
            nextState = 0;
        }
        this.hero.afterHurtState = nextState;
        int hurtState;
        // States 17 to 20, 22 and 23 use hurt state 21, states 24 to 27, 29 and 30 use 28, and
        // every other state uses 15.
        if (state != 22 && state != 23 && state != 17 && state != 18 && state != 19 && state != 20) {
            if (state != 29 && state != 30 && state != 24 && state != 25 && state != 26 && state != 27) {
                hurtState = 15;
            } else {
                hurtState = 28;
            }
        } else {
            hurtState = 21;
        }
        this.hero.setState(hurtState);
        // The hurt state's image, size and x-anchor slots are overwritten from the chosen hurtPose,
        // so the shared Player2 tables for that state change for every later use. The anchor array is
        // reallocated because hurt poses can differ in length.
        heroFrames[this.hero.state] = hurtImages[Player2.hurtPose];
        System.arraycopy(this.hero.hurtSizes[Player2.hurtPose], 0, Player2.stateSizes[this.hero.state], 0, 2);
        Player2.stateFrames[this.hero.state] = new byte[this.hero.hurtFrames[Player2.hurtPose].length];
        System.arraycopy(this.hero.hurtFrames[Player2.hurtPose], 0, Player2.stateFrames[this.hero.state], 0, this.hero.hurtFrames[Player2.hurtPose].length);
        this.hero.frameIndex = 0;
        this.hero.resetStep();
    }

    /**
     * Called per frame to turn touch flags into damage. The hero's own health is only tested
     * here, not reduced.
     */
    private void checkHeroHit()
    {
        // no hit checks while already hurt or dead
        if (hero.state != 13 && hero.state != 15 && hero.state != 21 && hero.state != 28) {
            boolean touched = false;
            // While the hero blinks after a hit, no flags are read or cleared here.
            if (!hero.recovering) {
                for (int i = 0; i < enemies.size(); i++) {
                    currentEnemy = (Actor2) enemies.elementAt(i);
                    touched |= currentEnemy.hitHero;
                    // Flags are reset as they are read, so a single contact registers once per
                    // check.
                    currentEnemy.hitHero = false;
                }
                for (int i = 0; i < mapObjects.size(); i++) {
                    currentMapObject = (Actor) mapObjects.elementAt(i);
                    touched |= currentMapObject.hit;
                    currentMapObject.hit = false;
                }
                // the hero's own shots do not hurt him
                for (int i = 0; i < hazards.size(); i++) {
                    currentHazard = (Hazard) hazards.elementAt(i);
                    if (!currentHazard.fromHero) {
                        touched |= currentHazard.hit;
                        currentHazard.hit = false;
                    }
                }
                // With health above 0 the hero only blinks and takes the hurt pose. At 0 or below,
                // health is clamped to 0, music is released and the hero enters state 13, which the
                // outer test then keeps out of further hit checks.
                if (touched) {
                    if (hero.health > 0) {
                        hero.recovering = true;
                        hero.recoverStart = System.currentTimeMillis();
                        enterHurtState(hero.state);
                        return;
                    }
                    hero.health = 0;
                    hero.updateDeathPose();
                    if (hero.state != 13) {
                        try {
                            musicPlayer.deallocate();
                        } catch (Exception ex) {}
                    }
                    hero.advanceFrame(hero.state, 13);
                    hero.setState(13);
                }
            }
        }
    }

    /**
     * Updates every platform and records whether any of them holds the hero. States 17 to 23 need
     * a hold (fallingPlatformContact) and states 24 to 30 need a contact (movingPlatformContact)
     * while there is no floor under the hero. For example, platforms reporting holds of -1 and 3
     * leave fallingPlatformContact at 3, so a hero in state 17 stays put.
     */
    private void checkPlatforms()
    {
        fallingPlatformContact = -1;
        movingPlatformContact = -1;
        for (int i = 0; i < mapObjects.size(); i++) {
            currentMapObject = (Actor) mapObjects.elementAt(i);
            if (currentMapObject != null) {
                currentMapObject.update();
            }
            if (currentMapObject.hold != -1) {
                fallingPlatformContact = currentMapObject.hold;
            }
            if (currentMapObject.contact != -1) {
                movingPlatformContact = currentMapObject.contact;
            }
        }
        // start falling when there is no ground below and nothing left to hold on to
        if (!hero.checkTileStep(hero.state, hero.scaleX, hero.scaleY, 0, 0, Player2.stateSizes[hero.state][0], Player2.stateSizes[hero.state][1]) && (fallingPlatformContact == -1 && (hero.state == 18 || hero.state == 17
                || hero.state == 19 || hero.state == 20 || hero.state == 21 || hero.state == 23 || hero.state == 22) || movingPlatformContact == -1 && (hero.state == 24
                || hero.state == 25 || hero.state == 26 || hero.state == 27 || hero.state == 28 || hero.state == 30 || hero.state == 29))) {
            // lastGroundY keeps the height at which the fall began.
            hero.advanceFrame(hero.state, 10);
            hero.setState(10);
            hero.lastGroundY = hero.posY;
            hero.resetStep();
        }
    }

    /**
     * Each drop-table entry is {item id, chance in percent}. A chance of 100 always drops;
     * otherwise roll is 0 to 99, so a chance of 30 drops on rolls 0 to 29, about 30 times in 100.
     */
    public final void spawnDrops(int table, int x, int y)
    {
        for (byte entry = 0; entry < dropTable[table].length; entry++) {
            int roll = Math.abs(random.nextInt() % 100);
            if (dropTable[table][entry][1] == 100 || dropTable[table][entry][1] != 100 && roll < dropTable[table][entry][1]) {
                for (byte group = 0; group < groupTable.length; group++) {
                    for (byte slot = 0; slot < groupTable[group].length; slot++) {
                        // Items already collected are not dropped again.
                        if (dropTable[table][entry][0] == groupTable[group][slot] && !containsEntry(group, groupTable[group][slot])) {
                            try {
                                // The pickup is centred horizontally on x with its bottom edge on
                                // y. If the constructor throws, that drop is skipped.
                                pickups.addElement(new Animation(x - Animation.sizes[group][0] / 2, y - Animation.sizes[group][1], group, groupTable[group][slot]));
                                // Leaves only the slot loop; since each id is in one group, an
                                // entry yields at most one pickup.
                                break;
                            } catch (Exception ex) {}
                        }
                    }
                }
            }
        }
    }

    /**
     * First picks the attackPose and the state to return to after the attack. Keys
     * KEY_NUM5, -5 and 20 then start a melee attack, KEY_NUM9 may fire a shot, and any
     * other key does nothing more.
     */
    private void handleActionKey(int state, int keyCode)
    {
        switch (state) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 17:
            case 18:
            case 24:
            case 25:
                Player2.attackPose = Player2.ATTACK_STAND;
                this.hero.frameIndex = 0;
                break;
            case 2:
            case 14:
            case 19:
            case 26:
                Player2.attackPose = Player2.ATTACK_CROUCH;
                break;
            case 6:
            case 7:
            case 10:
                Player2.attackPose = Player2.ATTACK_AIR;
                break;
            default:
                break;
        }
        byte returnState;
        // Moving states return to their resting state: 1 to 0, 4 to 3, 18 to 17 and 25 to 24.
        if (state == 1) {
            returnState = 0;
        } else if (state == 4) {
            returnState = 3;
        } else if (state == 18) {
            returnState = 17;
        } else if (state == 25) {
            returnState = 24;
        } else {
            returnState = (byte) state;
        }
        this.hero.pendingState = returnState;
        if (keyCode != KEY_NUM5 && keyCode != -5 && keyCode != 20) {
            // key 9 fires the current weapon if there is energy for it
            if (keyCode == KEY_NUM9 && this.hero.mana - Hazard.manaCost[this.hero.spellType] >= 0 && ((this.hero.state == 10 || this.hero.state == 6
                    || this.hero.state == 7) && Hazard.animationType[this.hero.spellType] == 1
                    || this.hero.state != 10 && this.hero.state != 6 && this.hero.state != 7) && canFire && fireReady) {
                // Moving states are snapped to their resting state by direct assignment, without
                // setState or advanceFrame.
                if (this.hero.state == 1) {
                    this.hero.state = 0;
                } else if (this.hero.state == 4) {
                    this.hero.state = 3;
                } else if (this.hero.state == 18) {
                    this.hero.state = 17;
                } else if (this.hero.state == 25) {
                    this.hero.state = 24;
                }
                this.hero.frameIndex = 0;
                this.hero.mana -= Hazard.manaCost[this.hero.spellType];
                lastSpellTime = System.currentTimeMillis();
                fireReady = false;
                Hazard shot;
                if (this.hero.scaleX == 1) {
                    // The shot's size and position use Player2.stateSizes for the state passed in, not the
                    // snapped state. With hero.scaleX 1 the shot is centred on the hero and
                    // given FACING_LEFT; otherwise it is shifted left by the weapon's frame width
                    // and given FACING_RIGHT.
                    shot = new Hazard(true, this.hero.posX + Player2.stateSizes[state][0] / 2 - Hazard.launchWidths[this.hero.spellType] / 2,
                            this.hero.posY + Player2.stateSizes[state][1] / 2 - Hazard.heights[this.hero.spellType] / 2, this.hero.spellType, FACING_LEFT);
                } else {
                    shot = new Hazard(true, this.hero.posX - Hazard.widths[this.hero.spellType] + Player2.stateSizes[state][0] / 2 + Hazard.launchWidths[this.hero.spellType] / 2,
                            this.hero.posY + Player2.stateSizes[state][1] / 2 - Hazard.heights[this.hero.spellType] / 2, this.hero.spellType, FACING_RIGHT);
                }
                this.hazards.addElement(shot);
            }
            return;
        }
        int attackState;
        // The melee state follows the state family: 20 for states 17 to 19, 27 for 24 to 26, and 5
        // for all others.
        if (state != 17 && state != 18 && state != 19) {
            if (state != 24 && state != 25 && state != 26) {
                attackState = 5;
            } else {
                attackState = 27;
            }
        } else {
            attackState = 20;
        }
        this.hero.setState(attackState);
        // The attack state's anchor slot points at the frameTable row itself rather than a
        // copy.
        Player2.stateFrames[this.hero.state] = this.hero.frameTable[Player2.attackPose][this.hero.variantIndex];
        this.hero.pendingFrame = this.hero.frameIndex;
        this.hero.frameIndex = 0;
    }

    private void moveHorizontal(int keyCode)
    {
        // Key code -3 gives direction -1; every other key gives 1.
        this.hero.scaleX = (byte) (keyCode == -3 ? -1 : 1);
        sidewaysHeld = true;
        this.hero.scaleY = 1;
        int nextState;
        // A wall ahead leaves the hero idle in state 0. currentZone.slopeType is read only after this wall
        // test.
        if (!this.hero.checkTileCollision(this.hero.state, this.hero.scaleX, this.hero.scaleY, this.hero.speed, 0, Player2.stateSizes[this.hero.state][0], Player2.stateSizes[this.hero.state][1])) {
            if (currentZone.slopeType != 0) {
                if (currentZone.slopeType != TileMap.slopeDownGentle && currentZone.slopeType != TileMap.slopeDownSteep) {
                    if (currentZone.slopeType != TileMap.slopeUpGentle && currentZone.slopeType != TileMap.slopeUpSteep) {
                        // A tile type that is neither 0 nor a ramp stops the move with no state
                        // change.
                        return;
                    }
                    // Until the hero's edge has crossed edgeMargin into the ramp tile, the map
                    // only scrolls sideways.
                    if (this.hero.right < this.hero.tileColumn * TileMap.tileWidth + this.hero.edgeMargin) {
                        this.hero.lastHitType = currentZone.slopeType;
                        this.hero.advanceFrame(this.hero.state, 1);
                        currentZone.scrollBy(this.hero, this.hero.scaleX * this.hero.speed, 0);
                        return;
                    }
                    this.hero.findSlopeSurface(this.hero.state, this.hero.posX + this.hero.scaleX * this.hero.speed, this.hero.posY);
                    // The vertical scroll puts the hero's feet, at the height of state 4, on
                    // slopeSurfaceY. For example, slopeSurfaceY 100, posY 60 and height 32 give a
                    // scroll of 8.
                    currentZone.scrollBy(this.hero, this.hero.scaleX * this.hero.speed, this.hero.slopeSurfaceY - this.hero.posY - Player2.stateSizes[4][1]);
                    this.hero.lastHitType = currentZone.slopeType;
                    this.hero.advanceFrame(this.hero.state, 1);
                    nextState = 4;
                } else {
                    if (this.hero.left >= (this.hero.tileColumn + 1) * TileMap.tileWidth - this.hero.edgeMargin) {
                        this.hero.lastHitType = currentZone.slopeType;
                        this.hero.advanceFrame(this.hero.state, 1);
                        currentZone.scrollBy(this.hero, this.hero.scaleX * this.hero.speed, 0);
                        return;
                    }
                    this.hero.findSlopeSurface(this.hero.state, this.hero.posX + this.hero.scaleX * this.hero.speed, this.hero.posY);
                    currentZone.scrollBy(this.hero, this.hero.scaleX * this.hero.speed, this.hero.slopeSurfaceY - this.hero.posY - Player2.stateSizes[4][1]);
                    this.hero.lastHitType = currentZone.slopeType;
                    nextState = 4;
                }
            } else {
                if (!this.hero.checkTileStep(this.hero.state, this.hero.scaleX, this.hero.scaleY, this.hero.speed, 0, Player2.stateSizes[this.hero.state][0],
                        Player2.stateSizes[this.hero.state][1])) {
                    // walked off an edge inside the map: fall
                    if (this.hero.left >= 0 && this.hero.right < currentZone.mapWidth) {
                        this.hero.advanceFrame(this.hero.state, 10);
                        currentZone.scrollBy(this.hero, this.hero.scaleX * this.hero.speed, 0);
                        this.hero.setState(10);
                        this.hero.lastGroundY = this.hero.posY;
                        this.hero.resetStep();
                        return;
                    }
                    this.hero.advanceFrame(this.hero.state, 1);
                    currentZone.scrollBy(this.hero, this.hero.scaleX * this.hero.speed, 0);
                    return;
                }
                if (currentZone.slopeType != 0) {
                    if (currentZone.slopeType != TileMap.slopeDownGentle && currentZone.slopeType != TileMap.slopeDownSteep) {
                        if (currentZone.slopeType != TileMap.slopeUpGentle && currentZone.slopeType != TileMap.slopeUpSteep) {
                            return;
                        }
                        // On a right ramp the hero steps onto the slope while his right edge, less
                        // edgeMargin, is still inside the next tile column; otherwise he keeps his
                        // state and only scrolls.
                        if (this.hero.right - this.hero.edgeMargin < (this.hero.tileColumn + 1) * TileMap.tileWidth) {
                            this.hero.findSlopeSurface(this.hero.state, this.hero.posX + this.hero.scaleX * this.hero.speed, this.hero.posY);
                            this.hero.lastHitType = currentZone.slopeType;
                            this.hero.advanceFrame(this.hero.state, 1);
                            this.hero.setState(4);
                            currentZone.scrollBy(this.hero, this.hero.scaleX * this.hero.speed, this.hero.slopeSurfaceY - this.hero.posY - Player2.stateSizes[4][1]);
                            return;
                        }
                        this.hero.lastHitType = currentZone.slopeType;
                        this.hero.advanceFrame(this.hero.state, this.hero.state);
                        currentZone.scrollBy(this.hero, this.hero.scaleX * this.hero.speed, 0);
                        return;
                    }
                    if (this.hero.right < this.hero.tileColumn * TileMap.tileWidth + Player2.stateSizes[this.hero.state][0] - this.hero.edgeMargin) {
                        this.hero.lastHitType = currentZone.slopeType;
                        this.hero.advanceFrame(this.hero.state, 1);
                        currentZone.scrollBy(this.hero, this.hero.scaleX * this.hero.speed, 0);
                        return;
                    }
                    this.hero.findSlopeSurface(this.hero.state, this.hero.posX + this.hero.scaleX * this.hero.speed, this.hero.posY);
                    currentZone.scrollBy(this.hero, this.hero.scaleX * this.hero.speed, this.hero.slopeSurfaceY - this.hero.posY - Player2.stateSizes[4][1]);
                    this.hero.lastHitType = currentZone.slopeType;
                    this.hero.advanceFrame(this.hero.state, 1);
                    nextState = 4;
                } else {
                    if (!this.hero.isBlockedByDoor()) {
                        this.hero.advanceFrame(this.hero.state, 1);
                        this.hero.setState(1);
                        currentZone.scrollBy(this.hero, this.hero.scaleX * this.hero.speed, 0);
                        // A room change needs the hero to be at least half his width past either
                        // map edge and a door to be active. For example, with a width of 24, a
                        // posX of -12 or less counts as leaving on the left.
                        if (this.hero.posX > -Player2.stateSizes[this.hero.state][0] / 2 && this.hero.posX < currentZone.mapWidth - Player2.stateSizes[this.hero.state][0] / 2
                                || Actor.triggerIndex == -1) {
                            return;
                        }
                        // left the map through a door: load the room it leads to
                        activeSlot = (byte) Actor.triggers[Actor.triggerIndex][7];
                        Player2.entryPoint = Actor.triggers[Actor.triggerIndex][8];
                        backupHeroState();
                        createHero(activeSlot, Player2.entryPoint);
                        restoreHeroState();
                        state = 4;
                        releaseResources();
                        stopMusic();
                        return;
                    }
                    // isBlockedByDoor true: the hero stays idle.
                    this.hero.advanceFrame(this.hero.state, 0);
                    nextState = 0;
                }
            }
        } else {
            this.hero.advanceFrame(this.hero.state, 0);
            nextState = 0;
        }
        this.hero.setState(nextState);
    }

    private void updateFireReady()
    {
        // Cooldowns are in tenths of a second: a cooldown of 3 re-enables fire once more than 300
        // ms have passed since the shot.
        if (!fireReady && System.currentTimeMillis() - lastSpellTime > Hazard.pauseTimes[hero.spellType] * 100) {
            fireReady = true;
        }
    }

    // Replaces every stored timestamp t with now - t.
    private void shiftTimers()
    {
        // Applying this twice shifts each timestamp by the time between the calls. For example, t
        // = 1000 at a first call at 5000 becomes 4000; a second call at 9000 gives 5000, which is
        // 1000 plus the 4000 ms gap, so timers ignore that gap.
        itemMessageStart = System.currentTimeMillis() - itemMessageStart;
        levelUpTime = System.currentTimeMillis() - levelUpTime;
        lastSpellTime = System.currentTimeMillis() - lastSpellTime;
        lastTick = System.currentTimeMillis() - lastTick;
        saveHintStart = System.currentTimeMillis() - saveHintStart;
        // The byte counters assume fewer than 128 enemies, shots and platforms; beyond that the
        // index wraps negative.
        byte enemyIndex = 0;
        while (true) {
            byte current = enemyIndex;
            if (enemyIndex >= enemies.size()) {
                break;
            }
            currentEnemy = (Actor2) enemies.elementAt(current);
            if (currentEnemy != null) {
                currentEnemy.stateTime = System.currentTimeMillis() - currentEnemy.stateTime;
                currentEnemy.lastAttackTime = System.currentTimeMillis() - currentEnemy.lastAttackTime;
                currentEnemy.hurtTime = System.currentTimeMillis() - currentEnemy.hurtTime;
                currentEnemy.lastShotTime = System.currentTimeMillis() - currentEnemy.lastShotTime;
                currentEnemy.chargeStart = System.currentTimeMillis() - currentEnemy.chargeStart;
            }
            enemyIndex = (byte) (current + 1);
        }
        byte bulletIndex = 0;
        while (true) {
            byte current = bulletIndex;
            if (bulletIndex >= hazards.size()) {
                break;
            }
            currentHazard = (Hazard) hazards.elementAt(current);
            if (currentHazard != null) {
                currentHazard.frameTime = System.currentTimeMillis() - currentHazard.frameTime;
            }
            bulletIndex = (byte) (current + 1);
        }
        byte platformIndex = 0;
        while (true) {
            byte current = platformIndex;
            if (platformIndex >= mapObjects.size()) {
                break;
            }
            currentMapObject = (Actor) mapObjects.elementAt(current);
            if (currentMapObject != null) {
                currentMapObject.lastTime = System.currentTimeMillis() - currentMapObject.lastTime;
            }
            platformIndex = (byte) (current + 1);
        }
        for (int i = 0; i < pickups.size(); i++) {
            currentPickup = (Animation) pickups.elementAt(i);
            if (currentPickup != null) {
                currentPickup.startTime = System.currentTimeMillis() - currentPickup.startTime;
            }
        }
        hero.animStart = System.currentTimeMillis() - hero.animStart;
        hero.recoverStart = System.currentTimeMillis() - hero.recoverStart;
    }

    // keys 1 and 3 choose a diagonal jump to the left or right
    private void handleDiagonalKey(int keyCode)
    {
        if (keyCode == KEY_NUM1) {
            hero.scaleX = -1;
            sidewaysHeld = true;
        }
        if (keyCode == KEY_NUM3) {
            hero.scaleX = 1;
            sidewaysHeld = true;
        }
    }

    /**
     * scaleY is set to -1 before the collision tests, which receive it as an argument. The tests
     * use the jump state's box raised by the current jump offset. If the box is blocked, endJump
     * puts the hero back in a ground state instead.
     */
    private void jump(int state)
    {
        hero.scaleY = -1;
        hero.resetStep();
        if (!sidewaysHeld) {
            // A straight jump records lastGroundY, the height where the jump began; the sideways
            // branch does not.
            if (!hero.checkTileStep(6, hero.scaleX, hero.scaleY, 0, Math.abs(hero.jumpVelocities[hero.stepIndex]), Player2.stateSizes[6][0], Player2.stateSizes[6][1])) {
                hero.advanceFrame(hero.state, 6);
                hero.setState(6);
                hero.lastGroundY = hero.posY;
                return;
            }
        } else if (!hero.checkTileStep(7, hero.scaleX, hero.scaleY, 0, Math.abs(hero.jumpVelocities[hero.stepIndex]), Player2.stateSizes[7][0], Player2.stateSizes[7][1])) {
            // A sideways jump must also pass a wall test at sideJumpSteps[0].
            if (!hero.checkTileCollision(7, hero.scaleX, hero.scaleY, hero.sideJumpSteps[0], Math.abs(hero.jumpVelocities[hero.stepIndex]), Player2.stateSizes[7][0], Player2.stateSizes[7][1])) {
                hero.advanceFrame(hero.state, 7);
                hero.setState(7);
                return;
            }
        }
        endJump(state);
    }

    /**
     * Moving states settle into their resting state (0 and 1 to 0, 3 and 4 to 3, 17 and 18 to 17),
     * and any other state is kept. doubleJumpUsed is cleared as well.
     */
    private void endJump(int state)
    {
        int nextState;
        if (state != 1 && state != 0) {
            if (state != 4 && state != 3) {
                if (state != 18 && state != 17) {
                    this.hero.advanceFrame(this.hero.state, state);
                    nextState = state;
                } else {
                    this.hero.advanceFrame(this.hero.state, 17);
                    nextState = 17;
                }
            } else {
                this.hero.advanceFrame(this.hero.state, 3);
                nextState = 3;
            }
        } else {
            this.hero.advanceFrame(this.hero.state, 0);
            nextState = 0;
        }
        this.hero.setState(nextState);
        doubleJumpUsed = false;
    }

    private void clearScreen(Graphics g, int color)
    {
        // The clip is reset first so the fill covers the whole screen whatever clip an earlier
        // draw left.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the cropW by cropH region at (imgX, imgY) of img with its top-left at (screenX,
     * screenY). Only FACING_LEFT draws the image unflipped; any other facing goes to drawImageRegion.
     */
    public final void drawSprite(Graphics g, Image img, int imgX, int imgY, int cropW, int cropH, int facing, int screenX, int screenY)
    {
        if (facing == FACING_LEFT) {
            // clip at the bottom edge of the visible map area
            g.setClip(screenX, screenY, cropW, screenY + cropH <= -currentZone.offsetY + screenHeight ? cropH : -currentZone.offsetY + screenHeight - screenY);
            // Offsetting the whole image by (imgX, imgY) lets the clip show only the wanted
            // region; anchor 0 is treated as TOP|LEFT.
            g.drawImage(img, screenX - imgX, screenY - imgY, 0);
        } else {
            drawImageRegion(g, img, imgX, imgY, cropW, cropH, screenX, screenY, facing);
        }
        // The full-screen clip is restored so later draws are not limited by this sprite's clip.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

	/*
	 * Draws the in-game overlays of a J2ME canvas: the hero's HP and MP bars, an optional target
	 * panel, timed centred messages for level-ups, item pickups and save points, and, on screens up to
	 * 128 pixels wide, a status page with stats, a five-category equipment browser and a description
	 * box. drawNumber renders values from a digit strip in hudGlyphImage. getListSize, getListEntry and
	 * getListNote all serve the category lists and take the same category number. Each message keeps
	 * its timing in a start-time field and a flag, so it runs from the first call that sees it.
	 */


    /**
     * Draws a width by height region reduced by the insets. With FACING_LEFT it clips to the inset
     * rectangle and draws the whole image shifted so that srcX,srcY lands at the clip corner;
     * leftInset 2, topInset 1 and dest 10,20 clip at 12,21 and place the image at 12-srcX,
     * 21-srcY. Any other transform goes to drawImageRegion with the destination moved right by
     * rightInset.
     */
    public final void drawFramedImage(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int leftInset, int rightInset, int topInset, int transform, int destX, int destY) {
        if (transform == FACING_LEFT) {
            graphics.setClip(destX + leftInset, destY + topInset, width - leftInset - rightInset, height - topInset);
            graphics.drawImage(image, destX + leftInset - srcX, destY + topInset - srcY, 0);
        } else {
            drawImageRegion(graphics, image, srcX, srcY, width - leftInset - rightInset, height - topInset, destX + rightInset, destY + topInset, transform);
        }
        // The FACING_LEFT path leaves a narrow clip, so resetting it to the full screen keeps
        // later drawing from being cut.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws value right-aligned in a field of digits places, taking digit d from srcX + d *
     * digitWidth in a horizontal strip and stepping spacing pixels per place. Example: value 305
     * with 4 digits and spacing 8 skips place 4 (305/1000 = 0), then draws 3, 0 and 5 at destX +
     * 8, + 16 and + 24.
     */
    private void drawNumber(Graphics graphics, Image image, int value, int srcX, int srcY, int digitWidth, int digitHeight, int transform, int destX, int destY, int spacing, int digits) {
        int divisor = 0;

        // Digit counts from 1 to 6 set divisor to 10^(digits-1). Any other count leaves it 0, so
        // the first division throws ArithmeticException, which the catch prints before returning
        // with nothing drawn.
        switch (digits) {
            case 1:
                divisor = 1;
                break;
            case 2:
                divisor = 10;
                break;
            case 3:
                divisor = 100;
                break;
            case 4:
                divisor = 1000;
                break;
            case 5:
                divisor = 10000;
                break;
            case 6:
                divisor = 100000;
                break;
            default:
                break;
        }
        boolean started = false;

        try {
            // Leading zeros are skipped; a lone zero is still drawn in the last place.
            for (int place = digits; place >= 1; place--) {
                if (!started && value / divisor != 0) {
                    started = true;
                }
                // Once started is true every later place is drawn, so inner zeros such as the 0 in
                // 305 still appear.
                if (!started && (value / divisor != 0 || place == 1 && value / divisor == 0) || started) {
                    drawSprite(graphics, image, srcX + value / divisor * digitWidth, srcY, digitWidth, digitHeight, transform, destX + (digits - place) * spacing, destY);
                }
                // Removes the drawn place and moves to the next lower power of ten.
                value %= divisor;
                divisor /= 10;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Bars scale to the hero's ratio. HP fills up to 64 pixels from x 24, so health 50 of maxHealth
     * 200 gives 16 pixels; MP fills up to 70 pixels from x 18.
     */
    private void drawHud(Graphics graphics) {
        graphics.setColor(48, 64, 120);
        graphics.fillRect(15, 9, 75, 15);
        graphics.setColor(232, 240, 248);
        graphics.drawRect(15, 10, 74, 12);
        graphics.drawLine(15, 16, 88, 16);
        graphics.setColor(248, 168, 0);
        graphics.drawLine(24, 12, 24 + ((hero.health * 64) / hero.maxHealth), 12);
        graphics.setColor(248, 104, 0);
        graphics.fillRect(24, 13, (hero.health * 64) / hero.maxHealth, 2);
        graphics.setColor(0, 248, 248);
        graphics.drawLine(18, 18, 18 + ((hero.mana * 70) / hero.maxMana), 18);
        graphics.setColor(16, 152, 208);
        graphics.fillRect(18, 19, (hero.mana * 70) / hero.maxMana, 2);
        // Drawn after the bars, so it lies over them.
        graphics.drawImage(heroStatusFrame, 0, 0, 0);

        // While enemyStatusShown is set, the same bar pair is drawn in the lower right, scaled by
        // enemyHealth over enemyMaxHealth and enemyMana over enemyMaxMana.
        if (enemyStatusShown) {
            graphics.drawImage(enemyStatusFrame, screenWidth - 26, screenHeight - 26, 0);

            graphics.setColor(48, 64, 120);
            graphics.fillRect(screenWidth - 90, screenHeight - 26 + 9, 75, 15);
            graphics.setColor(232, 240, 248);
            graphics.drawRect(screenWidth - 89, screenHeight - 26 + 10, 74, 12);
            graphics.drawLine(screenWidth - 89, screenHeight - 26 + 16, (screenWidth - 89) + 69, screenHeight - 26 + 16);
            graphics.setColor(248, 168, 0);
            graphics.drawLine(screenWidth - 88, screenHeight - 26 + 12, (screenWidth - 88) + ((enemyHealth * 64) / enemyMaxHealth), screenHeight - 26 + 12);
            graphics.setColor(248, 104, 0);
            graphics.fillRect(screenWidth - 88, screenHeight - 26 + 13, ((enemyHealth * 64) / enemyMaxHealth), 2);

            // Skipping the mana bar when enemyMaxMana is 0 keeps the division below from throwing.
            if (enemyMaxMana != 0) {
                graphics.setColor(0, 248, 248);
                graphics.drawLine(screenWidth - 88, screenHeight - 26 + 18, (screenWidth - 88) + ((enemyMana * 70) / enemyMaxMana), screenHeight - 26 + 18);
                graphics.setColor(16, 152, 208);
                graphics.fillRect(screenWidth - 88, screenHeight - 26 + 19, ((enemyMana * 70) / enemyMaxMana), 2);
            }
            // Drawn again after the bars so the frame covers their ends.
            graphics.drawImage(enemyStatusFrame, screenWidth - 26, screenHeight - 26, 0);

            // Row enemyType of enemyPortraitRects places the portrait. Column 0 picks the image in
            // Actor2.stateImages[enemyType], columns 1 to 4 give the source rectangle, and columns 5
            // and 6 offset it from a point 23 pixels in from the corner.
            drawSprite(graphics, Actor2.stateImages[enemyType][enemyPortraitRects[enemyType][0]], enemyPortraitRects[enemyType][1], enemyPortraitRects[enemyType][2], enemyPortraitRects[enemyType][3], enemyPortraitRects[enemyType][4], FACING_RIGHT, (screenWidth - 23) + enemyPortraitRects[enemyType][5], (screenHeight - 23) + enemyPortraitRects[enemyType][6]);
        }
    }

    /**
     * When item lines are queued, the level-up line moves one font height above their block, whose
     * top is (screenHeight - n * fontHeight) / 2, so the two never overlap.
     */
    private void drawLevelUpMessage(Graphics graphics) {
        if (levelUpShown) {
            graphics.setColor(255, 255, 255);
            graphics.setFont(smallFont);
            if (itemMessageQueue.size() == 0) {
                graphics.drawString(new StringBuffer().append("等级上升为").append(hero.level).append("级 !").toString(), screenWidth / 2, (screenHeight - smallFont.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
            } else {
                graphics.drawString(new StringBuffer().append("等级上升为").append(hero.level).append("级 !").toString(), screenWidth / 2, ((screenHeight - (itemMessageQueue.size() * smallFont.getHeight())) / 2) - smallFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
            }
            // levelUpShown clears once levelUpSeconds seconds have passed since levelUpTime, so
            // whatever sets levelUpShown must also set levelUpTime.
            if (System.currentTimeMillis() - levelUpTime > levelUpSeconds * 1000) {
                levelUpShown = false;
            }
        }
    }

    /**
     * The first call in one of the saveRooms slots sets saveHintShown and records the start time.
     * Nothing here resets the flag, so later calls measure from that first time. The text shows
     * for 5000 ms and is hidden while crystalPromptOpen is set.
     */
    private void drawSaveHint(Graphics graphics) {
        for (byte i = 0; i < saveRooms.length; i++) {
            if (activeSlot == saveRooms[i]) {
                if (!saveHintShown) {
                    saveHintShown = true;
                    saveHintStart = System.currentTimeMillis();
                }
                if (saveHintShown && System.currentTimeMillis() - saveHintStart <= 5000L && !crystalPromptOpen) {
                    graphics.setColor(255, 255, 255);
                    graphics.setFont(smallFont);
                    graphics.drawString("可以在此保存记录", screenWidth / 2, (screenHeight / 2) - (smallFont.getHeight() / 2), Graphics.HCENTER | Graphics.TOP);
                }
            }
        }
    }

    /**
     * The first call with a non-empty queue opens the dialog and starts the timer. After
     * itemMessageSeconds seconds the queue is emptied and itemMessageShown cleared, so items queued
     * later get a fresh timer. Items added while the dialog is open share the remaining time.
     */
    private void drawItemMessages(Graphics graphics) {
        if (itemMessageQueue.size() != 0) {
            if (!itemMessageShown) {
                itemMessageShown = true;
                itemMessageStart = System.currentTimeMillis();
            }
            if (itemMessageShown) {
                graphics.setColor(255, 255, 255);
                graphics.setFont(smallFont);
                for (byte i = 0; i < itemMessageQueue.size(); i++) {
                    // Anchor 17 is HCENTER | TOP, the same as the 1 | 16 used elsewhere; line i
                    // sits i font heights below the top of the block.
                    graphics.drawString(new StringBuffer().append("你获得了").append(itemNames[((Integer) itemMessageQueue.elementAt(i)).intValue()]).append("!").toString(), screenWidth / 2, ((screenHeight - (itemMessageQueue.size() * smallFont.getHeight())) / 2) + (i * smallFont.getHeight()), Graphics.HCENTER | Graphics.TOP);
                }
                if (System.currentTimeMillis() - itemMessageStart > itemMessageSeconds * 1000) {
                    itemMessageShown = false;
                    itemMessageQueue.removeAllElements();
                }
            }
        }
    }

    /**
     * Draws the text in outlineColor at all eight one-pixel neighbours, then in the RGB fill at
     * the centre, giving a one-pixel border. outlineColor is a packed 0xRRGGBB value.
     */
    private static void drawOutlinedText(Graphics graphics, int x, int y, String text, int outlineColor, int red, int green, int blue, int anchor) {
        graphics.setColor(outlineColor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.drawString(text, x - 1, y - 1, anchor);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.drawString(text, x - 1, y + 1, anchor);
        graphics.setColor(red, green, blue);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Recomputes attack and defense from base values, bonuses and equipment on every
     * call. It then draws the status page only when screenWidth is at most 128; x positions and
     * box sizes differ slightly between 128 and narrower widths.
     */
    private void drawStatusPanel(Graphics graphics) {
        graphics.setFont(smallFont);
        int attack = hero.baseAttack + weaponAttack + attackEquip;
        int defense = hero.baseDefense + armorDefense + defenseEquip;

        if (screenWidth <= 128) {
            // Shifts the top block 5 pixels left; the translate(5, 0) below undoes it before the
            // attack and defence row.
            graphics.translate(-5, 0);
            graphics.drawImage(healthLabelImage, 5, 2, 0);
            graphics.drawImage(manaLabelImage, 5, 14, 0);
            drawNumber(graphics, hudGlyphImage, hero.health, 0, 11, 8, 7, FACING_LEFT, 19, 6, 8, 4);
            drawSprite(graphics, hudGlyphImage, 0, 18, 7, 7, FACING_LEFT, 51, 6);
            drawNumber(graphics, hudGlyphImage, hero.maxHealth, 0, 11, 8, 7, FACING_LEFT, 59, 6, 8, 4);
            drawNumber(graphics, hudGlyphImage, hero.mana, 0, 11, 8, 7, FACING_LEFT, 19, 14, 8, 4);
            drawSprite(graphics, hudGlyphImage, 0, 18, 7, 7, FACING_LEFT, 51, 14);
            drawNumber(graphics, hudGlyphImage, hero.maxMana, 0, 11, 8, 7, FACING_LEFT, 59, 14, 8, 4);
            graphics.drawImage(levelLabelImage, 94, 2, 0);
            drawNumber(graphics, hudGlyphImage, hero.level, 0, 11, 8, 7, FACING_LEFT, 116, 6, 8, 2);

            graphics.translate(5, 0);
            drawSprite(graphics, hudGlyphImage, 27, 18, 7, 7, FACING_LEFT, 17, 22);
            drawSprite(graphics, hudGlyphImage, 34, 18, 7, 7, FACING_LEFT, 45, 22);

            drawNumber(graphics, hudGlyphImage, attack, 0, 11, 8, 7, FACING_LEFT, 9, 30, 8, 3);
            drawNumber(graphics, hudGlyphImage, defense, 0, 11, 8, 7, FACING_LEFT, 37, 30, 8, 3);

            graphics.drawImage(badgeIcon, 89, 14, 0);
            drawNumber(graphics, hudGlyphImage, hero.lastLevelUpExperience, 0, 11, 8, 7, FACING_LEFT, screenWidth == 128 ? 70 : 68, 33, 8, 6);

            graphics.setColor(255, 255, 255);
            graphics.drawRoundRect(0, 38, 54, 51, 2, 2);
            // Toggles on every call, so the scroll arrows alternate between two y positions 2
            // pixels apart.
            blinkPhase = blinkPhase == 0 ? 1 : 0;
            //绘制移动箭头
            if (menuFocus == 0) {
                // Categories are paged two at a time, and menuTab / 2 * 2 is the first row of
                // the page. The up arrow appears after the first page, and the down arrow appears
                // while start + 2 < 5, which holds for the pages starting at rows 0 and 2 but not
                // 4.
                if (menuTab / 2 != 0) {
                    drawSprite(graphics, hudGlyphImage, 80, 0, 5, 3, FACING_LEFT, 27, menuFocus == 0 && blinkPhase != 0 ? 38 : 40);
                }
                if (menuTab / 2 * 2 + 2 < 5) {
                    drawSprite(graphics, hudGlyphImage, 80, 3, 5, 3, FACING_LEFT, 27, menuFocus == 0 && blinkPhase != 0 ? 86 : 84);
                }
            }
            // Category names, two per page
            int firstCharX = 19 - smallFont.stringWidth("\u5bec");
            // The first character ends at x 19 and the second starts one wide-character width
            // later, both top-left anchored.
            int halfFontHeight = smallFont.getHeight() / 2;
            int secondCharX = 19 + smallFont.stringWidth("\u5bec");

            // The row with the same parity as menuTab is white and the other grey; for
            // menuTab 3, rows 2 and 3 are drawn and row 3 is white.
            for (int row = menuTab / 2 * 2; row < 5; row++) {
                if (row < menuTab / 2 * 2 + 2 && row < 5) {
                    graphics.setColor(160, 160, 160);
                    if (menuTab % 2 == row % 2) {
                        graphics.setColor(255, 255, 255);
                    }
                    graphics.drawString(equipmentNamePartsA[row], firstCharX, 54 + 20 * (row % 2) - halfFontHeight, Graphics.LEFT | Graphics.TOP);
                    if (row <= 4) {
                        graphics.drawString(equipmentNamePartsB[row], secondCharX, 54 + 20 * (row % 2) - halfFontHeight, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
            if (screenWidth == 120) {
                graphics.translate(2, 0);
            }
            graphics.setColor(255, 255, 255);
            graphics.drawRoundRect(56, 46, screenWidth == 128 ? 70 : 50, 43, 2, 2);
            // Entries of the selected category, equipped ones in red
            if (menuTab <= 4) {
                // The up arrow needs a later page, but the down arrow is drawn whenever the list
                // has focus, whatever the list length.
                if (menuFocus == 1) {
                    if (listIndex / 2 != 0) {
                        drawSprite(graphics, hudGlyphImage, 80, 0, 5, 3, FACING_LEFT, (screenWidth == 128 ? 91 : 88), menuFocus == 1 && blinkPhase != 0 ? 47 : 49);
                    }
                    drawSprite(graphics, hudGlyphImage, 80, 3, 5, 3, FACING_LEFT, (screenWidth == 128 ? 91 : 88), menuFocus == 1 && blinkPhase != 0 ? 85 : 83);
                }
                // Uses the same two-row paging on listIndex; the length comes from getListSize, so
                // category 4 shows rows of systemMenuLabels[currentListType].
                for (int row = listIndex / 2 * 2; row < getListSize(menuTab); row++) {
                    if (row < listIndex / 2 * 2 + 2 && row < getListSize(menuTab)) {
                        graphics.setColor(160, 160, 160);
                        if (listIndex % 2 == row % 2) {
                            graphics.setColor(255, 255, 255);
                        }
                        // Each of categories 0 to 3 keeps its equipped row in its own field, and
                        // red overrides the highlight colour.
                        if ((menuTab == 0 && equippedWeaponRow == row) || (menuTab == 1 && equippedArmorRow == row) || (menuTab == 2 && consumableRow == row) || (menuTab == 3 && equippedSoulRow == row)) {
                            graphics.setColor(255, 0, 0);
                        }
                        graphics.drawString(getListEntry(menuTab, row), (screenWidth == 128 ? 94 : 91) - (2 * smallFont.stringWidth("\u5bec")), 60 + 16 * (row % 2) - halfFontHeight, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
            graphics.setColor(255, 255, 255);
            graphics.drawRoundRect(2, 92, screenWidth == 128 ? 124 : 115, 22, 2, 2);

            try {
                if (menuTab <= 3) {
                    String text;
                    // listIndex / 2 * 2 + listIndex % 2 equals listIndex for non-negative values.
                    // hintText is refreshed only while hintOffset differs from the note's length,
                    // and a null note leaves the previous hintText in place.
                    if ((text = getListNote(menuTab, listIndex / 2 * 2 + listIndex % 2)) != null && hintOffset != text.length()) {
                        hintText = nextPage(screenWidth == 128 ? 124 : 115, smallFont, 1, text, hintOffset);
                    }
                    if (hintText != null) {
                        drawTextBox(graphics, 2, 92, screenWidth == 128 ? 124 : 115, 24, smallFont, hintText, 1);
                    }
                }
                return;
            } catch (Exception e) {
                // Exceptions from the note lookup or text layout are printed and the rest of the
                // box is skipped.
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Categories 0 to 3 map to the four id vectors, and any other number uses the systemMenuLabels row
     * chosen by currentListType.
     */
    private int getListSize(int category) {
        if (category == 0) {
            return weaponIds.size();
        }
        if (category == 1) {
            return armorIds.size();
        }
        if (category == 2) {
            return consumableIds.size();
        }
        if (category == 3) {
            return soulIds.size();
        }
        return this.systemMenuLabels[currentListType].length;
    }

    /**
     * Categories 0 to 3 turn the stored Integer into an itemNames index; others call updateListType
     * before reading menuItems through systemMenuLabels. A row outside the list throws.
     */
    private String getListEntry(int category, int row) {
        if (category == 0) {
            return itemNames[((Integer) weaponIds.elementAt(row)).intValue()];
        }
        if (category == 1) {
            return itemNames[((Integer) armorIds.elementAt(row)).intValue()];
        }
        if (category == 2) {
            return itemNames[((Integer) consumableIds.elementAt(row)).intValue()];
        }
        if (category == 3) {
            return itemNames[((Integer) soulIds.elementAt(row)).intValue()];
        }
        this.updateListType();
        return
                this.menuItems[systemMenuLabels[currentListType][row]];
    }

    /**
     * Only categories 0 to 3 have notes. A row outside the vector or an id outside
     * itemDescriptions is caught and returns null, as does any other category.
     */
    private String getListNote(int category, int row) {
        if (category == 0) {

            try {
                return itemDescriptions[((Integer) weaponIds.elementAt(row)).intValue()];

            } catch (Exception e) {
                return null;
            }
        }
        if (category == 1) {

            try {
                return itemDescriptions[((Integer) armorIds.elementAt(row)).intValue()];

            } catch (Exception e) {
                return null;
            }

        }
        if (category == 2) {

            try {
                return itemDescriptions[((Integer) consumableIds.elementAt(row)).intValue()];

            } catch (Exception e) {
                return null;
            }

        }
        if (category == 3) {
            try {
                return itemDescriptions[((Integer) soulIds.elementAt(row)).intValue()];

            } catch (Exception e) {
                return null;
            }

        }
        return null;
    }

    /**
     * The first row matching activeSlot, x and y decides: true while count differs from limit,
     * false once they are equal. A position with no row returns true. For {23, 128, 94, 2, 0} it
     * stays true until two incrementCounter calls make count 2.
     */
    private boolean hasRemaining(short x, short y) {
        for (byte i = 0; i < killCounters.length; i++) {
            if (activeSlot != killCounters[i][0] || killCounters[i][1] != x || killCounters[i][2] != y) {
                continue;
            }
            if (killCounters[i][4] != killCounters[i][3]) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Raises every matching row rather than just the first, so duplicate rows advance together; a
     * position with no row changes nothing.
     */
    public final void incrementCounter(short x, short y) {
        for (byte i = 0; i < killCounters.length; i++) {
            if (activeSlot == killCounters[i][0] && killCounters[i][1] == x && killCounters[i][2] == y) {
                killCounters[i][4]++;
            }
        }
    }

    /**
     * The scan does not stop at a match, so the last row whose first column parses to activeSlot
     * sets dialogueIndex. That row also resets dialogueLineIndex to 1 and hintOffset to 0 and
     * prepares the first chunk across the full screen width. A non-numeric first column throws
     * NumberFormatException.
     */
    private void checkRoomDialogue() {
        dialogueShown = false;
        if (dialogueSeen[activeSlot] == 0) {
            for (byte i = 0; i < dialogueLines.length; i++) {
                if (activeSlot == Integer.parseInt(dialogueLines[i][0])) {
                    dialogueShown = true;
                    dialogueIndex = i;
                    dialogueLineIndex = 1;
                    hintOffset = 0;
                    hintText = nextPage(screenWidth, smallFont, 2, dialogueLines[dialogueIndex][1], hintOffset);
                }
            }
        }
    }

    /**
     * For any category except 2, the pickups are checked first by their itemId field, which leaves
     * currentPickup pointing at the last one examined. Categories 0, 1 and 3 then search their own
     * vector, and category 2 returns false.
     */
    private boolean containsEntry(int category, int itemId) {
        if (category != 2) {
            for (int k = 0; k < pickups.size(); k++) {
                currentPickup = (Animation) pickups.elementAt(k);
                if (currentPickup.itemId == itemId) {
                    return true;
                }
            }
        }
        if (category == 0) {
            for (byte index = 0; index < weaponIds.size(); index++) {
                if (((Integer) weaponIds.elementAt(index)).intValue() == itemId) {
                    return true;
                }
            }
        } else if (category == 1) {
            for (byte index = 0; index < armorIds.size(); index++) {
                if (((Integer) armorIds.elementAt(index)).intValue() == itemId) {
                    return true;
                }
            }
        } else if (category == 3) {
            for (byte index = 0; index < soulIds.size(); index++) {
                if (((Integer) soulIds.elementAt(index)).intValue() == itemId) {
                    return true;
                }
            }
        }
        return false;
    }

	/*
	 * Draws and runs the screens of a small phone game on a Canvas. It draws tile layers, banners,
	 * drops, pickups, paged and scrolling text, and yes/no dialogs, all placed by the
	 * offsets of currentZone. It also applies picked items to the hero and sets which list layout to
	 * use from the active slot and the record stores on the device. The menu fields feed applyEffect,
	 * the record-store check feeds updateListType, and drawScrollText hands the next screen back
	 * through state.
	 */


	/**
	 * Reads the item id at index row from the list picked by menuTab and records row as that
	 * list's selection. If that list is empty, itemId stays 0, so the stats of item 0 are applied.
	 * Column 0 of itemStats gives the kind of effect and column 1 gives its amount.
	 */
	private void applyEffect(int row) {
		int itemId = 0;
		if (menuTab == 0) {
			if (weaponIds.size() != 0) {
				itemId = ((Integer) weaponIds.elementAt(row)).intValue();
				equippedWeaponRow = row;
			}
		} else if (menuTab == 1) {
			if (armorIds.size() != 0) {
				itemId = ((Integer) armorIds.elementAt(row)).intValue();
				equippedArmorRow = row;
			}
		} else if (menuTab == 2) {
			if (consumableIds.size() != 0) {
				itemId = ((Integer) consumableIds.elementAt(row)).intValue();
				consumableRow = row;
			}
		} else if (menuTab == 3) {
			if (soulIds.size() != 0) {
				itemId = ((Integer) soulIds.elementAt(row)).intValue();
				equippedSoulRow = row;
			}
		}
		switch (itemStats[itemId][0]) {
		case 0:
			weaponAttack = itemStats[itemId][1];
			return;
		case 1:
			armorDefense = itemStats[itemId][1];
			return;
		// Kinds 2 to 5 each turn on one attack mode and clear the other three.
		case 2:
			hero.canDoubleJump = true;
			canFire = false;
			attackEquip = 0;
			defenseEquip = 0;
			return;
		case 3:
			attackEquip = 0;
			defenseEquip = 0;
			hero.canDoubleJump = false;
			canFire = true;
			hero.spellType = (byte) itemStats[itemId][1];
			return;
		case 4:
			canFire = false;
			hero.canDoubleJump = false;
			attackEquip = itemStats[itemId][1];
			defenseEquip = 0;
			return;
		case 5:
			canFire = false;
			hero.canDoubleJump = false;
			attackEquip = 0;
			defenseEquip = itemStats[itemId][1];
			return;
		// Kinds 6 and 7 add to a value and cap it, then fall through to the removal below. For
		// example, health 80 plus 30 with maxHealth 100 ends at 100.
		case 6:
			hero.health += itemStats[itemId][1];
			if (hero.health > hero.maxHealth)
				hero.health = hero.maxHealth;
			break;
		case 7:
			hero.mana += itemStats[itemId][1];
			if (hero.mana > hero.maxMana)
				hero.mana = hero.maxMana;
			break;
		default:
			return;
		}
		// consumables are used up
		consumableIds.removeElementAt(row);
		consumableRow = -1;
	}

	/**
	 * Maps two flags to a list type. It gives 0 when neither hasSavedGame nor a slot match holds, 1
	 * for hasSavedGame only, 2 for a match only, and 3 for both.
	 */
	private void updateListType() {
		boolean atSavePoint = false;
		for (int ip = 0; ip < saveRooms.length; ip++) {
			if (activeSlot == saveRooms[ip]) {
				atSavePoint = true;
			}
		}

		currentListType = (hasSavedGame || atSavePoint) ? ((hasSavedGame && !atSavePoint) ? (byte) 1
				: ((!hasSavedGame && atSavePoint) ? (byte) 2 : (byte) 3))
				: 0;
	}

	/**
	 * Lists the device's record stores to set hasSavedGame and stackChoice. If "timeRms" is missing, it
	 * creates that store with one record of a single zero byte. Any failure is swallowed and
	 * leaves stackChoice false.
	 */
	private void checkRecordStores() {
		String[] recordStores = RecordStore.listRecordStores();

		if (recordStores != null) {
			for (int i = 0; i < recordStores.length; i++) {
				if (recordStores[i].equals("stageRms")) {
					hasSavedGame = true;
				}

				if (recordStores[i].equals("timeRms")) {
					stackChoice = true;
				}
			}
		}

		if (!stackChoice) {
			try {
				recordStore = RecordStore.openRecordStore("timeRms", true);
				byte[] data = new byte[1];
				data[0] = 0;
				recordStore.addRecord(data, 0, data.length);
				recordStore.closeRecordStore();
				stackChoice = true;
			} catch (Exception rmsError) {
			}
		}
	}

	/**
	 * Cuts the next page of lines rows from start and moves hintOffset forward. For example, width
	 * 176 with a 12-pixel glyph gives 14 characters per line, so 3 lines give 42 characters. The
	 * last, shorter page sets hintOffset to the text length, so callers can tell the text has
	 * ended.
	 */
	private String nextPage(int width, Font font, int lines, String text, int start) {
		int remaining = text.length() - start;
		// characters per line, measured with one full-width character
		int perLine = (width - 4) / font.stringWidth("框");
		String page;
		if (remaining >= lines * perLine) {
			page = text.substring(start, start + lines * perLine);
			hintOffset = hintOffset + lines * perLine;
		} else {
			page = text.substring(start, text.length());
			hintOffset = text.length();
		}
		return page;
	}

	private static void drawTextBox(Graphics g, int x, int y, int width, int height, Font font, String text, int lineCount) {
		// The leftover height is split into three gaps, and one of them also falls between rows.
		int gap = (height - lineCount * font.getHeight() - 4) / 3;
		int length = text.length();
		int perLine = (width - 4) / font.stringWidth("框");
		int rows = length / perLine;
		if (length % perLine > 0) {
			rows++;
		}
		g.setColor(255, 255, 255);
		g.setFont(font);
		// A single row is still placed at the left edge of the full-width block, not centered by
		// its own length.
		if (rows == 1) {
			g.drawString(text, x + (width - perLine * font.stringWidth("框")) / 2, y + gap + 2, 0);
		} else {
			// Full rows are drawn first, then any leftover characters on one more row. For
			// example, 30 characters at 14 per line give two full rows and a row of 2.
			int fullRows = length / perLine;
			int start = 0;
			for (int row = 0; row < fullRows; row++) {
				g.drawString(text.substring(start, start + perLine), x + (width - perLine * font.stringWidth("框")) / 2,
						y + gap + 2 + row * (font.getHeight() + gap), 0);
				start += perLine;
			}
			if (length % perLine > 0) {
				g.drawString(text.substring(start, length), x + (width - perLine * font.stringWidth("框")) / 2,
						y + gap + 2 + fullRows * (font.getHeight() + gap), 0);
			}
		}
	}

	/**
	 * Draws text that moves up by scroll pixels inside a clip that leaves lineGap plus 2 pixels
	 * clear at top and bottom.
	 */
	private void drawScrollText(Graphics g, int x, int y, int width, int height, Font font, String text, int lineGap, int scroll, byte nextState) {
		int perLine = (width - 4) / font.stringWidth("框");
		int margin = (width - perLine * font.stringWidth("框")) / 2;
		int top = lineGap;
		int length = text.length();
		int fullRows = length / perLine;
		g.setClip(x, y + top + 2, width, height - 2 * top - 4);
		// scrolling past this ends the text
		int maxScroll = (fullRows + (length % perLine > 0 ? 1 : 0) + 4) * (font.getHeight() + lineGap) - height + 4;
		int start = 0;
		g.setColor(255, 255, 255);
		g.translate(0, -scroll);
		// The text starts two rows below the top, so it scrolls in from below. Both translations
		// are undone in reverse order after drawing.
		g.translate(0, 2 * (font.getHeight() + lineGap));
		for (int row = 0; row < fullRows; row++) {
			g.drawString(text.substring(start, start + perLine), x + margin, y + top + 2 + row * (font.getHeight() + lineGap), 0);
			start += perLine;
		}
		if (length % perLine > 0) {
			g.drawString(text.substring(start, length), x + margin, y + top + 2 + fullRows * (font.getHeight() + lineGap), 0);
		}
		g.translate(0, -2 * (font.getHeight() + lineGap));
		g.translate(0, scroll);
		if (scroll > maxScroll) {
			this.state = nextState;
		}
	}

	/**
	 * rect holds source x, y, width and height, then x and y offsets, then a flag that picks the
	 * other transform. Facing right mirrors the x offset inside imgWidth: width 32, rect width 10
	 * and offset 4 draw at x+18. Any other facing value draws nothing.
	 */
	public final void drawSprite(Graphics g, Image imgSrc, int imgWidth, byte[] rect,
			int facing, int x, int y) {
		if (null != imgSrc) {
			if (facing == FACING_LEFT) {
				drawSprite(g, imgSrc, rect[0], rect[1], rect[2], rect[3],
						rect[6] == 1 ? FLIP_VERTICAL
								: FACING_LEFT,
						x + rect[4],
						y + rect[5]);
			} else if (facing == FACING_RIGHT) {
				drawSprite(g, imgSrc, rect[0], rect[1], rect[2], rect[3],
						rect[6] == 1 ? FLIP_BOTH
								: FACING_RIGHT,
						x + imgWidth - rect[2] - rect[4],
						y + rect[5]);
			}
		}
	}

	/**
	 * Applies the same rule as drawSprite to every part of a multi-part frame.
	 */
	public final void drawSprites(Graphics g, Image imgSrc, int imgWidth, byte[][] rect, int facing, int x, int y) {
		if (null != imgSrc) {
			for (int i = 0; i < rect.length; i++) {
				if (facing == FACING_LEFT) {
					drawSprite(g, imgSrc, rect[i][0], rect[i][1], rect[i][2], rect[i][3],
							rect[i][6] == 1 ? FLIP_VERTICAL
									: FACING_LEFT,
							x + rect[i][4],
							y + rect[i][5]);
				} else if (facing == FACING_RIGHT) {
					drawSprite(g, imgSrc, rect[i][0], rect[i][1], rect[i][2], rect[i][3],
							rect[i][6] == 1 ? FLIP_BOTH
									: FACING_RIGHT,
							x + imgWidth - rect[i][2] - rect[i][4],
							y + rect[i][5]);
				}
			}
		}
	}

	/**
	 * Draws every stageConfig row whose slot matches activeSlot. Type 0 fills a colored rectangle
	 * from columns 2 to 8. Other types draw a banner centered across the screen.
	 */
	private void drawBackdrop(Graphics g) {
		int i = 0;
		while (i < stageConfig.length) {
			if (stageConfig[i][0] == activeSlot) {
				if (stageConfig[i][1] == 0) {
					g.setColor(stageConfig[i][6], stageConfig[i][7], stageConfig[i][8]);
					g.fillRect(stageConfig[i][2], stageConfig[i][3], stageConfig[i][4], stageConfig[i][5]);
				} else {
					if (bannerImages[stageConfig[i][7]] == null)
						bannerImages[stageConfig[i][7]] = loadImage("fix" + stageConfig[i][7]);
					// When column 6 is 0 the banner moves with the zone's vertical offset,
					// otherwise it stays at a fixed screen y.
					if (stageConfig[i][6] == 0) {
						drawSprite(g, bannerImages[stageConfig[i][7]], 0, 0, stageConfig[i][4], stageConfig[i][5], stageConfig[i][8] == 1 ? FACING_RIGHT : FACING_LEFT,
								(screenWidth - stageConfig[i][4]) / 2, stageConfig[i][3] + currentZone.offsetY);
					} else {
						drawSprite(g, bannerImages[stageConfig[i][7]], 0, 0, stageConfig[i][4], stageConfig[i][5], stageConfig[i][8] == 1 ? FACING_RIGHT : FACING_LEFT,
								(screenWidth - stageConfig[i][4]) / 2, stageConfig[i][3]);
					}
				}
			}

			i++;
		}
	}

	/**
	 * Each layer row is a run of tiles holding x, y, width, height and an icon index in column 6.
	 * Column 7 of the very first tile chooses a horizontal or a vertical test of the row against
	 * the camera window.
	 */
	private void drawLayer(Graphics g, short[][][] layer) {
		if (null == layer) {
			return;
		}

		// anyVisible is cleared only once per call. After one row passes, every later row is also
		// checked tile by tile.
		anyVisible = false;
		for (byte i = 0; i < layer.length; i++) {
			if (layer[0][0][7] == 0) {
				// The row's span runs from the first tile's start to the last tile's end, and this
				// checks whether it overlaps the camera range from -offsetX to
				// -offsetX+screenWidth.
				if (layer[i][layer[i].length - 1][0]
						+ layer[i][layer[i].length - 1][2] >= -currentZone.offsetX
						&& -currentZone.offsetX + screenWidth >= layer[i][0][0]) {
					anyVisible = true;
				}
			} else {
				if (layer[i][layer[i].length - 1][1]
						+ layer[i][layer[i].length - 1][3] >= -currentZone.offsetY
						&& -currentZone.offsetY + screenHeight >= layer[i][0][1]) {
					anyVisible = true;
				}
			}

			if (anyVisible) {
				for (byte j = 0; j < layer[i].length; j++) {
					if (Entity.overlaps(layer[i][j][0], layer[i][j][1],
							layer[i][j][2], layer[i][j][3], -currentZone.offsetX, -currentZone.offsetY, screenWidth,
							screenHeight)) {
						g.drawImage(layerImages[layer[i][j][6]], currentZone.offsetX + layer[i][j][0],
								currentZone.offsetY + layer[i][j][1], 0);
					}
				}
			}
		}

	}

	/**
	 * Paints each Actor in mapObjects through the shared currentMapObject field and skips null
	 * entries.
	 */
	private void drawObjects(Graphics g) {
		for (int i = 0; i < mapObjects.size(); i++) {
			currentMapObject = (Actor) mapObjects.elementAt(i);
			if (null != currentMapObject) {
				currentMapObject.paint(g);
			}
		}
	}

	/**
	 * Mode 3 clears the screen to black first, and mode 19 draws the status panel behind the
	 * dialog.
	 */
	private void drawDialog(Graphics g, byte mode) {
		if (mode == 3) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
		} else if (mode == 19) {
			drawStatusPanel(g);
		}

		g.setColor(48, 0, 224);
		g.fillRect(screenWidth / 2 - 50, screenHeight / 3, 100, 16);

		// highlight the selected button
		if ((crystalPromptOpen && crystalPromptChoice == 0) || (loadPromptOpen && loadPromptChoice == 0) || (savePromptOpen && savePromptChoice == 0)) {
			g.fillRect(screenWidth / 2 - 50 - 10, screenHeight / 3 + 16
					+ 8, 40, 16);
			g.setColor(48, 0, 112);
		} else {
			g.setColor(48, 0, 112);
			g.fillRect(screenWidth / 2 - 50 - 10, screenHeight / 3 + 16
					+ 8, 40, 16);
			g.setColor(48, 0, 224);
		}

		g.fillRect(screenWidth / 2 + 20, screenHeight / 3 + 16
				+ 8, 40, 16);

		g.setColor(248, 216, 32);
		g.drawRect(screenWidth / 2 - 50, screenHeight / 3, 100, 16);

		g.drawRect(screenWidth / 2 - 50 - 10, screenHeight / 3 + 16
				+ 8, 40, 16);
		g.drawRect(screenWidth / 2 + 20, screenHeight / 3 + 16
				+ 8, 40, 16);

		g.setFont(smallFont);

		g.setColor(255, 255, 255);

		// The title comes from crystalPromptOpen first, then loadPromptOpen, and otherwise the save
		// prompt. Subtracting half the font height centers it in the 16-pixel bar.
		g.drawString(crystalPromptOpen ? "使用水晶传送？"
				: (loadPromptOpen ? "读取记录" : "保存记录"),
				screenWidth / 2, screenHeight / 3 + 8
						- smallFont.getHeight() / 2,
				Graphics.HCENTER | Graphics.TOP);

		g.drawString("是", screenWidth / 2 - 50
				- 10 + 20, screenHeight / 3 + 16 + 8
				+ 8 - smallFont.getHeight() / 2,
				Graphics.HCENTER | Graphics.TOP);

		g.drawString("否", screenWidth / 2 + 20
				+ 20, screenHeight / 3 + 16 + 8 + 8
				- smallFont.getHeight() / 2, Graphics.HCENTER
				| Graphics.TOP);

	}

	/**
	 * Draws the current frame of each animation in pickups at its world position plus the zone
	 * offset, then moves it to its next frame. The group field picks the animation's row in
	 * frameData and sequences.
	 */
	private void drawPickups(Graphics g) {

		for (int i = 0; i < pickups.size(); i++) {
			currentPickup = (Animation) pickups.elementAt(i);

			if (null != currentPickup) {
				try {
					drawSprite(g, imgProp, Animation.imageWidth,
							Animation.frameData[currentPickup.group][Animation.sequences[currentPickup.group][currentPickup.frame]], FACING_LEFT,
							currentPickup.x + currentZone.offsetX,
							currentPickup.y + currentZone.offsetY);

					currentPickup.frame = Animation.advanceFrame((byte) currentPickup.group, currentPickup.frame, currentPickup.timing, currentPickup.startTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * Parses the game's text data resources into map, layer, hero, actor and animation tables, copies
	 * hero fields to and from canvas fields, loads tile and icon images on demand, and plays looping
	 * MIDI music. loadDataFile walks a resource by two-digit ASCII headers. It allocates and fills only
	 * the tables of one requested group and steps past every other group's bytes, with parseShort
	 * decoding each four-character value. createHero has to run before any load that fills hero tables
	 * (entry numbers 3, 4 and 6), because those writes go through this.hero. backupHeroState and
	 * restoreHeroState copy the same fifteen values in opposite directions, so the canvas fields
	 * act as a working copy of the hero. Image and audio helpers swallow failures and leave an
	 * image slot null or the music silent.
	 */


    // ── Resource Data Loading ──

    // Reads a text resource made of two-digit headers and four-character numbers,
    // filling the tables that belong to the requested group and skipping the others.
    private void loadDataFile(int groupId, String resourceName) {
        // groupCount, entryCount and dimB hold the sizes from the current table's size header:
        // outer count, second count and innermost width.
        int groupCount = 0;
        int entryCount = 0;
        int dimB = 0;
        // Holds the four characters of one value for parseShort.
        byte[] buffer = new byte[4];
        // It starts at -1 so the outer loop runs at least once, since two decimal digits decode to
        // 0 through 99.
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
            // resourceName is the resource path; if it names no resource, getResourceAsStream returns
            // null and the first read throws, landing in the outer catch.
            dataStream = new DataInputStream(this.getClass().getResourceAsStream(resourceName));

            // Only the first header is read here; from then on the do loop below reads each next
            // header itself and keeps going until it returns or fails.
            while (groupId != currentGroup) {
                byte[] headerBuf = new byte[6];
                dataStream.readFully(headerBuf);
                // A header is six ASCII digits read in pairs: group, data type and entry number.
                // For example "010208" gives group 1, type 2 and entry 8, which is mapObjectData.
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
                    // The size header is four digits for type 2 (groupCount, entryCount), six for
                    // type 3 (adding dimB) and two for type 4 (count only).
                    if (dataType == 2) {
                        headerBuf = new byte[4];
                    } else if (dataType == 3) {
                        headerBuf = new byte[6];
                    } else if (dataType == 4) {
                        headerBuf = new byte[2];
                    }

                    dataStream.readFully(headerBuf);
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
                                    Actor2.frameRects = new byte[groupCount][][][];
                                    break;
                                case 21:
                                    Actor2.velocities = new byte[groupCount][][][];
                                    break;
                                case 22:
                                    Actor2.hurtBoxes = new byte[groupCount][][][];
                                    break;
                                case 23:
                                    Actor2.attackBoxes = new byte[groupCount][][][];
                                    break;
                                case 47:
                                    this.weaponRectSets = new byte[groupCount][][][];
                                    break;
                            }
                        }
                        // Each sub-table header gives a group in its first pair and a sub-entry
                        // number in its last pair, which picks the table; its size line gives the
                        // row count, an unused second count, and the width dimB.
                        for (int g = 0; g < subGroupCount; g++) {
                            byte[] subHeader = new byte[6];
                            dataStream.readFully(subHeader);
                            // The sub-header's group replaces currentGroup, so every match test
                            // inside this sub-table uses the group written on the sub-header.
                            currentGroup = (subHeader[0] - 48) * 10 + (subHeader[1] - 48);
                            int subEntryNum = (subHeader[4] - 48) * 10 + (subHeader[5] - 48);
                            byte[] subData = new byte[6];
                            dataStream.readFully(subData);
                            int subRows = (subData[0] - 48) * 10 + (subData[1] - 48);
                            entryCount = (subData[2] - 48) * 10 + (subData[3] - 48);
                            dimB = (subData[4] - 48) * 10 + (subData[5] - 48);
                            if (groupId == currentGroup) {
                                switch (subEntryNum) {
                                    case 20:
                                        Actor2.frameRects[g] = new byte[subRows][][];
                                        break;
                                    case 21:
                                        Actor2.velocities[g] = new byte[subRows][][];
                                        break;
                                    case 22:
                                        Actor2.hurtBoxes[g] = new byte[subRows][][];
                                        break;
                                    case 23:
                                        Actor2.attackBoxes[g] = new byte[subRows][][];
                                        break;
                                    case 47:
                                        this.weaponRectSets[g] = new byte[subRows][][];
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
                                byte lengthChar = dataStream.readByte();
                                int cols = lengthChar >= 'A' ? lengthChar - 'A' + 10 : lengthChar - 48;
                                // A row with zero columns is never allocated and stays null in the
                                // table.
                                if (groupId == currentGroup && cols != 0) {
                                    switch (subEntryNum) {
                                        case 20:
                                            Actor2.frameRects[g][r] = new byte[cols][dimB];
                                            break;
                                        case 21:
                                            Actor2.velocities[g][r] = new byte[cols][dimB];
                                            break;
                                        case 22:
                                            Actor2.hurtBoxes[g][r] = new byte[cols][dimB];
                                            break;
                                        case 23:
                                            Actor2.attackBoxes[g][r] = new byte[cols][dimB];
                                            break;
                                        case 47:
                                            this.weaponRectSets[g][r] = new byte[cols][dimB];
                                            break;
                                    }
                                }
                                // Each column holds dimB values of four characters each, so a row
                                // of 12 columns with dimB 3 reads 36 values.
                                for (int col = 0; col < cols; col++) {
                                    for (int val = 0; val < dimB; val++) {
                                        dataStream.readFully(buffer);
                                        if (groupId == currentGroup) {
                                            switch (subEntryNum) {
                                                case 20:
                                                    // The cast keeps only the low byte, so decoded
                                                    // values outside -128 to 127 wrap.
                                                    Actor2.frameRects[g][r][col][val] = (byte) parseShort(buffer);
                                                    break;
                                                case 21:
                                                    Actor2.velocities[g][r][col][val] = (byte) parseShort(buffer);
                                                    break;
                                                case 22:
                                                    Actor2.hurtBoxes[g][r][col][val] = (byte) parseShort(buffer);
                                                    break;
                                                case 23:
                                                    Actor2.attackBoxes[g][r][col][val] = (byte) parseShort(buffer);
                                                    break;
                                                case 47:
                                                    this.weaponRectSets[g][r][col][val] = (byte) parseShort(buffer);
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
                                    this.slopeBoxes = new short[groupCount][][];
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
                                    this.hero.bodyBoxes = new byte[groupCount][][];
                                    break;
                                case 5:
                                    Player2.stateFrames = new byte[groupCount][];
                                    break;
                                case 6:
                                    this.hero.attackBodyBoxes = new byte[groupCount][][];
                                    break;
                                case 7:
                                    Player2.stateSizes = new byte[groupCount][];
                                    break;
                                case 8:
                                    // Entries 8 and 9 are allocated here at full size and get no
                                    // per-row allocation below; the row length read later only
                                    // decides how many values go into each row.
                                    this.mapObjectData = new short[groupCount][entryCount];
                                    break;
                                case 9:
                                    Actor.triggers = new short[groupCount][entryCount];
                                    break;
                                case 15:
                                    this.frameInsets = new byte[groupCount][][];
                                    break;
                                case 16:
                                    this.frameSourceX = new short[groupCount][];
                                    break;
                                case 24:
                                    Actor2.weaponSrc = new byte[groupCount][][];
                                    break;
                                case 25:
                                    Actor2.weaponBoxes = new byte[groupCount][][];
                                    break;
                                case 26:
                                    Actor2.weaponFrames = new byte[groupCount][];
                                    break;
                                case 36:
                                    Animation.frameData = new byte[groupCount][][];
                                    break;
                                case 45:
                                    this.upperBodyRectSets = new byte[groupCount][][];
                                    break;
                                case 46:
                                    this.lowerBodyRectSets = new byte[groupCount][][];
                                    break;
                                case 60:
                                    this.layerBack = new short[groupCount][][];
                                    break;
                                case 61:
                                    this.layerFront = new short[groupCount][][];
                                    break;
                                case 65:
                                    Actor2.spawnData = new short[groupCount][];
                                    break;
                                case 66:
                                    Actor2.statData = new short[groupCount][];
                                    break;
                                case 67:
                                    Actor2.configData = new short[groupCount][];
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
                            byte lengthChar = dataStream.readByte();
                            int dataLen = lengthChar >= 'A' ? lengthChar - 'A' + 10 : lengthChar - 48;
                            // A zero-length row is not allocated: it stays null, except in entries
                            // 8 and 9, whose rows were already allocated above.
                            if (groupId == currentGroup && dataLen != 0) {
                                switch (entryNum) {
                                    case 0:
                                        this.slopeBoxes[g] = new short[dataLen][dimB];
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
                                        this.hero.bodyBoxes[g] = new byte[dataLen][dimB];
                                        break;
                                    case 5:
                                        Player2.stateFrames[g] = new byte[dataLen];
                                        break;
                                    case 6:
                                        this.hero.attackBodyBoxes[g] = new byte[dataLen][dimB];
                                        break;
                                    case 7:
                                        Player2.stateSizes[g] = new byte[dataLen];
                                        break;
                                    case 15:
                                        this.frameInsets[g] = new byte[dataLen][dimB];
                                        break;
                                    case 16:
                                        this.frameSourceX[g] = new short[dataLen];
                                        break;
                                    case 24:
                                        Actor2.weaponSrc[g] = new byte[dataLen][dimB];
                                        break;
                                    case 25:
                                        Actor2.weaponBoxes[g] = new byte[dataLen][dimB];
                                        break;
                                    case 26:
                                        Actor2.weaponFrames[g] = new byte[dataLen];
                                        break;
                                    case 36:
                                        Animation.frameData[g] = new byte[dataLen][dimB];
                                        break;
                                    case 45:
                                        this.upperBodyRectSets[g] = new byte[dataLen][dimB];
                                        break;
                                    case 46:
                                        this.lowerBodyRectSets[g] = new byte[dataLen][dimB];
                                        break;
                                    case 60:
                                        this.layerBack[g] = new short[dataLen][dimB];
                                        break;
                                    case 61:
                                        this.layerFront[g] = new short[dataLen][dimB];
                                        break;
                                    case 65:
                                        Actor2.spawnData[g] = new short[dataLen];
                                        break;
                                    case 66:
                                        Actor2.statData[g] = new short[dataLen];
                                        break;
                                    case 67:
                                        Actor2.configData[g] = new short[dataLen];
                                        break;
                                }
                            }
                            for (int elem = 0; elem < dataLen; elem++) {
                                // Type 2 reads one value per element; type 3 reads dimB values per
                                // element. A type 3 row of length 3 with dimB 7 reads 21 values,
                                // 84 characters.
                                if (dataType == 2) {
                                    dataStream.readFully(buffer);
                                    if (groupId == currentGroup) {
                                        switch (entryNum) {
                                            case 5:
                                                Player2.stateFrames[g][elem] = (byte) parseShort(buffer);
                                                break;
                                            case 7:
                                                Player2.stateSizes[g][elem] = (byte) parseShort(buffer);
                                                break;
                                            case 8:
                                                this.mapObjectData[g][elem] = parseShort(buffer);
                                                break;
                                            case 9:
                                                Actor.triggers[g][elem] = parseShort(buffer);
                                                break;
                                            case 16:
                                                this.frameSourceX[g][elem] = parseShort(buffer);
                                                break;
                                            case 26:
                                                Actor2.weaponFrames[g][elem] = (byte) parseShort(buffer);
                                                break;
                                            case 65:
                                                Actor2.spawnData[g][elem] = parseShort(buffer);
                                                break;
                                            case 66:
                                                Actor2.statData[g][elem] = parseShort(buffer);
                                                break;
                                            case 67:
                                                Actor2.configData[g][elem] = parseShort(buffer);
                                                break;
                                        }
                                    }
                                } else if (dataType == 3) {
                                    // Layer tables passed to loadLayerIcons need dimB of at least
                                    // 7, since that method reads column 6 of every entry.
                                    for (int v = 0; v < dimB; v++) {
                                        dataStream.readFully(buffer);
                                        if (groupId == currentGroup) {
                                            switch (entryNum) {
                                                case 0:
                                                    this.slopeBoxes[g][elem][v] = parseShort(buffer);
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
                                                    this.hero.bodyBoxes[g][elem][v] = (byte) parseShort(buffer);
                                                    break;
                                                case 6:
                                                    this.hero.attackBodyBoxes[g][elem][v] = (byte) parseShort(buffer);
                                                    break;
                                                case 15:
                                                    this.frameInsets[g][elem][v] = (byte) parseShort(buffer);
                                                    break;
                                                case 24:
                                                    Actor2.weaponSrc[g][elem][v] = (byte) parseShort(buffer);
                                                    break;
                                                case 25:
                                                    Actor2.weaponBoxes[g][elem][v] = (byte) parseShort(buffer);
                                                    break;
                                                case 36:
                                                    Animation.frameData[g][elem][v] = (byte) parseShort(buffer);
                                                    break;
                                                case 45:
                                                    this.upperBodyRectSets[g][elem][v] = (byte) parseShort(buffer);
                                                    break;
                                                case 46:
                                                    this.lowerBodyRectSets[g][elem][v] = (byte) parseShort(buffer);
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
                        dataStream.readFully(headerBuf);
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

    public final void createHero(byte room, int entryPoint) {
        // Spawn coordinates come from Player2.spawnPoints indexed by room and entry point, with [0]
        // and [1] as the two constructor arguments. It replaces any earlier hero, so tables loaded
        // into that hero must be loaded again afterwards.
        this.hero = new Player2(Player2.spawnPoints[room][entryPoint][0], Player2.spawnPoints[room][entryPoint][1]);
    }

    /**
     * Copies the hero's values into the canvas fields; call it before createHero replaces the
     * hero, and restoreHeroState after.
     */
    public final void backupHeroState() {
        this.direction = this.hero.scaleX;
        this.savedHealth = this.hero.health;
        this.savedMana = this.hero.mana;
        this.savedMaxHealth = this.hero.maxHealth;
        this.savedMaxMana = this.hero.maxMana;
        this.savedLevel = this.hero.level;
        this.savedExperience = this.hero.experience;
        this.savedBaseAttack = this.hero.baseAttack;
        this.savedBaseDefense = this.hero.baseDefense;
        this.savedSpeed = this.hero.speed;
        this.savedMaxExperience = this.hero.maxExperience;
        this.savedVariantIndex = this.hero.variantIndex;
        this.savedSpellType = this.hero.spellType;
        this.savedLastLevelUpExperience = this.hero.lastLevelUpExperience;
        this.savedCanDoubleJump = this.hero.canDoubleJump;
    }

    /**
     * Writes back the same fifteen pairs that backupHeroState reads, so any new mirrored field has
     * to be added to both methods.
     */
    public final void restoreHeroState() {
        this.hero.scaleX = this.direction;

        this.hero.health = this.savedHealth;

        this.hero.mana = this.savedMana;

        this.hero.maxHealth = this.savedMaxHealth;

        this.hero.maxMana = this.savedMaxMana;

        this.hero.level = this.savedLevel;

        this.hero.experience = this.savedExperience;
        this.hero.baseAttack = this.savedBaseAttack;
        this.hero.baseDefense = this.savedBaseDefense;

        this.hero.speed = this.savedSpeed;

        this.hero.maxExperience = this.savedMaxExperience;
        this.hero.variantIndex = this.savedVariantIndex;

        this.hero.spellType = this.savedSpellType;

        this.hero.lastLevelUpExperience = this.savedLastLevelUpExperience;

        this.hero.canDoubleJump = this.savedCanDoubleJump;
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
            int tileId = 0;
            for (int row = 0; row < TileMap.tiles.length; row++) {
                for (int col = 0; col < TileMap.tiles[row].length; col++) {
                    tileId = TileMap.tiles[row][col];
                    if (tileId != 0 && this.tileImages[tileId] == null) {
                        if (tileId <= 24) {
                            this.loadImages("0.res", this.tileImages, this.tileFile0Count, 0, tileId);
                        } else if (tileId <= 48) {
                            this.loadImages("1.res", this.tileImages, this.tileFile1Count, 25, tileId);
                        } else if (tileId <= 72) {
                            this.loadImages("2.res", this.tileImages, this.tileFile2Count, 49, tileId);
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
                        if (this.layerImages[tileRef] == null) {
                            if (tileRef <= 24) {
                                this.loadImages("fb0.res", this.layerImages, this.layerFile0Count, 0, tileRef);
                            } else if (tileRef <= 48) {
                                this.loadImages("fb1.res", this.layerImages, this.layerFile1Count, 25, tileRef);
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
        // While music is off, no player is created or started, so turning musicEnabled on later takes
        // effect only on the next call.
        if (!this.musicEnabled) {
            return;
        }
        try {
            // The first call builds a MIDI player from "/" + musicName and loops it without end
            // (-1). Later calls ignore musicName and only restart the existing player, so a
            // different track never plays while musicPlayer is set.
            if (musicPlayer == null) {
                resourceStream = this.getClass().getResourceAsStream("/" + musicName);
                musicPlayer = Manager.createPlayer(resourceStream, "audio/midi");
                musicPlayer.setLoopCount(-1);
                musicPlayer.start();
            } else if (musicPlayer.getState() >= Player.UNREALIZED) {
                musicPlayer.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stopping keeps musicPlayer set, so a later playMusic call resumes it through start rather than
     * building a new player; a failure is printed and otherwise ignored.
     */
    public final void stopMusic() {
        try {
            if (musicPlayer != null) {
                musicPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/*
	 * A game canvas that draws menu screens, handles back and other commands, and saves or restores
	 * game progress in RMS record stores. The drawing helpers draw straight onto the Graphics they are
	 * given, and the screen to show is picked by the state and previousState bytes. loadStage and
	 * saveStage share one binary layout in record 1 of "stageRms", so the order of their reads and
	 * writes must stay the same. A separate one-byte record in "timeRms" holds flagCount.
	 */


	/**
	 * Draws the option label and two arrow sprites beside it, taking the label from the indexes
	 * row chosen by hasSavedGame. At a height of 220 or 184 the drawing origin is shifted, then
	 * shifted back at the end, so later drawing is not offset.
	 */
	private void drawOptionSelector(Graphics graphics, short[][] positions, byte[][] indexes, int selectedOption)
	{
		if (menuBackgroundImage == null)
		{
			menuBackgroundImage = loadImage("open");
		}
		graphics.drawImage(menuBackgroundImage, 0, 0, 0);
		if (screenHeight == 220)
		{
			graphics.translate(0, 20);
		}
		else if (screenHeight == 184)
		{
			graphics.translate(0, -10);
		}
		graphics.setColor(0xFFFFFF);
		graphics.setFont(smallFont);
		graphics.drawString(menuItems[indexes[hasSavedGame ? 1 : 0][selectedOption]],
				screenWidth / 2, positions[0][1], Graphics.HCENTER | Graphics.TOP);
		// The arrow image is loaded on first use and kept in the field.
		if (arrowImage == null)
		{
			arrowImage = loadImage("arrow");
		}
		// The left arrow uses source x 0 and the right arrow source x 8, each 8x12. The gap is
		// half the width of four wide glyphs plus arrowGap, and the left arrow also moves by
		// arrowOffsets[0]; subtracting 6, half the arrow height, centres it on the text line.
		drawSprite(graphics, arrowImage, 0, 0, 8, 12, FACING_LEFT, positions[0][0]
				- smallFont.stringWidth("框框框框") / 2 - arrowOffsets[0] - arrowGap, positions[0][1]
				+ smallFont.getHeight() / 2 - 6);
		drawSprite(graphics, arrowImage, 8, 0, 8, 12, FACING_LEFT, positions[0][0]
				+ smallFont.stringWidth("框框框框") / 2 + arrowGap, positions[0][1] + smallFont.getHeight()
				/ 2 - 6);
		// Undoes the translate above; the two pairs must match or every later draw on this
		// Graphics is shifted.
		if (screenHeight == 220)
		{
			graphics.translate(0, -20);
		}
		else if (screenHeight == 184)
		{
			graphics.translate(0, 10);
		}

	}

	/**
	 * All lines start at the x of the widest line, so they share a left edge and the block is
	 * centred as a whole. With 3 lines, a font height of 12 and a screen height of 208, the first
	 * line is drawn at y = (208 - 36) / 2 = 86.
	 */
	private void drawCenteredLines(Graphics graphics, Font font)
	{
		int maxWidth = 0;
		for (int i = 0; i < aboutLines.length; i++)
		{
			if (font.stringWidth(aboutLines[i]) >= maxWidth)
			{
				maxWidth = font.stringWidth(aboutLines[i]);
			}
		}
		graphics.setFont(font);
		graphics.setColor(255, 255, 255);
		for (int i = 0; i < aboutLines.length; i++)
		{
			graphics.drawString(aboutLines[i], (screenWidth - maxWidth) / 2,
					(screenHeight - aboutLines.length * font.getHeight()) / 2 + i * font.getHeight(), 0x0);
		}
	}

	/**
	 * Draws endingText in a band a quarter of the screen high, starting a quarter of the way down,
	 * and moves it on by scrollStep pixels per call, so the speed depends on how often paint runs.
	 */
	private void drawScrollingText(Graphics graphics)
	{
		drawScrollText(graphics, 0, screenHeight / 4, screenWidth, screenHeight / 4, smallFont,
				endingText, scrollLineGap, scrollOffset, (byte)3);
		scrollOffset += scrollStep;
		// State 3 here tears down resources and resets the hero through createHero and
		// initialize.
		if (state == 3)
		{
			releaseResources();
			resetGameState();
			createHero(activeSlot, 0);
			hero.initialize();
		}
	}

	/**
	 * Draws the music on or off label, centred on the screen, from musicEnabled.
	 */
	private void drawMusicToggle(Graphics graphics, Font font)
	{
		graphics.setColor(0xFFFFFF);
		graphics.drawString("音乐开关:" + (musicEnabled ? "开" : "关"), screenWidth / 2, (screenHeight
				- font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Draws a white outline 7 pixels tall and width pixels wide, then fills rows y+1 to y+5 in
	 * three colours for a length set by the fillLength argument, so a fillLength below width gives
	 * a bar that is only partly filled.
	 */
	private static void drawProgressBar(Graphics graphics, int x, int y, int width, int fillLength)
	{
		graphics.setColor(0xFFFFFF);
		graphics.drawLine(x, y, x + width, y);
		graphics.drawLine(x, y + 6, x + width, y + 6);
		graphics.drawLine(x - 1, y + 1, x - 1, y + 5);
		graphics.drawLine(x + width + 1, y + 1, x + width + 1, y + 5);
		graphics.setColor(16316416);
		graphics.drawLine(x, y + 1, x + fillLength, y + 1);
		graphics.setColor(15247360);
		graphics.drawLine(x, y + 2, x + fillLength, y + 2);
		graphics.drawLine(x, y + 3, x + fillLength, y + 3);
		graphics.drawLine(x, y + 4, x + fillLength, y + 4);
		graphics.setColor(13129984);
		graphics.drawLine(x, y + 5, x + fillLength, y + 5);
	}

	private static final int STATE_MAIN_MENU = 3;

	/**
	 * Back on this canvas returns to previousState, and back on any other screen goes to state 3.
	 * Any other command drops the form, asks for garbage collection and goes to state 23; in every
	 * case this canvas is shown again.
	 */
	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == backCommand)
		{
			if (displayable.equals(this))
			{
				state = previousState;
			}
			else
			{
				state = STATE_MAIN_MENU;
			}
		}
		else
		{
			form = null;
			System.gc();
			state = 23;
		}
		Display.getDisplay(midlet).setCurrent(this);
	}

	/**
	 * openRecordStore with false throws if "timeRms" is absent, so flagCount keeps its old value
	 * and the stack trace is printed.
	 */
	private void loadSavedTime()
	{
		try
		{
			recordStore = RecordStore.openRecordStore("timeRms",
					false);
			byte abyte1[] = recordStore.getRecord(1);
			flagCount = abyte1[0];
			recordStore.closeRecordStore();
		}
		catch (Exception _ex)
		{
			_ex.printStackTrace();
		}
	}

	/**
	 * Reads fields in exactly the order saveStage writes them. The hero is built at the first
	 * spawn point of the saved slot before its stats are overwritten. Any exception ends reading
	 * quietly, keeping whatever was already read.
	 */
	private void loadStage()
	{
		try
		{
			saveStore = RecordStore.openRecordStore("stageRms", false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(saveStore.getRecord(1)));
			activeSlot = in.readByte();
			hero = new Player2(Player2.spawnPoints[activeSlot][0][0],
					Player2.spawnPoints[activeSlot][0][1]);
			loadDataFile(0, "data0.dat");
			hero.health = in.readInt();
			hero.maxHealth = in.readInt();
			hero.mana = in.readInt();
			hero.maxMana = in.readInt();
			hero.baseAttack = in.readInt();
			hero.baseDefense = in.readInt();
			hero.experience = in.readInt();
			hero.maxExperience = in.readInt();
			hero.speed = in.readInt();
			hero.level = in.readInt();
			weaponAttack = in.readShort();
			attackEquip = in.readShort();
			armorDefense = in.readShort();
			defenseEquip = in.readShort();
			Player2.entryPoint = in.readInt();
			hero.scaleX = (byte) in.readInt();
			equippedWeaponRow = in.readInt();
			equippedArmorRow = in.readInt();
			consumableRow = in.readInt();
			equippedSoulRow = in.readInt();
			weaponIds = new Vector();
			int count = in.readInt();
			for (int j = 0; j < count; j++)
			{
				weaponIds.addElement(new Integer(in.readInt()));
			}
			armorIds = new Vector();
			count = in.readInt();
			for (int k = 0; k < count; k++)
			{
				armorIds.addElement(new Integer(in.readInt()));
			}
			consumableIds = new Vector();
			count = in.readInt();
			for (int l = 0; l < count; l++)
			{
				consumableIds.addElement(new Integer(in.readInt()));
			}
			soulIds = new Vector();
			count = in.readInt();
			for (int i1 = 0; i1 < count; i1++)
			{
				soulIds.addElement(new Integer(in.readInt()));
			}
			musicEnabled = in.readBoolean();
			count = in.readInt();
			for (int j1 = 0; j1 < count; j1++)
			{
				// Java evaluates the three index expressions left to right, so they take the row,
				// column and field order that saveStage writes.
				roomItems[in.readInt()][in.readInt()][in.readInt()] = in.readShort();
			}
			musicOn = in.readBoolean();
			for (int k1 = 0; k1 < dialogueSeen.length; k1++)
			{
				dialogueSeen[k1] = in.readByte();
			}
			for (int l1 = 0; l1 < killCounters.length; l1++)
			{
				killCounters[l1][4] = in.readShort();
			}
			hero.lastLevelUpExperience = in.readInt();
			hero.canDoubleJump = in.readBoolean();
			canFire = in.readBoolean();
			hero.variantIndex = in.readByte();
			hero.spellType = in.readByte();
			saveStore.closeRecordStore();
		}
		catch (Exception _ex)
		{
		}
	}

	/**
	 * Overwrites record 1 with one byte. setRecord needs that record to exist already, and any
	 * failure is ignored.
	 */
	private void saveSavedTime(byte value)
	{
		try
		{
			recordStore = RecordStore.openRecordStore("timeRms",
					true);
			byte abyte1[] = new byte[1];
			abyte1[0] = value;
			recordStore.setRecord(1, abyte1, 0, abyte1.length);
			recordStore.closeRecordStore();
		}
		catch (Exception _ex)
		{
		}
	}

	/**
	 * The old handle is closed first because deleteRecordStore fails on an open store. Deleting
	 * the store means addRecord below lands in a fresh store as record 1, the record loadStage
	 * reads.
	 */
	private void saveStage()
	{
		try
		{
			saveStore.closeRecordStore();
		}
		catch (Exception _ex)
		{
		}
		try
		{
			RecordStore.deleteRecordStore("stageRms");
		}
		catch (Exception _ex)
		{
		}
		try
		{
			saveStore = RecordStore.openRecordStore("stageRms", true);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			DataOutputStream out;
			byte record[];
			int i;
			// fixed values are stored in the slots of entryPoint and the hero's scaleX
			for (out = new DataOutputStream(outStream), out.writeByte(activeSlot), out.writeInt(hero.health), out
					.writeInt(hero.maxHealth), out.writeInt(hero.mana), out.writeInt(hero.maxMana), out
					.writeInt(hero.baseAttack), out.writeInt(hero.baseDefense), out.writeInt(hero.experience), out
					.writeInt(hero.maxExperience), out.writeInt(hero.speed), out.writeInt(hero.level), out
					.writeShort(weaponAttack), out.writeShort(attackEquip), out.writeShort(armorDefense),
					out.writeShort(defenseEquip), out.writeInt(0), out
							.writeInt(1), out.writeInt(equippedWeaponRow), out
							.writeInt(equippedArmorRow), out.writeInt(consumableRow), out.writeInt(equippedSoulRow), out
							.writeInt(weaponIds.size()), i = 0; i < weaponIds.size(); i++)
			{
				out.writeInt(((Integer) weaponIds.elementAt(i)).intValue());
			}

			out.writeInt(armorIds.size());
			for (i = 0; i < armorIds.size(); i++)
			{
				out.writeInt(((Integer) armorIds.elementAt(i)).intValue());
			}

			out.writeInt(consumableIds.size());
			for (i = 0; i < consumableIds.size(); i++)
			{
				out.writeInt(((Integer) consumableIds.elementAt(i)).intValue());
			}

			out.writeInt(soulIds.size());
			for (i = 0; i < soulIds.size(); i++)
			{
				out.writeInt(((Integer) soulIds.elementAt(i)).intValue());
			}

			out.writeBoolean(musicEnabled);
			// totalRows is the total number of rows over all roomItems entries; each row later writes one
			// (i, k, 4, value) tuple.
			int totalRows = 0;
			for (i = 0; i < roomItems.length; i++)
			{
				if (roomItems[i].length != 0)
				{
					totalRows += roomItems[i].length;

				}
			}

			out.writeInt(totalRows);
			for (i = 0; i < roomItems.length; i++)
			{
				for (int k = 0; k < roomItems[i].length; k++)
				{
					out.writeInt(i);
					out.writeInt(k);
					out.writeInt(4);
					out.writeShort(roomItems[i][k][4]);
				}
			}
			out.writeBoolean(musicOn);
			for (i = 0; i < dialogueSeen.length; i++)
			{
				out.writeByte(dialogueSeen[i]);
			}
			for (i = 0; i < killCounters.length; i++)
			{
				out.writeShort(killCounters[i][4]);
			}
			out.writeInt(hero.lastLevelUpExperience);
			out.writeBoolean(hero.canDoubleJump);
			out.writeBoolean(canFire);
			out.writeByte(hero.variantIndex);
			out.writeByte(hero.spellType);
			record = outStream.toByteArray();
			saveStore.addRecord(record, 0, record.length);
			saveStore.closeRecordStore();
			outStream.close();
			out.close();
			// Set only when the whole save succeeded, which switches drawOptionSelector to the
			// second label index row.
			hasSavedGame = true;
		}
		catch (Exception _ex)
		{
		}
	}
}
