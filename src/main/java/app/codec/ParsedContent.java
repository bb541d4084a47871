/*
 * Parses raw bytes into a b_2 and keeps both it and the d_2 reached through its b.l field. The
 * constructor turns ClassCastException and IllegalArgumentException from parsing into
 * MalformedDataException. Equality and hash code depend on the b_2 alone. Both fields are
 * transient, so default serialization does not write them.
 */
package app.codec;

import b6.c0_2;
import b6.z_2;

import java.io.IOException;
import java.io.Serializable;

import t6.b_2;
import t6.d_2;

public final class ParsedContent implements Serializable {

    public transient b_2 message;
    public transient d_2 content;

    public ParsedContent(byte[] data) throws IOException {
        b_2 parsed;
        try {
            int defaultValue = EmptyHolder.DEFAULT;
            z_2 primitive = z_2.n(data);
            // A null result from z_2.n means the bytes held nothing, and it is reported as a plain
            // IOException, not as MalformedDataException.
            if (primitive == null) {
                throw new IOException("no content found");
            }
            // A result that already is a b_2 is used directly. Any other result is passed through
            // c0_2.s and wrapped in a new b_2.
            if ((Object) primitive instanceof b_2) {
                parsed = (b_2) (Object) primitive;
            } else {
                parsed = new b_2(c0_2.s(primitive));
            }
        } catch (ClassCastException cause) {
            throw new MalformedDataException("malformed data: " + cause.getMessage(), cause);
        } catch (IllegalArgumentException cause) {
            throw new MalformedDataException("malformed data: " + cause.getMessage(), cause);
        }
        this.message = parsed;
        this.content = parsed.b.l;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ParsedContent)) {
            return false;
        }
        ParsedContent p = (ParsedContent) o;
        return this.message.equals(p.message);
    }

    @Override
    public final int hashCode() {
        return message.hashCode();
    }

}
