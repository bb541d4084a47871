/*
 * A PrivateKey whose every member, including equals, hashCode and toString, throws
 * NullPointerException, because throwing null raises one.
 */
package app.elnorex;

import java.security.PrivateKey;

/**
 * Private key placeholder whose members all throw.
 */

public final class StubPrivateKey implements PrivateKey {

    @Override
    public final String getAlgorithm() {
        throw null;
    }

    @Override
    public final String getFormat() {
        throw null;
    }

    @Override
    public final byte[] getEncoded() {
        throw null;
    }

    /**
     * Both branches throw, so even comparing two StubPrivateKey instances fails.
     */
    @Override
    public final boolean equals(Object paramObject) {
        if (!(paramObject instanceof StubPrivateKey)) {
            throw null;
        } else {
            throw null;
        }
    }

    @Override
    public final int hashCode() {
        throw null;
    }

    /**
     * Implicit string conversion, as in concatenation or logging, throws too.
     */
    @Override
    public final String toString() {
        throw null;
    }
}
