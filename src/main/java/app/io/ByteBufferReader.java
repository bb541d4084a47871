package app.io;

import util.CipherUtils;

import java.nio.ByteBuffer;

public class ByteBufferReader {

    public ByteBuffer buffer;
    public int offset;
    public int limit;
    public int bytes;
    /**
     * Creates the shared CipherUtils instance on first construction if none exists.
     */
    public ByteBufferReader() {
        if (CipherUtils.instance == null) {
            CipherUtils.instance = new CipherUtils();
        }
    }

    // Reads the short at offset + index, or 0 when index is not below limit.
    public final int readShort(int index) {
        // limit bounds the relative index, not the absolute buffer position.
        return index < limit ? (int) buffer.getShort(offset + index) : 0;
    }

}
