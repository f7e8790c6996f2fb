/*
 * Saves and loads single values and arrays in MIDP record stores, one serialized record per store.
 * Each save method builds the bytes with a DataOutputStream and opens or creates the named store.
 * It then adds the record when the store is empty or overwrites record 1, and deletes the whole
 * store on any failure. Each load method reads record 1 back in the same layout, closes the store
 * and rethrows failures unchecked. Stores written by the array savers start with an int count,
 * which loadInt reads back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {
    /**
     * Writes count, then the first count values of the array.
     */
    public static void saveLongArrayWithCount(long[] values, String storeName, int count) {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         // The count header tells loadLongArray how many longs follow; loadInt on the same store
         // returns just this count.
         out.writeInt(count);

         // Requires count <= values.length; a count of 0 writes only the 4-byte header, and
         // loading it fills nothing.
         for(int index = 0; index < count; ++index) {
            out.writeLong(values[index]);
         }

         out.flush();
         byte[] data = bytes.toByteArray();
         // Passing true creates the store if it is absent, so a first save starts from an empty
         // store.
         RecordStore store = RecordStore.openRecordStore(storeName, true);

         try {
            // A newly created store gives its first added record id 1, the id every later save and
            // load addresses.
            if (store.getNumRecords() == 0) {
               store.addRecord(data, 0, data.length);
            } else {
               // setRecord replaces the whole record, so a shorter array leaves no trailing bytes
               // from an earlier save.
               store.setRecord(1, data, 0, data.length);
            }
         } catch (Exception e) {
            // Closed here because the outer catch only deletes the store and holds no reference to
            // close it.
            store.closeRecordStore();
            throw e;
         }

         try {
            out.close();
         } catch (Exception e) {
         }

         try {
            store.closeRecordStore();
         } catch (Exception e) {
         }
      } catch (Exception e) {
         try {
            // After the store is deleted, a later load recreates it empty, getRecord(1) throws,
            // and the load rethrows instead of returning data.
            RecordStore.deleteRecordStore(storeName);
         } catch (Exception deleteError) {
         }
      }

      // Runs after both a successful and a failed save.
      Runtime.getRuntime().gc();
   }

    /**
     * Writes the element count, then each string as modified UTF-8; a null element makes writeUTF
     * throw, which ends with the store deleted.
     */
    public static void saveStringArray(String[] values, String storeName) {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeInt(values.length);

         for(int index = 0; index < values.length; ++index) {
            out.writeUTF(values[index]);
         }

         out.flush();
         byte[] data = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore(storeName, true);

         try {
            if (store.getNumRecords() == 0) {
               store.addRecord(data, 0, data.length);
            } else {
               store.setRecord(1, data, 0, data.length);
            }
         } catch (Exception e) {
            store.closeRecordStore();
            throw e;
         }

         try {
            out.close();
            store.closeRecordStore();
         } catch (Exception e) {
         }

      } catch (Exception e) {
         try {
            RecordStore.deleteRecordStore(storeName);
         } catch (Exception deleteError) {
         }
      }

      Runtime.getRuntime().gc();
   }

   public static int loadInt(String storeName) {
      RecordStore store = null;

      int value;
      try {
         store = RecordStore.openRecordStore(storeName, true);

         byte[] record;
         try {
            // Throws when the store was just created empty; the inner catch closes it and passes
            // the exception on.
            record = store.getRecord(1);
         } catch (Exception e) {
            store.closeRecordStore();
            throw e;
         }

         ByteArrayInputStream bytes = new ByteArrayInputStream(record);
         DataInputStream in = new DataInputStream(bytes);
         // Reads only the first int of the record, which for stores written by the array savers is
         // the element count.
         value = in.readInt();

         try {
            in.close();
            store.closeRecordStore();
         } catch (Exception e) {
         }

         // Cleared after closing so the outer catch does not close the store a second time.
         store = null;
         Runtime.getRuntime().gc();
      } catch (Exception e) {
         if (store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception closeError) {
            }
         }

         // Any exception, checked or not, leaves here unchecked through rethrow.
         throw rethrow(e);
      }

      return value;
   }

    public static void loadLongArray(long[] values, String storeName) {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(storeName, true);

         byte[] record;
         try {
            record = store.getRecord(1);
         } catch (Exception e) {
            store.closeRecordStore();
            throw e;
         }

         ByteArrayInputStream bytes = new ByteArrayInputStream(record);
         DataInputStream in = new DataInputStream(bytes);
         // values must have room for count entries; slots past count keep their old contents.
         int count = in.readInt();

         for(int index = 0; index < count; ++index) {
            values[index] = in.readLong();
         }

         try {
            in.close();
            store.closeRecordStore();
         } catch (Exception e) {
         }

         store = null;
         Runtime.getRuntime().gc();
      } catch (Exception e) {
         if (store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception closeError) {
            }
         }

         throw rethrow(e);
      }

   }

    /**
     * Stores one string as a single UTF record, adding or overwriting record 1 the same way as the
     * array savers and deleting the store on failure.
     */
    public static void saveString(String value, String storeName) {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeUTF(value);
         out.flush();
         byte[] data = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore(storeName, true);

         try {
            if (store.getNumRecords() == 0) {
               store.addRecord(data, 0, data.length);
            } else {
               store.setRecord(1, data, 0, data.length);
            }
         } catch (Exception e) {
            store.closeRecordStore();
            throw e;
         }

         try {
            out.close();
            store.closeRecordStore();
         } catch (Exception e) {
         }

      } catch (Exception e) {
         try {
            RecordStore.deleteRecordStore(storeName);
         } catch (Exception deleteError) {
         }

      }
   }

    public static String loadString(String storeName) {
      RecordStore store = null;

      String value;
      try {
         store = RecordStore.openRecordStore(storeName, true);

         byte[] record;
         try {
            record = store.getRecord(1);
         } catch (Exception e) {
            store.closeRecordStore();
            throw e;
         }

         ByteArrayInputStream bytes = new ByteArrayInputStream(record);
         DataInputStream in = new DataInputStream(bytes);
         // Reads the single UTF string that saveString wrote.
         value = in.readUTF();

         try {
            in.close();
            store.closeRecordStore();
         } catch (Exception e) {
         }
      } catch (Exception e) {
         if (store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception closeError) {
            }
         }

         throw rethrow(e);
      }

      store = null;
      return value;
   }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
