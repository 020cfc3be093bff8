/*
 * Runs CurrExConduit the way HotSync Manager calls it, against a local HTTP server and the
 * in-memory handheld in SyncManager. Each sync test saves settings with CurrExConfig into a fresh
 * temporary HotSync folder, sets the bytes the server answers with, then runs sync() and checks
 * the captured log, the URIs the server recorded and SyncManager.handheld. image() builds PDB or
 * PRC bytes, and text() flattens a handheld database so it can be compared as one string.
 * configure() runs the settings dialog on its own thread and edits it on the AWT event thread.
 */
package com.zenritra.palm.currexc;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import palm.conduit.ConfigureConduitInfo;
import palm.conduit.SyncManager;
import palm.conduit.SyncProperties;

/** The conduit as HotSync Manager calls it, on the stand-in handheld. */
public class CurrExConduitTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File folder;
    HttpServer server;
    byte[] body;
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    List<URI> requests = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        folder = tmp.getRoot();
        // handheld is static and shared by every test in the JVM, so it must be emptied before
        // each one.
        SyncManager.handheld.clear();
        // Port 0 lets the system pick a free port, which url() and the proxy test read back from
        // the server's address.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // One context on "/" catches every path; each test sets body before it syncs, since a
        // request made while body is still null would fail inside this handler.
        server.createContext("/", ex -> {
            requests.add(ex.getRequestURI());
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 frees the port at once.
        server.stop(0);
    }

    /** A PDB, or with prc a PRC of "code" resources, named CurrencyDB. */
    static byte[] image(boolean prc, String appInfo, String... recs) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(Arrays.copyOf("CurrencyDB".getBytes(), 32));
        // PRC images set header attribute bit 1, the resource-database flag; CurrExDBTest checks
        // that it reaches the handheld database's flags.
        out.writeShort(prc ? 1 : 0);
        out.writeShort(1);
        out.write(new byte[16]); // dates and modification number
        // The header is 78 bytes up to the record list, followed by 8 bytes per PDB entry (offset,
        // then attributes and id) or 10 per PRC entry (type, id, offset), then 2 bytes of padding.
        // With two PDB records the app info starts at 78 + 16 + 2 = 96.
        int offset = 78 + recs.length * (prc ? 10 : 8) + 2;
        // An offset of 0 marks that there is no app info block.
        out.writeInt(appInfo.isEmpty() ? 0 : offset);
        out.writeInt(0);
        out.writeBytes(prc ? "applCuEx" : "DataCuEx");
        out.write(new byte[8]);
        out.writeShort(recs.length);
        // Records follow the app info. With "USD EUR" (7 bytes) the first record starts at 96 + 7
        // = 103, and "EUR 0.92" (8 bytes) puts the second at 111.
        offset += appInfo.length();
        for (int i = 0; i < recs.length; i++) {
            if (prc) {
                out.writeBytes("code");
                out.writeShort(i);
                out.writeInt(offset);
            } else {
                out.writeInt(offset);
                // Addition binds tighter than |, so this is 0x40000000 | (i + 1): attribute bits
                // in the top byte, and the unique id i + 1 in the low three bytes.
                out.writeInt(0x40000000 | i + 1);
            }
            offset += recs[i].length();
        }
        out.writeShort(0);
        out.writeBytes(appInfo);
        for (String rec : recs)
            out.writeBytes(rec);
        return bytes.toByteArray();
    }

    static String text(SyncManager.Database db) {
        // Gives the app info followed by "|" and each record, so an empty app info leaves a
        // leading "|", as in "|JPY 151.2".
        StringBuilder text = new StringBuilder(new String(db.appInfo));
        for (SyncManager.Record rec : db.records)
            text.append('|').append(new String(rec.data));
        return text.toString();
    }

    String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/cupdate.pdb";
    }

    void settings(int action, String url, int proxyPort) throws IOException {
        // The constructor reads any file an earlier call saved, so the fields not set here keep
        // their saved or default values.
        CurrExConfig config = new CurrExConfig(folder.getPath());
        config.setSyncAction((short) action);
        config.setUpdateURL(url);
        config.setUseProxy(proxyPort != 0);
        config.setProxyHost("localhost");
        config.setProxyPort(proxyPort);
        config.saveConfig();
    }

    /** Runs a HotSync and returns its log. */
    String sync() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Log and SyncManager.addLogEntry print to standard output, so the log is captured here.
        // The finally block puts the real stream back even when open throws.
        System.setOut(new PrintStream(log, true));
        try {
            SyncProperties sp = new SyncProperties();
            sp.pathName = folder.getPath();
            new CurrExConduit().open(sp);
        } finally {
            System.setOut(stdout);
        }
        return log.toString();
    }

    @Test
    public void hotSyncWritesTheDownloadAndReplacesTheOldDatabase() throws IOException {
        settings(1, url(), 0);
        body = image(false, "USD EUR", "EUR 0.92", "GBP 0.79");
        // Three syncs run in a row, and each one must replace the previous database: the second
        // has no app info and the third has no records.
        assertTrue(sync().contains("OK Currency 1.1"));
        SyncManager.Database db = SyncManager.handheld.get("CurrencyDB");
        assertEquals("USD EUR|EUR 0.92|GBP 0.79", text(db));
        // The creator is the last four bytes of "DataCuEx" in the header.
        assertEquals(CurrExDB.strSigToInt("CuEx"), db.creator);

        body = image(false, "", "JPY 151.2");
        assertTrue(sync().contains("OK Currency 1.1"));
        assertEquals("|JPY 151.2", text(SyncManager.handheld.get("CurrencyDB")));

        body = image(false, "");
        assertTrue(sync().contains("OK Currency 1.1"));
        assertTrue(SyncManager.handheld.get("CurrencyDB").records.isEmpty());
    }

    @Test
    public void hotSyncDownloadsThroughTheProxy() throws IOException {
        // The real default URL is requested with the local server set as the proxy. A proxied
        // request carries the absolute URL, so the recorded URI equals DEFAULT_URL and nothing
        // leaves the machine.
        settings(0, CurrExConfig.DEFAULT_URL, server.getAddress().getPort());
        body = image(false, "", "EUR 0.92");
        assertTrue(sync().contains("OK Currency 1.1"));
        assertEquals(CurrExConfig.DEFAULT_URL, requests.get(0).toString());
        assertEquals("|EUR 0.92", text(SyncManager.handheld.get("CurrencyDB")));
    }

    @Test
    public void unreachableUrlLogsErrAndWritesNothing() throws IOException {
        int closedPort;
        // Binding port 0 and closing the socket gives a port that very likely has no listener, so
        // the download fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        settings(1, "http://localhost:" + closedPort + "/cupdate.pdb", 0);
        String log = sync();
        assertTrue(log, log.contains("Read/Write Error: "));
        assertTrue(log.contains("ERR Currency 1.1"));
        // A failed download must leave the handheld with no database at all.
        assertTrue(SyncManager.handheld.isEmpty());
    }

    @Test
    public void doNothingDownloadsNothing() throws IOException {
        // Action 3 is "do nothing"; body stays null, so any request would also fail in the
        // handler.
        settings(3, url(), 0);
        assertTrue(sync().contains("OK Currency 1.1"));
        assertTrue(requests.isEmpty());
        assertTrue(SyncManager.handheld.isEmpty());
    }

    @Test
    public void noSettingsFileGivesTheDefaults() {
        CurrExConfig config = new CurrExConfig(folder.getPath());
        // With no file present, the defaults are action 1 (PC overwrites handheld), the default
        // URL and no proxy.
        assertTrue(config.isActionPC2HH());
        assertEquals(CurrExConfig.DEFAULT_URL, config.getUpdateURL());
        assertFalse(config.getUseProxy());
    }

    static Component find(Container container, String label) {
        // Depth-first through nested containers, returning the first Button or Checkbox with that
        // exact label, or null.
        for (Component c : container.getComponents()) {
            if (c instanceof Button && ((Button) c).getLabel().equals(label)
                    || c instanceof Checkbox && ((Checkbox) c).getLabel().equals(label))
                return c;
            Component found = c instanceof Container ? find((Container) c, label) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    static void click(Component button) {
        // dispatchEvent delivers the event to the button's action listeners synchronously, on the
        // thread that calls it.
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
    }

    /** Opens the dialog as HotSync does, lets edit act on it, and waits until it closes. */
    void configure(Consumer<ConfigDialog> edit) throws Exception {
        CurrExConduit conduit = new CurrExConduit();
        ConfigureConduitInfo cci = new ConfigureConduitInfo();
        cci.pathName = folder.getPath();
        // configure is called on its own thread so the test can wait for the dialog to show and
        // act on it while that call is still under way.
        Thread hotSync = new Thread(() -> conduit.configure(cci));
        hotSync.start();
        // Polls every 50 ms; configDlg is read from this thread while the HotSync thread sets it.
        while (conduit.configDlg == null || !conduit.configDlg.isShowing())
            Thread.sleep(50);
        // AWT components are edited on the event thread, and invokeAndWait returns only after edit
        // has finished there.
        EventQueue.invokeAndWait(() -> edit.accept(conduit.configDlg));
        hotSync.join(10000);
        // The HotSync thread must end within 10 seconds of the edit, which shows that closing the
        // dialog lets configure return.
        assertFalse(hotSync.isAlive());
    }

    @Test
    public void configureOkSavesWhatWasEntered() throws Exception {
        configure(dlg -> {
            click(dlg.redBtn);
            ((Checkbox) find(dlg, "Do nothing.")).setState(true);
            dlg.proxyCheck.setState(true);
            dlg.hostField.setText("proxy.local");
            // A port that is not a number is expected to be saved as 80.
            dlg.portField.setText("none");
            dlg.debugCheck.setState(true);
            click(find(dlg, "OK"));
        });
        CurrExConfig saved = new CurrExConfig(folder.getPath());
        assertEquals(3, saved.getSyncAction());
        // redBtn is expected to put DEFAULT_RED into the URL field.
        assertEquals(ConfigDialog.DEFAULT_RED, saved.getUpdateURL());
        assertTrue(saved.getUseProxy());
        assertEquals("proxy.local", saved.getProxyHost());
        assertEquals(80, saved.getProxyPort());
        assertTrue(saved.getDebug());
    }

    @Test
    public void configureCancelOrClosingKeepsTheFile() throws Exception {
        configure(dlg -> {
            dlg.urlField.setText("http://other.example/x.pdb");
            click(find(dlg, "Cancel"));
        });
        configure(dlg -> {
            dlg.urlField.setText("http://other.example/x.pdb");
            // HotSyncDialog's window listener disposes the dialog on closing without saving, just
            // as Cancel does.
            dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING));
        });
        // The folder is new for this test and nothing saved settings before, so the file can exist
        // only if one of the two dialogs saved it.
        assertFalse(new File(folder, "currex/currex.prf").exists());
    }
}
