/*
 * Tests game rules directly, calling private methods by reflection on the emulator's event thread.
 * Before each test, play is parked in the menu state, so no game tick changes fields between a
 * test's steps. enter() builds a fresh game in one room and lets the game's own loading run back
 * to play. The tests cover the data and map loaders, the image container, number parsing, tile
 * collision and ramps, combat formulas, enemy shots and spells, timed animation, the record stores
 * and potions. Several tests call enter() or write the hero fields they check themselves.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.*;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rules the game rests on: loaders, collision, combat, saves, potions. */
public class RulesTest {
    static GameCanvas game;

    interface Task {
        void run() throws Exception;
    }

    @BeforeClass
    public static void startGame() throws Exception {
        game = Emu.start();
        // the tests begin behind the purchase check, on the paid path
        Emu.newGame();
    }

    /** Play is stopped (menu state) before each test, so no tick runs between its steps. */
    @Before
    public void stopPlay() throws Exception {
        // State 3 is the main menu, where the game tick leaves the hero and enemies alone.
        onGame(() -> game.state = 3);
    }

    /**
     * Checked exceptions are wrapped so they fit a Runnable; onGameThread catches them and fails
     * the test with an AssertionError.
     */
    static void onGame(Task t) throws Exception {
        Emu.onGameThread(() -> {
            try {
                t.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Calls a declared (maybe private) method by name on target, or on a Class for static ones. */
    static Object call(Object target, String name, Object... args) throws Exception {
        // A Class target means a static method, invoked with a null receiver. Only the class's own
        // declared methods are searched, and the first one with the name is used. Primitive
        // arguments arrive boxed and are unboxed by invoke.
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(target instanceof Class ? null : target, args);
            }
        }
        throw new AssertionError("no method " + name);
    }

    /** A new game in room at spawn point 0, past loading, its dialogue marked as seen. */
    static void enter(int room) throws Exception {
        // resetGameState clears the old game, and marking the room's dialogue as seen stops one
        // from opening. State 4 hands over to the game's loading, which is done when play (state
        // 5) starts.
        onGame(() -> {
            game.releaseResources();
            call(game, "resetGameState");
            game.activeSlot = (byte) room;
            game.dialogueSeen[room] = 1;
            game.createHero((byte) room, 0);
            game.hero.initialize();
            game.state = 4;
        });
        Emu.waitFor("play", () -> game.state == 5);
        Emu.frames(3);
    }

    @Test
    public void tablesAndMapsLoadInTheShapesTheGameReads() throws Exception {
        // Id 0 of data0.dat fills the hero's table of 31 states, each with a width and a height
        // above 0.
        onGame(() -> call(game, "loadDataFile", 0, "data0.dat"));
        assertEquals(31, Player2.stateSizes.length);
        for (byte[] wh : Player2.stateSizes) {
            assertTrue(wh.length == 2 && wh[0] > 0 && wh[1] > 0);
        }
        Set<String> exits = new HashSet<>();
        for (int r = 1; r <= 25; r++) {
            final int room = r;
            // onGameThread gives up after 10 s, so a loader that spins fails here
            onGame(() -> {
                game.releaseResources();
                call(game, "loadDataFile", room, "data1.dat");
                game.currentZone.loadMap(room, "/map.dat");
            });
            String at = "room " + r;
            assertTrue(at, Actor.triggers.length > 0);
            for (short[] t : Actor.triggers) {
                // A trigger row needs at least 9 values. Value 7 is the target room (1 to 25) and
                // value 8 a spawn index within that room's spawn points. exits collects "from>to"
                // pairs.
                assertTrue(at, t.length >= 9 && t[7] >= 1 && t[7] <= 25);
                assertTrue(at, t[8] >= 0 && t[8] < Player2.spawnPoints[t[7]].length);
                exits.add(r + ">" + t[7]);
            }
            // The three enemy tables must have one row per enemy, with a null table counting as
            // empty. configData value 18 (0 to 2) is later used to index Hazard.manaCost.
            int n = Actor2.spawnData == null ? 0 : Actor2.spawnData.length;
            assertEquals(at, n, Actor2.statData == null ? 0 : Actor2.statData.length);
            assertEquals(at, n, Actor2.configData == null ? 0 : Actor2.configData.length);
            for (int i = 0; i < n; i++) {
                short[] cf = Actor2.configData[i];
                assertTrue(at, Actor2.spawnData[i][3] >= 0 && Actor2.spawnData[i][3] < Actor2.typeCount);
                assertTrue(at, Actor2.statData[i][0] != 0 && Actor2.statData[i][5] != 0);
                assertTrue(at, cf.length >= 19 && cf[18] >= 0 && cf[18] <= 2);
            }
            byte[][] tiles = TileMap.tiles;
            for (byte[] col : tiles) {
                for (byte id : col) {
                    // Each tile id must be a valid index into collisionFlags.
                    assertTrue(at + " tile " + id, id >= 0 && id < TileMap.collisionFlags.length);
                }
            }
            // every spawn point lies in the map with ground under the hero's feet
            for (short[] p : Player2.spawnPoints[r]) {
                // Columns are 32 px wide and rows 16 px high. A spawn at (100, 214) tests column
                // 115 / 32 = 3 and row 256 / 16 = 16, the tile under the feet.
                int col = (p[0] + 15) / 32, row = (p[1] + 42) / 16;
                assertTrue(at, col < tiles.length && row < tiles[0].length);
                assertNotEquals(at + " spawn " + p[0] + "," + p[1], 0, TileMap.collisionFlags[tiles[col][row]]);
            }
        }
        // Every exit from one room to another needs an exit that leads back.
        for (String e : exits) {
            String[] ab = e.split(">");
            assertTrue("no way back for " + e, exits.contains(ab[1] + ">" + ab[0]));
        }
        // an id that the file does not hold ends the load at the end of the file
        Thread missing = new Thread(() -> {
            try {
                game.currentZone.loadMap(99, "/map.dat");
                call(game, "loadDataFile", 99, "data1.dat");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        missing.setDaemon(true);
        missing.start();
        missing.join(10000);
        assertFalse("loading a missing id hangs", missing.isAlive());
    }

    @Test
    public void containerDecodesOnlyTheChosenBlobIntoItsSlot() throws Exception {
        Image keep = Image.createImage(3, 3);
        // 19 + 3 slots. Slot 0 holds a marker image that must survive, and every slot but 5 must
        // stay null.
        Image[] out = new Image[19 + 3];
        out[0] = keep;
        // with start 3, slot 5 receives blob 2 of e.res (49x86), not blob 5 (86x42)
        onGame(() -> call(game, "loadImages", "e.res", out, 19, 3, 5));
        assertEquals(Arrays.asList(49, 86), Arrays.asList(out[5].getWidth(), out[5].getHeight()));
        assertSame(keep, out[0]);
        for (int i = 1; i < out.length; i++) {
            assertTrue(i == 5 || out[i] == null);
        }
    }

    @Test
    public void parseShortReadsFourCharacterValues() throws Exception {
        // Four characters are read as a number, with a leading '-' as its sign. want is cast to
        // short so assertEquals compares two Short objects; an Integer would never equal the
        // returned value.
        String[] in = {"0042", "9999", "1230", "-042", "-999", "0000"};
        int[] want = {42, 9999, 1230, -42, -999, 0};
        for (int i = 0; i < in.length; i++) {
            assertEquals(in[i], (short) want[i], call(GameCanvas.class, "parseShort", (Object) in[i].getBytes()));
        }
    }

    static int feet(Player2 h) {
        // Feet y is posY plus the height of the current state's frame.
        return h.posY + Player2.stateSizes[h.state][1];
    }

    static void key(int code, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            // handleKeyPress is called directly, as if a key came in, with one painted frame after
            // each call.
            onGame(() -> call(game, "handleKeyPress", code));
            Emu.frames(1);
        }
    }

    /** Room 2: floor at y 256, a pit (x 192..255, floor 288), ramp 51 at x 544..607, ramp 41 at x 672..767. */
    @Test
    public void heroLandsIsStoppedByWallsAndFollowsRamps() throws Exception {
        enter(2);
        Player2 h = game.hero;
        // w is the width of state 4 and tall the height of the standing state, used to put the
        // feet on a given floor.
        int w = Player2.stateSizes[4][0], tall = Player2.stateSizes[0][1];
        // Dropped from y 150 in state 10, the hero must come to rest in state 0 with its feet at
        // 256.
        onGame(() -> { h.posX = 100; h.posY = 150; h.setState(10); h.resetStep(); });
        Emu.waitFor("landing", () -> h.state == 0, 5000);
        assertEquals("lands on the floor", 256, feet(h));
        onGame(() -> { h.posX = 200; h.posY = 288 - tall; });
        key(-3, 2);
        assertEquals("the pit's left wall stops walking left", 200, h.posX);
        key(-4, 3);
        assertTrue("walks right up to the pit's right wall", h.posX > 200 && h.posX + w - 5 < 256);
        // From x 500 on the floor, 19 right steps record feet against x. For example, x + w - 8 =
        // 560 is 16 px up the ramp, giving feet at 240.
        onGame(() -> { h.posX = 500; h.posY = 256 - tall; });
        Map<Integer, Integer> right = new TreeMap<>();
        for (int i = 0; i < 19; i++) {
            key(-4, 1);
            int x = h.posX;
            right.put(x, feet(h));
            // the feet follow the ramps: 51 rises 1:1 under x+w-8, 41 falls 1:1 under x+8
            if (x + w - 8 >= 544 && x + w - 8 < 608) {
                assertEquals("up-ramp at x " + x, 256 - (x + w - 8 - 544), feet(h));
            }
            if (x + 8 >= 672 && x + 8 < 768) {
                assertEquals("down-ramp at x " + x, 192 + (x + 8 - 672), feet(h));
            }
        }
        // The down-ramp ends 96 px below the plateau, at 192 + 96 = 288.
        assertEquals(288, feet(h));
        // Walking back must retrace each x with the same feet height. An x not visited on the way
        // right gives null, and the test fails.
        for (int i = 0; i < 18; i++) {
            key(-3, 1);
            assertEquals("walking back left at x " + h.posX, right.get(h.posX), (Integer) feet(h));
        }
        // back up the ramp, dig a gap left of its foot, walk down: stepping off over the gap falls
        key(-4, 2);
        // Clearing columns 15 and 16, rows 16 and 17, opens a gap at x 480 to 543, y 256 to 287,
        // just left of the ramp's foot at 544.
        onGame(() -> TileMap.tiles[15][16] = TileMap.tiles[16][16] = TileMap.tiles[15][17] = TileMap.tiles[16][17] = 0);
        key(-3, 1);
        // The second left press is made in the same event-thread task, so the fall state 10 is
        // seen before any tick can change it.
        onGame(() -> {
            call(game, "handleKeyPress", -3);
            assertEquals("stepped off the ramp over the gap: falls", 10, h.state);
        });
        Emu.waitFor("landing in the gap", () -> h.state == 0, 5000);
        assertEquals(288, feet(h));
        // a box over three columns in row 10 (tile 3 is ramp 41, tile 1 a wall)
        onGame(() -> {
            byte[][] t = TileMap.tiles;
            int last = t.length - 1;
            // The box sits with its feet at row 10's top, y 160.
            h.posY = 10 * 16 - 42;
            // ramp, gap, wall 10 px under the right edge while the left edge is deep in the ramp
            t[3][10] = 3; t[4][10] = 0; t[5][10] = 1;
            // At x 124 the left edge lies in column 3, on the ramp, and 124 + 46 = 170 is 10 px
            // into column 5, the wall.
            h.posX = 3 * 32 + 28;
            assertTrue("the wall under the right edge stops the box", h.checkTileStep(0, 1, 1, 0, 0, 46, 42));
            // ramp, ramp and the right edge in the map's last column
            t[last - 2][10] = 3; t[last - 1][10] = 3; t[last][10] = 0;
            // At x (last - 2) * 32 + 20, the edge at +48 is 4 px into the map's last column, which
            // is empty.
            h.posX = (last - 2) * 32 + 20;
            assertTrue("the ramp under the left edge holds the box", h.checkTileStep(0, 1, 1, 0, 0, 48, 42));
        });
    }

    /**
     * Sets an enemy ready to be hit: state 1, frame 0, not hurt, with the given health.
     */
    static void ready(Actor2 e, int health) {
        e.state = 1;
        e.frameIndex = 0;
        e.hurt = false;
        e.health = health;
    }

    /** Room 3 holds one enemy, of type 3 (EXP 2, armed). */
    @Test
    public void hitsHurtByTheFormulasAndKillsGiveExpAndLevels() throws Exception {
        enter(3);
        // State 3 is set inside the task as well, so no tick runs between the combat steps below.
        onGame(() -> {
            game.state = 3;
            Player2 h = game.hero;
            Actor2 e = (Actor2) game.enemies.elementAt(0);
            // the hero's attack: (attackEquip*(level+20)/20 + weaponAttack) * (level+10) /
            // baseDefense
            ready(e, 200);
            e.baseDefense = 10;
            h.setState(5); h.frameIndex = 0; h.recovering = true; Player2.attackPose = Player2.ATTACK_CROUCH;
            // Lines up the hero's frame-0 hitbox of the attack pose with the enemy's position, so
            // the swing connects.
            h.posX = e.posX - h.spriteOffsetX[0][1] - h.hitboxes[0][0][0];
            h.posY = e.posY - h.spriteOffsetY[0] - h.hitboxes[0][0][1];
            h.level = 4; game.attackEquip = 20; game.weaponAttack = 40;
            call(e, "updateCombat");
            // With level 4 the damage is (20 * 24 / 20 + 40) * 14 / 10 = 64 * 14 / 10 = 89 in
            // integer division, leaving 111 of 200.
            assertEquals((20 * 24 / 20 + 40) * 14 / 10, 200 - e.health);
            assertEquals(5, e.state);
            // a kill adds the type's EXP; the level rises when EXP reaches the last gain +
            // (level+1)*40
            ready(e, 1);
            // Level 3 needs 50 + 4 * 40 = 210 EXP. The first kill gives 207 + 2 = 209 and no
            // level; the second reaches 211, level 4, and stores 211 as the last gain.
            h.level = 3; h.lastLevelUpExperience = 50; h.experience = 207;
            call(e, "updateCombat");
            assertEquals(Arrays.asList(4, 209, 3), Arrays.asList((int) e.state, h.experience, h.level));
            ready(e, 1);
            call(e, "updateCombat");
            assertEquals(Arrays.asList(211, 4, 211), Arrays.asList(h.experience, h.level, h.lastLevelUpExperience));
            // At level 4 the maximum HP is 100 + 3 * 24 and the maximum MP 100 + 3 * 20; both are
            // refilled to their new maximum.
            int hp = 100 + 3 * 24, mp = 100 + 3 * 20;
            assertEquals(Arrays.asList(hp, hp, mp, mp), Arrays.asList(h.health, h.maxHealth, h.mana, h.maxMana));
            // the enemy's body: baseAttack*10 / (baseDefense+defenseEquip+armorDefense), halved for
            // an armed type
            ready(e, 60);
            e.baseAttack = 50;
            // The hero stands on the enemy's body, feet at its bottom, with recovering off. The
            // damage 50 * 10 / (20 + 0 + 5) = 20 is halved to 10 for an armed type.
            h.setState(0); h.recovering = false; h.posX = e.posX; h.posY = e.posY + Actor2.sizes[3][1] - 42;
            h.health = 100; h.baseDefense = 20; game.defenseEquip = 0; game.armorDefense = 5;
            call(e, "updateCombat");
            assertEquals(50 * 10 / 25 / 2, 100 - h.health);
        });
    }

    /** Room 23's flyers shoot (configData[1] 4, [17] 1); the hero's spell, type 1, hits from frame 12. */
    @Test
    public void shotsCostTheirManaOnceAndSpellsHitByTheirFramesBox() throws Exception {
        enter(23);
        onGame(() -> {
            game.state = 3;
            Player2 h = game.hero;
            Actor2 e = null;
            for (int i = 0; i < game.enemies.size(); i++) {
                Actor2 a = (Actor2) game.enemies.elementAt(i);
                // The last enemy with configData values 1 and 17 equal to 4 and 1 is the one
                // tested.
                if (Actor2.configData[a.spawnIndex][1] == 4 && Actor2.configData[a.spawnIndex][17] == 1) {
                    e = a;
                }
            }
            ready(e, 200);
            e.scaleX = 1;
            e.mana = 100;
            h.setState(0); h.recovering = true;
            // The hero stands just right of the enemy, at its height, with recovering on.
            h.posX = e.posX + Actor2.sizes[e.typeIndex][0]; h.posY = e.posY;
            int shots = game.hazards.size();
            // Each round the enemy's ready flags are set again, until one shot appears or 300
            // updates pass.
            for (int i = 0; i < 300 && game.hazards.size() == shots; i++) {
                e.state = 1; e.attackReady = true; e.shotPauseOver = true;
                e.update();
            }
            assertEquals("the flyer shot", shots + 1, game.hazards.size());
            assertEquals("one shot costs its manaCost once", 100 - Hazard.manaCost[Actor2.configData[e.spawnIndex][18]], e.mana);
            // at frame 20 the spell hits with image frame 14's box {0, 10, 21, 21}: its top rows
            // reach the bottom row of the body, which frame 12's box {0, 12, 25, 17} does not
            game.hazards.removeAllElements();
            ready(e, 200);
            // The body box of the first frame of the enemy's state-1 animation. The spell is
            // placed at the box's left edge, its y 11 px above the box's bottom.
            byte[] body = Actor2.hurtBoxes[e.typeIndex][1][Actor2.frameIndices[e.typeIndex][1][0]];
            Hazard spell = new Hazard(true, e.posX + body[0], e.posY + body[1] + body[3] - 11, (byte) 1, GameCanvas.FACING_LEFT);
            spell.frameIndex = 20;
            game.hazards.addElement(spell);
            call(e, "updateCombat");
            game.hazards.removeAllElements();
            // Spell damage is Hazard.damage[1] * (level + 20) / 20, taken from 200.
            assertEquals(200 - Hazard.damage[1] * (h.level + 20) / 20, e.health);
        });
    }

    /** A kind-1 map object in timed mode (data[10] not 1): 4 frames, one a step, no idle time. */
    @Test
    public void timedAnimationStaysWithinItsFrames() throws Exception {
        // Timed mode is set by data[10] of 0. Twelve updates with 2 ms between them must keep the
        // frame from -1 to 3.
        Actor a = new Actor(game, new short[] {1, 860, 272, 16, 16, 1, 1, 4, 8, 0, 0});
        for (int i = 0; i < 12; i++) {
            onGame(a::update);
            Thread.sleep(2);
            assertTrue("frame " + a.frame, a.frame >= -1 && a.frame < 4);
        }
    }

    static Vector<Integer> vec(Integer... v) {
        return new Vector<>(Arrays.asList(v));
    }

    /**
     * A string made from every saved field, plus column 4 of each room item and kill counter and
     * the dialogue flags, so save and load can be compared in one equality.
     */
    static String snapshot() {
        Player2 h = game.hero;
        StringBuilder b = new StringBuilder().append(Arrays.asList(game.activeSlot, h.health, h.maxHealth, h.mana,
                h.maxMana, h.baseAttack, h.baseDefense, h.experience, h.maxExperience, h.speed, h.level, h.lastLevelUpExperience, h.canDoubleJump, h.variantIndex,
                h.spellType, game.weaponAttack, game.attackEquip, game.armorDefense, game.defenseEquip,
                game.equippedWeaponRow, game.equippedArmorRow, game.consumableRow, game.equippedSoulRow, game.weaponIds, game.armorIds,
                game.consumableIds, game.soulIds, game.musicEnabled, game.musicOn, game.canFire));
        for (short[][] room : game.roomItems) {
            for (short[] item : room) {
                b.append(item[4]);
            }
        }
        for (short[] e : game.killCounters) {
            b.append(e[4]);
        }
        return b.append(Arrays.toString(game.dialogueSeen)).toString();
    }

    @Test
    public void recordStoresKeepWhatTheGameWrites() throws Exception {
        onGame(() -> {
            Player2 h = game.hero;
            game.activeSlot = 24;
            h.health = 77; h.maxHealth = 150; h.mana = 55; h.maxMana = 130; h.baseAttack = 12; h.baseDefense = 23;
            h.experience = 345; h.maxExperience = 400; h.speed = 8; h.level = 4; h.lastLevelUpExperience = 300; h.canDoubleJump = true;
            h.variantIndex = 1; h.spellType = 2;
            game.weaponAttack = 90; game.attackEquip = 20; game.armorDefense = 15; game.defenseEquip = 21;
            game.equippedWeaponRow = 2; game.equippedArmorRow = 1; game.consumableRow = 0; game.equippedSoulRow = 3;
            game.weaponIds = vec(0, 2); game.armorIds = vec(6); game.consumableIds = vec(17, 19);
            game.soulIds = vec(11, 12, 13);
            game.musicEnabled = false; game.musicOn = false; game.canFire = true;
            game.roomItems[3][1][4] = 1; game.dialogueSeen[5] = 1; game.killCounters[2][4] = 2;
            // Saves, then resets and makes a room-2 hero with music on, so the snapshot must
            // differ. Loading must then bring back exactly the saved snapshot, with entry point 0.
            call(game, "saveStage");
            String saved = snapshot();
            call(game, "resetGameState");
            game.createHero((byte) 2, 0);
            game.musicEnabled = true;
            assertNotEquals(saved, snapshot());
            call(game, "loadStage");
            assertEquals(saved, snapshot());
            assertEquals(0, Player2.entryPoint);
            // Music is turned back on after the comparison, leaving the setting as the other tests
            // expect it.
            game.musicEnabled = true;
            // "timeRms": one record of one byte, flagCount, 4 after the paid purchase
            RecordStore rs = RecordStore.openRecordStore("timeRms", false);
            // The store holds one record of one byte, the count 4 from the paid purchase.
            assertEquals(1, rs.getNumRecords());
            assertArrayEquals(new byte[] {4}, rs.getRecord(1));
            rs.closeRecordStore();
            // A round trip with 3 must load 3 back; the value 4 is written again afterwards, so
            // the paid state stays as it was.
            call(game, "saveSavedTime", (byte) 3);
            game.flagCount = 0;
            call(game, "loadSavedTime");
            assertEquals(3, game.flagCount);
            call(game, "saveSavedTime", (byte) 4);
        });
    }

    @Test
    public void potionsRaiseHpAndMpUpToTheirMaxima() throws Exception {
        onGame(() -> {
            Player2 h = game.hero;
            // Tab 2 is the item list. applyEffect(0) uses entry 0, so once 17 is used up, 19 moves
            // to index 0. 180 + 50 is cut to 200, and 130 + 50 to 150.
            game.menuTab = 2;
            game.consumableIds = vec(17, 19);
            h.maxHealth = 200; h.health = 180; h.maxMana = 150; h.mana = 130;
            call(game, "applyEffect", 0); // item 17: HP +50, capped at maxHealth
            assertEquals(Arrays.asList(200, 130), Arrays.asList(h.health, h.mana));
            call(game, "applyEffect", 0); // item 19: MP +50, capped at maxMana
            assertEquals(Arrays.asList(200, 150), Arrays.asList(h.health, h.mana));
            assertTrue("potions are used up", game.consumableIds.isEmpty());
        });
    }
}
