/*
 * Static helpers with no fields, so calls share no state and need no order. Most of them map view
 * visibility between three numberings: the View constants, codes 1 to 4 (REMOVED, VISIBLE, GONE
 * and INVISIBLE, as stateName labels them) and the 0-based form from mapState, with
 * applyVisibility acting on a code. The rest join strings, build ASN.1 identifiers and PDF names,
 * label token types by number and iterate over one coroutine exception handler.
 */
package app.attach;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import kotlinx.coroutines.CoroutineExceptionHandler;
import com.tom_roush.pdfbox.cos.COSName;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidExceptionPreHandler;

/**
 * A collection of static helper methods for string building, view
 * visibility states and token type names.
 */
public final class CompatUtils {

    /**
     * Each branch call derives a child identifier from code and one string; none of the four
     * results is kept and nothing is returned.
     */
    public static void writeFourStrings(ASN1ObjectIdentifier code, String s1, String s2, String s3, String s4) {
        code.branch(s1);
        code.branch(s2);
        code.branch(s3);
        code.branch(s4);
    }

    public static void applyVisibility(int finalState, View view) {
        // Code 0 has no case and ends at throw null, which raises a NullPointerException; codes
        // above 4 match no case and leave the view unchanged.
        if (finalState == 0)
            throw null;
        switch (finalState){
            case 1:
                // Removal happens only when the view has a parent, so a detached view is left as
                // it is; log lines are written only while FragmentManager verbose logging (level
                // 2) is on.
                ViewGroup parent = (ViewGroup)view.getParent();
                if (parent != null) {
                    if (FragmentManager.isLoggingEnabled(2)) Log.v("FragmentManager", "SpecialEffectsController: Removing view " + view + " from container " + parent);
                    parent.removeView(view);
                }
                return;
            case 2:
                if (FragmentManager.isLoggingEnabled(2)) Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to VISIBLE");
                view.setVisibility(View.VISIBLE);
                return;
            case 3:
                if (FragmentManager.isLoggingEnabled(2)) Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to GONE");
                view.setVisibility(View.GONE);
                return;
            case 4:
                if (FragmentManager.isLoggingEnabled(2)) Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to INVISIBLE");
                view.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Reverses the setVisibility cases of applyVisibility: VISIBLE gives 2, INVISIBLE 4 and GONE
     * 3, and any other int throws IllegalArgumentException.
     */
    public static int mapVisibility(int visibility) {
        switch (visibility){
            case View.VISIBLE: return 2;
            case View.INVISIBLE: return 4;
            case View.GONE: return 3;
            default: throw new IllegalArgumentException("Unknown visibility " + visibility);
        }
    }

    public static int getVisibilityState(View view) {
        // A fully transparent visible view counts as invisible
        if (view.getAlpha() == 0.0f && view.getVisibility() == View.VISIBLE) return 4;
        else return mapVisibility(view.getVisibility());
    }
    /**
     * Anything outside 1 to 4, including 0, yields the four-letter text "null", not a null
     * reference.
     */
    public static String stateName(int i) {
        switch (i) {
            case 1: return "REMOVED";
            case 2: return "VISIBLE";
            case 3: return "GONE";
            case 4: return "INVISIBLE";
            default: return "null";
        }
    }

    /**
     * Codes 1, 2 and 3 become 0, 1 and 2 while 4 stays 4; any other input ends at throw null with
     * a NullPointerException.
     */
    public static int mapState(int finalState) {
        if (finalState == 1) return 0;
        else if (finalState == 2) return 1;
        else if (finalState == 3) return 2;
        else if (finalState == 4) return 4;
        throw null;
    }
    public static ASN1ObjectIdentifier createFromString(String oid){
        return new ASN1ObjectIdentifier(oid).intern();
    }

    public static String concat(String s, String s2){
        return s + s2;
    }

    public static String concat3(String pin, String getSerial, String toBeSigned){
        return new StringBuilder(pin).append(getSerial).append(toBeSigned).toString();
    }

    /**
     * The builder is changed in place and the returned string includes what it held before:
     * builder "x" with "a" and "b" returns "xab".
     */
    public static String appendTwo(StringBuilder builder, String left, String right){
        return builder.append(left).append(right).toString();
    }

    public static String appendFour(StringBuilder sb, String a, String b, String c, String d) {
        return sb.append(a).append(b).append(c).append(d).toString();
    }

    public static StringBuilder newStringBuilder(String prefix) {
        return new StringBuilder().append(prefix);
    }

    public static StringBuilder newStringBuilderWith(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static COSName createTriple(String certificate, String extension, String signature) {
        COSName.getPDFName(certificate);
        COSName.getPDFName(extension);
        return COSName.getPDFName(signature);
    }

    public static int[] _values() {
        // Each call returns a new array of the state codes that stateName labels.
        return new int[]{1, 2, 3, 4};
    }

    public static void checkNotNull(Object reference) {
        throw null;
    }

    public static Iterator loadExceptionHandlers() {
        try {
            // Any Throwable raised while building the single handler is rethrown as a
            // ServiceConfigurationError that keeps its message and cause.
            final CoroutineExceptionHandler[] handlers = {new AndroidExceptionPreHandler()};
            return Arrays.asList(handlers).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(),e);
        }
    }

    public static void failWith(int expected, int actual, Class type) {
        throw null;
    }

    public static String tokenTypeName(int type) {
        switch (type) {
            case 1:   return "NONE";
            case 2:   return "STRING";
            case 3:    return "NAME";
            case 4:     return "LITERAL";
            case 5:      return "REAL";
            case 6:  return "INTEGER";
            case 7:  return "START_ARRAY";
            case 8:    return "END_ARRAY";
            case 9: return "START_PROC";
            case 10:   return "END_PROC";
            case 11: return "START_DICT";
            case 12:   return "END_DICT";
            case 13:  return "CHARSTRING";
            // Types outside 1 to 13 give the text "null".
            default: return "null";
        }
    }

}
