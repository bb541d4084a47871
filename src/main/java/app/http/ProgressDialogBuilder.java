/*
 * Builds a progress AlertDialog whose body is an inflated progress layout instead of the usual
 * title, icon and custom view, which are ignored or redirected into the layout's message text.
 * create() attaches that layout and sets a show listener. On each show, the listener starts a
 * CountdownTask that counts seconds in elapsedSeconds and may swap the dialog for doneDialog at
 * autoDismissAt. After creation, setProgressValue drives the bar, and isAnyShowing and dismissAll
 * act on both dialogs.
 */
package app.http;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.apgol.teachmebank.R;

public final class ProgressDialogBuilder extends AlertDialog.Builder {
    public TextView messageView = null, counterView = null;
    public ProgressBar progressBar = null;

    /**
     * Both constructors reset this to false, so a determinate layout is used only if the field is
     * set to true directly before inflation.
     */
    public boolean determinate = true;
    /**
     * Records the caller's choice; the builder itself stays non-cancelable, and this flag only
     * decides whether create() adds a Cancel button.
     */
    public boolean cancelable = false;

    public AlertDialog dialog = null;
    /**
     * Shown by CountdownTask in place of dialog once autoDismissAt seconds pass; while it is null,
     * no swap happens.
     */
    public AlertDialog doneDialog = null;

    public int autoDismissAt = 0;

    public int elapsedSeconds = 0;

    public ProgressDialogBuilder(Context context) {
        super(context);

        super.setCancelable(false);

        determinate = false;
    }

    public ProgressDialogBuilder(Context context, int theme) {
        super(context, theme);

        super.setCancelable(false);

        determinate = false;
    }

    @Override
    public AlertDialog.Builder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        super.setCancelable(false); // false it so that we can take care
        return this;
    }

    /**
     * Inflates and returns a new content view and repoints progressBar, messageView and
     * counterView into it, so views from earlier calls are dropped. For example, viewType 1 picks
     * the text layout, 0 picks it only if messageView already exists, and a negative value picks
     * the no-text layout, unless determinate overrides all of these.
     */
    public View inflateContent(int viewType) {
        View view;

        if (determinate)
            view = LayoutInflater.from(getContext()).inflate(R.layout.xprogressdialog_determinated, null);
        else if (viewType > -1 && (viewType >= 1 || (messageView != null)))
            view = LayoutInflater.from(getContext()).inflate(R.layout.xprogressdialog, null);
        else
            view = LayoutInflater.from(getContext()).inflate(R.layout.xprogressdialog_no_text, null);

        String message = null;

        // The text is read before messageView is replaced, so a message set before create()
        // carries into the newly inflated view.
        if (messageView != null)
            message = messageView.getText().toString();

        progressBar = view.findViewById(R.id.PrgBarProgressView);

        messageView = view.findViewById(R.id.TxtProgressText);

        if (message != null)
            messageView.setText(message);

        if (determinate)
            counterView = view.findViewById(R.id.TxtProgressCounter);
        else
            counterView = null;

        return view;
    }

    @Override
    public AlertDialog.Builder setIcon(int iconId) {
        return this;
    }

    @Override
    public AlertDialog.Builder setIcon(Drawable drawable) {
        return this;
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        // Titles have no separate slot and become the message text.
        setMessage(title);
        return this;
    }

    @Override
    public AlertDialog.Builder setTitle(int titleId) {
        setMessage(titleId);
        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(int message_Id) {
        // Inflates lazily so a message can be set before create(); create() inflates again and
        // copies the text across.
        if (messageView == null)
            inflateContent(1);

        messageView.setText(message_Id);

        return this;
    }

    public void setMessageResource(int message_Id) {
        if (messageView == null)
            inflateContent(1);

        messageView.setText(message_Id);
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        if (message == null)
            message = "null";

        if (messageView == null)
            inflateContent(1);

        messageView.setText(message);

        return this;
    }


    public void setMessageText(String message) {
        if (message == null)
            message = "null";

        if (messageView == null)
            inflateContent(1);

        messageView.setText(message);
    }

    @Override
    public AlertDialog.Builder setView(View view) {
        // Ignored, so the dialog body only ever comes from inflateContent.
        return this;
    }

    @Override
    public AlertDialog create() {
        // The only effect of setCancelable(true): a Cancel button that dismisses the dialog.
        if (cancelable) {
            setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        // Stored in the field so CountdownTask, isAnyShowing and dismissAll reach it; each
        // create() call replaces it.
        dialog = super.create();

        // Passes 1 when a message was set earlier, so the text layout is used; otherwise -1 gives
        // the no-text layout.
        dialog.setView(inflateContent((messageView != null) ? 1 : -1));

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Every show resets the count and starts a new once-per-second CountdownTask chain
                // on a Handler bound to the showing thread's looper.
                elapsedSeconds = 0;

                Handler handler = new Handler();

                handler.postDelayed(new CountdownTask(ProgressDialogBuilder.this, handler), 1000);
            }
        });

        return dialog;
    }

    @Override
    public AlertDialog show() {
        AlertDialog dialog = create();

        dialog.show();

        return this.dialog;
    }

    public final void setProgressValue(int progress) {
        if (progressBar == null)
            return;

        // Clamps into the bar's range, e.g. with max 100 a value of 150 becomes 100; the lower
        // bound is getMin() on API 26+ and 0 before that.
        if (progress > progressBar.getMax()) {
            progress = progressBar.getMax();
        }

        if (Build.VERSION.SDK_INT >= 26) {
            if (progress < progressBar.getMin()) {
                progress = progressBar.getMin();
            }
        } else {
            if (progress < 0) {
                progress = 0;
            }
        }

        if (Build.VERSION.SDK_INT >= 24) {
            progressBar.setProgress(progress, true);
        } else {
            progressBar.setProgress(progress);
        }

        if (determinate) {
            // Shows progress over max, e.g. "42/100".
            if (counterView != null)
                counterView.setText(progress + "/" + progressBar.getMax());
        }
    }

    public final boolean isAnyShowing() {
        // Null-safe check that is true if either the progress dialog or doneDialog is currently
        // showing.
        if (dialog == null)
            return doneDialog != null && doneDialog.isShowing();

        if (dialog.isShowing())
            return true;

        return doneDialog != null && doneDialog.isShowing();
    }

    public final void dismissAll() {
        if (dialog != null)
            dialog.dismiss();

        if (doneDialog != null)
            doneDialog.dismiss();
    }
}
