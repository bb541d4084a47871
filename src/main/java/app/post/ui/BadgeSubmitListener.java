/*
 * Checks the badge dialog's point and title, turns them into a centered row on the exam fragment's
 * badge holder, and lets the user delete that row later through a confirmation dialog. Each row's
 * tag holds a JSON object with "title" and "point" strings, which SendExamFragment.buildPayload
 * reads back when it builds the request. The removal listener reaches the fragment through its
 * owner chain. The confirm listener is given the tapped row as its anchor before the dialog is
 * shown.
 */
package app.post.ui;

import app.attach.AttachmentDialogs;
import app.attach.MediaStorage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.core2.BaseApplication;
import app.json.JsonUtils;

/**
 * Adds a badge row built from the badge dialog's inputs.
 */
public final class BadgeSubmitListener implements View.OnClickListener
{
    public final EditText pointInput;
    public final EditText titleInput;
    /**
     * Dismissed only after a row has been added; an empty point leaves the dialog open so the user
     * can correct the input.
     */
    public final AlertDialog dialog;
    /**
     * Supplies the inflater and the badgeHolder that every new row and every removal goes through.
     */
    public final SendExamFragment fragment;

    public BadgeSubmitListener
    (
            SendExamFragment host,
            EditText pInput,
            EditText tInput,
            AlertDialog alert
    )
    {
        this.fragment = host;
        pointInput = pInput;
        titleInput = tInput;
        dialog = alert;
    }

    @Override
    public void onClick(View v)
    {
        // Only the point is required; an empty title still produces a row, such as "10 >>> ".
        String badgePoint = pointInput.getText().toString();
        if (badgePoint.length() == 0)
        {
            BaseApplication.showToastMessage
            (
                "Please Input The Badge Point"
            );
            // A red border marks the missing field, and the return keeps the dialog open without
            // adding a row.
            pointInput
                .setBackgroundResource
                (
                    R.drawable.shape_round_border_red_background_transparent
                );
            return;
        }
        String badgeTitle = titleInput.getText().toString();
        View inflate = fragment.getInflater().inflate(android.R.layout.simple_list_item_1, null);
        TextView textView = (TextView) inflate.findViewById(android.R.id.text1);
        textView.setGravity(Gravity.CENTER);
        // For point "10" and title "Gold" the row reads "10 >>> Gold".
        textView.setText(badgePoint + " >>> " + badgeTitle);
        // The tag becomes {"title":"Gold","point":"10"}. buildPayload needs both keys and skips
        // rows whose tag lacks either one.
        inflate.setTag
        (
            JsonUtils.put
            (
                JsonUtils.put(new JSONObject(), "title", badgeTitle), 
                "point",
                badgePoint
            )
        );
        // Each row gets its own removal listener, which asks for confirmation instead of deleting
        // at once.
        inflate.setOnClickListener
        (
            new BadgeRemoveClickListener(this)
        );
        fragment.badgeHolder.addView(inflate);
        // setupViews starts the holder as GONE, so it has to be made visible once it holds a row.
        if (fragment.badgeHolder.getChildCount() >= 1)
        {
            fragment
                .badgeHolder
                .setVisibility(View.VISIBLE);
        }
        else
        {
            fragment
                .badgeHolder
                .setVisibility(View.GONE);
        }
        dialog.dismiss();
    }
    
    /**
     * Remove Badge Dialog Listener
     */
    public static final class BadgeRemoveClickListener implements View.OnClickListener
    {
        /**
         * Used only to reach the fragment and its badge holder.
         */
        public final BadgeSubmitListener owner;
        @Override
        public void onClick(View v)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.fragment.getActivity());
            builder.setIcon(R.drawable.img_clipart_trash);
            builder.setTitle(R.string.str_confirm_deletion);
            builder.setMessage("Delete This Badge?");
            // The anchor is set to the tapped row before the dialog is shown, so the Yes button
            // removes exactly that row.
            AttachmentDialogs.ConfirmClickListener fileDialogClickListener = new BadgeRemoveConfirmListener(this);
            fileDialogClickListener.anchor = v;
            builder.setPositiveButton(R.string.str_yes, fileDialogClickListener);
            builder.setCancelable(true);
            builder.setNegativeButton(R.string.str_no, new DialogDismissListener());
            builder.create().show();
        }
        
        public BadgeRemoveClickListener(BadgeSubmitListener own) { 
            owner = own; 
        }
    
        /**
         * Remove Badge Confirm
         */
        public static final class BadgeRemoveConfirmListener extends AttachmentDialogs.ConfirmClickListener
        {
            public final BadgeRemoveClickListener owner;
            public BadgeRemoveConfirmListener(BadgeRemoveClickListener own) {
                owner = own; 
            }
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Removes the row and hides the holder once it is empty, so buildPayload then
                // leaves badges out.
                owner.owner.fragment.badgeHolder.removeView(this.anchor);
                owner.owner.fragment.badgeHolder.setVisibility(owner.owner.fragment.badgeHolder.getChildCount() >= 1 ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Dismiss Dialog
         */
        public static final class DialogDismissListener implements DialogInterface.OnClickListener
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // "No" only closes the dialog, and the row stays.
                dialog.dismiss();
            }
        }
        
    }
}
