import static org.junit.Assert.*;

import java.lang.reflect.Method;
import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {
    static GameCanvas game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = Emu.start();
    }

    /** Calls a declared method by name on target (an instance, or a Class for static methods). */
    static Object call(Object target, String name, Object... args) {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                try {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /** Starts a new game in room at spawn point spawn and waits for play. */
    static void enter(int room, int spawn) throws Exception {
        Emu.onGameThread(() -> {
            game.releaseResources();
            call(game, "resetGameState");
            game.activeSlot = (byte) room;
            game.flags[room] = 1;
            game.createHero((byte) room, spawn);
            game.hero.initialize();
            game.state = 4;
        });
        Emu.waitFor("play", () -> game.state == 5);
        Emu.frames(5);
    }

    @Test
    public void scratch() throws Exception {
        enter(2, 0);
        Player2 h = game.hero;
        System.out.println("state " + h.state + " pos " + h.posX + "," + h.posY + " speed " + h.speed);
        Emu.onGameThread(() -> { h.posX = 100; h.posY = 150; h.setState(10); h.resetStep(); });
        Emu.frames(20);
        System.out.println("state " + h.state + " pos " + h.posX + "," + h.posY);
        Emu.onGameThread(() -> { h.posX = 500; h.posY = 214; h.setState(0); });
        Emu.frames(3);
        for (int i = 0; i < 24; i++) {
            Emu.onGameThread(() -> call(game, "handleKeyPress", -4));
            Emu.frames(1);
            System.out.println("R state " + h.state + " pos " + h.posX + "," + (h.posY + Player2.stateSizes[h.state][1]));
        }
        for (int i = 0; i < 24; i++) {
            Emu.onGameThread(() -> call(game, "handleKeyPress", -3));
            Emu.frames(1);
            System.out.println("L state " + h.state + " pos " + h.posX + "," + (h.posY + Player2.stateSizes[h.state][1]));
        }
    }
}
