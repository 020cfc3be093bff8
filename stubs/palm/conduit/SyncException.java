/*
 * Stand-in for the Palm Conduit Development Kit: a failed HotSync call.
 */
package palm.conduit;

import java.io.IOException;

public class SyncException extends IOException {

    public SyncException(String message) {
        super(message);
    }
}
