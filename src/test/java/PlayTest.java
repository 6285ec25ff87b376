import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4 to 11, played in one game from a paid new game in room 2. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    static GameCanvas game;
    static Player2 hero() {
        return game.hero;
    }

    @BeforeClass
    public static void startInRoom2() throws Exception {
        game = Emu.start();
        Emu.newGame();
        assertEquals(2, game.activeSlot);
    }

    /** Equips the entry at index of tab (0 weapons, 1 armour, 2 items, 3 souls) in the status screen. */
    static void useFromStatus(int tab, int index) throws Exception {
        Emu.press(-6);
        assertEquals(19, game.state);
        for (int i = 0; i < tab; i++) {
            Emu.press(-2);
        }
        Emu.press(-4);
        for (int i = 0; i < index; i++) {
            Emu.press(-2);
        }
        Emu.press(-5);
        Emu.press(-7);
        assertEquals(5, game.state);
    }

    @Test
    public void a_walkCrouchJumpAttackAndSlopes() throws Exception {
        int x = hero().posX;
        Emu.hold(-4, 400);
        assertTrue("walks right", hero().posX > x);
        x = hero().posX;
        Emu.hold(-3, 250);
        assertTrue("walks left", hero().posX < x);
        Emu.display().keyPressed(-2);
        Emu.waitFor("crouches", () -> hero().state == 2);
        Emu.display().keyReleased(-2);
        int y = hero().posY;
        Emu.press(-1);
        Emu.waitFor("jump rises", () -> hero().posY < y - 16);
        Emu.waitFor("lands", () -> hero().state == 0 && hero().posY == y);
        x = hero().posX;
        Emu.press(51);
        assertEquals("diagonal jump", 7, hero().state);
        Emu.waitFor("lands", () -> hero().state == 0);
        assertTrue("diagonal jump goes right", hero().posX > x);
        Emu.press(-5);
        assertEquals("attacks", 5, hero().state);
        Emu.waitFor("attack ends", () -> hero().state == 0);
        // the up-ramp at columns 17-18 rises from the floor at 256 to the plateau at 192
        Emu.place(480, 214);
        int offset = game.currentZone.offsetX;
        Emu.waitFor("up the ramp", () -> {
            try {
                Emu.hold(-4, 100);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return hero().posX >= 608;
        });
        assertEquals("feet on the plateau", 192, hero().posY + 42);
        assertTrue("camera follows", game.currentZone.offsetX != offset);
        Emu.waitFor("down the ramp", () -> {
            try {
                Emu.hold(-3, 100);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return hero().posX <= 500;
        });
        assertEquals("feet on the floor again", 256, hero().posY + 42);
    }
}
