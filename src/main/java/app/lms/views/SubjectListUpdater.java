/*
 * Runnable posted by LmsRouterActivity.showSubjectDialog that marks dialog rows whose subjects
 * have news. For each visible row it compares the row text with every subject key, and on a match
 * it turns on the row's update sign if any record under that key has new edits. It only ever makes
 * the sign visible and never hides it.
 */
package app.lms.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.apgol.teachmebank.R;


import org.json.JSONObject;

import app.core.BaseApplication;
import app.json.JsonUtils;

public final class SubjectListUpdater implements Runnable {
    public final ListView lv;
    public final JSONObject subjects;

    public SubjectListUpdater(ListView lv, JSONObject subjects) {
        this.lv = lv;
        this.subjects = subjects;
    }

    @Override
    public void run() {
        lv.setAddStatesFromChildren(true);
        // Rows are read by child index, x minus the first visible position, as in updateMenuIcons.
        for (int x = lv.getFirstVisiblePosition(); x <= (lv.getChildCount() + lv.getFirstVisiblePosition() - 1); x++) {
            RelativeLayout rLayout = (RelativeLayout) lv.getChildAt(x - lv.getFirstVisiblePosition());

            TextView TxtListViewItem = (TextView) rLayout.findViewById(R.id.TxtListViewItem);
            ImageView imgSign = (ImageView) rLayout.findViewById(R.id.img_update_sign);

            String[] keys = JsonUtils.getKeys(subjects);
            for (String code : keys) {
                String title = TxtListViewItem.getText().toString();
                String desc = null;
                try { desc = subjects.getString(code); } catch (Exception e) {}
                String[] codes = BaseApplication.lmsStore.getCodesOf(code);
                // Keys whose value is not a string, or that have no codes in lmsStore, are
                // skipped.
                if (desc == null || codes == null) continue;
                if (code.equals(title)) {
                    for (String c : codes) {
                        JSONObject item = BaseApplication.lmsStore.readRecord(c);
                        if (BaseApplication.lmsStore.hasNewEdits(item)) {
                            imgSign.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }
}
