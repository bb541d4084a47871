/*
 * Builds the view for one comment on a post. After the inherited post binding, it shows the
 * writer's name and picture, a filled or empty heart, a like count and a reply count, hiding each
 * count when it is zero. The reply holder starts hidden, and the tap, long-click and child-post
 * hooks are left empty or return null, so only link opening is wired to the container.
 */
package app.messenger.post;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.BaseFragmentActivity;

import app.core.BaseApplication;

import app.core.ItemBase;


import app.http.FormatUtils;

import app.json.JsonUtils;

import app.profile.UserProfile;

import ir.apgol.teachmebank.R;

import java.io.IOException;

import org.json.JSONObject;

public final class CommentView
		extends PostView
{
	public TextView userName;
	public ImageView profileImage;
	public ProgressBar progressBar;
	public ImageView likeButton;
	public TextView likesCount;
	public RelativeLayout replaysLoader;
	public TextView replaysCount;

	public CommentView(final BaseFragmentActivity container, final JSONObject data) throws IOException
	{
		super(container);
		this.bindPost(data, false, false, false, true, false);
		userName = (TextView) findViewById(R.id.TxtUserName);
		profileImage = (ImageView) findViewById(R.id.ImgUserProfile);
		progressBar = (ProgressBar) findViewById(R.id.PrgProfileImageDownload);

		// The writer code from the comment is resolved to a user object, which feeds both the
		// picture loader and the name view.
		JSONObject user = BaseApplication.userProfile.getUserByCode(ItemBase.getWriter(data));
		BaseApplication.userProfile.loadPicture(user, profileImage, progressBar);
		UserProfile.showWriter(user, userName);

		likeButton = (ImageView) findViewById(R.id.ImgLike);

		// "heart" (singular) picks the icon, while "hearts" below is the total count; any value of
		// 1 or more counts as liked.
		if (JsonUtils.getInt("heart", data) >= 1)
		{
			likeButton.setImageResource(R.drawable.img_heart_full_red);
		} else
		{
			likeButton.setImageResource(R.drawable.img_heart_empty);
		}

		likeButton.setOnClickListener(new HeartClickListener());

		((TextView) findViewById(R.id.TxtPostDate)).setText("1h");

		likesCount = (TextView) findViewById(R.id.TxtPostLikes);
		final int hearts = JsonUtils.getInt("hearts", data);

		// For example, 3 hearts shows "3 " followed by the likes string; 0 or less hides the label
		// entirely.
		if (hearts >= 1)
		{
			String str = BaseApplication.getResourceString(R.string.str_likes);
			likesCount.setText(hearts + " " + str);
		} else
		{
			likesCount.setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.TxtPostReplay)).setOnClickListener(new ReplyClickListener());

		replaysLoader = (RelativeLayout) findViewById(R.id.LinReplaysLoader);
		replaysCount = (TextView) replaysLoader.findViewById(R.id.TxtReplaysCount);

		final int replays = JsonUtils.getInt("replays", data);

		// With no replies the whole loader row, count included, is hidden.
		if (replays >= 1)
		{
			String str = BaseApplication.getResourceString(R.string.str_replays);
			replaysCount.setText(replays + " " + str);
		} else
		{
			replaysLoader.setVisibility(View.GONE);
		}

		LinearLayout replaysHolder = (LinearLayout) findViewById(R.id.LinReplaysHolder);
		// Hidden regardless of the reply count.
		replaysHolder.setVisibility(View.GONE);

	}

	@Override
	public final void onSingleTap(View view)
	{
	}

	@Override
	public final void onDoubleTap(View view)
	{
	}

	@Override
	public final PostView createPostView(
			final BaseFragmentActivity container,
			final JSONObject data)
	{
		return null;
	}

	@Override
	public View.OnLongClickListener getLinkLongClicked()
	{
		return null;
	}

	@Override
	public final View.OnLongClickListener getMediaLongClickListener()
	{
		return null;
	}

	@Override
	public int getDefaultPostLayout()
	{
		return R.layout.fallon_messenger_pattern_comment_view;
	}

	/**
	 * The link opens against the hosting activity returned by getContainer.
	 */
	@Override
	public final void openLink(final String link)
	{
		FormatUtils.openUrl(getContainer(), link);
	}
}
