/*
 * Builds a form for a tutor to create a season under a course. setupViews reads courseId and
 * parentKey, which only setCourseObject assigns, so that call has to come first for the parent
 * list and its preselection to match the course. setupViews fills parentTree and the spinner. The
 * send listener turns the chosen title back into a set code and posts every field under an indexed
 * key, split into body and query parts. SetSendCallback then inserts the returned season locally
 * and closes the screen.
 */
package app.lms.views;

import app.net.ResponseCallback;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

import app.attach.AttachmentDialogs;
import app.attach.JsonResultTask;
import app.core.BaseApplication;
import app.core.Downloader;
import app.core.ItemBase;
import app.http.ProgressDialogBuilder;
import ir.apgol.teachmebank.R;
import app.json.JsonUtils;

/**
 * Form that lets a tutor create a new season (set) under a course: parent
 * picker, optional number, title, about, price, tags and a poster image. On a
 * successful reply the new season is inserted into the local store.
 */
public class TutorSetSendFragment extends BasePosterFragment {
   
    public Spinner parentSpinner;
    public EditText numberInput;
    public EditText titleInput;
    public EditText descriptionInput;
    public EditText priceInput;
    public EditText tagsInput;
   
    /**
     * Code of the object passed to setCourseObject; its title in parentTree is the entry
     * preselected in the spinner.
     */
    public String parentKey;
    /**
     * Maps each set code to its display title, with "NON" mapped to the prompt text; the spinner
     * shows the values, and sending maps a title back to the first code that holds it.
     */
    public JSONObject parentTree;
    /**
     * Sent as the course field, and also used as the parent when no set is chosen.
     */
    public String courseId;

    @Override
	public final String baseKey() {
		return "new-season";
	}
	@Override
    public final int getLayoutResId() {
        return R.layout.fallon_com_lms_fragment_tutors_set_send;
    }

    @Override
    public final void setupViews() {
        parentSpinner = (Spinner) findView(R.id.SpnSendSetParentSelector);
         String str = app.core2.BaseApplication.getResourceString(R.string.messenger_select_parent_collection);
       	 
         // The "NON" entry supplies the prompt option; sending skips it, so choosing the prompt
         // attaches the season directly to the course.
         parentTree = JsonUtils.put(new JSONObject(), "NON",str );
       
       	JSONObject[] allSets = BaseApplication.lmsStore.findSetsByCategory(courseId);
        if (allSets != null ) {
          	// Top-level sets start at level 0, and addParentsRecursive descends one dash deeper
          	// per child, so a child set "Lesson" appears as "-Lesson".
          	for(JSONObject tmp:allSets) {
            		parentTree=  addParentsRecursive(tmp,parentTree,0);
            	}
          }

       
        	String[] options = JsonUtils.valuesOf(parentTree);
        	 ArrayAdapter adapter = AttachmentDialogs.createAdapter(getActivity(),  options);
            parentSpinner.setAdapter(adapter);
            // Posted to the spinner's queue, so the preselection runs after setupViews has
            // returned and the adapter is set.
            parentSpinner.post(new Runnable() {
                @Override
                public void run() {
                	// Key is parentKey's display title; if it is null, no item matches and the
                	// spinner keeps its default.
                	String Key = JsonUtils.getString(parentKey,parentTree);
                	Adapter adapter=parentSpinner.getAdapter();
                	for (int i = 0; i <= adapter.getCount()-1; i++) {
                		String itemAtposition = (String) (adapter.getItem(i));
                	    if (itemAtposition != null && itemAtposition.equals(Key)) {
                	        // There is no break, so when titles are duplicated the last matching
                	        // position wins.
                	        parentSpinner.setSelection(i);
                	    }
                	 }
                }
            });
        numberInput = (EditText) findView(R.id.EtxtSendSetNumber);
        posterButton = (Button) findView(R.id.BtnSendSetSelectPoster);
        posterView = (ImageView) findView(R.id.ImgSendSetPosterView);
        titleInput = (EditText) findView(R.id.EtxtSendSetTitle);
        descriptionInput = (EditText) findView(R.id.EtxtSendSetDescribtion);
        priceInput = (EditText) findView(R.id.EtxtSendSetPrice);
        tagsInput = (EditText) findView(R.id.EtxtSendSetTags);
        Button buttonSend = (Button) findView(R.id.BtnSendSet);
        buttonSend.setOnClickListener(new SetSendClickListener(this));
       
        // Runs last because the base setupViews uses posterView and posterButton, which are only
        // looked up just above.
        super.setupViews();
    }

	/**
	 * Send button handler: collects the form fields, posts them to the tutor
	 * season endpoint and hands the reply to {@link SetSendCallback}.
	 */
	private class SetSendClickListener implements View.OnClickListener {
		private final TutorSetSendFragment fragment;

		SetSendClickListener(TutorSetSendFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View view) {
			String str = "";

			 JSONObject tmp = JsonUtils.put(new JSONObject(), fragment.indexedKey("course"), courseId);
			 // The selected item is a display title, not a code, so the loop searches parentTree
			 // for the code whose value equals it.
			 str = parentSpinner.getSelectedItem().toString();//get current Selected Item
			 for (String item : JsonUtils.getKeys(parentTree)) {
				 String xx=JsonUtils.getString(item,parentTree);
				 if(xx!=null&&xx.equals(str)&&!item.equals("NON")) {
					 tmp = JsonUtils.put(tmp, fragment.indexedKey("parent"), item);
					 break;

				 }
			 }
			 // With no set resolved, the season's parent is the course itself: parent = courseId.
			 if(!tmp.has(fragment.indexedKey("parent")))
				 tmp = JsonUtils.put(tmp, fragment.indexedKey("parent"), courseId);

			str = numberInput.getText().toString();
			// Number and price are sent only when typed; Integer.valueOf throws
			// NumberFormatException on text such as "3a".
			if (str.length() >= 1) {
				tmp = JsonUtils.put(tmp, fragment.indexedKey("number"), Integer.valueOf(str));
			}

			// Only a newly picked file carries a tag. The existing poster shown by setupViews has
			// a null tag, and a deleted one is hidden, so neither is sent again.
			if(posterView.getVisibility() == View.VISIBLE && posterView.getTag() != null){

				String str5 = posterView.getTag().toString();//image filename
				tmp = JsonUtils.put(tmp, fragment.posterKeyWithSuffix(), str5);
			}
			str = fragment.titleInput.getText().toString();
			tmp = JsonUtils.put(tmp, fragment.indexedKey("title"), str);
			str = fragment.descriptionInput.getText().toString();
			tmp = JsonUtils.put(tmp, fragment.indexedKey("about"), str);
			str = priceInput.getText().toString();
			if (str.length() >= 1) {
				tmp = JsonUtils.put(tmp, fragment.indexedKey("uprice"), Integer.valueOf(str));
			}

			str = tagsInput.getText().toString();
			tmp = JsonUtils.put(tmp, fragment.indexedKey("tags"), str);
        	// A null result from the chained puts stops the send with a toast, before any request
        	// is made.
        	if(tmp==null){
        		app.core2.BaseApplication.toastRes(R.string.str_please_fill_all_forms);
        	    return;
        	}
        	// Index 0 becomes the request body and index 1 the query parameters.
        	JSONObject[] xx = ItemBase.splitFileKeys(tmp);
        	JSONObject bodyDt = xx[0];
        	JSONObject queryDt = xx[1];
        	// seasonId is always empty, so this resolves to
        	// Downloader.buildUrl("lms/tutors/seasons/new").
        	String url= LmsApi.getTutorSeasonUrl("new");
        	
        	ProgressDialogBuilder prd = AttachmentDialogs.createLoadingDialogWithMessage(R.string.lms_sending_set, getActivity());
        	ResponseCallback callback = new SetSendCallback(this, getActivity());
        	JsonResultTask js= Downloader.createTask(callback);
        	js.setBodyParams(bodyDt);
        	js.setQueryParams(queryDt);
        	js.progressDialog=prd;
        	js.execute(url);
        	
		}

		/**
		 * Reply handler for the new season: inserts the reply's {@code insert}
		 * data into the local store, asks the messenger view to refresh and
		 * closes this screen.
		 */
		private class SetSendCallback extends ResponseCallback {
			private final SetSendClickListener listener;

			SetSendCallback(SetSendClickListener listener, FragmentActivity context) {
				super(context);
				this.listener = listener;
			}

			@Override
			public void onBytes(byte[] bytes) {
			}

			@Override
			public void onResult(String response) {
				JSONObject parsed = Downloader.parseJson(response);
				// A null wrapped object counts as a failed send: the toast shows and the form
				// stays open.
				JSONObject wrapped = JsonUtils.wrap(parsed, "insert");
				if (wrapped == null) {
					app.core2.BaseApplication.toastRes(R.string.lms_error_sending_set);
					return;
				}
				// The insert comes before the refresh broadcast so the refreshed view can show the
				// new season; onBackPressed then leaves the form.
				listener.fragment.getHostActivity().getNavigationModel().database.insertItem(wrapped);
				listener.fragment.getHostActivity().sendBroadcast(new Intent("ir.raldaLia.messengerFragment.refresh_current_view"));
				listener.fragment.getHostActivity().onBackPressed();
			}
		}
	}
	public final void setCourseObject(JSONObject obj) {
		// A null object leaves parentKey and courseId as they were.
		if(obj==null) return;
		parentKey = ItemBase.getCode(obj);
		this.courseId = ItemBase.getString2("course", obj);
		// If the object has no course field and isCoursePost accepts it, its own code also becomes
		// courseId.
		if((this.courseId) == (null) && (LmsSyncManager.isCoursePost(obj))){
			this.courseId = parentKey;
		}
		
	}

}
