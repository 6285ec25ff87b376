/*
 * Drives the player hero: it resets the stats, steps a state machine for jumping, falling,
 * knock-back and landing, probes tiles, slope boxes, platforms and door triggers, tests attack and
 * body hits, draws the current pose and picks up items. updateState runs one step of a state: it
 * calls advanceFrame to move through stateFrames and, for the airborne states, runs the tile and
 * slope probes before moveAlongState shifts the hero through game.currentZone.scrollBy. The probes
 * pass most of their results through fields: setBounds leaves left, top, right and bottom;
 * checkTileStep and setTileCell leave tileColumn, lastHitType and currentZone.slopeType; the slope
 * scans leave slopeSurfaceY, slopeTop and slopeBottom. Callers therefore clear lastHitType before
 * scanning and read these fields right after the call. stateSizes, stateFrames and the pose fields
 * are static, and checkSpriteHit and updateDeathPose rewrite some of their rows, so those calls
 * shape what draw and advanceFrame see.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * posX, posY, state, frameIndex, pendingFrame, scaleX, scaleY, cellCoords, the column and
 * edge-offset fields and the static game object are inherited, not declared here; throughout,
 * scaleX is read as -1 for facing left and 1 for facing right.
 */
public final class Player2 extends Entity {
    /**
     * initialize reads these in order: maxMana, health, mana, maxHealth, baseAttack, baseDefense,
     * level, experience.
     */
    public static int[] initialStats = new int[] { 100, 100, 100, 100, 0, 20, 1, 0 };
    /**
     * initialize sets this equal to experience after the stats are loaded, so it starts at
     * initialStats[7], which is 0 by default.
     */
    public int lastLevelUpExperience;
    /**
     * updateState clears this once more than recoverDuration * 100 ms have passed since
     * recoverStart, so at the default of 10 the window is just over 1000 ms.
     */
    public boolean recovering;
    public long recoverStart;
    public byte recoverDuration = 10;
    public static short[][][] spawnPoints = new short[][][] {
            {},
            { { 4, 54 }, { 960, 54 } },
            { { 4, 214 }, { 1120, 118 } },
            { { 4, 214 }, { 1120, 246 } },
            { { 4, 438 }, { 352, 22 }, { 352, 150 }, { 352, 358 }, { 352, 438 } },
            { { 4, 150 }, { 4, 358 }, { 4, 438 }, { 608, 358 }, { 608, 438 } },
            { { 4, 182 }, { 992, 70 } },
            { { 4, 54 }, { 288, 134 } },
            { { 4, 38 }, { 288, 134 } },
            { { 4, 38 }, { 224, 406 } },
            { { 4, 134 }, { 288, 134 } },
            { { 4, 134 }, { 448, 134 } },
            { { 32, 134 }, { 352, 134 } },
            { { 4, 86 },  { 1120, 118 } },
            { { 4, 134 }, { 1120, 54 } },
            { { 1120, 246 } },
            { { 4, 38 } },
            { { 4, 22 }, { 4, 406 }, { 288, 22 }, { 288, 406 } },
            { { 4, 134 } },
            { { 64, 134 } },
            { { 4, 70 }, { 288, 214 } },
            { { 4, 70 }, { 288, 70 } },
            { { 4, 38 }, { 4, 406 }, { 224, 406 } },
            { { 4, 246 } },
            { { 4, 54 }, { 960, 54 } },
            { { 4, 54 }, { 960, 54 } }
    };
    public static int frame;
    /**
     * Static fields initialize in textual order and frame is still 0 here, so entryPoint starts at
     * 0.
     */
    public static int entryPoint = frame;
    /**
     * Indexed by attackPose and then by frameIndex (not by the value stateFrames holds for that
     * frame). Each entry is [x, y, w, h] inside the attack frame, and an all-zero entry marks a
     * frame that cannot hit.
     */
    public byte[][][] hitboxes;
    /**
     * updateState stores frameIndex here on each attack tick, before any advance.
     */
    public byte savedFrame;
    public byte stepSize;
    /**
     * Inset in pixels (8) used by the slope tests: checkTileStep counts a slope column only once
     * the edge is this far into the tile, and findSlopeSurface narrows the box by this much.
     */
    public byte edgeMargin;
    /**
     * Starts at -1. The airborne code sets it to 0 before a probe, and setTileCell or a slope scan
     * overwrites it with a slope flag, so 0 afterwards means no slope was found.
     */
    public byte lastHitType;
    /**
     * Column of the last slope tile recorded by checkTileCollision or setTileCell.
     */
    public int tileColumn;
    /**
     * Ground height from the last slope scan: 0 when no slope box overlapped, otherwise clamped
     * between slopeTop and slopeBottom + 1.
     */
    public int slopeSurfaceY;
    /**
     * Top row and last row of the slope box that produced slopeSurfaceY; for a box at y 96 with
     * height 32 they are 96 and 127.
     */
    public int slopeTop;
    public int slopeBottom;
    /**
     * Inset in pixels (5) used by the wall probe, by the solid-tile overlap tests and by
     * findSlopeSurfaceWithClearance.
     */
    public byte clearance;
    /**
     * Box edges from the latest setBounds call. right is left + w and bottom is top + h, so both
     * lie one past the last pixel. isBlockedByDoor and the hurt-fall slope scan read them after a
     * probe.
     */
    public int left;
    public int right;
    public int top;
    public int bottom;
    /**
     * startLanding measures the fall as posY minus this value to choose between landing states 11
     * and 12.
     */
    public int lastGroundY;
    /**
     * Frame at which states 2, 14, 19 and 26 resume when a hurt animation hands back to them,
     * instead of frame 0.
     */
    public byte resetFrame;
    /**
     * Per-state cap on stepIndex, indexed by state code, so any state used as an index here,
     * including pendingState, must be below the table length of 18.
     */
    public byte[] stepLimits;
    /**
     * Shared index into jumpVelocities, fallVelocities, hurtFallSpeeds and their side tables;
     * resetStep sets it to 0, and each airborne tick may add one.
     */
    public byte stepIndex;
    /**
     * Fall height in pixels at which startLanding switches from landing state 11 to state 12.
     */
    public int hardLandingHeight;
    boolean canDoubleJump;
    byte doubleJumpStep;
    byte doubleJumpFrame;
    /**
     * Vertical step per tick, indexed by stepIndex, with negative values moving up. The negatives
     * sum to -66 and the positives to +66, so a full jump rises 66 px. Once stepIndex stops at 23,
     * the hero keeps dropping 13 px per tick.
     */
    public byte[] jumpVelocities;
    /**
     * Fall steps for state 10. stepLimits caps stepIndex at 9, so a long fall settles at 13 px per
     * tick. setStepFromVelocity searches this table by value.
     */
    public byte[] fallVelocities;
    /**
     * Horizontal step used instead of sideJumpSteps while airControl is true; moveAlongState
     * multiplies it by scaleX.
     */
    public byte airControlSpeed;
    /**
     * Horizontal step per tick of a side jump (state 7), indexed by stepIndex like jumpVelocities;
     * the two leading zeros match the two zero vertical steps.
     */
    public byte[] sideJumpSteps;
    /**
     * Sign of the horizontal knock-back in state 15. It multiplies hurtFallSteps and is passed to
     * the wall probe as its direction in place of scaleX.
     */
    public byte hurtFallDirection;
    /**
     * Vertical and horizontal steps of a knock-back fall, indexed by stepIndex; updateState stops
     * stepIndex at index 9 with its own length check.
     */
    public byte[] hurtFallSpeeds;
    public byte[] hurtFallSteps;
    /**
     * When true, moveAlongState uses airControlSpeed as the horizontal step of any airborne state,
     * not only of side jumps.
     */
    boolean airControl;
    /**
     * MODE_NONE, MODE_IDLE and ATTACK_CROUCH are all 0, so a test against one also matches the
     * others. These constants are static and not final, like attackPose, hurtPose and deathPose, so
     * every Player2 instance shares them.
     */
    public static byte MODE_NONE = 0;
    public static byte MODE_IDLE = 0;
    /**
     * Row chosen in the per-pose tables: frameSizes, frameTable, spriteOffsetX, spriteOffsetY,
     * hitboxes, attackBodyBoxes and the game's rect sets. It also makes an ATTACK_AIR attack run
     * its pending movement state.
     */
    public static byte attackPose;
    public static byte ATTACK_CROUCH = 0;
    public static byte ATTACK_STAND = 1;
    public static byte ATTACK_AIR = 2;
    /**
     * Selects the hurt image, insets and source x that draw copies into the slots for states 15,
     * 21 and 28, and decides whether state 15 moves.
     */
    public static byte hurtPose;
    public static byte HURT_CROUCH = 0;
    public static byte HURT_STAND = 1;
    public static byte HURT_AIR = 2;
    public static byte DEATH_CROUCH = 0;
    public static byte DEATH_STAND = 1;
    public static byte DEATH_AIR = 2;
    /**
     * Row of deathSequences and deathOffsets used while in state 13; updateDeathPose chooses it.
     */
    public static byte deathPose;
    /**
     * State resumed when an attack (5, 20 or 27) ends; while the attack runs, advanceFrame keeps
     * pendingFrame and stepIndex moving for it.
     */
    public byte pendingState;
    /**
     * State entered when a hurt animation in 15, 21 or 28 ends, unless hurtPose is HURT_AIR.
     */
    public byte afterHurtState;
    /**
     * State entered when one of states 11, 12, 22, 23, 29 or 30 finishes its frames; startLanding
     * sets it for 11 and 12.
     */
    public byte afterLandingState;
    /**
     * Second index into frameSizes and frameTable; left at 0 here.
     */
    public byte variantIndex;
    public byte spellType;
    /**
     * Width and height of an attack frame per pose and variant. checkSpriteHit copies the pair
     * into stateSizes for its test, and draw and checkAttackHit read the width.
     */
    public byte[][][] frameSizes;
    /**
     * Frame list per pose and variant. checkSpriteHit installs it as stateFrames for the attack
     * states, which sets how many frames advanceFrame steps through before an attack ends.
     */
    public byte[][][] frameTable;
    public byte[][] hurtSizes;
    public byte[][] hurtFrames;
    /**
     * Width and height per state code, shared by every instance; moveAlongState, the probe
     * callers, isBlockedByDoor and draw all take the box size from here.
     */
    public static byte[][] stateSizes;
    /**
     * Frame list per state code, shared by every instance. advanceFrame reads its lengths to loop,
     * hold or end a state, and draw skips any frame whose entry is -1.
     */
    public static byte[][] stateFrames;
    /**
     * Body insets per state, indexed by the frame value from stateFrames; for the attack states
     * checkSpriteHit swaps in the row from attackBodyBoxes.
     */
    public byte[][][] bodyBoxes;
    /**
     * Per-pose body insets, copied by reference into bodyBoxes for the attack states.
     */
    public byte[][][] attackBodyBoxes;
    /**
     * Each row holds [x when facing left, x when facing right, y], the offsets of the body box
     * from posX and posY.
     */
    public byte[][] anchors;
    /**
     * One row per attackPose, [x when facing left, x when facing right, 0]; when a row is
     * installed into anchors, its third value serves as the body box's y offset.
     */
    public byte[][] spriteOffsetX;
    /**
     * Per-pose y offset used to draw the attack layers and to place attack hitboxes.
     */
    public byte[] spriteOffsetY;
    public byte[][] deathOffsets;
    /**
     * Frame descriptors passed whole to drawSprite for the death image; deathSequences picks rows
     * from this table.
     */
    public byte[][] deathFrames;
    /**
     * One frame list per deathPose, each value a row of deathFrames (0 to 18); updateDeathPose
     * installs one of them as stateFrames[13].
     */
    public byte[][] deathSequences;
    /**
     * Width passed to drawSprite for each death frame.
     */
    public byte deathFrameWidth;
    /**
     * Timer fields for the death frames: animating is set when a frame step happens and cleared
     * once animDuration * 100 ms have passed since animStart.
     */
    public boolean animating;
    public long animStart;
    public byte animDuration;

    /**
     * Continues a fall at the same speed after a state change: it finds yVelocity in
     * fallVelocities and sets stepIndex to the entry after it. For example, 6 is at index 4, so
     * stepIndex becomes 5 and the next step is 8; 13 is the last entry, so the index stays at 9. A
     * value not in the table, such as 5, leaves stepIndex unchanged, and for the duplicate 9 the
     * first match, at index 6, is used.
     */
    private void setStepFromVelocity(byte yVelocity) {
        // A rising or zero step has no matching fall speed, so the fall starts from the start of
        // the table.
        if (yVelocity <= 0) {
            resetStep();
            return;
        }
        byte i = 0;
        while (true) {
            if (i >= this.fallVelocities.length) {
                break;
            } else if (this.fallVelocities[i] == yVelocity) {
                if (i + 1 < this.fallVelocities.length) {
                    this.stepIndex = (byte) (i + 1);
                    return;
                } else {
                    this.stepIndex = (byte) (this.fallVelocities.length - 1);
                    return;
                }
            } else {
                i = (byte) (i + 1);
            }
        }
    }

    /**
     * Moves the hero one tick in airborne state stateCode (6, 7 or 10). It takes the vertical step
     * from stepIndex and the horizontal step from airControl or sideJumpSteps. It tests for walls
     * first, then looks for a slope at the target and either moves freely, slides onto the slope,
     * lands or falls on. Last, it advances stepIndex.
     */
    private void moveAlongState(int stateCode) {
        byte stepX = 0;
        byte w = stateSizes[stateCode][0];
        byte h = stateSizes[stateCode][1];
        // stepY is added to posY below, and negative moves up. States 6 and 7 read the jump table;
        // every other state reads the fall table. Both are read at stepIndex.
        byte stepY = (stateCode == 7 || stateCode == 6) ? this.jumpVelocities[this.stepIndex] : this.fallVelocities[this.stepIndex];
        // airControl takes priority, so it also gives states 6 and 10 a horizontal step.
        if (this.airControl) {
            stepX = this.airControlSpeed;
        } else if (stateCode == 7) {
            stepX = this.sideJumpSteps[this.stepIndex];
        }
        // The wall probe uses |stepY| with scaleY as the vertical direction, so it tests the box
        // at its target height. A wall cancels the horizontal step. For a side jump the state
        // becomes 6, which keeps the same jumpVelocities index, so the arc continues straight up
        // or down.
        if (checkTileCollision(stateCode, this.scaleX, this.scaleY, stepX, Math.abs(stepY), w, h)) {
            stepX = 0;
            if (stateCode == 7) {
                this.state = 6;
            }
        }
        // Cleared so that a nonzero value after the clamp means a slope box from slopeBoxes
        // overlapped the target position.
        this.lastHitType = 0;
        // The horizontal move is dropped when isBlockedByDoor finds a blocking trigger.
        // isBlockedByDoor reads the box left by the wall probe's setBounds, which still used the
        // horizontal step from before any wall cancelled it.
        findSlopeSurfaceWithClearance(stateCode, this.posX + (isBlockedByDoor() ? 0 : this.scaleX * stepX), this.posY + stepY);
        // No slope near the target, so the hero moves by both steps unchanged.
        if (this.lastHitType == 0) {
            game.currentZone.scrollBy(this, isBlockedByDoor() ? 0 : this.scaleX * stepX, stepY);
        } else if (stepY != 0) {
            // slopeSurfaceY is the slope surface height under the box, and reaching it lands the
            // hero. Sinking more than one pixel past the slope box's bottom (slopeBottom + 1) means
            // the hero has passed the slope and falls on in state 10.
            if (this.posY + h + stepY >= this.slopeSurfaceY) {
                if (this.posY + h + stepY > this.slopeBottom + 1) {
                    // A jump turning into a fall here switches to state 10 and carries its
                    // downward speed into stepIndex, so a 6 px step continues at 8.
                    if (stateCode != 10) {
                        advanceFrame(stateCode, 10);
                        setState(10);
                        setStepFromVelocity(stepY);
                    } else if (!checkTileStep(stateCode, this.scaleX, this.scaleY, 0, Math.abs(stepY), w, h)) {
                        game.currentZone.scrollBy(this, 0, stepY);
                        advanceFrame(stateCode, 10);
                    } else {
                        // startLanding runs before the snap, so the landing choice uses the fall
                        // height measured at the posY before the snap.
                        startLanding((byte) 3);
                        game.currentZone.scrollBy(this, 0, this.slopeSurfaceY - this.posY - h);
                    }
                } else {
                    // Still within the slope box: the hero lands in state 3 and moves sideways
                    // while its bottom is placed on slopeSurfaceY.
                    startLanding((byte) 3);
                    game.currentZone.scrollBy(this, isBlockedByDoor() ? 0 : this.scaleX * stepX, this.slopeSurfaceY - this.posY - h);
                }
            } else {
                // Above the slope surface the hero moves as if there were no slope.
                game.currentZone.scrollBy(this, isBlockedByDoor() ? 0 : this.scaleX * stepX, stepY);
            }
        }
        // The step caps come from stepLimits: 24 for states 6 and 7 (the length of
        // jumpVelocities) and 10 for state 10 (the length of fallVelocities). This keeps stepIndex
        // inside either table, so changing a table's length needs the matching stepLimits entry
        // changed too.
        if ((this.state == 7 || this.state == 6 || (this.state == 10 && stateCode == 10)) && this.stepIndex + 1 < this.stepLimits[stateCode]) {
            this.stepIndex = (byte) (this.stepIndex + 1);
        }
    }

    /**
     * Fills the per-instance tables and leaves posX and posY as the superclass set them. The
     * second constructor repeats these values, so a change here must be made there too.
     */
    public Player2() {
        this.stepSize = 4;
        this.edgeMargin = 8;
        this.lastHitType = -1;
        this.clearance = 5;
        this.resetFrame = 3;
        // Beyond the caps described in moveAlongState, state 16 lets stepIndex reach 3 when it is
        // the pending state during an attack; every other state code has 0, which stops stepIndex
        // from advancing.
        this.stepLimits = new byte[]{0, 0, 0, 0, 0, 0, 24, 24, 0, 0, 10, 0, 0, 0, 0, 0, 4, 0};
        this.hardLandingHeight = 42;
        this.canDoubleJump = false;
        this.doubleJumpStep = 5;
        this.doubleJumpFrame = 2;
        this.jumpVelocities = new byte[]{0, 0, -13, -11, -9, -9, -8, -6, -4, -3, -2, -1, 0, 0, 1, 2, 3, 4, 6, 8, 9, 9, 11, 13};
        this.fallVelocities = new byte[]{1, 2, 3, 4, 6, 8, 9, 9, 11, 13};
        this.airControlSpeed = 4;
        this.sideJumpSteps = new byte[]{0, 0, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
        this.hurtFallSpeeds = new byte[]{1, 2, 3, 4, 6, 8, 9, 9, 11, 13};
        this.hurtFallSteps = new byte[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
        this.airControl = false;
        this.variantIndex = 0;
        this.spellType = 0;
        // Every pose and variant is 42 by 42.
        this.frameSizes = new byte[][][]{{{42, 42}, {42, 42}}, {{42, 42}, {42, 42}}, {{42, 42}, {42, 42}}};
        // Pose 1 has seven frames and poses 0 and 2 have six, so an ATTACK_STAND attack runs one
        // frame longer.
        this.frameTable = new byte[][][]{{{0, 1, 2, 3, 4, 6}}, {{0, 1, 2, 3, 4, 5, 6}}, {{0, 1, 2, 3, 4, 7}}};
        this.hurtSizes = new byte[][]{{36, 42}, {36, 42}, {36, 42}};
        this.hurtFrames = new byte[][]{{4, -1, 4, -1, 5, -1, 5}, {0, -1, 0, -1, 1, -1, 1}, {0, -1, 0, -1, 1, -1, 1}};
        // There is one row per state code 0 to 30, the range draw handles. checkSpriteHit
        // overwrites rows 5, 20 and 27 with the current attackPose's spriteOffsetX row.
        this.anchors = new byte[31][3];
        // For pose 0, the sprite sits 6 px left of posX when facing left and at posX when facing
        // right.
        this.spriteOffsetX = new byte[][]{{-6, 0, 0}, {-4, -2, 0}, {-2, -1, 0}};
        // Attack layers are drawn 14 px below posY in pose 0 and 6 px below it in poses 1 and 2.
        this.spriteOffsetY = new byte[]{14, 6, 6};
        this.deathOffsets = new byte[][]{{-3, -48, 0}, {-3, -48, 0}, {-3, -48, 0}};
        this.deathFrames = new byte[][]{{0, 0, 27, 38, 51, 4, 0}, {27, 0, 25, 39, 46, 4, 0}, {0, 0, 27, 38, 51, 4, 0}, {52, 0, 26, 38, 45, 4, 0}, {0, 0, 27, 38, 51, 4, 0}, {27, 0, 25, 39, 46, 4, 0}, {52, 0, 26, 38, 45, 4, 0}, {0, 38, 32, 22, 25, 4, 0}, {0, 38, 32, 22, 21, 7, 0}, {32, 39, 30, 27, 12, 5, 0}, {32, 39, 30, 27, 7, 7, 0}, {0, 66, 35, 19, 9, 23, 0}, {35, 66, 37, 18, 9, 24, 0}, {0, 85, 35, 21, 6, 21, 0}, {35, 84, 39, 14, 8, 28, 0}, {35, 84, 39, 14, 8, 28, 0}, {35, 84, 39, 14, 8, 28, 0}, {35, 84, 39, 14, 8, 28, 0}, {35, 84, 39, 14, 8, 28, 0}};
        this.deathSequences = new byte[][]{{7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18}};
        this.deathFrameWidth = 78;
        this.animDuration = 1;
    }

    /**
     * Same setup as the no-argument constructor, then places the hero at (x, y).
     */
    public Player2(int x, int y) {
        this.stepSize = 4;
        this.edgeMargin = 8;
        this.lastHitType = -1;
        this.clearance = 5;
        this.resetFrame = 3;
        this.stepLimits = new byte[]{0, 0, 0, 0, 0, 0, 24, 24, 0, 0, 10, 0, 0, 0, 0, 0, 4, 0};
        this.hardLandingHeight = 42;
        this.canDoubleJump = false;
        this.doubleJumpStep = 5;
        this.doubleJumpFrame = 2;
        this.jumpVelocities = new byte[]{0, 0, -13, -11, -9, -9, -8, -6, -4, -3, -2, -1, 0, 0, 1, 2, 3, 4, 6, 8, 9, 9, 11, 13};
        this.fallVelocities = new byte[]{1, 2, 3, 4, 6, 8, 9, 9, 11, 13};
        this.airControlSpeed = 4;
        this.sideJumpSteps = new byte[]{0, 0, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
        this.hurtFallSpeeds = new byte[]{1, 2, 3, 4, 6, 8, 9, 9, 11, 13};
        this.hurtFallSteps = new byte[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
        this.airControl = false;
        this.variantIndex = 0;
        this.spellType = 0;
        this.frameSizes = new byte[][][]{{{42, 42}, {42, 42}}, {{42, 42}, {42, 42}}, {{42, 42}, {42, 42}}};
        this.frameTable = new byte[][][]{{{0, 1, 2, 3, 4, 6}}, {{0, 1, 2, 3, 4, 5, 6}}, {{0, 1, 2, 3, 4, 7}}};
        this.hurtSizes = new byte[][]{{36, 42}, {36, 42}, {36, 42}};
        this.hurtFrames = new byte[][]{{4, -1, 4, -1, 5, -1, 5}, {0, -1, 0, -1, 1, -1, 1}, {0, -1, 0, -1, 1, -1, 1}};
        this.anchors = new byte[31][3];
        this.spriteOffsetX = new byte[][]{{-6, 0, 0}, {-4, -2, 0}, {-2, -1, 0}};
        this.spriteOffsetY = new byte[]{14, 6, 6};
        this.deathOffsets = new byte[][]{{-3, -48, 0}, {-3, -48, 0}, {-3, -48, 0}};
        this.deathFrames = new byte[][]{{0, 0, 27, 38, 51, 4, 0}, {27, 0, 25, 39, 46, 4, 0}, {0, 0, 27, 38, 51, 4, 0}, {52, 0, 26, 38, 45, 4, 0}, {0, 0, 27, 38, 51, 4, 0}, {27, 0, 25, 39, 46, 4, 0}, {52, 0, 26, 38, 45, 4, 0}, {0, 38, 32, 22, 25, 4, 0}, {0, 38, 32, 22, 21, 7, 0}, {32, 39, 30, 27, 12, 5, 0}, {32, 39, 30, 27, 7, 7, 0}, {0, 66, 35, 19, 9, 23, 0}, {35, 66, 37, 18, 9, 24, 0}, {0, 85, 35, 21, 6, 21, 0}, {35, 84, 39, 14, 8, 28, 0}, {35, 84, 39, 14, 8, 28, 0}, {35, 84, 39, 14, 8, 28, 0}, {35, 84, 39, 14, 8, 28, 0}, {35, 84, 39, 14, 8, 28, 0}};
        this.deathSequences = new byte[][]{{7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18}};
        this.deathFrameWidth = 78;
        this.animDuration = 1;
        this.posX = x;
        this.posY = y;
    }

    /**
     * Resets the counters from initialStats. lastLevelUpExperience is copied last, after experience
     * is set. weaponIds gets a 0 entry on every call, so calling this twice adds a second one.
     */
    public final void initialize() {
        this.maxMana = initialStats[0];
        this.health = initialStats[1];
        this.mana = initialStats[2];
        this.maxHealth = initialStats[3];
        this.baseAttack = initialStats[4];
        this.baseDefense = initialStats[5];
        this.level = initialStats[6];
        this.experience = initialStats[7];
        game.weaponIds.addElement(new Integer(0));
        // Row 0 of the weapon list is equipped, and its attack is column 1 of itemStats row 0.
        game.equippedWeaponRow = 0;
        game.weaponAttack = game.itemStats[0][1];
        this.lastLevelUpExperience = this.experience;
    }

    /**
     * Picks the image for the state, then draws it one of three ways: a single framed image for
     * most states, frames from deathFrames for state 13, or three layered parts for attack states
     * 5, 20 and 27.
     */
    public final void draw(Graphics g) {
        // States not listed, among them 5, 13, 20 and 27, leave currentHeroImage as it is; the
        // attack and death paths below draw from their own images.
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 10:
            case 11:
            case 12:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 29:
            case 30:
                game.currentHeroImage = game.heroFrames[this.state];
                break;
            case 15:
            case 21:
            case 28:
                // The slot is refreshed from hurtImages on each draw, so these states follow the
                // current hurtPose.
                game.heroFrames[this.state] = game.hurtImages[hurtPose];
                game.currentHeroImage = game.heroFrames[this.state];
                break;
            default:
                break;
        }
        // A -1 in the frame list hides the sprite on that frame; the frame still counts toward the
        // animation in advanceFrame.
        if (stateFrames[this.state][this.frameIndex] == -1) {
            return;
        }
        if (this.state != 5 && this.state != 20 && this.state != 27 && this.state != 13) {
            // The hurt insets and source x are swapped in by reference, like the image above, so
            // they follow hurtPose.
            if (this.state == 15 || this.state == 21 || this.state == 28) {
                game.frameInsets[this.state] = game.hurtFrameInsets[hurtPose];
                game.frameSourceX[this.state] = game.hurtFrameSourceX[hurtPose];
            }
            try {
                // Source x and insets are looked up by the frame value from stateFrames, not by
                // frameIndex; the destination is the world position shifted by the zone's scroll
                // offset.
                game.drawFramedImage(g, game.currentHeroImage, game.frameSourceX[this.state][stateFrames[this.state][this.frameIndex]], 0, stateSizes[this.state][0], stateSizes[this.state][1], game.frameInsets[this.state][stateFrames[this.state][this.frameIndex]][0], game.frameInsets[this.state][stateFrames[this.state][this.frameIndex]][1], game.frameInsets[this.state][stateFrames[this.state][this.frameIndex]][2], toDirection(this.scaleX), this.posX + game.currentZone.offsetX, this.posY + game.currentZone.offsetY);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        if (this.state == 13) {
            try {
                // The deathOffsets columns are x when facing left, x when facing right, and y.
                game.drawSprite(g, game.imgDead, this.deathFrameWidth, this.deathFrames[this.deathSequences[deathPose][this.frameIndex]], toDirection(this.scaleX), this.posX + game.currentZone.offsetX + (this.scaleX == 1 ? this.deathOffsets[deathPose][1] : this.deathOffsets[deathPose][0]), this.posY + game.currentZone.offsetY + this.deathOffsets[deathPose][2]);
                // This steps frameIndex once per animDuration * 100 ms, which is 100 ms at the
                // default of 1. Past the last frame, game.state becomes 11 instead.
                if (!this.animating) {
                    this.animating = true;
                    this.animStart = System.currentTimeMillis();
                    // The limit is the length of stateFrames[13], which updateDeathPose sets to
                    // the chosen deathSequences row, so updateDeathPose must run before state 13
                    // is drawn. With DEATH_STAND's 19 entries, game.state becomes 11 on the step
                    // after frame 18.
                    if (this.frameIndex + 1 < stateFrames[this.state].length) {
                        this.frameIndex = (byte) (this.frameIndex + 1);
                    } else {
                        // frameIndex stays on the last frame here.
                        game.state = 11;
                    }
                }
                if (this.animating && System.currentTimeMillis() - this.animStart > this.animDuration * 100) {
                    this.animating = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        // The offset tables must match attackPose before any layer is drawn.
        loadSpriteSet(attackPose);
        // Layer order depends on the frame: on frame 0 the upper body is drawn last and covers the
        // weapon; on later frames the weapon is drawn last, on top of both body layers.
        if (this.frameIndex == 0) {
            game.drawSprite(g, game.attackBodyImages[1], this.frameSizes[attackPose][this.variantIndex][0], game.lowerBodyRects[this.frameIndex], toDirection(this.scaleX), this.posX + game.currentZone.offsetX + this.spriteOffsetX[attackPose][this.scaleX == -1 ? 0 : 1], this.posY + game.currentZone.offsetY + this.spriteOffsetY[attackPose]);
            game.drawSprites(g, game.imgWeapon, this.frameSizes[attackPose][this.variantIndex][0], game.weaponRects[this.frameIndex], toDirection(this.scaleX), this.posX + game.currentZone.offsetX + this.spriteOffsetX[attackPose][this.scaleX == -1 ? 0 : 1], this.posY + game.currentZone.offsetY + this.spriteOffsetY[attackPose]);
            game.drawSprite(g, game.attackBodyImages[0], this.frameSizes[attackPose][this.variantIndex][0], game.upperBodyRects[this.frameIndex], toDirection(this.scaleX), this.posX + game.currentZone.offsetX + this.spriteOffsetX[attackPose][this.scaleX == -1 ? 0 : 1], this.posY + game.currentZone.offsetY + this.spriteOffsetY[attackPose]);
            return;
        }
        game.drawSprite(g, game.attackBodyImages[0], this.frameSizes[attackPose][this.variantIndex][0], game.upperBodyRects[this.frameIndex], toDirection(this.scaleX), this.posX + game.currentZone.offsetX + this.spriteOffsetX[attackPose][this.scaleX == -1 ? 0 : 1], this.posY + game.currentZone.offsetY + this.spriteOffsetY[attackPose]);
        game.drawSprite(g, game.attackBodyImages[1], this.frameSizes[attackPose][this.variantIndex][0], game.lowerBodyRects[this.frameIndex], toDirection(this.scaleX), this.posX + game.currentZone.offsetX + this.spriteOffsetX[attackPose][this.scaleX == -1 ? 0 : 1], this.posY + game.currentZone.offsetY + this.spriteOffsetY[attackPose]);
        game.drawSprites(g, game.imgWeapon, this.frameSizes[attackPose][this.variantIndex][0], game.weaponRects[this.frameIndex], toDirection(this.scaleX), this.posX + game.currentZone.offsetX + this.spriteOffsetX[attackPose][this.scaleX == -1 ? 0 : 1], this.posY + game.currentZone.offsetY + this.spriteOffsetY[attackPose]);
    }

    private void checkRoomExit() {
        // isBlockedByDoor runs first and sets Actor.triggerIndex, so the triggerIndex test reads the trigger
        // found on this tick. The call must return false for the test to go on, so a room change
        // only happens through a trigger whose column 5 is 1. The edge test uses the box centre:
        // with a 42-wide state the hero leaves once posX is -21 or less, or mapWidth - 21 or more.
        if (!isBlockedByDoor() && (this.posX <= -stateSizes[this.state][0] / 2 || this.posX >= game.currentZone.mapWidth - stateSizes[this.state][0] / 2) && Actor.triggerIndex != -1) {
            // Column 7 of the trigger row gives the new room slot, and column 8 gives the entry
            // point passed to createHero.
            game.activeSlot = (byte) Actor.triggers[Actor.triggerIndex][7];
            entryPoint = Actor.triggers[Actor.triggerIndex][8];
            game.backupHeroState();
            game.createHero(game.activeSlot, entryPoint);
            game.restoreHeroState();
            game.state = 4;
            game.releaseResources();
            game.stopMusic();
        }
    }

    /**
     * Picks the frame set for state 13 from the state the hero is in. State 13 itself leaves
     * deathPose as it was, so the set chosen before entering it stays. The deathSequences rows hold
     * 12, 19 and 18 frames, so the length of state 13 depends on deathPose.
     */
    public final void updateDeathPose() {
        // attackPose matters only in state 5; states 20 and 27 fall to DEATH_STAND whatever the
        // pose.
        if (this.state == 2 || (this.state == 5 && attackPose == ATTACK_CROUCH) || this.state == 16) {
            deathPose = DEATH_CROUCH;
        } else if (this.state == 6 || this.state == 7 || (this.state == 5 && attackPose == ATTACK_AIR) || this.state == 10) {
            deathPose = DEATH_AIR;
        } else if (this.state != 13) {
            deathPose = DEATH_STAND;
        }
        // stateFrames[13] now points at the chosen sequence, and draw and advanceFrame read its
        // length from there.
        stateFrames[13] = this.deathSequences[deathPose];
    }

    /**
     * Runs one tick of state stateCode, normally the current state. It advances the animation and,
     * for 6, 7, 10 and an airborne 15, probes the tiles and moves the hero. The airborne cases end
     * with checkRoomExit, and every call ends with the recovery timer check.
     */
    public final void updateState(int stateCode) {
        switch (stateCode) {
            // These states only step their animation.
            case 2:
            case 14:
            case 19:
            case 21:
            case 26:
            case 28:
                advanceFrame(stateCode, stateCode);
                break;
            case 5:
            case 20:
            case 27:
                this.savedFrame = this.frameIndex;
                // An air attack keeps moving: the pending state's case runs, and its advanceFrame
                // call, seeing this.state still at 5, 20 or 27, steps the attack frame,
                // pendingFrame and stepIndex. moveAlongState then leaves stepIndex alone, because
                // its own advance tests this.state.
                if (attackPose == ATTACK_AIR) {
                    // pendingState must not be 5, 20 or 27 here. While attackPose stays ATTACK_AIR,
                    // the call would recurse again without end.
                    updateState(this.pendingState);
                    break;
                }
                advanceFrame(stateCode, stateCode);
                break;
            case 6:
                advanceFrame(stateCode, stateCode);
                // A rising or zero step probes the row above the head. stepIndex 0 and 1 have zero
                // steps, so the first ticks only test the ceiling in place.
                if (this.jumpVelocities[this.stepIndex] <= 0) {
                    this.scaleY = -1;
                    // Hitting a ceiling ends the rise, and the hero switches to falling state 10,
                    // starting from fallVelocities[0].
                    if (checkTileStep(stateCode, this.scaleX, this.scaleY, 0, Math.abs(this.jumpVelocities[this.stepIndex]), stateSizes[stateCode][0], stateSizes[stateCode][1])) {
                        advanceFrame(stateCode, 10);
                        setState(10);
                        resetStep();
                    } else {
                        moveAlongState(stateCode);
                    }
                } else {
                    // Descending: the code scans for a slope at the target height, then probes the
                    // tile row under the box.
                    this.scaleY = 1;
                    this.lastHitType = 0;
                    findSlopeSurfaceWithClearance(stateCode, this.posX, this.posY + Math.abs(this.jumpVelocities[this.stepIndex]));
                    if (checkTileStep(stateCode, this.scaleX, this.scaleY, 0, Math.abs(this.jumpVelocities[this.stepIndex]), stateSizes[stateCode][0], stateSizes[stateCode][1])) {
                        // lastHitType still at 0 means neither the slope scan nor the tile probe
                        // found a slope, so this is flat ground. The hero lands in rest state 0
                        // and moves so its bottom sits on the top of the probed row, cellCoords[1]
                        // * tileHeight. For example, with that top at 150, posY 100 and a 42 px
                        // box, the move is 8.
                        if (this.lastHitType == 0) {
                            startLanding((byte) 0);
                            game.currentZone.scrollBy(this, 0, (cellCoords[1] * TileMap.tileHeight) - this.posY - stateSizes[stateCode][1]);
                        } else {
                            // A slope under the box is left to moveAlongState, which places the
                            // hero on slopeSurfaceY.
                            moveAlongState(stateCode);
                        }
                    } else {
                        this.lastHitType = 0;
                        findSlopeSurfaceWithClearance(stateCode, this.posX, this.posY + Math.abs(this.jumpVelocities[this.stepIndex]));
                        moveAlongState(stateCode);
                    }
                }
                // This is checked after the move, so the room edge test sees this tick's position.
                checkRoomExit();
                break;
            case 7:
                advanceFrame(stateCode, stateCode);
                if (this.jumpVelocities[this.stepIndex] <= 0) {
                    this.scaleY = -1;
                    if (checkTileStep(stateCode, this.scaleX, this.scaleY, 0, Math.abs(this.jumpVelocities[this.stepIndex]), stateSizes[stateCode][0], stateSizes[stateCode][1])) {
                        advanceFrame(stateCode, 10);
                        setState(10);
                        resetStep();
                    } else {
                        moveAlongState(stateCode);
                    }
                } else {
                    this.scaleY = 1;
                    this.lastHitType = 0;
                    findSlopeSurfaceWithClearance(stateCode, this.posX, this.posY + this.jumpVelocities[this.stepIndex]);
                    if (checkTileStep(stateCode, this.scaleX, this.scaleY, 0, Math.abs(this.jumpVelocities[this.stepIndex]), stateSizes[stateCode][0], stateSizes[stateCode][1])) {
                        if (this.lastHitType == 0) {
                            startLanding((byte) 0);
                            game.currentZone.scrollBy(this, 0, (cellCoords[1] * TileMap.tileHeight) - this.posY - stateSizes[stateCode][1]);
                        } else {
                            moveAlongState(stateCode);
                        }
                    } else {
                        moveAlongState(stateCode);
                    }
                }
                checkRoomExit();
                break;
            case 10:
                advanceFrame(stateCode, stateCode);
                this.scaleY = 1;
                this.lastHitType = 0;
                // The scan and the probe look one fall step ahead, at fallVelocities[stepIndex].
                findSlopeSurfaceWithClearance(stateCode, this.posX, this.posY + this.fallVelocities[this.stepIndex]);
                if (checkTileStep(stateCode, this.scaleX, this.scaleY, 0, this.fallVelocities[this.stepIndex], stateSizes[stateCode][0], stateSizes[stateCode][1])) {
                    if (this.lastHitType == 0) {
                        startLanding((byte) 0);
                        game.currentZone.scrollBy(this, 0, (cellCoords[1] * TileMap.tileHeight) - this.posY - stateSizes[stateCode][1]);
                    } else {
                        moveAlongState(stateCode);
                    }
                } else {
                    moveAlongState(stateCode);
                }
                checkRoomExit();
                break;
            case 11:
            case 12:
            case 22:
            case 23:
            case 29:
            case 30:
                advanceFrame(stateCode, stateCode);
                break;
            case 15:
                // advanceFrame holds the last hurt frame for HURT_AIR, so that pose leaves state
                // 15 only through the landings below.
                advanceFrame(stateCode, 15);
                // Only HURT_AIR moves the hero; other poses only play frames.
                if (hurtPose == HURT_AIR) {
                    this.scaleY = 1;
                    // Probes the row one knock-back step below the box.
                    if (checkTileStep(stateCode, this.scaleX, this.scaleY, 0, Math.abs(this.hurtFallSpeeds[this.stepIndex]), stateSizes[stateCode][0], stateSizes[stateCode][1])) {
                        // checkTileStep left slopeType at 0 unless it found a slope tile, so 0 means
                        // flat ground and the hero stands on the probed row.
                        if (game.currentZone.slopeType == 0) {
                            resetStep();
                            advanceFrame(stateCode, 0);
                            setState(0);
                            // The height is read after setState, so the snap uses state 0's box
                            // height.
                            game.currentZone.scrollBy(this, 0, (cellCoords[1] * TileMap.tileHeight) - this.posY - stateSizes[this.state][1]);
                            break;
                        }
                        // The scan uses left and top from the probe's setBounds, which place the
                        // box one step lower than posY.
                        findSlopeSurface(stateCode, this.left, this.top);
                        // slopeSurfaceY 0 means no slope box overlapped, which is handled below as
                        // flat ground.
                        if (this.slopeSurfaceY != 0) {
                            // Reaching the slope surface lands the hero in state 3, with its
                            // bottom snapped onto slopeSurfaceY.
                            if (this.bottom >= this.slopeSurfaceY) {
                                resetStep();
                                advanceFrame(stateCode, 3);
                                setState(3);
                                game.currentZone.scrollBy(this, 0, this.slopeSurfaceY - this.posY - stateSizes[this.state][1]);
                                break;
                            }
                            // Above the slope surface the hero drops straight down, without the
                            // knock-back's horizontal step.
                            game.currentZone.scrollBy(this, 0, Math.abs(this.hurtFallSpeeds[this.stepIndex]));
                            if (this.stepIndex + 1 < this.hurtFallSpeeds.length) {
                                this.stepIndex = (byte) (this.stepIndex + 1);
                            }
                            break;
                        }
                        // A slope tile with no matching slope box is treated as flat ground.
                        resetStep();
                        advanceFrame(stateCode, 0);
                        setState(0);
                        game.currentZone.scrollBy(this, 0, (cellCoords[1] * TileMap.tileHeight) - this.posY - stateSizes[this.state][1]);
                        break;
                    }
                    // Free below: the horizontal knock-back applies unless the wall probe, facing
                    // hurtFallDirection, finds a solid tile, in which case the hero only drops.
                    if (!checkTileCollision(stateCode, this.hurtFallDirection, this.scaleY, this.hurtFallSteps[this.stepIndex], Math.abs(this.hurtFallSpeeds[this.stepIndex]), stateSizes[stateCode][0], stateSizes[stateCode][1])) {
                        game.currentZone.scrollBy(this, this.hurtFallDirection * this.hurtFallSteps[this.stepIndex], this.hurtFallSpeeds[this.stepIndex]);
                    } else {
                        game.currentZone.scrollBy(this, 0, this.hurtFallSpeeds[this.stepIndex]);
                    }
                    if (this.stepIndex + 1 < this.hurtFallSpeeds.length) {
                        this.stepIndex = (byte) (this.stepIndex + 1);
                    }
                }
                break;
            default:
                break;
        }
        // With recoverDuration 10, the flag clears on the first call more than 1000 ms after
        // recoverStart.
        if (this.recovering && System.currentTimeMillis() - this.recoverStart > this.recoverDuration * 100) {
            this.recovering = false;
        }
    }

    public final void resetStep() {
        this.stepIndex = 0;
    }

    public final void resetDoubleJump() {
        // Airborne and attack states (5, 6, 7, 10) keep game.doubleJumpUsed; every other state clears
        // it.
        if (this.state != 7 && this.state != 6 && this.state != 10 && this.state != 5) {
            game.doubleJumpUsed = false;
        }
    }

    public final void clearCrystalFlag() {
        if (this.state != 5 && game.crystalPromptOpen) {
            game.crystalPromptOpen = false;
        }
    }

    /**
     * frameIndex is the frame index into stateFrames[state], and a change of state restarts at
     * frame 0. Otherwise this.state decides what happens. Looping states wrap. States 2, 6, 7, 10,
     * 14, 19 and 26 hold their last frame. One-shot states go back to afterLandingState, and hurt
     * states go to afterHurtState. Returns the new frame.
     */
    public final int advanceFrame(int currentState, int expectedState) {
        // A differing expected state restarts at frame 0 for the state the caller is about to set;
        // moveAlongState and startLanding call this just before setState.
        if (currentState != expectedState) {
            this.frameIndex = 0;
        } else {
            switch (this.state) {
                // Looping: with four frames the index runs 0, 1, 2, 3, 0.
                case 1:
                case 4:
                case 16:
                case 18:
                case 25:
                    if (this.frameIndex + 1 < stateFrames[this.state].length) {
                        this.frameIndex = (byte) (this.frameIndex + 1);
                        break;
                    } else {
                        this.frameIndex = 0;
                        break;
                    }
                // Holding: the index stops at the last frame and the state stays the same.
                case 2:
                case 6:
                case 7:
                case 10:
                case 14:
                case 19:
                case 26:
                    if (this.frameIndex + 1 < stateFrames[this.state].length) {
                        this.frameIndex = (byte) (this.frameIndex + 1);
                        break;
                    }
                    break;
                case 5:
                case 20:
                case 27:
                    if (this.frameIndex + 1 < stateFrames[this.state].length) {
                        this.frameIndex = (byte) (this.frameIndex + 1);
                        // During an attack, a pending jump or fall keeps its own frame
                        // (pendingFrame) and stepIndex advancing, so the movement resumes where it
                        // would have been when the attack ends.
                        if ((this.pendingState == 6 || this.pendingState == 7 || this.pendingState == 10) && this.pendingFrame + 1 < stateFrames[this.pendingState].length) {
                            this.pendingFrame = (byte) (this.pendingFrame + 1);
                        }
                        // stepLimits[pendingState] is 0 for states that do not move, so stepIndex
                        // then stays where it is.
                        if (this.stepIndex + 1 < this.stepLimits[this.pendingState]) {
                            this.stepIndex = (byte) (this.stepIndex + 1);
                            break;
                        }
                    } else {
                        if (this.pendingState == 6 || this.pendingState == 7 || this.pendingState == 10) {
                            if (this.pendingFrame + 1 < stateFrames[this.pendingState].length) {
                                this.pendingFrame = (byte) (this.pendingFrame + 1);
                            }
                            if (this.stepIndex + 1 < this.stepLimits[this.pendingState]) {
                                this.stepIndex = (byte) (this.stepIndex + 1);
                            }
                            this.state = this.pendingState;
                            break;
                        } else {
                            // For a pending state that is not airborne, the frame saved in
                            // pendingFrame is restored.
                            this.frameIndex = this.pendingFrame;
                            this.state = this.pendingState;
                            break;
                        }
                    }
                    break;
                // One-shot: after the last frame the state becomes afterLandingState, such as rest
                // state 0 or 3 set by startLanding.
                case 11:
                case 12:
                case 22:
                case 23:
                case 29:
                case 30:
                    if (this.frameIndex + 1 < stateFrames[this.state].length) {
                        this.frameIndex = (byte) (this.frameIndex + 1);
                        break;
                    } else {
                        this.frameIndex = 0;
                        setState(this.afterLandingState);
                        break;
                    }
                case 15:
                case 21:
                case 28:
                    if (this.frameIndex + 1 < stateFrames[this.state].length) {
                        this.frameIndex = (byte) (this.frameIndex + 1);
                        break;
                    } else if (hurtPose != HURT_AIR) {
                        this.state = this.afterHurtState;
                        // These states resume at resetFrame (3) rather than at their first frame.
                        if (this.afterHurtState == 2 || this.afterHurtState == 14 || this.afterHurtState == 19 || this.afterHurtState == 26) {
                            this.frameIndex = this.resetFrame;
                            break;
                        } else {
                            this.frameIndex = 0;
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return this.frameIndex;
    }

    /**
     * Stores the code without any check. It must be a valid index for stateSizes, stateFrames and
     * the other per-state tables, and the cast keeps only the low 8 bits.
     */
    public final void setState(int newState) {
        this.state = (byte) newState;
    }

    /**
     * Shifts the box by moveX * dirX and moveY * dirY from the position. left, top, right
     * and bottom keep the result for the probes and isBlockedByDoor to read afterwards.
     */
    public final void setBounds(int dirX, int dirY, int moveX, int moveY, int w, int h) {
        // For example, dirX -1 and moveX 4 give left = posX - 4; a zero move or a zero direction
        // leaves that axis at the position.
        this.left = this.posX + (moveX * dirX);
        this.top = this.posY + (moveY * dirY);
        this.right = this.left + w;
        this.bottom = this.top + h;
    }

    /**
     * Horizontal probe. It tests one tile column at the leading edge, inset by clearance (5 px),
     * from the top row down to the row of bottom - 1. A solid tile (1) stops the box; slope flags
     * only record tileColumn and currentZone.slopeType. If the top cell is off the map, this returns
     * false without testing. States outside the case list never collide.
     */
    public final boolean checkTileCollision(int stateCode, int dirX, int dirY, int moveX, int moveY, int w, int h) {
        boolean hit = false;
        // Cleared first, so slopeType only reflects a slope found by this call.
        game.currentZone.slopeType = 0;
        switch (stateCode) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 6:
            case 7:
            case 10:
            case 15:
            case 16:
            case 17:
            case 18:
            case 24:
            case 25:
                setBounds(dirX, dirY, moveX, moveY, w, h);
                // The probe x is the leading edge pulled in by clearance: right - 5 when moving
                // right, left + 5 when moving left. The probe y is one pixel above the box.
                setCellCoords(dirX == -1 ? this.left + this.clearance : this.right - this.clearance, this.top - 1);
                if (cellCoords[0] >= 0 && cellCoords[0] < TileMap.tiles.length && cellCoords[1] >= 0 && cellCoords[1] < TileMap.tiles[0].length) {
                    int startY = cellCoords[1];
                    setCellCoords(dirX == -1 ? this.left + this.clearance : this.right - this.clearance, this.bottom - 1);
                    int endY = cellCoords[1];
                    // states 3 and 4 only test the top row
                    for (int row = startY; row <= ((stateCode != 3 && stateCode != 4) ? endY : startY); row++) {
                        // tiles is indexed [column][row], and collisionFlags maps a tile id to its
                        // flag.
                        byte flag = TileMap.collisionFlags[TileMap.tiles[cellCoords[0]][row]];
                        switch (flag) {
                            case 1:
                                hit = true;
                                break;
                            case 40:
                            case 41:
                            case 50:
                            case 51:
                                // A slope flag does not stop the loop, so a slope in a later row
                                // overwrites slopeType and tileColumn.
                                this.tileColumn = cellCoords[0];
                                game.currentZone.slopeType = TileMap.collisionFlags[TileMap.tiles[cellCoords[0]][row]];
                                break;
                            default:
                                break;
                        }
                        if (hit) {
                            return hit;
                        }
                    }
                    break;
                } else {
                    return false;
                }
            default:
                break;
        }
        return hit;
    }

    // Tests the tile row the hitbox moves into: 1 is solid, 40/41/50/51 are slopes.
    public final boolean checkTileStep(int stateCode, int dirX, int dirY, int stepX, int stepY, int w, int h) {
        // Vertical probe. It looks at the row just below the box when dirY is 1, or just above
        // its top when it is -1, across the columns under the left and right edges. setTileCell
        // records which slope was hit in tileColumn, currentZone.slopeType and lastHitType.
        boolean hit = false;
        game.currentZone.slopeType = 0;
        switch (stateCode) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 6:
            case 7:
            case 10:
            case 15:
            case 16:
            case 17:
            case 18:
            case 24:
            case 25:
                setBounds(dirX, dirY, stepX, stepY, w, h);
                // When moving down, the probed row is the one containing bottom, which is the
                // first row below the box; when moving up, it is the row of top - 1.
                setCellCoords(this.left, dirY == 1 ? this.bottom : this.top - 1);
                byte innerMode = 0;
                // The columns and the cellCoords[2] value of each edge are kept in these fields,
                // and every call overwrites them.
                this.leftColumn = cellCoords[0];
                this.leftEdgeOffset = cellCoords[2];
                setCellCoords(this.right, dirY == 1 ? this.bottom : this.top - 1);
                this.rightColumn = cellCoords[0];
                this.rightEdgeOffset = cellCoords[2];
                // Both edge columns and the row must lie on the map for the full tile logic;
                // otherwise the edge logic in the else branch applies.
                if (this.leftColumn >= 0 && this.leftColumn < TileMap.tiles.length && this.rightColumn >= 0 && this.rightColumn < TileMap.tiles.length && cellCoords[1] >= 0 && cellCoords[1] < TileMap.tiles[0].length) {
                    // innerMode is the flag of the column just right of the left edge. It is read
                    // only when the box spans three or more columns; otherwise it stays 0.
                    if (this.rightColumn - this.leftColumn > 1) {
                        innerMode = TileMap.collisionFlags[TileMap.tiles[this.leftColumn + 1][cellCoords[1]]];
                    }
                    byte rightMode = TileMap.collisionFlags[TileMap.tiles[this.rightColumn][cellCoords[1]]];
                    byte leftMode = TileMap.collisionFlags[TileMap.tiles[this.leftColumn][cellCoords[1]]];
                    // The cases split on the left column's flag: empty (0), solid (1) or one of
                    // the slope flags. A solid tile counts once the edge is clearance pixels into
                    // it and a slope tile once it is edgeMargin pixels in, and a hit on a slope
                    // also records it through setTileCell.
                    switch (leftMode) {
                        case 0:
                            if (this.leftColumn == this.rightColumn) {
                                break;
                            }
                            // With two columns and an empty left one, the right column alone
                            // decides.
                            if (this.rightColumn - this.leftColumn == 1) {
                                switch (rightMode) {
                                    case 1:
                                        // With clearance 5, a right edge whose cellCoords[2] is 0
                                        // to 4 does not count as touching the solid tile.
                                        if (this.rightEdgeOffset >= this.clearance) {
                                            hit = true;
                                        }
                                        break;
                                    case 40:
                                    case 41:
                                    case 50:
                                    case 51:
                                        if (this.rightEdgeOffset >= this.edgeMargin) {
                                            hit = true;
                                            setTileCell(this.rightColumn);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            // For three or more columns, the column next to the left edge decides
                            // first.
                            switch (innerMode) {
                                case 0:
                                    switch (rightMode) {
                                        case 1:
                                            if (this.rightEdgeOffset >= this.clearance) {
                                                hit = true;
                                            }
                                            break;
                                        case 40:
                                        case 41:
                                        case 50:
                                        case 51:
                                            if (this.rightEdgeOffset >= this.edgeMargin) {
                                                hit = true;
                                                setTileCell(this.rightColumn);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 1:
                                    switch (rightMode) {
                                        case 40:
                                        case 41:
                                        case 50:
                                        case 51:
                                            hit = true;
                                            if (this.rightEdgeOffset >= this.edgeMargin) {
                                                setTileCell(this.rightColumn);
                                            }
                                            break;
                                        default:
                                            hit = true;
                                            break;
                                    }
                                    break;
                                // The inner slope is recorded unless the right column is solid and
                                // the edge is edgeMargin or more into it; in that case lastHitType
                                // is left as it was.
                                case 40:
                                case 41:
                                case 50:
                                case 51:
                                    hit = true;
                                    if (rightMode != 1 || this.rightEdgeOffset < this.edgeMargin) {
                                        setTileCell(this.leftColumn + 1);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 1:
                            if (this.leftColumn == this.rightColumn) {
                                hit = true;
                                break;
                            }
                            if (this.rightColumn - this.leftColumn == 1) {
                                switch (rightMode) {
                                    case 0:
                                        // A solid left column counts unless the left edge lies in
                                        // its last clearance pixels, that is, at offsets tileWidth
                                        // - 5 and above.
                                        if (this.leftEdgeOffset < TileMap.tileWidth - this.clearance) {
                                            hit = true;
                                        }
                                        break;
                                    case 1:
                                        hit = true;
                                        break;
                                    case 40:
                                    case 41:
                                    case 50:
                                    case 51:
                                        hit = true;
                                        if (this.rightEdgeOffset >= w - this.edgeMargin) {
                                            setTileCell(this.rightColumn);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            switch (innerMode) {
                                case 0:
                                    switch (rightMode) {
                                        case 0:
                                            if (this.leftEdgeOffset < TileMap.tileWidth - this.clearance) {
                                                hit = true;
                                            }
                                            break;
                                        case 1:
                                            if (this.leftEdgeOffset < TileMap.tileWidth - this.clearance || this.rightEdgeOffset >= this.clearance) {
                                                hit = true;
                                            }
                                            break;
                                        case 40:
                                        case 41:
                                        case 50:
                                        case 51:
                                            if (this.rightEdgeOffset >= this.edgeMargin) {
                                                hit = true;
                                                setTileCell(this.rightColumn);
                                            } else if (this.leftEdgeOffset < TileMap.tileWidth - this.clearance) {
                                                hit = true;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 1:
                                    switch (rightMode) {
                                        case 40:
                                        case 41:
                                        case 50:
                                        case 51:
                                            hit = true;
                                            if (this.rightEdgeOffset >= this.edgeMargin) {
                                                setTileCell(this.rightColumn);
                                            }
                                            break;
                                        default:
                                            hit = true;
                                            break;
                                    }
                                    break;
                                case 40:
                                case 41:
                                case 50:
                                case 51:
                                    hit = true;
                                    if (this.leftEdgeOffset >= TileMap.tileWidth - this.edgeMargin) {
                                        setTileCell(this.leftColumn + 1);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 40:
                        case 41:
                        case 50:
                        case 51:
                            if (this.leftColumn == this.rightColumn) {
                                hit = true;
                                setTileCell(this.leftColumn);
                                break;
                            }
                            if (this.rightColumn - this.leftColumn == 1) {
                                switch (rightMode) {
                                    case 0:
                                        if (this.leftEdgeOffset < TileMap.tileWidth - this.edgeMargin) {
                                            hit = true;
                                            setTileCell(this.leftColumn);
                                        }
                                        break;
                                    case 1:
                                        hit = true;
                                        if (this.leftEdgeOffset < TileMap.tileWidth - this.edgeMargin) {
                                            setTileCell(this.leftColumn);
                                        }
                                        break;
                                    case 40:
                                    case 41:
                                    case 50:
                                    case 51:
                                        // When both columns have the same slope flag, the left one
                                        // is recorded. Otherwise the left column is recorded
                                        // unless the edge lies in its last edgeMargin pixels.
                                        if (TileMap.collisionFlags[TileMap.tiles[this.leftColumn][cellCoords[1]]] == TileMap.collisionFlags[TileMap.tiles[this.rightColumn][cellCoords[1]]]) {
                                            setTileCell(this.leftColumn);
                                        } else if (this.leftEdgeOffset < TileMap.tileWidth - this.edgeMargin) {
                                            setTileCell(this.leftColumn);
                                        } else {
                                            setTileCell(this.rightColumn);
                                        }
                                        hit = true;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            switch (innerMode) {
                                case 0:
                                    switch (rightMode) {
                                        case 0:
                                            if (this.leftEdgeOffset < TileMap.tileWidth - this.edgeMargin) {
                                                hit = true;
                                                setTileCell(this.leftColumn);
                                            }
                                            break;
                                        case 1:
                                            if (this.leftEdgeOffset < TileMap.tileWidth - this.edgeMargin) {
                                                hit = true;
                                                setTileCell(this.leftColumn);
                                            } else if (this.rightEdgeOffset >= this.clearance) {
                                                hit = true;
                                            }
                                            break;
                                        case 40:
                                        case 41:
                                        case 50:
                                        case 51:
                                            if (this.leftEdgeOffset < TileMap.tileWidth - this.edgeMargin) {
                                                hit = true;
                                                setTileCell(this.leftColumn);
                                            } else if (this.rightEdgeOffset >= this.edgeMargin) {
                                                hit = true;
                                                setTileCell(this.rightColumn);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 1:
                                    switch (rightMode) {
                                        case 40:
                                        case 41:
                                        case 50:
                                        case 51:
                                            hit = true;
                                            if (this.leftEdgeOffset < TileMap.tileWidth - this.edgeMargin) {
                                                setTileCell(this.leftColumn);
                                            } else if (this.rightEdgeOffset >= this.edgeMargin) {
                                                setTileCell(this.rightColumn);
                                            }
                                            break;
                                        default:
                                            hit = true;
                                            if (this.leftEdgeOffset < TileMap.tileWidth - this.edgeMargin) {
                                                setTileCell(this.leftColumn);
                                            }
                                            break;
                                    }
                                    break;
                                case 40:
                                case 41:
                                case 50:
                                case 51:
                                    // When the two left columns share a flag, the right column is
                                    // recorded only if its flag differs and the right edge is
                                    // edgeMargin or more into it.
                                    if (TileMap.collisionFlags[TileMap.tiles[this.leftColumn][cellCoords[1]]] == TileMap.collisionFlags[TileMap.tiles[this.leftColumn + 1][cellCoords[1]]]) {
                                        if (TileMap.collisionFlags[TileMap.tiles[this.leftColumn][cellCoords[1]]] == TileMap.collisionFlags[TileMap.tiles[this.rightColumn][cellCoords[1]]]) {
                                            setTileCell(this.leftColumn);
                                        } else if (this.rightEdgeOffset >= this.edgeMargin) {
                                            setTileCell(this.rightColumn);
                                        } else {
                                            setTileCell(this.leftColumn);
                                        }
                                    } else if (this.leftEdgeOffset < TileMap.tileWidth - this.edgeMargin) {
                                        setTileCell(this.leftColumn);
                                    } else {
                                        setTileCell(this.leftColumn + 1);
                                    }
                                    hit = true;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // One edge is off the map, so the edge column that is on the map decides, and
                    // a box three or more columns wide can also hit on the solid column next to
                    // it. An index outside the arrays throws, is printed, and leaves hit false.
                    try {
                        if ((this.leftColumn < 0 && TileMap.collisionFlags[TileMap.tiles[this.rightColumn][cellCoords[1]]] == 1) || (this.rightColumn >= TileMap.tiles.length && TileMap.collisionFlags[TileMap.tiles[this.leftColumn][cellCoords[1]]] == 1)) {
                            hit = true;
                        } else if (((this.leftColumn < 0 && TileMap.collisionFlags[TileMap.tiles[this.rightColumn][cellCoords[1]]] == 0) || (this.rightColumn >= TileMap.tiles.length && TileMap.collisionFlags[TileMap.tiles[this.leftColumn][cellCoords[1]]] == 0)) && this.rightColumn - this.leftColumn > 1
                                && ((this.leftColumn < 0 && TileMap.collisionFlags[TileMap.tiles[this.rightColumn - 1][cellCoords[1]]] == 1) || (this.rightColumn >= TileMap.tiles.length && TileMap.collisionFlags[TileMap.tiles[this.leftColumn + 1][cellCoords[1]]] == 1))) {
                            hit = true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        return hit;
    }

    /**
     * Finds a platform (data[0] == 2) whose span from pos[0] to pos[0] + data[3] contains the
     * leading edge; if several do, the last one in mapObjects wins. It is a hit when that platform
     * is not stuck and its height data[4] overlaps the box vertically. The index is kept in a
     * byte, so lists past 127 entries wrap. game.currentMapObject is left at the last element
     * examined.
     */
    public final boolean checkPlatformHit(int dirX, int dirY, int stepX, int stepY, int w, int h) {
        setBounds(dirX, dirY, stepX, stepY, w, h);
        int i = 0;
        byte index = -1;
        // The probe x is the leading edge: left when moving left, right otherwise.
        int offset = dirX == -1 ? this.left : this.right;
        while (true) {
            if (i >= game.mapObjects.size()) {
                break;
            }
            game.currentMapObject = (Actor) game.mapObjects.elementAt(i);
            if (game.currentMapObject != null && game.currentMapObject.data[0] == 2 && offset >= game.currentMapObject.pos[0] && offset < game.currentMapObject.pos[0] + game.currentMapObject.data[3]) {
                index = (byte) i;
            }
            i++;
        }
        if (index != -1) {
            game.currentMapObject = (Actor) game.mapObjects.elementAt(index);
            // The overlap is strict, so a box whose bottom equals the platform's top (pos[1]) does
            // not hit; a stuck platform never counts.
            if (game.currentMapObject != null && !game.currentMapObject.stuck && this.bottom > game.currentMapObject.pos[1] && this.top < game.currentMapObject.pos[1] + game.currentMapObject.data[4]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only attack states 5, 20 and 27 can hit, and only on frames whose hitbox [x, y, w, h] is not
     * all zero. Facing left mirrors x inside the frame. For example, with frame width 42,
     * spriteOffsetX -6, hitbox x 10 and w 12, the box starts at posX + 14; facing right in
     * attackPose 0, it starts at posX + 10.
     */
    public final boolean checkAttackHit(int hx, int hy, int hw, int hh) {
        int attackX = 0;
        // The hitbox is looked up by frameIndex, not by the frame value in stateFrames.
        if ((this.state == 5 || this.state == 20 || this.state == 27) && (this.hitboxes[attackPose][this.frameIndex][3] != 0 || this.hitboxes[attackPose][this.frameIndex][2] != 0 || this.hitboxes[attackPose][this.frameIndex][0] != 0 || this.hitboxes[attackPose][this.frameIndex][1] != 0)) {
            if (this.scaleX == -1) {
                attackX = this.posX + this.spriteOffsetX[attackPose][0] + this.frameSizes[attackPose][this.variantIndex][0] - this.hitboxes[attackPose][this.frameIndex][0] - this.hitboxes[attackPose][this.frameIndex][2];
            } else if (this.scaleX == 1) {
                attackX = this.posX + this.spriteOffsetX[attackPose][1] + this.hitboxes[attackPose][this.frameIndex][0];
            }
            // y is posY + spriteOffsetY + the hitbox y; in pose 0, a hitbox y of 10 starts 24 px
            // below posY.
            if (overlaps(attackX, this.posY + this.spriteOffsetY[attackPose] + this.hitboxes[attackPose][this.frameIndex][1], this.hitboxes[attackPose][this.frameIndex][2], this.hitboxes[attackPose][this.frameIndex][3], hx, hy, hw, hh)) {
                return true;
            }
        }
        return false;
    }

    /**
     * States 13, 15, 21 and 28 cannot be hit. Each bodyBoxes frame row holds insets left, right,
     * top, bottom from the frame, and the two side insets swap when facing left. For example, a
     * 42-wide frame with side insets 10 and 8 leaves a 24-wide box.
     */
    public final boolean checkSpriteHit(int hx, int hy, int hw, int hh) {
        if (this.state == 13 || this.state == 15 || this.state == 21 || this.state == 28) {
            return false;
        }
        byte savedW = 0;
        byte savedH = 0;
        // Attack states share their per-state slots with the attack pose tables, so the pose's box,
        // size, anchors and frame list are copied in before the test.
        if (this.state == 5 || this.state == 20 || this.state == 27) {
            // The rows copied into bodyBoxes, anchors and stateFrames are installed by reference
            // and remain after the test, so draw and advanceFrame later read the attack pose's
            // frame list.
            this.bodyBoxes[this.state] = this.attackBodyBoxes[attackPose];
            savedW = stateSizes[this.state][0];
            savedH = stateSizes[this.state][1];
            // stateSizes is copied in here and restored below, because the probe callers,
            // isBlockedByDoor and draw read it for the same state's box size.
            System.arraycopy(this.frameSizes[attackPose][this.variantIndex], 0, stateSizes[this.state], 0, 2);
            this.anchors[this.state] = this.spriteOffsetX[attackPose];
            stateFrames[this.state] = this.frameTable[attackPose][this.variantIndex];
        }
        // frameValue, not frameIndex, selects the bodyBoxes row.
        byte frameValue = stateFrames[this.state][this.frameIndex];
        // Facing right, the box starts at posX + anchor[1] + the left inset; facing left, at posX
        // + anchor[0] + the right inset. For an attack in pose 0 facing left with a right inset of
        // 8, it starts at posX - 6 + 8 = posX + 2.
        boolean hit = overlaps(this.posX + this.anchors[this.state][this.scaleX == -1 ? 0 : 1] + this.bodyBoxes[this.state][frameValue][this.scaleX == 1 ? 0 : 1], this.posY + this.anchors[this.state][2] + this.bodyBoxes[this.state][frameValue][2], stateSizes[this.state][0] - this.bodyBoxes[this.state][frameValue][0] - this.bodyBoxes[this.state][frameValue][1], stateSizes[this.state][1] - this.bodyBoxes[this.state][frameValue][2] - this.bodyBoxes[this.state][frameValue][3], hx, hy, hw, hh);
        if (this.state == 5 || this.state == 20 || this.state == 27) {
            stateSizes[this.state][0] = savedW;
            stateSizes[this.state][1] = savedH;
        }
        return hit;
    }

    /**
     * Finds the first trigger box overlapping the box at left/top from the last setBounds call,
     * not at posX/posY, so the result depends on which probe ran last. Actor.triggerIndex is left at that
     * trigger's index, or -1 when none overlaps. Returns true only when that trigger's column 5 is
     * not 1.
     */
    public final boolean isBlockedByDoor() {
        Actor.triggerIndex = -1;
        if (Actor.triggers != null) {
            for (int i = 0; i < Actor.triggers.length; i++) {
                // The box is placed at left and top from the last probe but sized from the current
                // state's stateSizes.
                if (overlaps(this.left, this.top, stateSizes[this.state][0], stateSizes[this.state][1], Actor.triggers[i][0], Actor.triggers[i][1], Actor.triggers[i][2], Actor.triggers[i][3])) {
                    // The first overlapping trigger decides, and later rows are not examined.
                    if (Actor.triggers[i][5] != 1) {
                        Actor.triggerIndex = i;
                        return true;
                    }
                    Actor.triggerIndex = i;
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Takes the flag of this column in the row last probed, so afterwards lastHitType equals
     * currentZone.slopeType.
     */
    private void setTileCell(int column) {
        this.tileColumn = column;
        // cellCoords[1] is the row from the probe's last setCellCoords; in checkTileStep both
        // edges were probed on that same row.
        game.currentZone.slopeType = TileMap.collisionFlags[TileMap.tiles[column][cellCoords[1]]];
        this.lastHitType = game.currentZone.slopeType;
    }

    /**
     * Finds the slope surface under the box from slopeBoxes rows [x, y, w, h, type], with the box
     * narrowed by edgeMargin on each side. slopeBoxes must not be null. In each layer only the
     * first overlapping row counts, and a later layer overrides an earlier one. slopeSurfaceY stays
     * 0 when nothing overlaps; otherwise it is clamped to slopeTop through slopeBottom + 1. Any
     * overlapped row sets lastHitType to its type.
     */
    public final void findSlopeSurface(int stateCode, int x, int y) {
        this.slopeSurfaceY = 0;
        for (int layer = 0; layer < game.slopeBoxes.length; layer++) {
            int j = 0;
            while (true) {
                if (j >= game.slopeBoxes[layer].length) {
                    break;
                } else if (game.slopeBoxes[layer][j][0] + game.slopeBoxes[layer][j][2] >= x + this.edgeMargin && x + stateSizes[stateCode][0] - this.edgeMargin >= game.slopeBoxes[layer][j][0] && game.slopeBoxes[layer][j][1] + game.slopeBoxes[layer][j][3] >= y && y + stateSizes[stateCode][1] >= game.slopeBoxes[layer][j][1]) {
                    if (game.slopeBoxes[layer][j][4] == TileMap.slopeUpSteep || game.slopeBoxes[layer][j][4] == TileMap.slopeUpGentle) {
                        int slopeRight = game.slopeBoxes[layer][j][0] + game.slopeBoxes[layer][j][2];
                        this.slopeTop = game.slopeBoxes[layer][j][1];
                        this.slopeBottom = this.slopeTop + game.slopeBoxes[layer][j][3] - 1;
                        if (game.slopeBoxes[layer][j][4] == TileMap.slopeUpSteep) {
                            // Types 51 and 41 move slopeSurfaceY one pixel per pixel of x; 50 and
                            // 40 move it one pixel per three, with division truncating toward zero.
                            // 51 and 50 are measured at the right edge, 41 and 40 at the left.
                            this.slopeSurfaceY = Math.abs(x + stateSizes[stateCode][0] - this.edgeMargin + (-this.slopeTop - slopeRight));
                        } else {
                            // Same box, probe at 104: (-3 * 96 - 128) / 3 truncates -416 / 3 to
                            // -138, so (104 - 414) / 3 = -103 and the surface is 103.
                            this.slopeSurfaceY = Math.abs((x + stateSizes[stateCode][0] - this.edgeMargin + 3 * ((-3 * this.slopeTop - slopeRight) / 3)) / 3);
                        }
                    } else if (game.slopeBoxes[layer][j][4] == TileMap.slopeDownSteep || game.slopeBoxes[layer][j][4] == TileMap.slopeDownGentle) {
                        short slopeLeft = game.slopeBoxes[layer][j][0];
                        this.slopeTop = game.slopeBoxes[layer][j][1];
                        this.slopeBottom = this.slopeTop + game.slopeBoxes[layer][j][3] - 1;
                        if (game.slopeBoxes[layer][j][4] == TileMap.slopeDownSteep) {
                            // For example, type 41 with slopeLeft 64, slopeTop 96, x 60 and edgeMargin 8
                            // gives |68 - (-32)| = 100.
                            this.slopeSurfaceY = Math.abs(x + this.edgeMargin - (-this.slopeTop + slopeLeft));
                        } else {
                            // Example: slopeLeft 64, slopeTop 96 and x 60 give (-288 + 64) / 3,
                            // which truncates to -74, so (68 + 222) / 3 = 96.
                            this.slopeSurfaceY = Math.abs((x + this.edgeMargin - 3 * ((-3 * this.slopeTop + slopeLeft) / 3)) / 3);
                        }
                    }
                    this.lastHitType = (byte) game.slopeBoxes[layer][j][4];
                    // Clamping keeps the ground inside the box; a value past slopeBottom becomes
                    // slopeBottom + 1, the row just under the box.
                    if (this.slopeSurfaceY < this.slopeTop) {
                        this.slopeSurfaceY = this.slopeTop;
                    }
                    if (this.slopeSurfaceY > this.slopeBottom) {
                        this.slopeSurfaceY = this.slopeBottom + 1;
                    }
                    break;
                } else {
                    j++;
                }
            }
        }
    }

    /**
     * Works like findSlopeSurface, but narrows the box by clearance on the type 51 and 41 paths,
     * and skips the scan when slopeBoxes is null.
     */
    private void findSlopeSurfaceWithClearance(int stateCode, int x, int y) {
        this.slopeSurfaceY = 0;
        if (game.slopeBoxes != null) {
            for (int layer = 0; layer < game.slopeBoxes.length; layer++) {
                int j = 0;
                while (true) {
                    if (j >= game.slopeBoxes[layer].length) {
                        break;
                    } else if (game.slopeBoxes[layer][j][0] + game.slopeBoxes[layer][j][2] >= x + this.clearance && x + stateSizes[stateCode][0] - this.clearance >= game.slopeBoxes[layer][j][0] && game.slopeBoxes[layer][j][1] + game.slopeBoxes[layer][j][3] >= y && y + stateSizes[stateCode][1] >= game.slopeBoxes[layer][j][1]) {
                        if (game.slopeBoxes[layer][j][4] == TileMap.slopeUpSteep || game.slopeBoxes[layer][j][4] == TileMap.slopeUpGentle) {
                            int slopeRight = game.slopeBoxes[layer][j][0] + game.slopeBoxes[layer][j][2];
                            this.slopeTop = game.slopeBoxes[layer][j][1];
                            this.slopeBottom = this.slopeTop + game.slopeBoxes[layer][j][3] - 1;
                            if (game.slopeBoxes[layer][j][4] == TileMap.slopeUpSteep) {
                                this.slopeSurfaceY = Math.abs(x + stateSizes[stateCode][0] - this.clearance + (-this.slopeTop - slopeRight));
                            } else {
                                this.slopeSurfaceY = Math.abs((x + stateSizes[stateCode][0] - this.edgeMargin + 3 * ((-3 * this.slopeTop - slopeRight) / 3)) / 3);
                            }
                        } else if (game.slopeBoxes[layer][j][4] == TileMap.slopeDownSteep || game.slopeBoxes[layer][j][4] == TileMap.slopeDownGentle) {
                            short slopeLeft = game.slopeBoxes[layer][j][0];
                            this.slopeTop = game.slopeBoxes[layer][j][1];
                            this.slopeBottom = this.slopeTop + game.slopeBoxes[layer][j][3] - 1;
                            if (game.slopeBoxes[layer][j][4] == TileMap.slopeDownSteep) {
                                this.slopeSurfaceY = Math.abs(x + this.clearance - (-this.slopeTop + slopeLeft));
                            } else {
                                this.slopeSurfaceY = Math.abs((x + this.edgeMargin - 3 * ((-3 * this.slopeTop + slopeLeft) / 3)) / 3);
                            }
                        }
                        this.lastHitType = (byte) game.slopeBoxes[layer][j][4];
                        if (this.slopeSurfaceY < this.slopeTop) {
                            this.slopeSurfaceY = this.slopeTop;
                        }
                        if (this.slopeSurfaceY > this.slopeBottom) {
                            this.slopeSurfaceY = this.slopeBottom + 1;
                        }
                        break;
                    } else {
                        j++;
                    }
                }
            }
        }
    }

    /**
     * Picks up every item overlapping the hero. The loop runs backward, so removeElementAt does
     * not skip the next item. group selects the list (0 weaponIds, 1 armorIds, 2
     * consumableIds, 3 soulIds; other values go to no list), and itemId is the id stored.
     */
    public final void collectItems() {
        Vector collected = new Vector(4);
        for (int i = game.pickups.size() - 1; i >= 0; i--) {
            game.currentPickup = (Animation) game.pickups.elementAt(i);
            // checkSpriteHit returns false in states 13, 15, 21 and 28, so nothing is picked up
            // then; in an attack state it also rewrites that state's shared rows.
            if (game.currentPickup != null && checkSpriteHit(game.currentPickup.x, game.currentPickup.y, Animation.sizes[game.currentPickup.group][0], Animation.sizes[game.currentPickup.group][1])) {
                if (game.currentPickup.group == 0) {
                    game.weaponIds.addElement(new Integer(game.currentPickup.itemId));
                } else if (game.currentPickup.group == 1) {
                    game.armorIds.addElement(new Integer(game.currentPickup.itemId));
                } else if (game.currentPickup.group == 2) {
                    game.consumableIds.addElement(new Integer(game.currentPickup.itemId));
                } else if (game.currentPickup.group == 3) {
                    game.soulIds.addElement(new Integer(game.currentPickup.itemId));
                }
                // The room's saved item list is marked here: column 4 becomes 1 on the first entry
                // whose x, y, group and id all match.
                if (game.activeSlot < game.roomItems.length) {
                    for (byte j = 0; j < game.roomItems[game.activeSlot].length; j = (byte) (j + 1)) {
                        if (game.currentPickup.x == game.roomItems[game.activeSlot][j][0] && game.currentPickup.y == game.roomItems[game.activeSlot][j][1] && game.currentPickup.group == game.roomItems[game.activeSlot][j][2] && game.currentPickup.itemId == game.roomItems[game.activeSlot][j][3]) {
                            game.roomItems[game.activeSlot][j][4] = 1;
                            break;
                        }
                    }
                }
                // currentPickup is still read after the removal, since the field keeps its
                // reference to the removed element.
                game.pickups.removeElementAt(i);
                collected.addElement(new Integer(game.currentPickup.itemId));
            }
        }
        // The message queue is replaced, not appended to, with this call's ids; the backward loop
        // puts them in the reverse of their order in pickups.
        if (collected.size() != 0) {
            game.itemMessageQueue.removeAllElements();
            game.itemMessageShown = false;
            for (byte i2 = 0; i2 < collected.size(); i2 = (byte) (i2 + 1)) {
                game.itemMessageQueue.addElement(collected.elementAt(i2));
            }
            game.itemMessageShown = false;
        }
    }

    /**
     * Points the game's current rect arrays at the pose's sets by reference; draw calls this
     * before each attack draw, so a pose change takes effect at once.
     */
    private static void loadSpriteSet(int pose) {
        game.upperBodyRects = game.upperBodyRectSets[pose];
        game.lowerBodyRects = game.lowerBodyRectSets[pose];
        game.weaponRects = game.weaponRectSets[pose];
    }

    /**
     * Starts a landing. A drop of less than hardLandingHeight (42) since lastGroundY plays state
     * 11, otherwise state 12. For example, posY 300 and lastGroundY 250 is a 50 px drop, so 12.
     * Setting afterLandingState to restState makes advanceFrame switch to restState when that
     * animation ends.
     */
    private void startLanding(byte restState) {
        if (this.posY - this.lastGroundY < this.hardLandingHeight) {
            // restState (0 or 3 from the callers) differs from 11 and 12, so advanceFrame resets
            // frameIndex to 0 for the landing animation.
            advanceFrame(restState, 11);
            setState(11);
        } else {
            advanceFrame(restState, 12);
            setState(12);
        }
        resetStep();
        this.afterLandingState = restState;
    }
}
