/*
 * Copies PDF object graphs into factory's document: deepCopy builds a detached copy, and copyInto
 * merges a source into an existing target. Both share two memos. copies maps each source object to
 * its copy, and visited holds produced copies, so shared subobjects are copied once and a copy
 * passed back in is returned unchanged. Dictionaries and streams are registered in copies before
 * their entries are walked, so cyclic references resolve to the copy instead of recursing
 * endlessly. The memos persist across calls on the same instance.
 */
package pdfcopy;

import android.util.Log;

import pdfdocument.PdfDocumentFactory;
import ioutil.StreamUtils;

import pdfapi.PdfLazyObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import pdfmodel.FileRef;
import pdfmodel.PdfArray;
import pdfmodel.PdfDictionary;
import pdfmodel.PdfObject;
import pdfmodel.PdfObjectReference;
import pdfmodel.PdfStream;
import pdfmodel.PdfStreamWriter;
import pdfmodel.PdfWriteStream;

public final class PdfObjectCopier {
    public final PdfDocumentFactory factory;

    public final HashMap copies = new HashMap();
    public final HashSet visited = new HashSet();

    public PdfObjectCopier(PdfDocumentFactory factory) {
        this.factory = factory;
    }

    /**
     * True only when target is a reference whose object is the exact container instance (identity,
     * not equality); such cases are logged as warnings.
     */
    public static boolean isSelfReference(PdfObject target, Object container) {
        if (!(target instanceof PdfObjectReference))
            return false;

        PdfObjectReference ref = (((PdfObjectReference) target));

        if (ref.object != container)
            return false;

        Log.w("PdfBox-Android", container.getClass().getSimpleName() + " object has a reference to itself: " + ref.objectNumber + " " + ref.generationNumber + " R");

        return true;
    }

    public PdfObject deepCopy(Object object) {
        if (object == null)
            return null;

        // A memo hit returns the earlier copy, so an object reached twice through different paths
        // maps to one copy.
        PdfObject copy = (PdfObject) copies.get(object);

        if (copy != null)
            return copy;

        if (object instanceof PdfObject && visited.contains(object))
            return (PdfObject) object;

        // A plain Java List is turned into a PdfArray of copied elements.
        if (object instanceof List) {
            copy = new PdfArray();

            for (Object o : (List) object)
                ((PdfArray) copy).add(deepCopy(o));
        } else if (object instanceof PdfLazyObject && !(object instanceof PdfObject)) {
            // A lazy object is materialized first and then copied like any other value.
            copy = deepCopy(((PdfLazyObject) object).toPdfObject());
        } else if ((object instanceof PdfObjectReference)) {
            // References are followed, so the copy holds the copied target directly rather than a
            // reference.
            copy = deepCopy(((PdfObjectReference) object).object);
        } else if (object instanceof PdfArray) {
            copy = new PdfArray();

            PdfArray array = (PdfArray) object;

            for (int i = 0, len = array.size(); i < len; i++) {
                PdfObject item = array.get(i);

                // An item pointing back at this array is replaced by the new array itself, which
                // prevents infinite recursion.
                if (isSelfReference(item, object))
                    ((PdfArray) copy).add(copy);
                else
                    ((PdfArray) copy).add(deepCopy(item));
            }
        } else if (object instanceof PdfStream) {
            PdfStream stream = (PdfStream) object;

            // The stream body is copied through the raw stream methods, and an IOException is
            // rethrown unchecked via sneakyThrow.
            try {
                copy = factory.document.createStream();
                PdfStreamWriter cos = (((PdfStream) copy)).createRawOutputStream();
                InputStream is = stream.createRawInputStream();

                StreamUtils.copy(is, cos);

                is.close();
                cos.close();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }

            // Registered before the entries are copied so that nested references back to this
            // stream hit the memo.
            copies.put(object, copy);

            for (Map.Entry<FileRef, PdfObject> entry : stream.entrySet()) {
                PdfObject value = entry.getValue();

                if (isSelfReference(value, object))
                    ((PdfDictionary) copy).setItem(copy, entry.getKey());
                else
                    ((PdfDictionary) copy).setItem(deepCopy(value), entry.getKey());
            }
        } else if (object instanceof PdfDictionary) {
            PdfDictionary dic = (PdfDictionary) object;

            copy = new PdfDictionary();

            copies.put(object, copy);

            for (Map.Entry<FileRef, PdfObject> entry : dic.entrySet()) {
                PdfObject value = entry.getValue();

                if (isSelfReference(value, object))
                    ((PdfDictionary) copy).setItem(copy, entry.getKey());
                else
                    ((PdfDictionary) copy).setItem(deepCopy(value), entry.getKey());
            }
        } else
            copy = (PdfObject) object;

        copies.put(object, copy);

        // Recording the copy lets a later call that receives this copy return it as-is.
        visited.add(copy);

        return copy;
    }

    /**
     * Merges from into the existing object to instead of building a new graph. It does nothing for
     * null, for from identical to to, or when copies already holds a non-null entry for from.
     */
    public void copyInto(PdfLazyObject from, PdfLazyObject to) {
        if (from == null || from == to)
            return;

        PdfObject copy = (PdfObject) copies.get(from);

        if (copy != null)
            return;

        if (from instanceof PdfObject) {
            if (from instanceof PdfObjectReference) {
                // Both references: merge their targets. Only from is a reference: merge its target
                // into a dictionary or array to. Any other pairing is left alone.
                if (to instanceof PdfObjectReference)
                    copyInto(((PdfObjectReference) from).object, ((PdfObjectReference) to).object);
                else if (to instanceof PdfDictionary || to instanceof PdfArray)
                    copyInto(((PdfObjectReference) from).object, to);
            } else if (from instanceof PdfArray) {
                // When to is not a reference it must be a PdfArray; copies of from's items are
                // appended after to's existing items, not matched by index.
                if (!(to instanceof PdfObjectReference)) {
                    PdfArray array = (PdfArray) from;

                    for (int i = 0, len = array.size(); i < len; i++) {
                        ((PdfArray) to).add(deepCopy(array.get(i)));
                    }
                } else
                    copyInto(from, ((PdfObjectReference) to).object);
            } else if (from instanceof PdfStream) {
                // A new stream is created and filled from from's data and its FILTER value; the
                // result is recorded only in copies.
                PdfStream stream = (PdfStream) from;

                copy = factory.document.createStream();

                PdfWriteStream os = ((PdfStream) copy).createOutputStream(stream.getValue(FileRef.FILTER));
                InputStream is = stream.createInputStream();

                StreamUtils.copy(is, os);

                // Only closing the input is guarded; an IOException there is rethrown unchecked.
                try {
                    is.close();
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }

                os.close();

                copies.put(from, copy);

                for (Map.Entry<FileRef, PdfObject> entry : stream.entrySet()) {
                    ((PdfDictionary) copy).setItem(deepCopy(entry.getValue()), entry.getKey());
                }
            } else if (from instanceof PdfDictionary) {
                if (!(to instanceof PdfObjectReference)) {
                    PdfDictionary dic1 = (PdfDictionary) from;

                    copies.put(from, copy);

                    for (Map.Entry<FileRef, PdfObject> entry : dic1.entrySet()) {
                        FileRef key = entry.getKey();
                        PdfObject value = entry.getValue();

                        PdfDictionary dic2 = (PdfDictionary) to;

                        // Keys present in both sides are merged recursively, and missing keys get
                        // deep copies. For example, merging {B:[x], C:d} into {B:[y]} yields B as
                        // [y, x] plus a new C.
                        if (dic2.getItem(key) != null) {
                            copyInto(value, dic2.getItem(key));
                        } else
                            dic2.setItem(deepCopy(value), key);
                    }
                } else
                    copyInto(from, ((PdfObjectReference) to).object);
            } else
                copy = (PdfObject) from;
        } else
            copyInto(from.toPdfObject(), to.toPdfObject());

        copies.put(from, copy);

        visited.add(copy);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
