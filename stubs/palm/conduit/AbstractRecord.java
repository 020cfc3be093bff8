/*
 * Stand-in for the Palm Conduit Development Kit: a record that HotSync
 * reads from and writes to the handheld through readData/writeData.
 */
package palm.conduit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class AbstractRecord {

    private int id;
    private int index;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public abstract void readData(DataInputStream in) throws IOException;

    public abstract void writeData(DataOutputStream out) throws IOException;
}
