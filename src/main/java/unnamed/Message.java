package unnamed;

/**
 * A short battle notice: kind 10 gold gained, 15 experience gained, 101 and 102 HP or MP already
 * full, 103 a potion used by itself; amount is -1 when there is none.
 */
public final class Message {
	public boolean active = true;
	public int age;
	public String text;

	public Message(int kind, int amount) {
		switch (kind) {
		case 10:
			text = "金币+" + amount;
			break;
		case 15:
			text = "经验+" + amount;
			break;
		case 101:
			text = "生命值已满";
			break;
		case 102:
			text = "魔法值已满";
			break;
		case 103:
			text = "自动使用药品";
			break;
		default:
			// Other kinds show only the amount, or an empty text when the amount is -1.
			text = amount == -1 ? "" : "" + amount;
			break;
		}
	}
}
