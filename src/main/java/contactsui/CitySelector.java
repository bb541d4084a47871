/*
 * Selects the spinner entry that matches the city stored in the user profile, and does nothing
 * when no city is stored.
 */
package contactsui;

import quavotec.activities.Profile;

import app.core.BaseApplication;

import app.profile.UserProfile;

public final class CitySelector implements Runnable {
    public final Profile profile;
    public CitySelector(Profile profile) { this.profile = profile; }

    @Override
    public void run() {
        UserProfile usermodel = BaseApplication.userProfile;
	int PLACEHOLDER = Profile.PLACEHOLDER_FLAG;
        Object cityz = usermodel.getProfileValue("city");
        if (cityz == null) return;
        try {
            for (int i = 0; i <= profile.citySpinner.getAdapter().getCount(); i++) {  
                String itemAt = profile.citySpinner.getItemAtPosition(i).toString();
                // equals compares the item's string with the stored object, so a match happens
                // only when that value is an equal String.
                if (itemAt.equals(cityz)) {
                    profile.citySpinner.setSelection(i);
                    break;
                }
            }
        } catch (Exception e) {}
    }
}
