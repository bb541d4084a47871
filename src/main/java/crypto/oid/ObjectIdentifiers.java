/*
 * Declares object identifier constants as interface fields, which are implicitly public, static
 * and final. They are built when the interface initializes. Some initializers construct several
 * identifiers and keep only the last one.
 */
package crypto.oid;

import asn1.ObjectIdentifier;

// ------------------------------------------------------------------------------------------------------- //
// OID Definitions
// ------------------------------------------------------------------------------------------------------- //

public interface ObjectIdentifiers {

    // The related identifiers are constructed as well; only the last one is kept
    ObjectIdentifier oiwPrimaryAlgorithms = initPrimaryAlgorithms(); static ObjectIdentifier initPrimaryAlgorithms() { new ObjectIdentifier("1.3.14.3.2.2"); new ObjectIdentifier("1.3.14.3.2.3"); new ObjectIdentifier("1.3.14.3.2.4"); new ObjectIdentifier("1.3.14.3.2.6"); return new ObjectIdentifier("1.3.14.3.2.7"); }

    /**
     * Four identifiers are constructed, and only the last is returned. The first three are dropped
     * right after construction.
     */
    ObjectIdentifier oiwHashAlgorithms = initHashAlgorithms(); static ObjectIdentifier initHashAlgorithms() { new ObjectIdentifier("1.3.14.3.2.8"); new ObjectIdentifier("1.3.14.3.2.9"); new ObjectIdentifier("1.3.14.3.2.17"); return new ObjectIdentifier("1.3.14.3.2.26"); }

    ObjectIdentifier oiwSignatureAlgorithm = new ObjectIdentifier("1.3.14.3.2.27");

    ObjectIdentifier oiwSignatureAlgorithmAlt = new ObjectIdentifier("1.3.14.3.2.29");

    /**
     * This is true whenever construction completes, since a new expression never yields null.
     */
    boolean oiwMarker = initMarker(); static boolean initMarker() { return new ObjectIdentifier("1.3.14.7.2.1.1") != null; }
}
