/*
 * Small stateless helpers: string joining, an interpolation formula, mapping small integer codes
 * to names for PDF page modes, font formats, states and alignments, and the reverse lookup for
 * font formats. The class also serves as an Adivery Provider that returns the SDK's app id. No
 * method reads or writes shared state, so they can be called in any order.
 */
package app.attach;

import com.adivery.sdk.Adivery;
import com.adivery.sdk.Provider;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import com.tom_roush.pdfbox.cos.COSName;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.internal.MainDispatcherFactory;

public final class AppUtils implements Provider {

    /**
     * Appends to the caller's builder, so the builder keeps the added text, and returns everything
     * it now holds, not just the appended part.
     */
    public static String appendIntString(StringBuilder sb, int i, String str) {
        sb.append(i);
        sb.append(str);
        return sb.toString();
    }

    public static String concat2(String str, String str2) {
        return new StringBuilder(str).append(str2).toString();
    }

    public static String concat3(String str, String str2, String str3) {
        return str + str2 + str3;
    }

    public static int sumInts(int i, int i2, int i3, int i4) {
        return i + i2 + i3 + i4;
    }

    /**
     * Computes (f - f2) * f3 + f4; for example f=5, f2=1, f3=2, f4=3 gives 4 * 2 + 3 = 11.
     */
    public static float interpolate(float f, float f2, float f3, float f4) {
        return ((f - f2) * f3) + f4;
    }

    // Only the second reference is returned; the first is created and discarded.
    public static COSName newFileRef(String str, String str2) {
        COSName.getPDFName(str);
        return COSName.getPDFName(str2);
    }

    public static void reportError(Object obj, int i, int i2, int i3) {
        throw null;
    }

    /**
     * Gives an iterator over exactly one AndroidDispatcherFactory, and turns any failure while
     * building it into a ServiceConfigurationError, the error type ServiceLoader uses.
     */
    public static Iterator loadDispatcherFactories() {
        try {
            return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable th) {
            throw new ServiceConfigurationError(th.getMessage(), th);
        }
    }

    /**
     * Codes 1 to 6 map to the PDF page mode names, in the order UseNone, UseOutlines, UseThumbs,
     * FullScreen, UseOC, UseAttachments.
     */
    public static String pageModeName(int i) {
        if (i == 1) {
            return "UseNone";
        }
        if (i == 2) {
            return "UseOutlines";
        }
        if (i == 3) {
            return "UseThumbs";
        }
        if (i == 4) {
            return "FullScreen";
        }
        if (i == 5) {
            return "UseOC";
        }
        if (i == 6) {
            return "UseAttachments";
        }
        throw null;
    }

    public static String concatIntString(String str, int i, String str2) {
        return new StringBuilder(str).append(i).append(str2).toString();
    }

    public static String concatInt(String str, int i) {
        return new StringBuilder(str).append(i).toString();
    }

    public static String fontFormatNameStrict(int i) {
        if (i == 1) {
            return "TTF";
        }
        if (i == 2) {
            return "OTF";
        }
        if (i == 3) {
            return "PFB";
        }
        throw null;
    }

    /**
     * Any code other than 1, 2 or 3 yields the four-letter text "null", not a null reference.
     */
    public static String stateName(int i) {
        return i == 1 ? "NONE" : i == 2 ? "ADDING" : i == 3 ? "REMOVING" : "null";
    }

    public static String fontFormatName(int i) {
        return i == 1 ? "TTF" : i == 2 ? "OTF" : i == 3 ? "PFB" : "null";
    }

    public static String alignmentName(int i) {
        return i == 1 ? "UNKNOWN" : i == 2 ? "HORIZONTAL_DIMENSION" : i == 3 ? "VERTICAL_DIMENSION" : i == 4 ? "LEFT" : i == 5 ? "RIGHT" : i == 6 ? "TOP" : i == 7 ? "BOTTOM" : i == 8 ? "BASELINE" : "null";
    }

    /**
     * Inverse of fontFormatName: "OTF" gives 2, and fontFormatName(2) gives "OTF" back. A null or
     * unknown name throws instead of returning a code.
     */
    public static int fontFormatFromName(String str) {
        if (str == null) {
            throw new NullPointerException("Name is null");
        }
        if (str.equals("TTF")) {
            return 1;
        }
        if (str.equals("OTF")) {
            return 2;
        }
        if (str.equals("PFB")) {
            return 3;
        }
        throw new IllegalArgumentException("No enum constant com.tom_roush.pdfbox.pdmodel.font.FontFormat.".concat(str));
    }

    /**
     * Used as an Adivery Provider: each call reads the app id from the SDK again.
     */
    @Override // com.adivery.sdk.Provider
    public Object get() {
        return Adivery.getAppId();
    }
}
