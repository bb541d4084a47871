package quavotec.activities;

/**
 * The profile screen of this app's family: subclasses add their own fields to the form sent by
 * raldalia's SaveProfileClickListener (buildNameJson), each under its profileKey.
 */
public class Profile extends raldalia.activities.Profile {
    public static final int PLACEHOLDER_FLAG = 0;

    /** The city list of the chosen province (contactsui.CityListLoader fills it) and its loading dialog. */
    public android.widget.Spinner citySpinner;
    public android.app.Dialog loadingView;

    /** The form field name the server reads a profile value from, e.g. "user_profile[school]". */
    public static String profileKey(String name) {
        return "user_profile[" + name + "]";
    }
}
