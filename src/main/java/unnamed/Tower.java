/*
 * Runs combat for actors on one map: each Tower can strike other Towers, fire pooled projectiles
 * at Game.hero, follow byte scripts and collect loot from targets it overlaps. updateAttacks tests
 * this actor's attack frame against every other ready Tower in a different collision mode. A hit
 * writes into the target's damage, health and a floating-text slot and feeds registerCombo, which
 * keeps the combo count and experience bonuses. runScript steps through one row of a script table,
 * setting animations, movement behaviours and the projectile type that spawnProjectiles later
 * launches. Launched projectiles are moved, animated and tested against Game.hero by
 * updateProjectiles and painted by drawProjectiles. Gold, experience, combo counters and mode
 * flags are static fields of Game, so every Tower reads and writes the same totals.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Tower extends Actor
{
  /**
   * Index 0 is current health and index 1 the maximum: hits lower [0] and clamp it at 0, the
   * normal-mode refill compares [0] with half of [1], and percentage damage is taken of
   * Game.hero's [1].
   */
  public int[] health = new int[2];
  /**
   * The attacker's value in the damage formulas; the target's defensePower is subtracted from it.
   */
  public int attackPower;
  public int defensePower;
  /**
   * Written by the attacker into the target's field, then passed to setSlot so the same number is
   * shown as floating text.
   */
  private int damage = 0;
  public int baseHealth;
  public int bonus;
  public int baseDefense;
  /**
   * Percent multiplier applied to damage taken by a collision-mode-3 target: 150 makes the
   * difference of attack and defence one and a half times as large.
   */
  public int ratio;
  /**
   * Lets spawnProjectiles fire even when the animation is not at a zero-duration frame; it is
   * cleared after one spawn pass.
   */
  public boolean fireReady = false;
  /**
   * Set by script command -12; until it is true spawnProjectiles does nothing.
   */
  public boolean targeting = false;
  /**
   * First index into projectiles, taken from the byte after a -12 command; a negative value makes
   * spawnProjectiles return at once.
   */
  public int projectileType = 0;
  long finishedScripts;
  /**
   * collectLoot scans every Tower's targets, awards an overlapping entry's gold and experience,
   * then nulls it so each entry pays out once.
   */
  public Effect2[] targets;
  public byte substate = 0;
  /**
   * Six floating-text slots laid out as active flag, row into the offsets table, value, y offset,
   * x offset and a value passed to TextDrawer; the slot index is the attacker's frame, 0 to 5.
   */
  public int[][] slots = new int[6][6];
  private int lootCount = 0;
  /**
   * Refreshed in updateAttacks from this actor's own direction; the target of a non-mode-3 hit is
   * turned to the opposite direction, and Game.hero's value is the gold bonus percent in
   * collectLoot.
   */
  int attackDirection;
  /**
   * Cursor into the current script row; commands advance it by one, and commands that carry an
   * argument byte, like animation entries, by two.
   */
  public int pathIndex2 = 0;
  /**
   * Set by move commands -20, -21 and -22; runScript then returns while hasPath is true and, once
   * the path is done, marks arrival and restores the idle sequence.
   */
  public boolean pendingMove = false;
  /**
   * True once the actor has arrived: the path of the last move command (-21, -22) is walked, so
   * runScript goes on with the script.
   */
  public boolean flagF3 = true;
  /**
   * Row of the script table being run, or -1 when none; updateAttacks also reads it to pick the
   * percentage-based hits.
   */
  public int scriptIndex = -1;
  /**
   * Ticks left from a -24 command; runScript spends one per call and does nothing else meanwhile.
   */
  private int waitTicks = 0;
  /**
   * Reused result buffer of directionTo; the returned array is this field, so the next call
   * overwrites what a caller holds.
   */
  int[] dirVector;
  /**
   * Indexed [type][instance][field]: field 0 active, 1-2 launch point, 3-4 current position, 5
   * direction, 6 frame index, 7 animation sequence, 10 elapsed time, 12-13 step per update, 14
   * first-use flag.
   */
  public int[][][] projectiles;
  /**
   * Cycles 0 to 5 after each hit; picks both the effect entry and the floating-text slot, so up to
   * six recent hits show at once without overwriting each other.
   */
  public int frame;
  /**
   * Nine rows of two values, the shape drawFloatingText reads as offsets: column 0 is passed to
   * TextDrawer and column 1 is subtracted from the text's y position.
   */
  public static int[][] floatingTextRows = { { 7, 0 }, { 7, 20 }, { 6, 20 }, { 5, 16 }, { 5, 16 }, { 5, 15 }, { 5, 15 }, { 9, 15 }, { 6, 20 } };
  public static int[][] costTable = { { 0, 8 }, { 8, 20 }, { 8, 15 }, { 8, 15 }, { 8, 15 }, { 10, 15 }, { 10, 15 } };

  /**
   * Sets only the direction buffer and frame counter; unlike the four-argument constructor it does
   * not call init.
   */
  public Tower() {
    this.dirVector = new int[2];

    this.frame = 0;
  }

  /**
   * init runs last, after dirVector and frame have been set.
   */
  public Tower(int id, Actor parent, HeroController controller, GameMap gameMap) {
    super(id, parent, controller, gameMap);
    this.dirVector = new int[2];

    this.frame = 0;

    init();
  }

  /**
   * Starts the text at offsets row 1, so the first draw already uses row 1's rise; the x position
   * is x plus Utils.random(width), spreading repeated numbers across the box.
   */
  private void setSlot(int index, int value, int y, int lifetime, int x, int width)
  {
    this.slots[index][0] = 1;
    this.slots[index][1] = 1;
    this.slots[index][2] = value;
    this.slots[index][3] = y;
    this.slots[index][4] = (x + Utils.random(width));
    this.slots[index][5] = 10;
  }

  /**
   * Draws the slot's value relative to the camera, then advances its row; y is posY + slot y -
   * offsets[row][1] - camY, so a growing column 1 makes the number rise.
   */
  public final void drawFloatingText(Graphics g, int[][] offsets, int camX, int camY, int[] slot)
  {
    // Inactive slots are skipped, so calling this for every slot each frame is harmless.
    if (slot[0] == 1) {
      TextDrawer.draw(g, new StringBuffer().append("").append(slot[2]).toString(), this.posX - camX + slot[4], this.posY + slot[3] - offsets[slot[1]][1] - camY, 16, 14, slot[5], offsets[slot[1]][0], 1, this.posX);
      slot[1] += 1;

      // A slot lives offsets.length - 1 draws because it starts at row 1; with the nine-row table
      // that is eight draws.
      if (slot[1] >= offsets.length)
        slot[0] = 0;
    }
  }

  /**
   * Returns 0 as soon as any actor in collision mode 3 is ready, otherwise 1; an empty actor list
   * gives 1.
   */
  public final int enemiesCleared()
  {
    for (Actor actor = this.map.actorList.head; actor != null; actor = actor.next) {
      if ((actor.collisionMode == 3) && 
        (actor.ready)) {
        return 0;
      }
    }

    return 1;
  }

  /**
   * For every Tower on the map, compares this actor's current frame against each remaining
   * target's current frame (hotspot type 0 on both sides) and pays out each overlap.
   */
  public final void collectLoot(GameMap gameMap)
  {
    for (Actor actor = gameMap.actorList.head; actor != null; actor = actor.next) {
      if ((actor instanceof Tower)) {
        Tower tower = (Tower)actor;

        if (tower.targets != null)
        {
          int i = 0; 
          while (i < tower.targets.length)
          {
            if (tower.targets[i] != null) {
              // Refetched for each target, so a sprite change caused by setupEntry is seen by the
              // next check.
              AnimFrame ownFrame = this.sprite.currentFrame();

              if (Animation.checkHit(ownFrame.hotspots, getPosX(), getPosY(), 0, tower.targets[i].sprite.currentFrame().hotspots, tower.targets[i].getPosX(), tower.targets[i].getPosY(), 0)) {
                // lootCount is capped at 8, so the effect entry index stays between 6 and 14.
                this.sprite.setupEntry(this.sprite.frameTable, this.lootCount + 6, 0, Utils.random(6), Utils.random(20), 1, 1, 1, -1, 1, 1, tower.targets[i].sprite, 0);

                // Gold is scaled by the player's attackDirection as a percent bonus: 50 gold with 20
                // gives 60. It is only added while below 9999999, so one award can pass that mark.
                if (Game.gold < 9999999) {
                  int k = tower.targets[i].getGold() * (100 + Game.hero.attackDirection) / 100;
                  Game.gold += k;
                  Message goldMessage = new Message(10, k);
                  BattleScene.addMessage(goldMessage);
                }

                // Experience has no cap, unlike gold.
                int j = tower.targets[i].getExperience();

                Game.exp += j;
                Message expMessage = new Message(15, j);
                BattleScene.addMessage(expMessage);

                this.lootCount += 1;

                if (this.lootCount >= 8) {
                  this.lootCount = 8;
                }

                // Called once per collected target, after both rewards are booked.
                Game.hero.onLootCollected();
                // Clearing the entry is what stops the same target paying again on the next call.
                tower.targets[i] = null;
              }
            }

            i++;
          }
        }
      }
    }
  }

  /**
   * Checks this actor's attack frame against every other Tower. Body boxes (type 0) are tried
   * first, then type 3 boxes. Targets in mode 3 take scaled damage and change state; other targets
   * are cast to Board and take script- or attack-based damage.
   */
  public final void updateAttacks(GameMap gameMap, Animation attackAnim) {
    for (Actor actor = gameMap.actorList.head; actor != null; actor = actor.next) {
      if ((actor instanceof Tower)) {
        Tower tower = (Tower)actor;

        // When the scan reaches this actor itself, attackDirection is refreshed if its mode is 3
        // or 1; in other modes it keeps its previous value.
        if (tower.equals(this)) {
          if (tower.collisionMode == 3)
            this.attackDirection = tower.getDirection();
          else if (tower.collisionMode == 1) {
            this.attackDirection = tower.getDirection();
          }

        }

        // Skips self, requires this attacker to be ready and the target to have health left.
        if ((!tower.equals(this)) && (this.ready) && (tower.health[0] > 0)) {
          // Only actors in different collision modes fight, and mode 2 never takes part on either
          // side.
          if ((tower.visible) && (tower.ready) && (tower.collisionMode != this.collisionMode) && (tower.collisionMode != 2) && (this.collisionMode != 2) && 
            (tower != null)) {
            AnimFrame attackFrame = attackAnim.currentFrame();
            AnimFrame targetFrame = tower.sprite.currentFrame();

            // Attack hotspots (type 1) of this actor's attack animation against the target's body
            // hotspots (type 0).
            if (Animation.checkHit(attackFrame.hotspots, getPosX(), getPosY(), 1, targetFrame.hotspots, tower.getPosX(), tower.getPosY(), 0)) {
              // The box is read as x, y, width, height: effects centre on x + width/2 and y +
              // height/2, and the text is spread along the width.
              int[] box = tower.getBoxOfType(0);

              // Random roll added to mode-3 damage and subtracted from other damage.
              int i = Utils.randomRange(1, 20);

              if (tower.collisionMode == 3)
              {
                // A target both locked and facing 5 takes no damage, though frame still advances
                // below.
                if ((!tower.locked) || (tower.facing != 5)) {
                  int base;
                  // A positive Game.fixedDamage replaces the attack and defence formula; the roll
                  // and the doubling still apply.
                  if (Game.fixedDamage > 0){
                    base = Game.fixedDamage;
                  }
                  else {
                    // Example: attackPower 60, defensePower 20 and ratio 150 give 40*150/100 = 60; adding a
                    // roll of 5 gives 65, or 130 with double damage.
                    base = (this.attackPower - tower.defensePower) * tower.ratio / 100;
                  }
                  int total = base + i;

                  // Doubling uses a left shift: a total of 65 becomes 130.
                  tower.damage = 
                    (Game.hero.hasDoubleDamage() ? total << 1 : total);

                  // Every hit deals at least 10, even when defence exceeds attack.
                  if (tower.damage < 10) {
                    tower.damage = 10;
                  }

                  // wear down the equipped item
                  if ((Game.hardMode) && 
                    (Inventory.equipped[0] >= 40)) {
                    // Item ids from 40 up index weaponDurability from 0, so id 43 wears entry 3;
                    // each hit takes one and the count stops at 0.
                    int[] counts = Game.weaponDurability;
                    int index = Inventory.equipped[0] - 40;
                    int count = counts[index];
                    int[] sameCounts = Game.weaponDurability;
                    int sameIndex = Inventory.equipped[0] - 40;
                    sameCounts[sameIndex] = (count - 1);
                    if (Game.weaponDurability[(Inventory.equipped[0] - 40)] < 0) {
                      Game.weaponDurability[(Inventory.equipped[0] - 40)] = 0;
                    }

                  }

                  tower.health[0] -= tower.damage;

                  // Each damaging hit on a mode-3 target adds to the shared combo, even when it
                  // kills.
                  registerCombo();

                  // Facings 8 and 6 get no hit effect, but still take damage and text.
                  if ((tower.facing != 8) && (tower.facing != 6)) {
                    // The effect sequence is 35 plus two Utils.random(50) results each reduced mod
                    // 4; for non-negative rolls that is 35 to 41.
                    tower.sprite.setupEntry(
                      tower.sprite.frameTable, this.frame, 
                      35 + Utils.random(50) % 4 + Utils.random(50) % 4, 
                      box[0] + (box[2] >> 1) + 
                      Utils.random(16) - 8, 
                      box[1] + (box[3] >> 1) + 
                      Utils.random(20) - 10, 1, 1, 1, -1, 1, 1, 
                      this.idleSprite, 0);
                  }

                  // The active skill's alertSkills flag starts the alert animation once per
                  // qualifying hit.
                  if ((Board.activeSkill != -1) && 
                    (Game.hero.alertSkills[Board.activeSkill] == 1)) {
                    Game.alertState = 1;
                    Game.alertAnim.setSequence(4);
                    Game.alertAnim.setRepeats(1);
                  }

                  if ((Board.activeSkill != -1) && 
                    (Game.hero.boostSkills[Board.activeSkill] == 1)) {
                    Game.hero.boosted = true;
                  }

                  // Uses the same frame index as the effect entry, so the number and the spark
                  // belong to one hit.
                  tower.setSlot(this.frame, tower.damage, box[1], 10, box[0], 
                    box[2]);

                  // A killed target is clamped at 0 and put in state 1; a survivor goes to state 4
                  // if this attacker is in sequence 38, otherwise to state 2 with substate 0, and
                  // stun and freeze are cleared either way.
                  if (tower.health[0] <= 0) {
                    tower.health[0] = 0;
                    tower.state = 1;
                  } 
                  else {
                    if (this.sprite.sequenceIndex == 38) {
                      tower.state = 4;

                      tower.stunned = false;
                      tower.frozen = false;
                    } else {
                      tower.substate = 0;
                      tower.state = 2;

                      tower.stunned = false;
                      tower.frozen = false;
                    }
                  }

                  // Only when the screen-shake option is on.
                  if (Game.screenShake) {
                    MainGame.shakeDuration = 3;
                    MainGame.shakeType = 1;
                  }
                }
              }
              else
              {
                // Any target not in mode 3 is cast to Board for setAction, so such Towers must be
                // Boards.
                int[] targetBox = tower.getBoxOfType(0);
                // In guard mode the hit only shows the guard effect; the return ends the whole
                // scan, so no later Tower is checked in this call.
                if (Game.guardMode) {
                  tower.sprite.setupEntry(
                    tower.sprite.frameTable, this.frame, 26, 
                    targetBox[0] + (targetBox[2] >> 1) + 
                    Utils.random(16) - 8, 
                    targetBox[1] + (targetBox[3] >> 1) + 
                    10 + Utils.random(20), 1, 1, 1, -1, 1, 1, 
                    this.idleSprite, 0);
                  this.frame += 1;

                  if (this.frame > 5)
                  {
                    this.frame = 0;
                  }
                  return;
                }

                // A target busy with an action other than 0 or 4 and below 30 takes nothing, and
                // the return again ends the scan.
                if ((tower.action != 0) && (tower.action != 4) && 
                  (tower.action < 30)) {
                  this.frame += 1;

                  if (this.frame > 5)
                  {
                    this.frame = 0;
                  }
                  return;
                }
                // While Game.hero is invincible the hit only shows the guard effect.
                if (!Game.hero.isInvincible()) {
                  // turn the target to face the attacker
                  switch (this.attackDirection) {
                  // Directions pair up as 0 with 1 and 2 with 3, so the target faces back along
                  // attackDirection; other values leave it as it is.
                  case 0:
                    tower.trySetDirection(1);

                    break;
                  case 1:
                    tower.trySetDirection(0);

                    break;
                  case 2:
                    tower.trySetDirection(3);

                    break;
                  case 3:
                    tower.trySetDirection(2);
                  }

                  // Facing and scriptIndex pick a share of Game.hero's maximum health: 1/2 gives
                  // 5%, 1/3 30%, 4/2 10%, 4/3 and 3/3 15%.
                  if ((this.facing == 1) && 
                    (this.scriptIndex == 2)) {
                    tower.damage = (tower.damage = Game.hero.health[1] * 5 / 100);
                  }
                  else if ((this.facing == 1) && 
                    (this.scriptIndex == 3)) {
                    // With a maximum of 500, this deals 150 and heals the attacker by 90, sixty
                    // percent of the drain, without a cap.
                    int j = Game.hero.health[1] * 30 / 100;

                    tower.damage = j;

                    int[] ownHealth = this.health;
                    ownHealth[0] += j * 60 / 100;
                  }
                  else if ((this.facing == 4) && 
                    (this.scriptIndex == 2)) {
                    tower.damage = (tower.damage = Game.hero.health[1] * 10 / 100);
                  }
                  else if ((this.facing == 4) && 
                    (this.scriptIndex == 3)) {
                    tower.damage = (tower.damage = Game.hero.health[1] * 15 / 100);
                  }
                  else if ((this.facing == 3) && 
                    (this.scriptIndex == 3)) {
                    tower.damage = (tower.damage = Game.hero.health[1] * 15 / 100);
                  }else {
                    // Other attacks use attack minus defence minus the roll: 50 - 20 - 7 gives 23.
                    tower.damage = (this.attackPower - tower.defensePower - i);
                  }
                  if (tower.damage < 10) {
                    tower.damage = 10;
                  }
                  tower.health[0] -= tower.damage;

                  tower.setSlot(this.frame, tower.damage, targetBox[1], 10, targetBox[0], 
                    targetBox[2]);

                  // Outside hard mode a target at or below half its maximum is refilled, which
                  // also catches health at or below zero: max 200, at 120, hit for 30, gives 90
                  // and is reset to 200.
                  if ((!Game.hardMode) && (tower.health[0] <= tower.health[1] / 2)) {
                    tower.health[0] = tower.health[1];
                  }

                  // Action 12 on death, action 8 as the hit reaction otherwise.
                  if (tower.health[0] <= 0) {
                    tower.health[0] = 0;
                    ((Board) tower).setAction((byte) 12);
                  } else {
                    ((Board) tower).setAction((byte) 8);
                  }

                  // Each landed hit adds one rage until the maximum in rage[1].
                  if (Game.hero.rage[0] < Game.hero.rage[1]) {
                    int[] energy = Game.hero.rage;
                    energy[0] += 1;
                  }
                } else {
                  tower.sprite.setupEntry(
                    tower.sprite.frameTable, this.frame, 26, 
                    targetBox[0] + (targetBox[2] >> 1) + 
                    Utils.random(16) - 8, 
                    targetBox[1] + (targetBox[3] >> 1) + 
                    10 + Utils.random(20), 1, 1, 1, -1, 1, 1, 
                    this.idleSprite, 0);
                }
                // A facing-7 attacker disappears after its first hit; clearing ready also stops it
                // hitting anything later in this scan.
                if (this.facing == 7) {
                  this.selected = (this.ready = this.visible = false);
                }
              }

              // Advanced once per hit, wrapping after 5.
              this.frame += 1;

              if (this.frame > 5) {
                this.frame = 0;
              }
            }
            else {
              // Reached only when the body boxes did not meet: the same attack hotspots are now
              // tested against the target's type-3 boxes.
              AnimFrame attackFrame2 = attackAnim.currentFrame();
              AnimFrame targetFrame2 = tower.sprite.currentFrame();

              if (Animation.checkHit(attackFrame2.hotspots, getPosX(), getPosY(), 1, targetFrame2.hotspots, tower.getPosX(), tower.getPosY(), 3)) {
                // Same roll as i above, used the same way.
                int j = Utils.randomRange(1, 20);

                // Effects and text are placed on the type-3 box here.
                int[] box = tower.getBoxOfType(3);

                if (tower.collisionMode == 3)
                {
                  if ((!tower.locked) || (tower.facing != 5)) {
                    int base;
                    if (Game.fixedDamage > 0){
                      base = Game.fixedDamage;
                    }
                    else {
                      // Same formula as the body-box path: attack 60, defence 20, ratio 150 gives
                      // 60 before the roll.
                      base = (this.attackPower - tower.defensePower) * tower.ratio / 100;
                    }
                    int total = base + j;

                    tower.damage = 
                      (Game.hero.hasDoubleDamage() ? total << 1 : total);

                    if (tower.damage < 10) {
                      tower.damage = 10;
                    }

                    // wear down the equipped item
                    if ((Game.hardMode) && 
                      (Inventory.equipped[0] >= 40)) {
                      int[] counts = Game.weaponDurability;
                      int index = Inventory.equipped[0] - 40;
                      int count = counts[index];
                      int[] sameCounts = Game.weaponDurability;
                      int sameIndex = Inventory.equipped[0] - 40;
                      sameCounts[sameIndex] = (count - 1);
                      if (Game.weaponDurability[(Inventory.equipped[0] - 40)] < 0) {
                        Game.weaponDurability[(Inventory.equipped[0] - 40)] = 0;
                      }

                    }

                    // Applied after the floor and doubling, as in the body-box path.
                    tower.health[0] -= tower.damage;

                    registerCombo();

                    if ((tower.facing != 8) && (tower.facing != 6)) {
                      tower.sprite.setupEntry(
                        tower.sprite.frameTable, this.frame, 
                        35 + Utils.random(50) % 4 + Utils.random(50) % 4, 
                        box[0] + (box[2] >> 1) + 
                        Utils.random(16) - 8, 
                        box[1] + (box[3] >> 1) + 
                        Utils.random(20) - 10, 1, 1, 1, -1, 1, 1, 
                        this.idleSprite, 0);
                    }

                    if ((Board.activeSkill != -1) && 
                      (Game.hero.alertSkills[Board.activeSkill] == 1)) {
                      Game.alertState = 1;
                      Game.alertAnim.setSequence(4);
                      Game.alertAnim.setRepeats(1);
                    }

                    if ((Board.activeSkill != -1) && 
                      (Game.hero.boostSkills[Board.activeSkill] == 1)) {
                      Game.hero.boosted = true;
                    }

                    tower.setSlot(this.frame, tower.damage, box[1], 10, box[0], 
                      box[2]);

                    // Only a kill changes state here; a surviving target keeps its current state.
                    if (tower.health[0] <= 0) {
                      tower.health[0] = 0;
                      tower.state = 1;

                    }

                    if (Game.screenShake) {
                      MainGame.shakeDuration = 3;
                      MainGame.shakeType = 1;
                    }
                  }

                  // Frame advances even when the lock check skipped the damage.
                  this.frame += 1;

                  if (this.frame > 5)
                    this.frame = 0;
                }
                else
                {
                  // Non-mode-3 target hit on its type-3 box; the guard and busy checks below end
                  // the scan as before.
                  int[] targetBox = tower.getBoxOfType(3);
                  if (Game.guardMode) {
                    tower.sprite.setupEntry(
                      tower.sprite.frameTable, this.frame, 26, 
                      targetBox[0] + (targetBox[2] >> 1) + 
                      Utils.random(16) - 8, 
                      targetBox[1] + (targetBox[3] >> 1) + 
                      10 + Utils.random(20), 1, 1, 1, -1, 1, 1, 
                      this.idleSprite, 0);
                    this.frame += 1;

                    if (this.frame > 5)
                    {
                      this.frame = 0;
                    }
                    return;
                  }

                  if ((tower.action != 0) && (tower.action != 4) && 
                    (tower.action < 30)) {
                    this.frame += 1;

                    if (this.frame > 5)
                    {
                      this.frame = 0;
                    }
                    return;
                  }

                  // Same percentages and floor as the body-box path, but the target is not turned
                  // to face the attacker and only a kill sets an action.
                  if (!Game.hero.isInvincible()) {
                    if ((this.facing == 1) && 
                      (this.scriptIndex == 2)) {
                      tower.damage = (tower.damage = Game.hero.health[1] * 5 / 100);
                    }
                    else if ((this.facing == 1) && 
                      (this.scriptIndex == 3)) {
                      int drain = Game.hero.health[1] * 30 / 100;

                      tower.damage = drain;

                      int[] ownHealth = this.health;
                      // Drains heal the attacker by sixty percent, as in the body-box path.
                      ownHealth[0] += drain * 60 / 100;
                    }
                    else if ((this.facing == 4) && 
                      (this.scriptIndex == 2)) {
                      tower.damage = (tower.damage = Game.hero.health[1] * 10 / 100);
                    }
                    else if ((this.facing == 4) && 
                      (this.scriptIndex == 3)) {
                      tower.damage = (tower.damage = Game.hero.health[1] * 15 / 100);
                    }
                    else if ((this.facing == 3) && 
                      (this.scriptIndex == 3)) {
                      tower.damage = (tower.damage = Game.hero.health[1] * 15 / 100);
                    }else {
                      tower.damage = (this.attackPower - tower.defensePower - j);
                    }
                    if (tower.damage < 10) {
                      tower.damage = 10;
                    }
                    tower.health[0] -= tower.damage;

                    tower.setSlot(this.frame, tower.damage, targetBox[1], 10, targetBox[0], 
                      targetBox[2]);

                    // The normal-mode refill again applies before the death check.
                    if ((!Game.hardMode) && (tower.health[0] <= tower.health[1] / 2)) {
                      tower.health[0] = tower.health[1];
                    }

                    if (tower.health[0] <= 0) {
                      tower.health[0] = 0;
                      ((Board) tower).setAction((byte) 12);

                    }

                    if (Game.hero.rage[0] < Game.hero.rage[1]) {
                      int[] energy = Game.hero.rage;
                      energy[0] += 1;
                    }
                  } else {
                    tower.sprite.setupEntry(
                      tower.sprite.frameTable, this.frame, 26, 
                      targetBox[0] + (targetBox[2] >> 1) + 
                      Utils.random(16) - 8, 
                      targetBox[1] + (targetBox[3] >> 1) + 
                      10 + Utils.random(20), 1, 1, 1, -1, 1, 1, 
                      this.idleSprite, 0);
                  }
                  // As before, a facing-7 attacker vanishes after one hit.
                  if (this.facing == 7) {
                    this.selected = (this.ready = this.visible = false);
                  }

                  this.frame += 1;

                  if (this.frame > 5)
                    this.frame = 0;
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Starts the combo animation when no combo is showing (state -1), stamps the time, counts the
   * hit and sets one digit animation per decimal digit of the count.
   */
  private static void registerCombo()
  {
    if (Game.comboState == -1) {
      Game.comboState = 0;
      Game.comboAnim.setSequence(25);
      Game.comboAnim.setRepeats(1);
    }

    // Stamped on every hit, not just the first.
    Game.comboStartTime = System.currentTimeMillis();

    Game.comboCount += 1;

    // Each digit d selects comboDigits[d] and sequence d + 15: a count of 12 sets comboDigits[1]
    // to 16 and comboDigits[2] to 17; a repeated digit sets the same entry twice.
    String str = new StringBuffer().append("").append(Game.comboCount).toString();
    for (int i = 0; i < str.length(); i++) {
      int j = Integer.parseInt(new Character(str.charAt(i)).toString());

      Game.comboDigits[j].setSequence(j + 15);
      Game.comboDigits[j].setRepeats(1);
    }

    // bonus experience at combo milestones
    if (Game.comboCount == 20) {
      // Only exact counts match, so each bonus pays once as the count passes it: at 20 hits, with
      // 400 experience needed, 5% gives 20.
      int k = Game.hero.getNeededExperience() * 5 / 100;

      Game.exp += k;
      Message message1 = new Message(15, k);
      BattleScene.addMessage(message1);
    }
    else if (Game.comboCount == 50) {
      // At 50 hits 20%: 400 needed gives 80.
      int m = Game.hero.getNeededExperience() * 20 / 100;

      Game.exp += m;
      Message message2 = new Message(15, m);
      BattleScene.addMessage(message2);
    }
    else if (Game.comboCount == 70) {
      // At 70 hits 30%: 400 needed gives 120.
      int n = Game.hero.getNeededExperience() * 30 / 100;

      Game.exp += n;
      Message message3 = new Message(15, n);
      BattleScene.addMessage(message3);
    }
    else if (Game.comboCount == 100) {
      // At 100 hits 40%: 400 needed gives 160.
      int i1 = Game.hero.getNeededExperience() * 40 / 100;

      Game.exp += i1;
      Message message4 = new Message(15, i1);
      BattleScene.addMessage(message4);
    }
  }

  /**
   * Interprets the current script row from pathIndex2; bossId picks which end-of-animation test to
   * use, and targetX, targetY are the point that command -3 turns toward.
   */
  public final void runScript(byte[][] scripts, int bossId, int targetX, int targetY)
  {
    try
    {
      // After a move command the script waits until the path is walked, then marks arrival and
      // resets the sprite: facing 7 advances its animation, others take idle sequence 0 plus
      // direction.
      if (this.pendingMove) {
        if (hasPath()) {
          return;
        }

        this.flagF3 = true;
        this.pendingMove = false;

        if (this.facing == 7)
          this.sprite.advance(
            0, -1);
        else
          this.sprite.setSequence(0 + getDirection());
      }
      // These flags are set by the animation commands below to hold the script; this method never
      // clears blocked or frozen, and clears stunned only through -22.
      if (!this.stunned && !this.blocked && !this.frozen) {
        // False while a -21 or -22 move is still under way.
        if (!this.flagF3) return;

        if (this.waitTicks > 0) {
          this.waitTicks -= 1;
          return;
        }
        if ((bossId < 34) && (!this.flagF3) && (!this.sprite.looped))
          return;
        if ((bossId >= 34) && (!this.flagF3) && (!this.sprite.isFinished())) {
          return;
        }

        // -1 means no script is running.
        if (this.scriptIndex >= 0) {
          do {
            // -2 ends the row: script and cursor reset and nothing runs until a new scriptIndex is
            // set.
            if (scripts[this.scriptIndex][this.pathIndex2] == -2) {
              this.scriptIndex = -1; this.pathIndex2 = 0;
              return;
            }

            // -13 plays one pass of a sequence chosen by facing (1 or 4: 24 + direction, 2: 22 +,
            // 3 or 5: 21 +, 0 or 9: 16 +, 6: direction, 8: 10, others 0) and freezes the script.
            if (scripts[this.scriptIndex][this.pathIndex2] == -13) {
              this.moved = false;
              this.pathIndex2 += 1;

              int i = 0;
              if (this.facing == 1) {
                i = 24 + getDirection();
              }
              else if (this.facing == 4) {
                i = 24 + getDirection();
              }
              else if (this.facing == 2) {
                i = 22 + getDirection();
              }
              else if (this.facing == 3) {
                i = 21 + getDirection();
              }
              else if (this.facing == 5) {
                i = 21 + getDirection();
              }
              else if ((this.facing == 0) || (this.facing == 9)) {
                i = 16 + getDirection();
              }
              else if (this.facing == 8) {
                i = 10;
              }
              else if (this.facing == 6) {
                i = 0 + getDirection();
              }

              this.sprite.setSequence(i);
              this.sprite.setRepeats(1);

              this.frozen = true;
              this.moved = false; continue;
            }

            // -14 is skipped without effect.
            if (scripts[this.scriptIndex][this.pathIndex2] == -14) {
              this.moved = false;
              this.pathIndex2 += 1; continue;
            }

            // -16 deselects the actor and drops its behaviour.
            if (scripts[this.scriptIndex][this.pathIndex2] == -16) {
              this.selected = false;
              this.behavior = null;
              this.moved = false;
              this.pathIndex2 += 1; continue;
            }

            // -12 reads the next byte as projectileType, so it consumes two entries and turns
            // targeting on.
            if (scripts[this.scriptIndex][this.pathIndex2] == -12) {
              this.targeting = true;

              this.projectileType = scripts[this.scriptIndex][(++this.pathIndex2)];
              this.moved = false;
              this.pathIndex2 += 1; continue;
            }

            // -11 drops the current path.
            if (scripts[this.scriptIndex][this.pathIndex2] == -11) {
              clearPath();
              this.moved = false;
              this.pathIndex2 += 1;
            }
            else if (scripts[this.scriptIndex][this.pathIndex2] == -3) {
              int k = this.posX - targetX;
              int m = this.posY - targetY;

              if (Math.abs(k) > Math.abs(m)) {
                if (k < 0)
                  trySetDirection(3); else
                  trySetDirection(2);
              }
              else {
                if (m < 0)
                  trySetDirection(0); else
                  trySetDirection(1);
              }
              this.pathIndex2 += 1;
            }
            else {
              // -24 takes the next byte as a tick count (at most 127) and returns at once, so the
              // wait starts on the next call.
              if (scripts[this.scriptIndex][this.pathIndex2] == -24) {
                this.waitTicks = scripts[this.scriptIndex][(++this.pathIndex2)];
                this.pathIndex2 += 1;
                return;
              }
              // -20 sets behaviour 0 and waits for the path, but leaves flagF3 true.
              if (scripts[this.scriptIndex][this.pathIndex2] == -20) {
                setBehavior(0);

                this.pathIndex2 += 1;
                this.pendingMove = true;
              }
              else if (scripts[this.scriptIndex][this.pathIndex2] == -21) {
                setBehavior(3);

                this.moved = true;
                this.pathIndex2 += 1;
                this.flagF3 = false;
                this.pendingMove = true;
              }
              else if (scripts[this.scriptIndex][this.pathIndex2] == -22) {
                setBehavior(1);

                this.moved = true;
                this.pathIndex2 += 1;
                this.flagF3 = false;
                this.pendingMove = true;

                this.stunned = false;
              }
              else if (scripts[this.scriptIndex][this.pathIndex2] >= 0) {
                clearPath();

                if ((this.flagF3) || (!this.moved)) {
                  // For facing 1, sequences 8 to 15 and 20 to 23 stun the script; 16 to 19 block
                  // it.
                  if (this.facing == 1) {
                    int n = scripts[this.scriptIndex][this.pathIndex2] + getDirection();

                    byte b1 = scripts[this.scriptIndex][
                      (this.pathIndex2 + 1)];

                    this.sprite.setSequence(n);
                    this.sprite.setRepeats(b1);

                    if (((n < 8) || (n > 15)) && (
                      (n < 20) || (n > 23))) {
                      if ((n >= 16) && (n <= 19))
                        this.blocked = true;
                    }
                    else {
                      this.stunned = true;
                      this.moved = false;
                    }
                  }
                  else if (this.facing == 6) {
                    // For facing 6, 4 to 7 stun and 8 to 11 block.
                    int n = scripts[this.scriptIndex][this.pathIndex2] + getDirection();

                    byte b2 = scripts[this.scriptIndex][
                      (this.pathIndex2 + 1)];

                    this.sprite.setSequence(n);
                    this.sprite.setRepeats(b2);

                    if ((n < 4) || (n > 7)) {
                      if ((n >= 8) && (n <= 11))
                        this.blocked = true;
                    }
                    else {
                      this.stunned = true;
                      this.moved = false;
                    }
                  }
                  else if (this.facing == 8) {
                    // Facing 8 adds no direction; in row 1 at position 2 the sequence comes from
                    // Boss.lastDirection instead of the table.
                    byte b3 = 0;
                    if ((this.scriptIndex == 1) && (this.pathIndex2 == 2))
                      b3 = Boss.lastDirection;
                    else {
                      b3 = 
                        scripts[this.scriptIndex][this.pathIndex2];
                    }
                    int n = b3;
                    byte b1 = scripts[this.scriptIndex][
                      (this.pathIndex2 + 1)];

                    this.sprite.setSequence(n);
                    this.sprite.setRepeats(b1);

                    // For facing 8, 0 to 7 stun and only 8 blocks.
                    if ((n < 0) || (n > 7)) {
                      if (n == 8)
                        this.blocked = true;
                    }
                    else {
                      this.stunned = true;
                      this.moved = false;
                    }
                  }
                  else if (this.facing == 5) {
                    // For facing 5, 8 to 11 and 17 to 20 stun; 12 to 15 block.
                    int n = scripts[this.scriptIndex][this.pathIndex2] + getDirection();

                    byte b1 = scripts[this.scriptIndex][
                      (this.pathIndex2 + 1)];

                    this.sprite.setSequence(n);
                    this.sprite.setRepeats(b1);

                    if (((n < 8) || (n > 11)) && (
                      (n < 17) || (n > 20))) {
                      if ((n >= 12) && (n <= 15))
                        this.blocked = true;
                    }
                    else {
                      this.stunned = true;
                      this.moved = false;
                    }
                  }
                  else if (this.facing == 2) {
                    // For facing 2, entry 8 with direction 2 gives sequence 10, which stuns; 16 to
                    // 19 block.
                    int n = scripts[this.scriptIndex][this.pathIndex2] + getDirection();

                    byte b1 = scripts[this.scriptIndex][
                      (this.pathIndex2 + 1)];

                    this.sprite.setSequence(n);
                    this.sprite.setRepeats(b1);

                    if ((n < 8) || (n > 15)) {
                      if ((n >= 16) && (n <= 19))
                        this.blocked = true;
                    }
                    else {
                      this.stunned = true;
                      this.moved = false;
                    }
                  }
                  else if (this.facing == 4) {
                    // For facing 4, 8 to 19 stun and 20 to 23 block.
                    int n = scripts[this.scriptIndex][this.pathIndex2] + getDirection();

                    byte b1 = scripts[this.scriptIndex][
                      (this.pathIndex2 + 1)];

                    this.sprite.setSequence(n);
                    this.sprite.setRepeats(b1);

                    if ((n < 8) || (n > 19)) {
                      if ((n >= 20) && (n <= 23))
                        this.blocked = true;
                    }
                    else {
                      this.stunned = true;
                      this.moved = false;
                    }
                  }
                  else if (this.facing == 3) {
                    // Facing 3 uses the same ranges as facing 2.
                    int n = scripts[this.scriptIndex][this.pathIndex2] + getDirection();

                    byte b1 = scripts[this.scriptIndex][
                      (this.pathIndex2 + 1)];

                    this.sprite.setSequence(n);
                    this.sprite.setRepeats(b1);

                    if ((n < 8) || (n > 15)) {
                      if ((n >= 16) && (n <= 19))
                        this.blocked = true;
                    }
                    else {
                      this.stunned = true;
                      this.moved = false;
                    }
                  }
                  else {
                    // Any other facing: 8 to 11 stun and 12 to 15 block.
                    int n = scripts[this.scriptIndex][this.pathIndex2] + getDirection();

                    byte b1 = scripts[this.scriptIndex][
                      (this.pathIndex2 + 1)];

                    this.sprite.setSequence(n);
                    this.sprite.setRepeats(b1);

                    if ((n < 8) || (n > 11)) {
                      if ((n >= 12) && (n <= 15))
                        this.blocked = true;
                    }
                    else {
                      this.stunned = true;
                      this.moved = false;
                    }
                  }

                  // Consumes the entry and its repeat byte.
                  this.pathIndex2 += 2;
                }
              }
            }
          }
          // Keeps going while the next entry is a command below -2, so a run of commands executes
          // in one call; an animation, -1 or -2 ends the call.
          while (
            scripts[this.scriptIndex][this.pathIndex2] < -2);
        }
      }
    }
    catch (Exception exception)
    {
      // Any exception, such as reading past the end of a row, is printed and ends the call with
      // the cursor left where it was.
      exception.printStackTrace();
    }
  }

  /**
   * Requires an actor in collision mode 1 in the list and uses the first one; each axis becomes
   * the distance divided by 10 with the sign toward it, so 100 to 135 gives 3 and 100 to 95 gives
   * 0.
   */
  public final int[] directionTo(GameMap gameMap, int scale)
  {
    Actor target;
    for (target = gameMap.actorList.head; 
      target.collisionMode != 1; target = target.next) {
    }
    if (this.posX < target.posX)
      this.dirVector[0] = ((Math.abs(this.posX - target.posX) / 10));
    else {
      this.dirVector[0] = (-Math.abs(this.posX - target.posX) / 10);
    }
    if (this.posY < target.posY)
      this.dirVector[1] = ((Math.abs(this.posY - target.posY) / 10));
    else {
      this.dirVector[1] = (-Math.abs(this.posY - target.posY) / 10);
    }
    return this.dirVector;
  }

  public final void spawnProjectiles(GameMap gameMap, int camX, int camY, Animation anim)
  {
    int i = 0;
    if (this.targeting) {
      int j;
      if ((j = this.projectileType) < 0)
        return;
      // Fires only on a frame whose duration is 0 while elapsed equals the sleep time, unless
      // fireReady forces it.
      if (((anim.data.sequences[anim.sequenceIndex].durations[anim.frameIndex] != 0) || (anim.elapsed != GameConfig.sleepTime)) && (!this.fireReady)) {
        return;
      }
      // No spawning while invisible or when this type has no pool.
      if ((!this.visible) || (this.projectiles[j] == null)) {
        return;
      }
      for (int k = 0; k < this.projectiles[j].length; k++) {
        int[] projectile;
        // Takes free entries in order, at most projectileLimits[j][0] per call.
        if ((projectile = this.projectiles[j][k])[0] == 0) if (i < ActorTables.projectileLimits[j][0]) {
            projectile[0] = 1;
            projectile[5] = getDirection();

            // First use of an entry resets its frame and timer.
            if (projectile[14] == 0) {
              projectile[6] = 0;
              projectile[10] = 0;
              projectile[14] = 1;
            }

            AnimFrame ownFrame = this.sprite.currentFrame();
            Hotspot[] hotspots = ownFrame.hotspots;

            // start from the launch hotspot
            for (int n = 0; n < hotspots.length; n++) {
              Hotspot hotspot;
              if ((hotspot = hotspots[n]).type == 4) {
                projectile[1] = (this.posX + hotspot.x);
                projectile[2] = (this.posY + hotspot.y);
                projectile[3] = projectile[1];
                projectile[4] = projectile[2];
              }
            }

            // The first actor in collision mode 1 is the aim point for types 2 and 5.
            Actor target;
            for (target = gameMap.actorList.head; 
              target.collisionMode != 1; target = target.next) {
            }
            switch (j)
            {
            // Type 0 aims in one of eight directions from the signs of dirVector and moves 20 per
            // axis per update, each direction with its own sequence.
            case 0:
              directionTo(gameMap, 10);

              if ((this.dirVector[0] < 0) && (this.dirVector[1] == 0)) {
                projectile[7] = 3; projectile[12] = -20; projectile[13] = 0;
              }
              else if ((this.dirVector[0] < 0) && (this.dirVector[1] < 0)) {
                projectile[7] = 2; projectile[12] = -20; projectile[13] = -20;
              }
              else if ((this.dirVector[0] == 0) && (this.dirVector[1] < 0)) {
                projectile[7] = 0; projectile[12] = 0; projectile[13] = -20;
              }
              else if ((this.dirVector[0] > 0) && (this.dirVector[1] < 0)) {
                projectile[7] = 5; projectile[12] = 20; projectile[13] = -20;
              }
              else if ((this.dirVector[0] > 0) && (this.dirVector[1] == 0)) {
                projectile[7] = 6; projectile[12] = 20; projectile[13] = 0;
              }
              else if ((this.dirVector[0] > 0) && (this.dirVector[1] > 0)) {
                projectile[7] = 7; projectile[12] = 20; projectile[13] = 20;
              }
              else if ((this.dirVector[0] == 0) && (this.dirVector[1] > 0)) {
                projectile[7] = 1; projectile[12] = 0; projectile[13] = 20;
              }
              else if ((this.dirVector[0] < 0) && (this.dirVector[1] > 0)) {
                projectile[7] = 4; projectile[12] = -20; projectile[13] = 20;
              }
              break;
            // Type 2 lands within the spread around the target, shifted by 10 and 20, and spawns
            // entity 22 there.
            case 2:
              projectile[5] = 0;

              projectile[1] = (10 + Utils.randomRange(target.posX - Game.spreadX, target.posX + Game.spreadX));
              projectile[2] = (20 + Utils.randomRange(target.posY - Game.spreadY, target.posY + Game.spreadY));
              projectile[3] = projectile[1];
              projectile[4] = projectile[2];

              projectile[7] = 21;

              GameCommands.spawnEntityAtPixel(this.manager, this.manager.level.map.world, 22, 0, projectile[1], projectile[2], this.manager.level.map);

              finishedScripts = 0L;

              break;
            // Type 3 lands anywhere on screen, keeping 10 pixels from the sides and 20 from top
            // and bottom.
            case 3:
              projectile[5] = 0;

              projectile[1] = (camX + 10 + Utils.random(Game.screenWidth - 20));
              projectile[2] = (camY + 20 + Utils.random(Game.screenHeight - 40));
              projectile[3] = projectile[1];
              projectile[4] = projectile[2];

              projectile[7] = 21;

              GameCommands.spawnEntityAtPixel(this.manager, this.manager.level.map.world, 3, 0, projectile[1], projectile[2], this.manager.level.map);

              break;
            case 4:
              projectile[5] = 0;

              projectile[1] = Game.hero.posX;
              projectile[2] = Game.hero.posY;
              projectile[3] = projectile[1];
              projectile[4] = projectile[2];

              projectile[7] = 0;

              break;
            // Types 1 to 6 set no step here, so they move by whatever 12 and 13 already hold.
            case 1:
              projectile[5] = 0;

              projectile[1] = this.posX;
              projectile[2] = this.posY;
              projectile[3] = projectile[1];
              projectile[4] = projectile[2];

              projectile[7] = 20;

              break;
            case 5:
              projectile[5] = 0;

              projectile[1] = (10 + Utils.randomRange(target.posX - Game.spreadX, target.posX + Game.spreadX));
              projectile[2] = (20 + Utils.randomRange(target.posY - Game.spreadY, target.posY + Game.spreadY));
              projectile[3] = projectile[1];
              projectile[4] = projectile[2];

              projectile[7] = 25;

              break;
            case 6:
              projectile[5] = 0;

              projectile[1] = this.posX;
              projectile[2] = this.posY;
              projectile[3] = projectile[1];
              projectile[4] = projectile[2];

              projectile[7] = 0;

              GameCommands.spawnEntityAtPixel(this.manager, this.manager.level.map.world, 7, 0, projectile[1], projectile[2], this.manager.level.map);

              break;
            }

            i++;
          }
      }

      // A forced shot is used up after one pass.
      if (this.fireReady)
        this.fireReady = false;
    }
  }

  public final void updateProjectiles(GameMap gameMap, Animation anim)
  {
    if (this.projectiles == null) {
      return;
    }

    // Never reset inside the loops, so once set it stays set for every later entry in this call.
    int moving = 0;
    Tower player = Game.hero;

    for (int i = 0; i < this.projectiles.length; i++) {
      if (this.projectiles[i] != null) {
          for (int j = 0; j < this.projectiles[i].length; j++) {
            int[] projectile;
            if ((projectile = this.projectiles[i][j])[0] == 1) {
              switch (i) {
              case 0:
              case 1:
              case 2:
              case 3:
              case 4:
              case 5:
              case 6:
                moving = 1;

                projectile[3] += projectile[12];
                projectile[4] += projectile[13];
              }

              // advance the projectile's animation
              if ((moving == 1) && (projectile[0] == 1)) {
                // Steps the frame once elapsed time reaches the frame's duration: durations of 100
                // with a sleep time of 50 step every second call.
                if (projectile[10] >= anim.data.sequences[projectile[7]].durations[projectile[6]])
                {
                  projectile[10] = 0;

                  if (projectile[6] < anim.data.sequences[projectile[7]].frames.length - 1) {
                    projectile[6] += 1;
                  }
                  else {
                    projectile[6] = 0;

                    // A projectile lives one pass through its sequence, then its entry is freed
                    // and marked for re-initialisation.
                    if (i <= 6) {
                      projectile[0] = 0;
                      projectile[14] = 0;
                    }
                  }
                }

                projectile[10] += GameConfig.sleepTime;
              }
              // Every projectile is tested only against Game.hero; hitting does not free the
              // entry, so it can hit again on later calls until its sequence ends.
              if (Animation.checkHit(
                anim.data.sequences[projectile[7]].frames[
                projectile[6]].hotspots, 
                projectile[3], projectile[4], 1, 
                player.sprite.currentFrame().hotspots, 
                player.getPosX(), player.getPosY(), 0)) {
                int m = Utils.random(20);

                int[] box = player.getBoxOfType(0);

                // In guard mode the effect shows and the return ends the whole update, so
                // remaining projectiles neither move nor animate this call.
                if (Game.guardMode) {
                  player.sprite.setupEntry(
                    player.sprite.frameTable, this.frame, 26, 
                    box[0] + (box[2] >> 1) + 
                    Utils.random(16) - 8, 
                    box[1] + (box[3] >> 1) + 
                    10 + Utils.random(20), 1, 1, 1, -1, 1, 1, 
                    this.idleSprite, 0);
                  this.frame += 1;

                  if (this.frame > 5) {
                    this.frame = 0;
                  }

                  return;
                }

                // A busy hero takes nothing, and the return likewise ends the update.
                if ((player.action != 0) && (player.action != 4) && 
                  (player.action < 30)) {
                  this.frame += 1;

                  if (this.frame > 5) {
                    this.frame = 0;
                  }

                  return;
                }

                // Types 1, 2 and 5 deal 15, 5 and 10 percent of the player's maximum health;
                // others use attack less defence less a random amount, with a floor of 10.
                if (i == 1) {
                  player.damage = (player.damage = Game.hero.health[1] * 15 / 100);
                }
                else if (i == 2) {
                  player.damage = (player.damage = Game.hero.health[1] * 5 / 100);
                }
                else if (i == 5) {
                  player.damage = (player.damage = Game.hero.health[1] * 10 / 100);
                }
                else {
                  player.damage = (this.attackPower - player.defensePower - m);

                  if (player.damage < 10) {
                    player.damage = 10;
                  }
                }
                player.health[0] -= player.damage;

                // Hit effect sequence 35 plus one Utils.random(50) result mod 4.
                player.sprite.setupEntry(player.sprite.frameTable, this.frame, 35 + Utils.random(50) % 4, box[0] + (box[2] >> 1) + Utils.random(16) - 8, box[1] + (box[3] >> 1) + 10 + Utils.random(20), 1, 1, 1, -1, 1, 1, this.idleSprite, 0);

                player.setSlot(this.frame, player.damage, box[1], 10, box[0], box[2]);

                // The hero is cast to Board: action 12 on death, 8 otherwise.
                if (player.health[0] <= 0) {
                  player.health[0] = 0;
                  ((Board) player).setAction((byte) 12);
                }
                else {
                  ((Board) player).setAction((byte) 8);
                }
              }
            }
          }
      }
    }
  }

  /**
   * Draws only active entries of the given type, each at its current frame relative to the camera.
   */
  public final void drawProjectiles(Graphics g, int camX, int camY, int type, Animation anim)
  {
    if (this.projectiles == null) {
      return;
    }
    if (this.projectiles[type] != null)
      for (int i = 0; i < this.projectiles[type].length; i++) { int[] projectile;
        if ((projectile = this.projectiles[type][i])[0] == 1)
          anim.data.sequences[projectile[7]].frames[projectile[6]].draw(g, projectile[3] - camX, projectile[4] - camY); }
  }
}
