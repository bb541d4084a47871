/*
 * Wraps a PDF stream object as a content source. getContents returns its raw bytes, while getInfo
 * and getLayout build typed views from the stream's entries, passing along any resources given at
 * construction.
 */
package pdf.stream;

import pdfinfo.PdfInfo;

import pdfcommon.StreamWrapper;

import java.io.InputStream;

import pdfcontent.ContentSource;

import pdfdocument.Layout;
import pdfdocument.PdfDocumentFactory;
import pdfdocument.ResourceStore;

import pdfobjects.FileRef;
import pdfobjects.PdfArray;
import pdfobjects.PdfStreamObject;

public class PdfStream extends StreamWrapper implements ContentSource {

	/**
	 * Resources handed in by the creator; null when none were given.
	 */
	public final ResourceStore resources;

	/**
	 * Leaves resources null, so any layout built from this stream gets null resources.
	 */
	public PdfStream(PdfDocumentFactory pdfDocument) {
		super(pdfDocument, FileRef.STREAM_TYPE);
		this.resources = null;
	}

	public PdfStream(PdfStreamObject s) {
		super(s, FileRef.STREAM_TYPE);
		this.resources = null;
	}

	public PdfStream(PdfStreamObject s, ResourceStore resources) {
		super(s, FileRef.STREAM_TYPE);
		this.resources = resources;
	}

	@Override
	public final InputStream getContents() {
		return getStream().createInputStream();
	}

	public final PdfInfo getInfo() {
		var info = getStream().getItem(FileRef.INFO);
		// The INFO entry is cast to PdfArray, and a missing entry gives null.
		return info != null ? new PdfInfo((PdfArray) info) : null;
	}

	public final Layout getLayout() {
		// A LAYOUT dictionary yields a Layout bound to resources, a LAYOUT key with a
		// non-dictionary value yields an empty Layout, and no key yields null.
		var e = getStream().getDictionary(FileRef.LAYOUT);
		if (e != null) {
			return new Layout(e, resources);
		} else if (getStream().containsKey(FileRef.LAYOUT)) {
			return new Layout();
		}
		return null;
	}
}
