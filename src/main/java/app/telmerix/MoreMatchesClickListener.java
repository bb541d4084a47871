/*
 * Click handler for the plus row at the end of a match list. It asks the history fragment to
 * append the next page of older matches to that same list, and populateMatches removes the plus
 * row before adding the new rows.
 */
package app.telmerix;

import android.view.View;
import android.widget.LinearLayout;

/** Loads more match history into the provided container */


public final class MoreMatchesClickListener implements View.OnClickListener{

    public final TelmeRixHistoryFragment fragment;
    public final LinearLayout container;

    public MoreMatchesClickListener(TelmeRixHistoryFragment fragment,
                             LinearLayout container){
        this.fragment = fragment;
        this.container = container;
    }

    @Override
    public final void onClick(View view) {
        fragment.populateMatches(container,true);
    }
}
