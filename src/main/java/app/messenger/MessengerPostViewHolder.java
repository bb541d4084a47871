/*
 * Base view holder for messenger posts that adds a creation time to the question post binding.
 * After the parent binds the post, only channel, group and private posts look up their layout and
 * date view. A creation time of -1 or below hides the date but keeps its space; otherwise the
 * formatted seconds value is shown.
 */
package app.messenger;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.core.ItemBase;

import app.http.FormatUtils;

import app.post.ui.QuestionViewFactory;

import ir.apgol.teachmebank.R;

import java.io.IOException;

import org.json.JSONObject;

public abstract class MessengerPostViewHolder extends QuestionViewFactory {
    public LinearLayout postLayout;

    public MessengerPostViewHolder (FragmentActivity fragment, JSONObject _item) throws IOException {
        super(fragment, _item);
    }

    @Override
    public void bindPost() throws IOException {
        // setting values
        super.bindPost();
        if (this instanceof ChannelPost
                || this instanceof GroupPost
                || this instanceof PrivatePost) {
            // postLayout is set only for those three subclasses and stays unset for any other.
            postLayout = (LinearLayout) findViewById(R.id.TmpLinMessengerPostViewHolder);
            TextView timeView = (TextView) findViewById(R.id.TxtPostDate);
            long createStampSeconds = ItemBase.getCreateTime(state);
            if (createStampSeconds <= -1) {
                timeView.setVisibility(View.INVISIBLE);
            }
            else {
                timeView.setText(
                        FormatUtils.formatDateTime(createStampSeconds)
                );
            }
        }
    }

    public void setDateTimeFormat(String formatCode) {
    }
}
