/*
 * Fills the profile screen's city spinner with the cities of one province, taken from the text of
 * json/cities.json. The run method parses and filters on the calling thread, then posts one of two
 * runnables through runOnUiThread. On failure the spinner is disabled and a toast names the
 * province. On success an adapter is filled, and a CitySelector runs 100 ms later to restore the
 * saved city.
 */
package contactsui;

import app.attach.AttachmentDialogs;
import app.attach.MediaStorage;

import app.core2.BaseApplication;

import app.http.FormatUtils;

import app.json.JsonUtils;

import quavotec.activities.Profile;

import android.widget.ArrayAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CityListLoader implements Runnable {
    public final Profile profile;
    public final Object province;
    public CityListLoader(Profile profile, Object province) { this.profile = profile; this.province = province; }

    @Override
    public void run() {
        String trView = province.toString();
	int PLACEHOLDER = Profile.PLACEHOLDER_FLAG;
            // Spaces are removed so that the comparison with each entry ignores spacing; each
            // entry's provinceName gets the same treatment below.
            String trClean = FormatUtils.normalize(trView).replace(" ", "");
            String url = FormatUtils.normalize(MediaStorage.readAssetText("json/cities.json"));
            String[] cityNames = null;
            JSONArray arrayFiltered = null;
            if (url != null) {
                try { arrayFiltered = new JSONArray(url); } catch (Exception e) { arrayFiltered = null; }
            }
            if (arrayFiltered != null) {
                // Keying a JSONObject by city name removes duplicates: a city listed twice for the
                // province becomes a single key.
                JSONObject mainFiltered = new JSONObject();
                for (int j = 0; j <= arrayFiltered.length() - 1; j++) {
                    JSONObject prov = JsonUtils.getObjectAt(arrayFiltered, j);
                    String provinceName = FormatUtils.normalize(JsonUtils.getString("provinceName", prov).replace(" ", ""));
                    String name = FormatUtils.normalize(JsonUtils.getString("cityName", prov));
                    // Entries that lack either field are skipped rather than failing the whole
                    // list.
                    if (provinceName == null || name == null) continue;
                    if (provinceName.equals(trClean)) mainFiltered = JsonUtils.put(mainFiltered, name, name);
                }
                cityNames = JsonUtils.getKeys(mainFiltered);
            }
            // A null result, from missing text or JSON that fails to parse, selects the first
            // runnable.
            final String[] citiesRes = cityNames;
            profile.runOnUiThread(citiesRes == null ? new Runnable() {
                @Override
                public void run() {
                    profile.loadingView.hide();
                    profile.citySpinner.setEnabled(false);
                    BaseApplication.showToastMessage("No Cities : " + province);
                }
            } : new Runnable() {
                @Override
                public void run() {
                    profile.loadingView.hide();
		    ArrayAdapter<String> adp = AttachmentDialogs.createCenteredAdapter(profile);
            	    for (String s : citiesRes) adp.add(s);
            	    profile.citySpinner.setAdapter(adp);
                    // The delay lets the new adapter be in place before CitySelector searches it.
                    profile.citySpinner.postDelayed(new CitySelector(profile), 100);
                    profile.citySpinner.setEnabled(true);
                }
            });
    }
}
