/*
 * Activity that hosts ExamTakerFragment and routes the back key by the fragment's static state.
 */
package raldalia.activities;

import android.os.Bundle;

import app.ui.handlers.FragmentViewerRouter;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.question2.ExamTakerFragment;

public class ExamTaker extends FragmentViewerRouter {

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    showFragment(new ExamTakerFragment());
  }
  
  @Override
  public String formatText(final String text, final String acceptedExtensions, final String inTxtImg) {
    return null;
  }

  @Override
  public String buildMessage(final String targetPerson, final String text, final JSONObject attachments) {
    return null;
  }

  @Override
  public String getScreenTitle() {
    return "Exam-Taker-Router";
  }
  
  @Override
  public void onBackPressed() {
    // State 2 steps back one question in the fragment found in Fallon_Frame_Layout, state 3 closes
    // the activity, and any other value falls through to the default back handling.
    final int state = ExamTakerFragment.state;
    if (state == 2) {
      final ExamTakerFragment examTaker = (ExamTakerFragment) getSupportFragmentManager()
              .findFragmentById(R.id.Fallon_Frame_Layout);
      examTaker.showPreviousQuestion();
    } else if (state == 3) {
      finish();
    } else {
      super.onBackPressed();
    }
  }
}
