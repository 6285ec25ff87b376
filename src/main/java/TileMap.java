/*
 * Keeps a tile grid loaded from a text resource, draws the part visible through the scroll
 * offsets, and moves the player while scrolling the view. tiles is indexed [column][row], because
 * each text line of a map becomes one column. offsetX and offsetY are zero or negative, so map
 * coordinates plus offset give screen coordinates; scrollBy keeps them between minus scrollRange
 * and 0 and relies on the limit and range fields being set beforehand.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class TileMap {

    public GameCanvas game;
    /**
     * Static, so the grid is shared by every TileMap instance.
     */
    public static byte[][] tiles;
    public int offsetX;
    public int offsetY;
    public static byte tileWidth = 32;
    public static byte tileHeight = 16;
    boolean inRangeX;
    boolean inRangeY;
    public int rightLimit;
    public int bottomLimit;
    public int scrollRangeX;
    public int scrollRangeY;
    public short heroScreenX = 48;
    public int leftLimit;
    public short heroScreenY = 48;
    public int topLimit;
    public static byte[] centerOffset;
    public int mapWidth;
    public int mapHeight;
    public byte slopeType;
    public static byte slopeDownGentle = 40;
    public static byte slopeDownSteep = 41;
    public static byte slopeUpGentle = 50;
    public static byte slopeUpSteep = 51;
    /**
     * Indexed by tile id; besides 0 and 1, some entries equal slopeDownSteep or slopeUpSteep.
     */
    public static byte[] collisionFlags = {0, 1, 0, 41, 0, 1, 41, 1, 1, 1, 0, 1, 1, 1, 41, 41, 51, 51, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1, 51, 51, 51, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0};

    /**
     * Only vertical centering is computed, and the horizontal entry stays 0; a 208-pixel screen
     * over a 160-pixel map gives 24.
     */
    public final void updateCenterOffset() {
        centerOffset = new byte[2];
        if (game.screenHeight >= mapHeight) {
            centerOffset[1] = (byte) ((game.screenHeight - mapHeight) / 2);
        }
    }

    public TileMap(GameCanvas game) {
        this.game = game;
    }

    public final void draw(Graphics graphics) {
        // An offset of -70 gives first column 2; the two extra columns and rows cover tiles cut by
        // the screen edges.
        int firstCol = -offsetX / tileWidth;
        int firstRow = -offsetY / tileHeight;
        int visibleCols = game.screenWidth / tileWidth + 2;
        int visibleRows = game.screenHeight / tileHeight + 2;

        for (int col = firstCol; col < firstCol + visibleCols && col < tiles.length; ++col) {
            for (int row = firstRow; row < firstRow + visibleRows && row < tiles[col].length; ++row) {
                // Negative rows and tile id 0 are not drawn, and drawing failures are ignored.
                if (row >= 0 && tiles[col][row] != 0) {
                    try {
                        graphics.drawImage(game.tileImages[tiles[col][row]],
                                offsetX + col * tileWidth,
                                offsetY + row * tileHeight,
                                0);
                    } catch (Exception e) {
                    }
                }
            }
        }

    }

    /**
     * Reads the map with the given id from a text resource. Each map starts with a
     * six-digit header (map id, line count, line length) followed by its lines;
     * tile characters '0'-'9', 'a'-'z' and 'A'-'Z' map to tile ids 0-61.
     */
    public final void loadMap(int mapId, String path) {
        byte[] header = new byte[6];

        search:
        {
            // Any read failure, including reaching the end of the stream before the id is found,
            // ends the search silently.
            try {
                DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));

                for (; ; ) {
                    stream.readFully(header);
                    // The header digits give id, line count and line length, so 030815 is map 3
                    // with 8 lines of 15 tiles.
                    int id = (header[0] - '0') * 10 + (header[1] - '0');
                    int lineLength = (header[4] - '0') * 10 + (header[5] - '0');
                    int lineCount = (header[2] - '0') * 10 + (header[3] - '0');
                    // Two bytes after the header and after every line are skipped as the line
                    // terminator.
                    stream.read();
                    stream.read();
                    byte[] line = new byte[lineLength];
                    // tiles is dropped before each id comparison, so a map id that is never found
                    // leaves it null.
                    tiles = null;
                    System.gc();
                    if (mapId == id) {
                        tiles = new byte[lineCount][lineLength];
                        // Line length counts rows and line count counts columns, matching
                        // tiles[lineIndex][pos].
                        mapHeight = lineLength * tileHeight;
                        mapWidth = lineCount * tileWidth;

                        for (int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
                            try {
                                stream.readFully(line);

                                for (int pos = 0; pos < lineLength; ++pos) {
                                    try {
                                        // The ranges are checked in order on the value as it is
                                        // converted, and a converted value cannot match a later
                                        // range, so 'a' becomes 10 and 'A' becomes 36.
                                        if (line[pos] >= 48 && line[pos] <= 57) {
                                            line[pos] = (byte) (line[pos] - 48);
                                        }

                                        if (line[pos] >= 97 && line[pos] <= 122) {
                                            line[pos] = (byte) (line[pos] - 87);
                                        }

                                        if (line[pos] >= 65 && line[pos] <= 90) {
                                            line[pos] = (byte) (line[pos] - 29);
                                        }

                                        tiles[lineIndex][pos] = line[pos];
                                    } catch (Exception e) {
                                    }
                                }

                                stream.read();
                                stream.read();
                            } catch (Exception e) {
                            }
                        }

                        stream.close();
                        break search;
                    }

                    // skip the lines of a map that was not requested
                    for (int skipped = 0; skipped < lineCount; ++skipped) {
                        stream.readFully(line);
                        stream.read();
                        stream.read();
                    }
                }
            } catch (Exception e) {
            }
        }

        System.gc();
    }

    /**
     * The player always moves by dx and dy; the view follows only when the new position lies
     * within the limits, the player box fits the map and the new offset stays within range.
     */
    public final void scrollBy(Player2 player, int dx, int dy) {
        inRangeX = false;
        inRangeY = false;
        if (player.posX + dx >= leftLimit && player.posX + dx <= rightLimit) {
            inRangeX = true;
        }

        if (player.posY + dy >= topLimit && player.posY + dy <= bottomLimit) {
            inRangeY = true;
        }

        if (player.posX + dx >= 0 && player.posX + dx + Player2.stateSizes[1][0] <= mapWidth && player.posY + dy >= 0 && player.posY + dy + Player2.stateSizes[1][1] <= mapHeight) {
            player.posY += dy;
            player.posX += dx;
            if (inRangeX && offsetX - dx <= 0 && offsetX - dx >= -scrollRangeX) {
                offsetX -= dx;
            }

            if (inRangeY && offsetY - dy <= 0 && offsetY - dy >= -scrollRangeY) {
                offsetY -= dy;
            }
        } else {
            player.posY += dy;
            player.posX += dx;
        }

        // Afterwards the view snaps to the edge once the player is at or past a limit; for
        // example, posX 40 with leftLimit 48 sets offsetX to 0.
        if (player.posX <= leftLimit) {
            offsetX = 0;
        }

        if (player.posX >= rightLimit) {
            offsetX = -scrollRangeX;
        }

        if (player.posY <= topLimit) {
            offsetY = 0;
        }

        if (player.posY >= bottomLimit) {
            offsetY = -scrollRangeY;
        }

    }
}
