/*
 * Activity that hosts ExamFileCreatorFragment and decides what the back key does from that
 * fragment's state; the message-building hooks return null. Back first offers to discard an open
 * question sender. If none is open and finishOnSave is set, back exits directly; otherwise it asks
 * before leaving an exam that has content.
 */
package raldalia.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import app.attach.AttachmentDialogs;

import app.ui.handlers.FragmentViewerRouter;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.question2.DismissClickListener;

import app.question2.ExamFileCreatorFragment;

import app.question2.HideDialogClickListener;

public class ExamFileCreator extends FragmentViewerRouter {

  @Override
  public String formatText(final String text, final String acceptedExtensions, final String inTxtImg) {
    return null;
  }

  @Override
  public String buildMessage(final String targetPerson, final String text, final JSONObject attachments) {
    return null;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    showFragment(new ExamFileCreatorFragment());
  }

  @Override
  public void onBackPressed() {
    // The cast assumes that the current fragment is the one shown in onCreate.
    final ExamFileCreatorFragment res = (ExamFileCreatorFragment) getCurrentFragment();
    // While the question sender is visible, back asks whether to discard it. The dialog cannot be
    // cancelled, so one of its two buttons must be pressed, and yes is handled by
    // HideDialogClickListener on the fragment.
    if (res.questionSenderHolder.getVisibility() == View.VISIBLE) {
      final AlertDialog.Builder discardBuilder = new AlertDialog.Builder(res.getActivity());
      discardBuilder.setIcon(R.drawable.img_clipart_delete);
      discardBuilder.setCancelable(false);
      discardBuilder.setTitle(R.string.str_cancel);
      discardBuilder.setMessage(R.string.str_discard_question);
      discardBuilder.setPositiveButton(R.string.str_yes, new HideDialogClickListener(res));
      discardBuilder.setNegativeButton(R.string.str_no, new DismissClickListener());
      discardBuilder.create().show();

      return;
    } else if (ExamFileCreatorFragment.finishOnSave) {
      res.getActivity().finish();
      return;

    }
    // A null currentExam counts as length 0. With a length of 1 or more, leaving needs
    // confirmation; otherwise the activity finishes at once.
    if ((ExamFileCreatorFragment.currentExam == null ? 0
        : ExamFileCreatorFragment.currentExam.length()) >= 1) {

      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setIcon(android.R.drawable.ic_menu_delete);
      builder.setTitle(R.string.str_exit);
      builder.setMessage(R.string.str_discard_exam_creator);
      builder.setPositiveButton(R.string.str_exit, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(final DialogInterface dialog,
            final int which) {
          finish();
        }
      });
      builder.setNegativeButton(R.string.str_no, new DismissListener());
      final AlertDialog dialog = builder.create();
      dialog.show();
    } else {
      finish();
    }
  }

  @Override
  public String getScreenTitle() {
    return "ExamFileCreator-Router";
  }

}
