import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet implements Runnable{
    private static Thread thread;
    public GameCanvas game;
    public Runtime runtime = Runtime.getRuntime();

    // Repaint loop; forces a collection when free memory runs low.
    public void run() {
        while (true) {
            try {
                Thread.sleep(game.state == 22 ? 150 : 40);
                if (runtime.freeMemory() < 100 * 1024) {
                    System.gc();
                } 
                game.repaint();
            } catch (Exception e) {
                return;
            }
        }
    }

    public void startApp() {
        // startApp runs again after each resume, so the canvas and its repaint loop are kept
        // rather than rebuilt.
        if (game == null) {
            game = new GameCanvas(this);
            thread = new Thread(this);
            thread.start();
        }
        Display.getDisplay(this).setCurrent(game);
        // Releases the last recorded key and clears it, so a key held across a pause is not left
        // pressed.
        game.keyReleased(game.lastKey);
        game.lastKey = 0;
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }
}
