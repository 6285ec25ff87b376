/*
 * Plays one continuous game that starts from a paid new game in room 2, so each test picks up
 * where the previous one left the hero and name order matters. The crystal in d teleports to room
 * 24, e saves and loads there, and f walks out through its right exit. Real key input goes through
 * the emulator, while direct field writes on the game thread place the hero, refill health or mark
 * kills. Each step then waits on the game's fields rather than on fixed delays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Play, items, map objects, saves, rooms, enemies, bosses, pause and death, in one game from a paid
 * new game in room 2.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    static GameCanvas game;
    /**
     * Reads game.hero afresh on each call instead of caching it, so lambdas see whatever hero the
     * game holds at that moment, for example after createHero on a room change.
     */
    static Player2 hero() {
        return game.hero;
    }

    @BeforeClass
    public static void startInRoom2() throws Exception {
        game = Emu.start();
        Emu.newGame();
        // Emu.newGame ends in play in room 2; every position used below is a room-2 coordinate
        // until d teleports away.
        assertEquals(2, game.activeSlot);
    }

    /** Equips the entry at index of tab (0 weapons, 1 armour, 2 items, 3 souls) in the status screen. */
    static void useFromStatus(int tab, int index) throws Exception {
        // -6 opens the status screen (state 19). With focus 0, down and up step between tabs; one
        // right press is assumed to bring focus back there otherwise.
        Emu.press(-6);
        assertEquals(19, game.state);
        if (game.menuFocus != 0) {
            Emu.press(-4);
        }
        while (game.menuTab != tab) {
            Emu.press(game.menuTab < tab ? -2 : -1);
        }
        // Right moves focus into the tab's list. Down then only moves forward, so this presumes
        // listIndex starts at or below index.
        Emu.press(-4);
        while (game.listIndex < index) {
            Emu.press(-2);
        }
        // Fire uses or equips the selected entry, and -7 closes the screen back to play (state 5).
        Emu.press(-5);
        Emu.press(-7);
        assertEquals(5, game.state);
    }

    /** Attacks the enemy from its left, the hero kept in health, until done holds. */
    static void attackUntil(final Actor2 enemy, Emu.Condition done) throws Exception {
        // A 40-second limit for the whole fight, checked before every swing.
        long end = System.currentTimeMillis() + 40000;
        while (!done.holds()) {
            assertTrue("timed out attacking", System.currentTimeMillis() < end);
            // Before each swing the hero is refilled and set facing right, 28 px left of the
            // enemy. Its top goes to 20 px above the enemy's vertical middle: an enemy 60 px tall
            // at y 100 puts the hero at y 110.
            Emu.onGameThread(() -> {
                hero().health = hero().maxHealth;
                hero().scaleX = 1;
                hero().posX = enemy.posX - 28;
                hero().posY = enemy.posY + Actor2.sizes[enemy.typeIndex][1] / 2 - 20;
            });
            Emu.press(-5);
        }
    }

    @Test
    public void a_walkCrouchJumpAttackAndSlopes() throws Exception {
        assertEquals("the looping MIDI plays in play", javax.microedition.media.Player.STARTED, GameCanvas.musicPlayer.getState());
        int x = hero().posX;
        Emu.hold(-4, 400);
        assertTrue("walks right", hero().posX > x);
        x = hero().posX;
        Emu.hold(-3, 250);
        assertTrue("walks left", hero().posX < x);
        // Down is held, not pressed, until the crouch state 2 appears, then released so the jump
        // below starts from standing.
        Emu.display().keyPressed(-2);
        Emu.waitFor("crouches", () -> hero().state == 2);
        Emu.display().keyReleased(-2);
        int y = hero().posY;
        Emu.press(-1);
        // y is taken on the ground before the jump; the hero must rise more than 16 px and come
        // back to exactly that y in state 0.
        Emu.waitFor("jump rises", () -> hero().posY < y - 16);
        Emu.waitFor("lands", () -> hero().state == 0 && hero().posY == y);
        x = hero().posX;
        // Key 51 gives state 7, a jump that must also carry the hero right of where it started.
        Emu.press(51);
        assertEquals("diagonal jump", 7, hero().state);
        Emu.waitFor("lands", () -> hero().state == 0);
        assertTrue("diagonal jump goes right", hero().posX > x);
        Emu.press(-5);
        assertEquals("attacks", 5, hero().state);
        Emu.waitFor("attack ends", () -> hero().state == 0);
        // the up-ramp at columns 17-18 rises from the floor at 256 to the plateau at 192
        Emu.place(480, 214);
        // The zone's scroll offset is kept so the climb can be shown to have moved the camera.
        int offset = game.currentZone.offsetX;
        Emu.walkUntil(-4, "up the ramp", () -> hero().posX >= 608);
        // Standing feet are posY + 42. From x 480 to x ≥ 608 the hero passes the ramp and ends
        // with feet on the plateau at 192; walking back to x ≤ 500 returns them to the floor at
        // 256.
        assertEquals("feet on the plateau", 192, hero().posY + 42);
        assertTrue("camera follows", game.currentZone.offsetX != offset);
        Emu.walkUntil(-3, "down the ramp", () -> hero().posX <= 500);
        assertEquals("feet on the floor again", 256, hero().posY + 42);
    }

    @Test
    public void b_spellCostsMpAndSoulGivesDoubleJump() throws Exception {
        // souls 15 (spell 1) and 11 (double jump), as a pick-up would list them
        Emu.onGameThread(() -> {
            // Equipping at list indexes 0 and 1 below presumes the soul list was empty before
            // these two additions.
            game.soulIds.addElement(new Integer(15));
            game.soulIds.addElement(new Integer(11));
        });
        Emu.place(4, 214);
        useFromStatus(3, 0);
        assertTrue(game.canFire);
        int mp = hero().mana;
        int shots = game.hazards.size();
        // Key 57 casts: one new hazard and manaCost[1] less MP. The second press comes right
        // after, inside the cooldown, so MP stays where it was.
        Emu.press(57);
        assertEquals("a shot flies", shots + 1, game.hazards.size());
        assertEquals("costs MP", mp - Hazard.manaCost[1], hero().mana);
        Emu.press(57);
        assertEquals("cooldown", mp - Hazard.manaCost[1], hero().mana);

        int ground = hero().posY;
        Emu.press(-1);
        // top keeps the highest point reached (the smallest posY), sampled each time the 20 ms
        // wait polls the condition.
        final int[] top = {ground};
        Emu.waitFor("single jump lands", () -> {
            top[0] = Math.min(top[0], hero().posY);
            return hero().state == 0 && hero().posY == ground;
        });
        // Two quick up presses: without the soul the second one, in the air, must not set
        // doubleJumpUsed.
        Emu.press(-1);
        Emu.press(-1);
        assertTrue("no second jump without the soul", !game.doubleJumpUsed);
        Emu.waitFor("lands", () -> hero().state == 0);
        useFromStatus(3, 1);
        assertTrue(hero().canDoubleJump);
        Emu.press(-1);
        // Four frames let the hero rise before the second press, so it counts as a jump in the
        // air.
        Emu.frames(4);
        Emu.press(-1);
        assertTrue("second jump in the air", game.doubleJumpUsed);
        final int[] top2 = {ground};
        Emu.waitFor("double jump lands", () -> {
            top2[0] = Math.min(top2[0], hero().posY);
            return hero().state == 0 && hero().posY == ground;
        });
        assertTrue("double jump goes higher", top2[0] < top[0]);
    }

    @Test
    public void c_itemPickUpEquipAndPotion() throws Exception {
        // the weapon 长刀 (id 1) lies at x 1088 on the floor at 288
        Emu.place(1080, 246);
        // Placed beside the weapon, the hero picks it up without a key. The room's item row 0 then
        // holds 1 in column 4.
        Emu.waitFor("picked up", () -> game.weaponIds.contains(new Integer(1)));
        assertEquals(1, game.roomItems[2][0][4]);
        // The message may be on screen already or still waiting in the queue behind another.
        assertTrue("item message", game.itemMessageShown || game.itemMessageQueue.size() > 0);
        useFromStatus(0, game.weaponIds.indexOf(new Integer(1)));
        assertEquals("attack of 长刀", game.itemStats[1][1], game.weaponAttack);
        Emu.onGameThread(() -> {
            // Health is lowered to 10 so the potion's gain can be seen as an exact sum rather than
            // being cut off at the maximum.
            hero().health = 10;
            game.consumableIds.addElement(new Integer(17));
        });
        useFromStatus(2, game.consumableIds.indexOf(new Integer(17)));
        assertEquals("HP potion", 10 + game.itemStats[17][1], hero().health);
        assertTrue("used up", !game.consumableIds.contains(new Integer(17)));
    }

    @Test
    public void d_mapObjects() throws Exception {
        // Re-entering room 2 at spawn 0 puts the hero back at the left start, where the switch is
        // in reach of an attack.
        Emu.enterRoom(2, 0);
        Emu.closeDialogue();
        // the switch at x 40 opens the locked left exit (trigger row 0): attack it from the start
        Emu.onGameThread(() -> hero().scaleX = 1);
        assertEquals(0, Actor.triggers[0][5]);
        Emu.press(-5);
        Emu.waitFor("exit opened", () -> Actor.triggers[0][5] == 1);
        // spikes {100, 248, 24, 8}
        int hp = hero().health;
        // x 100 puts the hero over the spikes. Moving to x 4 and waiting out recovering lets the
        // later hazards hurt a hero in its normal state.
        Emu.place(100, 214);
        Emu.waitFor("spikes hurt", () -> hero().health < hp);
        Emu.place(4, 214);
        Emu.waitFor("blinking ends", () -> !hero().recovering);
        // falling platform {160, 256, 32, 16} carries the hero down
        Emu.place(160, 214);
        // States 17 to 23 are the poses while standing on the falling platform; posY passing 220,
        // from 214, shows the platform carried the hero down.
        Emu.waitFor("on the falling platform", () -> hero().state >= 17 && hero().state <= 23);
        Emu.waitFor("falls with it", () -> hero().posY > 220);
        // moving platform from x 352 carries the hero sideways
        Actor moving = null;
        // The last map object with data[0] equal to 3 is taken as the moving platform.
        for (int i = 0; i < game.mapObjects.size(); i++) {
            Actor a = (Actor) game.mapObjects.elementAt(i);
            if (a.data[0] == 3) {
                moving = a;
            }
        }
        final Actor platform = moving;
        // posY is the platform's top minus the standing height 42, so the feet rest on the
        // platform.
        Emu.place(platform.pos[0], platform.pos[1] - 42);
        Emu.waitFor("on the moving platform", () -> hero().state >= 24 && hero().state <= 30);
        int x = hero().posX;
        Emu.waitFor("moves with it", () -> hero().posX != x);
        // a hero hurt off it (state 15, back to standing) as the platform meets it rides on after the hurt pose
        Emu.onGameThread(() -> { hero().afterHurtState = 0; hero().frameIndex = 0; hero().setState(15); });
        Emu.waitFor("hurt on the platform", () -> hero().state == 28);
        assertEquals("rides again afterwards", 24, hero().afterHurtState);
        // the crystal {296, 224}, hit, asks, then teleports to room 24
        Emu.place(256, 214);
        Emu.onGameThread(() -> hero().scaleX = 1);
        Emu.press(-5);
        Emu.waitFor("crystal dialog", () -> game.state == 20 && game.crystalPromptOpen);
        Emu.press(-6);
        Emu.waitFor("teleported", () -> game.state == 5 && game.activeSlot == 24, 30000);
    }

    @Test
    public void e_saveInRoom24ThenLoadFromTheMenu() throws Exception {
        assertEquals(24, game.activeSlot);
        int level = hero().level;
        // Opens tab 4 of the status screen and walks its list to action 18. Fire opens a confirm
        // step (state 20), and a second fire saves and returns to state 19.
        Emu.press(-6);
        if (game.menuFocus != 0) {
            Emu.press(-4);
        }
        while (game.menuTab != 4) {
            Emu.press(-2);
        }
        Emu.press(-4);
        while (game.systemMenuActions[game.currentListType][game.listIndex] != 18) {
            Emu.press(-2);
        }
        Emu.press(-5);
        assertEquals(20, game.state);
        Emu.press(-5);
        assertEquals(19, game.state);
        // Up to action 15, which leaves for the main menu; the menu resets the active slot to 2,
        // so the load below has to bring back 24.
        while (game.systemMenuActions[game.currentListType][game.listIndex] != 15) {
            Emu.press(-1);
        }
        Emu.press(-5);
        assertEquals(3, game.state);
        assertEquals(2, game.activeSlot);
        // One right press moves the cursor from 0 to entry 1. Loading asks first (state 20), and
        // fire confirms.
        Emu.press(-4);
        Emu.press(-5);
        assertEquals("读取档案 asks first", 20, game.state);
        Emu.press(-5);
        Emu.waitFor("loaded", () -> game.state == 5, 30000);
        assertEquals(24, game.activeSlot);
        assertEquals(level, hero().level);
        assertTrue("items restored", game.weaponIds.contains(new Integer(1)));
        assertEquals(game.itemStats[1][1], game.weaponAttack);
    }

    @Test
    public void f_roomChangeThroughAnExit() throws Exception {
        // room 24's right exit leads to room 25
        Emu.place(game.currentZone.mapWidth - 40, 96 - 42);
        Emu.walkUntil(-4, "walked out", () -> game.activeSlot != 24);
        assertEquals(25, game.activeSlot);
        Emu.waitFor("play in room 25", () -> game.state == 5, 30000);
        assertEquals(Player2.spawnPoints[25][0][0], hero().posX);
    }

    @Test
    public void g_enemyHitKilledGivesExpLevelAndDrop() throws Exception {
        // The first enemy in room 4 is of type 2.
        Emu.enterRoom(4, 0);
        Emu.closeDialogue();
        final Actor2 enemy = (Actor2) game.enemies.elementAt(0);
        assertEquals(2, enemy.typeIndex);
        final int level = hero().level;
        assertTrue(!game.soulIds.contains(new Integer(12)));
        final int exp = hero().experience;
        // one kill more than the next level needs
        Emu.onGameThread(() -> hero().lastLevelUpExperience = hero().experience - 10000);
        // Attacks until the enemy reaches state 4; that one kill must add experienceValues[2] and
        // exactly one level.
        attackUntil(enemy, () -> enemy.state == 4);
        assertEquals("EXP", exp + Actor2.experienceValues[2], hero().experience);
        assertEquals("level up", level + 1, hero().level);
        assertTrue("level-up message", game.levelUpShown);
        // the soul 12 drops for certain, maybe beside a rarer drop; the hero may pick it up at once
        final boolean[] dropped = new boolean[1];
        Emu.onGameThread(() -> {
            for (int i = 0; i < game.pickups.size(); i++) {
                dropped[0] |= ((Animation) game.pickups.elementAt(i)).itemId == 12;
            }
            dropped[0] |= game.soulIds.contains(new Integer(12));
        });
        assertTrue("the soul 12 dropped", dropped[0]);
    }

    @Test
    public void h_bossDialogueAndTheEnding() throws Exception {
        Emu.enterRoom(18, 0);
        // Entering the boss room opens its dialogue with hint text at once.
        assertTrue("boss dialogue", game.dialogueShown && game.hintText != null);
        Emu.closeDialogue();
        Emu.enterRoom(23, 0);
        Emu.closeDialogue();
        // every clone but the one at (544, 238) is already beaten, and that one needs one more kill
        Emu.onGameThread(() -> {
            // Rows 2 to 5 of killCounters get column 4 equal to column 3, and row 5 is then left
            // one short. A single further kill completes it.
            for (int i = 2; i < 6; i++) {
                game.killCounters[i][4] = game.killCounters[i][3];
            }
            game.killCounters[5][4]--;
        });
        Actor2 found = null;
        for (int i = 0; i < game.enemies.size(); i++) {
            Actor2 e = (Actor2) game.enemies.elementAt(i);
            // The clone is the enemy whose spawn x is 544; with health 1 one hit should finish it.
            if (Actor2.spawnData[e.spawnIndex][0] == 544) {
                found = e;
            }
        }
        final Actor2 clone = found;
        Emu.onGameThread(() -> clone.health = 1);
        attackUntil(clone, () -> game.bossDefeated);
        // After the defeat, -6 leads to the ending text (state 12), and the game returns to the
        // menu by itself within 60 s.
        Emu.press(-6);
        assertEquals("ending text", 12, game.state);
        Emu.waitFor("back to the menu", () -> game.state == 3, 60000);
    }

    @Test
    public void i_pauseShowsAndResumesWithTimersIntact() throws Exception {
        Emu.newGame();
        Emu.press(-5);
        // age is how long ago the last spell time was stamped, taken just before the pause.
        final long age = System.currentTimeMillis() - game.lastSpellTime;
        final javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(Emu.midlet);
        // Showing another Displayable hides the canvas, and the game goes to the pause state 9.
        // Showing the canvas again keeps it paused until -7.
        Emu.onGameThread(() -> display.setCurrent(new javax.microedition.lcdui.Form("")));
        Emu.waitFor("paused", () -> game.state == 9);
        Thread.sleep(1500);
        Emu.onGameThread(() -> display.setCurrent(game));
        Emu.frames(3);
        assertEquals(9, game.state);
        Emu.press(-7);
        assertEquals(5, game.state);
        // The 1.5-second pause must be left out of the spell timer. With an age of 200 ms, the
        // elapsed time has to stay under 1200 ms, though more than 1700 ms passed on the clock.
        assertTrue("paused time not counted", System.currentTimeMillis() - game.lastSpellTime < age + 1000);
        // the system pauses and resumes the MIDlet: still one repaint loop
        MIDletAccess access = MIDletBridge.getMIDletAccess(Emu.midlet);
        access.pauseApp();
        access.startApp();
        Emu.frames(2);
        // Counts live threads that have Midlet.run on their stack; after a system pause and start
        // exactly one must remain.
        long loops = Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().equals("Midlet") && f.getMethodName().equals("run"))).count();
        assertEquals(1, loops);
        Emu.press(-7);
        assertEquals(5, game.state);
    }

    @Test
    public void j_deathShowsGameOverThenTheMenu() throws Exception {
        // With health already 0, standing on the spikes at x 100 in room 2 kills the hero (state
        // 13) and leads to game over (state 11).
        Emu.onGameThread(() -> hero().health = 0);
        Emu.place(100, 214);
        Emu.waitFor("dead", () -> hero().state == 13);
        Emu.waitFor("game over", () -> game.state == 11);
        Emu.press(-7);
        assertEquals(3, game.state);
    }
}
