/*
 * An IOException that keeps a separate RuntimeException cause in a public field and returns it
 * from getCause.
 */
package app.codec;

import java.io.IOException;

public final class MalformedDataException extends IOException {

    public final Throwable cause;

    public MalformedDataException(String message, RuntimeException cause) {
        super(message);
        this.cause = cause;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }

}
