/*
 * Settings screen that reuses the parent screen and hides its splitter and sign views once the
 * parent's onCreate has run.
 */
package ixvoto.activities;

import android.os.Bundle;
import android.view.View;

public class Settings extends raldalia.activities.Settings {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appSettingsSplitter.setVisibility(View.GONE);
        appSettingsSign.setVisibility(View.GONE);
    }
}
