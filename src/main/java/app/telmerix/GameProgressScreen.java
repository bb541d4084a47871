/*
 * Progress screen layer over GameHistoryBase: its final updateProgress runs the parent update and
 * then looks up the progress panel's views by id. These are the game, correct, wrong and point
 * counters, the countdown holder and text, the timer bar and the three start buttons.
 */
package app.telmerix;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.apgol.teachmebank.R;

import java.io.IOException;

public abstract class GameProgressScreen
extends
GameHistoryBase
{
    @Override
    public final void updateProgress(int baseCode)
    throws
    IOException
    {
        // The parent update runs first, so an IOException thrown there propagates before any view
        // is looked up.
        super.updateProgress(baseCode);

        // bind
        TextView txtGamesCountValue = (TextView) findView(R.id.txt_action_progress_count);
        TextView txtCorrectCountValue = (TextView) findView(R.id.txt_action_progress_corrects);
        TextView txtWrongCountValue = (TextView) findView(R.id.txt_action_progress_wrongs);
        TextView txtGamePointsValue = (TextView) findView(R.id.txt_action_progress_points);
        RelativeLayout relProgressIndictator = (RelativeLayout) findView(R.id.RelGameProgressHolder);
        View stats = findView(R.id.IncGameStatsHolder);
        RelativeLayout relGameCountDownHolder = (RelativeLayout) findView(R.id.RelGameCounDownHolder);
        TextView txtGameStartCountDown = (TextView) findView(R.id.TxtGameStartCountDown);
        RelativeLayout relPointsHolderContainer = (RelativeLayout) findView(R.id.RelPointsHolderContainer);
        ProgressBar prgGameTimer = (ProgressBar) findView(R.id.PrgGameTimer);
        Button btnStartSingleGame = (Button) findView(R.id.btnStartSingleGame);
        Button btnStartSingleGameReplay = (Button) findView(R.id.btnStartSingleGameReplay);
        Button btnStartStrangerGame = (Button) findView(R.id.btnStartStrangerGame);
    }
}
