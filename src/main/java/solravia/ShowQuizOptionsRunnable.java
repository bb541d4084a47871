/*
 * Shows a two-entry list dialog over the router activity, built by
 * AttachmentDialogs.createListDialog and titled with the select-action string. Taps go to a
 * QuizOptionClickListener that holds this runnable.
 */
package solravia;

import android.app.AlertDialog;

import app.attach.AttachmentDialogs;

import ir.apgol.teachmebank.R;

import app.core2.BaseApplication;

public final class ShowQuizOptionsRunnable implements Runnable {
    public final RouteItemClickListener listener;

    public ShowQuizOptionsRunnable(RouteItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The order of this array fixes the index the listener receives: the first string is index
        // 0 and the second is index 1.
        String[] options = new String[] {
            BaseApplication.getResourceString(R.string.str_my_online_quizes),
            BaseApplication.getResourceString(R.string.str_create_exam_and_quizes)
        };
        AlertDialog.Builder builder = AttachmentDialogs.createListDialog(listener.router, options, new QuizOptionClickListener(this));
        builder.setTitle(R.string.str_select_action);
        // show
        builder.create().show();
    }
}
