/**
 * Holds character stats, animation bytes and map position, plus static helpers. The GameCanvas
 * constructor stores the game in the static game field that Hazard reads, so it must run before
 * any Hazard updates or renders; both constructors set scale to 1.
 */
public class Entity {

    public int health;
    public int mana;
    public int maxHealth;
    public int maxMana;
    public int level;
    public int experience;
    public int baseAttack;
    public int baseDefense;
    public int speed;
    public int maxExperience;
    public byte frameIndex;
    public byte pendingFrame;
    public byte scaleX;
    public byte scaleY;
    public byte state;
    public int posX;
    public int posY;
    public int leftColumn;
    public int rightColumn;
    public int leftEdgeOffset;
    public int rightEdgeOffset;
    public static GameCanvas game;
    public static int[] cellCoords = new int[4];

    public Entity(GameCanvas game) {
        scaleX = 1;
        scaleY = 1;
        Entity.game = game;
    }

    public Entity() {
        scaleX = 1;
        scaleY = 1;
    }

    public static int toDirection(int value) {
        return value == 1 ? GameCanvas.FACING_LEFT : GameCanvas.FACING_RIGHT;
    }

    public static void setCellCoords(int px, int py) {
        // Overwrites the shared array: px 70, py 20 with 32x16 tiles gives column 2, row 1,
        // remainders 6 and 4.
        cellCoords[0] = px / TileMap.tileWidth;
        cellCoords[1] = py / TileMap.tileHeight;
        cellCoords[2] = px % TileMap.tileWidth;
        cellCoords[3] = py % TileMap.tileHeight;
    }

    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Edges that merely touch count as overlapping, since every test uses >=.
        return x1 + w1 >= x2 && x2 + w2 >= x1 && y1 + h1 >= y2 && y2 + h2 >= y1;
    }
}
