package unnamed;

/**
 * The boss AI tables, one set per group of boss ids (Boss's switch on bossId), read as
 * ActorTables.X. The original data is lost; these are plain stand-ins that every branch of Boss
 * can run.
 * <p>
 * frameTableN[sequence][0 dx | 1 dy][frame]: the slide of each frame (StageConfig.slides).
 * <p>
 * stateTableN[row][column]: script numbers (moveTableN rows) and ranges for the decisions of
 * Boss.updateAnimation; which row means what depends on the boss's facing group.
 * <p>
 * moveTableN[script]: byte scripts run by Tower.runScript: -2 end, -3 face the hero, -11 clear
 * the path, -12 t fire projectile type t, -13 one-shot hurt sequence, -16 stop deciding, -24 n
 * wait n ticks, and a value of 0 or more a sequence (plus the direction for most facings) with
 * the next byte its repeats.
 * <p>
 * The sprite layouts these scripts assume, by facing (sequence numbers plus direction 0..3):
 * 0 and 9: 0 stand, 4 walk, 8 attack, 12 dying, 16 hurt, 20 lying dead;
 * 1: 0 stand, 4 walk, 8 attack, 12 and 20 specials, 16 dying, 24 hurt;
 * 2: 0 stand, 4 walk, 8 attack, 12 special, 16 dying, 20 shock wave (one sequence), 22 hurt;
 * 3: 0 stand, 4 walk, 8 attack, 12 special, 16 dying, 20 charge (one sequence), 21 hurt;
 * 4: 0 stand, 4 walk, 8 attack, 12 and 16 specials, 20 dying, 24 hurt;
 * 5: 0 stand, 4 walk, 8 attack, 12 dying, 17 special (20 also the casting loop), 21 hurt,
 * 25 bolt (one sequence);
 * 6: 0 stand and hurt, 4 attack, 8 dying, 12 lying dead;
 * 7: 0 burning; 8 (no direction): 0..7 shooting in 8 directions, 8 dying, 9 lying dead,
 * 10 hurt, 11 stand.
 */
public interface ActorTables {

	// Facing 0 (boss 0): a swordsman.
	byte[][][] frameTable0 = StageConfig.slides(4, 8);
	/**
	 * Columns 3 and 4 of row 0 are the approach and attack script numbers, rows of moveTable0.
	 */
	byte[][] stateTable0 = {
			{ 0, 40, 0, 1, 2, 0, 0 }, // attack range 40, approach 1, attack 2
			{ 3, 0, 0, 0, 0, 0, 0 }, // hurt
			{ 4, 0, 0, 0, 0, 0, 0 }, // dying
			{ 0, 0, 0, 0, 0, 0, 0 }, // idle
			{ 5, 0, 0, 0, 0, 0, 0 }, // dead
			{ 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 } };
	/**
	 * In script 1 the -1 after sequence 4 is its repeat count; a negative count never reaches zero
	 * in Animation, so the walk keeps looping until the wait of 6 ticks ends.
	 */
	byte[][] moveTable0 = {
			{ 0, 1, -2 }, // stand
			{ -3, 4, -1, -24, 6, -2 }, // face the hero and walk toward him 6 ticks
			{ -3, 8, 1, -2 }, // attack
			{ -13, -2 }, // hurt
			{ 12, 1, -2 }, // fall, then lie dead
			{ -16, -2 } }; // stop

	// Facing 9 (boss 1): an archer shooting arrows (/gongjian) toward the hero.
	byte[][][] frameTable1 = StageConfig.slides(4, 8);
	/**
	 * An attack range of 120, three times the swordsman's 40, lets the archer shoot from far off.
	 */
	byte[][] stateTable1 = {
			{ 0, 120, 0, 1, 2, 0, 0 },
			{ 3, 0, 0, 0, 0, 0, 0 },
			{ 4, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 },
			{ 5, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 } };
	byte[][] moveTable1 = {
			{ 0, 1, -2 },
			{ -3, 4, -1, -24, 4, -2 },
			{ -3, -12, 0, 8, 1, -2 }, // shoot an arrow (type 0) while drawing the bow
			{ -13, -2 },
			{ 12, 1, -2 },
			{ -16, -2 } };

	// Facing 0 (boss 2): a heavier swordsman.
	byte[][][] frameTable2 = StageConfig.slides(4, 8);
	/**
	 * Range 48 and a walk of 8 ticks make this swordsman reach further and close in longer than
	 * boss 0.
	 */
	byte[][] stateTable2 = {
			{ 0, 48, 0, 1, 2, 0, 0 },
			{ 3, 0, 0, 0, 0, 0, 0 },
			{ 4, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 },
			{ 5, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 } };
	byte[][] moveTable2 = {
			{ 0, 1, -2 },
			{ -3, 4, -1, -24, 8, -2 },
			{ -3, 8, 1, -2 },
			{ -13, -2 },
			{ 12, 1, -2 },
			{ -16, -2 } };

	// Facing 2 (boss 3): attack, a heavy special and a shock wave (projectile type 1).
	byte[][][] frameTable3 = StageConfig.slides(4, 8);
	/**
	 * This facing group reads row 0 as an attack box of 24 by 24 rather than a single range, and
	 * keeps hurt and dying in rows 4 and 5.
	 */
	byte[][] stateTable3 = {
			{ 24, 24, 0, 1, 2, 0, 0 }, // attack box, off screen 0, approach 1, attack 2
			{ 40, 40, 0, 0, 3, 0, 0 }, // first special box and script
			{ 64, 64, 0, 0, 4, 0, 0 }, // second special box and script
			{ 0, 0, 0, 0, 0, 0, 0 },
			{ 5, 0, 0, 0, 0, 0, 0 }, // hurt
			{ 6, 0, 0, 0, 0, 0, 0 }, // dying
			{ 0, 0, 0, 0, 0, 0, 0 } }; // idle
	/**
	 * Script 4 fires projectile type 1 and then plays the special sequence 12 once.
	 */
	byte[][] moveTable3 = {
			{ 0, 1, -2 },
			{ -3, 4, -1, -24, 6, -2 },
			{ -3, 8, 1, -2 },
			{ -3, 12, 1, -2 },
			{ -3, -12, 1, 12, 1, -2 },
			{ -13, -2 },
			{ 16, 1, -2 } }; // fall; the boss vanishes when it ends

	// Facing 3 (bosses 4, 18, 19): the first special triples the defence for stateTable[1][5]
	// ticks, the second charges for stateTable[2][5] ticks.
	byte[][][] frameTable4 = StageConfig.slides(4, 8);
	/**
	 * Row 0 column 4 is 4, so the plain attack is moveTable4[4]; column 5 of rows 1 and 2 gives 30
	 * defence ticks and 20 charge ticks.
	 */
	byte[][] stateTable4 = {
			{ 24, 24, 0, 1, 4, 0, 0 },
			{ 40, 40, 0, 0, 2, 30, 0 },
			{ 64, 64, 0, 0, 3, 20, 0 },
			{ 5, 0, 0, 0, 0, 0, 0 }, // hurt
			{ 6, 0, 0, 0, 0, 0, 0 }, // dying
			{ 0, 0, 0, 0, 0, 0, 0 }, // idle
			{ 0, 0, 0, 0, 0, 0, 0 } };
	/**
	 * Script 2 plays sequence 12, the defence special in facing 3's layout.
	 */
	byte[][] moveTable4 = {
			{ 0, 1, -2 },
			{ -3, 4, -1, -24, 6, -2 },
			{ -3, 12, 1, -2 },
			{ -3, -24, 1, -2 }, // charge: the locked boss plays sequence 20
			{ -3, 8, 1, -2 },
			{ -13, -2 },
			{ 16, 1, -2 } };

	// Facing 4 (bosses 5, 15, 16, 17): two specials (scripts 2 and 3 hit for a share of the
	// hero's health).
	byte[][][] frameTable5 = StageConfig.slides(4, 8);
	/**
	 * The attack is script 4 (sequence 8); rows 1 and 2 run scripts 2 and 3, the specials at
	 * sequences 12 and 16.
	 */
	byte[][] stateTable5 = {
			{ 24, 24, 0, 1, 4, 0, 0 },
			{ 40, 40, 0, 0, 2, 0, 0 },
			{ 64, 64, 0, 0, 3, 0, 0 },
			{ 5, 0, 0, 0, 0, 0, 0 },
			{ 6, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 } };
	byte[][] moveTable5 = {
			{ 0, 1, -2 },
			{ -3, 4, -1, -24, 6, -2 },
			{ -3, 12, 1, -2 },
			{ -3, 16, 1, -2 },
			{ -3, 8, 1, -2 },
			{ -13, -2 },
			{ 20, 1, -2 } };

	// Facing 1 (bosses 6, 11, 13, 14): script 3 drains the hero's health.
	byte[][][] frameTable6 = StageConfig.slides(4, 8);
	/**
	 * Scripts 2 and 3 play sequences 12 and 20, the two specials of facing 1's layout.
	 */
	byte[][] stateTable6 = {
			{ 24, 24, 0, 1, 4, 0, 0 },
			{ 40, 40, 0, 0, 2, 0, 0 },
			{ 64, 64, 0, 0, 3, 0, 0 },
			{ 5, 0, 0, 0, 0, 0, 0 },
			{ 6, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 } };
	byte[][] moveTable6 = {
			{ 0, 1, -2 },
			{ -3, 4, -1, -24, 6, -2 },
			{ -3, 12, 1, -2 },
			{ -3, 20, 1, -2 },
			{ -3, 8, 1, -2 },
			{ -13, -2 },
			{ 16, 1, -2 } };

	// Facing 5 (bosses 7, 10, 12, 20, 21): a caster; the second special locks it in place and
	// fires projectile type moveTable7[3][5] every stateTable[2][6] ticks, stateTable[2][5] + 1
	// times.
	byte[][][] frameTable7 = StageConfig.slides(4, 8);
	/**
	 * With column 5 at 3 and column 6 at 10, the caster fires four bolts, one every 10 ticks.
	 */
	byte[][] stateTable7 = {
			{ 24, 24, 0, 1, 2, 0, 0 },
			{ 40, 40, 0, 0, 3, 0, 0 },
			{ 80, 80, 0, 0, 0, 3, 10 },
			{ 0, 0, 0, 0, 0, 0, 0 },
			{ 4, 0, 0, 0, 0, 0, 0 }, // hurt
			{ 5, 0, 0, 0, 0, 0, 0 }, // dying
			{ 0, 0, 0, 0, 0, 0, 0 } }; // idle
	byte[][] moveTable7 = {
			{ 0, 1, -2 },
			{ -3, 4, -1, -24, 6, -2 },
			{ -3, 8, 1, -2 },
			{ -3, 17, 1, -11, -24, 5, -2 }, // byte 5 (wait 5) is also the bolt type, 5
			{ -13, -2 },
			{ 12, 1, -2 } };

	// Facing 6 (boss 8): strikes the hero with lightning (/LS, projectile type 4) from afar.
	byte[][][] frameTable8 = StageConfig.slides(-1, 0);
	byte[][] stateTable8 = {
			{ 0, 100, 1, 1, 2, 0, 0 }, // range 100 (+300), too far 1, attack 2
			{ 3, 0, 0, 0, 0, 0, 0 },
			{ 4, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 },
			{ 5, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 } };
	/**
	 * Script 1, the "too far" script, only waits 4 ticks; script 2 fires type 4 and plays sequence
	 * 4, the attack in facing 6's layout.
	 */
	byte[][] moveTable8 = {
			{ 0, 1, -2 },
			{ -3, -24, 4, -2 },
			{ -3, -12, 4, 4, 1, -2 },
			{ -13, -2 },
			{ 8, 1, -2 },
			{ -16, -2 } };

	// Facing 8 (boss 9): shoots arrows (/gongjian) in 8 directions; script 1 must be the attack,
	// since its third byte is replaced by Boss.lastDirection.
	byte[][][] frameTable9 = StageConfig.slides(-1, 0);
	/**
	 * Unlike the other tables, columns 3 and 4 here are 2 and 1, so the attack is script 1, the
	 * one whose direction byte is replaced.
	 */
	byte[][] stateTable9 = {
			{ 0, 120, 0, 2, 1, 0, 0 },
			{ 3, 0, 0, 0, 0, 0, 0 },
			{ 4, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 },
			{ 5, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 } };
	/**
	 * In script 1 the third byte is the sequence, 0 to 7, one per shooting direction; scripts 0
	 * and 2 use sequence 11, the stand.
	 */
	byte[][] moveTable9 = {
			{ 11, 1, -2 },
			{ -12, 0, 0, 1, -2 },
			{ 11, 1, -24, 4, -2 },
			{ -13, -2 },
			{ 8, 1, -2 },
			{ -16, -2 } };

	// Facing 7 (boss 22): a fire on the ground; it burns through its script 11 times and goes out.
	byte[][][] frameTable10 = StageConfig.slides(-1, 0);
	/**
	 * Rows 1, 2 and 4 all point to script 1, which holds only the end byte.
	 */
	byte[][] stateTable10 = {
			{ 0, 0, 0, 0, 0, 0, 0 },
			{ 1, 0, 0, 0, 0, 0, 0 },
			{ 1, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 },
			{ 1, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0 } };
	byte[][] moveTable10 = {
			{ -24, 2, -2 },
			{ -2 } };

	/**
	 * One row per projectile type 0..6; [type][4] is the size of a boss's pool of that type.
	 */
	byte[][] slotCounts = {
			{ 0, 0, 0, 0, 4 },
			{ 0, 0, 0, 0, 2 },
			{ 0, 0, 0, 0, 2 },
			{ 0, 0, 0, 0, 2 },
			{ 0, 0, 0, 0, 2 },
			{ 0, 0, 0, 0, 4 },
			{ 0, 0, 0, 0, 2 } };

	/**
	 * [type][0]: the most projectiles of that type one volley fires.
	 */
	byte[][] projectileLimits = { { 1 }, { 1 }, { 1 }, { 1 }, { 1 }, { 3 }, { 1 } };
}
