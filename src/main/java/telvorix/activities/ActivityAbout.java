package telvorix.activities;

import android.os.Bundle;

import ir.apgol.teachmebank.R;

import app.exam2.AboutFragment;
import app.exam2.SocialLinkClickListener;

public class ActivityAbout extends bravitra.activities.ActivityAbout {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telvorix_fragment_about);
		// Only these logo ids get a click listener. Each must exist in telvorix_fragment_about, or
		// the inner findViewById returns null and the call throws.
		for (int id : new int[] {R.id.img_apgol_shad_logo, R.id.img_apgol_telegram_logo, R.id.img_apgol_whatsapp_logo,
				R.id.img_farsatech_telegram_logo, R.id.img_farsatech_whatsapp_logo}) {
			findViewById(android.R.id.content).findViewById(id).setOnClickListener(new SocialLinkClickListener());
		}
	}

}
