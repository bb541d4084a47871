/*
 * Starts the purchase of an ad-removal item. With no subject items or no current course, it lists
 * every grade-specific code that the config reports available and lets the user pick one.
 * Otherwise it derives the code from the first subject's index. Both paths end in
 * TeachMeBankConfig.confirmPurchase.
 */
package app.obrivo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.attach.AppUtils;
import app.attach.AttachmentDialogs;
import app.core2.SystemUtils;
import app.core.BaseApplication;
import app.core.ItemBase;
import app.lms.views.LmsRouterActivity;
import provider.ConfigProvider;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import solravia.CourseHomeFragment;
import solravia.TeachMeBankConfig;

import app.json.JsonUtils;

public final class DeleteAdsClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    /**
     * Instantiates a new listener to purchase delete ads action.
     *
     * @param context the context
     */
    public DeleteAdsClickListener(Context context) {
        this.context = context;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        JSONObject[] items = BaseApplication.lmsStore.queryItems(BaseApplication.lmsStore.getCourseSubjectsKey());
        if (items == null || LmsRouterActivity.currentCourseId == null) {
            JSONObject alreadyPurchased = new JSONObject();
            // Tries grade numbers 1 through 6, building a code from the fixed prefix, the number
            // and the fixed suffix.
            for (int i = 1; i <= 6; ++i) {
                String gradeCode = AppUtils.concatIntString("tmb_g", i, "_delete_ads");
                if (((TeachMeBankConfig) ConfigProvider.config).isItemAvailable(gradeCode)) {
                    // Despite its name, the object maps each code that the config reports
                    // available to its item title. put returns the object, so the variable is
                    // reassigned.
                    alreadyPurchased = JsonUtils.put(alreadyPurchased, gradeCode, ItemBase.getItemTitle(BaseApplication.commerceStore.readRecord(gradeCode)));
                }
            }
            // If no grade qualifies, only a toast is shown and no dialog opens.
            if (alreadyPurchased.length() == 0) {
                BaseApplication.toastRes(R.string.str_all_purchased);
                return;
            }
            String[] titles = JsonUtils.valuesOf(alreadyPurchased);
            // The list position pos indexes codes, so the titles and codes must come back in the
            // same key order.
            String[] codes = JsonUtils.getKeys(alreadyPurchased);
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int pos) {
                    dialog.dismiss();
                    String itemCode = codes[pos];
                    TeachMeBankConfig.confirmPurchase(context, itemCode);
                }
            };
            AlertDialog.Builder builder = AttachmentDialogs.createListDialog(context, titles, onClickListener);
            builder.setTitle(R.string.str_select_grade);
            builder.create().show();
            // This return keeps the course-derived purchase below from also running.
            return;
        }
        SystemUtils.mainHandler.postDelayed(new Runnable() {
            @Override public void run() {
                // The subject index of the first item fills the grade slot of the code.
                String itemCode = AppUtils.concatIntString("tmb_g", CourseHomeFragment.findSubjectIndex(items[0]), "_delete_ads");
                TeachMeBankConfig.confirmPurchase(context, itemCode);
            }
        }, 250);
    }
}
