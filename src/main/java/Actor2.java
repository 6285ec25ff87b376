/*
 * Runs one enemy actor as a per-tick state machine. update first calls updateCombat, which settles
 * hits between this actor, the hero and the hero's hazards and handles death, experience, level
 * gain and boss-clear bookkeeping; it then steps the current state, which can move the actor
 * inside a range built from its spawn point, spawn Hazard projectiles or chase the hero. Static
 * tables are shared by all actors: spawnData, statData and configData rows are picked by
 * spawnIndex, while sizes, frameIndices, frameRects and the box tables are picked by typeIndex.
 * draw reads the same state and frame counters to choose a sprite. Frame pacing, delayed state
 * changes and the respawn wait all share the timing and stateTime pair, so each state change
 * clears timing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * State values handled here: 6 waits for the hero, 0 plays its frames once and then moves to 2 or
 * 1, 1 moves, 2 attacks, 3 plays its frames once and then returns to 6 or ends in 7, 4 is the
 * death animation, 5 the hurt animation and 10 waits to respawn. State 7 has no update case and is
 * never drawn, so an actor that reaches it stays inert.
 */
public final class Actor2 extends Entity {
	/**
	 * Number of actor types; sizes, frameIndices, experienceValues and the per-type image arrays
	 * all have this many rows.
	 */
	public static byte typeCount = 11;
	/**
	 * Indexed [typeIndex][state] for states 0 to 5; draw returns before reaching this array in
	 * states 6, 7 and 10.
	 */
	public static Image[][] stateImages = new Image[typeCount][6];
	/**
	 * Static, so the constructor of each new actor overwrites it for every actor.
	 */
	public static Player2 hero;
	public static TileMap map;
	public int typeIndex;
	public int spawnIndex;
	public static Image[] weaponImages = new Image[typeCount];
	/**
	 * Set while a timed wait is running; stateTime holds its start in milliseconds.
	 */
	public boolean timing;
	public long stateTime;
	/**
	 * targetSet, randomOffset, targetX and targetY hold the wander goal used only by movement
	 * behavior 5.
	 */
	public boolean targetSet;
	public int randomOffset;
	public int targetX;
	public int targetY;
	/**
	 * Counts how often this spawn has come back, checked against configData[12]; resetToSpawn
	 * leaves it, so the limit holds across respawns.
	 */
	public byte repeatCount;
	/**
	 * State and frame captured at death; while in state 4, draw shows this fixed pose instead of a
	 * state-4 image.
	 */
	public byte deathState, deathFrame;
	/**
	 * Probe rectangle written by setHitBox: the actor's box shifted one step, read by the wall and
	 * floor checks.
	 */
	public int hitLeft, hitRight, hitTop, hitBottom;
	/**
	 * While hurt is set, updateCombat skips the hazard and hero-attack checks, so one hit cannot
	 * land on every tick.
	 */
	public boolean hurt;
	public long hurtTime;
	/**
	 * In tenths of a second: 10 gives 1000 ms of hit immunity.
	 */
	public static byte hurtDuration = 10;
	/**
	 * Cleared by each shooting attempt in tryShoot and restored attackDelay tenths later, whether
	 * or not a shot was fired.
	 */
	public boolean attackReady = true;
	/**
	 * Cleared when a shot is fired; while false, state 1 does nothing until updateReady reports
	 * the projectile's pause has passed.
	 */
	public boolean shotPauseOver = true;
	public long lastShotTime, lastAttackTime;
	public boolean hitHero;
	/**
	 * Both in tenths of a second: attackDelay 50 is 5000 ms between shooting attempts, and
	 * chargeTime 30 is a 3000 ms charge window.
	 */
	public static byte attackDelay = 50, chargeTime = 30;
	public boolean charging = false;
	public long chargeStart;
	/**
	 * Percent chance, rolled once per charge in updateCharge, that chargeChoice becomes 0.
	 */
	public static byte chargeChance = 40;
	/**
	 * 1 lets the undetected movement branch keep moving during a charge; 0 holds the actor still,
	 * and for behavior 3 also pins frameIndex at 0.
	 */
	public byte chargeChoice = 1;
	public boolean choiceMade;
	/**
	 * hurtState and hurtFrame are the pose shown while hurt; resumeState and resumeFrame are where
	 * the hurt animation hands control back.
	 */
	public byte hurtFrame, resumeFrame, resumeState, hurtState;
	/**
	 * Per spawn: [0] x, [1] y, [2] starting facing (0 means left) and [3] the index used for drops
	 * and experienceValues.
	 */
	public static short[][] spawnData;
	/**
	 * Per spawn: [0] starting health, [1] starting mana, [2] maxHealth, [3] maxMana, [4]
	 * baseAttack, [5] baseDefense.
	 */
	public static short[][] statData;
	/**
	 * Per spawn: [0] kind, [1] movement behavior, [2] chase flag, [3] step size, [4] frame delay
	 * in tenths, [5] and [6] x and y bounds ([5] is a wander radius for behavior 5), [7] to [10]
	 * detection margins, [11] trigger mode, [12] repeat limit, [13] respawn delay in seconds, [17]
	 * shooting flag, [18] projectile type.
	 */
	public static short[][] configData;
	/**
	 * Source rectangles in the sprite sheet, indexed [type][state][entry from frameIndices].
	 */
	public static byte[][][][] frameRects;
	/**
	 * Width and height per type; every box below is mirrored inside this width when the actor
	 * faces left.
	 */
	public static byte[][] sizes = {{49,54},{44,46},{30,42},{17,21},{30,40},{35,50},{47,42},{66,61},{12,12},{30,25},{26,26}};
	/**
	 * Indexed by spawnData[..][3], not by typeIndex, and added to hero.experience when the actor
	 * dies.
	 */
	public static short[] experienceValues = {50,500,5,2,15,100,10,500,15,20,25};
	/**
	 * Per type and state, the list of frameRects entries stepped through by the frameIndex counter.
	 * In states 4 and 5 the -1 entries make draw skip that step, so the sprite blinks.
	 */
	public static byte[][][] frameIndices = {{{0,1,2},{0,1,2,1,0},{5,4,3,2,1,0},{2,1,0},{1,-1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1},{1,-1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1}},{{0,1,2,3,4,5,6,7,8,9,10},{0,1,2,3,4,5},{},{10,9,8,7,6,5,4,3,2,1,0},{1,-1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1},{1,-1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1}},{{},{2,1,0},{},{},{1,-1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1},{1,-1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1}},{{},{0,1,2,3,4,5,6,7},{},{},{1,-1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1},{1,-1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1}},{{},{0},{3,3,3,2,1,0,1,2},{},{1,-1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1},{1,-1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1}},{{},{0,1,2,3,4,5,6,7,8},{},{},{0,1,1,1,1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1},{1,-1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1}},{{},{5,4,3,2,1,0},{1,1,1,1,1,1,1,1,0,0,0},{},{1,-1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1},{1,-1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1}},{{},{2,1,0},{5,5,5,5,5,4,3,2,1,0},{},{0,-1,0,-1,0,-1,0,-1,0,-1,0,-1,0,-1},{1,-1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1}},{{},{0,1,2,3,4,5,6,7},{},{},{1,-1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1},{1,-1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1}},{{},{5,4,3,2,1,0},{},{},{1,-1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1},{1,-1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1}},{{},{1,1,0,0},{},{},{1,-1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1},{1,-1,1,-1,1,-1,1,-1,1,-1,1,-1,1,-1}}};
	/**
	 * [type][state][frame][0] is copied into configData[3] on each state-1 tick, so each moving
	 * frame can have its own step size.
	 */
	public static byte[][][][] velocities;
	/**
	 * Body boxes {x, y, w, h} relative to the top-left corner for a right-facing sprite; when
	 * facing left x becomes width - x - w.
	 */
	public static byte[][][][] hurtBoxes;
	/**
	 * Strike boxes for state 2, used only by types whose weaponBoxes row is null.
	 */
	public static byte[][][][] attackBoxes;
	/**
	 * Source rectangles in weaponImages, indexed by a weaponFrames value.
	 */
	public static byte[][][] weaponSrc;
	public static byte[][][] weaponBoxes;
	/**
	 * Indexed [type][raw frameIndex], not through frameIndices; -1 means no weapon is drawn or
	 * checked on that step.
	 */
	public static byte[][] weaponFrames;
	
	/**
	 * health and mana come from statData at construction only; resetToSpawn leaves them
	 * alone. They are restored when the death animation ends.
	 */
	public Actor2(final int typeIndex, final int spawnIndex) {
		// Both statics are refreshed from the game on each construction, so actors built for a
		// zone share that zone's hero and map.
		Actor2.hero = Entity.game.hero;
		Actor2.map = Entity.game.currentZone;
		this.typeIndex = typeIndex;
		this.spawnIndex = spawnIndex;
		this.health = Actor2.statData[spawnIndex][0];
		this.mana = Actor2.statData[spawnIndex][1];
		this.resetToSpawn();
	}
	
	/**
	 * Returns the actor to its spawn row: position, facing, stats other than health and mana, and
	 * every per-life flag. It is called by the constructor and when the state-10 wait ends.
	 */
	private void resetToSpawn() {
		this.posX = Actor2.spawnData[this.spawnIndex][0];
		this.posY = Actor2.spawnData[this.spawnIndex][1];
		if (Actor2.spawnData[this.spawnIndex][2] == 0) {
			this.scaleX = -1;
		} else {
			this.scaleX = 1;
		}
		// Vertical direction starts toward the y bound: with bound 200 and spawn y 120, scaleY is
		// 1 and the actor first moves down.
		if (Actor2.configData[this.spawnIndex][6] >= Actor2.spawnData[this.spawnIndex][1]) {
			this.scaleY = 1;
		} else {
			this.scaleY = -1;
		}
		this.maxHealth = Actor2.statData[this.spawnIndex][2];
		this.maxMana = Actor2.statData[this.spawnIndex][3];
		this.baseAttack = Actor2.statData[this.spawnIndex][4];
		this.baseDefense = Actor2.statData[this.spawnIndex][5];
		this.timing = false;
		this.targetSet = false;
		this.hurt = false;
		this.attackReady = true;
		this.frameIndex = 0;
		this.deathState = 0;
		this.deathFrame = 0;
		this.charging = false;
		this.chargeChoice = 1;
		this.choiceMade = false;
		this.shotPauseOver = true;
		// Kinds 0 to 2 start hidden and wait for a trigger (state 6); kinds 3 and 4 start moving
		// (state 1). Any other kind keeps its current state.
		switch (Actor2.configData[this.spawnIndex][0]) {
		case 0:
		case 1:
		case 2:
			this.state = 6;
			break;
		case 3:
		case 4:
			this.state = 1;
			break;
		}
	}
	
	/**
	 * Draws nothing in states 6, 7 and 10 or on a step whose frameIndices entry is -1. Positions
	 * are world coordinates shifted by the map offset, and any exception from a table miss is
	 * printed and that frame is skipped instead of being thrown to the caller.
	 */
	public final void draw(final Graphics graphics) {
		if (this.state == 6 || this.state == 7 || this.state == 10) {
			return;
		}
		try {
			// States 4 and 5 have -1 on every other step, which produces the blinking.
			if (Actor2.frameIndices[this.typeIndex][this.state][this.frameIndex] == -1) {
				return;
			}
			// While hurt, frameIndex only steps through the state-5 blink list; the picture comes
			// from the pose saved in hurtState and hurtFrame.
			if (this.state == 5) {
				if (Actor2.stateImages[this.typeIndex][this.state] != null) {
					return;
				}
				// The weapon is drawn first, so the body overlaps it, and only when the hit came
				// during an attack.
				if (Actor2.weaponImages[this.typeIndex] != null && this.hurtState == 2 && Actor2.weaponFrames[this.typeIndex][this.hurtFrame] != -1) {
					Entity.game.drawSprite(graphics, Actor2.weaponImages[this.typeIndex], Actor2.sizes[this.typeIndex][0], Actor2.weaponSrc[this.typeIndex][Actor2.weaponFrames[this.typeIndex][this.hurtFrame]], Entity.toDirection(this.scaleX), this.posX + Actor2.map.offsetX, this.posY + Actor2.map.offsetY);
				}
				try {
					Entity.game.drawSprite(graphics, Actor2.stateImages[this.typeIndex][this.hurtState], Actor2.sizes[this.typeIndex][0], Actor2.frameRects[this.typeIndex][this.hurtState][Actor2.frameIndices[this.typeIndex][this.hurtState][this.hurtFrame]], Entity.toDirection(this.scaleX), this.posX + Actor2.map.offsetX, this.posY + Actor2.map.offsetY);
					return;
				} catch (Exception ex) {
					ex.printStackTrace();
					return;
				}
			}
			// The condition reduces to state 4 with no state-4 image; the frozen death pose is
			// drawn from deathState and deathFrame.
			if (this.state == 4 && (this.state != 4 || Actor2.stateImages[this.typeIndex][this.state] == null)) {
				Entity.game.drawSprite(graphics, Actor2.stateImages[this.typeIndex][this.deathState], Actor2.sizes[this.typeIndex][0], Actor2.frameRects[this.typeIndex][this.deathState][Actor2.frameIndices[this.typeIndex][this.deathState][this.deathFrame]], Entity.toDirection(this.scaleX), this.posX + Actor2.map.offsetX, this.posY + Actor2.map.offsetY);
				return;
			}
			// Drawn before the body so that the body sprite covers the weapon where they overlap.
			if (Actor2.weaponImages[this.typeIndex] != null && this.state == 2 && Actor2.weaponFrames[this.typeIndex][this.frameIndex] != -1) {
				Entity.game.drawSprite(graphics, Actor2.weaponImages[this.typeIndex], Actor2.sizes[this.typeIndex][0], Actor2.weaponSrc[this.typeIndex][Actor2.weaponFrames[this.typeIndex][this.frameIndex]], Entity.toDirection(this.scaleX), this.posX + Actor2.map.offsetX, this.posY + Actor2.map.offsetY);
			}
			try {
				Entity.game.drawSprite(graphics, Actor2.stateImages[this.typeIndex][this.state], Actor2.sizes[this.typeIndex][0], Actor2.frameRects[this.typeIndex][this.state][Actor2.frameIndices[this.typeIndex][this.state][this.frameIndex]], Entity.toDirection(this.scaleX), this.posX + Actor2.map.offsetX, this.posY + Actor2.map.offsetY);
			} catch (Exception ex2) {
				ex2.printStackTrace();
				return;
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when a projectile should be spawned. In that case mana has already
	 * been reduced by the projectile's manaCost, which serves as the budget for further shots.
	 */
	private boolean tryShoot() {
		boolean shot = false;
		// Shooting needs configData[17] equal to 1, attackReady, a hero whose vertical span
		// overlaps the spawn row's span (spawn y, not the current y), and a hero centre on the
		// side the actor faces. Example: an actor at x 100 with width 44 has its centre at 122, so
		// when facing left a hero centred at 90 qualifies.
		if (Actor2.configData[this.spawnIndex][17] == 1 && this.attackReady && Actor2.hero.posY + Player2.stateSizes[Actor2.hero.state][1] >= Actor2.spawnData[this.spawnIndex][1] && Actor2.spawnData[this.spawnIndex][1] + Actor2.sizes[this.typeIndex][1] >= Actor2.hero.posY && (this.scaleX == -1 && Actor2.hero.posX + Player2.stateSizes[Actor2.hero.state][0] / 2 < this.posX + Actor2.sizes[this.typeIndex][0] / 2 || (this.scaleX == 1 && Actor2.hero.posX + Player2.stateSizes[Actor2.hero.state][0] / 2 > this.posX + Actor2.sizes[this.typeIndex][0] / 2))) {
			this.attackReady = false;
			this.lastAttackTime = System.currentTimeMillis();
			// The value is one of 0 to 8, and only 6, 7 and 8 fire, so about one attempt in three
			// shoots. A failed roll still costs the attackDelay wait.
			if (Math.abs(Entity.game.random.nextInt() % 9) >= 6 && this.mana - Hazard.manaCost[Actor2.configData[this.spawnIndex][18]] >= 0) {
				this.mana -= Hazard.manaCost[Actor2.configData[this.spawnIndex][18]];
				shot = true;
				this.frameIndex = 0;
				// Movement in state 1 pauses until updateReady sees the projectile type's pause
				// time pass.
				this.shotPauseOver = false;
				this.lastShotTime = System.currentTimeMillis();
			}
		}
		// Re-arming happens only inside tryShoot, so an actor that stops calling it keeps
		// attackReady false.
		if (!this.attackReady && System.currentTimeMillis() - this.lastAttackTime > Actor2.attackDelay * 100) {
			this.attackReady = true;
		}
		return shot;
	}
	
	/**
	 * Returns true once the pause for this spawn's projectile type (pauseTimes, in tenths of a
	 * second) has passed since shotTime. A flag that is already true stays true.
	 */
	private static boolean updateReady(boolean ready, final long shotTime, final int spawnRow) {
		// Example: a pauseTimes value of 15 means 1500 ms after the shot.
		if (!ready && System.currentTimeMillis() - shotTime > Hazard.pauseTimes[Actor2.configData[spawnRow][18]] * 100) {
			ready = true;
		}
		return ready;
	}
	
	/**
	 * Switches to state nextState 2000 ms after the first call. The timer is not reset when the condition
	 * that caused the call goes away. It shares timing and stateTime with advanceFrame, which is
	 * why every state change clears timing.
	 */
	private void setStateAfterDelay(final byte nextState) {
		if (!this.timing) {
			this.stateTime = System.currentTimeMillis();
			this.timing = true;
		}
		if (System.currentTimeMillis() - this.stateTime > 2000L) {
			this.timing = false;
			this.state = nextState;
		}
	}
	
	private boolean detectsHero() {
		// Tests the hero's box against the actor's box grown by margins: [7] in front, [8] behind,
		// [9] above and [10] below. Facing right with [7] 60 and [8] 20, the area spans from posX
		// - 20 to posX + width + 60. A hero in state 13 is never detected.
		return Actor2.hero.state != 13 && Entity.overlaps(Actor2.hero.posX, Actor2.hero.posY, Player2.stateSizes[Actor2.hero.state][0], Player2.stateSizes[Actor2.hero.state][1], this.posX - ((this.scaleX == 1) ? Actor2.configData[this.spawnIndex][8] : Actor2.configData[this.spawnIndex][7]), this.posY - Actor2.configData[this.spawnIndex][9], Actor2.sizes[this.typeIndex][0] + Actor2.configData[this.spawnIndex][7] + Actor2.configData[this.spawnIndex][8], Actor2.sizes[this.typeIndex][1] + Actor2.configData[this.spawnIndex][9] + Actor2.configData[this.spawnIndex][10]);
	}
	
	/**
	 * During the chargeTime window after chargeStart, the roll happens once per charge; once the
	 * window passes, or while not charging, choiceMade and chargeChoice go back to 0-roll-pending
	 * and 1.
	 */
	private void updateCharge() {
		if (this.charging) {
			if (System.currentTimeMillis() - this.chargeStart <= Actor2.chargeTime * 100) {
				if (!this.choiceMade) {
					this.choiceMade = true;
					if (Math.abs(Entity.game.random.nextInt() % 100) < Actor2.chargeChance) {
						this.chargeChoice = 0;
					} else {
						this.chargeChoice = 1;
					}
				}
			} else {
				this.charging = false;
				this.choiceMade = false;
				this.chargeChoice = 1;
			}
		} else {
			this.choiceMade = false;
			this.chargeChoice = 1;
		}
		// This runs after advanceFrame in state 1, so it undoes that tick's step and holds the
		// animation on its first frame.
		if (this.chargeChoice == 0 && Actor2.configData[this.spawnIndex][1] == 3) {
			this.frameIndex = 0;
		}
	}
	
	public final void update() {
		// Runs first, so a hit or a death this tick has already switched to state 5 or 4 before
		// the switch below reads the state.
		this.updateCombat();
		switch (this.state) {
		// Steps frames until the counter wraps to 0, then kind 0 goes to attack state 2 and every
		// other kind to moving state 1.
		case 0:
			this.advanceFrame();
			if (this.frameIndex == 0) {
				if (Actor2.configData[this.spawnIndex][0] == 0) {
					this.state = 2;
				} else {
					this.state = 1;
				}
				this.timing = false;
				return;
			}
			break;
		case 1:
			// While the shot pause runs, the state-1 branch does nothing at all, not even advance
			// the animation.
			this.shotPauseOver = updateReady(this.shotPauseOver, this.lastShotTime, this.spawnIndex);
			if (this.shotPauseOver) {
				// The step is written into the shared static configData row, so later reads of
				// configData[3] this tick use this frame's speed.
				Actor2.configData[this.spawnIndex][3] = Actor2.velocities[this.typeIndex][this.state][Actor2.frameIndices[this.typeIndex][this.state][this.frameIndex]][0];
				// the movement area spans the spawn point and the configured bound
				short minX;
				// Example: spawn x 100, bound 40 and width 44 give minX 40 and maxX 144;
				// right-edge checks compare posX + width + step with maxX, so posX stays between
				// 40 and 100.
				int maxX;
				if (Actor2.configData[this.spawnIndex][5] < Actor2.spawnData[this.spawnIndex][0]) {
					minX = Actor2.configData[this.spawnIndex][5];
					maxX = Actor2.spawnData[this.spawnIndex][0] + Actor2.sizes[this.typeIndex][0];
				} else {
					minX = Actor2.spawnData[this.spawnIndex][0];
					maxX = Actor2.configData[this.spawnIndex][5] + Actor2.sizes[this.typeIndex][0];
				}
				short minY;
				int maxY;
				if (Actor2.configData[this.spawnIndex][6] < Actor2.spawnData[this.spawnIndex][1]) {
					minY = Actor2.configData[this.spawnIndex][6];
					maxY = Actor2.spawnData[this.spawnIndex][1] + Actor2.sizes[this.typeIndex][1];
				} else {
					minY = Actor2.spawnData[this.spawnIndex][1];
					maxY = Actor2.configData[this.spawnIndex][6] + Actor2.sizes[this.typeIndex][1];
				}
				this.advanceFrame();
				// Behavior 1 moves only kind 1, walking in its facing direction until the next
				// step would leave the range, then switching to state 3; other kinds with this
				// behavior stand still.
				if (Actor2.configData[this.spawnIndex][1] == 1) {
					if (Actor2.configData[this.spawnIndex][0] == 1) {
						if (this.scaleX == -1) {
							if (this.posX - Actor2.configData[this.spawnIndex][3] >= minX) {
								this.posX -= Actor2.configData[this.spawnIndex][3];
							} else {
								this.state = 3;
								this.timing = false;
								this.frameIndex = 0;
							}
						} else if (this.posX + Actor2.sizes[this.typeIndex][0] + Actor2.configData[this.spawnIndex][3] <= maxX) {
							this.posX += Actor2.configData[this.spawnIndex][3];
						} else {
							this.state = 3;
							this.timing = false;
							this.frameIndex = 0;
						}
					}
				} else if (Actor2.configData[this.spawnIndex][1] == 2) {
					if (this.scaleX == -1) {
						if (this.posX - Actor2.configData[this.spawnIndex][3] >= minX) {
							this.posX -= Actor2.configData[this.spawnIndex][3];
						} else {
							this.scaleX = 1;
							this.posX += Actor2.configData[this.spawnIndex][3];
						}
					} else if (this.posX + Actor2.sizes[this.typeIndex][0] + Actor2.configData[this.spawnIndex][3] <= maxX) {
						this.posX += Actor2.configData[this.spawnIndex][3];
					} else {
						this.scaleX = -1;
						this.posX -= Actor2.configData[this.spawnIndex][3];
					}
				} else if (Actor2.configData[this.spawnIndex][1] == 3 || (Actor2.configData[this.spawnIndex][1] == 0 && Actor2.configData[this.spawnIndex][0] == 4)) {
					this.updateCharge();
					if (!this.charging && this.detectsHero()) {
						if (this.tryShoot()) {
							if (this.scaleX == 1) {
								// In both branches a launchWidths-wide end of the projectile is
								// centred on the actor's centre: the first end when scaleX is 1,
								// the last end, found by subtracting the full width, otherwise.
								Actor2.game.hazards.addElement(new Hazard(false, this.posX + Actor2.sizes[this.typeIndex][0] / 2 - Hazard.launchWidths[Actor2.configData[this.spawnIndex][18]] / 2, this.posY + Actor2.sizes[this.typeIndex][1] / 2 - Hazard.heights[Actor2.configData[this.spawnIndex][18]] / 2, (byte)Actor2.configData[this.spawnIndex][18], GameCanvas.FACING_LEFT));
							} else {
								Actor2.game.hazards.addElement(new Hazard(false, this.posX - Hazard.widths[Actor2.configData[this.spawnIndex][18]] + Actor2.sizes[this.typeIndex][0] / 2 + Hazard.launchWidths[Actor2.configData[this.spawnIndex][18]] / 2, this.posY + Actor2.sizes[this.typeIndex][1] / 2 - Hazard.heights[Actor2.configData[this.spawnIndex][18]] / 2, (byte)Actor2.configData[this.spawnIndex][18], GameCanvas.FACING_RIGHT));
							}
						} else if (Actor2.configData[this.spawnIndex][1] == 3) {
							if (Actor2.hero.posX + Player2.stateSizes[Actor2.hero.state][0] >= minX && Actor2.hero.posX <= maxX) {
								if (this.posX + Actor2.sizes[this.typeIndex][0] / 2 < Actor2.hero.posX + Player2.stateSizes[Actor2.hero.state][0] / 2) {
									this.scaleX = 1;
									// Approach stops once the right edge after a step would reach
									// the first third of the hero's width. Example: a hero at x
									// 200 with width 30 gives a limit of 210.
									if (this.posX + Actor2.sizes[this.typeIndex][0] + Actor2.configData[this.spawnIndex][3] <= Actor2.hero.posX + Player2.stateSizes[Actor2.hero.state][0] / 3) {
										// With configData[2] equal to 0 the actor keeps to its
										// range; a nonzero value uses chaseHero, which checks
										// walls and floor instead.
										if (Actor2.configData[this.spawnIndex][2] == 0) {
											if (this.posX + Actor2.sizes[this.typeIndex][0] + Actor2.configData[this.spawnIndex][3] <= maxX) {
												this.posX += Actor2.configData[this.spawnIndex][3];
											} else if (Actor2.configData[this.spawnIndex][0] == 4) {
												this.state = 2;
												this.timing = false;
												this.frameIndex = 0;
											} else if (Actor2.configData[this.spawnIndex][0] == 3) {
												this.charging = true;
												this.chargeStart = System.currentTimeMillis();
											}
										} else {
											this.chaseHero();
										}
									} else if (Actor2.configData[this.spawnIndex][0] == 4) {
										this.timing = false;
										this.frameIndex = 0;
										this.state = 2;
									} else if (Actor2.configData[this.spawnIndex][0] == 3) {
										this.charging = true;
										this.chargeStart = System.currentTimeMillis();
									}
								} else {
									this.scaleX = -1;
									// From the right side the limit is two thirds of the hero's
									// width from its left edge, so both sides stop short of the
									// hero's middle third.
									if (this.posX - Actor2.configData[this.spawnIndex][3] >= Actor2.hero.posX + Player2.stateSizes[Actor2.hero.state][0] * 2 / 3) {
										if (Actor2.configData[this.spawnIndex][2] == 0) {
											if (this.posX - Actor2.configData[this.spawnIndex][3] >= minX) {
												this.posX -= Actor2.configData[this.spawnIndex][3];
											} else if (Actor2.configData[this.spawnIndex][0] == 4) {
												this.timing = false;
												this.state = 2;
												this.frameIndex = 0;
											} else if (Actor2.configData[this.spawnIndex][0] == 3) {
												this.charging = true;
												this.chargeStart = System.currentTimeMillis();
											}
										} else {
											this.chaseHero();
										}
									} else if (Actor2.configData[this.spawnIndex][0] == 4) {
										this.state = 2;
										this.frameIndex = 0;
										this.timing = false;
									} else if (Actor2.configData[this.spawnIndex][0] == 3) {
										this.charging = true;
										this.chargeStart = System.currentTimeMillis();
									}
								}
							} else if (Actor2.configData[this.spawnIndex][2] == 0) {
								if (this.scaleX == -1) {
									if (this.posX - Actor2.configData[this.spawnIndex][3] >= minX) {
										this.posX -= Actor2.configData[this.spawnIndex][3];
									} else {
										this.scaleX = 1;
										this.posX += Actor2.configData[this.spawnIndex][3];
									}
								} else if (this.posX + Actor2.sizes[this.typeIndex][0] + Actor2.configData[this.spawnIndex][3] <= maxX) {
									this.posX += Actor2.configData[this.spawnIndex][3];
								} else {
									this.scaleX = -1;
									this.posX -= Actor2.configData[this.spawnIndex][3];
								}
							} else {
								if (this.posX + Actor2.sizes[this.typeIndex][0] / 2 >= Actor2.hero.posX + Player2.stateSizes[Actor2.hero.state][0] / 2) {
									this.scaleX = -1;
								} else {
									this.scaleX = 1;
								}
								this.chaseHero();
							}
						} else {
							if (this.posX + Actor2.sizes[this.typeIndex][0] / 2 >= Actor2.hero.posX + Player2.stateSizes[Actor2.hero.state][0] / 2) {
								this.scaleX = -1;
							} else {
								this.scaleX = 1;
							}
							this.frameIndex = 0;
							this.state = 2;
							this.timing = false;
						}
						// Any tick that ends in state 2 also starts a charge, so the detection
						// branch is skipped for the next chargeTime window.
						if (this.state == 2) {
							this.charging = true;
							this.chargeStart = System.currentTimeMillis();
						}
					} else if (!this.charging || (this.charging && this.chargeChoice == 1)) {
						if (Actor2.configData[this.spawnIndex][1] == 3) {
							if (this.scaleX == -1) {
								if (this.posX - Actor2.configData[this.spawnIndex][3] >= minX) {
									this.posX -= Actor2.configData[this.spawnIndex][3];
								} else {
									this.scaleX = 1;
									this.posX += Actor2.configData[this.spawnIndex][3];
								}
							} else if (this.posX + Actor2.sizes[this.typeIndex][0] + Actor2.configData[this.spawnIndex][3] <= maxX) {
								this.posX += Actor2.configData[this.spawnIndex][3];
							} else {
								this.scaleX = -1;
								this.posX -= Actor2.configData[this.spawnIndex][3];
							}
						}
					}
				} else if (Actor2.configData[this.spawnIndex][1] == 4) {
					if (!this.detectsHero()) {
						if (this.scaleX == -1) {
							if (this.posX - Actor2.configData[this.spawnIndex][3] < minX) {
								this.scaleX = 1;
								this.posX += Actor2.configData[this.spawnIndex][3];
							} else {
								this.posX -= Actor2.configData[this.spawnIndex][3];
							}
						} else if (this.posX + Actor2.sizes[this.typeIndex][0] + Actor2.configData[this.spawnIndex][3] <= maxX) {
							this.posX += Actor2.configData[this.spawnIndex][3];
						} else {
							this.scaleX = -1;
							this.posX -= Actor2.configData[this.spawnIndex][3];
						}
						// scaleY is the vertical direction here; it turns at minY and maxY the
						// same way scaleX turns at the side bounds.
						if (this.scaleY == -1) {
							if (this.posY - Actor2.configData[this.spawnIndex][3] >= minY) {
								this.posY -= Actor2.configData[this.spawnIndex][3];
							} else {
								this.scaleY = 1;
								this.posY += Actor2.configData[this.spawnIndex][3];
							}
						} else if (this.posY + Actor2.sizes[this.typeIndex][1] + Actor2.configData[this.spawnIndex][3] <= maxY) {
							this.posY += Actor2.configData[this.spawnIndex][3];
						} else {
							this.scaleY = -1;
							this.posY -= Actor2.configData[this.spawnIndex][3];
						}
					} else if (this.tryShoot()) {
						if (this.scaleX == 1) {
							Actor2.game.hazards.addElement(new Hazard(false, this.posX + Actor2.sizes[this.typeIndex][0] / 2 - Hazard.launchWidths[Actor2.configData[this.spawnIndex][18]] / 2, this.posY + Actor2.sizes[this.typeIndex][1] / 2 - Hazard.heights[Actor2.configData[this.spawnIndex][18]] / 2, (byte)Actor2.configData[this.spawnIndex][18], GameCanvas.FACING_LEFT));
						} else {
							Actor2.game.hazards.addElement(new Hazard(false, this.posX - Hazard.widths[Actor2.configData[this.spawnIndex][18]] + Actor2.sizes[this.typeIndex][0] / 2 + Hazard.launchWidths[Actor2.configData[this.spawnIndex][18]] / 2, this.posY + Actor2.sizes[this.typeIndex][1] / 2 - Hazard.heights[Actor2.configData[this.spawnIndex][18]] / 2, (byte)Actor2.configData[this.spawnIndex][18], GameCanvas.FACING_RIGHT));
						}
					} else if (Actor2.configData[this.spawnIndex][7] != 0 || Actor2.configData[this.spawnIndex][8] != 0 || Actor2.configData[this.spawnIndex][9] != 0 || Actor2.configData[this.spawnIndex][10] != 0) {
						boolean blockedX = false;
						boolean blockedY = false;
						// Approach applies when the hero overlaps the range on either axis; each
						// axis then steps or is marked blocked on its own.
						if ((Actor2.hero.posX + Player2.stateSizes[Actor2.hero.state][0] >= minX && Actor2.hero.posX <= maxX) || (Actor2.hero.posY + Player2.stateSizes[Actor2.hero.state][1] >= minY && Actor2.hero.posY <= maxY)) {
							if (this.posX + Actor2.sizes[this.typeIndex][0] / 2 < Actor2.hero.posX + Player2.stateSizes[Actor2.hero.state][0] / 2) {
								this.scaleX = 1;
								// Unlike behavior 3 this uses a strict comparison, so the actor
								// stops one pixel earlier.
								if (this.posX + Actor2.sizes[this.typeIndex][0] + Actor2.configData[this.spawnIndex][3] < Actor2.hero.posX + Player2.stateSizes[Actor2.hero.state][0] / 3) {
									if (Actor2.configData[this.spawnIndex][2] != 0) {
										this.chaseHero();
									} else if (this.posX + Actor2.sizes[this.typeIndex][0] + Actor2.configData[this.spawnIndex][3] <= maxX) {
										this.posX += Actor2.configData[this.spawnIndex][3];
									} else {
										blockedX = true;
									}
								} else {
									blockedX = true;
								}
							} else {
								this.scaleX = -1;
								if (this.posX - Actor2.configData[this.spawnIndex][3] >= Actor2.hero.posX + Player2.stateSizes[Actor2.hero.state][0] * 2 / 3) {
									if (Actor2.configData[this.spawnIndex][2] != 0) {
										this.chaseHero();
									} else if (this.posX - Actor2.configData[this.spawnIndex][3] >= minX) {
										this.posX -= Actor2.configData[this.spawnIndex][3];
									} else {
										blockedX = true;
									}
								} else {
									blockedX = true;
								}
							}
							if (this.posY + Actor2.sizes[this.typeIndex][1] / 2 < Actor2.hero.posY + Player2.stateSizes[Actor2.hero.state][1] / 2) {
								this.scaleY = 1;
								if (this.posY + Actor2.sizes[this.typeIndex][1] + Actor2.configData[this.spawnIndex][3] < Actor2.hero.posY + Player2.stateSizes[Actor2.hero.state][1] / 3) {
									if (Actor2.configData[this.spawnIndex][2] != 0) {
										this.chaseHero();
									} else if (this.posY + Actor2.sizes[this.typeIndex][1] + Actor2.configData[this.spawnIndex][3] <= maxY) {
										this.posY += Actor2.configData[this.spawnIndex][3];
									} else {
										blockedY = true;
									}
								} else {
									blockedY = true;
								}
							} else {
								this.scaleY = -1;
								if (this.posY - Actor2.configData[this.spawnIndex][3] >= Actor2.hero.posY + Player2.stateSizes[Actor2.hero.state][1] * 2 / 3) {
									if (Actor2.configData[this.spawnIndex][2] != 0) {
										this.chaseHero();
									} else if (this.posY - Actor2.configData[this.spawnIndex][3] >= minY) {
										this.posY -= Actor2.configData[this.spawnIndex][3];
									} else {
										blockedY = true;
									}
								} else {
									blockedY = true;
								}
							}
							// Kind 4 attacks only when neither axis could step this tick.
							if (blockedX && blockedY && Actor2.configData[this.spawnIndex][0] == 4) {
								this.state = 2;
								this.frameIndex = 0;
								this.timing = false;
							}
						} else {
							if (Actor2.configData[this.spawnIndex][2] != 0) {
								if (this.posX + Actor2.sizes[this.typeIndex][0] / 2 >= Actor2.hero.posX + Player2.stateSizes[Actor2.hero.state][0] / 2) {
									this.scaleX = -1;
								} else {
									this.scaleX = 1;
								}
								if (this.posY + Actor2.sizes[this.typeIndex][1] / 2 >= Actor2.hero.posY + Player2.stateSizes[Actor2.hero.state][1] / 2) {
									this.scaleY = -1;
								} else {
									this.scaleY = 1;
								}
								this.chaseHero();
								return;
							}
							if (this.scaleX == -1) {
								if (this.posX - Actor2.configData[this.spawnIndex][3] < minX) {
									this.scaleX = 1;
									this.posX += Actor2.configData[this.spawnIndex][3];
								} else {
									this.posX -= Actor2.configData[this.spawnIndex][3];
								}
							} else if (this.posX + Actor2.sizes[this.typeIndex][0] + Actor2.configData[this.spawnIndex][3] <= maxX) {
								this.posX += Actor2.configData[this.spawnIndex][3];
							} else {
								this.scaleX = -1;
								this.posX -= Actor2.configData[this.spawnIndex][3];
							}
							if (this.scaleY == -1) {
								if (this.posY - Actor2.configData[this.spawnIndex][3] >= minY) {
									this.posY -= Actor2.configData[this.spawnIndex][3];
								} else {
									this.scaleY = 1;
									this.posY += Actor2.configData[this.spawnIndex][3];
								}
							} else if (this.posY + Actor2.sizes[this.typeIndex][1] + Actor2.configData[this.spawnIndex][3] <= maxY) {
								this.posY += Actor2.configData[this.spawnIndex][3];
							} else {
								this.scaleY = -1;
								this.posY -= Actor2.configData[this.spawnIndex][3];
							}
						}
					}
				} else if (Actor2.configData[this.spawnIndex][1] == 5) {
					this.updateCharge();
					if (!this.charging && this.detectsHero()) {
						this.targetSet = false;
						if (this.posX + Actor2.sizes[this.typeIndex][0] / 2 > Actor2.hero.posX + Player2.stateSizes[Actor2.hero.state][0] / 2) {
							this.scaleX = -1;
							// If the next double step would come within two thirds of the hero's
							// width, a charge starts instead of the step.
							if (this.posX - 2 * Actor2.configData[this.spawnIndex][3] <= Actor2.hero.posX + Player2.stateSizes[Actor2.hero.state][0] * 2 / 3) {
								this.charging = true;
								this.chargeStart = System.currentTimeMillis();
							} else {
								this.posX -= 2 * Actor2.configData[this.spawnIndex][3];
							}
						} else {
							this.scaleX = 1;
							if (this.posX + Actor2.sizes[this.typeIndex][0] + 2 * Actor2.configData[this.spawnIndex][3] <= Actor2.hero.posX + Player2.stateSizes[Actor2.hero.state][0] / 3) {
								this.posX += 2 * Actor2.configData[this.spawnIndex][3];
							} else {
								this.charging = true;
								this.chargeStart = System.currentTimeMillis();
							}
						}
						// A vertical step returns early; when none is needed, a charge starts here
						// whatever the horizontal result was, and chargeStart is restarted if it
						// was just set.
						if (this.posY + Actor2.sizes[this.typeIndex][1] / 2 <= Actor2.hero.posY + Player2.stateSizes[Actor2.hero.state][1] / 2) {
							if (this.posY + Actor2.sizes[this.typeIndex][1] / 2 + 2 * Actor2.configData[this.spawnIndex][3] <= Actor2.hero.posY + Player2.stateSizes[Actor2.hero.state][1] / 2) {
								this.posY += 2 * Actor2.configData[this.spawnIndex][3];
								return;
							}
						} else if (this.posY + Actor2.sizes[this.typeIndex][1] / 2 - 2 * Actor2.configData[this.spawnIndex][3] > Actor2.hero.posY + Player2.stateSizes[Actor2.hero.state][1] / 2) {
							this.posY -= 2 * Actor2.configData[this.spawnIndex][3];
							return;
						}
						this.charging = true;
						this.chargeStart = System.currentTimeMillis();
					} else if (!this.charging || (this.charging && this.chargeChoice == 1)) {
						if (!this.targetSet) {
							// pick a random nearby point to wander to
							this.targetSet = true;
							// Here configData[5] is a radius and must be nonzero, since the
							// remainder divides by it; a radius of 30 gives an offset from 0 to
							// 29.
							this.randomOffset = Math.abs(Entity.game.random.nextInt() % Actor2.configData[this.spawnIndex][5]);
							// Cases 0 to 3 change one coordinate only; the other target keeps the
							// value from an earlier pick, 0 before any pick.
							switch (Math.abs(Entity.game.random.nextInt() % 8)) {
							case 0:
								this.targetX = this.posX - this.randomOffset;
								return;
							case 1:
								this.targetX = this.posX + this.randomOffset;
								return;
							case 2:
								this.targetY = this.posY - this.randomOffset;
								return;
							case 3:
								this.targetY = this.posY + this.randomOffset;
								return;
							case 4:
								this.targetX = this.posX - this.randomOffset;
								this.targetY = this.posY - this.randomOffset;
								return;
							case 5:
								this.targetX = this.posX + this.randomOffset;
								this.targetY = this.posY + this.randomOffset;
								return;
							case 6:
								this.targetX = this.posX + this.randomOffset;
								this.targetY = this.posY - this.randomOffset;
								return;
							case 7:
								this.targetX = this.posX - this.randomOffset;
								this.targetY = this.posY + this.randomOffset;
								return;
							}
						} else {
							// Each tick steps a full step on both axes; the goal clears as soon as
							// either axis reaches or passes its target. With posX equal to targetX
							// the actor steps right and clears the goal.
							if (this.posX > this.targetX) {
								this.posX -= Actor2.configData[this.spawnIndex][3];
								this.scaleX = -1;
								if (this.posX <= this.targetX) {
									this.targetSet = false;
								}
							} else {
								this.posX += Actor2.configData[this.spawnIndex][3];
								this.scaleX = 1;
								if (this.posX > this.targetX) {
									this.targetSet = false;
								}
							}
							if (this.posY > this.targetY) {
								this.posY -= Actor2.configData[this.spawnIndex][3];
								if (this.posY <= this.targetY) {
									this.targetSet = false;
								}
							} else {
								this.posY += Actor2.configData[this.spawnIndex][3];
								if (this.posY > this.targetY) {
									this.targetSet = false;
								}
							}
						}
					}
				}
				return;
			}
			break;
		case 6:
			// Trigger mode 0 faces the hero and waits for the hero inside the detection area,
			// which here is checked even in hero state 13; mode 1 waits for the hero anywhere on
			// screen.
			if (Actor2.configData[this.spawnIndex][11] == 0) {
				if (this.posX + Actor2.sizes[this.typeIndex][0] / 2 < Actor2.hero.posX + Player2.stateSizes[Actor2.hero.state][0] / 2) {
					this.scaleX = 1;
				} else {
					this.scaleX = -1;
				}
				if (Entity.overlaps(Actor2.hero.posX, Actor2.hero.posY, Player2.stateSizes[Actor2.hero.state][0], Player2.stateSizes[Actor2.hero.state][1], this.posX - ((this.scaleX == 1) ? Actor2.configData[this.spawnIndex][8] : Actor2.configData[this.spawnIndex][7]), this.posY - Actor2.configData[this.spawnIndex][9], Actor2.sizes[this.typeIndex][0] + Actor2.configData[this.spawnIndex][7] + Actor2.configData[this.spawnIndex][8], Actor2.sizes[this.typeIndex][1] + Actor2.configData[this.spawnIndex][9] + Actor2.configData[this.spawnIndex][10])) {
					this.setStateAfterDelay((byte)0);
					return;
				}
			} else if (Actor2.configData[this.spawnIndex][11] == 1 && Entity.overlaps(Actor2.hero.posX, Actor2.hero.posY, Player2.stateSizes[Actor2.hero.state][0], Player2.stateSizes[Actor2.hero.state][1], -Actor2.map.offsetX, -Actor2.map.offsetY, Actor2.game.screenWidth, Actor2.game.screenHeight)) {
				this.setStateAfterDelay((byte)0);
				return;
			}
			break;
		// Death animation. When it ends, health and mana are restored so that a respawn
		// starts full.
		case 4:
			// Advances one step per tick, ignoring the configData[4] frame delay that advanceFrame
			// applies.
			if (this.frameIndex + 1 < Actor2.frameIndices[this.typeIndex][this.state].length) {
				this.frameIndex++;
				return;
			}
			this.frameIndex = 0;
			this.chooseNextState();
			this.health = Actor2.statData[this.spawnIndex][0];
			this.mana = Actor2.statData[this.spawnIndex][1];
			return;
		// Plays the attack once; afterwards kind 0 goes to state 3 and kind 4 back to state 1,
		// while other kinds stay in state 2 and repeat the attack.
		case 2:
			this.advanceFrame();
			if (this.frameIndex == 0) {
				if (Actor2.configData[this.spawnIndex][0] == 0) {
					this.state = 3;
				} else if (Actor2.configData[this.spawnIndex][0] == 4) {
					this.state = 1;
				}
				this.timing = false;
				return;
			}
			break;
		// With configData[12] equal to 0 the actor ends in 7, with 1 it returns to 6 forever, and
		// with n it returns to 6 n - 1 times. Example: 3 gives two returns, then state 7.
		case 3:
			this.advanceFrame();
			if (this.frameIndex == 0) {
				if (Actor2.configData[this.spawnIndex][12] == 0) {
					this.state = 7;
					return;
				}
				if (Actor2.configData[this.spawnIndex][12] == 1) {
					this.timing = false;
					this.state = 6;
					return;
				}
				if (this.repeatCount + 1 < Actor2.configData[this.spawnIndex][12]) {
					++this.repeatCount;
					this.timing = false;
					this.state = 6;
					return;
				}
				this.state = 7;
				return;
			}
			break;
		// One step per tick through the state-5 list, 14 entries giving 14 ticks, then control
		// passes back to the saved resume state and frame.
		case 5:
			if (this.frameIndex + 1 < Actor2.frameIndices[this.typeIndex][this.state].length) {
				this.frameIndex++;
				return;
			}
			this.frameIndex = this.resumeFrame;
			this.state = this.resumeState;
			return;
		case 10:
			if (!this.timing) {
				this.stateTime = System.currentTimeMillis();
				this.timing = true;
			}
			// Example: configData[13] equal to 5 waits 5000 ms. resetToSpawn keeps state 10 for
			// kinds outside 0 to 4, which then start the wait again.
			if (System.currentTimeMillis() - this.stateTime > Actor2.configData[this.spawnIndex][13] * 1000) {
				this.timing = false;
				this.resetToSpawn();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Moves one step toward the hero along scaleX (and scaleY for behavior 4) and stops short of
	 * the hero's middle third. Except for behavior 4, the actor moves only if no wall blocks the
	 * next column and floor lies under both bottom corners. Kind 4 turns to attack when it cannot
	 * get closer, or for behavior 4 when both axes are blocked.
	 */
	private void chaseHero() {
		if (Actor2.configData[this.spawnIndex][1] != 4) {
			// A wall or a missing floor returns without attacking, whatever the kind.
			if (this.checkWallCollision(this.state, this.scaleX, this.scaleY, Actor2.configData[this.spawnIndex][3], 0, Actor2.sizes[this.typeIndex][0], Actor2.sizes[this.typeIndex][1])) {
				return;
			}
			if (!this.checkFloorWalkable(this.state, this.scaleX, this.scaleY, Actor2.configData[this.spawnIndex][3], 0, Actor2.sizes[this.typeIndex][0], Actor2.sizes[this.typeIndex][1])) {
				return;
			}
			if (this.scaleX == -1) {
				if (this.posX + this.scaleX * Actor2.configData[this.spawnIndex][3] >= Actor2.hero.posX + Player2.stateSizes[Actor2.hero.state][0] * 2 / 3) {
					this.posX += this.scaleX * Actor2.configData[this.spawnIndex][3];
					return;
				}
				if (Actor2.configData[this.spawnIndex][0] != 4) {
					return;
				}
			} else {
				if (this.posX + Actor2.sizes[this.typeIndex][0] + this.scaleX * Actor2.configData[this.spawnIndex][3] < Actor2.hero.posX + Player2.stateSizes[Actor2.hero.state][0] / 3) {
					this.posX += this.scaleX * Actor2.configData[this.spawnIndex][3];
					return;
				}
				if (Actor2.configData[this.spawnIndex][0] != 4) {
					return;
				}
			}
		} else {
			boolean blockedX = false;
			boolean blockedY = false;
			if (this.scaleX == -1) {
				if (this.posX + this.scaleX * Actor2.configData[this.spawnIndex][3] >= Actor2.hero.posX + Player2.stateSizes[Actor2.hero.state][0] * 2 / 3) {
					this.posX += this.scaleX * Actor2.configData[this.spawnIndex][3];
				} else {
					blockedX = true;
				}
			} else if (this.posX + Actor2.sizes[this.typeIndex][0] + this.scaleX * Actor2.configData[this.spawnIndex][3] < Actor2.hero.posX + Player2.stateSizes[Actor2.hero.state][0] / 3) {
				this.posX += this.scaleX * Actor2.configData[this.spawnIndex][3];
			} else {
				blockedX = true;
			}
			if (this.scaleY == -1) {
				if (this.posY + this.scaleY * Actor2.configData[this.spawnIndex][3] >= Actor2.hero.posY + Player2.stateSizes[Actor2.hero.state][1] * 2 / 3) {
					this.posY += this.scaleY * Actor2.configData[this.spawnIndex][3];
				} else {
					blockedY = true;
				}
			} else if (this.posY + Actor2.sizes[this.typeIndex][1] + this.scaleY * Actor2.configData[this.spawnIndex][3] < Actor2.hero.posY + Player2.stateSizes[Actor2.hero.state][1] / 3) {
				this.posY += this.scaleY * Actor2.configData[this.spawnIndex][3];
			} else {
				blockedY = true;
			}
			// Returns unless both axes are blocked and the kind is 4.
			if (!blockedX || !blockedY || Actor2.configData[this.spawnIndex][0] != 4) {
				return;
			}
		}
		this.frameIndex = 0;
		this.state = 2;
		this.timing = false;
	}
	
	private void updateCombat() {
		// States 4 and up, including hurt state 5, return here, so the hurt timer at the end is
		// checked only after the actor is back in states 0 to 3.
		if (this.state < 0 || this.state > 3) {
			return;
		}
		boolean hitByHazard = false;
		boolean hitByHero = false;
		boolean weaponHit = false;
		boolean attackHit = false;
		boolean bodyHit = false;
		Hazard hazard = null;
		if (!this.hurt) {
			// Hazards are scanned from the newest backward and the scan stops at the first hit,
			// leaving hazard pointing at that hit for the damage step below.
			for (int i = Actor2.game.hazards.size() - 1; i >= 0 && !hitByHazard; --i) {
				// Every element of hazards is cast to Hazard, so the list must hold nothing
				// else.
				if ((hazard = (Hazard)Actor2.game.hazards.elementAt(i)) != null) {
					// Only hazards flagged fromHero can hurt actors, and only from their start frame
					// onward.
					if (hazard.fromHero) {
						if (!this.hurt) {
							try {
								if (hazard.frameIndex >= Hazard.startFrames[hazard.type]) {
									for (int j = 0; j < Hazard.attackBoxes[hazard.type][Hazard.frameSequences[hazard.type][hazard.frameIndex]].length; ++j) {
										// Mirroring example: width 44 and a box at x 5 with width
										// 20 give x 19 when facing left.
										final byte[] box = Actor2.hurtBoxes[this.typeIndex][this.state][Actor2.frameIndices[this.typeIndex][this.state][this.frameIndex]];
										final byte[] hazardBox = Hazard.attackBoxes[hazard.type][Hazard.frameSequences[hazard.type][hazard.frameIndex]][j];
										// A hazard facing right has its attack box mirrored inside
										// Hazard.widths, the same way actor boxes are mirrored
										// inside sizes.
										if ((hazard.direction == GameCanvas.FACING_LEFT && overlaps(hazard.x + hazardBox[0], hazard.y + hazardBox[1], hazardBox[2], hazardBox[3], this.posX + ((this.scaleX == 1) ? box[0] : (Actor2.sizes[this.typeIndex][0] - box[0] - box[2])), this.posY + box[1], box[2], box[3])) || (hazard.direction == GameCanvas.FACING_RIGHT && overlaps(hazard.x + Hazard.widths[hazard.type] - hazardBox[0] - hazardBox[2], hazard.y + hazardBox[1], hazardBox[2], hazardBox[3], this.posX + ((this.scaleX == 1) ? box[0] : (Actor2.sizes[this.typeIndex][0] - box[0] - box[2])), this.posY + box[1], box[2], box[3]))) {
											hitByHazard = true;
											break;
										}
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			}
		}
		if (!this.hurt) {
			try {
				final int frameId = Actor2.frameIndices[this.typeIndex][this.state][this.frameIndex];
				// The hero's own attack is tested against this actor's body box for the current
				// frame.
				if ((this.scaleX == 1 && Actor2.hero.checkAttackHit(this.posX + Actor2.hurtBoxes[this.typeIndex][this.state][frameId][0], this.posY + Actor2.hurtBoxes[this.typeIndex][this.state][frameId][1], Actor2.hurtBoxes[this.typeIndex][this.state][frameId][2], Actor2.hurtBoxes[this.typeIndex][this.state][frameId][3])) || (this.scaleX == -1 && Actor2.hero.checkAttackHit(this.posX + Actor2.sizes[this.typeIndex][0] - Actor2.hurtBoxes[this.typeIndex][this.state][frameId][0] - Actor2.hurtBoxes[this.typeIndex][this.state][frameId][2], this.posY + Actor2.hurtBoxes[this.typeIndex][this.state][frameId][1], Actor2.hurtBoxes[this.typeIndex][this.state][frameId][2], Actor2.hurtBoxes[this.typeIndex][this.state][frameId][3]))) {
					hitByHero = true;
				}
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
		// A hero in state 13 cannot be hit, and a recovering hero skips every contact test below.
		if (Actor2.hero.state != 13) {
			// Types with weapon boxes and images are hit-tested with the weapon box for the raw
			// frameIndex, and only in state 2.
			if (Actor2.weaponBoxes[this.typeIndex] != null && this.state == 2 && !Actor2.hero.recovering && Actor2.weaponImages[this.typeIndex] != null) {
				final byte weaponFrame = Actor2.weaponFrames[this.typeIndex][this.frameIndex];
				if (weaponFrame != -1 && ((this.scaleX == 1 && Actor2.hero.checkSpriteHit(this.posX + Actor2.weaponBoxes[this.typeIndex][weaponFrame][0], this.posY + Actor2.weaponBoxes[this.typeIndex][weaponFrame][1], Actor2.weaponBoxes[this.typeIndex][weaponFrame][2], Actor2.weaponBoxes[this.typeIndex][weaponFrame][3])) || (this.scaleX == -1 && Actor2.hero.checkSpriteHit(this.posX + Actor2.sizes[this.typeIndex][0] - Actor2.weaponBoxes[this.typeIndex][weaponFrame][0] - Actor2.weaponBoxes[this.typeIndex][weaponFrame][2], this.posY + Actor2.weaponBoxes[this.typeIndex][weaponFrame][1], Actor2.weaponBoxes[this.typeIndex][weaponFrame][2], Actor2.weaponBoxes[this.typeIndex][weaponFrame][3])))) {
					weaponHit = true;
				}
			}
			// Types without weapon boxes use the state-2 attackBoxes entry for the current step.
			if (Actor2.weaponBoxes[this.typeIndex] == null && this.state == 2 && !Actor2.hero.recovering) {
				final byte attackFrame = Actor2.frameIndices[this.typeIndex][this.state][this.frameIndex];
				if (attackFrame != -1 && ((this.scaleX == 1 && Actor2.hero.checkSpriteHit(this.posX + Actor2.attackBoxes[this.typeIndex][this.state][attackFrame][0], this.posY + Actor2.attackBoxes[this.typeIndex][this.state][attackFrame][1], Actor2.attackBoxes[this.typeIndex][this.state][attackFrame][2], Actor2.attackBoxes[this.typeIndex][this.state][attackFrame][3])) || (this.scaleX == -1 && Actor2.hero.checkSpriteHit(this.posX + Actor2.sizes[this.typeIndex][0] - Actor2.attackBoxes[this.typeIndex][this.state][attackFrame][0] - Actor2.attackBoxes[this.typeIndex][this.state][attackFrame][2], this.posY + Actor2.attackBoxes[this.typeIndex][this.state][attackFrame][1], Actor2.attackBoxes[this.typeIndex][this.state][attackFrame][2], Actor2.attackBoxes[this.typeIndex][this.state][attackFrame][3])))) {
					attackHit = true;
				}
			}
			// Body contact counts in every state from 0 to 3, so merely touching the actor hurts
			// the hero.
			if (!Actor2.hero.recovering) {
				final byte bodyFrame = Actor2.frameIndices[this.typeIndex][this.state][this.frameIndex];
				if (bodyFrame != -1 && ((this.scaleX == 1 && Actor2.hero.checkSpriteHit(this.posX + Actor2.hurtBoxes[this.typeIndex][this.state][bodyFrame][0], this.posY + Actor2.hurtBoxes[this.typeIndex][this.state][bodyFrame][1], Actor2.hurtBoxes[this.typeIndex][this.state][bodyFrame][2], Actor2.hurtBoxes[this.typeIndex][this.state][bodyFrame][3])) || (this.scaleX == -1 && Actor2.hero.checkSpriteHit(this.posX + Actor2.sizes[this.typeIndex][0] - Actor2.hurtBoxes[this.typeIndex][this.state][bodyFrame][0] - Actor2.hurtBoxes[this.typeIndex][this.state][bodyFrame][2], this.posY + Actor2.hurtBoxes[this.typeIndex][this.state][bodyFrame][1], Actor2.hurtBoxes[this.typeIndex][this.state][bodyFrame][2], Actor2.hurtBoxes[this.typeIndex][this.state][bodyFrame][3])))) {
					bodyHit = true;
				}
			}
		}
		// Example: baseAttack 20 with baseDefense, defenseEquip and comboCount summing to 8 gives
		// 200 / 8 = 25. The sum must be nonzero. A negative result is raised to 1.
		int damage = this.baseAttack * 10 / (Actor2.hero.baseDefense + Actor2.game.defenseEquip + Actor2.game.armorDefense);
		// Only negative values are raised; a quotient of 0, such as with baseAttack 0, stays 0 and
		// costs nothing.
		if (damage < 0) {
			damage = 1;
		}
		// A strike hit and a body hit in the same tick both apply, so the hero can lose 1.5 times
		// the damage.
		if (weaponHit || attackHit) {
			Actor2.game.hero.health -= damage;
		}
		if (bodyHit) {
			// Types that have attack or weapon boxes take off half on contact: damage 25 costs 12.
			if (this.typeIndex < Actor2.attackBoxes.length) {
				// touching an armed enemy's body hurts less
				if (Actor2.attackBoxes[this.typeIndex] != null || Actor2.weaponBoxes[this.typeIndex] != null) {
					Actor2.game.hero.health -= damage / 2;
				} else {
					Actor2.game.hero.health -= damage;
				}
			} else {
				Actor2.game.hero.health -= damage;
			}
		}
		if (hitByHazard) {
			// Scaled by the hero's level: damage 8 with level 10 gives 8 * 30 / 20 = 12.
			this.health -= Hazard.damage[hazard.type] * (Actor2.hero.level + 20) / 20;
		}
		if (hitByHero) {
			// Example: attackEquip 10, level 0, bonus 2, baseDefense 4 gives (10 + 2) * 10 / 4 =
			// 30. This actor's baseDefense must be nonzero.
			this.health -= (Actor2.game.attackEquip * (Actor2.hero.level + 20) / 20 + Actor2.game.weaponAttack) * (Actor2.hero.level + 10) / this.baseDefense;
		}
		if (this.health <= 0) {
			// The enemy status bars are hidden when this actor dies.
			Actor2.game.enemyStatusShown = false;
			this.health = 0;
			// frameIndex is zeroed first, so the death animation always starts from step 0 of the
			// state the actor died in.
			this.frameIndex = 0;
			this.deathState = this.state;
			this.deathFrame = this.frameIndex;
			this.state = 4;
			// Drops appear at the bottom centre of the actor and use the spawn row's own index.
			Actor2.game.spawnDrops(Actor2.spawnData[this.spawnIndex][3], this.posX + Actor2.sizes[this.typeIndex][0] / 2, this.posY + Actor2.sizes[this.typeIndex][1]);
			Actor2.hero.experience += Actor2.experienceValues[Actor2.spawnData[this.spawnIndex][3]];
			// Only the last loop pass counts. For level up to 5 the threshold is (level + 1) * 40,
			// e.g. 160 at level 3, and 0 at level 0. Above 5 it is 2(L+1)^2 + 20L, e.g. 218 at
			// level 6.
			int levelThreshold = 0;
			if (Actor2.hero.level <= 5) {
				for (byte level = 1; level <= Actor2.hero.level; ++level) {
					levelThreshold = (level + 1) * 40;
				}
			} else {
				for (byte level = 1; level <= 5; ++level) {
					levelThreshold = (level + 1) * 40;
				}
				for (byte level = 6; level <= Actor2.hero.level; ++level) {
					levelThreshold = 2 * (level + 1) * (level + 1) + level * 20;
				}
			}
			// level never passes 20, and each gain is measured from the experience at the previous
			// gain.
			if (Actor2.hero.level + 1 <= 20 && Actor2.hero.experience >= Actor2.hero.lastLevelUpExperience + levelThreshold) {
				++Actor2.hero.level;
				// Example: reaching level 3 gives maxHealth 100 + 2 * 23 = 146 and maxMana 140,
				// and both are refilled.
				Actor2.hero.health = Actor2.hero.maxHealth = 100 + (Actor2.hero.level - 1) * (20 + Actor2.hero.level);
				Actor2.hero.mana = Actor2.hero.maxMana = 100 + (Actor2.hero.level - 1) * 20;
				Actor2.hero.lastLevelUpExperience = Actor2.hero.experience;
				// Only the first gain sets levelUpTime; later gains leave it until levelUpShown is
				// cleared.
				if (!Actor2.game.levelUpShown) {
					Actor2.game.levelUpShown = true;
					Actor2.game.levelUpTime = System.currentTimeMillis();
				}
			}
			// The spawn coordinates, not the current position, are passed.
			Actor2.game.incrementCounter(Actor2.spawnData[this.spawnIndex][0], Actor2.spawnData[this.spawnIndex][1]);
			// Every entry for finalBossSlot must have [3] equal to [4]. With no such entries the
			// check passes.
			boolean allCleared = true;
			// entry is a byte, so killCounters must have fewer than 128 rows.
			for (byte entry = 0; entry < Actor2.game.killCounters.length; ++entry) {
				if (Actor2.game.killCounters[entry][0] == Actor2.game.finalBossSlot) {
					allCleared = (allCleared && Actor2.game.killCounters[entry][3] == Actor2.game.killCounters[entry][4]);
				}
			}
			if (allCleared) {
				Actor2.game.bossDefeated = true;
			}
		} else if (hitByHazard || hitByHero) {
			// The pose at the moment of the hit is saved for draw.
			this.hurtFrame = this.frameIndex;
			this.hurtState = this.state;
			// A hit during an attack cancels it: kind 0 resumes in state 3 and kind 4 in state 1,
			// both from frame 0. For any other kind resumeState keeps its earlier value.
			if (this.state == 2) {
				if (Actor2.configData[this.spawnIndex][0] == 0) {
					this.resumeState = 3;
				} else if (Actor2.configData[this.spawnIndex][0] == 4) {
					this.resumeState = 1;
				}
				this.resumeFrame = 0;
			} else {
				this.resumeFrame = this.frameIndex;
				this.resumeState = this.state;
			}
			this.state = 5;
			this.frameIndex = 0;
			this.hurt = true;
			this.hurtTime = System.currentTimeMillis();
			// The enemy bars show while the hurt actor's figures are copied out for display.
			Actor2.game.enemyStatusShown = true;
			Actor2.game.enemyHealth = this.health;
			Actor2.game.enemyMana = this.mana;
			Actor2.game.enemyMaxHealth = Actor2.statData[this.spawnIndex][0];
			Actor2.game.enemyMaxMana = Actor2.statData[this.spawnIndex][1];
			Actor2.game.enemyType = this.typeIndex;
		}
		// On the hero's death the music player is released once, on first entering state 13, with
		// any failure ignored; after that the hero is moved into state 13.
		if (Actor2.hero.health <= 0) {
			Actor2.hero.health = 0;
			Actor2.game.hero.updateDeathPose();
			if (Actor2.hero.state != 13) {
				try {
					GameCanvas.musicPlayer.deallocate();
				} catch (Exception ignored) {}
			}
			Actor2.game.hero.advanceFrame(Actor2.hero.state, 13);
			Actor2.game.hero.setState(13);
		} else {
			// hitHero records this tick's hits on the hero, and only while the hero is alive.
			this.hitHero = (weaponHit || attackHit || bodyHit);
		}
		// The immunity is cleared 1000 ms after the hit, on the next call made in states 0 to 3.
		if (this.hurt && System.currentTimeMillis() - this.hurtTime > Actor2.hurtDuration * 100) {
			this.hurt = false;
		}
	}
	
	/**
	 * Shifts the actor's box by one step in the given direction; callers pass stepY 0, so only x
	 * moves.
	 */
	private void setHitBox(final int dirX, final int dirY, final int stepX, final int stepY, final int width, final int height) {
		this.hitLeft = this.posX + stepX * dirX;
		this.hitTop = this.posY + stepY * dirY;
		this.hitRight = this.hitLeft + width;
		this.hitBottom = this.hitTop + height;
	}
	
	/**
	 * Only states 1 and 2 can collide. The test reads the column at the leading edge of the
	 * shifted box, from the row above its top to the row of its bottom, with tiles indexed
	 * [column][row]; any nonzero collisionFlags value blocks. A top cell outside the map also
	 * counts as blocked.
	 */
	private boolean checkWallCollision(final int currentState, final int dirX, final int dirY, final int stepX, final int stepY, final int width, final int height) {
		if (currentState != 1 && currentState != 2) {
			return false;
		}
		this.setHitBox(dirX, dirY, stepX, stepY, width, height);
		Entity.setCellCoords((dirX == -1) ? this.hitLeft : this.hitRight, this.hitTop - 1);
		if (Entity.cellCoords[0] < 0 || Entity.cellCoords[0] >= TileMap.tiles.length || Entity.cellCoords[1] < 0 || Entity.cellCoords[1] >= TileMap.tiles[0].length) {
			return true;
		}
		final int topRow = Entity.cellCoords[1];
		Entity.setCellCoords((dirX == -1) ? this.hitLeft : this.hitRight, this.hitBottom - 1);
		for (int row = topRow; row <= Entity.cellCoords[1]; ++row) {
			if (TileMap.collisionFlags[TileMap.tiles[Entity.cellCoords[0]][row]] != 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Needs both cells under the shifted box's bottom corners to be inside the map with
	 * collisionFlags exactly 1. Outside states 1 and 2 it reports no floor.
	 */
	private boolean checkFloorWalkable(final int currentState, final int dirX, final int dirY, final int stepX, final int stepY, final int width, final int height) {
		if (currentState == 1 || currentState == 2) {
			this.setHitBox(dirX, dirY, stepX, stepY, width, height);
			Entity.setCellCoords(this.hitLeft, this.hitBottom);
			// leftColumn and rightColumn are written into fields as a side effect.
			this.leftColumn = Entity.cellCoords[0];
			Entity.setCellCoords(this.hitRight, this.hitBottom);
			this.rightColumn = Entity.cellCoords[0];
			return this.leftColumn >= 0 && this.leftColumn < TileMap.tiles.length && this.rightColumn >= 0 && this.rightColumn < TileMap.tiles.length && Entity.cellCoords[1] >= 0 && Entity.cellCoords[1] < TileMap.tiles[0].length && TileMap.collisionFlags[TileMap.tiles[this.leftColumn][Entity.cellCoords[1]]] == 1 && TileMap.collisionFlags[TileMap.tiles[this.rightColumn][Entity.cellCoords[1]]] == 1;
		}
		return false;
	}
	
	/**
	 * Uses the same limit rule as the end of state 3 but sends the actor to respawn state 10,
	 * sharing repeatCount with that rule. Example: with a limit of 2 the first death leads to 10
	 * and the second to 7.
	 */
	private void chooseNextState() {
		if (Actor2.configData[this.spawnIndex][12] == 0) {
			this.state = 7;
			return;
		}
		if (Actor2.configData[this.spawnIndex][12] == 1) {
			this.timing = false;
			this.state = 10;
			return;
		}
		if (this.repeatCount + 1 < Actor2.configData[this.spawnIndex][12]) {
			++this.repeatCount;
			this.timing = false;
			this.state = 10;
			return;
		}
		this.state = 7;
	}
	
	private int advanceFrame() {
		// With a nonzero delay, a tick with timing clear advances one step and starts the timer,
		// and the first tick after configData[4] * 100 ms clears it; a delay of 2 therefore gives
		// at most one step per 200 ms plus a tick. With 0 every call steps.
		if (Actor2.configData[this.spawnIndex][4] != 0) {
			if (this.timing) {
				if (System.currentTimeMillis() - this.stateTime > Actor2.configData[this.spawnIndex][4] * 100) {
					this.timing = false;
				}
			} else {
				this.timing = true;
				this.stateTime = System.currentTimeMillis();
				if (this.frameIndex + 1 < Actor2.frameIndices[this.typeIndex][this.state].length) {
					++this.frameIndex;
				} else {
					this.frameIndex = 0;
				}
			}
		} else if (this.frameIndex + 1 < Actor2.frameIndices[this.typeIndex][this.state].length) {
			++this.frameIndex;
		} else {
			this.frameIndex = 0;
		}
		return this.frameIndex;
	}
}
