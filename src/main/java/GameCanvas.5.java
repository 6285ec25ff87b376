/*
 * Drives the hero of a tile-map game on a MIDP Canvas. Key handlers turn presses into hero state
 * changes: walking with ramp, edge and door handling, jumping, melee attacks and weapon fire.
 * Per-frame checks gather touch flags from enemies, platforms and enemy shots to hurt or kill the
 * hero, and let platforms hold him up or drop him into a fall. The hero's state number indexes
 * imgHero and the static Hero size and anchor tables, so state changes pair advanceFrame with
 * setState. Shots and drops are added to the shared bullet and pickup vectors, and a door exit
 * rebuilds the room. shiftTimers flips every stored timestamp to an elapsed time and back, so
 * timers survive a pause.
 */
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements CommandListener
{
    int frameCount = 0;
    RecordStore rs;
    /**
     * Static but not final, so drawSprite's facing test and the facing passed to every new
     * Projectile change together if either of these is reassigned.
     */
    public static int FACING_LEFT = -1;
    public static int FACING_RIGHT = 0;
    public static int MODE_PLAY = 1;
    public static int MODE_PAUSE = 2;
    public Image imgBackground;
    public Image badgeIcon;
    public Image iconImage;
    public Image panelImage;
    int cameraX;
    int cameraY = 5;
    public boolean active;
    public long elapsedTime;
    public int selectedItem;
    public int selectedItem2;
    public boolean alertOpen;
    public int confirmChoice;
    public int defaultState;
    public byte jumpStartSteps = 23;
    public int curHealth;
    public int curMana;
    public int curShield;
    public int maxHealth;
    public int maxMana;
    public int maxShield;
    public boolean bossActive;
    public long bossTime;
    public byte bossPhase = 2;
    /**
     * Only created here with room for four elements; nothing in this class reads or fills it.
     */
    public Vector popups = new Vector<>(4);
    public boolean gameOver;
    public byte dropRate = 2;
    public long popupTime;
    /**
     * One byte per item type.
     */
    public byte[] inventory = new byte[itemTypeCount];
    Random random = new Random();
    Vector bullets = new Vector<>(4);
    Projectile bullet;
    public boolean weaponEnabled = false;
    /**
     * Fire gate. A shot sets it false and stamps prevTime, and updateFireReady sets it true again
     * once the weapon's cooldown has passed.
     */
    public boolean blockWait = true;
    public long prevTime;
    public short score;
    public byte initialDirection = 0;
    /**
     * Field initialisers run in declaration order, so this copies initialDirection's value of 0.
     */
    public int direction = initialDirection;
    public int lastState = -1;
    public int lastX = -1;
    public int lastY = -1;
    /**
     * Item ids grouped by pickup kind. spawnDrops searches these rows for a drop-table id and
     * passes the row index to Pickup as the kind, which also selects Pickup.sizes. Each id from 0
     * to 20 appears exactly once.
     */
    public byte[][] dropGroups = {{0, 1, 2, 3, 4, 5}, {6, 7, 8, 9, 10}, {17, 18, 19, 20}, {11, 12, 13, 14, 15, 16}};
    public Vector pickups = new Vector<>(5);
    public Pickup pickup;
    public Animation anim;
    public Vector enemies = new Vector<>(5);
    Actor actor;
    public Vector platforms = new Vector<>(5);
    /**
     * Set by checkPlatforms from the last platform reporting a hold other than -1, and -1 when
     * none does.
     */
    public short poolX;
    /**
     * Same as poolX, but taken from each platform's timer.
     */
    public short poolY;
    public TileMap map;
    long hitTime;
    public Hero hero;
    /**
     * Indexed by hero state number; recoverFromHit swaps the image in the hurt state's slot.
     */
    public Image[] imgHero = new Image[40];
    public Image[] imgMenu = new Image[3];
    public byte currentRoom = startRoom;
    public int screenWidth;
    public int screenHeight;
    static Player bgmPlayer;
    boolean hasLookEquipped;
    /**
     * Set true by moveHorizontal and handleDiagonalKey; jump reads it to choose the sideways jump,
     * state 7, over the straight jump, state 6.
     */
    boolean fireToggle;
    public byte gameState;

    // Puts the hero into the hurt pose that fits the state it was hit in.
    private void recoverFromHit(int state)
    {
        // Hero.variant is later used as an index into imgMenu, which has three entries. States not
        // listed keep the variant that is already set.
        byte variant;
        switch (state) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 11:
            case 12:
            case 17:
            case 18:
            case 22:
            case 23:
            case 24:
            case 25:
            case 29:
            case 30:
                variant = Hero.standVariant;
                Hero.variant = variant;
                break;
            case 2:
            case 14:
            case 19:
            case 26:
                variant = Hero.crouchVariant;
                Hero.variant = variant;
                break;
            case 5:
            case 20:
            case 27:
                variant = Hero.attackVariant;
                Hero.variant = variant;
                break;
            case 6:
            case 7:
            case 10:
                variant = Hero.airVariant;
                Hero.variant = variant;
                break;
            default:
                break;
        }
        Hero target;
        byte nextState;
        // Choose the state to return to after the hurt pose. Moving states collapse to their
        // resting state (1, 11 and 12 to 0; 4 to 3; 18, 22 and 23 to 17; 25, 29 and 30 to 24),
        // attacks return to attackReturnState, and any other state returns to itself.
        if (state != 1 && state != 12 && state != 11) {
            if (state != 18 && state != 23 && state != 22) {
                if (state != 25 && state != 30 && state != 29) {
                    if (state == 4) {
                        target = this.hero;
                        nextState = 3;
                    } else if (state != 5 && state != 20 && state != 27) {
                        target = this.hero;
                        nextState = (byte) state;
                    } else {
                        target = this.hero;
                        nextState = this.hero.attackReturnState;
                    }
                } else {
                    target = this.hero;
                    nextState = 24;
                }
            } else {
                target = this.hero;
                nextState = 17;
            }
        } else {
            target = this.hero;
            nextState = 0;
        }
        target.returnState = nextState;
        Hero hurtTarget;
        int hurtState;
        // States 17 to 20, 22 and 23 use hurt state 21, states 24 to 27, 29 and 30 use 28, and
        // every other state uses 15.
        if (state != 22 && state != 23 && state != 17 && state != 18 && state != 19 && state != 20) {
            if (state != 29 && state != 30 && state != 24 && state != 25 && state != 26 && state != 27) {
                hurtTarget = this.hero;
                hurtState = 15;
            } else {
                hurtTarget = this.hero;
                hurtState = 28;
            }
        } else {
            hurtTarget = this.hero;
            hurtState = 21;
        }
        hurtTarget.setState(hurtState);
        // The hurt state's image, size and x-anchor slots are overwritten from the chosen variant,
        // so the shared Hero tables for that state change for every later use. The anchor array is
        // reallocated because variants can differ in length.
        imgHero[this.hero.state] = imgMenu[Hero.variant];
        System.arraycopy(this.hero.variantSizes[Hero.variant], 0, Hero.sizes[this.hero.state], 0, 2);
        Hero.anchor[this.hero.state] = new byte[this.hero.xAnchors[Hero.variant].length];
        System.arraycopy(this.hero.xAnchors[Hero.variant], 0, Hero.anchor[this.hero.state], 0, this.hero.xAnchors[Hero.variant].length);
        this.hero.frame = 0;
        this.hero.delay();
    }

    /**
     * Called per frame to turn touch flags into damage. The hero's own live count is only tested
     * here, not reduced.
     */
    private void checkDeath()
    {
        // no hit checks while already hurt or dead
        if (hero.state != 13 && hero.state != 15 && hero.state != 21 && hero.state != 28) {
            boolean touched = false;
            // While the hero blinks after a hit, no flags are read or cleared here.
            if (!hero.blink) {
                for (int i = 0; i < enemies.size(); i++) {
                    anim = (Animation) enemies.elementAt(i);
                    touched |= anim.touched;
                    // Flags are reset as they are read, so a single contact registers once per
                    // check.
                    anim.touched = false;
                }
                for (int i = 0; i < platforms.size(); i++) {
                    actor = (Actor) platforms.elementAt(i);
                    touched |= actor.touched;
                    actor.touched = false;
                }
                // the hero's own shots do not hurt him
                for (int i = 0; i < bullets.size(); i++) {
                    bullet = (Projectile) bullets.elementAt(i);
                    if (!bullet.fromHero) {
                        touched |= bullet.touched;
                        bullet.touched = false;
                    }
                }
                // With live above 0 the hero only blinks and takes the hurt pose. At 0 or below,
                // live is clamped to 0, music is released and the hero enters state 13, which the
                // outer test then keeps out of further hit checks.
                if (touched) {
                    if (hero.live > 0) {
                        hero.blink = true;
                        hero.blinkStart = System.currentTimeMillis();
                        recoverFromHit(hero.state);
                        return;
                    }
                    hero.live = 0;
                    hero.updateAttackKind();
                    if (hero.state != 13) {
                        try {
                            bgmPlayer.deallocate();
                        } catch (Exception ex) {}
                    }
                    hero.advanceFrame(hero.state, 13);
                    hero.setState(13);
                }
            }
        }
    }

    /**
     * Updates every platform and records whether any of them holds the hero. States 17 to 23 need
     * a hold (poolX) and states 24 to 30 need a timer (poolY) while there is no floor under the
     * hero. For example, platforms reporting holds of -1 and 3 leave poolX at 3, so a hero in
     * state 17 stays put.
     */
    private void checkPlatforms()
    {
        poolX = -1;
        poolY = -1;
        for (int i = 0; i < platforms.size(); i++) {
            actor = (Actor) platforms.elementAt(i);
            if (actor != null) {
                actor.update();
            }
            if (actor.hold != -1) {
                poolX = actor.hold;
            }
            if (actor.timer != -1) {
                poolY = actor.timer;
            }
        }
        // start falling when there is no ground below and nothing left to hold on to
        if (!hero.collidesWithFloor(hero.state, hero.direction, hero.jumping, 0, 0, Hero.sizes[hero.state][0], Hero.sizes[hero.state][1]) && (poolX == -1 && (hero.state == 18 || hero.state == 17
                || hero.state == 19 || hero.state == 20 || hero.state == 21 || hero.state == 23 || hero.state == 22) || poolY == -1 && (hero.state == 24
                || hero.state == 25 || hero.state == 26 || hero.state == 27 || hero.state == 28 || hero.state == 30 || hero.state == 29))) {
            // previous keeps the height at which the fall began.
            hero.advanceFrame(hero.state, 10);
            hero.setState(10);
            hero.previous = hero.posY;
            hero.delay();
        }
    }

    /**
     * Each drop-table entry is {item id, chance in percent}. A chance of 100 always drops;
     * otherwise roll is 0 to 99, so a chance of 30 drops on rolls 0 to 29, about 30 times in 100.
     */
    public final void spawnDrops(int table, int x, int y)
    {
        for (byte entry = 0; entry < dropTables[table].length; entry++) {
            int roll = Math.abs(random.nextInt() % 100);
            if (dropTables[table][entry][1] == 100 || dropTables[table][entry][1] != 100 && roll < dropTables[table][entry][1]) {
                for (byte group = 0; group < dropGroups.length; group++) {
                    for (byte slot = 0; slot < dropGroups[group].length; slot++) {
                        // Items already collected are not dropped again.
                        if (dropTables[table][entry][0] == dropGroups[group][slot] && !isCollected(group, dropGroups[group][slot])) {
                            try {
                                // The pickup is centred horizontally on x with its bottom edge on
                                // y. If the constructor throws, that drop is skipped.
                                pickups.addElement(new Pickup(x - Pickup.sizes[group][0] / 2, y - Pickup.sizes[group][1], group, dropGroups[group][slot]));
                                // Leaves only the slot loop; since each id is in one group, an
                                // entry yields at most one pickup.
                                break;
                            } catch (Exception ex) {}
                        }
                    }
                }
            }
        }
    }

    /**
     * First picks the attack variant and the state to return to after the attack. Keys 53
     * (KEY_NUM5), -5 and 20 then start a melee attack, key 57 (KEY_NUM9) may fire a shot, and any
     * other key does nothing more.
     */
    private void handleActionKey(int state, int keyCode)
    {
        switch (state) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 17:
            case 18:
            case 24:
            case 25:
                Hero.attackVariant = Hero.standAttackVariant;
                this.hero.frame = 0;
                break;
            case 2:
            case 14:
            case 19:
            case 26:
                Hero.attackVariant = Hero.crouchAttackVariant;
                break;
            case 6:
            case 7:
            case 10:
                Hero.attackVariant = Hero.airAttackVariant;
                break;
            default:
                break;
        }
        Hero target;
        byte returnState;
        // Moving states return to their resting state: 1 to 0, 4 to 3, 18 to 17 and 25 to 24.
        if (state == 1) {
            target = this.hero;
            returnState = 0;
        } else if (state == 4) {
            target = this.hero;
            returnState = 3;
        } else if (state == 18) {
            target = this.hero;
            returnState = 17;
        } else if (state == 25) {
            target = this.hero;
            returnState = 24;
        } else {
            target = this.hero;
            returnState = (byte) state;
        }
        target.attackReturnState = returnState;
        if (keyCode != 53 && keyCode != -5 && keyCode != 20) {
            // key 9 fires the current weapon if there is energy for it
            if (keyCode == 57 && this.hero.energy - Projectile.cost[this.hero.weapon] >= 0 && ((this.hero.state == 10 || this.hero.state == 6
                    || this.hero.state == 7) && Projectile.airUsable[this.hero.weapon] == 1
                    || this.hero.state != 10 && this.hero.state != 6 && this.hero.state != 7) && weaponEnabled && blockWait) {
                Entity entity;
                byte newState;
                // Moving states are snapped to their resting state by direct assignment, without
                // setState or advanceFrame.
                if (this.hero.state == 1) {
                    entity = this.hero;
                    newState = 0;
                    entity.state = newState;
                } else if (this.hero.state == 4) {
                    entity = this.hero;
                    newState = 3;
                    entity.state = newState;
                } else if (this.hero.state == 18) {
                    entity = this.hero;
                    newState = 17;
                    entity.state = newState;
                } else if (this.hero.state == 25) {
                    entity = this.hero;
                    newState = 24;
                    entity.state = newState;
                }
                this.hero.frame = 0;
                this.hero.energy -= Projectile.cost[this.hero.weapon];
                prevTime = System.currentTimeMillis();
                blockWait = false;
                Vector list;
                Projectile shot;
                if (this.hero.direction == 1) {
                    list = this.bullets;
                    // The shot's size and position use Hero.sizes for the state passed in, not the
                    // snapped state. With hero.direction 1 the shot is centred on the hero and
                    // given FACING_LEFT; otherwise it is shifted left by the weapon's frame width
                    // and given FACING_RIGHT.
                    shot = new Projectile(true, this.hero.posX + Hero.sizes[state][0] / 2 - Projectile.widths[this.hero.weapon] / 2,
                            this.hero.posY + Hero.sizes[state][1] / 2 - Projectile.heights[this.hero.weapon] / 2, this.hero.weapon, FACING_LEFT);
                } else {
                    list = this.bullets;
                    shot = new Projectile(true, this.hero.posX - Projectile.frameWidths[this.hero.weapon] + Hero.sizes[state][0] / 2 + Projectile.widths[this.hero.weapon] / 2,
                            this.hero.posY + Hero.sizes[state][1] / 2 - Projectile.heights[this.hero.weapon] / 2, this.hero.weapon, FACING_RIGHT);
                }
                list.addElement(shot);
            }
            return;
        }
        Hero attacker;
        int attackState;
        // The melee state follows the state family: 20 for states 17 to 19, 27 for 24 to 26, and 5
        // for all others.
        if (state != 17 && state != 18 && state != 19) {
            if (state != 24 && state != 25 && state != 26) {
                attacker = this.hero;
                attackState = 5;
            } else {
                attacker = this.hero;
                attackState = 27;
            }
        } else {
            attacker = this.hero;
            attackState = 20;
        }
        attacker.setState(attackState);
        // The attack state's anchor slot points at the attackAnchors row itself rather than a
        // copy.
        Hero.anchor[this.hero.state] = this.hero.attackAnchors[Hero.attackVariant][this.hero.attackIndex];
        this.hero.lastFrame = this.hero.frame;
        this.hero.frame = 0;
    }

    private void moveHorizontal(int keyCode)
    {
        // Key code -3 gives direction -1; every other key gives 1.
        this.hero.direction = (byte) (keyCode == -3 ? -1 : 1);
        hasLookEquipped = true;
        this.hero.jumping = 1;
        Hero target;
        int nextState;
        // A wall ahead leaves the hero idle in state 0. map.tileType is read only after this wall
        // test.
        if (!this.hero.collidesWithWall(this.hero.state, this.hero.direction, this.hero.jumping, this.hero.speed, 0, Hero.sizes[this.hero.state][0], Hero.sizes[this.hero.state][1])) {
            if (map.tileType != 0) {
                if (map.tileType != TileMap.RAMP_LEFT_LOW && map.tileType != TileMap.RAMP_LEFT_HIGH) {
                    if (map.tileType != TileMap.RAMP_RIGHT_LOW && map.tileType != TileMap.RAMP_RIGHT_HIGH) {
                        // A tile type that is neither 0 nor a ramp stops the move with no state
                        // change.
                        return;
                    }
                    // Until the hero's edge has crossed edgeMargin into the ramp tile, the map
                    // only scrolls sideways.
                    if (this.hero.rightEdge < this.hero.tileColumn * TileMap.tileWidth + this.hero.edgeMargin) {
                        this.hero.slopeTile = map.tileType;
                        this.hero.advanceFrame(this.hero.state, 1);
                        map.scroll(this.hero, this.hero.direction * this.hero.speed, 0);
                        return;
                    }
                    this.hero.moveTo(this.hero.state, this.hero.posX + this.hero.direction * this.hero.speed, this.hero.posY);
                    // The vertical scroll puts the hero's feet, at the height of state 4, on
                    // slopeBaseY. For example, slopeBaseY 100, posY 60 and height 32 give a scroll
                    // of 8.
                    map.scroll(this.hero, this.hero.direction * this.hero.speed, this.hero.slopeBaseY - this.hero.posY - Hero.sizes[4][1]);
                    this.hero.slopeTile = map.tileType;
                    this.hero.advanceFrame(this.hero.state, 1);
                    target = this.hero;
                    nextState = 4;
                } else {
                    if (this.hero.leftEdge >= (this.hero.tileColumn + 1) * TileMap.tileWidth - this.hero.edgeMargin) {
                        this.hero.slopeTile = map.tileType;
                        this.hero.advanceFrame(this.hero.state, 1);
                        map.scroll(this.hero, this.hero.direction * this.hero.speed, 0);
                        return;
                    }
                    this.hero.moveTo(this.hero.state, this.hero.posX + this.hero.direction * this.hero.speed, this.hero.posY);
                    map.scroll(this.hero, this.hero.direction * this.hero.speed, this.hero.slopeBaseY - this.hero.posY - Hero.sizes[4][1]);
                    this.hero.slopeTile = map.tileType;
                    target = this.hero;
                    nextState = 4;
                }
            } else {
                if (!this.hero.collidesWithFloor(this.hero.state, this.hero.direction, this.hero.jumping, this.hero.speed, 0, Hero.sizes[this.hero.state][0],
                        Hero.sizes[this.hero.state][1])) {
                    // walked off an edge inside the map: fall
                    if (this.hero.leftEdge >= 0 && this.hero.rightEdge < map.width) {
                        this.hero.advanceFrame(this.hero.state, 10);
                        map.scroll(this.hero, this.hero.direction * this.hero.speed, 0);
                        this.hero.setState(10);
                        this.hero.previous = this.hero.posY;
                        this.hero.delay();
                        return;
                    }
                    this.hero.advanceFrame(this.hero.state, 1);
                    map.scroll(this.hero, this.hero.direction * this.hero.speed, 0);
                    return;
                }
                if (map.tileType != 0) {
                    if (map.tileType != TileMap.RAMP_LEFT_LOW && map.tileType != TileMap.RAMP_LEFT_HIGH) {
                        if (map.tileType != TileMap.RAMP_RIGHT_LOW && map.tileType != TileMap.RAMP_RIGHT_HIGH) {
                            return;
                        }
                        // On a right ramp the hero steps onto the slope while his right edge, less
                        // edgeMargin, is still inside the next tile column; otherwise he keeps his
                        // state and only scrolls.
                        if (this.hero.rightEdge - this.hero.edgeMargin < (this.hero.tileColumn + 1) * TileMap.tileWidth) {
                            this.hero.moveTo(this.hero.state, this.hero.posX + this.hero.direction * this.hero.speed, this.hero.posY);
                            this.hero.slopeTile = map.tileType;
                            this.hero.advanceFrame(this.hero.state, 1);
                            this.hero.setState(4);
                            map.scroll(this.hero, this.hero.direction * this.hero.speed, this.hero.slopeBaseY - this.hero.posY - Hero.sizes[4][1]);
                            return;
                        }
                        this.hero.slopeTile = map.tileType;
                        this.hero.advanceFrame(this.hero.state, this.hero.state);
                        map.scroll(this.hero, this.hero.direction * this.hero.speed, 0);
                        return;
                    }
                    if (this.hero.rightEdge < this.hero.tileColumn * TileMap.tileWidth + Hero.sizes[this.hero.state][0] - this.hero.edgeMargin) {
                        this.hero.slopeTile = map.tileType;
                        this.hero.advanceFrame(this.hero.state, 1);
                        map.scroll(this.hero, this.hero.direction * this.hero.speed, 0);
                        return;
                    }
                    this.hero.moveTo(this.hero.state, this.hero.posX + this.hero.direction * this.hero.speed, this.hero.posY);
                    map.scroll(this.hero, this.hero.direction * this.hero.speed, this.hero.slopeBaseY - this.hero.posY - Hero.sizes[4][1]);
                    this.hero.slopeTile = map.tileType;
                    this.hero.advanceFrame(this.hero.state, 1);
                    target = this.hero;
                    nextState = 4;
                } else {
                    if (!this.hero.isStuck()) {
                        this.hero.advanceFrame(this.hero.state, 1);
                        this.hero.setState(1);
                        map.scroll(this.hero, this.hero.direction * this.hero.speed, 0);
                        // A room change needs the hero to be at least half his width past either
                        // map edge and a door to be active. For example, with a width of 24, a
                        // posX of -12 or less counts as leaving on the left.
                        if (this.hero.posX > -Hero.sizes[this.hero.state][0] / 2 && this.hero.posX < map.width - Hero.sizes[this.hero.state][0] / 2
                                || Actor.activeDoor == -1) {
                            return;
                        }
                        // left the map through a door: load the room it leads to
                        currentRoom = (byte) Actor.doors[Actor.activeDoor][7];
                        Hero.entryPoint = Actor.doors[Actor.activeDoor][8];
                        releaseResources();
                        handleActionKey(currentRoom, Hero.entryPoint);
                        leaveRoom();
                        gameState = 4;
                        initLevel();
                        enterRoom();
                        return;
                    }
                    // isStuck true: the hero stays idle.
                    this.hero.advanceFrame(this.hero.state, 0);
                    target = this.hero;
                    nextState = 0;
                }
            }
        } else {
            this.hero.advanceFrame(this.hero.state, 0);
            target = this.hero;
            nextState = 0;
        }
        target.setState(nextState);
    }

    private void updateFireReady()
    {
        // Cooldowns are in tenths of a second: a cooldown of 3 re-enables fire once more than 300
        // ms have passed since the shot.
        if (!blockWait && System.currentTimeMillis() - prevTime > Projectile.cooldowns[hero.weapon] * 100) {
            blockWait = true;
        }
    }

    // Replaces every stored timestamp t with now - t.
    private void shiftTimers()
    {
        // Applying this twice shifts each timestamp by the time between the calls. For example, t
        // = 1000 at a first call at 5000 becomes 4000; a second call at 9000 gives 5000, which is
        // 1000 plus the 4000 ms gap, so timers ignore that gap.
        bossTime = System.currentTimeMillis() - bossTime;
        popupTime = System.currentTimeMillis() - popupTime;
        prevTime = System.currentTimeMillis() - prevTime;
        hitTime = System.currentTimeMillis() - hitTime;
        elapsedTime = System.currentTimeMillis() - elapsedTime;
        // The byte counters assume fewer than 128 enemies, shots and platforms; beyond that the
        // index wraps negative.
        byte enemyIndex = 0;
        while (true) {
            byte current = enemyIndex;
            if (enemyIndex >= enemies.size()) {
                break;
            }
            anim = (Animation) enemies.elementAt(current);
            if (anim != null) {
                anim.moveTime = System.currentTimeMillis() - anim.moveTime;
                anim.attackTime = System.currentTimeMillis() - anim.attackTime;
                anim.hurtTime = System.currentTimeMillis() - anim.hurtTime;
                anim.spawnTime = System.currentTimeMillis() - anim.spawnTime;
                anim.deathTime = System.currentTimeMillis() - anim.deathTime;
            }
            enemyIndex = (byte) (current + 1);
        }
        byte bulletIndex = 0;
        while (true) {
            byte current = bulletIndex;
            if (bulletIndex >= bullets.size()) {
                break;
            }
            bullet = (Projectile) bullets.elementAt(current);
            if (bullet != null) {
                bullet.spawnTime = System.currentTimeMillis() - bullet.spawnTime;
            }
            bulletIndex = (byte) (current + 1);
        }
        byte platformIndex = 0;
        while (true) {
            byte current = platformIndex;
            if (platformIndex >= platforms.size()) {
                break;
            }
            actor = (Actor) platforms.elementAt(current);
            if (actor != null) {
                actor.lastTime = System.currentTimeMillis() - actor.lastTime;
            }
            platformIndex = (byte) (current + 1);
        }
        for (int i = 0; i < pickups.size(); i++) {
            pickup = (Pickup) pickups.elementAt(i);
            if (pickup != null) {
                pickup.spawnTime = System.currentTimeMillis() - pickup.spawnTime;
            }
        }
        hero.attackTime = System.currentTimeMillis() - hero.attackTime;
        hero.blinkStart = System.currentTimeMillis() - hero.blinkStart;
    }

    // keys 1 and 3 choose a diagonal jump to the left or right
    private void handleDiagonalKey(int keyCode)
    {
        // 49 and 51 are KEY_NUM1 and KEY_NUM3.
        if (keyCode == 49) {
            hero.direction = -1;
            hasLookEquipped = true;
        }
        if (keyCode == 51) {
            hero.direction = 1;
            hasLookEquipped = true;
        }
    }

    /**
     * jumping is set to -1 before the collision tests, which receive it as an argument. The tests
     * use the jump state's box raised by the current jump offset. If the box is blocked, endJump
     * puts the hero back in a ground state instead.
     */
    private void jump(int state)
    {
        hero.jumping = -1;
        hero.delay();
        GameCanvas target;
        if (!hasLookEquipped) {
            // A straight jump records previous, the height where the jump began; the sideways
            // branch does not.
            if (!hero.collidesWithFloor(6, hero.direction, hero.jumping, 0, Math.abs(hero.currentOffsetY[hero.jump]), Hero.sizes[6][0], Hero.sizes[6][1])) {
                hero.advanceFrame(hero.state, 6);
                hero.setState(6);
                hero.previous = hero.posY;
                return;
            }
            target = this;
        } else if (!hero.collidesWithFloor(7, hero.direction, hero.jumping, 0, Math.abs(hero.currentOffsetY[hero.jump]), Hero.sizes[7][0], Hero.sizes[7][1])) {
            // A sideways jump must also pass a wall test at airSpeed[0].
            if (!hero.collidesWithWall(7, hero.direction, hero.jumping, hero.airSpeed[0], Math.abs(hero.currentOffsetY[hero.jump]), Hero.sizes[7][0], Hero.sizes[7][1])) {
                hero.advanceFrame(hero.state, 7);
                hero.setState(7);
                return;
            }
            target = this;
        } else {
            target = this;
        }
        target.endJump(state);
    }

    /**
     * Moving states settle into their resting state (0 and 1 to 0, 3 and 4 to 3, 17 and 18 to 17),
     * and any other state is kept. fireToggle is cleared as well.
     */
    private void endJump(int state)
    {
        Hero target;
        int nextState;
        if (state != 1 && state != 0) {
            if (state != 4 && state != 3) {
                if (state != 18 && state != 17) {
                    this.hero.advanceFrame(this.hero.state, state);
                    target = this.hero;
                    nextState = state;
                } else {
                    this.hero.advanceFrame(this.hero.state, 17);
                    target = this.hero;
                    nextState = 17;
                }
            } else {
                this.hero.advanceFrame(this.hero.state, 3);
                target = this.hero;
                nextState = 3;
            }
        } else {
            this.hero.advanceFrame(this.hero.state, 0);
            target = this.hero;
            nextState = 0;
        }
        target.setState(nextState);
        fireToggle = false;
    }

    private void clearScreen(Graphics g, int color)
    {
        // The clip is reset first so the fill covers the whole screen whatever clip an earlier
        // draw left.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the cropW by cropH region at (imgX, imgY) of img with its top-left at (screenX,
     * screenY). Only FACING_LEFT draws the image unflipped; any other facing goes to drawMirrored.
     */
    public final void drawSprite(Graphics g, Image img, int imgX, int imgY, int cropW, int cropH, int facing, int screenX, int screenY)
    {
        if (facing == FACING_LEFT) {
            // clip at the bottom edge of the visible map area
            g.setClip(screenX, screenY, cropW, screenY + cropH <= -map.offsetY + screenHeight ? cropH : -map.offsetY + screenHeight - screenY);
            // Offsetting the whole image by (imgX, imgY) lets the clip show only the wanted
            // region; anchor 0 is treated as TOP|LEFT.
            g.drawImage(img, screenX - imgX, screenY - imgY, 0);
        } else {
            drawMirrored(g, img, imgX, imgY, cropW, cropH, screenX, screenY, facing);
        }
        // The full-screen clip is restored so later draws are not limited by this sprite's clip.
        g.setClip(0, 0, screenWidth, screenHeight);
    }
}
