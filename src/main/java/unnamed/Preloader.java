package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

/**
 * Loads what the main menu and the battles read before a game starts: the map level table, once,
 * and the date and title of each save slot, from its store.
 */
public final class Preloader {

	public static void load() {
		// Loaded only once; later calls keep the table already read.
		if (MapLevelTable.levelInfos == null) {
			MapLevelTable.loadLevels();
		}
		for (int i = 0; i < Game.saveSlotCount; i++) {
			// Cleared first, so a slot whose store is gone shows empty. Its old date and title
			// stay in the arrays.
			Game.slotUsed[i] = false;
			try {
				// With false, an absent store throws instead of being created, and the catch
				// treats that as an empty slot.
				RecordStore store = RecordStore.openRecordStore(Game.savePrefix + i, false);
				// Record ids start at 1; the first record begins with the date, then the title.
				byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
				store.closeRecordStore();
				if (data != null) {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
					Game.savedDates[i] = in.readUTF();
					Game.slotNames[i] = in.readUTF();
					// Set only after both reads succeed, so a short record leaves the slot empty.
					Game.slotUsed[i] = true;
				}
			} catch (Exception e) {
				// no store yet: the slot is empty
			}
		}
	}
}
