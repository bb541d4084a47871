package app.lms.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

import app.attach.AppUtils;
import app.core.BaseApplication;
import app.core.Downloader;
import app.core.ItemBase;
import app.core2.PickResultActivity;
import app.core2.SystemUtils;
import app.http.FormatUtils;
import app.question.QuestionPosterBase;
import ir.apgol.teachmebank.R;
import app.json.JsonUtils;

/**
 * Base for the tutor forms that carry a poster image: shows an existing
 * poster, lets the user pick a new one and delete it again. A picked poster's
 * file path is kept as the poster view's tag.
 */
public abstract class BasePosterFragment extends QuestionPosterBase {
  
    /**
     * Subclasses must assign both views before calling initViews here.
     */
    public ImageView posterView;
    public Button posterButton;
  

    @Override
	public void setupViews() {
        if ((answerJson != null) &&
                (answerJson.has("poster"))) {
            String posterPath = ItemBase.getPosterFilePath(answerJson);
            File f = new File(posterPath);
            String key = Downloader.getDownloadUrl(f.getName() );
            BaseApplication.lmsStore.loadImage(f,key ,posterView , null);
            // A null tag marks the shown poster as the existing one rather than a newly picked
            // file.
            posterView.setTag(null);
            posterView.setVisibility(View.VISIBLE);
        }else{
        	  // Without an existing poster the view stays hidden until a file is picked.
        	  posterView.setVisibility(View.GONE);
        }
        //Poster View Event
		posterView.setOnClickListener(new PosterDeleteClickListener(this));
        //Attach Poster Button
		posterButton.setOnClickListener(new PickPosterClickListener(this));
      
	}
	/** Asks for confirmation before removing the poster. */
	private class PosterDeleteClickListener implements View.OnClickListener {
		private final BasePosterFragment fragment;

		PosterDeleteClickListener(BasePosterFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.getActivity());
        	dialog.setMessage("Delete Selected Poster?");
        	dialog.setIcon(R.drawable.img_clipart_trash);
        	dialog.setTitle(R.string.str_confirm_deletion);
        	dialog.setPositiveButton(R.string.str_yes, new PosterDeleteConfirmListener(this));
        	dialog.setCancelable(true);
        	dialog.setNegativeButton(R.string.str_no, new DialogDismissListener());
        	dialog.create().show();
		}

		/** The deletion confirmation dialog's "Yes" button's own listener. */
		private class PosterDeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
			private final PosterDeleteClickListener listener;

			PosterDeleteConfirmListener(PosterDeleteClickListener listener) {
				this.listener = listener;
			}

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Deleting only hides and untags the view; forms then leave the poster out of
				// their requests.
				listener.fragment.posterView.setVisibility(View.GONE);
				listener.fragment.posterView.setTag(null);
			}
		}

		/** The deletion confirmation dialog's "No" button: just closes the dialog. */
		private class DialogDismissListener implements android.content.DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		}
	}
	/**
	 * Opens the image picker and shows the picked file in the poster view,
	 * tagged with its path.
	 */
	private class PickPosterClickListener implements View.OnClickListener {
		private final BasePosterFragment fragment;

		PickPosterClickListener(BasePosterFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Request code 55 must match the check in PickPosterResultCallback.
			SystemUtils.pickContent(55,
                    fragment.getHostActivity() ,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    			"Pick Picure File");
            // Replaces any result listener already set on the host activity.
            fragment.getHostActivity().resultListener = new PickPosterResultCallback(this);
		}

		/** The picker's result handler; the picked file path is the first key. */
		private class PickPosterResultCallback implements PickResultActivity.ResultListener {
			private final PickPosterClickListener listener;

			PickPosterResultCallback(PickPosterClickListener listener) {
				this.listener = listener;
			}

			@Override
			public void onResult(int reqCode, JSONObject data) {
				// Results for other request codes are ignored.
				if (reqCode == 55) {
                    String filename = JsonUtils.getKeys(data)[0].toString();//key filename   
                    File f = new File(filename);
                    // A path that is not a regular file leaves the poster view unchanged.
                    if (f.isFile()) {
                        Bitmap bLogo = BitmapFactory.decodeFile(filename);
                        listener.fragment.posterView.setImageBitmap(bLogo);
                        listener.fragment.posterView.setVisibility(View.VISIBLE);
                        listener.fragment.posterView.setTag(filename);
                    }
                }
			}

		}
	}

	/**
	 * Adds the set and its child sets to {@code parent} as code -> title, with
	 * one "-" per nesting level and a random suffix on duplicate titles.
	 */
	public final JSONObject addParentsRecursive(JSONObject childObj,JSONObject parent,int level) {
		// A set missing its code or title is skipped, together with all its children.
		String Key = ItemBase.getCode(childObj);
		String title = ItemBase.getItemTitle(childObj);
		if (Key != null && title != null) {

			for(int i = 0;i<level;i++)
				title=AppUtils.concat2("-",title);
			// At level 2, "Intro" becomes "--Intro". A title already present gets "_" and a number
			// from FormatUtils.randomInt(1, 5) appended.
			String[] titles = JsonUtils.valuesOf(parent);
			if(titles != null && Arrays.asList(titles).contains(title)){
				title+="_"+ FormatUtils.randomInt(1, 5);
			}
			// Keys are codes, so a repeated code overwrites its earlier title.
			parent = JsonUtils.put(parent, Key, title);
			// Children are found by this set's code and discussion, and added one level deeper.
			JSONObject[] tree = BaseApplication.lmsStore.findSetsByCode(Key, ItemBase.getDiscussion(childObj));

		  	if (tree != null ) {
		  		for(JSONObject tmp:tree) {
		  			parent=addParentsRecursive(tmp,parent,level+1);
		  		}
		  	}
		}

		return parent;


	}
}
