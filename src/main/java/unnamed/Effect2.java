package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The loot a boss leaves where it died (Boss's dropLoot makes one): it lies there playing
 * sequence kind of the item animation ("/" + GameConfig.itemPrefix) until the hero touches it,
 * and Tower.collectLoot then pays its gold and experience.
 */
public final class Effect2 {
	public Animation sprite;
	private int posX;
	private int posY;
	private int kind;
	private int gold;
	private int experience;

	public Effect2(int x, int y, int kind) {
		this.posX = x;
		this.posY = y;
		this.kind = kind;
		this.sprite = new Animation("/" + GameConfig.itemPrefix);
		// Sets sequence kind at once, the same call animate makes each tick, so the loot has a
		// frame to draw before its first tick.
		this.sprite.advance(kind, -1);
	}

	/**
	 * Sets what the loot pays: the gold and the experience.
	 */
	public final void setReward(int gold, int experience) {
		this.gold = gold;
		this.experience = experience;
	}

	public final int getGold() {
		return this.gold;
	}

	public final int getExperience() {
		return this.experience;
	}

	/**
	 * The origin of the loot's hotspots.
	 */
	public final int getPosX() {
		return this.posX;
	}

	public final int getPosY() {
		return this.posY;
	}

	/**
	 * The loot's step for a tick: its animation goes on.
	 */
	public final void animate() {
		this.sprite.advance(this.kind, -1);
	}

	public final void draw(Graphics g, int camX, int camY) {
		// posX and posY are map pixels; subtracting the camera gives screen coordinates.
		this.sprite.draw(g, this.posX - camX, this.posY - camY);
	}
}
