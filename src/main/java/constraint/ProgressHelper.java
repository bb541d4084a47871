/*
 * Holds a progress value. When a progress value is set and ids are stored, it looks up one view
 * per stored id in the parent ConstraintLayout; with no ids stored, it scans the parent's children
 * instead. XML attributes, read through the attribute array in CipherUtils, set the useGone and
 * useInvisible flags.
 */
package constraint;

import app.crypto.CipherUtils;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.a_2;

public final class ProgressHelper extends a_2 implements ProgressLayout.ProgressListener {

	public float progress;
    
    public void setProgress(float progress) {
        this.progress = progress;
        if (b > 0) {
            ConstraintLayout parent = (ConstraintLayout) getParent();
            // The cached view array is reused when its length still matches the id count and is
            // reallocated otherwise.
            if (g == null || g.length != b)
                g = new View[b];
            for (int i = 0; i < b; i++) {
                int id = a[i];
                View view = parent.a.get(id);
                g[i] = view;
            }
            views = g;
            for (View view : views) {
            }
        } else {
            ViewGroup parent = (ViewGroup) getParent();
            final int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = parent.getChildAt(i);
                if (view instanceof ProgressHelper) {
                    ProgressHelper helper = (ProgressHelper) view;
                }
            }
        }
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onPreDraw() {

    }


	protected ProgressHelper() {
        super(null);
    }

    public float getProgress() {
        return progress;
    }

	public View[] views;
	public boolean useGone;
	public boolean useInvisible;

	/**
	 * Attribute index 1 sets useGone and index 0 sets useInvisible, each keeping its current value
	 * as the default; the TypedArray is recycled after the loop.
	 */
	@Override
	public void i(AttributeSet set) {
		super.i(set);
		if (set != null) {
			TypedArray a = getContext().obtainStyledAttributes(set, CipherUtils.progressHelperAttrs);
			final int N = a.getIndexCount();
			for (int i = 0; i < N; i++) {
				int attr = a.getIndex(i);
				if (attr == 1) {
					useGone = a.getBoolean(attr, useGone);
				} else if (attr == 0) {
					useInvisible = a.getBoolean(attr, useInvisible);
				}
			}
			a.recycle();
		}
	}
}
