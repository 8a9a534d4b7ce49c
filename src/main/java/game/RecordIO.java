package game;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps one record, record 1, in each named record store.
 */
public final class RecordIO {

    public static boolean exists(String name) {
        String[] names = RecordStore.listRecordStores();
        if (names == null) {
            return false;
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the store with a record of size zero bytes, which readRecord returns as null until
     * the first writeRecord; size, the length of a saved record, is not reserved. On failure there
     * is no store, so a later readRecord returns null.
     */
    public static void createRecord(String name, int size) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                store.addRecord(null, 0, 0);
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            System.out.println("RecordIO.createRecord " + name + ": " + e);
        }
    }

    /**
     * Returns the store's record, or null if it cannot be read.
     */
    public static byte[] readRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                return store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            return null;
        }
    }

    /**
     * Replaces record 1 of an existing store with data.
     */
    public static void writeRecord(String name, byte[] data) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            store.setRecord(1, data, 0, data.length);
        } finally {
            store.closeRecordStore();
        }
    }
}
