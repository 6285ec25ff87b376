/*
 * Drives the main menu by emulated key presses and checks the result through the game's own
 * fields: cursor wrap-around, help paging, the about screen, the music toggle and exit. The tests
 * share one started MIDlet, so they run in name order. Each returns to the menu (state 3) for the
 * next test. The exit test must come last because it destroys the MIDlet the others use.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The main menu and the screens it opens; exit runs last, as it ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static GameCanvas game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = Emu.start();
    }

    /** Walks the menu to entry index (left from 0 wraps to the last one), then selects it. */
    static void open(int index) throws Exception {
        // Steps only with -4, which moves the cursor right (the first test shows -3 moving left),
        // and relies on wrap-around. From cursor 3, reaching 1 takes three presses: 3 → 4 → 0 → 1.
        while (game.cursorPos != index) {
            Emu.press(-4);
        }
        Emu.press(-5);
    }

    @Test
    public void a_menuStepsThroughItsEntriesAndWraps() throws Exception {
        assertEquals(3, game.state);
        assertEquals(0, game.cursorPos);
        Emu.press(-3);
        assertEquals("left from the first entry wraps to 退出游戏", 4, game.cursorPos);
        Emu.press(-4);
        assertEquals(0, game.cursorPos);
        // Five right steps from 0 pass 1, 2, 3, 4 and land on 0 again, which shows the menu has
        // exactly five entries.
        for (int i = 0; i < 5; i++) {
            Emu.press(-4);
        }
        assertEquals("five steps right come round again", 0, game.cursorPos);
    }

    @Test
    public void b_helpPagesAndBack() throws Exception {
        open(1);
        assertEquals(6, game.state);
        // Down (-2) moves from page 0 to page 1. The two ups that follow go 1 → 0 → the last page,
        // so the wrap is seen as a page number above 1.
        Emu.press(-2);
        assertEquals(1, game.helpPage);
        Emu.press(-1);
        Emu.press(-1);
        assertTrue("up from the first page wraps to the last", game.helpPage > 1);
        Emu.press(-7);
        assertEquals(3, game.state);
        assertEquals(0, game.helpPage);
    }

    @Test
    public void c_aboutAndBack() throws Exception {
        open(2);
        assertEquals(7, game.state);
        Emu.press(-7);
        assertEquals(3, game.state);
    }

    @Test
    public void d_settingsToggleMusic() throws Exception {
        open(3);
        assertEquals(8, game.state);
        // Music is expected on at start. The second press turns it back on, so the tests after
        // this one see the default.
        assertTrue(game.musicEnabled);
        Emu.press(-4);
        assertFalse(game.musicEnabled);
        Emu.press(-3);
        assertTrue(game.musicEnabled);
        Emu.press(-7);
        assertEquals(3, game.state);
    }

    @Test
    public void e_exitEndsTheMidlet() throws Exception {
        while (game.cursorPos != 4) {
            Emu.press(-4);
        }
        // A bare key press, with no release and no frame wait, because this selection ends the
        // MIDlet. The bridge reporting a different current MIDlet is the signal that it has ended.
        Emu.display().keyPressed(-5);
        Emu.waitFor("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != Emu.midlet);
        assertNotSame(Emu.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
