/*
 * Stand-in for the Palm Conduit Development Kit's SyncManager: HotSync
 * Manager's calls onto the handheld. The handheld here is an in-memory set
 * of databases, by name, which the HotSync runner prints and tests read back.
 */
package palm.conduit;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SyncManager {

    /** A record, or a resource, as it stands on the handheld. */
    public static class Record {
        public final int id;
        public final int index;
        public final byte[] data;

        Record(int id, int index, byte[] data) {
            this.id = id;
            this.index = index;
            this.data = data;
        }
    }

    /** A database on the handheld. */
    public static class Database {
        public final String name;
        public final int creator, flags, card, type;
        public byte[] appInfo = new byte[0];
        public final List<Record> records = new ArrayList<>();

        Database(String name, int creator, int flags, int card, int type) {
            this.name = name;
            this.creator = creator;
            this.flags = flags;
            this.card = card;
            this.type = type;
        }
    }

    /** The handheld's databases, by name. */
    public static final Map<String, Database> handheld = new LinkedHashMap<>();

    private static final Map<Integer, Database> open = new HashMap<>();
    private static int nextHandle = 1;

    /**
     * card and mode are ignored in this stub; the Conduit Development Kit opens the database on
     * the given card in the given mode.
     */
    public static int openDB(String name, int card, int mode) throws SyncException {
        Database db = handheld.get(name);
        if (db == null)
            throw new SyncException("no database " + name);
        open.put(nextHandle, db);
        return nextHandle++;
    }

    public static void closeDB(int handle) throws SyncException {
        db(handle);
        open.remove(handle);
    }

    public static void deleteDB(String name, int card) throws SyncException {
        if (handheld.remove(name) == null)
            throw new SyncException("no database " + name);
    }

    public static int createDB(int creator, int flags, int card, String name, int type)
            throws SyncException {
        if (handheld.containsKey(name))
            throw new SyncException("database exists: " + name);
        handheld.put(name, new Database(name, creator, flags, card, type));
        return openDB(name, card, 0);
    }

    public static void writeDBAppInfoBlock(int handle, String name, byte[] data)
            throws SyncException {
        db(handle).appInfo = data.clone();
    }

    public static void writeRec(int handle, AbstractRecord rec) throws IOException {
        db(handle).records.add(new Record(rec.getId(), rec.getIndex(), bytesOf(rec)));
    }

    public static void writeResourceRec(int handle, AbstractRecord rec) throws IOException {
        writeRec(handle, rec);
    }

    /** Adds a line to the HotSync log. */
    public static void addLogEntry(String entry) throws SyncException {
        // In this stub the entry goes to standard output, not into HotSync Manager's log that the
        // user sees.
        System.out.print("HotSync log: " + entry);
    }

    private static Database db(int handle) throws SyncException {
        Database db = open.get(handle);
        if (db == null)
            throw new SyncException("bad database handle " + handle);
        return db;
    }

    private static byte[] bytesOf(AbstractRecord rec) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        rec.writeData(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }
}
