/*
 * Post view for the tube screens, built on QuestionViewFactory, that picks one of two layouts by
 * useTubeLayout. With the tube layout, refresh renders cached details stored under postCode +
 * "_details.xj" and calls refreshPost. refreshPost downloads details through a PostDetailsTask
 * when forced or when the last pull is over 15 minutes old, and re-renders if the response has
 * "code". showPostDetails binds counts, the writer, related posts, latest comments and action
 * listeners. It removes "related" and "last_comments" from the JSON it is given. onSingleTap
 * stores the post code in TubeActivity.pendingPostCode and reloads or shows the home fragment.
 */
package raldalia.com_tube;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.attach.AttachmentDialogs;

import app.core.BaseApplication;
import app.core.Downloader;
import app.core.ItemBase;

import app.core2.SystemUtils;

import app.http.FormatUtils;
import app.http.SlidePanel;

import app.messenger.post.CommentView;

import app.post.ui.QuestionViewFactory;

import app.profile.UserProfile;

import tube.sync.PostDetailsTask;
import tube.sync.TubeActivity;
import tube.sync.TubeApiPaths;
import tube.TubeHomeFragment;

import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import java.io.IOException;

import org.json.JSONObject;

import app.json.JsonUtils;

public class TubePostView extends QuestionViewFactory 
{
	/**
	 * When false, the pattern layout is used and refresh only updates the date.
	 */
	public boolean useTubeLayout = false;
	/**
	 * Replaced on each showPostDetails. The toggle listeners read this field when clicked, so they
	 * always act on the latest panel.
	 */
	public SlidePanel commentsPanel = null;
	
	public TubePostView(Context context,AttributeSet attrs) { super(context,attrs); }
	public TubePostView(TubeActivity tubeActivity) { super(tubeActivity); }
	
	@Override
	public int getDefaultPostLayout()
	{
		return useTubeLayout ? R.layout.fallon_com_tube_view_post_view : R.layout.fallon_com_tube_pattern_post_view;
	}
	
	public TubeActivity getTubeRouter()
	{
		// Assumes the container is a TubeActivity; any other container throws ClassCastException.
		return (TubeActivity)getContainer();
	}
	
	public final void showPostDetails(JSONObject data) throws IOException
	{
		View tmpProfile = findViewById(R.id.IncTmpProfileHolder);
		
		((ImageView)findViewById(R.id.ImgClosePostViewer)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				getContainer().refreshCurrentFragment();
			}
		});
		
		setPostDate((TextView)findViewById(R.id.TxtPostDate));

		TextView textView = (TextView)findViewById(R.id.TxtPostViews);
		int number = JsonUtils.getInt("views",data);
		// Negative view counts display as "0".
		textView.setText(number >= 0 ? number + "" : "0");
		
		textView = (TextView)findViewById(R.id.TxtPostRefreshIntelSign);
		// The last pull time is kept as a string tag so the click handler can read it back; a null
		// tag becomes -1.
		textView.setTag(JsonUtils.getLong("last_pull",data) + "");
		final ProgressBar progress = (ProgressBar)findViewById(R.id.ProgPostIntelRefresh);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				progress.setVisibility(View.VISIBLE);
				view.setVisibility(View.INVISIBLE);
				Object stamp = view.getTag();
				// Passing force = true skips the 15-minute wait in refreshPost.
				refreshPost(stamp == null ? -1 : FormatUtils.parseLong(view.getTag() + ""), true);
			}
		});
		
		String writer = ItemBase.getWriter(data);
		UserProfile userProfile = BaseApplication.userProfile;
		JSONObject user = userProfile.getUserByCode(writer);
		
		ImageView imageView = null; ProgressBar circleProgress = null;
		// Failed lookups leave the views null, and loadPicture and showWriter then get null
		// targets.
		try { imageView = (ImageView) tmpProfile.findViewById(R.id.ImgUserProfile); } catch (Exception ex) { }
		try { circleProgress = (ProgressBar)tmpProfile.findViewById(-1); } catch (Exception ex) { }
		userProfile.loadPicture(user,imageView,circleProgress);
		
		textView = null;
		try { textView = (TextView) tmpProfile.findViewById(R.id.TxtUserName); } catch (Exception ex) { }
		UserProfile.showWriter(user,textView);
		
		textView = (TextView)findViewById(R.id.TxtPostTitle);
		textView.setText(ItemBase.getTitle(data));
		
	    textView = (TextView)findViewById(R.id.TxtPostText);
		textView.setText(ItemBase.getText(data));
		
		LinearLayout relatedPostsList = (LinearLayout)findViewById(R.id.LinPostsList4);
		
		JSONObject relatedObject = JsonUtils.getObject("related",data);
		data.remove("related");
		
		if(relatedObject == null) 
		{
			relatedPostsList.removeAllViews();
			relatedPostsList.addView(((AttachmentDialogs) null).createErrorView(getActivity(), "No Related Posts", " "));
		}
		else
		{
			View loadingView = relatedPostsList.findViewById(R.id.IncLoadingView); 
			if(loadingView != null) loadingView.setVisibility(View.GONE);
			
	        String[] innerKeys = JsonUtils.getKeys(relatedObject);
	        // Related slots carry tags "1" to "3". Each item binds the slot whose tag matches the
	        // running index; otherwise it looks for a view tagged with the item key. The index
	        // advances only when a view was found.
	        int index = 1;
	        
	        for(String key : innerKeys)
	        {
	        	JSONObject item = JsonUtils.getObject(key,relatedObject);
	        	if(item == null) continue;
	        	
	        	TubePostView postView = (TubePostView)relatedPostsList.findViewWithTag(index + "");
	        	if(postView != null) postView.bindPost(item,true,false,true,false,false);
				else postView = (TubePostView)relatedPostsList.findViewWithTag(key);
				
	        	if(postView != null) 
	        	{
                    postView.reloadPost(item);
                    index++;
	        	}
	        }
	        
	        // Slots left unfilled are removed: with two related items found the index ends at 3,
	        // so only slot "3" is removed.
	        for(; index < 4; index++)
	        {
	        	TubePostView postView = (TubePostView)relatedPostsList.findViewWithTag(index + "");
	        	if(postView != null) relatedPostsList.removeView(postView);
	        }
		}
		
		LinearLayout commentsHolder = (LinearLayout)findViewById(R.id.LinCommentsViewHolder);
		LinearLayout commentsList = (LinearLayout)commentsHolder.findViewById(R.id.LinCommentsHolder);
		
		// Without "last_comments" the comment list is left as it was.
		if(data.has("last_comments"))
		{
			JSONObject comments = JsonUtils.getObject("last_comments",data);
			data.remove("last_comments");
			
			String[] innerKeys = JsonUtils.getKeys(comments); int index = 0;
			// The list is cleared before refilling, and index counts only the comments actually
			// added.
			commentsList.removeAllViews();

			if(innerKeys != null)
			{
                for(String key : innerKeys)
				{
                   JSONObject object = JsonUtils.getObject(key,comments);
	               if(object == null) continue;
	               
	               commentsList.addView(new CommentView(getActivity(),object));
	               index++;
				}
                
                // A keys array whose entries all failed to parse still gets the "No Comments"
                // placeholder.
                if(index == 0)
                {
                	commentsList.removeAllViews();
                	commentsList.addView(((AttachmentDialogs) null).createErrorView(getActivity(), "No Comments", " "));
                }
			}
			else commentsList.addView(((AttachmentDialogs) null).createErrorView(getActivity(), "No Comments", " "));
		}
		
		commentsPanel = new SlidePanel(commentsHolder); 
		
		imageView = (ImageView) commentsHolder.findViewById(R.id.ImgTmpCommentsCloseSign);
	    textView = (TextView) commentsHolder.findViewById(R.id.TxtCloseCommentsSign);
	    
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view)
			{
				commentsPanel.toggle();
				
			}
		});
		
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view)
			{
				commentsPanel.toggle();
				
			}
		});
	    
		LinearLayout commentsAction = (LinearLayout)findViewById(R.id.LinActionComments);
		commentsAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				commentsPanel.toggle();
			}
		});
		
		imageView = (ImageView)commentsAction.findViewById(R.id.ImgCommentSign);
		if(data.has("my_comment")) imageView.setImageResource(R.drawable.img_speach);
		
		number = JsonUtils.getInt("comments",data);
		number = number < 0 ? 0 : number;
		textView = (TextView)commentsAction.findViewById(R.id.TxtCommentsCount);
		textView.setText(number + " " + BaseApplication.getResourceString(R.string.str_comment));
		
		LinearLayout heartsAction = (LinearLayout)findViewById(R.id.LinActionHearts);
		heartsAction.setOnClickListener(new NoOpClickListener());
		
		imageView = (ImageView)heartsAction.findViewById(R.id.ImgHeartSign);
		// Any "heart" value other than -1 shows the filled heart.
		if(data.has("heart") && JsonUtils.getInt("heart",data) != -1) imageView.setImageResource(R.drawable.img_heart_full_red);
		
		number = JsonUtils.getInt("hearts",data);
		number = number >= 0 ? number : 0;
		textView = (TextView)heartsAction.findViewById(R.id.TxtHeartsCount);
		textView.setText(number + " " + BaseApplication.getResourceString(R.string.str_like));
		
		LinearLayout shareAction = (LinearLayout) findViewById(R.id.LinActionShare);
		shareAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view)
			{
				// postCode is read at click time, so the link follows the post currently bound.
				SystemUtils.shareLink(getActivity().getListAdapter().getSubmitPath(postCode));
			}
		});
	}
	
	public final void refreshPost(long stamp,boolean force)
	{
		TextView textView = (TextView)findViewById(R.id.TxtPostRefreshIntelSign);
		ProgressBar progress = (ProgressBar)findViewById(R.id.ProgPostIntelRefresh);
		
		// When offline, the toast appears only on a user-forced refresh; the sign is restored
		// straight away either way.
		if(!SystemUtils.isNetworkConnected())
		{
			if(force) BaseApplication.toastRes(R.string.str_please_turn_on_internet);
			
        	textView.setVisibility(View.VISIBLE);
        	progress.setVisibility(View.INVISIBLE);
			return;
		}
		
		boolean canPull = force;
		
		if(!canPull)
		{
			long now = FormatUtils.nowSeconds();
			// An automatic pull needs more than 900 seconds since the stamp. With stamp 1000, now
			// 1800 gives 800 and no pull; now 2000 gives 1000 and a pull.
			canPull = (now - stamp > 15 * 60) ? true : false; 
		}
		
		if(!canPull)
		{
			// A skipped pull still restores the sign after 500 ms, which undoes the click
			// handler's progress display.
			SystemUtils.mainHandler.postDelayed(new LoadingHideRunnable(textView,progress), 500);
			return; 
		}
			
    	textView.setVisibility(View.INVISIBLE);
    	progress.setVisibility(View.VISIBLE);
    	
		String code = postCode;
		
        Downloader.createTask(new PostDetailsTask(BaseApplication.getAppContext(), new ResponseCallback() {
        	
           @Override 
       	   public void onResult(String error)
           {
              // On an error result the refresh sign is restored without re-rendering.
              textView.setVisibility(View.VISIBLE);
              progress.setVisibility(View.INVISIBLE);
           }
           
           @Override 
		   public void onJson(JSONObject response) throws IOException 
           {
              // Responses without "code" leave the post views as they are; the refresh sign still returns.
              if(response != null && response.has("code"))
           	  {
            	  BaseApplication.showToastMessage("Pulling Post View !");
            	  // Re-rendering rebinds every listener and builds a new commentsPanel.
            	  showPostDetails(response);
           	  }
              
              textView.setVisibility(View.VISIBLE);
              progress.setVisibility(View.INVISIBLE);
           }
   
           @Override 
           public void onBytes(byte[] bytes) { }
		     
        }, code)).execute(TubeApiPaths.tubePath("posts/details/pid:" + code));
	}
	
	@Override
	public final void refresh() throws IOException
	{
		// The superclass refresh runs first; the non-tube layout stops after the date.
		super.refresh();
		if(!useTubeLayout)
		{
			setPostDate((TextView)findViewById(R.id.TxtPostDate));
			return;
		}
		
		JSONObject data = JsonUtils.parseObject(getDataManager().readStoredValue(postCode + "_details.xj"));
		// Falls back to the bound post when no details are stored; the refresh check uses
		// last_pull from the stored data.
		showPostDetails(data == null ? post : data);
		refreshPost(Long.valueOf(JsonUtils.getLong("last_pull",data)),false);
		
		String code = postCode;
		// Records the current time for this post code in TubeActivity.pendingPayload.
		JsonUtils.put(TubeActivity.pendingPayload,code,FormatUtils.nowSeconds() + "");
	}

	@Override
	public final void onSingleTap(View view)
	{
		TubeActivity tube = (TubeActivity)getContainer();
		String code = postCode;
		
		// The code is stored before the fragment switch. A current TubeHomeFragment is reloaded;
		// otherwise a new home fragment is shown.
		TubeActivity.pendingPostCode = code;
		tube.currentFragment = tube.getCurrentFragment();
		
		if(tube.currentFragment instanceof TubeHomeFragment) tube.reloadFragment();
	    else tube.showFragment(tube.createHomeFragment());
	}
}
