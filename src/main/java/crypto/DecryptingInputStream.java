/*
 * Decrypts bytes read from a wrapped byte stream by pushing fixed-size chunks through a Cipher and
 * serving callers from the last decrypted chunk. Every read method drains the shared output buffer
 * between outputPos and outputLength and calls fill() only once it is empty. When the source ends,
 * fill() calls finish(), which runs doFinal at most once and may hand back trailing bytes. Closing
 * the stream also finalises the cipher if end of input was never reached.
 */
package crypto;

import errors.CipherException;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Wrapper for an {@link java.io.InputStream} that deciphers data being read from it.
 */
public final class DecryptingInputStream extends FilterInputStream {
  /**
   * Set once here, finished makes later fill() calls return -1 and keeps doFinal from running
   * twice.
   */
  public final Cipher cipher;
  public boolean finished = false;
  public final byte[] inputBuffer = new byte[512];
  public byte[] output;
  public int outputLength;
  public int outputPos;

  public DecryptingInputStream(ByteArrayInputStream in, Cipher cipher) {
    super(in);
    this.cipher = cipher;
  }

  public int fill() throws IOException {
    if (finished) {
      return -1;
    }
    outputPos = 0;
    outputLength = 0;
    // Cipher.update may return null or an empty array while it holds input back for a full block,
    // so the loop keeps reading until some plaintext appears.
    while (outputLength == 0) {
      int read = in.read(inputBuffer);
      if (read == -1) {
        // Trailing bytes from doFinal become the final buffer; with none, end of stream is
        // reported at once.
        output = finish();
        if (output != null && output.length != 0) {
          outputLength = output.length;
          return outputLength;
        } else {
          return -1;
        }
      } else {
        output = cipher.update(inputBuffer, 0, read);
        if (output != null) {
          outputLength = output.length;
        }
      }
    }
    return outputLength;
  }

  public byte[] finish() throws CipherException {
    try {
      if (!finished) {
        finished = true;
        return cipher.doFinal();
      }
      return null;
    } catch (GeneralSecurityException e) {
      throw new CipherException("Error finalising cipher", e, 1);
    }
  }

  @Override
  public int available() {
    // Counts only bytes already decrypted in the current buffer, not input still waiting in the
    // wrapped stream.
    return outputLength - outputPos;
  }

  @Override
  public void close() throws IOException {
    try {
      in.close();
    } finally {
      if (!finished) {
        finish();
      }
    }
    outputPos = 0;
    outputLength = 0;
  }

  @Override
  public void mark(int readLimit) {
  }

  @Override
  public boolean markSupported() {
    return false;
  }

  @Override
  public int read() throws IOException {
    if (outputPos >= outputLength) {
      if (fill() < 0) {
        return -1;
      }
    }
    // The mask turns a signed byte such as -1 into 255, so -1 is left to mean end of stream.
    return output[outputPos++] & 0xFF;
  }

  @Override
  public int read(byte[] userData, int offset, int byteCount) throws IOException {
    if (outputPos >= outputLength) {
      if (fill() < 0) {
        return -1;
      }
    }
    // Returns at most what remains in the current buffer: with outputLength 48, outputPos 40 and
    // byteCount 16, eight bytes are copied.
    int readCount = Math.min(byteCount, outputLength - outputPos);
    System.arraycopy(output, outputPos, userData, offset, readCount);
    outputPos += readCount;
    return readCount;
  }

  @Override
  public void reset() {
  }

  @Override
  public long skip(long byteCount) {
    // Skipping never refills the buffer, so it returns 0 once the current buffer is used up.
    if (byteCount <= 0) {
      return 0;
    }
    int skipped = (int) Math.min(byteCount, outputLength - outputPos);
    outputPos += skipped;
    return skipped;
  }
}
