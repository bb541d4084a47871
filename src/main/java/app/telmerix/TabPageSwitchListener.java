package app.telmerix;

import android.view.View;
import android.widget.ScrollView;

import com.google.android.material.tabs.TabLayout;

/** Shows the scroll view that belongs to the selected tab */

public final class TabPageSwitchListener implements TabLayout.OnTabSelectedListener {
    public final ScrollView firstTab, secondTab;

    public TabPageSwitchListener(ScrollView first, ScrollView second){
        firstTab = first;
        secondTab = second;
    }


    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * A position of 0 shows firstTab. Any other value shows secondTab, and one tab is always
     * hidden.
     */
    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        if( tab.getPosition() == 0 ){
            firstTab.setVisibility(View.VISIBLE);
            secondTab.setVisibility(View.GONE);
        } else {
            secondTab.setVisibility(View.VISIBLE);
            firstTab.setVisibility(View.GONE);
        }
    }

}
