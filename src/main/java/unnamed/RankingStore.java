/*
 * Keeps a ten-entry high-score table in two parallel RMS record stores, names in one and scores in
 * the other as UTF decimal strings, with record IDs 1 to 10 matching array indices 0 to 9. The
 * constructor opens or creates both stores and seeds them when the name store is empty. readNames
 * and readScores rebuild the arrays, saveRecords overwrites every slot in place, and closeStores
 * releases both stores. Every failure is swallowed, so callers may get partly filled arrays.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// ====================================================================
// RankingStore -- RMS-based high score storage
// ====================================================================
public final class RankingStore {

    // ---- Persistence fields ----
    private RecordStore nameStore;   // "ranking" -- player names
    /**
     * Scores are text rather than ints, so readScores parses each one back with Integer.parseInt.
     */
    private RecordStore scoreStore;  // "ranking2" -- scores as strings

    private RecordEnumeration enumerator = null;

    // ---- Default constructor ----
    // Opens both stores and fills them with defaults when empty
    public RankingStore() {
        try {
            nameStore = RecordStore.openRecordStore("ranking", true);
            scoreStore = RecordStore.openRecordStore("ranking2", true);

            // The enumeration only tests whether the name store has any records, so seeding
            // depends on the name store alone.
            enumerator = nameStore.enumerateRecords(null, null, true);

            if (!enumerator.hasNextElement()) {
                // A freshly created store numbers records from 1, so these ten additions become
                // IDs 1 to 10, which the read and save methods address directly.
                initRecords();
            }
        } catch (Exception e) {
        }
    }

    // ---- Write placeholder records ----
    private void initRecords() {
        ByteArrayOutputStream baos;
        DataOutputStream dos;
        byte[] data;

        int i;
        try {
            // ---- Write 10 blank name records ("AAA") into nameStore ----
            for (i = 0; i < 10; i++) {
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                // writeUTF adds a two-byte length prefix, so each "AAA" record is five bytes.
                dos.writeUTF("AAA");
                data = baos.toByteArray();
                nameStore.addRecord(data, 0, data.length);
                baos.close();
                dos.flush();
            }

            // ---- Write 10 blank score records ("0") into scoreStore ----
            for (i = 0; i < 10; i++) {
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeUTF("0");
                data = baos.toByteArray();
                scoreStore.addRecord(data, 0, data.length);
                baos.close();
                dos.flush();
            }
        } catch (Exception e) {
        }
    }

    // ---- Read all 10 scores ----
    public final int[] readScores() {
        int i;
        DataInputStream dis;
        ByteArrayInputStream bais;

        int[] buffer = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        try {
            for (i = 0; i < 10; i++) {
                // IDs start at 1, hence i + 1. If a record is missing or fails to parse, the loop
                // stops and the remaining slots keep their 0.
                bais = new ByteArrayInputStream(scoreStore.getRecord(i + 1));
                dis = new DataInputStream(bais);
                buffer[i] = Integer.parseInt(dis.readUTF());
            }
        } catch (Exception e) {
        }
        return buffer;
    }

    // ---- Read all 10 names ----
    public final String[] readNames() {
        int i;
        DataInputStream dis;
        ByteArrayInputStream bais;

        // On a failed read, the slots from that point on stay null.
        String[] buffer = new String[10];
        try {
            for (i = 0; i < 10; i++) {
                bais = new ByteArrayInputStream(nameStore.getRecord(i + 1));
                dis = new DataInputStream(bais);
                buffer[i] = dis.readUTF();
            }
        } catch (Exception e) {
        }
        return buffer;
    }

    // ---- Save all 10 names and scores ----
    public final void saveRecords(int[] scores, String[] names) {
        // Both arrays need at least ten elements. setRecord only replaces existing IDs 1 to 10, so
        // the stores must already be seeded.
        final int RECORD_COUNT = 10;
        try {
            // ---- Save names to nameStore (records 1..10) ----
            byte[] data;
            // Names are written before scores, so an error in the score loop leaves new names
            // beside old scores.
            for (int i = 0; i < RECORD_COUNT; i++) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                String name = names[i];
                dos.writeUTF(name);
                data = baos.toByteArray();
                nameStore.setRecord(1 + i, data, 0, data.length);
                baos.close();
                dos.flush();
            }

            // ---- Save scores to scoreStore (records 1..10) ----
            for (int i = 0; i < RECORD_COUNT; i++) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                // Turns the int into its decimal text, for example 1500 becomes "1500".
                String scoreStr = new StringBuffer().append("").append(scores[i]).toString();
                dos.writeUTF(scoreStr);
                data = baos.toByteArray();
                scoreStore.setRecord(1 + i, data, 0, data.length);
                baos.close();
                dos.flush();
            }
        } catch (Exception e) {
            System.out.println("rms save err--------");
        }
    }

    // ---- Close stores ----
    public final void closeStores() {
        try {
            nameStore.closeRecordStore();
            scoreStore.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
