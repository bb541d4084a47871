/*
 * Wraps a d_2 dictionary as a c_2 and reads or writes four entries under the j_2 keys Y2, O, F3
 * and m0. The getters for O and m0 write default arrays into the dictionary when the entry is
 * absent, so reading them can change the store. The other getters return fixed defaults without
 * writing, and the setters store values as given.
 */
package app.style;

import b4.c_2;

import j4.e_2;

import u3.a_2;
import u3.d_2;
import u3.f_2;
import u3.i_2;
import u3.j_2;

/**
 * PDF Stylable Configuration class.
 */

public class StyleSettings implements c_2 {

    public static final String STR_SINGLE = "S";

    public static final String STR_DOUBLE = "D";

    private final d_2 store;

    @Override
    public d_2 c() {
        return store;
    }

    public StyleSettings() {
        this.store = new d_2();
    }

    public StyleSettings(d_2 dict) {
        this.store = dict;
    }

    public String getLabel() {
        String label = store.B(j_2.Y2);
        // An absent label reads as STR_SINGLE.
        return label == null ? STR_SINGLE : label;
    }

    public j4.a_2 getPattern() {
        // When O is absent, a three-element array of i_2.e is stored first, so later reads see the
        // same default.
        a_2 strokes = (a_2) store.t(j_2.O);
        if (strokes == null) {
            strokes = new a_2();
            strokes.h(i_2.e);
            strokes.h(i_2.e);
            strokes.h(i_2.e);
            store.I(strokes, j_2.O);
        }
        // The result is built from the array's s() value with e_2.b.
        return new j4.a_2(strokes.s(), e_2.b);
    }

    public float getOpacity() {
        // Opacity defaults to 1 when F3 is absent.
        return store.x(j_2.F3, 1f);
    }

    public i4.a_2 getStrokes() {
        a_2 strokes = (a_2) store.t(j_2.m0);
        if (strokes == null) {
            // The default for m0 is a one-element array holding i_2.f, written back to the store.
            strokes = new a_2();
            strokes.h(i_2.f);
            store.I(strokes, j_2.m0);
        }
        // The stored array is not passed directly; it becomes the only element of a new outer
        // array.
        final a_2 opt = new a_2();
        opt.h(strokes);
        return new i4.a_2(opt);
    }

    public void setLabel(String label) {
        store.L(j_2.Y2, label);
    }

    public void setPattern(j4.a_2 pattern) {
        a_2 array = null;
        if (pattern != null) {
            array = new a_2();
            array.b.clear();
            // Each dash value becomes an f_2, followed by pattern.b when present; a null pattern
            // stores null under O.
            for (float value : pattern.a) {
                array.h(new f_2(value));
            }
            if (pattern.b != null) {
                array.h(pattern.b);
            }
        }
        store.I(array, j_2.O);
    }

    public void setOpacity(float opacity) {
        store.G(j_2.F3, opacity);
    }

    public void setStrokes(a_2 patterns) {
        if (patterns == null) {
            patterns = null;
        }
        store.I(patterns, j_2.m0);
    }
}
