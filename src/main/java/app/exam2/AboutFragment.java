/*
 * Shows the about screen from telvorix_fragment_about and gives each of its five logo images a
 * SocialLinkClickListener, which reads all link data from the tapped view itself.
 */
package app.exam2;

import android.view.View;

import ir.apgol.teachmebank.R;

import app.core.BaseFragment;

public class AboutFragment extends BaseFragment {
    public static final int defaultTag;

    @Override
    public final void setupViews() {
        int[] logoIds = new int[]{
                R.id.img_apgol_shad_logo,
                R.id.img_apgol_telegram_logo,
                R.id.img_apgol_whatsapp_logo,
                R.id.img_farsatech_telegram_logo,
                R.id.img_farsatech_whatsapp_logo
        };

        // Every id must exist in the inflated layout, since a missing one makes findViewById
        // return null and the listener call fails.
        for (int logoId : logoIds) {
            View view = getRootView();
            getActivity();
            view.findViewById(logoId).setOnClickListener(new SocialLinkClickListener());
        }
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.telvorix_fragment_about;
    }


    static {
        defaultTag = 0;
    }
}
