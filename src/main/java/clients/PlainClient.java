/*
 * Adds no behavior of its own; the given array goes straight to BaseClient.
 */
package clients;

import app.pdf.PdfArray;

public final class PlainClient extends BaseClient {
    public PlainClient(PdfArray client) { super(client); }
}
