/*
 * Stand-in for HotSync Manager: loads a conduit by its class name and calls
 * it as HotSync Manager does, then prints what the handheld holds.
 *
 *   java -cp target/classes palm.conduit.HotSync <conduit class> sync|configure <HotSync folder>
 */
package palm.conduit;

public class HotSync {

    public static void main(String[] args) throws Exception {
        if (args.length != 3 || !args[1].matches("sync|configure")) {
            System.err.println("usage: HotSync <conduit class> sync|configure <HotSync folder>");
            System.exit(2);
        }
        Conduit conduit = (Conduit) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        if (args[1].equals("configure")) {
            ConfigureConduitInfo info = new ConfigureConduitInfo();
            info.pathName = args[2];
            conduit.configure(info);
            System.exit(0);
        }
        SyncProperties props = new SyncProperties();
        props.pathName = args[2];
        conduit.open(props);
        for (SyncManager.Database db : SyncManager.handheld.values()) {
            System.out.println("Handheld: " + db.name + " type " + sig(db.type) + " creator "
                    + sig(db.creator) + " app info " + db.appInfo.length + " bytes");
            for (SyncManager.Record rec : db.records)
                System.out.println("  record id " + rec.id + " size " + rec.data.length + ": "
                        + text(rec.data));
        }
    }

    static String sig(int sig) {
        return text(new byte[] { (byte) (sig >> 24), (byte) (sig >> 16), (byte) (sig >> 8), (byte) sig });
    }

    static String text(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes)
            text.append(b >= 32 && b < 127 ? (char) b : '.');
        return text.toString();
    }
}
