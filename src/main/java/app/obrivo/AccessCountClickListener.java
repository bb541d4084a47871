package app.obrivo;

import android.content.Context;
import android.content.DialogInterface;

import app.core2.BaseApplication;
import app.core2.SystemUtils;

import ir.apgol.teachmebank.R;

import solravia.CourseHomeFragment;

/**
 * Dialog button handler that opens content only once the remaining access count is zero or below.
 */
public final class AccessCountClickListener implements DialogInterface.OnClickListener {
    public final int accessCount;
    public final Context context;

    /**
     * Instantiates a new listener to open an item if access count has reached zero.
     *
     * @param accessCount the access count left
     * @param context     the context
     */
    public AccessCountClickListener(int accessCount, Context context) {
        this.accessCount = accessCount;
        this.context = context;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // Any positive count blocks opening and shows a toast; zero or a negative count proceeds.
        if (accessCount > 0) BaseApplication.toastRes(R.string.str_access_counts_must_reach_zero);
        else {
            // Opening runs 250 ms later on the main handler, not inside this callback.
            SystemUtils.mainHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    CourseHomeFragment.showAdThenOpen(context, null, null);
                }
            }, 250);
        }
    }
}
