/*
 * Adds a school text field and a grade spinner to the parent profile screen. onCreate fills both
 * from stored profile values, and buildNameJson writes them into the parent's JSON under keys from
 * profileKey. A grade is saved as spinner position plus one and restored by the reverse step.
 */
package lorretra.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import app.core.BaseApplication;


import app.http.FormatUtils;

import app.json.JsonUtils;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

/**
 * Profile screen with school name and grade fields, both written back by buildNameJson.
 */
public class Profile extends quavotec.activities.Profile {
    public EditText schoolNameField;
    public Spinner gradeSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        schoolNameField = findViewById(R.id.EditTxt_SchoolName);

        Object storedSchool = BaseApplication.userProfile.getProfileValue("school");
        // Only a non-empty stored school is shown; otherwise the field keeps its layout text.
        if (storedSchool != null && storedSchool.toString().length() >= 1)
            schoolNameField.setText(storedSchool.toString());

        gradeSpinner = findViewById(R.id.SpnGradesList);

        // The adapter is set in a posted runnable, which runs on the UI thread after onCreate
        // returns, and the stored grade is applied 250 ms after that, once the adapter is in
        // place.
        gradeSpinner.post(new Runnable() {
            @Override
            public void run() {
                String[] gradesList =
                        BaseApplication.getAppResources().getStringArray(R.array.telvorix_list_grades);

                ArrayAdapter<CharSequence> gradesAdaptor = new ArrayAdapter<CharSequence>(
                        Profile.this,
                        R.layout.fallon_adaptor_pattern_item_center,
                        R.id.TxtListViewItem,
                        gradesList);

                gradeSpinner.setAdapter(gradesAdaptor);
                gradeSpinner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Object storedGrade = BaseApplication.userProfile.getProfileValue("grade");
                        if (storedGrade == null)
                            return;

                        // grades are stored 1-based, spinner positions are 0-based
                        try {
                            // Stored "3" selects position 2; a value parseInt rejects leaves the
                            // selection unchanged.
                            int gradeNumber = FormatUtils.parseInt(storedGrade.toString());
                            gradeSpinner.setSelection(gradeNumber - 1);
                        } catch (Exception e) {

                        }
                    }
                }, 250);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fallon_activity_profile;
    }

    public static final int DEFAULT_INDEX = 0;

    @Override
    public JSONObject buildNameJson() {
        JSONObject result = super.buildNameJson();

        // A field that is blank after normalize adds no school key here.
        String schoolName = FormatUtils.normalize(schoolNameField.getText().toString());
        if (schoolName.length() >= 1)
            result = JsonUtils.put(result, quavotec.activities.Profile.profileKey("school"), schoolName);

        // The grade is always written: position 0 gives "1", and no selection (position -1) gives
        // "0".
        String grade = "" + (gradeSpinner.getSelectedItemPosition() + 1);
        result = JsonUtils.put(result, quavotec.activities.Profile.profileKey("grade"), grade);

        return result;
    }
}
