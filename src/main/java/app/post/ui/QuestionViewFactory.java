package app.post.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.core.BaseFragmentActivity;
import app.core.ItemBase;
import app.http.FormatUtils;
import app.messenger.post.PostView;

import ir.apgol.teachmebank.R;

import java.io.IOException;

import org.json.JSONObject;

/**
 * The plain post view: a post, question or product item shown with the shared post layout (or
 * the one a subclass names). Building runs in refresh: bindView builds the rows, then bindPost
 * lets a subclass finish the views while post and state are set. state keeps the bound JSON
 * after binding, when post is already null again.
 */
public class QuestionViewFactory extends PostView {
	public JSONObject state;
	public boolean isAdmin = false;
	/** Layout given to the constructor; 0 means the shared post layout. */
	public int layoutId = 0;

	public QuestionViewFactory(Context context) {
		super(context);
	}

	public QuestionViewFactory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuestionViewFactory(Context context, JSONObject post) throws IOException {
		this(context, post, 0);
	}

	public QuestionViewFactory(Context context, JSONObject post, int layoutId) throws IOException {
		super(context);
		this.layoutId = layoutId;
		bindPost(post, false, false);
	}

	/**
	 * Binds the whole post (files, text, links and attached posts); titleOnly shows only the
	 * title and text. admin is kept in isAdmin for the subclasses' admin tools.
	 */
	public final void bindPost(JSONObject post, boolean titleOnly, boolean admin) throws IOException {
		isAdmin = admin;
		bindPost(post, true, false, true, titleOnly, true);
	}

	@Override
	public void refresh() throws IOException {
		state = post;
		bindView();
		bindPost();
	}

	/** Builds the post rows; a subclass with its own layout builds its views here instead. */
	public void bindView() throws IOException {
		super.refresh();
	}

	/**
	 * Runs after the rows are built: a long press on the text opens the post's popup menu.
	 */
	public void bindPost() throws IOException {
		TextView textView = findViewById(R.id.TxtPostText);
		if (textView != null && displayFlags != null && displayFlags[2]) {
			textView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					showPopupMenu(view);
					return true;
				}
			});
		}
	}

	/** Shows the create time of the bound post, or hides the view when none is known. */
	public final void setPostDate(TextView timeView) {
		if (timeView == null) {
			return;
		}
		long createStampSeconds = ItemBase.getCreateTime(state);
		if (createStampSeconds <= -1) {
			timeView.setVisibility(View.INVISIBLE);
		} else {
			timeView.setText(FormatUtils.formatDateTime(createStampSeconds));
		}
	}

	/** The text's popup menu; the chat posts offer reply, edit, copy, share and save. */
	public void showPopupMenu(View view) {
	}

	/** A double tap on the text; private chat posts react to the post. */
	public void onReactionClick(View view) {
	}

	@Override
	public int getDefaultPostLayout() {
		return layoutId;
	}

	@Override
	public void onSingleTap(View view) {
	}

	@Override
	public void onDoubleTap(View view) {
		onReactionClick(view);
	}

	@Override
	public View.OnLongClickListener getLinkLongClicked() {
		return null;
	}

	@Override
	public View.OnLongClickListener getMediaLongClickListener() {
		return null;
	}

	@Override
	public void openLink(String link) {
		FormatUtils.openUrl(getContainer(), link);
	}

	/** Attached posts are shown whole, without their own attachments. */
	@Override
	public PostView createPostView(BaseFragmentActivity activity, JSONObject att) throws IOException {
		QuestionViewFactory view = new QuestionViewFactory(activity);
		view.bindPost(att, true, false, true, false, false);
		return view;
	}
}
