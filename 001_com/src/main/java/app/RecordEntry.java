/*
 * A record of a three-part version, a timestamp, a name, a label and an enabled flag, which writes
 * itself to a DataOutput as an Addressed.
 */
package app;

import java.io.DataOutput;
import java.io.IOException;

public final class RecordEntry implements Addressed {
    private int[] version = {0, 0, 0};
    private long timestamp;
    private String name;
    private String label;
    private boolean enabled;

    public RecordEntry(int[] version, long timestamp, String name, String label, boolean enabled) {
        // Copies only the first three elements, so version needs at least three; later changes to
        // the caller's array do not affect the record.
        this.version[0] = version[0];
        this.version[1] = version[1];
        this.version[2] = version[2];
        this.timestamp = timestamp;
        this.name = name;
        this.label = label;
        this.enabled = enabled;
    }

    private RecordEntry() {
    }

    /**
     * The field order is the stored layout: three ints, a long, two UTF strings and a boolean. A
     * reader must follow the same order.
     */
    public final void writeTo(DataOutput dout) throws IOException {
        dout.writeInt(this.version[0]);
        dout.writeInt(this.version[1]);
        dout.writeInt(this.version[2]);
        dout.writeLong(this.timestamp);
        dout.writeUTF(this.name);
        dout.writeUTF(this.label);
        dout.writeBoolean(this.enabled);
    }
}
