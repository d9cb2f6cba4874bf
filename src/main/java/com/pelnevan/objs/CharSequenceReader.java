/*
 * Adapts any CharSequence to a java.io.Reader, handing out its characters in order from a single
 * cursor. Closing sets the cursor to -1, which makes the single-character read throw. Mark and
 * reset are not offered.
 */
package com.pelnevan.objs;

import java.io.IOException;
import java.io.Reader;
import java.util.Objects;

public class CharSequenceReader extends Reader {
    private final CharSequence charSequence;
    /**
     * Index of the next character to return. It starts at 0 and is set to -1 by close.
     */
    private int pos;

    @Override
    public void close() throws IOException {
        pos = -1;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    public CharSequenceReader(CharSequence charSequence) {
        this.charSequence = charSequence;
    }

    @Override
    public int read() throws IOException {
        if (pos < 0) throw new IOException("Stream closed");
        // End of input is reported as -1 once every character has been returned.
        if (pos >= charSequence.length()) return -1;
        return charSequence.charAt(pos++);
    }

    @Override
    public int read(char[] buf, int offset, int count) throws IOException {
        // At end of input this returns -1 before the buffer arguments are checked.
        if (pos >= charSequence.length()) return -1;
        int length = 0;
        Objects.requireNonNull(buf);
        if (count < 0 || offset + count > buf.length) {
            throw new IndexOutOfBoundsException("buf size = " + buf.length + ", offset = " + offset + ", count = " + count);
        }
        // Copies one character at a time through read(). If the source runs out first, the count
        // copied so far is returned, so asking for 10 with 4 left returns 4.
        for (int i = 0; i < count; i++) {
            int val = read();
            if (val == -1) {
                return length;
            }
            buf[offset + i] = (char) val;
            length++;
        }
        return length;
    }
}
