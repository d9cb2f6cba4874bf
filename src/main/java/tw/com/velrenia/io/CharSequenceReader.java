/*
 * Reads characters from a CharSequence one at a time through a position index. close sets the
 * index to -1, and every later read then throws.
 */
package tw.com.velrenia.io;

import java.io.IOException;
import java.io.Reader;
import java.util.Objects;

public class CharSequenceReader extends Reader {
	private final CharSequence charSequence;
	/**
	 * Index of the next character to return; -1 means the reader is closed.
	 */
	private int pos;

	/**
	 * Creates a new CharSequenceReader using the given CharSequence.
	 */
	public CharSequenceReader(CharSequence charSequence) {
		this.charSequence = charSequence;
	}

	@Override
	public void close() throws IOException {
		pos = -1;
	}

	@Override
	public int read() throws IOException {
		if (pos < 0) {
			throw new IOException("Stream closed");
		}
		if (pos >= charSequence.length()) {
			return -1;
		}
		// Returned as an int from 0 to 65535, so it never clashes with the -1 end marker.
		return charSequence.charAt(pos++);
	}

	@Override
	public int read(char[] buf, int off, int len) throws IOException {

		// This end check comes first, so at the end the result is -1 even for a null or undersized
		// buffer.
		if (pos >= charSequence.length()) {
			return -1;
		}
		Objects.requireNonNull(buf);
		if (len < 0 || off + len > buf.length) {
			throw new IndexOutOfBoundsException(
					"buf size = " + buf.length + ", offset = " + off + ", count = " + len);
		}
		int rc = 0;
		// Each character goes through read(), so a closed reader throws on the first one; a len of
		// 0 returns 0.
		for (int i = 0; i < len; ++i) {
			final int res = this.read();
			if (res == -1) {
				return rc;
			}
			buf[off + i] = (char) res;
			++rc;
		}
		return rc;
	}

	@Override
	public boolean markSupported() {
		return false;
	}
}
