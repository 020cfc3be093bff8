/*
 * Stand-in for the Palm Conduit Development Kit (no registry serves it):
 * the interface HotSync Manager calls a Java conduit through.
 */
package palm.conduit;

public interface Conduit {

    /** Called at each HotSync. */
    void open(SyncProperties props);

    /** The conduit's name, as HotSync Manager lists it. */
    String name();

    /** Called when the user opens the conduit's settings. */
    int configure(ConfigureConduitInfo info);
}
