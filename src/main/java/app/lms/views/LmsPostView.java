/*
 * Builds a question-style post view from one JSON post. The constructor treats a root user as
 * admin, and any other user as admin only if they wrote the post, then binds it. bindPost also
 * sets the post date and hides the admin tools holder for non-admins. The two setters change the
 * visibility of the intel holder and the date, and do nothing when the layout lacks that view.
 */
package app.lms.views;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import ir.apgol.teachmebank.R;

import java.io.IOException;

import org.json.JSONObject;

import app.core.BaseApplication;
import app.post.ui.QuestionViewFactory;
import app.profile.UserProfile;

public class LmsPostView extends QuestionViewFactory {
	public LmsPostView(FragmentActivity context, JSONObject posts) throws IOException {
		super(context);
		// A null post leaves the view built by the superclass but unbound.
		if (posts == null) {
			return;
		}

		boolean isAdmin = true;

		UserProfile userProfile = BaseApplication.userProfile;
		if (!userProfile.isRoot()) {
			isAdmin = getDataManager().isWrittenBy(userProfile.getCode(), posts);
		}

		bindPost(posts, false, isAdmin);
	}

	@Override
	public int getDefaultPostLayout() {
		return R.layout.fallon_com_lms_pattern_post_view;
	}

	@Override
	public final void bindPost() throws IOException {
		super.bindPost();

		setPostDate((TextView) findViewById(R.id.TxtPostDate));
		if (!isAdmin) {
			View ln_postIntel = findViewById(R.id.Lin_PostAdminToolsHolder);
			if (ln_postIntel != null) {
				ln_postIntel.setVisibility(View.GONE);
			}
		}
	}

	public void setIntelViewVisibility(int visibility) {
		View ln_postIntel = findViewById(R.id.Lin_PostIntelHolder);
		if (ln_postIntel != null) {
			ln_postIntel.setVisibility(visibility);
		}
	}

	public void setDataTimeVisibility(int visibility) {
		View datetime = (TextView) findViewById(R.id.TxtPostDate);
		if (datetime != null) {
			datetime.setVisibility(visibility);
		}
	}
}
