package com.zenritra.palm.currexc;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

import palm.conduit.Conduit;
import palm.conduit.ConfigureConduitInfo;
import palm.conduit.Log;
import palm.conduit.SyncException;
import palm.conduit.SyncManager;
import palm.conduit.SyncProperties;

/**
 * The actual I/O for the {@link CurrExConduit Currency Exchange Conduit}.
 * 
 * <P>
 * This conduit downloads a currency database from the configured URL and
 * writes it to the handheld.
 *  
 */
public class CurrExConduit implements Conduit {

    /**
     * Version of this conduit, reported in the sync log.
     */
    public static final String VERSION = "1.1";

    // our configuration
    CurrExConfig config;

    // our config dialog
    ConfigDialog configDlg;

    // represents our action
    int syncType = 6;

    /**
     * Provides name of <CODE>Conduit</CODE>.
     */
    public String name() {
        return "Currency Exchange Conduit";
    }

    /**
     * Implements the synchronization: downloads the currency database and
     * writes it to the handheld.
     * 
     * @param sp
     *            SyncProperties sent from the pilot.
     */
    public void open(SyncProperties sp) {

        String status = "OK";

        // Reset at the start of each open, so a value left from an earlier call is not reused.
        syncType = 6;

        // Mark the start of the Sync in the Sync Log
        Log.startSync();

        // Create our Conduit Config
        config = new CurrExConfig(sp.pathName);

        // print out some of the debugging info if we are debugging
        if (config.getDebug()) {

            // print the conduit properties:
            Log.out("Conduit Properties:");
            Log.out("  appInfoSize    = " + sp.appInfoSize);
            Log.out("  cardNo         = " + sp.cardNo);
            Log.out("  connType       = " + sp.connType);
            Log.out("  creator        = " + sp.creator);
            Log.out("  dbType         = " + sp.dbType);
            Log.out("  firstDevice    = " + sp.firstDevice);
            Log.out("  hKey           = " + sp.hKey);
            Log.out("  localName      = " + sp.localName);
            Log.out("  pathName       = " + sp.pathName);
            Log.out("  registry       = " + sp.registry);
            Log.out("  sortInfoSize   = " + sp.sortInfoSize);
            Log.out("  remoteNames    = " + sp.remoteNames);
            Log.out("  remoteNamesLEN = " + sp.remoteNames.length);
            for (int i = 0; i < sp.remoteNames.length; i++)
                Log.out("  remoteNames[" + i + "] = " + sp.remoteNames[i]);
            // end printing the conduit Properties

            // Print the Conduit Configuration
            Log.out("Conduit Configuration:");
            Log.out("  action         = " + config.getSyncAction());
            Log.out("  updateURL      = " + config.getUpdateURL());
            Log.out("  useProxy?      = " + config.getUseProxy());
            Log.out("  proxyHost      = " + config.getProxyHost());
            Log.out("  proxyPort      = " + config.getProxyPort());
            // end of printing the Conduit Config
        }

        // MalformedURLException is an IOException, so its catch must stay ahead of the IOException
        // one to be reachable.
        try {

            // Only the sync and PC-to-handheld actions download and write; any other action just
            // logs the status below.
            if (config.isActionSync() || config.isActionPC2HH()) {

                // The whole download finishes before parsing starts, so a failed download never
                // reaches writeToDevice and the handheld database is left alone.
                CurrExDB cedb = new CurrExDB(
                        readURLBytes(config.getUpdateURL()), false);

                cedb.writeToDevice();

            }
        }

        catch (MalformedURLException murle) {
            status = "ERR";
            Log.err("URL Error: " + murle.getMessage());
        }

        catch (SyncException se) {
            status = "ERR";
            Log.err("Sync error: " + se.getMessage());
        }

        catch (IOException ioe) {
            status = "ERR";
            Log.err("Read/Write Error: " + ioe.getMessage());
        }

        // Print final status message to Sync Log
        Log.out(status + " Currency " + CurrExConduit.VERSION + ", By Jane Doe, " + "jane@conduit.example");

        // Mark the end of the sync in Sync log
        Log.endSync();

        // Print final status message to the HotSync log
        try {
            // A failure to add the HotSync log entry is ignored, because the sync work is already
            // done by this point.
            SyncManager.addLogEntry(status + " Currency " + CurrExConduit.VERSION + ", " + "jane@conduit.example" + "\n");
        }

        // oops, we were just trying to fill in the log....
        catch (SyncException se) {
        }
    }

    /**
     * Reads the bytes of the provided URL and returns them in a
     * DataInputStream.
     * 
     * @param href
     *            {@link String} representation of a URL that is accessible by
     *            the machine we are running on.
     * @return the downloaded bytes as a {@link DataInputStream}
     * @throws IOException
     *             if the URL cannot be opened
     */
    DataInputStream readURLBytes(String href) throws IOException {

        URL url;
        URLConnection urlConn;
        InputStream in;
        DataInputStream din;
        ByteArrayOutputStream bas;
        byte[] inBytes = new byte[1024];
        int len = 0;

        // Proxy settings are JVM-wide system properties. They are removed when no proxy is
        // configured, so a setting from an earlier sync does not carry over.
        if (config.getUseProxy() == true) {
            Hashtable props = System.getProperties();
            props.put("proxySet", "true");
            props.put("proxyHost", config.getProxyHost());
            props.put("proxyPort", String.valueOf(config.getProxyPort()));
        } else {
            Hashtable props = System.getProperties();
            if (props.get("proxySet") != null)
                props.remove("proxySet");
            if (props.get("proxyHost") != null)
                props.remove("proxyHost");
            if (props.get("proxyPort") != null)
                props.remove("proxyPort");
        }

        bas = new ByteArrayOutputStream();

        // init variables and our BA
        url = new URL(href);
        urlConn = url.openConnection();
        in = urlConn.getInputStream();
        // Reads until read returns -1. An interrupted read keeps the bytes it did transfer and the
        // loop carries on, so a timed-out read is retried rather than ending the download.
        do {
            try {
                len = in.read(inBytes);
            } catch (InterruptedIOException iioe) {
                len = iioe.bytesTransferred;
            }
            if (len > 0)
                bas.write(inBytes, 0, len);
        } while (len >= 0);

        // Close errors are ignored because every byte is already in bas.
        try {
            in.close();
            bas.flush();
            bas.close();
        } catch (IOException ioe) {
        }

        // Convert it to a byte array and a DataInputStream
        din = new DataInputStream(new ByteArrayInputStream(bas.toByteArray()));

        // The caller gets an in-memory stream, so parsing does no network reads.
        return (din);
    } // end of readURLBytes

    /**
     * Shows the {@link ConfigDialog}.
     * 
     * @param cci
     *            {@link ConfigureConduitInfo} passed on by the System.
     */
    public int configure(ConfigureConduitInfo cci) {

        // load our config
        config = new CurrExConfig(cci.pathName);

        // A tiny frame centred on the screen gives the modal dialog a parent. For example, on a
        // 1024x768 screen it sits at (494, 374).
        Frame frame = new Frame();
        Dimension screenDim = frame.getToolkit().getScreenSize();
        frame.setSize(35, 20);
        frame.setLocation((screenDim.width - 35) / 2,
                (screenDim.height - 20) / 2);
        // addNotify creates the frame's native peer without showing it.
        frame.addNotify();
        configDlg = new ConfigDialog(config, frame, "Currency Conduit", true);

        // show blocks while the modal dialog is open; the frame is disposed only after the dialog
        // closes.
        configDlg.show();
        frame.setVisible(false);
        frame.dispose();
        return 0;
    }

}// end of class CurrExConduit
