/*
 * Makes the two social-logo images on the about screen clickable. onCreate inflates the layout,
 * then gives each listed view id its own new SocialLinkClickListener.
 */
package bravitra.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.exam2.SocialLinkClickListener;

import ir.apgol.teachmebank.R;

public class ActivityAbout extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bravitra_fragment_about);

        int[] layoutViews = new int[]{
                R.id.img_farsatech_telegram_logo,
                R.id.img_farsatech_whatsapp_logo,
        };

        // Each id must exist in this layout, or the lookup returns null and setting the listener
        // fails.
        for (int layoutViewId : layoutViews) {
            View content = findViewById(android.R.id.content);
            content.findViewById(layoutViewId).setOnClickListener(new SocialLinkClickListener());
        }
    }
}
