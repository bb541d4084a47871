/*
 * Handles a choice in the per-row dialog opened by readNextRow: it finds the grade code in the
 * pusher's shared pointsData and gradeLevel, then calls fillPoints, which moves on to the next
 * row.
 */
package telvorix.activities;

import android.content.DialogInterface;

import org.json.JSONObject;

import app.core2.SystemUtils;

import app.json.JsonUtils;

public final class SidaOptionClickListener implements DialogInterface.OnClickListener {
    public final ActivitySidaPointsPusher pusher;
    public SidaOptionClickListener(ActivitySidaPointsPusher pusher) { this.pusher=pusher; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final int pointIndex=which+1;
        // The fifth label passes a null code so fillPoints skips writing and still advances,
        // whereas a missing code closes the activity and stops the chain.
        if (pointIndex == 5) { dialog.dismiss(); pusher.fillPoints(null,pointIndex); return; }
        JSONObject jV = JsonUtils.getObject("lv"+pointIndex,pusher.pointsData);
        final String gradeCodeS = JsonUtils.getString("gr_" + pusher.gradeLevel, jV);
        if (gradeCodeS==null) {
            app.core2.BaseApplication.showToastMessage("Sida Point Pusher Outdated !");
            pusher.finish();
            return;
        }
        pusher.fillPoints(gradeCodeS,pointIndex);
    }
}
