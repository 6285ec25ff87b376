/*
 * Draws and runs the screens of a small phone game on a Canvas. It draws tile layers, banners,
 * drops, animated particles, paged and scrolling text, and yes/no dialogs, all placed by the
 * offsets of currentZone. It also applies picked items to the hero and sets which list layout to
 * use from the active slot and the record stores on the device. The menu fields feed applyEffect,
 * the record-store check feeds updateMode, and drawScrollText hands the next screen back through
 * pendingState.
 */
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements CommandListener {

	int state = 0;

	/**
	 * Set once a record store named "timeRms" is found, or after checkRecordStores has created
	 * one.
	 */
	boolean dirty2;

	RecordStore recordStore;

	/**
	 * These four values are also passed as the transform argument of drawRegion in drawSprite and
	 * drawSprites.
	 */
	public static int FACING_LEFT = -1;
	public static int FACING_RIGHT = 0;
	public static int MODE_PLAY = 1;
	public static int MODE_PAUSE = 2;

	public Image imgSplash;
	public Image iconImage;

	public int selectedItem2;
	public int confirmChoice;

	public boolean dialogOpen2;

	public boolean alertOpen;

	public int auxValue;

	public int crystalChoice;

	public boolean bossActive;

	public short currency;

	public byte[] flags = new byte[inventorySize];

	Random random = new Random();

	Vector actors = new Vector(4);

	GameData gameData;

	public boolean canFire = false;

	public short ATTR_BONUS_DEFENSE = (short) baseDefense;

	public short attackEquip;

	public short attackBonus;

	public short defenseEquip;

	public int cursorX = initialCursor;
	/**
	 * cursorX, heroState, baseX and baseY hold the picked index in armorList, accessoryList,
	 * accessoryIds and charmIds, and -1 means nothing is picked.
	 */
	public int heroState = -1;
	public int baseX = -1;
	public int baseY = -1;

	public Image imgProp;

	public Vector bullets = new Vector(5);
	public Vector armorList = new Vector(5);
	public Vector accessoryList = new Vector(5);
	public Vector accessoryIds = new Vector(5);
	public Vector charmIds = new Vector(5);

	public Animation myBullet;

	/**
	 * Chooses which list applyEffect reads: 0 armor, 1 accessory, 2 accessoryIds, 3 charms.
	 */
	public int menuCursorX;

	// start of the next page of text
	public int textOffset;

	Image[] digitImages = new Image[spriteCount];

	Hazard currentPlatform;

	public Vector dropList = new Vector(5);

	boolean anyVisible;

	public Zone currentZone;

	public Image[] iconImages = new Image[iconCount];

	/**
	 * Banner images are loaded on first use by drawFixedItems and kept here, indexed by
	 * stageConfig column 7.
	 */
	public Image[] bannerImages = new Image[bannerCount];

	public Hero hero;

	public byte activeSlot = initialSlot;

	public int screenWidth;
	public int screenHeight;

	Font smallFont = Font.getFont(0, 1, 8);

	/**
	 * Set when a record store named "stageRms" exists.
	 */
	boolean altLayout;

	/**
	 * Slot values that updateMode treats as special.
	 */
	byte[] stateIds = {1, 24, 25};

	public byte currentListType;

	/**
	 * Set by drawScrollText once the text has scrolled past its end.
	 */
	public byte pendingState;

	/**
	 * Reads the item id at index i from the list picked by menuCursorX and records i as that
	 * list's selection. If that list is empty, j stays 0, so the stats of item 0 are applied.
	 * Column 0 of itemStats gives the kind of effect and column 1 gives its amount.
	 */
	private void applyEffect(int i) {
		int j = 0;
		if (menuCursorX == 0) {
			if (armorList.size() != 0) {
				j = ((Integer) armorList.elementAt(i)).intValue();
				cursorX = i;
			}
		} else if (menuCursorX == 1) {
			if (accessoryList.size() != 0) {
				j = ((Integer) accessoryList.elementAt(i)).intValue();
				heroState = i;
			}
		} else if (menuCursorX == 2) {
			if (accessoryIds.size() != 0) {
				j = ((Integer) accessoryIds.elementAt(i)).intValue();
				baseX = i;
			}
		} else if (menuCursorX == 3) {
			if (charmIds.size() != 0) {
				j = ((Integer) charmIds.elementAt(i)).intValue();
				baseY = i;
			}
		}
		switch (itemStats[j][0]) {
		case 0:
			ATTR_BONUS_DEFENSE = itemStats[j][1];
			return;
		case 1:
			attackBonus = itemStats[j][1];
			return;
		// Kinds 2 to 5 each turn on one attack mode and clear the other three.
		case 2:
			hero.active = true;
			canFire = false;
			attackEquip = 0;
			defenseEquip = 0;
			return;
		case 3:
			attackEquip = 0;
			defenseEquip = 0;
			hero.active = false;
			canFire = true;
			hero.fireType = (byte) itemStats[j][1];
			return;
		case 4:
			canFire = false;
			hero.active = false;
			attackEquip = itemStats[j][1];
			defenseEquip = 0;
			return;
		case 5:
			canFire = false;
			hero.active = false;
			attackEquip = 0;
			defenseEquip = itemStats[j][1];
			return;
		// Kinds 6 and 7 add to a value and cap it, then fall through to the removal below. For
		// example, health 80 plus 30 with score 100 ends at 100.
		case 6:
			hero.maxHealth += itemStats[j][1];
			if (hero.maxHealth > hero.coins)
				hero.maxHealth = hero.coins;
			break;
		case 7:
			hero.health += itemStats[j][1];
			if (hero.health > hero.score)
				hero.health = hero.score;
			break;
		default:
			return;
		}
		// consumables are used up
		accessoryIds.removeElementAt(i);
		baseX = -1;
	}

	/**
	 * Maps two flags to a list type. It gives 0 when neither altLayout nor a slot match holds, 1
	 * for altLayout only, 2 for a match only, and 3 for both.
	 */
	private void updateMode() {
		int currentMode = activeSlot;

		boolean flag = false;
		for (int ip = 0; ip < stateIds.length; ip++) {
			if (currentMode == stateIds[ip]) {
				flag = true;
			}
		}

		currentListType = (altLayout || flag) ? ((altLayout && !flag) ? (byte) 1
				: ((!altLayout && flag) ? (byte) 2 : (byte) 3))
				: 0;
	}

	/**
	 * Lists the device's record stores to set altLayout and dirty2. If "timeRms" is missing, it
	 * creates that store with one record of a single zero byte. Any failure is swallowed and
	 * leaves dirty2 false.
	 */
	private void checkRecordStores() {
		String[] recordStores = RecordStore.listRecordStores();

		if (recordStores != null) {
			for (int i = 0; i < recordStores.length; i++) {
				if (recordStores[i].equals("stageRms")) {
					altLayout = true;
				}

				if (recordStores[i].equals("timeRms")) {
					dirty2 = true;
				}
			}
		}

		if (!dirty2) {
			try {
				recordStore = RecordStore.openRecordStore("timeRms", true);
				byte[] data = new byte[1];
				data[0] = 0;
				recordStore.addRecord(data, 0, data.length);
				recordStore.closeRecordStore();
				dirty2 = true;
			} catch (Exception rmsError) {
			}
		}
	}

	/**
	 * Cuts the next page of lines rows from start and moves textOffset forward. For example, width
	 * 176 with a 12-pixel glyph gives 14 characters per line, so 3 lines give 42 characters. The
	 * last, shorter page sets textOffset to the text length, so callers can tell the text has
	 * ended.
	 */
	private String nextPage(int width, Font font, int lines, String text, int start) {
		int remaining = text.length() - start;
		// characters per line, measured with one full-width character
		int perLine = (width - 4) / font.stringWidth("框");
		String page;
		if (remaining >= lines * perLine) {
			page = text.substring(start, start + lines * perLine);
			textOffset = textOffset + lines * perLine;
		} else {
			page = text.substring(start, text.length());
			textOffset = text.length();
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
			this.pendingState = nextState;
		}
	}

	/**
	 * rect holds source x, y, width and height, then x and y offsets, then a flag that picks the
	 * other transform. Facing right mirrors the x offset inside imgWidth: width 32, rect width 10
	 * and offset 4 draw at x+18. Any other flag value draws nothing.
	 */
	public final void drawSprite(Graphics g, Image imgSrc, int imgWidth, byte[] rect,
			int flag, int x, int y) {
		if (null != imgSrc) {
			if (flag == FACING_LEFT) {
				drawRegion(g, imgSrc, rect[0], rect[1], rect[2], rect[3],
						rect[6] == 1 ? MODE_PLAY
								: FACING_LEFT,
						x + rect[4],
						y + rect[5]);
			} else if (flag == FACING_RIGHT) {
				drawRegion(g, imgSrc, rect[0], rect[1], rect[2], rect[3],
						rect[6] == 1 ? MODE_PAUSE
								: FACING_RIGHT,
						x + imgWidth - rect[2] - rect[4],
						y + rect[5]);
			}
		}
	}

	/**
	 * Applies the same rule as drawSprite to every part of a multi-part frame.
	 */
	public final void drawSprites(Graphics g, Image imgSrc, int imgWidth, byte[][] rect, int flag, int x, int y) {
		if (null != imgSrc) {
			for (int i = 0; i < rect.length; i++) {
				if (flag == FACING_LEFT) {
					drawRegion(g, imgSrc, rect[i][0], rect[i][1], rect[i][2], rect[i][3],
							rect[i][6] == 1 ? MODE_PLAY
									: FACING_LEFT,
							x + rect[i][4],
							y + rect[i][5]);
				} else if (flag == FACING_RIGHT) {
					drawRegion(g, imgSrc, rect[i][0], rect[i][1], rect[i][2], rect[i][3],
							rect[i][6] == 1 ? MODE_PAUSE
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
	private void drawFixedItems(Graphics g) {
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
						drawRegion(g, bannerImages[stageConfig[i][7]], 0, 0, stageConfig[i][4], stageConfig[i][5], stageConfig[i][8] == 1 ? FACING_RIGHT : FACING_LEFT,
								(screenWidth - stageConfig[i][4]) / 2, stageConfig[i][3] + currentZone.offsetY);
					} else {
						drawRegion(g, bannerImages[stageConfig[i][7]], 0, 0, stageConfig[i][4], stageConfig[i][5], stageConfig[i][8] == 1 ? FACING_RIGHT : FACING_LEFT,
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
					if (Geometry.displayRegion(layer[i][j][0], layer[i][j][1],
							layer[i][j][2], layer[i][j][3], -currentZone.offsetX, -currentZone.offsetY, screenWidth,
							screenHeight)) {
						g.drawImage(iconImages[layer[i][j][6]], currentZone.offsetX + layer[i][j][0],
								currentZone.offsetY + layer[i][j][1], 0);
					}
				}
			}
		}

	}

	/**
	 * Paints each Hazard in dropList through the shared currentPlatform field and skips null
	 * entries.
	 */
	private void drawObjects(Graphics g) {
		for (int i = 0; i < dropList.size(); i++) {
			currentPlatform = (Hazard) dropList.elementAt(i);
			if (null != currentPlatform) {
				currentPlatform.paint(g);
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
		if ((bossActive && crystalChoice == 0) || (dialogOpen2 && selectedItem2 == 0) || (alertOpen && confirmChoice == 0)) {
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

		// The title comes from bossActive first, then dialogOpen2, and otherwise the save prompt.
		// Subtracting half the font height centers it in the 16-pixel bar.
		g.drawString(bossActive ? "使用水晶传送？"
				: (dialogOpen2 ? "读取记录" : "保存记录"),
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
	 * Draws the current frame of each animation in bullets at its world position plus the zone
	 * offset, then moves it to its next frame. The width field picks the animation's row in
	 * frameData and sequences.
	 */
	private void drawParticles(Graphics g) {

		for (int i = 0; i < bullets.size(); i++) {
			myBullet = (Animation) bullets.elementAt(i);

			if (null != myBullet) {
				try {
					drawSprite(g, imgProp, Animation.flags,
							Animation.frameData[myBullet.width][Animation.sequences[myBullet.width][myBullet.frame]], FACING_LEFT,
							myBullet.x + currentZone.offsetX,
							myBullet.y + currentZone.offsetY);

					myBullet.frame = Animation.advanceFrame((byte) myBullet.width, myBullet.frame, myBullet.looping, myBullet.startTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
