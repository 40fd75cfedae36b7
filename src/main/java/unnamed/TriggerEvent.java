/*
 * Holds one map trigger, which checkTrigger tests against the battle's main hero and which runs
 * its script through ControlState when the condition for its type holds. Types 1 and 3 fire
 * without a condition and remove themselves. Type 0 fires while a ready hero stands in the area,
 * type 4 fires once when the hero is in the area, and type 2 fires when the hero is in range of a
 * visible npc and fire is pressed.
 */
package unnamed;

public final class TriggerEvent {

	public int type;
	public Rect area;

	private Actor npc;
	public String script;
	public boolean persistent;

	public final String toString() {
		return "event[script=" + script + " npc=" + npc.spriteId + " rect=" + area + " stype=" + type + "]";
	}

	/**
	 * The enabled argument is not stored; persistent keeps its default until set elsewhere.
	 */
	public TriggerEvent(boolean enabled, Actor npc) {
		this.npc = npc;
	}

	public final boolean checkTrigger(BattleScene battle) {
		// Evaluate this trigger against the player and remove if one-shot
		Actor hero = battle.getMainHero();
		GameMap map = battle.map;
		if (type == 1) {
			ControlState.run(ControlState.loadScript(script, npc, persistent));
			removeFrom(map);
		} else if (type == 0 && hero.ready) {
			if (area.contains(hero.posX, hero.posY)) {
				ControlState.run(ControlState.loadScript(script, npc, persistent));
				return true;
			}
		} else if (type == 4) {
			if (area.contains(hero.posX, hero.posY)) {
				ControlState.run(ControlState.loadScript(script, npc, persistent));
				removeFrom(map);
				return true;
			}
		} else if (type == 2) {
			if (!(npc).visible || hero.equals(npc)) {
				return false;
			}
			if (hero.isTargetInRange(npc)) {
				if (Game.firePressed()) {
					// Sprite ids 49 to 52 keep their facing; all other npcs are turned to the
					// hero's opposite direction.
					if (npc.spriteId < 49 || npc.spriteId > 52) {
						npc.setDirection(hero.getOppositeDirection());
					}
					ControlState.run(ControlState.loadScript(script, npc, persistent));
					// Keys are cleared after the script starts, so the same press is not handled
					// again.
					Game.clearKeys();
					return true;
				}
			}
		} else if (type == 3) {
			ScriptScope reader = ControlState.loadScript(script, npc, persistent);
			// Type 3 is the only type that marks its scope deferred before running it.
			reader.deferred = true;
			ControlState.run(reader);
			removeFrom(map);
		}
		// Types 1 and 3 also reach this line after running, so a true return reports a fired
		// trigger only for types 0, 2 and 4.
		return false;
	}

	private synchronized void removeFrom(GameMap map) {
		// Remove this event from the map's event list
		map.events.removeElement(this);
	}

}
