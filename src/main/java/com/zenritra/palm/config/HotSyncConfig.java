package com.zenritra.palm.config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Configuration of a HotSync conduit, kept in a file under the user's HotSync
 * folder: the sync action, followed by the conduit's own settings.
 * 
 * <P>
 * Sync actions are numbered in the order of the configuration dialog's
 * buttons: 0 synchronize, 1 PC overwrites handheld, 2 handheld overwrites PC,
 * 3 do nothing.
 */
public abstract class HotSyncConfig {

    // the user's HotSync folder
    String path;

    short syncAction;

    /**
     * Reads the configuration from the property file under <CODE>path</CODE>,
     * or takes the defaults when there is none.
     * 
     * @param path
     *            the user's HotSync folder
     */
    public HotSyncConfig(String path) {
        this.path = path;
        // The file is a short holding the sync action, then the conduit's fields.
        // loadConduitConfig must read those fields in the order saveConduitConfig writes them.
        try (DataInputStream in = new DataInputStream(new FileInputStream(getPropertyFile()))) {
            syncAction = in.readShort();
            loadConduitConfig(in);
        } catch (IOException ioe) {
            // A missing file and a file that ends early both land here. With no file, syncAction
            // stays 0 unless loadDefaultConfig sets it.
            loadDefaultConfig();
        }
    }

    /**
     * Writes the configuration to the property file, creating its directory.
     * 
     * @throws IOException
     *             if the file cannot be written
     */
    public void saveConfig() throws IOException {
        File file = getPropertyFile();
        // The result of mkdirs is ignored. If the directory cannot be made, the FileOutputStream
        // below throws instead.
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // Written ahead of the conduit's fields, matching the order the constructor reads
            // them.
            out.writeShort(syncAction);
            saveConduitConfig(out);
        }
    }

    File getPropertyFile() {
        return new File(new File(path, getPropertyDirName()), getPropertyFileName());
    }

    public short getSyncAction() {
        return syncAction;
    }

    public void setSyncAction(short syncAction) {
        this.syncAction = syncAction;
    }

    public boolean isActionSync() {
        return syncAction == 0;
    }

    public boolean isActionPC2HH() {
        return syncAction == 1;
    }

    public abstract String getPropertyDirName();

    public abstract String getPropertyFileName();

    public abstract void loadDefaultConfig();

    public abstract void loadConduitConfig(DataInputStream in) throws IOException;

    public abstract void saveConduitConfig(DataOutputStream out) throws IOException;
}
