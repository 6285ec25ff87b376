/*
 * Runs one map object from a short[] record whose data[0] picks its kind. Kind 0 hurts the hero
 * who stands level with it. Kind 1 plays a frame strip, either back and forth without end or once
 * after a delay. Kind 2 is a platform that falls after a touch and a delay, then blinks out. Kind
 * 3 is a platform that moves back and forth and carries the hero. Kind 4 is a one-shot switch that
 * flags triggers, and kind 5 opens a teleport prompt. Each tick update moves the object and remaps
 * the hero's state, and paint draws it from pos or from its data origin, shifted by the current
 * zone offset.
 */
import javax.microedition.lcdui.Graphics;

public final class Actor {
    /**
     * Record layout: data[0] is the kind, data[1] and data[2] are the origin x and y, and data[3]
     * and data[4] are the width and height; the entries from data[5] on mean something different
     * for each kind.
     */
    public short[] data;
    /**
     * -1 means hidden, which is how kind 1 starts and how it rests between runs; kind 2 uses this
     * as an index into frameTable[2], and kind 3 as its step along the path.
     */
    public byte frame = -1;
    /**
     * Current position of the moving kinds 2 and 3, seeded from data[1] and data[2] in the
     * constructor; the other kinds use data[1] and data[2] directly.
     */
    short[] pos = new short[2];
    /**
     * Millisecond timestamp that starts the kind 1 idle delay and the kind 2 countdown after a
     * touch.
     */
    long lastTime;
    /**
     * Kind 1: true until the idle timer is armed. Kind 2: true until the hero first touches the
     * platform.
     */
    boolean waiting = true;
    /**
     * Direction of travel, +1 or -1, used by the kind 1 back-and-forth strip and the kind 3 path.
     */
    byte dir = 1;
    /**
     * Kind 1 budget counter; each advancing tick adds data[5] * data[6], and the counter is
     * compared against data[8].
     */
    short elapsed = 0;
    /**
     * Set once a falling kind 2 platform reaches a solid tile; after that it stops moving and
     * plays its blink frames.
     */
    boolean stuck = false;
    /**
     * Cleared to -1 at the start of every kind 2 update and set to data[7] only on ticks when the
     * hero is touching the platform.
     */
    short hold = -1;
    public short contact = -1;
    /**
     * Makes kind 4 fire once; it is never cleared in this class.
     */
    public boolean done = false;
    public static int triggerIndex;
    /**
     * game and hero are static, so each new actor rebinds them for all actors; hero is taken
     * from canvas.hero.
     */
    public static GameCanvas game;
    public static Player2 hero;
    /**
     * Indexed by data[5] for kind 0; with a single entry, data[5] must be 0.
     */
    public static byte[] hitDamages = new byte[]{20};
    /**
     * Only row 2 is read, by kind 2. While the platform falls, frame stays 0 and column 0 is
     * drawn. Once it is stuck, frame walks 0 to 5, and the -1 entries are skipped by paint, so the
     * platform blinks and ends hidden on index 5.
     */
    public static byte[][] frameTable = new byte[][]{new byte[0], new byte[0], new byte[]{0, -1, 0, -1, 0, -1}};
    /**
     * Each row's [4] is an id matched against a kind 4 object's data[9], and [5] becomes 1 when
     * that switch fires.
     */
    public static short[][] triggers;
    /**
     * Kind 0: true after a tick that dealt damage, false after a tick where the hero stood on it
     * while recovering.
     */
    boolean hit = false;

    // Checks whether the hero overlaps this object and lies within its vertical reach.
    private boolean touchesPlayer() {
        if (Entity.overlaps(game.hero.posX, game.hero.posY, Player2.stateSizes[game.hero.state][0], Player2.stateSizes[game.hero.state][1], pos[0], pos[1], data[3], data[4])) {
            // scaleY is forced to 1 and the bounds are rebuilt from the current state's size, so
            // the left, right and bottom edges tested below are current.
            game.hero.scaleY = 1;
            game.hero.setBounds(game.hero.scaleX, game.hero.scaleY, 0, 0, Player2.stateSizes[game.hero.state][0], Player2.stateSizes[game.hero.state][1]);
            // Previous jump step index, clamped to 0 so that stepIndex 0 does not read index -1.
            int prevStep = 0;
            if (hero.stepIndex - 1 >= 0) {
                prevStep = hero.stepIndex - 1;
            }

            int reach = 0;
            // A positive step deepens the band, so a hero whose last step carried its feet past
            // the top still counts. Example: data[4]=8 and a step of 6 give reach 14, so the test
            // passes while bottom < pos[1] + 14.
            if (hero.jumpVelocities[prevStep] > 0) {
                reach = data[4] + hero.jumpVelocities[prevStep];
            } else {
                reach = data[4];
            }

            if (game.hero.bottom < pos[1] + reach) {
                // The hero must overlap by at least clearance pixels on the side it comes from.
                // Example: pos[0]=100, data[3]=32, clearance 4: coming from the left, right=103
                // fails and right=104 passes; a hero whose right edge is below 132 counts at once.
                if (game.hero.left < pos[0]) {
                    if (game.hero.right >= pos[0] + game.hero.clearance) {
                        return true;
                    }
                } else if (game.hero.right < pos[0] + data[3]) {
                    return true;
                } else if (game.hero.left < pos[0] + data[3] - game.hero.clearance) {
                    return true;
                }
            }
        }

        return false;
    }

    public final void paint(Graphics graphics) {
        // Kinds 0, 1 and 5 draw at their data origin, kinds 2 and 3 at pos, and kind 4 draws
        // nothing; the image comes from data[5] for kind 0, slot 1 for kind 1, data[8] for kinds 2
        // and 5, and data[10] for kind 3.
        switch (data[0]) {
            case 0:
                game.drawSprite(graphics, game.mapObjectImages[data[5]], 0, 0, data[3], data[4], GameCanvas.FACING_LEFT, data[1] + game.currentZone.offsetX, data[2] + game.currentZone.offsetY);
                return;
            case 1:
                if (frame != -1) {
                    // frame * data[3] picks a column of a horizontal strip, e.g. frame 2 with
                    // width 16 reads from x=32; the draw is also shifted right by data[5] *
                    // data[6].
                    game.drawSprite(graphics, game.mapObjectImages[1], frame * data[3], 0, data[3], data[4], GameCanvas.FACING_LEFT, data[1] + game.currentZone.offsetX + data[5] * data[6], data[2] + game.currentZone.offsetY);
                    return;
                }

                return;
            case 2:
                // Before landing, frame is 0, so column 0 is always drawn; after landing, -1
                // entries draw nothing.
                if (!stuck) {
                    game.drawSprite(graphics, game.mapObjectImages[data[8]], frameTable[2][frame] * data[3], 0, data[3], data[4], GameCanvas.FACING_LEFT, pos[0] + game.currentZone.offsetX, pos[1] + game.currentZone.offsetY);
                } else if (frameTable[2][frame] != -1) {
                    game.drawSprite(graphics, game.mapObjectImages[data[8]], frameTable[2][frame] * data[3], 0, data[3], data[4], GameCanvas.FACING_LEFT, pos[0] + game.currentZone.offsetX, pos[1] + game.currentZone.offsetY);
                }

                return;
            case 3:
                game.drawSprite(graphics, game.mapObjectImages[data[10]], 0, 0, data[3], data[4], GameCanvas.FACING_LEFT, pos[0] + game.currentZone.offsetX, pos[1] + game.currentZone.offsetY);
                return;
            case 4:
                return;
            case 5:
                game.drawSprite(graphics, game.mapObjectImages[data[8]], 0, 0, data[3], data[4], GameCanvas.FACING_LEFT, data[1] + game.currentZone.offsetX, data[2] + game.currentZone.offsetY);
                return;
            default:
        }
    }

    // data[0] selects the kind of object; each kind reads its own parameters from data.
    public final void update() {
        switch (data[0]) {
            case 0:
                // Damage applies only when the hero's feet are exactly level with the object's
                // bottom edge (posY + height == data[2] + data[4]).
                if (hero.checkSpriteHit(data[1], data[2], data[3], data[4])) {
                    if (hero.posY + Player2.stateSizes[hero.state][1] == data[2] + data[4]) {
                        if (!game.hero.recovering) {
                            // Subtracted on each update that meets these conditions, as long as
                            // the hero is not recovering.
                            hero.health -= hitDamages[data[5]];
                            if (hero.health <= 0) {
                                hero.health = 0;
                                game.hero.updateDeathPose();
                                // Music is released only on the first lethal tick, since later
                                // ticks already find state 13; a failure to release it is ignored.
                                if (hero.state != 13) {
                                    try {
                                        GameCanvas.musicPlayer.deallocate();
                                    } catch (Exception ignored) {
                                    }
                                }

                                // advanceFrame is given the old state before setState switches the
                                // hero to the death state 13.
                                game.hero.advanceFrame(hero.state, 13);
                                game.hero.setState(13);
                                return;
                            }

                            hit = true;
                            return;
                        }

                        hit = false;
                    }
                }
                return;
            case 4:
                // Marks every trigger whose id matches this object once the hero reaches it.
                if (!done && game.hero.checkAttackHit(data[1], data[2], data[3], data[4])) {
                    done = true;
                    // Every row with a matching id is flagged, not just the first one.
                    for (int i = 0; i < triggers.length; i++) {
                        if (data[9] == triggers[i][4]) {
                            triggers[i][5] = 1;
                        }
                    }
                    return;
                }
                return;
            default:
                return;
            case 1:
                // data[10]==1 runs the strip back and forth forever. Any other value waits data[9]
                // seconds while hidden, plays one pass and hides again.
                if (data[10] == 1) {
                    // The first update only shows frame 0 and points the direction forward.
                    if (frame == -1) {
                        frame = 0;
                        dir = 1;
                        return;
                    }

                    if (dir == 1) {
                        // Each advancing tick adds data[5] * data[6], and the run ends when one
                        // more data[6] would pass data[8]. Example: data[5]=1, data[6]=4,
                        // data[8]=16 advances at elapsed 0, 4, 8 and 12, then flips at 16. Frames
                        // wrap modulo data[7] in either direction.
                        if (elapsed + data[6] <= data[8]) {
                            elapsed += data[5] * data[6];
                            if (frame + 1 >= data[7]) {
                                frame = 0;
                            } else {
                                frame++;
                            }
                        } else {
                            dir = -1;
                            elapsed = 0;
                        }
                    } else if (elapsed + data[6] <= data[8]) {
                        elapsed += data[5] * data[6];
                        if (frame - 1 < 0) {
                            frame = (byte) (data[7] - 1);
                        } else {
                            frame--;
                        }
                    } else {
                        dir = 1;
                        elapsed = 0;
                    }

                    return;
                }

                // The first hidden tick records the time; once more than data[9]*1000 ms have
                // passed, frame 0 starts a pass and the timer is re-armed for the next wait.
                if (frame == -1) {
                    if (waiting) {
                        waiting = false;
                        lastTime = System.currentTimeMillis();
                    }

                    if (System.currentTimeMillis() - lastTime > data[9] * 1000) {
                        frame = 0;
                        waiting = true;
                    }

                    return;
                }

                if (elapsed + data[6] <= data[8]) {
                    elapsed += data[5] * data[6];
                    if (frame + 1 >= data[7]) {
                        frame = 0;
                    } else {
                        frame++;
                    }
                } else {
                    // When the budget runs out the strip hides and the elapsed budget resets, so
                    // the next hidden tick starts a new delay.
                    frame = -1;
                    elapsed = 0;
                }

                return;
            case 2:
                hold = -1;
                // Nothing moves until the first touch; the touch time starts a countdown of
                // data[6] seconds.
                if (waiting) {
                    if (touchesPlayer()) {
                        waiting = false;
                        lastTime = System.currentTimeMillis();
                    }

                    return;
                }

                if (System.currentTimeMillis() - lastTime > data[6] * 1000) {
                    // Clears the map tile under the platform's starting origin, so that tile stops
                    // colliding once the platform drops; this repeats on every later tick.
                    TileMap.tiles[data[1] / TileMap.tileWidth][data[2] / TileMap.tileHeight] = 0;
                    if (!stuck) {
                        if (touchesPlayer()) {
                            hold = data[7];
                            // When checkTileStep returns false for the hero's current box, the
                            // hero is moved to its riding counterpart: 0 to 17, 1 to 18, 2 to 19,
                            // 5 to 20, 10, 11 or 12 to 22 or 23, and 15 to 21. When it returns
                            // true, the else branch maps the hero back.
                            if (!game.hero.checkTileStep(game.hero.state, game.hero.scaleX, game.hero.scaleY, 0, 0, Player2.stateSizes[game.hero.state][0], Player2.stateSizes[game.hero.state][1])) {
                                switch (game.hero.state) {
                                    case 0:
                                        game.hero.state = 17;
                                        break;
                                    case 1:
                                        game.hero.state = 18;
                                        break;
                                    case 2:
                                        game.hero.state = 19;
                                        break;
                                    case 5:
                                        // State 20 takes over state 5's frames so the animation
                                        // carries on, and a pending 2 or 0 is rewritten to its
                                        // riding pair; a pending 6, 10 or 7 drops the hero
                                        // straight into state 17.
                                        Player2.stateFrames[20] = Player2.stateFrames[5];
                                        game.hero.state = 20;
                                        if (game.hero.pendingState == 2) {
                                            game.hero.pendingState = 19;
                                        } else if (game.hero.pendingState == 0) {
                                            game.hero.pendingState = 17;
                                        } else if (game.hero.pendingState == 6 || game.hero.pendingState == 10 || game.hero.pendingState == 7) {
                                            game.hero.advanceFrame(5, 17);
                                            game.hero.state = 17;
                                            game.hero.resetStep();
                                        }
                                        break;
                                    case 6:
                                    case 7:
                                        // Only a positive jump step, taken here as landing on the
                                        // platform, switches to state 17; a jump still rising is
                                        // left alone.
                                        if (game.hero.jumpVelocities[game.hero.stepIndex] > 0) {
                                            game.hero.advanceFrame(game.hero.state, 17);
                                            game.hero.setState(17);
                                            game.hero.resetStep();
                                        }
                                        break;
                                    case 10:
                                        // Picks 22 or 23 by comparing the drop since lastGroundY
                                        // against hardLandingHeight.
                                        if (game.hero.posY - game.hero.lastGroundY < game.hero.hardLandingHeight) {
                                            game.hero.advanceFrame(game.hero.state, 22);
                                            game.hero.setState(22);
                                        } else {
                                            game.hero.advanceFrame(game.hero.state, 23);
                                            game.hero.setState(23);
                                        }

                                        game.hero.resetStep();
                                        // Moves the hero so its feet sit on the platform top: dy =
                                        // pos[1] - posY - height. Example: pos[1]=200, posY=180,
                                        // height 16 gives dy=4.
                                        game.currentZone.scrollBy(game.hero, 0, pos[1] - game.hero.posY - Player2.stateSizes[game.hero.state][1]);
                                        game.hero.afterLandingState = 17;
                                        break;
                                    case 11:
                                        game.hero.state = 22;
                                        break;
                                    case 12:
                                        game.hero.state = 23;
                                        break;
                                    case 15:
                                        setPlayerState(15, 21);
                                }

                                // Every riding hero is snapped to the platform top and then moved
                                // down by data[5], the same step pos[1] takes below, so it keeps
                                // its place on the falling platform.
                                switch (game.hero.state) {
                                    case 17:
                                    case 18:
                                    case 19:
                                    case 20:
                                    case 21:
                                    case 22:
                                    case 23:
                                        game.currentZone.scrollBy(game.hero, 0, pos[1] - game.hero.posY - Player2.stateSizes[game.hero.state][1]);
                                        game.currentZone.scrollBy(game.hero, 0, data[5]);
                                }
                            } else {
                                switch (game.hero.state) {
                                    case 17:
                                        game.hero.state = 0;
                                        break;
                                    case 18:
                                        game.hero.state = 1;
                                        break;
                                    case 19:
                                        game.hero.state = 2;
                                        break;
                                    case 20:
                                        // Reverse of the mapping above: 20 returns its frames to
                                        // state 5, pending riding states return to 0 or 2, and 21
                                        // is snapped to the top before setPlayerState restores 15.
                                        Player2.stateFrames[5] = Player2.stateFrames[20];
                                        game.hero.state = 5;
                                        if (game.hero.pendingState == 19) {
                                            game.hero.pendingState = 2;
                                        } else if (game.hero.pendingState == 17) {
                                            game.hero.pendingState = 0;
                                        }
                                        break;
                                    case 21:
                                        game.currentZone.scrollBy(game.hero, 0, pos[1] - game.hero.posY - Player2.stateSizes[game.hero.state][1]);
                                        setPlayerState(21, 15);
                                        break;
                                    case 22:
                                        game.hero.state = 11;
                                        break;
                                    case 23:
                                        game.hero.state = 12;
                                }
                            }
                        } else {
                            hold = -1;
                        }

                        // Falls data[5] pixels per tick.
                        pos[1] += data[5];
                        // Tests the tile one pixel below the platform's bottom, in the column
                        // under its left edge only; a collision flag of 1 stops the fall.
                        if (TileMap.collisionFlags[TileMap.tiles[pos[0] / TileMap.tileWidth][(pos[1] + data[4] + 1) / TileMap.tileHeight]] == 1) {
                            stuck = true;
                        }

                    } else {
                        // Once stuck, a riding hero keeps sinking by data[5] until its feet reach
                        // the platform's bottom edge, then is snapped there and mapped back.
                        // Example: bottom edge at 208, step 3, feet at 202: the feet move to 205,
                        // then 205+3 is not below 208, so they snap by 3 to 208.
                        if (touchesPlayer()) {
                            hold = data[7];
                            switch (game.hero.state) {
                                case 17:
                                case 18:
                                case 19:
                                case 20:
                                case 21:
                                case 22:
                                case 23:
                                    if (game.hero.posY + Player2.stateSizes[game.hero.state][1] + data[5] < pos[1] + data[4]) {
                                        game.currentZone.scrollBy(game.hero, 0, data[5]);
                                    } else {
                                        game.currentZone.scrollBy(game.hero, 0, pos[1] + data[4] - game.hero.posY - Player2.stateSizes[game.hero.state][1]);
                                        if (game.hero.state != 17) {
                                            if (game.hero.state == 18) {
                                                game.hero.state = 1;
                                            } else if (game.hero.state == 19) {
                                                game.hero.state = 2;
                                            } else if (game.hero.state == 20) {
                                                if (game.hero.pendingState == 17) {
                                                    game.hero.pendingState = 0;
                                                    game.hero.state = 5;
                                                } else if (game.hero.pendingState == 19) {
                                                    game.hero.pendingState = 2;
                                                    game.hero.state = 5;
                                                }

                                                // State 20's frames are copied back into state 5
                                                // whenever the hero was in 20, even if pendingState
                                                // matched neither case.
                                                Player2.stateFrames[5] = Player2.stateFrames[20];
                                            } else if (game.hero.state == 21) {
                                                setPlayerState(21, 15);
                                            }
                                        } else {
                                            game.hero.state = 0;
                                        }
                                    }
                            }
                        } else {
                            hold = -1;
                        }

                        if (frame + 1 < frameTable[2].length) {
                            frame++;
                        }

                    }
                }
                return;
            case 3:
                // This uses the same pairing as kind 2, with 24 to 30 standing for 0, 1, 2, 5, 15,
                // 11 and 12 on this object; contact only records a touch, and -1 means none.
                if (touchesPlayer()) {
                    // Records data[9] as the touch marker, which is used below to decide whether
                    // the hero is carried this tick.
                    contact = data[9];
                    switch (game.hero.state) {
                        case 0:
                            game.hero.state = 24;
                            break;
                        case 1:
                            game.hero.state = 25;
                            break;
                        case 2:
                            game.hero.state = 26;
                            break;
                        case 5:
                            Player2.stateFrames[27] = Player2.stateFrames[5];
                            game.hero.state = 27;
                            if (game.hero.pendingState == 2) {
                                game.hero.pendingState = 26;
                            } else if (game.hero.pendingState == 0) {
                                game.hero.pendingState = 24;
                            } else if (game.hero.pendingState == 6 || game.hero.pendingState == 10 || game.hero.pendingState == 7) {
                                game.hero.advanceFrame(5, 24);
                                game.hero.state = 24;
                                game.hero.resetStep();
                            }
                            break;
                        case 6:
                        case 7:
                            // A hero whose jump step is positive lands on the platform, softly
                            // (29) or hard (30) depending on its drop since lastGroundY, and will
                            // return to 24 after landing.
                            if (game.hero.jumpVelocities[game.hero.stepIndex] > 0) {
                                if (game.hero.posY - game.hero.lastGroundY < game.hero.hardLandingHeight) {
                                    game.hero.advanceFrame(game.hero.state, 29);
                                    game.hero.setState(29);
                                } else {
                                    game.hero.advanceFrame(game.hero.state, 30);
                                    game.hero.setState(30);
                                }

                                game.hero.resetStep();
                                game.hero.afterLandingState = 24;
                            }
                            break;
                        case 10:
                            if (game.hero.posY - game.hero.lastGroundY < game.hero.hardLandingHeight) {
                                game.hero.advanceFrame(game.hero.state, 29);
                                game.hero.setState(29);
                            } else {
                                game.hero.advanceFrame(game.hero.state, 30);
                                game.hero.setState(30);
                            }

                            game.hero.resetStep();
                            game.hero.afterLandingState = 24;
                            break;
                        case 11:
                            game.hero.state = 29;
                            break;
                        case 12:
                            game.hero.state = 30;
                            break;
                        case 15:
                            setPlayerState(15, 28);
                    }

                    // Any state standing on this platform is snapped so its feet sit on pos[1].
                    switch (game.hero.state) {
                        case 24:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                            game.currentZone.scrollBy(game.hero, 0, pos[1] - game.hero.posY - Player2.stateSizes[game.hero.state][1]);
                    }
                } else {
                    contact = -1;
                }

                // Moves back and forth between the first and the last step.
                if (dir == 1) {
                    // With data[8]=4 the steps run 0,1,2,3,2,1,0,1,2,3…, each end visited once per
                    // lap; data[8] must be at least 2.
                    if (frame + 1 < data[8]) {
                        frame++;
                    } else {
                        dir = -1;
                        frame = (byte) (data[8] - 2);
                    }
                } else if (dir == -1) {
                    if (frame - 1 < 0) {
                        dir = 1;
                        frame = 1;
                    } else {
                        frame--;
                    }
                }

                if (data[5] != 0) {
                    // Position is origin + speed * data[7] * step, along x when data[5] is nonzero
                    // and otherwise along y using data[6]. Example: data[1]=100, data[5]=1,
                    // data[7]=8, step 3 gives x=124.
                    pos[0] = (short) (data[1] + data[5] * data[7] * frame);
                } else if (data[6] != 0) {
                    pos[1] = (short) (data[2] + data[6] * data[7] * frame);
                }

                // A touching hero is moved by one step of the platform, dir * speed * data[7] on
                // the active axis. A hero in jump states 6 or 7 is carried only on a non-positive
                // step that is zero or leaves its feet at or below pos[1].
                if (contact != -1) {
                    switch (game.hero.state) {
                        case 6:
                        case 7:
                            if (hero.jumpVelocities[hero.stepIndex] <= 0 && (hero.jumpVelocities[hero.stepIndex] == 0 || hero.posY + Player2.stateSizes[hero.state][1] >= pos[1])) {
                                game.currentZone.scrollBy(game.hero, data[5] != 0 ? dir * data[5] * data[7] : 0, data[5] != 0 ? 0 : dir * data[6] * data[7]);
                            }
                            break;
                        case 24:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                            game.currentZone.scrollBy(game.hero, data[5] != 0 ? dir * data[5] * data[7] : 0, data[5] != 0 ? 0 : dir * data[6] * data[7]);
                            return;
                        default:
                            break;
                    }
                    return;
                }

                return;
            case 5:
                // Nothing is tested while the prompt is open, so only one prompt can be opened at
                // a time.
                if (!game.crystalPromptOpen) {
                    // Facing is swapped to savedFrame only for the hit test and restored on
                    // both paths.
                    byte savedFrameIndex = hero.frameIndex;
                    hero.frameIndex = hero.savedFrame;
                    // A hit stores slot data[5] and the target data[6], data[7], switches the game
                    // to state 20 with returnState 5, and repaints at once.
                    if (hero.checkAttackHit(data[1], data[2], data[3], data[4])) {
                        game.crystalPromptOpen = true;
                        game.teleportSlot = (byte) data[5];
                        game.teleportX = data[6];
                        game.teleportY = data[7];
                        game.state = 20;
                        hero.frameIndex = savedFrameIndex;
                        game.returnState = 5;
                        game.repaint();
                    }

                    hero.frameIndex = savedFrameIndex;
                    return;
                }
        }
    }

    /**
     * Takes the frames from the from state and the size from hurtSizes[hurtPose]; afterHurtState is
     * remapped from 15 to the riding pair of to (21: 17 to 23, 28: 24 to 30, so to - 4 stands for
     * 0 and to - 2 for 2) and back from 21, and 10, 6 or 7 drop the hero to to - 4 or 0.
     */
    private static void setPlayerState(int from, int to) {
        Player2.stateFrames[to] = Player2.stateFrames[from];
        game.hero.state = (byte) to;
        Player2.stateSizes[to] = game.hero.hurtSizes[Player2.hurtPose];
        // Example with to=21: afterHurtState 2 becomes 19 and 0 becomes 17, and coming back from
        // 21 they return to 2 and 0.
        if (from == 15 && game.hero.afterHurtState == 2) {
            game.hero.afterHurtState = (byte) (to - 2);
        } else if (from == 21 && game.hero.afterHurtState == 19) {
            game.hero.afterHurtState = 2;
        } else if (from == 15 && game.hero.afterHurtState == 0) {
            game.hero.afterHurtState = (byte) (to - 4);
        } else if (from == 21 && game.hero.afterHurtState == 17) {
            game.hero.afterHurtState = 0;
        } else if (game.hero.afterHurtState == 10 || game.hero.afterHurtState == 6 || game.hero.afterHurtState == 7) {
            game.hero.resetStep();
            if (from == 15) {
                game.hero.advanceFrame(game.hero.state, to - 4);
                game.hero.setState(to - 4);
            } else if (from == 21) {
                game.hero.advanceFrame(game.hero.state, 0);
                game.hero.setState(0);
            }

        }
    }

    public Actor(GameCanvas canvas, short[] data) {
        game = canvas;
        hero = canvas.hero;
        this.data = data;
        // Only the moving kinds copy their origin into pos and start at frame 0; the other kinds
        // keep frame -1, so a kind 1 strip starts hidden.
        if (data[0] == 2 || data[0] == 3) {
            pos[0] = data[1];
            pos[1] = data[2];
            frame = 0;
        }

    }
}
