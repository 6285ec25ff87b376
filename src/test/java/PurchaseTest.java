/*
 * Tests the purchase check behind the start entry with the SMS connection's paid flag first off,
 * then on, and reads the count the game keeps in the "timeRms" record store. The tests run in name
 * order. a must see nothing bought, and b leaves the count at 4, after which the check lets a new
 * game straight through to the story text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

/** The purchase check behind 开始游戏, refused by the billing stand-in, then paid. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {

    static int timeRms() throws Exception {
        // false means the store is not created; openRecordStore throws if the game has not made it
        // yet. The count is the first byte of record 1.
        RecordStore store = RecordStore.openRecordStore("timeRms", false);
        int count = store.getRecord(1)[0];
        store.closeRecordStore();
        return count;
    }

    static void command(final boolean buy) throws Exception {
        final GameCanvas game = Emu.game;
        final Form form = game.form;
        // The command is sent on the event thread, as a softkey would send it, and a few frames
        // then let the game react.
        Emu.onGameThread(() -> Emu.display().commandAction(buy ? game.buyCommand : game.backCommand, form));
        Emu.frames(3);
    }

    @Test
    public void a_unpaidPurchaseIsRefusedAndBackReturnsToTheMenu() throws Exception {
        GameCanvas game = Emu.start();
        Emu.press(-5);
        // the form replaces the canvas, which is hidden and so shows the pause state underneath
        Emu.waitFor("purchase form", () -> game.form != null && Emu.display().getCurrent() == game.form);
        // While the form covers the canvas, the game has paused and keeps 24 as the state to
        // return to.
        assertEquals(24, game.stateBeforePause);
        command(true);
        Emu.waitFor("form again after the refused SMS", () -> game.form != null && Emu.display().getCurrent() == game.form);
        // A refused send shows the form again and leaves the count at 0.
        assertEquals("nothing was bought", 0, timeRms());
        command(false);
        Emu.waitFor("main menu", () -> game.state == 3);
        assertSame(game, Emu.display().getCurrent());
    }

    @Test
    public void b_paidPurchaseLeadsThroughTheStoryIntoPlay() throws Exception {
        GameCanvas game = Emu.start();
        Connection.paid = true;
        try {
            Emu.press(-5);
            Emu.waitFor("purchase form", () -> game.form != null && Emu.display().getCurrent() == game.form);
            command(true);
            Emu.waitFor("story text", () -> game.state == 22);
            // A paid send raises the count to 4 before the story text starts, and loading (state
            // 4) then leads into play in room 2.
            assertEquals("four messages counted", 4, timeRms());
            Emu.waitFor("loading bar", () -> game.state == 4, 60000);
            Emu.waitFor("play", () -> game.state == 5);
            assertEquals(2, game.activeSlot);
        } finally {
            Connection.paid = false;
        }
        // back to the menu through the status screen's system list, then a new game again
        Emu.closeDialogue();
        // From the status screen: four downs reach the last tab, right enters its list, and one
        // down and fire choose the entry that returns to the menu.
        Emu.press(-6);
        assertEquals(19, game.state);
        Emu.press(-2);
        Emu.press(-2);
        Emu.press(-2);
        Emu.press(-2);
        Emu.press(-4);
        Emu.press(-2);
        Emu.press(-5);
        assertEquals(3, game.state);
        Emu.press(-5);
        assertEquals("paid once, the check passes at once", 22, game.state);
    }
}
