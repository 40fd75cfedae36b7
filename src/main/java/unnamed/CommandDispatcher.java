/*
 * Executes one script command: the integer in slot 0 of the ScriptScope picks a case, which reads
 * its operands from later slots and changes shared static game state (Game, Inventory, Board, the
 * hero) or the MainGame view given to the constructor. The npc field keeps the actor last chosen
 * by the camera command, so it is still reachable after the dispatch returns. Command numbers with
 * no case of their own, including the listed empty ones, fall through to default and do nothing.
 */
package unnamed;

public final class CommandDispatcher {
	
	public MainGame view;
	/**
	 * Set only by command 10; it holds the actor the camera was last scrolled to.
	 */
	public Actor npc;

	public CommandDispatcher(MainGame view){
		this.view = view;
	}
	
	public final void dispatchCommand(ScriptScope reader){
		int cmdType = reader.readInt(0);
		switch(cmdType){
			case 0:
				String fadeSpeedValue = reader.readString(1);
				// The fade speed arrives as text and is parsed here, so a non-numeric value throws
				// NumberFormatException.
				view.battleState.startFade(Integer.valueOf(fadeSpeedValue).intValue());
				break;
			case 1:
				int readInt0 = reader.readInt(1);
				Game.allowExit = readInt0 != 0;
				break;
			case 2:
				// The text is stored whole and is also split on "|" into separate dialog lines, so
				// "a|b" gives two lines.
				GameData.pendingText = reader.readString(0);
				Game.dialogMode = 1;
				view.setStoryActive(true);
				view.dialogLines = Utils.split(GameData.pendingText, "|");
				break;
			case 3:
			case 5:
			case 6:
			case 7:
			case 14:
			case 15:
			case 18:
			case 20:
			case 21:
			case 24:
			case 30:
			default:
				break;
			case 4:
				GameCommands.removeMarkedEntities(view);
				break;
			case 8:
				int readInt7 = reader.readInt(1);
				int readInt8 = reader.readInt(2);
				int readInt9 = reader.readInt(3);
				int readInt10 = reader.readInt(4);
				view.battleState.showChestPrompt(readInt7, readInt8, readInt9, readInt10);
				break;
			case 9:
				// Slot 0 values from 40 up refer to weaponDurability entries starting at index 0.
				if (Inventory.equipped[0] >= 40) {
					Game.weaponDurability[Inventory.equipped[0] - 40] = 0;
				}
				break;
			case 10:
				int actorIndex = reader.readInt(1);
				// The read value is used both as an index into the actor list and as the new
				// cameraActorIndex.
				this.npc = view.battleState.map.actorList.get(actorIndex);
				GameCommands.updateScrollOffset(view, this.npc.posX, this.npc.posY);
				Game.cameraActorIndex = actorIndex;
				break;
			case 11:
				int readInt6 = reader.readInt(1);
				Game.hero.setDirection(readInt6);
				// Resetting the action to 0 and clearing the dead flag puts the hero back into an
				// active state.
				Game.hero.setAction((byte) 0);
				Game.hero.dead = false;
				Board.boardFlag = 0;
				break;
			case 12:
				Game.setTutorialDone(reader.readInt(1) != 0);
				break;
			case 13:
				Game.dialogText = reader.readValue(1);
				break;
			case 16:
				Game.hero.level = reader.readInt(1);
				// Stats are recalculated from the new level before restoreStatus runs, and exp is
				// zeroed, so experience earned toward the old level is lost.
				Game.hero.recalcStats();
				Game.hero.restoreStatus();
				Game.exp = 0;
				break;
			case 17:
				int slot = reader.readInt(1);
				int newItem = reader.readInt(2);
				// swapEquipment is given the slot's old item before the slot is overwritten. If
				// that old item is not -1 (empty), its stat bonus is then removed and its count
				// goes up by one, which returns it to the inventory.
				Board.swapEquipment(slot, Inventory.equipped[slot], newItem);
				if (Inventory.equipped[slot] != -1) {
					MainMenuScreen2.removeEquipStats(Inventory.equipped[slot]);
					// Equipment counts live at Inventory.counts index 6 + equipment id.
					Inventory.counts[6 + Inventory.equipped[slot]] = 1 + Inventory.counts[6 + Inventory.equipped[slot]];
				}
				Inventory.equipped[slot] = newItem;
				MainMenuScreen2.applyEquipStats(Inventory.equipped[slot]);
				// A durability of -101 marks a special weapon not yet activated; equipping it
				// sets 300 once.
				if (Inventory.equipped[0] >= 40 && Game.weaponDurability[Inventory.equipped[0] - 40] == -101) {
					Game.weaponDurability[Inventory.equipped[0] - 40] = 300;
					GameCommands.addMessage("装备特殊武器成功,攻击力大幅度增强。", true);
				}
				break;
			case 19:
				view.setGameState(view.worldMap, -1, true, true, false);
				System.out.println("切换大地图-------------------");
				break;
			case 22:
				int readInt11 = reader.readInt(1);
				int readInt12 = reader.readInt(2);
				// A first operand of -1 selects gold and any other value selects experience; the
				// second operand is the amount, so (-1, 500) adds 500 gold.
				if (readInt11 == -1) {
					Game.gold = readInt12 + Game.gold;
					GameCommands.addMessage("获得" + readInt12 + "金币.", true);
				} else {
					Game.exp = readInt12 + Game.exp;
					GameCommands.addMessage("获得" + readInt12 + "经验", true);
				}
				break;
			case 23:
				// Unlike command 17, the removed item does not go back to the inventory: its count
				// is set to 0 and the hero's bonus is reset before stats are recalculated.
				Inventory.counts[6 + Inventory.equipped[0]] = 0;
				Inventory.equipped[0] = -1;
				Game.hero.bonus = 0;
				Game.hero.recalcStats();
				break;
			case 25:
				int readInt17 = reader.readInt(1);
				int readInt18 = reader.readInt(2);
				// City ids start at 10 (the world map's point types), so id 10 maps to index 0.
				Game.unlocked[readInt17 - 10] = readInt18;
				break;
			case 26:
				int readInt15 = reader.readInt(1);
				// The flag index comes straight from the script; commands 26 and 27 set and clear
				// the same flags array.
				Game.flags[readInt15] = true;
				break;
			case 27:
				int readInt16 = reader.readInt(1);
				Game.flags[readInt16] = false;
				break;
			case 28:
				Game.screenMode = 3;
				view.setGameState(view.saveSystem, -1, false, true, false);
				break;
			case 29:
				int readInt19 = reader.readInt(1);
				int readInt20 = reader.readInt(2);
				// Only the index equal to the operand matches, so the amount is added to
				// counts[operand]; an index outside the array matches nothing and leaves the
				// counts unchanged. The return leaves dispatchCommand directly.
				for (int i = 0; i < Inventory.counts.length; i++) {
					if (i == readInt19) {
						Inventory.counts[i] = Inventory.counts[i] + readInt20;
						return;
					}
				}
				break;
			case 31:
				// When purchaseEnabled is set, the view switches to the battle state and opens a
				// dialog; otherwise action 0 starts.
				if (Game.purchaseEnabled) {
					view.setGameState(view.battleState, -1, false, false, false);
					view.showDialog("qimazhandou3", 17, 13, 3);
				} else {
					view.startAction(0);
				}
				break;
			case 32:
				// Both ids are stored in Game before action 3 starts.
				Game.recruitId = reader.readInt(1);
				Game.equipId = reader.readInt(2);
				view.startAction(3);
				break;
			case 33:
				Actor.moveEnabled = reader.readInt(1) != 0;
				break;
			case 34:
				Game.hero.rage[0] = 100;
				break;
			case 35:
				String name = reader.readString(0);
				String title = reader.readString(1);
				String msg = reader.readString(2);
				int itemId = reader.readInt(1);
				GameCommands.showOptionBox(name, title, msg, itemId);
				break;
		}
	}

}
