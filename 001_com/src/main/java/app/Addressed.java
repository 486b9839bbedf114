package app;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A record that writes itself to a stream, as FileUtil.writeAtomically stores it.
 */
public interface Addressed {
    /**
     * Stream failures reach the caller as IOException.
     */
    void writeTo(DataOutput out) throws IOException;
}
