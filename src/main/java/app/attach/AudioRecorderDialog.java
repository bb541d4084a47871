package app.attach;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.net.ResponseCallback;
import app.core.BaseActivity;
import app.core2.SystemUtils;

import ir.apgol.teachmebank.R;

import java.io.IOException;

/**
 * Shows an {@link AlertDialog} containing a hold-to-record button and an
 * elapsed-time counter.<br>
 * <p>
 * The record button is driven by a {@link RecordTouchListener}. The dialog's
 * positive button hands the recorded file path held in
 * {@link SystemUtils#pendingFileName} to the supplied {@link ResponseCallback}.
 */
public final class AudioRecorderDialog implements Runnable {

    /**
     * Held as Activity; only the inflater and the dialog builder are used from it.
     */
    public final Activity activity;
    public final ResponseCallback listener;

    public AudioRecorderDialog(BaseActivity activity, ResponseCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        View view = activity.getLayoutInflater().inflate(R.layout.fallon_dialog_audio_recorder, null);

        TextView TxtRecordAudioTimer = (TextView) view.findViewById(R.id.TxtRecordAudioTimer);

        Button BtnRecordAudio = (Button) view.findViewById(R.id.BtnRecordAudio);
        // The listener shows the elapsed time in this TextView and keeps the second count in its
        // tag.
        BtnRecordAudio.setOnTouchListener(new RecordTouchListener(TxtRecordAudioTimer));

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(R.drawable.img_clipart_headphones);
        adb.setTitle("Audio Recorder");
        adb.setView(view);
        adb.setPositiveButton(R.string.str_accept_audio, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Get the audio file path
                String audioPath = SystemUtils.pendingFileName;
                // Null when nothing was recorded, or when prepare or start failed, so accepting
                // does nothing.
                if (audioPath == null)
                    return;

                // Hand the audio file to the callback
                try {
                    listener.onResult(audioPath);
                } catch (IOException exc) {
                    // onResult declares IOException, which cannot pass through a click handler.
                    throw new RuntimeException(exc);
                }
                // Cleared only after the callback returns, so the next ACTION_DOWN does not delete
                // the file just handed over.
                SystemUtils.pendingFileName = null;
            }
        });
        adb.create().show();
    }
}
