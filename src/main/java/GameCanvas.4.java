/*
 * Routes key presses through a screen state machine held in state. The main menu, play, help
 * pages, settings, pause list, confirmation dialogs and a waiting screen each read the key code
 * and then move a cursor, toggle a flag or switch state. During play, movement is also split by
 * hero.state: walking checks the tile ahead, picks a floor height from tileTop, tileBottom or
 * surfaceY, and moves the hero with currentZone.moveBy. Screens that go back somewhere need
 * previousState, returnState, helpReturnState or nextState set before the switch. Codes 49 to 57
 * are the Canvas number-key constants KEY_NUM1 to KEY_NUM9.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// Class của một màn hình trong game
public final class GameCanvas extends Canvas implements CommandListener {
	// About
	int flagCount = 0;
	public byte helpReturnState; // Màn hình quay về khi thoát màn hình 9
	public static int stageIndex = 0;
	public Image splashImage;
	public Image logoImage;
	// ViewTips
	int frameCounter; // Trang hiện tại của màn hình help
	int helpLinesPerPage;
	// Level
	int cameraX;
	// Select Slot
	int cameraY = 5;
	public boolean active;
	public long elapsedTime;
	// Confirm Game
	public int selectedItem2;
	/**
	 * Choice in the save prompt of state 20: 0 saves the stage, 1 only closes the prompt.
	 */
	public int confirmChoice;
	public boolean dialogOpen2;
	public boolean alertOpen;
	/**
	 * Read by state 20 when any of its prompts closes, so it must be set before state becomes 20.
	 */
	public byte returnState; // giao diện mà người chơi đang active
	public int statusX;
	public int statusY;
	public int statusValue;
	// Show Dialog
	public boolean showingText;
	public byte direction = 1;
	/**
	 * In the dialog guarded by bossActive this works as a two-way choice, toggled between 0 and 1,
	 * where 0 with key -6 reloads the saved slot.
	 */
	public int elapsedTicks;
	public boolean bossActive;
	public byte savedSlot;
	public short playerX;
	public short playerY;
	public boolean dirty;
	public boolean musicOn = true;
	public int scrollOffset;
	public byte nextState; // Trạng thái tới khi người chơi nhấn phím bất kì
	public boolean menuVisible;
	public byte inventoryPage;
	public byte equipIndex;
	/**
	 * Indexed by activeSlot: 0 lets the dialogue paging in state 5 run, and 1 is written once the
	 * last line has been shown.
	 */
	public byte[] flags = new byte[inventorySize];
	public short comboCount;
	public byte startLevel = 0;
	public int currentLevel = startLevel;
	public int markerX = -1;
	public int markerY = -1;
	public int markerIndex = -1;
	public int mapOffsetX;
	public int listIndex;
	public String hintText;
	public int hintTimer;
	public int menuFocus;

	public TileMap currentZone;

	/**
	 * Time of the last dialogue page turn, compared against 400 ms before canScroll becomes true
	 * again.
	 */
	long lastTick;
	boolean canScroll = true;

	public Player2 hero; // Nhân vật chính

	public Midlet midlet;
	public byte activeSlot = defaultSlot;
	// Kích thước màn hình
	public int screenWidth;
	Font smallFont = Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_SMALL);
	boolean altLayout;
	byte cursorPos;
	Image imgBackground;
	Image iconImage;
	/**
	 * Row 0 or row 1 is picked by altLayout; the menu cursor wraps over the length of the chosen
	 * row.
	 */
	byte[][] menuKeys;
	public byte[][] pauseMenuKeys;
	public byte currentListType;
	/**
	 * Rows are chosen by currentListType and entries are command codes that state 19 dispatches
	 * once mapOffsetX is above 3.
	 */
	public byte[][] inventoryKeys;
	boolean soundOn;
	String musicFile;
	boolean moveKeyDown;
	boolean doubleJumped;
	public byte state; // Trạng thái màn hình hiện tại
	public byte previousState;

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
			case 53:
				previousState = 3;
				// The entry under the cursor becomes the next state unless a case below returns
				// first or changes it.
				byte choice = pauseMenuKeys[!altLayout ? 0 : 1][cursorPos];
				switch (choice) {
				case 4:
				case 17:
					// Both images are dropped and the collector is asked to run before a new
					// screen loads.
					imgBackground = null;
					iconImage = null;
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
					// Choice 17 opens the restart prompt of state 20 and sets returnState to 3, so
					// cancelling comes back to this menu.
					if (choice == 17) {
						returnState = 3;
						state = 20;
						dialogOpen2 = true;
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
				cursorPos = (byte) ((cursorPos == (byte) (menuKeys[!altLayout ? 0 : 1].length - 1)) ? 0 : cursorPos + 1);
				break;
			case -3:
				cursorPos = (byte) ((cursorPos == 0) ? menuKeys[!altLayout ? 0 : 1].length - 1 : cursorPos - 1);
				break;
			default:
				break;
			}
			break;
		case 5:
			if (keyCode == -6) {
				// The pause list opens only when no dialogue or text is on screen and hero.state
				// is not 13; rebaseTimers runs after the switch.
				if (!menuVisible && !showingText && hero.state != 13) {
					closeDialog();
					state = 19;
					rebaseTimers();
				}
				return;
			}
			if (menuVisible) {
				// Dialogue pages turn only while this slot's flag is still 0; a zero key code is
				// ignored.
				if (flags[activeSlot] == 0 && keyCode != 0) {
					if (canScroll) {
						// When hintTimer equals the length of the current line, that line is done:
						// the code moves to the next line of the page, or on the last line clears
						// the text and sets the slot flag so this branch is skipped later.
						if (hintTimer != dialogueLines[inventoryPage][equipIndex].length()) {
							hintText = nextTextChunk(screenWidth, smallFont, 2, dialogueLines[inventoryPage][equipIndex], hintTimer);
						} else {
							menuVisible = false;
							hintTimer = 0;
							if (equipIndex != dialogueLines[inventoryPage].length - 1) {
								menuVisible = true;
								equipIndex++;
								hintText = nextTextChunk(screenWidth, smallFont, 2, dialogueLines[inventoryPage][equipIndex], hintTimer);
							} else {
								hintText = null;
								flags[activeSlot] = 1;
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
			if (showingText) {
				if (keyCode == -6) {
					closeDialog();
					state = 12;
				}
				return;
			}
			// Movement rules depend on the hero's state; in every grounded group the number keys 5
			// and 9 and code -5 go to handleAction.
			switch (hero.state) {
			case 0:
			case 1:
				switch (keyCode) {
				case -5:
				case 53:
				case 57:
					handleAction(hero.state, keyCode);
					return;
				case -4:
				case -3:
					handleWalk(keyCode);
					break;
				case -2:
					hero.changeState(hero.state, 2);
					hero.setAnimation(2);
					break;
				case -1:
				case 49:
				case 50:
				case 51:
					handleJump(keyCode);
					refreshState(hero.state);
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
				case 53:
				case 57:
					handleAction(hero.state, keyCode);
					return;
				case -4:
				case -3:
					// In these states left and right only turn the hero: -3 faces -1 and -4 faces
					// 1.
					hero.direction = (byte) (keyCode == -3 ? -1 : 1);
					break;
				case -1:
				case 49:
				case 50:
				case 51:
					handleJump(keyCode);
					refreshState(hero.state);
					break;
				default:
					return;
				}
				break;
			case 3:
			case 4:
				switch (keyCode) {
				case -5:
				case 53:
				case 57:
					handleAction(hero.state, keyCode);
					return;
				case -4:
				case -3:
					hero.direction = (byte) (keyCode == -3 ? -1 : 1);
					moveKeyDown = true;
					hero.verticalDirection = 1;
					// A step is tried only when the next speed pixels sideways are free; otherwise
					// the hero stays in state 3 and tileType takes the zone's collided tile.
					if (!hero.collidesHorizontally(hero.state, hero.direction, hero.verticalDirection, hero.speed, 0, Player2.frameSizes[hero.state][0], Player2.frameSizes[hero.state][1])) {
						// On a slope tile the step follows the hero's direction; on any other tile
						// it is negated, so walking right on flat ground gives -1.
						int slopeDirection = hero.tileType != TileMap.SLOPE_UP && hero.tileType != TileMap.SLOPE_DOWN ? -hero.direction : hero.direction;
						hero.tileType = 0;
						hero.checkTile(hero.state, hero.posX + hero.direction * hero.speed, hero.posY);
						// No tile at the next x: the code probes down to the floor level chosen by
						// slopeDirection, keeps walking in state 4 if it finds ground and starts a
						// fall in state 10 if not.
						if (hero.tileType == 0) {
							if (slopeDirection == 1) {
								if (hero.collidesVertically(hero.state, hero.direction, 1, hero.direction * hero.speed,
										Math.abs(hero.tileBottom + 1 - hero.posY - Player2.frameSizes[hero.state][1]), Player2.frameSizes[hero.state][0],
										Player2.frameSizes[hero.state][1])) {
									hero.changeState(hero.state, 4);
									hero.setAnimation(1);
								} else {
									hero.changeState(hero.state, 10);
									hero.setAnimation(10);
									hero.startFall();
								}
								// The vertical offset places the hero's feet on the floor: with
								// posY 100, frame height 20 and tileBottom 124, dy is 124 + 1 -
								// 100 - 20 = 5.
								currentZone.moveBy(hero, hero.direction * hero.speed, hero.tileBottom + 1 - hero.posY - Player2.frameSizes[hero.state][1]);
								break;
							}
							if (hero.collidesVertically(hero.state, hero.direction, 1, hero.direction * hero.speed,
									Math.abs(hero.tileTop - hero.posY - Player2.frameSizes[hero.state][1]), Player2.frameSizes[hero.state][0],
									Player2.frameSizes[hero.state][1])) {
								hero.changeState(hero.state, 4);
								hero.setAnimation(1);
							} else {
								hero.changeState(hero.state, 10);
								hero.setAnimation(10);
								hero.startFall();
							}
							currentZone.moveBy(hero, hero.direction * hero.speed, hero.tileTop - hero.posY - Player2.frameSizes[hero.state][1]);
							break;
						}
						// A surface at or above tileTop, or no surface (0), while stepping against
						// the slope snaps the feet to tileTop; state 3 becomes 1 and anything else
						// becomes 4.
						if (hero.surfaceY <= hero.tileTop && hero.surfaceY != 0 && slopeDirection < 0 || hero.surfaceY == 0 && slopeDirection < 0) {
							if (hero.state == 3) {
								hero.changeState(hero.state, 1);
							} else {
								hero.changeState(hero.state, 4);
							}
							hero.setAnimation(1);
							currentZone.moveBy(hero, hero.direction * hero.speed, hero.tileTop - hero.posY - Player2.frameSizes[hero.state][1]);
							break;
						}
						// A surface below tileBottom, or none, while stepping with the slope moves
						// the hero to tileBottom + 1 first, then checks for ground at zero offset
						// to choose between walking and falling.
						if (hero.surfaceY > hero.tileBottom && hero.surfaceY != 0 && slopeDirection > 0 || hero.surfaceY == 0 && slopeDirection > 0) {
							currentZone.moveBy(hero, hero.direction * hero.speed, hero.tileBottom + 1 - hero.posY - Player2.frameSizes[hero.state][1]);
							if (hero.collidesVertically(hero.state, hero.direction, hero.verticalDirection, 0, 0, Player2.frameSizes[hero.state][0], Player2.frameSizes[hero.state][1])) {
								if (hero.state == 3) {
									hero.changeState(hero.state, 1);
									hero.setAnimation(1);
									break;
								}
								hero.changeState(hero.state, 4);
								hero.setAnimation(1);
								break;
							}
							hero.changeState(hero.state, 10);
							hero.setAnimation(10);
							hero.startFall();
							break;
						}
						// Any other case snaps to surfaceY, always using the height of frame 4,
						// the walking frame this branch switches to.
						currentZone.moveBy(hero, hero.direction * hero.speed, hero.surfaceY - hero.posY - Player2.frameSizes[4][1]);
						hero.tileType = currentZone.collidedTile;
						hero.changeState(hero.state, 4);
						hero.setAnimation(4);
						break;
					}
					hero.tileType = currentZone.collidedTile;
					hero.changeState(hero.state, 3);
					hero.setAnimation(3);
					break;
				case -2:
					hero.changeState(hero.state, 14);
					hero.setAnimation(14);
					break;
				case -1:
				case 49:
				case 50:
				case 51:
					handleJump(keyCode);
					refreshState(hero.state);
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
				case 53:
				case 57:
					handleAction(hero.state, keyCode);
					break;
				case -4:
				case -3:
					hero.direction = (byte) (keyCode == -3 ? -1 : 1);
					// Mid-air left and right only set direction and airControl; the position is
					// not changed here.
					hero.airControl = true;
					break;
				case -1:
				case 50:
					// Nhảy lần hai khi đang ở trên không
					if (hero.canDoubleJump && !doubleJumped) {
						doubleJumped = true;
						hero.jumpVelocity = hero.jumpImpulse;
						hero.jumpTimer = hero.jumpDuration;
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
					hero.direction = (byte) (keyCode == -3 ? -1 : 1);
					moveKeyDown = true;
					hero.verticalDirection = 1;
					if (!hero.collidesHorizontally(hero.state, hero.direction, hero.verticalDirection, hero.speed, 0, Player2.frameSizes[hero.state][0], Player2.frameSizes[hero.state][1])) {
						// A non-zero collided tile after the side check stops the move with no
						// change of state.
						if (currentZone.collidedTile != 0) {
							return;
						}
						if (hero.collidesVertically(hero.state, hero.direction, hero.verticalDirection, hero.speed, 0, Player2.frameSizes[hero.state][0], Player2.frameSizes[hero.state][1])) {
							if (currentZone.collidedTile != 0) {
								return;
							}
							hero.changeState(hero.state, 16);
							hero.setAnimation(16);
							currentZone.moveBy(hero, hero.direction * hero.speed, 0);
							return;
						}
						// Without ground ahead the position is shifted by the difference in frame
						// heights before the fall starts, and fallStartY records where the fall
						// began.
						currentZone.moveBy(hero, 0, Player2.frameSizes[16][1] - Player2.frameSizes[hero.state][1]);
						hero.changeState(hero.state, 10);
						hero.setAnimation(10);
						currentZone.moveBy(hero, hero.direction * hero.speed, 0);
						hero.fallStartY = hero.posY;
						hero.startFall();
					}
					break;
				case -1:
					hero.verticalDirection = -1;
					boolean blocked = false;
					// Kiểm tra khoảng trống phía trên trước khi đứng dậy
					for (int offset = 0; offset < -Player2.frameSizes[16][1] + Player2.frameSizes[0][1]; offset++) {
						if (hero.collidesVertically(0, hero.direction, hero.verticalDirection, 0, offset, Player2.frameSizes[hero.state][0], Player2.frameSizes[hero.state][1])) {
							blocked = true;
							break;
						}
					}
					if (!blocked) {
						currentZone.moveBy(hero, 0, Player2.frameSizes[16][1] - Player2.frameSizes[0][1]);
						hero.changeState(hero.state, 0);
						hero.setAnimation(0);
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
				case 53:
				case 57:
					handleAction(hero.state, keyCode);
					return;
				case -4:
				case -3:
					hero.direction = (byte) (keyCode == -3 ? -1 : 1);
					moveKeyDown = true;
					hero.verticalDirection = 1;
					if (!hero.collidesHorizontally(hero.state, hero.direction, hero.verticalDirection, hero.speed, 0, Player2.frameSizes[hero.state][0], Player2.frameSizes[hero.state][1])) {
						// With no support ahead the hero moves in state 18; with support the hero
						// stays in state 17 and does not move.
						if (!hero.hasSupport(hero.direction, hero.verticalDirection, hero.speed, 0, Player2.frameSizes[hero.state][0], Player2.frameSizes[hero.state][1])) {
							hero.changeState(hero.state, 18);
							hero.setAnimation(18);
							currentZone.moveBy(hero, hero.direction * hero.speed, 0);
							break;
						}
						hero.changeState(hero.state, 17);
						hero.setAnimation(17);
						break;
					}
					hero.changeState(hero.state, 17);
					hero.setAnimation(17);
					break;
				case -2:
					hero.changeState(hero.state, 19);
					hero.setAnimation(19);
					break;
				case -1:
				case 49:
				case 50:
				case 51:
					handleJump(keyCode);
					refreshState(hero.state);
					break;
				default:
					return;
				}
				break;
			case 24:
			case 25:
				switch (keyCode) {
				case -5:
				case 53:
				case 57:
					handleAction(hero.state, keyCode);
					return;
				case -4:
				case -3:
					hero.direction = (byte) (keyCode == -3 ? -1 : 1);
					moveKeyDown = true;
					hero.verticalDirection = 1;
					// A free side step moves the hero in state 25; a blocked one leaves the hero
					// standing in state 24.
					if (!hero.collidesHorizontally(hero.state, hero.direction, hero.verticalDirection, hero.speed, 0, Player2.frameSizes[hero.state][0], Player2.frameSizes[hero.state][1])) {
						hero.changeState(hero.state, 25);
						hero.setAnimation(25);
						currentZone.moveBy(hero, hero.direction * hero.speed, 0);
						break;
					}
					hero.changeState(hero.state, 24);
					hero.setAnimation(24);
					break;
				case -2:
					hero.changeState(hero.state, 26);
					hero.setAnimation(26);
					break;
				case -1:
				case 49:
				case 50:
				case 51:
					handleJump(keyCode);
					refreshState(hero.state);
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
				frameCounter = 0;
				break;
			case -2:
			case 56:
				// Page count is storyTexts.length divided by helpLinesPerPage, rounded up. With 23
				// lines and 5 per page there are 5 pages, so frameCounter runs from 0 to 4 and
				// wraps to 0. helpLinesPerPage must not be 0, or the division throws
				// ArithmeticException.
				if (frameCounter + 1 <= (storyTexts.length / helpLinesPerPage + ((storyTexts.length % helpLinesPerPage == 0) ? 0 : 1)) - 1) {
					frameCounter++;
				} else {
					frameCounter = 0;
				}
				break;
			case -1:
			case 50:
				if (frameCounter - 1 >= 0) {
					frameCounter--;
				} else {
					frameCounter = (storyTexts.length / helpLinesPerPage + ((storyTexts.length % helpLinesPerPage == 0) ? 0 : 1)) - 1;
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
				soundOn = !soundOn;
				break;
			default:
				break;
			}
			break;
		case 9:
			if (keyCode == -7) {
				state = helpReturnState;
				rebaseTimers();
			}
			break;
		case 11:
			if (keyCode == -7) {
				releaseResources();
				resetGameState();
				setHeroAnimation(activeSlot, 0);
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
				rebaseTimers();
				break;
			case -6:
			case -5:
			case 53:
				// Tabs 0 to 3 apply the effect of the selected entry; tab 4 and above runs the
				// menu command stored in inventoryKeys.
				if (mapOffsetX <= 3) {
					applyEffect(listIndex);
				} else {
					previousState = 19;
					switch (inventoryKeys[currentListType][listIndex]) {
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
						setHeroAnimation(activeSlot, 0);
						hero.initialize();
						state = 3;
						break;
					case 16:
						state = 5;
						rebaseTimers();
						break;
					// Commands 17 and 18 open the restart prompt and the save prompt of state 20;
					// both come back here through returnState.
					case 17:
						returnState = 19;
						dialogOpen2 = true;
						state = 20;
						break;
					case 18:
						returnState = 19;
						alertOpen = true;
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
				// Tabs stay within 0 to 4 and entries within getEntryCount of the current tab;
				// neither wraps.
				if (menuFocus == 0 && mapOffsetX + 1 < 5) {
					mapOffsetX++;
				}
				if (menuFocus == 1 && listIndex + 1 < getEntryCount(mapOffsetX)) {
					listIndex++;
				}
				break;
			case -1:
				if (menuFocus == 0 && mapOffsetX - 1 >= 0) {
					mapOffsetX--;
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
			hintTimer = 0;
			hintText = null;
			break;
		case 20:
			// The three prompts are checked one after another, and each clears its own flag and
			// choice when it closes.
			if (dialogOpen2) {
				switch (keyCode) {
				case -7:
					state = returnState;
					dialogOpen2 = false;
					selectedItem2 = 0;
					break;
				case -6:
				case -5:
				case 53:
					if (selectedItem2 == 0) {
						resetGameState();
						setHeroAnimation(activeSlot, 0);
						releaseResources();
						restartStage();
						state = 4;
					} else {
						state = returnState;
					}
					dialogOpen2 = false;
					selectedItem2 = 0;
					break;
				case -4:
				case -3:
					selectedItem2 = (selectedItem2 == 0) ? 1 : 0;
					break;
				default:
					break;
				}
			}
			if (alertOpen) {
				switch (keyCode) {
				case -7:
					state = returnState;
					alertOpen = false;
					confirmChoice = 0;
					break;
				case -6:
				case -5:
				case 53:
					if (confirmChoice == 0) {
						saveStage();
					}
					state = returnState;
					alertOpen = false;
					confirmChoice = 0;
					break;
				case -4:
				case -3:
					confirmChoice = (confirmChoice == 0) ? 1 : 0;
					break;
				default:
					break;
				}
			}
			if (bossActive) {
				switch (keyCode) {
				case -7:
					state = 5;
					break;
				case -6:
					// Choice 0 reloads the saved slot from room 0, puts the hero at playerX and
					// playerY, and goes to state 4; choice 1 returns to play.
					if (elapsedTicks == 0) { // Replay game
						activeSlot = savedSlot;
						Player2.nextRoom = 0;
						loadSlot();
						setHeroAnimation(activeSlot, Player2.nextRoom);
						prepareHero();
						hero.posX = playerX;
						hero.posY = playerY;
						state = 4;
						releaseResources();
						closeDialog();
						bossActive = false;
					} else {
						state = 5;
					}
					break;
				case -4:
				case -3:
					// Returns before the reset below so the toggled choice is kept while the
					// dialog stays open.
					elapsedTicks = (elapsedTicks == 0) ? 1 : 0;
					return;
				default:
					return;
				}
				elapsedTicks = 0;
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
}
