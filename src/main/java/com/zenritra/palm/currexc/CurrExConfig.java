package com.zenritra.palm.currexc;

import com.zenritra.palm.config.HotSyncConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Configuration of the Currency Exchange Conduit.
 * 
 * <P>
 * This class extends {@link HotSyncConfig HotSyncConfig} and handles reading
 * and writing the settings the user provided: debug flag, proxy settings and
 * the update URL.
 *  
 */
public class CurrExConfig extends HotSyncConfig {

    // directory name for this Conduit's properties
    static final String PREF_DIR = "currex";

    // the properties file for this Conduit
    static final String PROPS_FILE = "currex.prf";

    /**
     * Same value as ConfigDialog.DEFAULT_URL.
     */
    static final String DEFAULT_URL = "http://updates.example/cupdate.pdb";

    boolean debug;

    // URL the currency database is downloaded from
    String updateURL;

    boolean useProxy;

    String proxyHost;

    int proxyPort;

    /**
     * Constructor requires a path where the property file should be read from (and 
     * written to).  Since we might have been called from an unknown location
     * need to provide path.
     * 
     * @param path
     *            Directory and filename of this <CODE>HotSyncConfig</CODE>
     */
    public CurrExConfig(String path) {
        super(path);
    }

    /**
     * Return the name of the directory where properties should be stored.
     * 
     * @return the directory name
     */
    public String getPropertyDirName() {
        return PREF_DIR;
    }

    /**
     * Debugging status accessor.
     * 
     * @return <CODE>true</CODE> if debugging is turned on,
     *         <CODE>false</CODE> if not.
     */
    public boolean getDebug() {
        return debug;
    }
    
    /**
     * Debugging status mutator.
     * 
     * @param debug
     *            <CODE>true</CODE> to turn on debugging, <CODE>false</CODE>
     *            to turn it off.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Provide the filename to store the properties in
     * 
     * @return the file name
     */
    public String getPropertyFileName() {
        return PROPS_FILE;
    }

    public String getUpdateURL() {
        return updateURL;
    }

    public void setUpdateURL(String updateURL) {
        this.updateURL = updateURL;
    }

    public boolean getUseProxy() {
        return useProxy;
    }

    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    /**
     * Sets the default configuration values.
     */
    public void loadDefaultConfig() {
        setSyncAction((short) 1);
        debug = false;
        useProxy = false;
        proxyPort = 8080;
        // Empty rather than null, because saveConduitConfig passes proxyHost to writeUTF, which
        // needs a string.
        proxyHost = "";
        updateURL = DEFAULT_URL;
    }
    
    /**
     * Given a {@link DataInputStream DataInputStream} object this will load
     * the configuration.
     * 
     * <P>
     * If the stream cannot be read, the default values are used.
     * 
     * @param in
     *            {@link DataInputStream DataInputStream}from which we read
     *            our configuration.
     */
    public void loadConduitConfig(DataInputStream in) throws IOException {

        // Fields are read in exactly the order saveConduitConfig writes them: boolean, boolean,
        // int, then two UTF strings. Changing one side without the other misreads every later
        // field.
        try {
            debug = in.readBoolean();
            useProxy = in.readBoolean();
            proxyPort = in.readInt();
            proxyHost = in.readUTF();
            updateURL = in.readUTF();
        }

        catch (IOException ioe) {
            // Any read failure, including a file cut short midway, resets all five fields, so a
            // half-read configuration is never kept; the sync action is left as it is.
            debug = false;
            useProxy = false;
            proxyPort = 8080;
            proxyHost = "";
            updateURL = DEFAULT_URL;
        }

    }// end of loadConduitConfig()

    /**
     * Given a {@link DataOutputStream DataOutputStream} this will save
     * the configuration, in the order it is read by loadConduitConfig.
     * 
     * @param out
     *            {@link DataOutputStream DataOutputStream} to which we'll write our
     *            config.
     */
    public void saveConduitConfig(DataOutputStream out) throws IOException {
        // Each writeUTF string is limited to 65535 bytes of modified UTF-8; a longer URL or host
        // makes the save throw.
        out.writeBoolean(debug);
        out.writeBoolean(useProxy);
        out.writeInt(proxyPort);
        out.writeUTF(proxyHost);
        out.writeUTF(updateURL);
    } // end saveConduitConfig() 
}// end of class CurrExConfig
