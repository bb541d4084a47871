package app.exam;

import app.core2.BaseApplication;

import ir.apgol.teachmebank.R;

/**
 * Names of the school grades, as the profile's grade list shows them (R.array.telvorix_list_grades,
 * where the profile keeps the grade as its 1-based position).
 */
public final class GradeLabels {
    /** The name of grade 1..n; any other number gives "". */
    public static String getGradeName(int grade) {
        String[] names = BaseApplication.getAppResources().getStringArray(R.array.telvorix_list_grades);
        return grade >= 1 && grade <= names.length ? names[grade - 1] : "";
    }
}
