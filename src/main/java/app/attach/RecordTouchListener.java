package app.attach;

import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.BaseApplication;
import app.core2.SystemUtils;
import app.http.FileStorage;

import ir.apgol.teachmebank.R;

/**
 * Touch listener attached to the record button in
 * {@link AudioRecorderDialog}.<br>
 * <p>
 * On {@link MotionEvent#ACTION_DOWN} it allocates a new output file and starts
 * {@link SystemUtils#mediaRecorder}, then updates the elapsed-time text on the
 * supplied {@link TextView} once per second. On {@link MotionEvent#ACTION_UP}
 * it stops and releases the recorder and marks the recording as finished.
 */
public final class RecordTouchListener implements View.OnTouchListener {

    public final TextView timerView;

    public RecordTouchListener(TextView timerView) {
        this.timerView = timerView;
    }

    /**
     * Returning false leaves the event to the button's own touch handling as well.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Generate the audio file, deleting the previous unaccepted one
            String fileName = BaseApplication.fileStorage.resolveFilePath("Rec_" + SystemUtils.currentTimeSeconds() + ".mp3", null);
            // Deletes the previous recording that was never accepted; accepting the dialog clears
            // pendingFileName, so an accepted file survives here.
            FileStorage.deleteFile(SystemUtils.pendingFileName);
            SystemUtils.pendingFileName = fileName;

            // Set recorder properties
            SystemUtils.mediaRecorder = new MediaRecorder();
            SystemUtils.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            SystemUtils.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            SystemUtils.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Source, format, encoder and output file must all be set before prepare().
            SystemUtils.mediaRecorder.setOutputFile(SystemUtils.pendingFileName);

            // Prepare and start recording
            try {
                SystemUtils.mediaRecorder.prepare();
                SystemUtils.mediaRecorder.start();
            } catch (Exception exc) {
                // Dropping the path means accepting hands nothing over; the button still switches
                // to its recording look.
                SystemUtils.pendingFileName = null;
            }

            // Change the button's background colour and label text
            Button button = (Button) v;
            button.setBackgroundResource(R.drawable.shape_circle_bordered_darkred_8dp_background_lightred);
            button.setText(R.string.str_recording);

            // Initialize the recording timer
            timerView.setText("00:00");

            // Self-rescheduling runnable that increments the elapsed-time
            // text once per second until the tag is set to "finish"
            final Runnable timerTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The tag holds the elapsed seconds; null means the first tick.
                        Object tagObject = timerView.getTag();
                        if (tagObject == null)
                            tagObject = "0";

                        String tagString = tagObject.toString();
                        // ACTION_UP sets "finish"; resetting the tag to null lets the next
                        // recording count from zero.
                        if (tagString.equals("finish")) {
                            timerView.setTag(null);
                            return;
                        }

                        // The tag holds the elapsed seconds
                        int elapsed = 1 + Integer.valueOf(tagString);
                        // For example 75 seconds gives minutes 1, seconds 15 and shows "01:15";
                        // past 99 minutes the minutes take three digits.
                        int minutes = elapsed / 60;
                        int seconds = elapsed - minutes * 60;

                        // Update the timer text on the textview
                        timerView.setText(((minutes > 9) ? "" : "0") + minutes + ":" + ((seconds > 9) ? "" : "0") + seconds);

                        timerView.setTag(elapsed);

                        // Queue the next timer execution
                        SystemUtils.mainHandler.postDelayed(this, 1000);
                    } catch (Exception exc) {
                    }
                }
            };
            // Queue the timer sequence
            SystemUtils.mainHandler.postDelayed(timerTask, 1000);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            try {
                // Any exception here, including a null recorder, is swallowed so the button still
                // resets and the timer still stops.
                try {
                    SystemUtils.mediaRecorder.stop();
                } catch (RuntimeException stopExc) {
                    // Nothing valid was recorded, so the output file is dropped.
                    FileStorage.deleteFile(SystemUtils.pendingFileName);
                    SystemUtils.pendingFileName = null;
                }
                SystemUtils.mediaRecorder.reset();
                SystemUtils.mediaRecorder.release();
                SystemUtils.mediaRecorder = null;
            } catch (Exception ignore) {
            }
            Button button = (Button) v;
            button.setBackgroundResource(R.drawable.shape_circle_bordered_white_8dp_background_white);
            button.setText(R.string.str_record_again);

            // Stop the timer by setting the tag object to "finish"
            timerView.setTag("finish");
        }
        return false;
    }
}
