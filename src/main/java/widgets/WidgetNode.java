/*
 * Widget dictionary node that always sets its Type entry to Widget. createView builds a WidgetView
 * from the dictionary stored under its kids key.
 */
package widgets;

import pdf.document.WidgetView;
import pdf.object.FileRef;
import pdf.object.PdfDictionary;
import pdf.object.PdfObject;

public final class WidgetNode
extends
WidgetBase
{
    public WidgetNode()
    {
        dictionary.put(FileRef.TYPE, "Widget");
    }

    public WidgetNode(PdfDictionary dict)
    {
        super(dict);

        // Type is written into the passed dictionary after super has received it.
        dict.put(FileRef.TYPE, "Widget");
    }

    public final WidgetView createView()
    {
        PdfObject rects = dictionary.get(FileRef.KIDS);
        if(rects instanceof PdfDictionary)
        {
            return new WidgetView((PdfDictionary)rects, 0x04);
        }
        // Returns null when the kids entry is missing or is not a dictionary.
        return null;
    }
}
