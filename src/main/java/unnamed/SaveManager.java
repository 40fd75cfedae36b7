/*
 * Saves the game into one slot. saveSlot writes a fixed sequence of values into a RecordFile
 * buffer and then stores the bytes as record 1 of the store named Game.savePrefix plus the slot
 * number. The order and types of the writes form the save format, so a loader must read the same
 * types in the same order, and any change here breaks older saves. Registered Persistable objects
 * append their own data after the built-in fields. The slot tables in Game change only when the
 * store write succeeds.
 */
package unnamed;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class SaveManager
{

    /**
     * Objects whose save method runs at the end of every saveSlot call, in the order they were
     * added.
     */
    public Vector savables;
    public MainGame game;

    public SaveManager(MainGame game)
    {
        savables = new Vector();
        this.game = game;
    }

    public void saveSlot(int slotIndex)
    {
        // Constructing the RecordFile also sets the static store name that the write below relies
        // on.
        RecordFile nRecordFile = new RecordFile(Game.savePrefix + slotIndex);

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        // Calendar months start at 0, hence the +1; the parts are joined with dots and not
        // zero-padded.
        String szSaveTime = new String("" + cal.get(Calendar.YEAR) + "." + (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.DATE));

        nRecordFile.writeUTF(szSaveTime);

        // Slot label: the hero's level followed by a fixed suffix character.
        String mapname = "" + Game.hero.level + "\u7ea7";
        nRecordFile.writeUTF(mapname);
        nRecordFile.writeInt(Game.hero.level);
        nRecordFile.writeInt(Game.gold);
        nRecordFile.writeInt(Game.exp);
        nRecordFile.writeInt(game.battleState.hpPotionSlot);
        nRecordFile.writeInt(game.battleState.mpPotionSlot);
        nRecordFile.writeBoolean(Game.soundOn);
        if (GameConfig.debug)
            System.out.println("put money" + Game.gold);
        nRecordFile.writeInt(game.saveSystem.getMissionIndex());

        int i;
        // Arrays are written element by element with no length, so the loader must use arrays of
        // the same lengths.
        for (i = 0; i < Inventory.counts.length; i++)
        {
            nRecordFile.writeInt(Inventory.counts[i]);
        }
        for (i = 0; i < Inventory.equipped.length; i++)
        {
            nRecordFile.writeInt(Inventory.equipped[i]);
        }
        nRecordFile.writeInt(Game.curMapNo);
        int j;
        for (j = 0; j < Game.cityOwners.length; j++)
        {
        	nRecordFile.writeInt(Game.cityOwners[j]);
        }

        for (j = 0; j < Game.unlocked.length; j++)
        {
            nRecordFile.writeInt(Game.unlocked[j]);
        }
        for (j = 0; j < Game.stageStars.length; j++)
        {
            nRecordFile.writeInt(Game.stageStars[j]);
        }
        nRecordFile.writeInt(Game.hero.health[0]);
        nRecordFile.writeInt(Game.hero.mp[0]);
        nRecordFile.writeInt(Game.hero.bonusAttack);
        nRecordFile.writeInt(Game.hero.bonusDefense);
        nRecordFile.writeInt(Game.hero.speed);
        nRecordFile.writeInt(Game.hero.bonusCrit);

        nRecordFile.writeInt(Game.hero.bonusHp);
        nRecordFile.writeInt(Game.hero.bonusMp);
        nRecordFile.writeInt(Game.hero.rage[0]);
        nRecordFile.writeInt(Game.hero.rage[1]);
        nRecordFile.writeInt(Game.hero.health[1]);
        nRecordFile.writeInt(Game.hero.mp[1]);

        nRecordFile.writeInt(Game.hero.attackPower);
        nRecordFile.writeInt(Game.hero.defensePower);
        nRecordFile.writeInt(Game.hero.critRate);
        nRecordFile.writeInt(Game.hero.bonus);

        // Cooldowns are written column by column: entry 0 for all four skills, then entry 1.
        nRecordFile.writeInt(Game.skillCooldown[0][0]);
        nRecordFile.writeInt(Game.skillCooldown[1][0]);
        nRecordFile.writeInt(Game.skillCooldown[2][0]);
        nRecordFile.writeInt(Game.skillCooldown[3][0]);

        nRecordFile.writeInt(Game.skillCooldown[0][1]);
        nRecordFile.writeInt(Game.skillCooldown[1][1]);
        nRecordFile.writeInt(Game.skillCooldown[2][1]);
        nRecordFile.writeInt(Game.skillCooldown[3][1]);
        nRecordFile.writeBoolean(Game.flags[0]);
        nRecordFile.writeBoolean(Game.flags[1]);
        nRecordFile.writeBoolean(Game.flags[2]);
        nRecordFile.writeBoolean(Game.flags[3]);
        nRecordFile.writeBoolean(Game.tutorialDone);

        nRecordFile.writeInt(Game.choiceCount);


        for (int k = 0; k < RewardTables.levelCounts.length; k++)
        {
            nRecordFile.writeInt(RewardTables.levelCounts[k]);
        }
        for (int k = 0; k < RewardTables.killCounts.length; k++)
        {
            nRecordFile.writeInt(RewardTables.killCounts[k]);
        }
        for (int k = 0; k < RewardTables.occupyCounts.length; k++)
        {
            nRecordFile.writeInt(RewardTables.occupyCounts[k]);
        }
        for (int k = 0; k < RewardTables.armyCounts.length; k++)
        {
            nRecordFile.writeInt(RewardTables.armyCounts[k]);
        }
        for (int k = 0; k < RewardTables.wealthCounts.length; k++)
        {
            nRecordFile.writeInt(RewardTables.wealthCounts[k]);
        }
        for (int k = 0; k < RewardTables.spendCounts.length; k++)
        {
            nRecordFile.writeInt(RewardTables.spendCounts[k]);
        }

        for (int k = 0; k < MainMenuScreen2.meridianLevels.length; k++)
        {
            nRecordFile.writeInt(MainMenuScreen2.meridianLevels[k]);
        }

        nRecordFile.writeInt(MainMenuScreen2.nextRewardThreshold);

        // The variable count is written first so the reader knows how many name/value pairs follow.
        int n = Game.variables.size();
        if (GameConfig.debug)
            System.out.println("saved const = " + n);

        nRecordFile.writeInt(n);
        Variable cursor;
        Enumeration enumeration = Game.variables.elements();
        while (enumeration.hasMoreElements())
        {
            cursor = (Variable)enumeration.nextElement();
            // Each variable is written as its name string followed by its int value.
            nRecordFile.writeUTF(cursor.name);
            nRecordFile.writeInt(cursor.getValue());
        }

        for (int l = 0; l < savables.size(); l++)
        {
            Persistable persistable = (Persistable)savables.elementAt(l);
            persistable.save(nRecordFile);
        }

        // write the buffered data into record 1 of the store
        try
        {
            // Flushing first makes sure every written value is in the buffer before it is copied.
            nRecordFile.out.flush();
            byte data[] = nRecordFile.buffer.toByteArray();
            if (GameConfig.debug)
                System.out.println("len=" + data.length);
            // Reopens the store by the static name set by the RecordFile built at the start of
            // this call.
            nRecordFile.store = RecordStore.openRecordStore(RecordFile.databaseName, true);
            if (GameConfig.debug)
                System.out.println("databaseName=" + RecordFile.databaseName);
            try
            {
                // Record 1 is replaced when the store has any record. Otherwise the first
                // addRecord in a new store gets id 1, which is the id readRecord reads.
                if (nRecordFile.store.getNumRecords() > 0)
                    nRecordFile.store.setRecord(1, data, 0, data.length);
                else
                    nRecordFile.store.addRecord(data, 0, data.length);
            }
            finally
            {
                // The store is closed even when the write throws.
                nRecordFile.store.closeRecordStore();
            }
            nRecordFile.buffer.reset();
        }
        catch (Exception e)
        {
            ExceptionLogger.logException(e);
            // A failed write leaves the slot as it was.
            return;
        }

        // Reached only after the record was written, so a failed save leaves these tables
        // unchanged.
        Game.slotUsed[slotIndex] = true;
        Game.savedDates[slotIndex] = szSaveTime;
        Game.slotNames[slotIndex] = mapname;
    }
}
