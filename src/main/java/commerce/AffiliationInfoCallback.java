/*
 * Turns the reply to one affiliation's view request into the info object handed to
 * AffiliationsFragment.showAffiliation, which picks the detail screen's variant from it.
 */
package commerce;

import app.net.ResponseCallback;
import app.core.Downloader;
import app.core2.BaseApplication;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

/**************** Callback Listeners ***************/
public final class AffiliationInfoCallback extends ResponseCallback {
	private final AffiliationsFragment fragment;
	private final JSONObject affObj; 
	
	public AffiliationInfoCallback(AffiliationsFragment fragment, JSONObject affObj) {
		super();
		this.fragment = fragment;
		this.affObj = affObj;
	}
	
	@Override
	public void onResult(String data) {
		JSONObject response = Downloader.parseJson(data);
		JSONObject info = null;
		
		// A "coupon" key is checked first, so a joined affiliation shows even if unpublished; an
		// unpublished one otherwise only toasts, "failed" gives an empty object (join button) and
		// anything else gives null (retry button).
		if (response != null && response.has("coupon")) {
			info = response;
		} else if (!affObj.has("published")) {
			BaseApplication.toastRes(R.string.str_affiliation_not_published);
			return;
		} else if (response != null && response.has("failed")) {
			info = new JSONObject();
		} else {
			info = null;
		}
		
		this.fragment.showAffiliation(affObj, info);
	}

	@Override
	public void onBytes(byte[] data) {}
	
}
