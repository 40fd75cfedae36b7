package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player's hero (Game.hero): the actor in collision mode 1 that the keys move. It keeps HP
 * (health), MP and rage as [current, maximum] pairs, the level, the stats that the level, the
 * equipment and the meridians give, the normal attack and five skills with their cool-downs, and
 * it plays its death, after which BattleScene shows the death screen.
 * <p>
 * The hero sprite (Game.actorDefs[index]) is laid out as Actor's 0..3 standing and 4..7 walking,
 * then, each plus the direction 0..3: 8 attack, 12 hurt, 16 dying, 20 + 4 * k skill k + 1
 * (k 0..4); 59 is the rage aura and frame 72 the death screen picture.
 * <p>
 * action: 0 free, 4 attacking, 8 hurt, 12 dying or dead, 20 + k casting skill k + 1; other
 * values come from scripts. Tower lets enemies hit the hero only in actions 0 and 4 and from 30
 * up; BattleScene lets it walk up to 3 and cast skills below 10 (but not 2 and 3).
 */
public final class Board extends Tower {
	private static final int SEQ_ATTACK = 8;
	private static final int SEQ_HURT = 12;
	private static final int SEQ_DYING = 16;
	private static final int SEQ_SKILL = 20;
	/**
	 * Attack added while a special weapon (id 40 and up) is in the weapon slot.
	 */
	private static final int SPECIAL_WEAPON_BONUS = 100;
	/**
	 * While awakened, rage drops by one every RAGE_TICKS updates.
	 */
	private static final int RAGE_TICKS = 2;

	/**
	 * The skill (0..4 for keys 1, 3, 7, 9 and 0) whose sequence is playing, or -1.
	 */
	public static int activeSkill = -1;
	/**
	 * The skill cast last, or -1.
	 */
	public static int lastSkill = -1;
	/**
	 * Updates left before the next normal attack (and skill 4).
	 */
	public static int attackCooldown;
	/**
	 * Cleared by script command 11; nothing else in this code reads it.
	 */
	public static int boardFlag;

	public int[] mp = new int[2];
	/**
	 * Rage 0..100: one per hit taken, two per boss killed; full rage lets skill 5 awaken the hero.
	 */
	public int[] rage = { 0, 100 };
	public int level = 1;
	/**
	 * Attack and defence given by equipment and meridians.
	 */
	public int bonusAttack;
	public int bonusDefense;
	/**
	 * HP, MP and critical rate given by meridians.
	 */
	public int bonusHp;
	public int bonusMp;
	public int bonusCrit;
	/**
	 * Critical rate in percent; a critical hit does double damage. The total attack and defence
	 * are Tower's attackPower and defensePower.
	 */
	public int critRate;
	public boolean dead;
	/**
	 * Set by Tower when a skill marked in boostSkills lands; the next update turns it into rage.
	 */
	public boolean boosted;
	/**
	 * Per skill: 1 if its hits flash the alert overlay, 1 if its hits build rage.
	 */
	public int[] alertSkills = { 0, 0, 1, 1, 1 };
	public int[] boostSkills = { 1, 1, 0, 0, 0 };
	private int rageTicks;

	public Board(int index, String name, HeroController controller, GameMap gameMap) {
		super(index, null, controller, gameMap);
		if (name != null) {
			this.name = name;
		}
		this.collisionMode = 1;
		// The maxima must be set first, because restoreStatus copies health[1] and mp[1] into the
		// current values.
		recalcStats();
		restoreStatus();
	}

	/**
	 * Derives the maximum HP and MP, the total attack and defence and the critical rate from the
	 * level and the bonuses.
	 */
	public void recalcStats() {
		// Level 5 with no bonuses gives HP 180, MP 90, attack 40, defence 22 and critical rate 5.
		this.health[1] = 100 + (this.level - 1) * 20 + this.bonusHp;
		this.mp[1] = 50 + (this.level - 1) * 10 + this.bonusMp;
		this.attackPower = 20 + (this.level - 1) * 5 + this.bonusAttack + this.bonus;
		this.defensePower = 10 + (this.level - 1) * 3 + this.bonusDefense;
		this.critRate = 5 + this.bonusCrit;
	}

	/**
	 * Keeps the current HP and MP within their maximum after the stats changed.
	 */
	public void clampStatus() {
		if (this.health[0] > this.health[1]) {
			this.health[0] = this.health[1];
		}
		if (this.mp[0] > this.mp[1]) {
			this.mp[0] = this.mp[1];
		}
	}

	/**
	 * Fills HP and MP.
	 */
	public void restoreStatus() {
		this.health = fullHp();
		this.mp = fullMp();
	}

	public int[] fullHp() {
		return new int[] { this.health[1], this.health[1] };
	}

	public int[] fullMp() {
		return new int[] { this.mp[1], this.mp[1] };
	}

	/**
	 * Drops the special weapon's attack, once no special weapon is held.
	 */
	public void clearWeaponBonus() {
		this.bonus = 0;
	}

	/**
	 * Called just before the item in equipment slot changes from oldId to newId (-1 empty): a
	 * special weapon (id 40 and up) in the weapon slot adds SPECIAL_WEAPON_BONUS to the attack
	 * once the stats are recalculated.
	 */
	public static void swapEquipment(int slot, int oldId, int newId) {
		if (slot == 0 && Game.hero != null) {
			// Only slot 0 touches the bonus. An empty slot (-1) or an id under 40 sets it to 0,
			// and the bonus takes effect at the next recalcStats.
			Game.hero.bonus = newId >= 40 ? SPECIAL_WEAPON_BONUS : 0;
		}
	}

	/**
	 * The experience the current level needs; Game.exp counts toward it and starts again from the
	 * rest at each new level.
	 */
	public int getNeededExperience() {
		return this.level * 100;
	}

	/**
	 * After a loot pickup has paid its experience: levels up while Game.exp covers the need.
	 */
	public void onLootCollected() {
		gainLevels();
	}

	private void gainLevels() {
		// Level 1 with 250 experience pays 100 to reach level 2 and keeps 150, short of the 200
		// that level 2 needs. At level 99 experience is no longer spent here.
		while (this.level < 99 && Game.exp >= getNeededExperience()) {
			Game.exp -= getNeededExperience();
			this.level++;
			recalcStats();
			// Each level gained refills HP and MP.
			restoreStatus();
		}
	}

	/**
	 * A hit by the hero does double damage while awakened or on a critical roll.
	 */
	public boolean hasDoubleDamage() {
		return Game.rageMode || Utils.random(100) < this.critRate;
	}

	public boolean isInvincible() {
		return Game.invincible;
	}

	public boolean isControllable() {
		return super.isControllable() && !this.dead && this.action < 99;
	}

	public void attack() {
		// An attack is allowed while free or already attacking; in the latter case the attack
		// sequence restarts.
		if (this.dead || (this.action != 0 && this.action != 4)) {
			return;
		}
		activeSkill = -1;
		attackCooldown = costTable[0][1];
		play((byte) 4, SEQ_ATTACK);
	}

	public void castSkill1() {
		startSkill(0);
	}

	public void castSkill2() {
		startSkill(1);
	}

	public void castSkill3() {
		startSkill(2);
	}

	public void castSkill4() {
		// Skill index 3 also sets the normal attack's cool-down.
		if (startSkill(3)) {
			attackCooldown = costTable[0][1];
		}
	}

	/**
	 * With full rage, awakens the hero (Game.rageMode) until the rage has run out.
	 */
	public void castSkill5() {
		// Rage is checked first so that no MP is spent without full rage, and startSkill must
		// succeed before the awakening starts.
		if (this.rage[0] >= this.rage[1] && !Game.rageMode && startSkill(4)) {
			Game.rageMode = true;
		}
	}

	/**
	 * Skill k uses row k + 1 of Tower.costTable as {MP cost, cool-down in updates} (row 0 is the
	 * normal attack); skills 0..3 keep their cool-down in Game.skillCooldown, which the HUD shows.
	 */
	private boolean startSkill(int skill) {
		if (this.dead) {
			return false;
		}
		// Skill indices past the rows of Game.skillCooldown have no cool-down.
		boolean timed = skill < Game.skillCooldown.length;
		if (timed && Game.skillCooldown[skill][0] > 0) {
			return false;
		}
		int cost = costTable[skill + 1][0];
		if (this.mp[0] < cost) {
			return false;
		}
		this.mp[0] -= cost;
		if (timed) {
			// Row [1] keeps the full cool-down and [0] counts it down to 0 in updateTimers.
			Game.skillCooldown[skill][1] = costTable[skill + 1][1];
			Game.skillCooldown[skill][0] = Game.skillCooldown[skill][1];
		}
		activeSkill = skill;
		lastSkill = skill;
		play((byte) (20 + skill), SEQ_SKILL + skill * 4);
		return true;
	}

	private void play(byte code, int sequence) {
		this.action = code;
		// The low two bits of the direction pick one of four sequences; skill index 2 facing 3
		// plays 20 + 8 + 3 = 31.
		this.sprite.setSequence(sequence + (getDirection() & 3));
		this.sprite.setRepeats(1);
	}

	/**
	 * The byte codes of the hero's actions: 8 hurt, 12 death, 16 revival (back to free, not
	 * dead); any other code becomes the action as it is, 0 freeing the hero.
	 */
	public void setAction(byte code) {
		switch (code) {
		case 8:
			if (!this.dead) {
				activeSkill = -1;
				play(code, SEQ_HURT);
			}
			break;
		case 12:
			// Dying happens once, and a second code 12 while dead is ignored until code 16 revives
			// the hero. Revival leaves HP as it is.
			if (!this.dead) {
				this.dead = true;
				activeSkill = -1;
				clearPath();
				play(code, SEQ_DYING);
			}
			break;
		case 16:
			this.dead = false;
			activeSkill = -1;
			this.action = 0;
			break;
		default:
			activeSkill = -1;
			this.action = code;
			break;
		}
	}

	/**
	 * The hero's step: timers, awakening and level-ups for the leading hero, then its action plays
	 * (free: standing and walking as any actor), its attacks hit, and loot it touches is taken. A
	 * finished death opens BattleScene's death screen.
	 */
	protected void updateAnimation(GameMap gameMap) {
		// The cool-downs are static, so only Game.hero ticks them, once per update.
		if (this == Game.hero) {
			updateTimers();
		}
		if (this.sprite == null) {
			init();
		}
		if (this.action == 0) {
			super.updateAnimation(gameMap);
		} else {
			this.sprite.update();
			if (this.action == 4 || (this.action >= 20 && this.action < 25)) {
				updateAttacks(gameMap, this.sprite);
			}
			if (this.sprite.isFinished()) {
				// The death screen opens once, because BattleScene.state leaves 0; the action
				// stays 12, so the dying sequence is not left.
				if (this.action == 12) {
					if (this == Game.hero && BattleScene.state == 0) {
						BattleScene.state = 1;
						gameMap.world.initDeathScreen();
					}
				} else if (this.action == 4 || this.action == 8 || (this.action >= 20 && this.action < 25)) {
					setAction((byte) 0);
				}
			}
		}
		collectLoot(gameMap);
	}

	private void updateTimers() {
		if (attackCooldown > 0) {
			attackCooldown--;
		}
		for (int i = 0; i < Game.skillCooldown.length; i++) {
			if (Game.skillCooldown[i][0] > 0) {
				Game.skillCooldown[i][0]--;
			}
		}
		if (this.boosted) {
			this.boosted = false;
			// Rage stops at its maximum.
			if (this.rage[0] < this.rage[1]) {
				this.rage[0]++;
			}
		}
		// Permanent awakening holds rage mode without draining rage.
		if (Game.permanentAwaken) {
			Game.rageMode = true;
		} else if (Game.rageMode && ++this.rageTicks >= RAGE_TICKS) {
			this.rageTicks = 0;
			if (--this.rage[0] <= 0) {
				this.rage[0] = 0;
				Game.rageMode = false;
			}
		}
		gainLevels();
	}

	/**
	 * Draws the hero with its effect rows (type 1 behind it, type 0 in front, as Boss does) and
	 * the damage numbers it took.
	 */
	public void draw(Graphics g, int camX, int camY) {
		// Type 1 rows are drawn before the body so that it covers them, and type 0 rows after it.
		if (this.visible && this.sprite != null) {
			drawEntries(g, camX, camY, 1);
		}
		super.draw(g, camX, camY);
		if (this.visible && this.sprite != null) {
			drawEntries(g, camX, camY, 0);
			for (int i = 0; i < this.slots.length; i++) {
				drawFloatingText(g, floatingTextRows, camX, camY, this.slots[i]);
			}
		}
	}

	private void drawEntries(Graphics g, int camX, int camY, int type) {
		for (int i = 0; i < this.sprite.frameTable.length; i++) {
			// Column 7 is the shown flag and column 0 the row's type; rows without a sub-animation
			// are skipped.
			if (this.sprite.frameTable[i][7] > 0 && this.sprite.frameTable[i][0] == type && this.sprite.subAnimations[i] != null) {
				Animation.drawEntry(this.sprite.frameTable[i], this.posX - camX, this.posY - camY, g, this.sprite.subAnimations[i]);
			}
		}
	}

	/**
	 * Shows the rage aura (row 21 of the sprite's effect rows) while rage is on and the hero is
	 * not hidden on a value-2 tile.
	 */
	public void refreshAppearance() {
		if (this.sprite != null) {
			this.sprite.frameTable[21][7] = Game.rageState == 1 && !this.hidden ? 1 : 0;
		}
	}

	/**
	 * Before a map loads: the hero stops, its effect rows and damage numbers go out (loadMap then
	 * sets the rage aura again) and a live hero is freed from its action.
	 */
	public void resetAll() {
		clearPath();
		if (!this.dead) {
			// A dead hero keeps action 12 across the map load.
			setAction((byte) 0);
		}
		if (this.sprite != null) {
			for (int i = 0; i < this.sprite.frameTable.length; i++) {
				this.sprite.frameTable[i][7] = 0;
			}
		}
		for (int i = 0; i < this.slots.length; i++) {
			this.slots[i][0] = 0;
		}
	}

	/**
	 * Starts drawing a map frame with the whole screen as clip, since the HUD, the menus and the
	 * chest leave smaller clips behind.
	 */
	public void resetClip(Graphics g) {
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
	}
}
