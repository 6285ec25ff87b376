/*
 * Draws the in-game overlays of a J2ME canvas: the hero's HP and MP bars, an optional target
 * panel, timed centred messages for level-ups, item pickups and save points, and, on screens up to
 * 128 pixels wide, a status page with stats, a five-category equipment browser and a description
 * box. drawNumber renders values from a digit strip in imgLogo. getListSize, getListEntry and
 * getListNote all serve the category lists and take the same category number. Each message keeps
 * its timing in a start-time field and a flag, so it runs from the first call that sees it.
 */
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements CommandListener {

    int counter = 0;
    /**
     * FACING_LEFT and FACING_RIGHT are passed as the transform argument of the draw helpers, and
     * drawFramedImage treats FACING_LEFT as a plain clipped draw. They are static but not final,
     * so changing one changes every call site.
     */
    public static int FACING_LEFT = -1;
    public static int FACING_RIGHT = 0;

    public Image badgeIcon;
    public Image counterIcon;
    public Image iconImage;
    public Image secondIcon;

    public boolean saveHintShown;
    public long elapsedTime;

    // Target panel shown in the lower right corner
    public int curHealth;
    public int curMana;
    public int attackPower;
    public int defensePower;
    public int spriteIndex;
    public boolean keysLocked;

    /**
     * Each row is {slot, x, y, limit, count}. hasRemaining compares count with limit for the row
     * matching activeSlot and the position, and incrementCounter raises count.
     */
    public short[][] entries = {{18, 224, 130, 1, 0}, {19, 224, 115, 1, 0}, {23, 128, 94, 2, 0}, {23, 96, 238, 4, 0}, {23, 484, 94, 1, 0}, {23, 544, 238, 3, 0}};
    public boolean bossActive;
    public boolean dialogOpen;
    public long itemMessageStart;
    /**
     * Seconds the item pickup lines stay up; drawItemMessages multiplies it by 1000, so 2 gives
     * 2000 ms.
     */
    public byte dropRate = 2;
    /**
     * Integer indices into weaponNames for the items being announced; drawItemMessages empties it
     * when the display time runs out.
     */
    public Vector actionQueue = new Vector(4);
    public boolean dirty;
    /**
     * Seconds the level-up line stays up after lastHitTime, so 2 means 2000 ms.
     */
    public byte jumpLevel = 2;
    public long lastHitTime;
    public boolean active;
    public byte inventoryPage;
    public byte equipIndex;
    /**
     * Indexed by activeSlot in checkPrompt; a zero entry lets that slot's dialogue start.
     */
    public byte[] flags = new byte[inventorySize];
    Random random = new Random();
    Vector pendingQueue = new Vector(4);
    Entity entity;
    public boolean optionFlag = false;
    public boolean enabledFlag = true;
    public long attackBase;
    public byte defenseBase = 40;
    /**
     * Starts equal to defenseBase, 40, and drawStatusPanel adds it into hero.attack.
     */
    public short attackBonus = (short) defenseBase;
    public short attackEquip;
    public short comboCount;
    public short defenseEquip;
    /**
     * currentState, heroState, baseX and baseY hold the equipped row of categories 0 to 3.
     * drawStatusPanel paints the matching row red, so -1 marks nothing equipped because rows start
     * at 0.
     */
    public int currentState = defaultState;
    public int heroState = -1;
    public int baseX = -1;
    public int baseY = -1;
    public Vector bullets = new Vector(5);
    public Vector armorList = new Vector(5);
    public Vector accessoryList = new Vector(5);
    public Vector accessoryIds = new Vector(5);
    public Vector charmIds = new Vector(5);
    public Animation currentBullet;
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
     * The five category names are split into a first and a second character that are drawn side by
     * side, so rows 0 to 4 index both arrays together.
     */
    public String[] equipmentNamePartsA = {"武", "防", "道", "魂", "系"};
    public String[] equipmentNamePartsB = {"器", "具", "具", "魄", "统"};
    public Player2 hero;
    public byte activeSlot = defaultSlot;
    public int screenWidth;
    public int screenHeight;
    Font smallFont = Font.getFont(0, 1, 8);
    /**
     * Slots where drawSaveHint shows the save message.
     */
    byte[] stateIds = {1, 24, 25};
    public String[] menuItems;
    public byte currentListType;
    public byte[][] listItemIds;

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
        int result;

        // Digit counts from 1 to 6 set divisor to 10^(digits-1). Any other count leaves it 0, so
        // the first division throws ArithmeticException, which the catch prints before returning
        // with nothing drawn.
        switch (digits) {
            case 1:
                result = 1;
                divisor = result;
                break;
            case 2:
                result = 10;
                divisor = result;
                break;
            case 3:
                result = 100;
                divisor = result;
                break;
            case 4:
                result = 1000;
                divisor = result;
                break;
            case 5:
                result = 10000;
                divisor = result;
                break;
            case 6:
                result = 100000;
                divisor = result;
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
     * Bars scale to the hero's ratio. HP fills up to 64 pixels from x 24, so hp 50 of maxHp 200
     * gives 16 pixels; MP fills up to 70 pixels from x 18.
     */
    private void drawHud(Graphics image) {
        image.setColor(48, 64, 120);
        image.fillRect(15, 9, 75, 15);
        image.setColor(232, 240, 248);
        image.drawRect(15, 10, 74, 12);
        image.drawLine(15, 16, 88, 16);
        image.setColor(248, 168, 0);
        image.drawLine(24, 12, 24 + ((hero.hp * 64) / hero.maxHp), 12);
        image.setColor(248, 104, 0);
        image.fillRect(24, 13, (hero.hp * 64) / hero.maxHp, 2);
        image.setColor(0, 248, 248);
        image.drawLine(18, 18, 18 + ((hero.mp * 70) / hero.maxMp), 18);
        image.setColor(16, 152, 208);
        image.fillRect(18, 19, (hero.mp * 70) / hero.maxMp, 2);
        // Drawn after the bars, so it lies over them.
        image.drawImage(backgroundImage, 0, 0, 0);

        // While keysLocked is set, the same bar pair is drawn in the lower right, scaled by
        // curHealth over attackPower and curMana over defensePower.
        if (keysLocked) {
            image.drawImage(frameImage, screenWidth - 26, screenHeight - 26, 0);

            image.setColor(48, 64, 120);
            image.fillRect(screenWidth - 90, screenHeight - 26 + 9, 75, 15);
            image.setColor(232, 240, 248);
            image.drawRect(screenWidth - 89, screenHeight - 26 + 10, 74, 12);
            image.drawLine(screenWidth - 89, screenHeight - 26 + 16, (screenWidth - 89) + 69, screenHeight - 26 + 16);
            image.setColor(248, 168, 0);
            image.drawLine(screenWidth - 88, screenHeight - 26 + 12, (screenWidth - 88) + ((curHealth * 64) / attackPower), screenHeight - 26 + 12);
            image.setColor(248, 104, 0);
            image.fillRect(screenWidth - 88, screenHeight - 26 + 13, ((curHealth * 64) / attackPower), 2);

            // Skipping the mana bar when defensePower is 0 keeps the division below from throwing.
            if (defensePower != 0) {
                image.setColor(0, 248, 248);
                image.drawLine(screenWidth - 88, screenHeight - 26 + 18, (screenWidth - 88) + ((curMana * 70) / defensePower), screenHeight - 26 + 18);
                image.setColor(16, 152, 208);
                image.fillRect(screenWidth - 88, screenHeight - 26 + 19, ((curMana * 70) / defensePower), 2);
            }
            // Drawn again after the bars so the frame covers their ends.
            image.drawImage(frameImage, screenWidth - 26, screenHeight - 26, 0);

            // Row spriteIndex of mapLayout places the portrait. Column 0 picks the image in
            // Sprites.images[spriteIndex], columns 1 to 4 give the source rectangle, and columns 5
            // and 6 offset it from a point 23 pixels in from the corner.
            drawSprite(image, Sprites.images[spriteIndex][mapLayout[spriteIndex][0]], mapLayout[spriteIndex][1], mapLayout[spriteIndex][2], mapLayout[spriteIndex][3], mapLayout[spriteIndex][4], FACING_RIGHT, (screenWidth - 23) + mapLayout[spriteIndex][5], (screenHeight - 23) + mapLayout[spriteIndex][6]);
        }
    }

    /**
     * When item lines are queued, the level-up line moves one font height above their block, whose
     * top is (screenHeight - n * fontHeight) / 2, so the two never overlap.
     */
    private void drawLevelUpMessage(Graphics graphics) {
        if (dirty) {
            graphics.setColor(255, 255, 255);
            graphics.setFont(smallFont);
            if (actionQueue.size() == 0) {
                graphics.drawString(new StringBuffer().append("等级上升为").append(hero.level).append("级 !").toString(), screenWidth / 2, (screenHeight - smallFont.getHeight()) / 2, 1 | 16);
            } else {
                graphics.drawString(new StringBuffer().append("等级上升为").append(hero.level).append("级 !").toString(), screenWidth / 2, ((screenHeight - (actionQueue.size() * smallFont.getHeight())) / 2) - smallFont.getHeight(), 1 | 16);
            }
            // dirty clears once jumpLevel seconds have passed since lastHitTime, so whatever sets
            // dirty must also set lastHitTime.
            if (System.currentTimeMillis() - lastHitTime > jumpLevel * 1000) {
                dirty = false;
            }
        }
    }

    /**
     * The first call in one of the stateIds slots sets saveHintShown and records the start time.
     * Nothing here resets the flag, so later calls measure from that first time. The text shows
     * for 5000 ms and is hidden while bossActive is set.
     */
    private void drawSaveHint(Graphics image) {
        for (byte i = 0; i < stateIds.length; i++) {
            if (activeSlot == stateIds[i]) {
                if (!saveHintShown) {
                    saveHintShown = true;
                    elapsedTime = System.currentTimeMillis();
                }
                if (saveHintShown && System.currentTimeMillis() - elapsedTime <= 5000L && !bossActive) {
                    image.setColor(255, 255, 255);
                    image.setFont(smallFont);
                    image.drawString("可以在此保存记录", screenWidth / 2, (screenHeight / 2) - (smallFont.getHeight() / 2), 1 | 16);
                }
            }
        }
    }

    /**
     * The first call with a non-empty queue opens the dialog and starts the timer. After dropRate
     * seconds the queue is emptied and dialogOpen cleared, so items queued later get a fresh
     * timer. Items added while the dialog is open share the remaining time.
     */
    private void drawItemMessages(Graphics image) {
        if (actionQueue.size() != 0) {
            if (!dialogOpen) {
                dialogOpen = true;
                itemMessageStart = System.currentTimeMillis();
            }
            if (dialogOpen) {
                image.setColor(255, 255, 255);
                image.setFont(smallFont);
                for (byte i = 0; i < actionQueue.size(); i++) {
                    // Anchor 17 is HCENTER | TOP, the same as the 1 | 16 used elsewhere; line i
                    // sits i font heights below the top of the block.
                    image.drawString(new StringBuffer().append("你获得了").append(weaponNames[((Integer) actionQueue.elementAt(i)).intValue()]).append("!").toString(), screenWidth / 2, ((screenHeight - (actionQueue.size() * smallFont.getHeight())) / 2) + (i * smallFont.getHeight()), 17);
                }
                if (System.currentTimeMillis() - itemMessageStart > dropRate * 1000) {
                    dialogOpen = false;
                    actionQueue.removeAllElements();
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
     * Recomputes hero.attack and hero.defense from base values, bonuses and equipment on every
     * call. It then draws the status page only when screenWidth is at most 128; x positions and
     * box sizes differ slightly between 128 and narrower widths.
     */
    private void drawStatusPanel(Graphics image) {
        image.setFont(smallFont);
        hero.attack = hero.baseAttack + attackBonus + attackEquip;
        hero.defense = hero.baseDefense + comboCount + defenseEquip;

        if (screenWidth <= 128) {
            // Shifts the top block 5 pixels left; the translate(5, 0) below undoes it before the
            // attack and defence row.
            image.translate(-5, 0);
            image.drawImage(iconImage, 5, 2, 0);
            image.drawImage(secondIcon, 5, 14, 0);
            drawNumber(image, imgLogo, hero.hp, 0, 11, 8, 7, FACING_LEFT, 19, 6, 8, 4);
            drawSprite(image, imgLogo, 0, 18, 7, 7, FACING_LEFT, 51, 6);
            drawNumber(image, imgLogo, hero.maxHp, 0, 11, 8, 7, FACING_LEFT, 59, 6, 8, 4);
            drawNumber(image, imgLogo, hero.mp, 0, 11, 8, 7, FACING_LEFT, 19, 14, 8, 4);
            drawSprite(image, imgLogo, 0, 18, 7, 7, FACING_LEFT, 51, 14);
            drawNumber(image, imgLogo, hero.maxMp, 0, 11, 8, 7, FACING_LEFT, 59, 14, 8, 4);
            image.drawImage(badgeIcon, 94, 2, 0);
            drawNumber(image, imgLogo, hero.level, 0, 11, 8, 7, FACING_LEFT, 116, 6, 8, 2);

            image.translate(5, 0);
            drawSprite(image, imgLogo, 27, 18, 7, 7, FACING_LEFT, 17, 22);
            drawSprite(image, imgLogo, 34, 18, 7, 7, FACING_LEFT, 45, 22);

            drawNumber(image, imgLogo, hero.attack, 0, 11, 8, 7, FACING_LEFT, 9, 30, 8, 3);
            drawNumber(image, imgLogo, hero.defense, 0, 11, 8, 7, FACING_LEFT, 37, 30, 8, 3);

            image.drawImage(counterIcon, 89, 14, 0);
            drawNumber(image, imgLogo, hero.money, 0, 11, 8, 7, FACING_LEFT, screenWidth == 128 ? 70 : 68, 33, 8, 6);

            image.setColor(255, 255, 255);
            image.drawRoundRect(0, 38, 54, 51, 2, 2);
            // Toggles on every call, so the scroll arrows alternate between two y positions 2
            // pixels apart.
            blinkPhase = blinkPhase == 0 ? 1 : 0;
            //绘制移动箭头
            if (menuFocus == 0) {
                // Categories are paged two at a time, and mapOffsetX / 2 * 2 is the first row of
                // the page. The up arrow appears after the first page, and the down arrow appears
                // while start + 2 < 5, which holds for the pages starting at rows 0 and 2 but not
                // 4.
                if (mapOffsetX / 2 != 0) {
                    drawSprite(image, imgLogo, 80, 0, 5, 3, FACING_LEFT, 27, menuFocus == 0 && blinkPhase != 0 ? 38 : 40);
                }
                if (mapOffsetX / 2 * 2 + 2 < 5) {
                    drawSprite(image, imgLogo, 80, 3, 5, 3, FACING_LEFT, 27, menuFocus == 0 && blinkPhase != 0 ? 86 : 84);
                }
            }
            // Category names, two per page
            int fontWidths1 = 19 - smallFont.stringWidth("\u5bec");
            // The first character ends at x 19 and the second starts one wide-character width
            // later, both top-left anchored.
            int fontHeight2 = smallFont.getHeight() / 2;
            int fontWidths2 = 19 + smallFont.stringWidth("\u5bec");

            // The row with the same parity as mapOffsetX is white and the other grey; for
            // mapOffsetX 3, rows 2 and 3 are drawn and row 3 is white.
            for (int row = mapOffsetX / 2 * 2; row < 5; row++) {
                if (row < mapOffsetX / 2 * 2 + 2 && row < 5) {
                    image.setColor(160, 160, 160);
                    if (mapOffsetX % 2 == row % 2) {
                        image.setColor(255, 255, 255);
                    }
                    image.drawString(equipmentNamePartsA[row], fontWidths1, 54 + 20 * (row % 2) - fontHeight2, 20);
                    if (row <= 4) {
                        image.drawString(equipmentNamePartsB[row], fontWidths2, 54 + 20 * (row % 2) - fontHeight2, 20);
                    }
                }
            }
            if (screenWidth == 120) {
                image.translate(2, 0);
            }
            image.setColor(255, 255, 255);
            image.drawRoundRect(56, 46, screenWidth == 128 ? 70 : 50, 43, 2, 2);
            // Entries of the selected category, equipped ones in red
            if (mapOffsetX <= 4) {
                // The up arrow needs a later page, but the down arrow is drawn whenever the list
                // has focus, whatever the list length.
                if (menuFocus == 1) {
                    if (listIndex / 2 != 0) {
                        drawSprite(image, imgLogo, 80, 0, 5, 3, FACING_LEFT, (screenWidth == 128 ? 91 : 88), menuFocus == 1 && blinkPhase != 0 ? 47 : 49);
                    }
                    drawSprite(image, imgLogo, 80, 3, 5, 3, FACING_LEFT, (screenWidth == 128 ? 91 : 88), menuFocus == 1 && blinkPhase != 0 ? 85 : 83);
                }
                // Uses the same two-row paging on listIndex; the length comes from getListSize, so
                // category 4 shows rows of listItemIds[currentListType].
                for (int row = listIndex / 2 * 2; row < getListSize(mapOffsetX); row++) {
                    if (row < listIndex / 2 * 2 + 2 && row < getListSize(mapOffsetX)) {
                        image.setColor(160, 160, 160);
                        if (listIndex % 2 == row % 2) {
                            image.setColor(255, 255, 255);
                        }
                        // Each of categories 0 to 3 keeps its equipped row in its own field, and
                        // red overrides the highlight colour.
                        if ((mapOffsetX == 0 && currentState == row) || (mapOffsetX == 1 && heroState == row) || (mapOffsetX == 2 && baseX == row) || (mapOffsetX == 3 && baseY == row)) {
                            image.setColor(255, 0, 0);
                        }
                        image.drawString(getListEntry(mapOffsetX, row), (screenWidth == 128 ? 94 : 91) - (2 * smallFont.stringWidth("\u5bec")), 60 + 16 * (row % 2) - fontHeight2, 20);
                    }
                }
            }
            image.setColor(255, 255, 255);
            image.drawRoundRect(2, 92, screenWidth == 128 ? 124 : 115, 22, 2, 2);

            try {
                if (mapOffsetX <= 3) {
                    String text;
                    // listIndex / 2 * 2 + listIndex % 2 equals listIndex for non-negative values.
                    // hintText is refreshed only while hintTimer differs from the note's length,
                    // and a null note leaves the previous hintText in place.
                    if ((text = getListNote(mapOffsetX, listIndex / 2 * 2 + listIndex % 2)) != null && hintTimer != text.length()) {
                        hintText = nextTextChunk(screenWidth == 128 ? 124 : 115, smallFont, 1, text, hintTimer);
                    }
                    if (hintText != null) {
                        drawWrappedText(image, 2, 92, screenWidth == 128 ? 124 : 115, 24, smallFont, hintText, 1);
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
     * Categories 0 to 3 map to the four id vectors, and any other number uses the listItemIds row
     * chosen by currentListType.
     */
    private int getListSize(int i) {
        if (i == 0) {
            return armorList.size();
        }
        if (i == 1) {
            return accessoryList.size();
        }
        if (i == 2) {
            return accessoryIds.size();
        }
        if (i == 3) {
            return charmIds.size();
        }
        return this.listItemIds[currentListType].length;
    }

    /**
     * Categories 0 to 3 turn the stored Integer into a weaponNames index; others call updateMode
     * before reading menuItems through listItemIds. A row outside the list throws.
     */
    private String getListEntry(int i, int j) {
        if (i == 0) {
            return weaponNames[((Integer) armorList.elementAt(j)).intValue()];
        }
        if (i == 1) {
            return weaponNames[((Integer) accessoryList.elementAt(j)).intValue()];
        }
        if (i == 2) {
            return weaponNames[((Integer) accessoryIds.elementAt(j)).intValue()];
        }
        if (i == 3) {
            return weaponNames[((Integer) charmIds.elementAt(j)).intValue()];
        }
        this.updateMode();
        return
                this.menuItems[listItemIds[currentListType][j]];
    }

    /**
     * Only categories 0 to 3 have notes. A row outside the vector or an id outside
     * itemDescriptions is caught and returns null, as does any other category.
     */
    private String getListNote(int i, int j) {
        if (i == 0) {

            try {
                return itemDescriptions[((Integer) armorList.elementAt(j)).intValue()];

            } catch (Exception e) {
                return null;
            }
        }
        if (i == 1) {

            try {
                return itemDescriptions[((Integer) accessoryList.elementAt(j)).intValue()];

            } catch (Exception e) {
                return null;
            }

        }
        if (i == 2) {

            try {
                return itemDescriptions[((Integer) accessoryIds.elementAt(j)).intValue()];

            } catch (Exception e) {
                return null;
            }

        }
        if (i == 3) {
            try {
                return itemDescriptions[((Integer) charmIds.elementAt(j)).intValue()];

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
        for (byte i = 0; i < entries.length; i++) {
            if (activeSlot != entries[i][0] || entries[i][1] != x || entries[i][2] != y) {
                continue;
            }
            if (entries[i][4] != entries[i][3]) {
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
        for (byte i = 0; i < entries.length; i++) {
            if (activeSlot == entries[i][0] && entries[i][1] == x && entries[i][2] == y) {
                entries[i][4]++;
            }
        }
    }

    /**
     * The scan does not stop at a match, so the last row whose first column parses to activeSlot
     * sets inventoryPage. That row also resets equipIndex to 1 and hintTimer to 0 and prepares the
     * first chunk across the full screen width. A non-numeric first column throws
     * NumberFormatException.
     */
    private void checkPrompt() {
        active = false;
        if (flags[activeSlot] == 0) {
            for (byte i = 0; i < dialogueLines.length; i++) {
                if (activeSlot == Integer.parseInt(dialogueLines[i][0])) {
                    active = true;
                    inventoryPage = i;
                    equipIndex = 1;
                    hintTimer = 0;
                    hintText = nextTextChunk(screenWidth, smallFont, 2, dialogueLines[inventoryPage][1], hintTimer);
                }
            }
        }
    }

    /**
     * For any category except 2, the bullets are checked first by their height field, which leaves
     * currentBullet pointing at the last one examined. Categories 0, 1 and 3 then search their own
     * vector, and category 2 returns false.
     */
    private boolean containsEntry(int i, int j) {
        if (i != 2) {
            for (int k = 0; k < bullets.size(); k++) {
                currentBullet = (Animation) bullets.elementAt(k);
                if (currentBullet.height == j) {
                    return true;
                }
            }
        }
        if (i == 0) {
            for (byte index = 0; index < armorList.size(); index++) {
                int value;
                if ((value = ((Integer) armorList.elementAt(index)).intValue()) == j) {
                    return true;
                }
            }
        } else if (i == 1) {
            for (byte index = 0; index < accessoryList.size(); index++) {
                int value;
                if ((value = ((Integer) accessoryList.elementAt(index)).intValue()) == j) {
                    return true;
                }
            }
        } else if (i == 3) {
            for (byte index = 0; index < charmIds.size(); index++) {
                int value;
                if ((value = ((Integer) charmIds.elementAt(index)).intValue()) == j) {
                    return true;
                }
            }
        }
        return false;
    }
}
