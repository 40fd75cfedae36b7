/*
 * Buffers save data in memory for an RMS record store whose name is given at construction. The
 * constructor opens the store, creating it if needed, and closes it again. It then sets up a byte
 * buffer that the write methods fill through a DataOutputStream; each write method logs an
 * IOException and does not rethrow it. Nothing here writes the buffer to the store: SaveManager
 * flushes out, copies the buffer and stores it as record 1. readRecord reopens the store and
 * returns record 1.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class RecordFile
{

    /**
     * Static, so each new RecordFile changes the store name seen by every instance and by
     * SaveManager.
     */
    static String databaseName;

    public DataOutputStream out;
    ByteArrayOutputStream buffer;
    RecordStore store = null;

    public RecordFile(String _databaseName)
    {
        databaseName = _databaseName;

        try
        {
            // Opening creates the store; a failed open leaves store null but the buffer still
            // usable.
            store = RecordStore.openRecordStore(databaseName, true);
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            ExceptionLogger.logException(e);
        }

        buffer = new ByteArrayOutputStream();
        out = new DataOutputStream(buffer);
    }

    public void writeInt(int value)
    {
        try
        {
            out.writeInt(value);
            return;
        }
        catch (IOException e)
        {
            ExceptionLogger.logException(e);
        }
    }

    public void writeShort(int value)
    {
        try
        {
            out.writeShort(value);
            return;
        }
        catch (IOException e)
        {
            ExceptionLogger.logException(e);
        }
    }

    public void writeByte(int value)
    {
        try
        {
            out.writeByte(value);
        }
        catch (IOException e)
        {
            ExceptionLogger.logException(e);
        }
    }

    public void writeBoolean(boolean value)
    {
        try
        {
            out.writeBoolean(value);
        }
        catch (IOException e)
        {
            ExceptionLogger.logException(e);
        }
    }

    public void writeUTF(String value)
    {
        try
        {
            out.writeUTF(value);
        }
        catch (IOException e)
        {
            ExceptionLogger.logException(e);
        }
    }

    public byte[] readRecord()
    {
        byte data[] = null;
        try
        {
            store = RecordStore.openRecordStore(databaseName, true);
            try
            {
                // On an empty store, getRecord throws; the exception is logged and readRecord
                // returns null.
                data = store.getRecord(1);
            }
            finally
            {
                // The store is closed even when the read fails.
                store.closeRecordStore();
            }
        }
        catch (Exception e)
        {
            ExceptionLogger.logException(e);
        }
        return data;
    }

}
