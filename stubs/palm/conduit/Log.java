/*
 * Stand-in for the Palm Conduit Development Kit: the HotSync sync log,
 * printed to standard output.
 */
package palm.conduit;

public class Log {

    public static void startSync() {
        System.out.println("Sync log: start");
    }

    public static void endSync() {
        System.out.println("Sync log: end");
    }

    public static void out(String message) {
        System.out.println(message);
    }

    public static void err(String message) {
        System.out.println("Error: " + message);
    }
}
