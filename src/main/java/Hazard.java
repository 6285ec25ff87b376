/*
 * Models a timed hazard whose per-type behaviour comes from static tables indexed by type, with
 * frame indices mapped through frameSequences to image frames. Each tick, update runs checkAttack
 * before advanceFrame, so hits are tested on the current frame before it advances. Once frameIndex
 * reaches the type's startFrames entry, the hazard moves horizontally and, if not fromHero, can
 * damage the hero through attackBoxes. advanceFrame sets finished when a play-once sequence ends
 * or a looping one leaves the screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Hazard {

    public int x;
    public int y;
    public byte type;
    /**
     * Set after damaging the hero, and cleared on any check made while the hero is recovering.
     */
    public boolean hit;
    public byte frameIndex;
    public boolean animating;
    public long frameTime;
    public boolean finished;
    public boolean fromHero;
    public int direction;
    public static byte imageCount = 3;
    public static Image[] images = new Image[imageCount];
    /**
     * 0 plays the sequence once and then finishes; 1 wraps to frame 0 and finishes only when off
     * screen.
     */
    public static byte[] animationType = {0, 0, 1};
    public static short[] widths = {128, 108, 28};
    public static short[] heights = {24, 44, 11};
    /**
     * Maps a frame index to the image frame that selects the frameRects and attackBoxes entries.
     */
    public static byte[][] frameSequences = {
        {0, 1, 2, 3, 4, 5, 6, 7}, 
        {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 12, 12, 12, 13, 13, 13, 13, 14, 14, 14, 14, 15, 15, 15, 15, 16, 16, 16, 16}, 
        {0, 1, 2, 3}
    };
    /**
     * Pixels per update, added to x when direction is FACING_LEFT and subtracted otherwise; for
     * example, type 2 moves 8.
     */
    public static byte[] speeds = {0, 5, 8};
    /**
     * Zero advances a frame every update; otherwise each frame is held until more than value times
     * 100 ms pass, which is over 100 ms for type 0.
     */
    public static byte[] frameDelay = {1, 0, 1};
    /**
     * Boxes as {x, y, width, height} relative to the hazard, indexed by type and image frame. The
     * empty entries of type 1 are never read, because checking starts at frame index 12, whose
     * image frames are 12 to 16.
     */
    public static byte[][][][] attackBoxes = {
        {{{6, 6, 12, 12}}, {{1, 7, 22, 11}}, {{0, 0, 48, 24}}, {{5, 7, 19, 12}, {24, 0, 45, 24}}, {{5, 7, 24, 12}, {48, 3, 45, 18}}, {{3, 5, 23, 16}, {67, 0, 48, 24}}, {{3, 9, 19, 8}, {107, 4, 18, 16}}, {{4, 11, 14, 4}, {114, 6, 14, 12}}},
        {{new byte[0]}, {new byte[0]}, {new byte[0]}, {new byte[0]}, {new byte[0]}, {new byte[0]}, {new byte[0]}, {new byte[0]}, {new byte[0]}, {new byte[0]}, {new byte[0]}, {new byte[0]}, {{0, 12, 25, 17}}, {{0, 11, 22, 19}}, {{0, 10, 21, 21}}, {{0, 12, 21, 17}}, {{0, 12, 25, 17}}},
        {{{0, 0, 28, 11}}, {{0, 11, 28, 11}}, {{0, 22, 28, 11}}, {{0, 33, 28, 11}}}
    };
    public static byte[] manaCost = {10, 12, 20};
    public static short[] damage = {40, 60, 75};
    /**
     * First frame index at which the hazard moves and can hit the hero.
     */
    public static byte[] startFrames = {2, 12, 0};
    public static byte[] launchWidths = {12, 41, 28};
    public static byte[] pauseTimes = {12, 13, 5};
    /**
     * Per-frame entries of seven values passed unchanged to drawSprites.
     */
    public static byte[][][][] frameRects = {
        {{{0, 2, 12, 12, 6, 6, 0}}, {{1, 16, 22, 10, 1, 7, 0}}, {{0, 49, 48, 12, 0, 0, 0}, {0, 49, 48, 12, 0, 12, 1}}, {{0, 26, 24, 13, 5, 5, 0}, {1, 39, 45, 10, 24, 2, 0}, {1, 39, 45, 10, 24, 12, 1}}, {{0, 26, 24, 13, 5, 5, 0}, {1, 39, 45, 10, 48, 2, 0}, {1, 39, 45, 10, 48, 12, 1}}, {{25, 0, 23, 16, 3, 5, 0}, {0, 49, 48, 12, 67, 0, 0}, {0, 49, 48, 12, 67, 12, 1}}, {{27, 18, 19, 8, 3, 9, 0}, {27, 33, 14, 6, 107, 6, 0}, {27, 33, 14, 6, 107, 12, 1}}, {{12, 6, 13, 4, 4, 11, 0}, {27, 33, 14, 6, 114, 6, 0}, {27, 33, 14, 6, 114, 12, 1}}},
        {{{0, 0, 30, 29, 0, 0, 0}}, {{30, 0, 22, 22, 6, 5, 0}}, {{52, 0, 29, 30, 12, 11, 0}}, {{0, 35, 35, 30, 6, 5, 0}}, {{35, 35, 30, 30, 6, 5, 0}}, {{76, 0, 28, 35, 1, 0, 0}}, {{0, 0, 30, 29, 0, 0, 0}}, {{30, 0, 22, 22, 6, 5, 0}}, {{52, 0, 29, 30, 12, 11, 0}}, {{0, 35, 35, 30, 6, 5, 0}}, {{35, 35, 30, 30, 6, 5, 0}}, {{76, 0, 28, 35, 1, 0, 0}}, {{70, 65, 38, 17, 0, 12, 0}}, {{34, 65, 36, 19, 0, 11, 0}}, {{0, 65, 34, 21, 0, 10, 0}}, {{76, 35, 32, 17, 0, 12, 0}}, {{70, 65, 38, 17, 0, 12, 0}}},
        {{{0, 0, 28, 11, 0, 0, 0}}, {{0, 11, 28, 11, 0, 0, 0}}, {{0, 22, 28, 11, 0, 0, 0}}, {{0, 33, 28, 11, 0, 0, 0}}}
    };

    public Hazard(boolean fromHero, int x, int y, byte type, int direction) {
        this.fromHero = fromHero;
        this.x = x;
        this.y = y;
        this.type = type;
        this.direction = direction;
    }

    /**
     * Maps frameIndex to an image frame and adds the zone scroll offset to turn map coordinates
     * into screen coordinates.
     */
    public final void render(Graphics graphics) {
        Entity.game.drawSprites(graphics, images[type], widths[type], frameRects[type][frameSequences[type][frameIndex]], direction, this.x + Entity.game.currentZone.offsetX, this.y + Entity.game.currentZone.offsetY);
    }

    public final void update() {
        checkAttack();
        advanceFrame();
    }

    private int advanceFrame() {
        if (frameIndex >= startFrames[type]) {
            if (animationType[type] == 0) {
                x += (direction == GameCanvas.FACING_LEFT ? 1 : -1) * speeds[type];
            }

            if (animationType[type] == 1) {
                x += (direction == GameCanvas.FACING_LEFT ? 1 : -1) * speeds[type];
            }
        }

        if (frameDelay[type] != 0) {
            // A new frame starts only when no timed frame is pending; the step below clears
            // animating after the delay so that the next call advances again.
            if (!animating) {
                animating = true;
                frameTime = System.currentTimeMillis();
                if (frameIndex + 1 < frameSequences[type].length) {
                    ++frameIndex;
                } else if (animationType[type] == 0) {
                    finished = true;
                    animating = false;
                } else if (animationType[type] == 1) {
                    frameIndex = 0;
                }
            }

            if (animating && System.currentTimeMillis() - frameTime > frameDelay[type] * 100) {
                animating = false;
            }
        } else if (frameIndex + 1 < frameSequences[type].length) {
            ++frameIndex;
        } else if (animationType[type] == 0) {
            finished = true;
        } else if (animationType[type] == 1) {
            frameIndex = 0;
        }

        // looping hazards end once they leave the visible screen area
        if (animationType[type] == 1 && !Entity.overlaps(x, y, widths[type], heights[type], -Entity.game.currentZone.offsetX, -Entity.game.currentZone.offsetY, Entity.game.screenWidth, Entity.game.screenHeight)) {
            finished = true;
            animating = false;
        }
        return frameIndex;
    }

    /**
     * Hits only when the hazard was not fired by the hero, only from startFrames on, and stops at
     * the first box that hits.
     */
    private void checkAttack() {
        if (!fromHero) {
            if (!Entity.game.hero.recovering) {
                if (frameIndex >= startFrames[type]) {
                    byte frame = frameSequences[type][frameIndex];

                    for (int box = 0; box < attackBoxes[type][frame].length; ++box) {
                        // Facing right mirrors each box inside the hazard width: type 0 frame 0
                        // box {6, 6, 12, 12} is tested at x + 6 facing left and at x + 128 - 6 -
                        // 12 = x + 110 facing right.
                        if (direction == GameCanvas.FACING_LEFT && Entity.game.hero.checkSpriteHit(this.x + attackBoxes[type][frame][box][0], y + attackBoxes[type][frame][box][1], attackBoxes[type][frame][box][2], attackBoxes[type][frame][box][3]) || direction == GameCanvas.FACING_RIGHT && Entity.game.hero.checkSpriteHit(this.x + widths[type] - attackBoxes[type][frame][box][0] - attackBoxes[type][frame][box][2], y + attackBoxes[type][frame][box][1], attackBoxes[type][frame][box][2], attackBoxes[type][frame][box][3])) {
                            // The hero takes half of damage, e.g. 20 for type 0.
                            Entity.game.hero.health -= damage[type] / 2;
                            // A lethal hit clamps health to 0, switches the hero to state 13 and
                            // returns without setting hit; music is released only when the hero
                            // was not already in state 13.
                            if (Entity.game.hero.health <= 0) {
                                Entity.game.hero.health = 0;
                                Entity.game.hero.updateDeathPose();
                                if (Entity.game.hero.state != 13) {
                                    // Failures while releasing the player are ignored, so the
                                    // switch to the death state still happens.
                                    try {
                                        GameCanvas.musicPlayer.deallocate();
                                    } catch (Exception e) {
                                    }
                                }

                                Entity.game.hero.advanceFrame(Entity.game.hero.state, 13);
                                Entity.game.hero.setState(13);
                                return;
                            }

                            hit = true;
                            return;
                        }
                    }

                }
            } else {
                hit = false;
            }
        }
    }
}
