import javax.microedition.lcdui.Display;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs the real Midlet in MicroEmulator's headless runner inside the test JVM
 * (record stores in memory), presses keys through the emulator's display and waits for the game,
 * which ticks in paint on the emulator's event thread.
 */
final class Emu {
    static Midlet midlet;
    static GameCanvas game;

    static synchronized GameCanvas start() throws Exception {
        if (midlet == null) {
            Headless.main(new String[] {"--appclassloader", "system", "Midlet"});
            long end = System.currentTimeMillis() + 20000;
            while ((midlet = (Midlet) MIDletBridge.getCurrentMIDlet()) == null || midlet.game == null) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("MIDlet did not start");
                }
                Thread.sleep(50);
            }
            game = midlet.game;
            waitFor("main menu", () -> game.state == 3);
        }
        return game;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases a key, then lets the game draw a few frames. */
    static void press(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        frames(3);
    }

    /** Holds a key for ms milliseconds. */
    static void hold(int keyCode, long ms) throws Exception {
        display().keyPressed(keyCode);
        Thread.sleep(ms);
        display().keyReleased(keyCode);
        frames(2);
    }

    /** Runs r on the emulator's event thread, between two frames, and waits for it. */
    static void onGameThread(final Runnable r) throws Exception {
        final Throwable[] failure = new Throwable[1];
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
            synchronized (done) {
                ran[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 10000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
        if (!ran[0]) {
            throw new AssertionError("event thread did not run the task");
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** Waits until n more frames have been painted by the emulator. */
    static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            onGameThread(() -> { });
            Thread.sleep(45);
        }
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition c) throws Exception {
        waitFor(what, c, 20000);
    }

    static void waitFor(String what, Condition c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + game.state + ", hero state "
                        + game.hero.state + " at " + game.hero.posX + "," + game.hero.posY + ")");
            }
            Thread.sleep(20);
        }
    }

    /** Walks with keyCode, a short hold at a time, until c holds. */
    static void walkUntil(int keyCode, String what, Condition c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out walking until " + what);
            }
            hold(keyCode, 100);
        }
    }

    /** Turns the pages of a room's dialogue until it closes. */
    static void closeDialogue() throws Exception {
        for (int i = 0; i < 40 && game.dialogueShown; i++) {
            press(-5);
        }
    }

    /** A new game on the paid path (only tests switch the billing stand-in), into play in room 2. */
    static void newGame() throws Exception {
        org.microemu.cldc.sms.Connection.paid = true;
        try {
            press(-5);
            if (game.state != 22) {
                waitFor("purchase form", () -> game.form != null && display().getCurrent() == game.form);
                onGameThread(() -> display().commandAction(game.buyCommand, game.form));
                waitFor("story text", () -> game.state == 22);
            }
            press(-7);
            waitFor("play", () -> game.state == 5, 30000);
        } finally {
            org.microemu.cldc.sms.Connection.paid = false;
        }
        closeDialogue();
    }

    /** Goes to a room the way an exit does, and waits for play there. */
    static void enterRoom(final int room, final int spawn) throws Exception {
        onGameThread(() -> {
            game.activeSlot = (byte) room;
            Player2.entryPoint = spawn;
            game.backupHeroState();
            game.createHero((byte) room, (byte) spawn);
            game.restoreHeroState();
            game.state = 4;
            game.releaseResources();
            game.stopMusic();
        });
        waitFor("play in room " + room, () -> game.state == 5 && game.activeSlot == room, 30000);
    }

    /** Puts the hero, standing, at (x, y) on the game thread. */
    static void place(final int x, final int y) throws Exception {
        onGameThread(() -> {
            game.hero.posX = x;
            game.hero.posY = y;
            game.hero.advanceFrame(game.hero.state, 0);
            game.hero.setState(0);
        });
    }
}
