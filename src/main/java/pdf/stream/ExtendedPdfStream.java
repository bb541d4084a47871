/*
 * Adds no behaviour to PdfStream and only exposes its stream-plus-resources constructor.
 */
package pdf.stream;

import pdfdocument.ResourceStore;

import pdfobjects.PdfStreamObject;

public final class ExtendedPdfStream extends PdfStream {
	public ExtendedPdfStream(PdfStreamObject s, ResourceStore resources) {
		super(s, resources);
	}
}
