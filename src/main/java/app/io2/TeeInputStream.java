/*
 * Wraps an input stream so that each byte handed to a caller is also written, in the same order,
 * to a second output stream. Closing the wrapper closes both streams.
 */
package app.io2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Copies every byte read from the input to the tee stream.
public final class TeeInputStream extends InputStream {
	public final InputStream input;
	public final OutputStream tee;

	public TeeInputStream(ByteArrayInputStream input, OutputStream tee) {
		this.input = input;
		this.tee = tee;
	}

	@Override
	public int available() throws IOException {
		return input.available();
	}

	@Override
	public void close() throws IOException {
		input.close();
		tee.close();
	}

	@Override
	public int read() throws IOException {
		int value = input.read();
		if (value >= 0) {
			tee.write(value);
		}
		return value;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		// Delegates to the three-argument read so that the copying to the tee happens in only one
		// place.
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int read = input.read(buffer, offset, length);
		// Only positive counts are copied: -1 marks end of stream and 0 means nothing was read.
		if (read > 0) {
			tee.write(buffer, offset, read);
		}
		return read;
	}
}
