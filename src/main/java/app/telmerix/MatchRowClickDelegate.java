/*
 * Makes a row's button act like a tap on its row. The button's tag copies the row's tag, so the
 * click searches the completed list first, then the not-completed list, and fires the row's
 * listener if it finds one.
 */
package app.telmerix;

import android.view.View;

/** Forwards a click to the match row that carries the same tag */


public final class MatchRowClickDelegate implements View.OnClickListener{

    public final TelmeRixHistoryFragment fragment;

    public MatchRowClickDelegate(TelmeRixHistoryFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        String key = v.getTag().toString();
        View row = fragment.completedLayout.findViewWithTag(key);
        if( row == null )
            row = fragment.notCompletedLayout.findViewWithTag(key);
        if( row != null )
            row.performClick();
    }
}
