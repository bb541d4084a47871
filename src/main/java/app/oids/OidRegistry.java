/*
 * Holds six fixed object identifiers as interface constants, three named as policy OIDs and three
 * as certificate OIDs, built once when the interface is initialized.
 */
package app.oids;

import asn1.ObjectIdentifier;

public interface OidRegistry {
    ObjectIdentifier primaryPolicyOid = new ObjectIdentifier("1.2.392.200011.61.1.1.1.2");
    ObjectIdentifier secondaryPolicyOid = new ObjectIdentifier("1.2.392.200011.61.1.1.1.3");
    ObjectIdentifier tertiaryPolicyOid = new ObjectIdentifier("1.2.392.200011.61.1.1.1.4");
    ObjectIdentifier primaryCertOid = new ObjectIdentifier("1.2.392.200011.61.1.1.3.2");
    ObjectIdentifier secondaryCertOid = new ObjectIdentifier("1.2.392.200011.61.1.1.3.3");
    ObjectIdentifier tertiaryCertOid = new ObjectIdentifier("1.2.392.200011.61.1.1.3.4");
}
