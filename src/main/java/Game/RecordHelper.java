/*
 * Reads and writes byte records in RMS record stores, where setStores maps each store number to a
 * store name and the number of records that store should hold. Callers pass zero-based record
 * indices, shifted by one because RMS record IDs start at 1. Only load creates a store, so each
 * store must be loaded once before any save or clear on it can succeed.
 */
package Game;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordHelper {
    private String[] storeNames;
    private int[] recordCounts;

    public final void setStores(String[] storeNames, int[] recordCounts) 
    {
        this.storeNames = storeNames;
        this.recordCounts = recordCounts;
    }//读档和存档

    public final byte[] load(int store, int index) {
        byte[] data;
        if(this.storeNames == null) 
        {
            return null;
        }
        else {
            data = null;
            RecordStore records = null;

            try 
            {
                records = RecordStore.openRecordStore(this.storeNames[store], false);
                data = records.getRecord(index + 1);
                records.closeRecordStore();
            } 
            catch (RecordStoreNotFoundException recordStoreNotFoundException) 
            {
                // A missing store is created and filled with recordCounts[store] empty records,
                // e.g. a count of 3 gives IDs 1 to 3, and this first call returns null.
                try 
                {
                    records = RecordStore.openRecordStore(this.storeNames[store], true);
                    for(index = 0; index < this.recordCounts[store]; ++index) 
                    {
                        records.addRecord(null, 0, 0);
                    }

                    records.closeRecordStore();
                } 
                catch (Exception exception1) 
                {
                    exception1.printStackTrace();
                }
            } 
            catch (Exception exception2) 
            {
                exception2.printStackTrace();
            }

            return data;
        }
    }

    public final void save(int store, int index, byte[] values) {
        // Does nothing without stores or data. It opens without creating, so it fails on a store
        // that load has not created, and the failure is only printed.
        if(this.storeNames == null) return;
        else if(values == null) return;
        else {
            RecordStore records = null;

            try {
                records = RecordStore.openRecordStore(this.storeNames[store], false);
                records.setRecord(index + 1, values, 0, values.length);
                records.closeRecordStore();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public final void clearRecord(int store, int index) {
        RecordStore records = null;

        try {
                records = RecordStore.openRecordStore(this.storeNames[store], false);
                // Clearing writes a zero-length record, which keeps the ID in place for later
                // saves.
                records.setRecord(index + 1, null, 0, 0);
                records.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }
}
