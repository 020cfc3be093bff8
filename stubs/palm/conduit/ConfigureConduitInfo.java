/*
 * Stand-in for the Palm Conduit Development Kit: what HotSync Manager hands
 * to Conduit.configure().
 */
package palm.conduit;

public class ConfigureConduitInfo {

    /** The user's HotSync folder. */
    public String pathName;
}
