/*
 * Builds the HTML header of an exam sheet and hands it to ExamCreatorFragment.titleHtml. A type
 * image is chosen from the "simples" or "formals" tab, and SelectSarbarg stores its content
 * description in the static sarbargType. loadRequirementForm then swaps the tabs for a form of
 * labelled inputs, prefilled from the user profile, today's date or jsonValues. On Finish, the
 * non-empty inputs are saved to preferences and gathered into jsonValues, and their count and
 * sarbargType choose a template whose placeholders are filled. Afterwards both statics are cleared
 * and the activity closes. The two statics are shared between instances and are read by edit mode,
 * so their state carries across launches.
 */
package solravia;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;

import app.core.BaseActivity;
import app.core.BaseApplication;
import app.lms.views.ExamCreatorFragment;
import app.exam.GradeLabels;
import app.http.FormatUtils;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.widgets.AffiliationItemBuilder;
import app.json.JsonUtils;

public class TeachMeSarbargSazActivity extends BaseActivity {

    public LinearLayout requirementsHolder;
    public TabHost tabHost;
    /**
     * Layout and spacing applied to every input and button of the form; it stays empty until
     * onCreate fills it.
     */
    public JSONObject inputStyle = new JSONObject();
    public ScrollView requirementsScroll;

    /**
     * Type code taken from the tapped image's content description, for example "s2" or "f3"; null
     * means no type was picked.
     */
    public static String sarbargType;
    /**
     * Values of the last submitted form, keyed by the English requirement names; edit mode uses
     * them to choose and prefill the form, and Finish replaces them.
     */
    public static JSONObject jsonValues;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setTitle(R.string.str_create_edit_sarbargs);

        setContentView(R.layout.app_teachme_bank_sarbargsaz_activity);

        requirementsScroll = (ScrollView) findViewById(R.id.ScrlFillRequirementsHolder);

        requirementsHolder = (LinearLayout) findViewById(R.id.LinFillRequirements);

        tabHost = (TabHost) findViewById(R.id.TabHostSarbargTypes);

        tabHost.setup();

        final TabHost.TabSpec tsSimples = tabHost.newTabSpec("simples");
        tsSimples.setContent(R.id.tabSimplesHolder);
        tsSimples.setIndicator(getString(R.string.str_sarbarg_simple_sign));
        tabHost.addTab(tsSimples);

        final TabHost.TabSpec tsFormals = tabHost.newTabSpec("formals");
        tsFormals.setContent(R.id.tabFormalsHolder);
        tsFormals.setIndicator(getString(R.string.str_sarbarg_formal_sign));
        tabHost.addTab(tsFormals);

        // A new activity instance always starts with an empty object here, so the style is built
        // on every create.
        if (inputStyle.length() == 0) {

            inputStyle = JsonUtils.put(new JSONObject(), "marginTop", "2dp");
            inputStyle = JsonUtils.put(inputStyle, "marginRight", "0dp");
            inputStyle = JsonUtils.put(inputStyle, "marginLeft", "0dp");
            inputStyle = JsonUtils.put(inputStyle, "marginBottom", "8dp");

            inputStyle = JsonUtils.put(inputStyle, "paddingTop", "8dp");
            inputStyle = JsonUtils.put(inputStyle, "paddingRight", "5dp");
            inputStyle = JsonUtils.put(inputStyle, "paddingLeft", "5dp");
            inputStyle = JsonUtils.put(inputStyle, "paddingBottom", "8dp");

            inputStyle = JsonUtils.put(inputStyle, "gravity", "gravity_center");
            // Sizes are stored as the raw LayoutParams constants (-1 and -2), not as dp strings
            // like the margins above.
            inputStyle = JsonUtils.put(inputStyle, "width", ViewGroup.LayoutParams.MATCH_PARENT);
            inputStyle = JsonUtils.put(inputStyle, "height", ViewGroup.LayoutParams.WRAP_CONTENT);


        }

        // Edit mode skips type selection and opens the form at once; otherwise only the tabs are
        // shown until an image is tapped.
        if (getIntent().getBooleanExtra("is_edit_mode", false))
            loadRequirementForm(true);
        else {

            tabHost.setVisibility(View.VISIBLE);
            requirementsScroll.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Rebuilds the input form from scratch and then shows it in place of the tabs. Each input's
     * tag is its English key, and the Finish, fill and reset buttons find inputs through that tag
     * or by scanning the holder. The three action buttons and a back button are appended after the
     * inputs.
     */
    public void loadRequirementForm(boolean isEditMode) {

        requirementsHolder.removeAllViews();

        AffiliationItemBuilder afi = new AffiliationItemBuilder(this, null);


        final String[] keys;
        // In edit mode the form kind is inferred from the stored values: no "Educational Stage",
        // no "Teacher" and fewer than five entries means simple, and anything else means formal.
        if (isEditMode && (jsonValues != null)) {
            if ((!jsonValues.has("Educational Stage")) && (!jsonValues.has("Teacher")) &&(jsonValues.length()<5) )
                keys = getResources().getStringArray(R.array.str_array_sarbarg_simple_requirements);
            else
                keys = getResources().getStringArray(R.array.str_array_sarbarg_formal_requirements);
        } else {
            // Codes s1 to s3 and a missing type use the simple field list, f1 to f4 use the formal
            // list, and any unknown code falls back to simple.
            if (sarbargType == null || sarbargType.equals("s1") || sarbargType.equals("s2") || sarbargType.equals("s3"))
                keys = getResources().getStringArray(R.array.str_array_sarbarg_simple_requirements);

            else if (sarbargType.equals("f1") || sarbargType.equals("f2") || sarbargType.equals("f3") || sarbargType.equals("f4"))
                keys = getResources().getStringArray(R.array.str_array_sarbarg_formal_requirements);


            else
                keys = getResources().getStringArray(R.array.str_array_sarbarg_simple_requirements);

        }


        for (String str : keys) {

            // A key without a matching label leaves strAppName null, so its input gets no
            // localized label.
            String strAppName = null;
            if (str != null) {
                if (str.equals("Grade"))
                    strAppName = getString(R.string.str_grade);

                else if (str.equals("Educational Stage"))
                    strAppName = getString(R.string.str_educational_stage);

                else if (str.equals("Teacher"))
                    strAppName = getString(R.string.str_teacher);

                else if (str.equals("Province"))
                    strAppName = getString(R.string.str_province);

                else if (str.equals("City/Town"))
                    strAppName = getString(R.string.str_city_town);

                else if (str.equals("School"))
                    strAppName = getString(R.string.str_school);

                else if (str.equals("Educational Years"))
                    strAppName = getString(R.string.str_educational_years);

                else if (str.equals("Test Date"))
                    strAppName = getString(R.string.str_test_date);

                else if (str.equals("Test Time"))
                    strAppName = getString(R.string.str_test_time);

                else if (str.equals("Page Title"))
                    strAppName = getString(R.string.str_page_title);
            }


            // The keys array is final because the fill-with-last-inputs handler below reads it
            // after this method returns.
            final EditText inputReq = afi.createEditText(strAppName, 1, this);

            afi.applyStyle(inputStyle, inputReq, requirementsHolder);


            String value = null;
            // The date and profile fields always override stored values, so edit mode refreshes
            // them; every other key is prefilled from jsonValues.
            if ("Test Date".equals(str))
               value = FormatUtils.formatDate(FormatUtils.nowSeconds());

            else if ("Grade".equals(str))
                value = GradeLabels.getGradeName(FormatUtils.parseInt((String) BaseApplication.userProfile.getProfileValue("grade")));

            else if ("Teacher".equals(str))
                value = BaseApplication.userProfile.userName == null ? "" : BaseApplication.userProfile.userName;

            else if ("Province".equals(str))
                value = (String) BaseApplication.userProfile.getProfileValue("province");

            else if ("City/Town".equals(str))
                value = (String) BaseApplication.userProfile.getProfileValue("city");

            else if ("School".equals(str))
                value = (String) BaseApplication.userProfile.getProfileValue("school");

            else
                value = JsonUtils.getString(str, jsonValues);



            if (value != null)
                inputReq.setText(value);

            // The tag is the English key; Finish uses it as the JSON key and the preference
            // suffix, and the fill handler finds inputs by it.
            inputReq.setTag(str);

            requirementsHolder.addView(inputReq);

        }


        final View btnFinish = afi.createButton(getString(R.string.str_finish), inputStyle);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new object replaces the old values, so fields left empty this time are absent
                // rather than kept from before.
                jsonValues = new JSONObject();

                int z;
                for (z = 0; z <= requirementsHolder.getChildCount() - 1; z++) {
                    View childView = requirementsHolder.getChildAt(z);
                    if (childView != null) {
                        if (childView instanceof EditText) {
                            EditText input = (EditText) childView;
                            String key = input.getTag().toString();
                            String value = input.getText().toString();

                            // Empty inputs are skipped, so the size checks below count only filled
                            // fields.
                            if (value.length() < 1)
                                continue;

                            // Each filled value is stored under "TMB_SARBARG_ITEM_" plus its key,
                            // which is the name the fill-with-last-inputs button reads back.
                            BaseApplication.savePrefString("TMB_SARBARG_ITEM_" + key, value);
                            jsonValues = JsonUtils.put(jsonValues, key, value);
                        }
                    }

                }

                String tmp;
                // The template family follows the count of filled fields, not the tab the type
                // came from. For example, a formal "f2" form with only three fields filled takes
                // this branch, and because "f2" is neither s1 nor s2 it gets the type 3 simple
                // template.
                if (jsonValues.length() < 5) {
                    String strSarbargTemplate = null;

                    String grade = JsonUtils.getString("Grade", jsonValues);
                    String school = JsonUtils.getString("School", jsonValues);
                    String testDate = JsonUtils.getString("Test Date", jsonValues);
                    String pageTitle = JsonUtils.getString("Page Title", jsonValues);

                    if ("s1".equals(sarbargType))
                        strSarbargTemplate = buildSimpleTemplate(grade, school, pageTitle);

                    else {
                        //our sarbarg is simple type2 or type3
                        if ("s2".equals(sarbargType)) {
                            // A null value becomes a single space so replace has a string to
                            // insert and the placeholder does not stay in the output.
                            if (school == null)
                                school = " ";
                            if (grade == null)
                                grade = " ";
                            if (pageTitle == null)
                                pageTitle = " ";

                            tmp = BaseApplication.getResourceString(R.string.str_sarbarg_simple_type2);
                            tmp = tmp.replace("__grade__", grade).replace("__school__", school).replace("__page_title__", pageTitle);

                        } else {
                            if (school == null)
                                school = " ";
                            if (testDate == null)
                                testDate = " ";
                            if (pageTitle == null)
                                pageTitle = " ";
                            if (grade == null)
                                grade = " ";


                            tmp = BaseApplication.getResourceString(R.string.str_sarbarg_simple_type3);
                            tmp = tmp.replace("__grade__", grade).replace("__school__", school).replace("__date__", testDate).replace("__page_title__", pageTitle);

                        }
                        strSarbargTemplate = tmp;

                    }

                    // The finished header is passed through this static field rather than as an
                    // activity result.
                    ExamCreatorFragment.titleHtml = strSarbargTemplate;

                } else if (jsonValues.length() >= 5) {

                    String grade = JsonUtils.getString("Grade", jsonValues);
                    String level = JsonUtils.getString("Educational Stage", jsonValues);
                    String teacher = JsonUtils.getString("Teacher", jsonValues);
                    String province = JsonUtils.getString("Province", jsonValues);
                    String city = JsonUtils.getString("City/Town", jsonValues);
                    String school = JsonUtils.getString("School", jsonValues);
                    String years = JsonUtils.getString("Educational Years", jsonValues);
                    String date = JsonUtils.getString("Test Date", jsonValues);
                    String time = JsonUtils.getString("Test Time", jsonValues);
                    String pageTitle = JsonUtils.getString("Page Title", jsonValues);



                    String strSarbargTemplate;
                    if ("f1".equals(sarbargType))
                        strSarbargTemplate = buildFormalTemplate(grade, level, teacher, province, city, school, years, date, time, pageTitle);

                    else if ("f2".equals(sarbargType)) {
                        strSarbargTemplate = buildFormalTemplate(grade, level, teacher, province, city, school, years, date, time, pageTitle);
                        // f2 and every code not matched above, such as f4, get the bordered column
                        // class; f1 and f3 leave the template as filled.
                        strSarbargTemplate = strSarbargTemplate.replace("__extra_class__", "col-bordered");

                    } else if ("f3".equals(sarbargType)) {
                        strSarbargTemplate = buildFormalTemplate(grade, level, teacher, province, city, school, years, date, time, pageTitle);
                        strSarbargTemplate = strSarbargTemplate.replace("__allah_sign__", BaseApplication.getResourceString(R.string.str_name_of_allah));

                    } else {
                        strSarbargTemplate = buildFormalTemplate(grade, level, teacher, province, city, school, years, date, time, pageTitle);
                        strSarbargTemplate = strSarbargTemplate.replace("__extra_class__", "col-bordered");

                    }
                    ExamCreatorFragment.titleHtml= strSarbargTemplate;
                }


                // Both statics are cleared so the next launch starts without a type and without
                // stored values, unless other code sets them again.
                jsonValues = null;
                sarbargType = null;

                finish();

            }
        });

        btnFinish.setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);
        requirementsHolder.addView(btnFinish);


        View btnFillWithLastInputs = afi.createButton(getString(R.string.str_fill_with_last_inputs), inputStyle);
        btnFillWithLastInputs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (String key : keys) {
                    final EditText inputReq = (EditText) requirementsHolder.findViewWithTag(key);
                    // Values come from the preferences written by Finish, so this restores the
                    // last submitted inputs for the keys of the current form.
                    String value = BaseApplication.prefs.getString("TMB_SARBARG_ITEM_" + key, null);

                    // The test date is always reset to today, whatever was saved.
                    if ("Test Date".equals(key))
                        value = FormatUtils.formatDate(FormatUtils.nowSeconds());

                    // Keys never saved keep the input's current text.
                    if (value == null)
                        continue;

                    if (inputReq != null)
                        inputReq.setText(value);
                }


            }
        });

        btnFillWithLastInputs.setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);
        requirementsHolder.addView(btnFillWithLastInputs);






        View btnResetInputs = afi.createButton(getString(R.string.str_reset_inputs), inputStyle);
        btnResetInputs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int z;
                // Only EditText children are cleared, so the buttons added to the same holder keep
                // their captions.
                for (z = 0; z <= requirementsHolder.getChildCount() - 1; z++) {
                    View childView = requirementsHolder.getChildAt(z);
                    if (childView != null) {
                        if (childView instanceof EditText) {
                            EditText input = (EditText) childView;
                            input.setText("");
                        }
                    }

                }
            }
        });

        btnResetInputs.setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);
        requirementsHolder.addView(btnResetInputs);


        View btnBack = afi.createButton(getString(R.string.str_back), inputStyle);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns to type selection without clearing the inputs; the next form load
                // removes and rebuilds them anyway.
                tabHost.setVisibility(View.VISIBLE);
                requirementsScroll.setVisibility(View.INVISIBLE);

            }
        });

        btnBack.setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);
        requirementsHolder.addView(btnBack);

        // The tabs are hidden with GONE here but only INVISIBLE is used when returning, so the
        // tabs are back in layout whenever the form is not shown.
        tabHost.setVisibility(View.GONE);

        requirementsScroll.setVisibility(View.VISIBLE);


    }


    /**
     * Fills the formal template: the right and left column strings are inserted first, so any
     * placeholders they contain are replaced by the field values too. Each null field becomes a
     * single space so its placeholder is replaced instead of staying in the HTML.
     */
    public static String buildFormalTemplate(String grade, String level, String teacher, String province, String city, String school, String years, String date, String time, String pageTitle) {
        String strTemplate = BaseApplication.getResourceString(R.string.str_sarbarg_formal_typeX);
        strTemplate = strTemplate.replace("__col_right__", BaseApplication.getResourceString(R.string.str_sarbarg_formal_col_right))
                .replace("__col_left__", BaseApplication.getResourceString(R.string.str_sarbarg_formal_col_left));
        if (level == null)
            level = " ";

        if (teacher == null)
            teacher = " ";

        if (province == null)
            province = " ";

        if (city == null)
            city = " ";

        if (school == null)
            school = " ";

        if (years == null)
            years = " ";

        if (date == null)
            date = " ";

        if (time == null)
            time = " ";

        if (grade == null)
            grade = " ";

        if (pageTitle == null)
            pageTitle = " ";


        return strTemplate.replace("__grade__", grade).replace("__level__", level).replace("__teacher__", teacher).replace("__ap_province__", province)
                .replace("__ap_city__", city).replace("__school__", school).replace("__years__", years)
                .replace("__date__", date).replace("__time__", time).replace("__page_title__", pageTitle);

    }


    /**
     * Fills the type 1 simple template with grade, school and page title, turning a null value
     * into a single space as the other templates do.
     */
    public static String buildSimpleTemplate(String grade, String school, String pageTitle) {
        String strSarbargTemplate1 = BaseApplication.getResourceString(R.string.str_sarbarg_simple_type1);
        if (school == null)
            school = " ";
        if (grade == null)
            grade = " ";
        if (pageTitle == null)
            pageTitle = " ";


        return strSarbargTemplate1.replace("__grade__", grade).replace("__school__", school).replace("__page_title__", pageTitle);

    }

    /**
     * Uses the tapped image's content description as the type code, so each selectable image must
     * carry a code such as "s1" or "f2". The form is then loaded in non-edit mode.
     */
    public void SelectSarbarg(View view) {

        ImageView imgView = (ImageView) view;

        sarbargType = imgView.getContentDescription().toString();

        loadRequirementForm(false);

    }
}
