/*
 * A game canvas that draws menu screens, handles back and other commands, and saves or restores
 * game progress in RMS record stores. The drawing helpers draw straight onto the Graphics they are
 * given, and the screen to show is picked by the state and previousState bytes. loadStage and
 * saveStage share one binary layout in record 1 of "stageRms", so the order of their reads and
 * writes must stay the same. A separate one-byte record in "timeRms" holds flagCount.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements CommandListener
{
	public Midlet midlet;

	public int screenWidth;
	public int screenHeight;

	public static int FACING_LEFT = -1;

	Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	boolean altLayout;

	Image cachedImageA;
	Image arrowImage;
	byte[] arrowOffsets;

	public String[] menuItems;

	public int scrollOffset;
	int helpLinesPerPage = 5;
	String[] aboutLines;
	// 画布页面切换
	public byte state;
	public byte previousState;
	public String endingText;

	byte arrowGap;

	int flagCount = 0;
	public Image image;
	int workIndex;
	int workCount;
	/**
	 * Each row has five shorts, and only column 4 is saved and restored; saveStage writes it for
	 * every row, in row order.
	 */
	public short[][] entries = {{18, 224, 130, 1, 0}, {19, 224, 115, 1, 0}, {23, 128, 94, 2, 0},
			{23, 96, 238, 4, 0}, {23, 484, 94, 1, 0}, {23, 544, 238, 3, 0}};
	public boolean musicOn = true;
	public byte fontSizeA = 2;
	public byte fontSizeB = 2;
	public byte[] flags = new byte[flagArraySize];
	public boolean canFire = false;
	public short attackBonus = (short) initialAttackBonus;
	public short attackEquip;
	public short comboCount;
	public short defenseEquip;
	public int currentState = initialState;
	public int heroState = -1;
	public int baseX = -1;
	public int baseY = -1;
	public Vector armorList = new Vector(5);
	public Vector accessoryList = new Vector(5);
	public Vector accessoryIds = new Vector(5);
	public Vector charmIds = new Vector(5);
	Image[] imageCache = new Image[imageCacheSize];
	public Player2 hero;
	public byte activeSlot = initialSlot;
	RecordStore saveStore;
	boolean musicOn2;

	/**
	 * Draws the option label and two arrow sprites beside it, taking the label from the indexes
	 * row chosen by altLayout. At a height of 220 or 184 the drawing origin is shifted, then
	 * shifted back at the end, so later drawing is not offset.
	 */
	private void drawOptionSelector(Graphics graphics, short[][] positions, byte[][] indexes, int selectedOption)
	{
		if (cachedImageA == null)
		{
			cachedImageA = loadImage("open");
		}
		graphics.drawImage(cachedImageA, 0, 0, 0);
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
		graphics.drawString(menuItems[indexes[altLayout ? 1 : 0][selectedOption]],
				screenWidth / 2, positions[0][1], 17);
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
	 * and moves it on by fontSizeB pixels per call, so the speed depends on how often paint runs.
	 */
	private void drawScrollingText(Graphics graphics)
	{
		drawScrollText(graphics, 0, screenHeight / 4, screenWidth, screenHeight / 4, smallFont,
				endingText, fontSizeA, scrollOffset, (byte)3);
		scrollOffset += fontSizeB;
		// State 3 here tears down resources and resets the hero through the slot's animation and
		// initialize.
		if (state == 3)
		{
			releaseResources();
			resetGameState();
			setHeroAnimation(activeSlot, 0);
			hero.initialize();
		}
	}

	/**
	 * Draws the music on or off label, centred on the screen, from musicOn2.
	 */
	private void drawMusicToggle(Graphics graphics, Font font)
	{
		graphics.setColor(0xFFFFFF);
		graphics.drawString("音乐开关:" + (musicOn2 ? "开" : "关"), screenWidth / 2, (screenHeight
				- font.getHeight()) / 2, 17);
	}

	/**
	 * Draws a white outline 7 pixels tall and width pixels wide, then fills rows y+1 to y+5 in
	 * three colours for a length set by the height argument, so a height below width gives a bar
	 * that is only partly filled.
	 */
	private static void drawFrame(Graphics graphics, int x, int y, int width, int height)
	{
		graphics.setColor(0xFFFFFF);
		graphics.drawLine(x, y, x + width, y);
		graphics.drawLine(x, y + 6, x + width, y + 6);
		graphics.drawLine(x - 1, y + 1, x - 1, y + 5);
		graphics.drawLine(x + width + 1, y + 1, x + width + 1, y + 5);
		graphics.setColor(16316416);
		graphics.drawLine(x, y + 1, x + height, y + 1);
		graphics.setColor(15247360);
		graphics.drawLine(x, y + 2, x + height, y + 2);
		graphics.drawLine(x, y + 3, x + height, y + 3);
		graphics.drawLine(x, y + 4, x + height, y + 4);
		graphics.setColor(13129984);
		graphics.drawLine(x, y + 5, x + height, y + 5);
	}

	Form form;

	private static final int STATE_ABOUT = 3;

	Command backCommand;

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
				state = STATE_ABOUT;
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

	RecordStore recordStore;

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
			byte abyte0[] = saveStore.getRecord(1);
			ByteArrayInputStream inStream = new ByteArrayInputStream(abyte0);
			DataInputStream in = new DataInputStream(inStream);
			activeSlot = in.readByte();
			hero = new Player2(Player2.spawnPoints[activeSlot][0][0],
					Player2.spawnPoints[activeSlot][0][1]);
			loadDataFile(0, "data0.dat");
			hero.hp = in.readInt();
			hero.maxHp = in.readInt();
			hero.mp = in.readInt();
			hero.maxMp = in.readInt();
			hero.attack = in.readInt();
			hero.defense = in.readInt();
			hero.exp = in.readInt();
			hero.maxExp = in.readInt();
			hero.speed = in.readInt();
			hero.level = in.readInt();
			attackBonus = in.readShort();
			attackEquip = in.readShort();
			comboCount = in.readShort();
			defenseEquip = in.readShort();
			Player2.nextRoom = in.readInt();
			hero.statusCode = (byte) in.readInt();
			currentState = in.readInt();
			heroState = in.readInt();
			baseX = in.readInt();
			baseY = in.readInt();
			armorList = new Vector();
			int i = in.readInt();
			for (int j = 0; j < i; j++)
			{
				armorList.addElement(new Integer(in.readInt()));
			}
			accessoryList = new Vector();
			i = in.readInt();
			for (int k = 0; k < i; k++)
			{
				accessoryList.addElement(new Integer(in.readInt()));
			}
			accessoryIds = new Vector();
			i = in.readInt();
			for (int l = 0; l < i; l++)
			{
				accessoryIds.addElement(new Integer(in.readInt()));
			}
			charmIds = new Vector();
			i = in.readInt();
			for (int i1 = 0; i1 < i; i1++)
			{
				charmIds.addElement(new Integer(in.readInt()));
			}
			musicOn2 = in.readBoolean();
			i = in.readInt();
			for (int j1 = 0; j1 < i; j1++)
			{
				// Java evaluates the three index expressions left to right, so they take the row,
				// column and field order that saveStage writes.
				mapData[in.readInt()][in.readInt()][in.readInt()] = in.readShort();
			}
			musicOn = in.readBoolean();
			for (int k1 = 0; k1 < flags.length; k1++)
			{
				flags[k1] = in.readByte();
			}
			for (int l1 = 0; l1 < entries.length; l1++)
			{
				entries[l1][4] = in.readShort();
			}
			hero.money = in.readInt();
			hero.active = in.readBoolean();
			canFire = in.readBoolean();
			hero.weaponType = in.readByte();
			hero.armorType = in.readByte();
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
			byte abyte0[];
			int i;
			// fixed values are stored in the slots of nextRoom and the hero's status code
			for (out = new DataOutputStream(outStream), out.writeByte(activeSlot), out.writeInt(hero.hp), out
					.writeInt(hero.maxHp), out.writeInt(hero.mp), out.writeInt(hero.maxMp), out
					.writeInt(hero.attack), out.writeInt(hero.defense), out.writeInt(hero.exp), out
					.writeInt(hero.maxExp), out.writeInt(hero.speed), out.writeInt(hero.level), out
					.writeShort(attackBonus), out.writeShort(attackEquip), out.writeShort(comboCount),
					out.writeShort(defenseEquip), out.writeInt(0), out
							.writeInt(1), out.writeInt(currentState), out
							.writeInt(heroState), out.writeInt(baseX), out.writeInt(baseY), out
							.writeInt(armorList.size()), i = 0; i < armorList.size(); i++)
			{
				out.writeInt(((Integer) armorList.elementAt(i)).intValue());
			}

			out.writeInt(accessoryList.size());
			for (i = 0; i < accessoryList.size(); i++)
			{
				out.writeInt(((Integer) accessoryList.elementAt(i)).intValue());
			}

			out.writeInt(accessoryIds.size());
			for (i = 0; i < accessoryIds.size(); i++)
			{
				out.writeInt(((Integer) accessoryIds.elementAt(i)).intValue());
			}

			out.writeInt(charmIds.size());
			for (i = 0; i < charmIds.size(); i++)
			{
				out.writeInt(((Integer) charmIds.elementAt(i)).intValue());
			}

			out.writeBoolean(musicOn2);
			// j is the total number of rows over all mapData entries; each row later writes one
			// (i, k, 4, value) tuple.
			int j = 0;
			for (i = 0; i < mapData.length; i++)
			{
				if (mapData[i].length != 0)
				{
					j += mapData[i].length;

				}
			}

			out.writeInt(j);
			for (i = 0; i < mapData.length; i++)
			{
				for (int k = 0; k < mapData[i].length; k++)
				{
					out.writeInt(i);
					out.writeInt(k);
					out.writeInt(4);
					out.writeShort(mapData[i][k][4]);
				}
			}
			out.writeBoolean(musicOn);
			for (i = 0; i < flags.length; i++)
			{
				out.writeByte(flags[i]);
			}
			for (i = 0; i < entries.length; i++)
			{
				out.writeShort(entries[i][4]);
			}
			out.writeInt(hero.money);
			out.writeBoolean(hero.active);
			out.writeBoolean(canFire);
			out.writeByte(hero.weaponType);
			out.writeByte(hero.armorType);
			abyte0 = outStream.toByteArray();
			saveStore.addRecord(abyte0, 0, abyte0.length);
			saveStore.closeRecordStore();
			outStream.close();
			out.close();
			// Set only when the whole save succeeded, which switches drawOptionSelector to the
			// second label index row.
			altLayout = true;
		}
		catch (Exception _ex)
		{
		}
	}

}
