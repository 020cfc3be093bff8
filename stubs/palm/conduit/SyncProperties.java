/*
 * Stand-in for the Palm Conduit Development Kit: what HotSync Manager hands
 * to Conduit.open() at each HotSync.
 */
package palm.conduit;

public class SyncProperties {

    public int appInfoSize;
    public int cardNo;
    public int connType;
    public int creator;
    public int dbType;
    public int firstDevice;
    public int hKey;
    public String localName;
    /** The user's HotSync folder. */
    public String pathName;
    public String registry;
    public int sortInfoSize;
    public String[] remoteNames = new String[0];
}
