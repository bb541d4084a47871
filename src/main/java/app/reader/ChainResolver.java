/*
 * Resolver that, while being constructed, checks the target stream's chain entry and may replace
 * the stream's data. The entry under CHAIN_KEY is read as a reference, wrapped in a ChainList, or
 * as an array. Only when that list ends with TERMINAL_NAME and the stream lacks at least one of
 * three required keys is the stream parsed and its data set to the last parsed entry's value. The
 * parse result is released even if a step throws.
 */
package app.reader;

import parser.ChainList;
import parser.ParseContext;

import resolver.BaseResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pdfmodel.FileRef;
import pdfmodel.PdfArray;
import pdfmodel.PdfObject;
import pdfmodel.PdfStream;
import pdfmodel.ResultSet;

import pdfdata.PdfEntry;

public final class ChainResolver extends BaseResolver {

    public ChainResolver(ParseContext ctx) {
        super(ctx, FileRef.RESOLVER_NAME);
        PdfObject chainObj = ctx.target;
        // The target must be a PdfStream; any other object makes this cast throw.
        PdfStream pdfStream = (PdfStream) chainObj;
        FileRef dictRef = FileRef.CHAIN_KEY;
        PdfObject annotsObj = pdfStream.get(dictRef);
        // Stays null when the entry is missing or of another type, which ends construction early.
        List annotList = null;
        if (annotsObj instanceof FileRef) {
            FileRef ref = (FileRef) annotsObj;
            annotList = new ChainList<>(ref, ref, pdfStream, dictRef);
        } else if (annotsObj instanceof PdfArray) {
            // The array's items are copied into a new list.
            annotList = new ArrayList<>(((PdfArray) annotsObj).items);
        }
        // Example: a list ending in TERMINAL_NAME goes on; an empty list or one ending in anything
        // else returns with the stream unchanged.
        if (annotList == null || annotList.isEmpty() || (!FileRef.TERMINAL_NAME.equals(annotList.get(annotList.size() - 1))))
            return;
        List<FileRef> requiredKeys = Arrays.asList(FileRef.FIRST_REQUIRED_KEY, FileRef.SECOND_REQUIRED_KEY, FileRef.THIRD_REQUIRED_KEY);
        boolean allFound = true;
        for (FileRef key : requiredKeys) {
            if (!pdfStream.containsKey(key)) {
                allFound = false;
                break;
            }
        }
        // Nothing to fill in when every required key is already present.
        if (allFound)
            return;
        ResultSet rs = null;
        try {
            rs = pdfStream.parse();
            List<PdfEntry> entries = rs.entries;
            // An empty parse result falls back to PdfEntry.EMPTY, so setData receives its value
            // instead of get failing on an empty list.
            PdfEntry lastEntry = entries.isEmpty() ? PdfEntry.EMPTY : entries.get(entries.size() - 1);
            pdfStream.setData(lastEntry.value);
        } finally {
            // Runs even if parse or setData throws; rs is still null here when parse itself
            // failed.
            ioutils.ResourceUtils.release(rs);
        }
    }
}
