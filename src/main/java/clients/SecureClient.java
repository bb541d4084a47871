/*
 * Adds no behavior of its own; the given array goes straight to BaseClient.
 */
package clients;

import app.pdf.PdfArray;

public final class SecureClient extends BaseClient {
    public SecureClient(PdfArray client) { super(client); }
}
