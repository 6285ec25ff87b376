/**
 * Holds one on-screen item's position, group, item id, frame and timing fields, while the static
 * tables are indexed by type: sequences gives the frame order, sizes gives width and height, and
 * frameHold marks types 0 and 1 as timed. advanceFrame steps a frame index through a type's
 * sequence.
 */
public final class Animation {
    public int group;
    public int itemId;
    public int x;
    public int y;
    public byte frame;
    public boolean timing;
    public long startTime;
    public static short imageWidth = 46;
    public static byte[][][] frameData;
    public static byte[] frameHold = new byte[]{1, 1, 0, 0};
    static byte[][] sequences = new byte[][]{new byte[]{0, 1, 2, 3, 2, 1}, new byte[]{0, 1, 2, 3, 2, 1}, new byte[]{0}, new byte[]{0}};
    public static byte[][] sizes = new byte[][]{new byte[]{14, 22}, new byte[]{14, 22}, new byte[]{13, 11}, new byte[]{18, 22}};

    // Returns the next frame index of the given sequence, wrapping to 0 at its end.
    public static byte advanceFrame(byte type, byte frame, boolean timing, long since) {
        // For the timed types 0 and 1, the index moves only when the caller passes timing false;
        // with timing true it is returned unchanged. Types 2 and 3 have one-entry sequences, so
        // they always return 0.
        if (frameHold[type] != 0) {
            if (!timing) {
                timing = true;
                since = System.currentTimeMillis();
                frame = (byte) (frame + 1 < sequences[type].length ? frame + 1 : 0);
            }
            if (timing && System.currentTimeMillis() - since > frameHold[type] * 100) {
            }
        } else {
            frame = (byte) (frame + 1 < sequences[type].length ? frame + 1 : 0);
        }
        return frame;
    }

    public Animation(int x, int y, int group, int itemId) {
        this.x = x;
        this.y = y;
        this.group = group;
        this.itemId = itemId;
    }
}
