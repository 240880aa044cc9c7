package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Persists game state as a single record in RMS ("minolix" record store).
// The record is whatever int array was passed to saveInts() — the layout is
// defined by the caller, not by this class.
public final class SaveStore {

   // Removes the save file. Failure (e.g. no save exists yet) is silently ignored.
   private static void deleteStore() {
      try {
         RecordStore.deleteRecordStore("minolix");
      } catch (Exception e) {
         ;
      }
   }

   public static void saveInts(int[] values) {
      // Deleting first leaves exactly one record, which loadInts relies on by reading the first
      // enumerated record.
      deleteStore();
      RecordStore store = null;

      try {
         // If opening fails, store stays null, addRecord throws inside the next try, and nothing
         // is saved.
         store = RecordStore.openRecordStore("minolix", true);
      } catch (RecordStoreException e) {
         ;
      }

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);

      try {
         for(int i = 0; i < values.length; ++i) {
            out.writeInt(values[i]);
         }

         byte[] data = bytes.toByteArray();
         store.addRecord(data, 0, data.length);
         out.close();
         bytes.close();
      } catch (Exception e) {
         ;
      }

      if(store != null) {
         try {
            store.closeRecordStore();
         } catch (Exception e) {
            ;
         }
      }

   }

   // Reads the (single) stored record back into values, in the same int order saveInts wrote it.
   public static void loadInts(int[] values) {
      RecordStore store = null;

      try {
         // Creating the store when missing makes it empty; nextRecordId then throws and values
         // stay untouched.
         store = RecordStore.openRecordStore("minolix", true);
      } catch (RecordStoreException e) {
         ;
      }

      // Left at 0 on failure; RMS record ids start at 1, so getRecord fails and values are
      // unchanged.
      int recordId = 0;

      try {
         recordId = store.enumerateRecords(null, null, false).nextRecordId();
      } catch (Exception e) {
         ;
      }

      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId)));

         // A record shorter than values stops at EOF, leaving the earlier entries overwritten and
         // the rest as they were.
         for(int i = 0; i < values.length; ++i) {
            values[i] = in.readInt();
         }
      } catch (Exception e) {
         ;
      }

      if(store != null) {
         try {
            store.closeRecordStore();
         } catch (Exception e) {
            ;
         }
      }

   }
}
