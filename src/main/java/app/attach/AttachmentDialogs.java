/*
 * Static helpers build the app's attachment and list dialogs, adapters, error views and question
 * fragments, and two loaders add views to a LinearLayout one at a time through delayed Handler
 * posts. The send-file dialog sends each choice to a file picker, a link-entry dialog, or an audio
 * recorder behind a permission request, and reports results to the host BaseActivity's
 * resultListener under request code 99. collectLayoutJson walks a layout of attachment rows and
 * groups their view tags into JSON sections. The loaders need their fields filled, or setup()
 * called, before startLoading, and their tasks run on the thread that called it.
 */
package app.attach;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import ir.apgol.teachmebank.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.core.BaseActivity;
import app.core2.BaseApplication;
import app.core2.SystemUtils;
import app.http.FormatUtils;
import app.http.FileStorage;
import app.http.ProgressDialogBuilder;
import app.http.RationaleChecker;
import app.http.PermissionGrantChecker;
import app.question.QuestionTypes.ConnectingTake;
import app.question.QuestionTypes.CorrectWrongTake;
import app.question.QuestionTypes.FillingTake;
import app.question.QuestionTypes.LongAnswerTake;
import app.question.QuestionTypes.MultipleChoiceTake;
import app.question.QuestionTypes.QuestionFragment;
import app.question.QuestionTypes.ShortAnswerTake;
import app.storage.PermissionRequest;

import app.net.ResponseCallback;

import app.json.JsonUtils;

public final class AttachmentDialogs extends FormatUtils
{
	public static final int defaultValue = 0;
	
	/**
	 * AlertDialog builder whose content is an inflated layout holding a WebView, exposed through
	 * webView so callers can load content into the dialog.
	 */
	public static final class WebViewDialogBuilder extends AlertDialog.Builder
	{
		public WebView webView;
		
		public WebViewDialogBuilder(FragmentActivity context)
		{
			
			super(context);
			View dialogView = context.getLayoutInflater().inflate(R.layout.fallon_dialog_webview, null);
			webView = (WebView)dialogView.findViewById(R.id.webviewer);
			setView(dialogView);
		}
	}
	
	/**
	 * Checks run in order and the first match wins, so "video/mp4" yields icon_video, a type
	 * containing "document" gets icon_document, and a type matching none keeps icon_shelf.
	 */
	public static int iconForMime(String mime)
	{
		int result = R.drawable.icon_shelf;
		
		if(FileStorage.mimeTypeContains(mime, "video"))	
		result =  R.drawable.icon_video;
		else
		if(FileStorage.mimeTypeContains(mime, "audio"))	
		result =  R.drawable.icon_audio;
		else
		if(FileStorage.isImage(mime))	
		result =  R.drawable.icon_image;
		else
		if(FileStorage.isPdf(mime))	
		result =  R.drawable.icon_document;
		else
		if(FileStorage.mimeTypeContains(mime, "document"))	
		result =  R.drawable.icon_document;
		else
		if(FileStorage.mimeTypeContains(mime, "application/vnd.android.package"))	
		result =  R.drawable.icon_android;
		else
		if(MediaStorage.isFallonEqc(mime))	
		result =  R.drawable.icon_compose;
		
		return result;
	}
	
	public static String sanitizeFileName(String fileName)
	{
		fileName = fileName.replace("?direct=1", "");
		fileName = fileName.replace("&direct=1", "");
		fileName = fileName.replace("direct=1", "");
		fileName = fileName.replaceAll("/", "");
		fileName = fileName.replaceAll(":", "");
		while(fileName.contains("="))
		fileName = fileName.replace("=", "");
		while(fileName.contains("."))
		fileName = fileName.replace(".", "");
		while(fileName.contains("?"))
		fileName = fileName.replace("?", "");
		while(fileName.contains("*"))
		fileName = fileName.replace("*", "");
		return fileName;
	}
	
	/**
	 * Same as createLoadingDialog, but the default loading text is replaced by the given string
	 * resource.
	 */
	public static ProgressDialogBuilder createLoadingDialogWithMessage(int messageResId, Context context)
	{
		String msg = BaseApplication.getResourceString(messageResId);
		ProgressDialogBuilder dialog =  createLoadingDialog(context);
		dialog.setMessage(msg);
	    return dialog;
	}
	
	public static ArrayAdapter<String> createCenteredAdapter(Context context)
	{return new ArrayAdapter<String>(context, R.layout.fallon_adaptor_pattern_item_center, R.id.TxtListViewItem);}
	
	/**
	 * Passes an empty reason rather than null, so the view shows a blank reason instead of the
	 * default error message.
	 */
	public static View createNoPostErrorView(Activity activity, int stringId)
	{
		String title = BaseApplication.getResourceString(stringId);
		return createErrorView(activity, title, "");
	}
	
	/**
	 * A null activity yields null. A null title or reason falls back to the no-response and
	 * finding-error strings, while an empty string is shown as it is.
	 */
	public static View createErrorView(Activity activity, String title, String reason)
	{
		if(activity == null) return null;
		if(title == null) title = BaseApplication.getResourceString(R.string.str_no_response);
		if(reason == null) reason = BaseApplication.getResourceString(R.string.str_information_finding_error_msg);
		View dialogView = View.inflate(activity, R.layout.fallon_messenger_dialog_no_post_error, null);
		TextView txtProblemTitle = (TextView)dialogView.findViewById(R.id.TxtProblemTitle);
		txtProblemTitle.setText(title);
		TextView txtProblemReason = (TextView)dialogView.findViewById(R.id.TxtProblemReason);
		txtProblemReason.setText(reason);
		return dialogView;
	}
	
	/**
	 * Type names must match exactly and case-sensitively as written here, including
	 * "MultipleChoise". Null or unknown types return null, and a created fragment has its question
	 * JSON set to null.
	 */
	public static QuestionFragment createQuestionByType(String questionType)
	{
		if(questionType == null) return null;
		QuestionFragment qTake = null;
		if(questionType.equals("Correct-Wrong"))
		qTake = new CorrectWrongTake();
		else
		if(questionType.equals("Filling"))
		qTake = new FillingTake();
		else
		if(questionType.equals("MultipleChoise"))
		qTake = new MultipleChoiceTake();
		else
		if(questionType.equals("Connecting"))
		qTake = new ConnectingTake();
		else
		if(questionType.equals("Short-Answer"))
		qTake = new ShortAnswerTake();
		else
		if(questionType.equals("Long-Answer"))
		qTake = new LongAnswerTake();
		if(qTake != null)
		qTake.setQuestionJson(null);
		return qTake;
	}

	
	/**
	 * Rows are device, web link, camera and recorder, and limited drops the last two, so a click
	 * index maps to the same action either way. Results go back with request code 99.
	 */
	public static AlertDialog.Builder createSendFileDialog(final BaseActivity baseActivity, final boolean limited)
	{
		final android.app.Activity activity = baseActivity;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
		.setTitle(R.string.str_send_file)
		.setIcon(android.R.drawable.stat_sys_upload);
		ArrayAdapter<String> adapter =  createDefaultAdapter(activity);
		adapter.add(BaseApplication.getResourceString(R.string.str_send_from_device));
		adapter.add(BaseApplication.getResourceString(R.string.str_send_from_web));
		if(limited == false)
		adapter.add(BaseApplication.getResourceString(R.string.str_send_from_camera));
		if(limited== false)
		adapter.add(BaseApplication.getResourceString(R.string.str_send_from_recorder));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				android.app.Activity host = activity;
				if(which == 0)
				SystemUtils.pickFile(host, 99, "Select File");
				else
				if(which == 1)
				{
					// Link-entry dialog: the paste button copies clipboard text into the field,
					// and the send button probes the link's size off the UI thread.
					final AlertDialog.Builder builder = new AlertDialog.Builder(host);
					LayoutInflater inflater = host.getLayoutInflater();
					View linkDialog = inflater.inflate(R.layout.fallon_dialog_input_link, null);
					builder.setView(linkDialog);
					final AlertDialog alertDialog = builder.create();
					ImageButton pasteLinkBtn = (ImageButton)linkDialog.findViewById(R.id.BtnSendLinkPaste);
					final EditText edTxtSendLink = (EditText)linkDialog.findViewById(R.id.EdTxtSendLink);
					Button sendBtn = (Button)linkDialog.findViewById(R.id.BtnSendLink);
					pasteLinkBtn.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							// Nothing is pasted when the clipboard is empty or its first item has
							// no text.
							android.content.ClipData clip =  SystemUtils.clipboardManager.getPrimaryClip();
							if(clip == null || clip.getItemCount() == 0)
							return;
							android.content.ClipData.Item item = clip.getItemAt(0);
							java.lang.CharSequence clipText = item.getText();
							if(clipText == null)
							return;
							String textString = clipText.toString();
							edTxtSendLink.setText(textString);
						}
					});
					
					sendBtn.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							final String webPath = edTxtSendLink.getText().toString();
							// Android forbids network access on the main thread, so the probe runs
							// on a new thread and posts its result back with runOnUiThread, since
							// that part touches listeners and the dialog.
							new Thread(new Runnable()
							{
							public void run()
							{
							String[] emptyStrings =  FormatUtils.emptyStrings;
							int size = -1;
							try
							{
								URL url =  new URL(webPath);
								HttpURLConnection connection = null;
								try
								{
									connection = (HttpURLConnection) url.openConnection();
									if (connection instanceof HttpURLConnection) 
									{
										// A HEAD request fetches only headers, so the length is
										// read without downloading the body; getContentLength
										// gives -1 when the server sends none.
										connection.setRequestMethod("HEAD");
									}
									connection.getInputStream();
									size = connection.getContentLength();
								} 
								catch (Exception e) 
								{
									// Wrapping lets the finally block disconnect first; the outer
									// catch then turns any failure, a malformed URL included, into
									// size -1.
									throw new RuntimeException(e);
								} 
								finally 
								{
									if (connection != null)
									connection.disconnect();
								}
							}
							catch(Exception e)
							{
								// the size is unknown when the request fails
								size = -1;
							}
							final int finalSize = size;
							activity.runOnUiThread(new Runnable()
							{
							public void run()
							{
							// Result shape is {"web": {"size": n, "type": mime, "name": link}},
							// with n equal to -1 when the size is unknown.
							JSONObject requestOptions = new JSONObject();
							JSONObject sData = new JSONObject();
							String[] names = new String[]{"size", "type", "name"};
							String mime = FileStorage.getMimeType(new File(webPath).getName());
							
							sData = JsonUtils.put(sData, names[0], finalSize);
							sData = JsonUtils.put(sData, names[1], mime);
							sData = JsonUtils.put(sData, names[2], webPath);
							
							requestOptions = JsonUtils.put(requestOptions, "web", sData);
							baseActivity.resultListener.onResult(99, requestOptions);
							// Dismissal comes after the listener call, so if onResult throws, the
							// link dialog stays open.
							alertDialog.dismiss();
							}
							});
							}
							}).start();
						}
					});
					alertDialog.show();
				}
				else if(which == 2)
				{
					// the camera option has no action here
				}
				else if(which == 3)
				{
					dialog.dismiss();
					BaseActivity owner = baseActivity;
					ResponseCallback callbacks = new ResponseCallback(owner)
					{
						public void onResult(String response)
						{
							// The recorder's response string is stored as both key and value, and
							// the JSON goes to the same listener with code 99.
							JSONObject requestOptions = JsonUtils.put(new JSONObject(), response, response);
							baseActivity.resultListener.onResult(99, requestOptions);
						}
						
						// Byte results are ignored; only the string response is forwarded.
						public void onBytes(byte[] data)
						{}
					};
					
					String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
					AudioRecorderDialog recordDialog = new AudioRecorderDialog(owner, callbacks);
					String permissionName = PermissionRequest.tag;
					RationaleChecker rationale = new RationaleChecker(owner);
					PermissionGrantChecker check = new PermissionGrantChecker(owner);
					// contains is true only when owner is null, so a missing activity throws
					// before any permission request is built.
					boolean contains = owner != null == false;
					if(contains)
					{throw new IllegalArgumentException("You must provide activity "
					+"or fragment or onRequest, isPermissionGranted and canShowRationale.");}
					// Asks for RECORD_AUDIO under request code 127, handing PermissionRequest the
					// recorder dialog and grant and rationale checkers bound to the same activity.
					new PermissionRequest(owner, 127, permissions, recordDialog, check, rationale).request();
				}
			}
		});
		return builder;
	}
	
	/**
	 * Adds count item views to container, one per delayed post. Subclasses supply createItemView
	 * for 1-based indices and isStopped to halt pending items. Set container and count before
	 * startLoading.
	 */
	public static abstract class PagedLoader
	{
		public LinearLayout container;
		/**
		 * index is also the loop counter in startLoading and ends at count + 1; delay is set to 40
		 * ms there.
		 */
		public int count, index, columns, delay;
		public Handler handler = null;
		public boolean started = false;
		public abstract View createItemView(int index);
		public abstract boolean isStopped();

		/**
		 * One posted step skips when the loader is stopped or container was cleared, and otherwise
		 * adds the created view. An addView failure nulls container, so every later step skips.
		 */
		public final class PageItemTask implements Runnable 
		{
			public int index;
			public void run() 
			{
				 if (isStopped())
				 return;
				 if (container == null) 
				 return;
				 View itemView = PagedLoader.this.createItemView(index);
				 if(itemView != null) 
				 {
						try
						{PagedLoader.this.container.addView(itemView);}
						catch(Exception e)
						{PagedLoader.this.container = null;}
				 }
			}
			
			public PageItemTask() 
			{
			   super();
			   this.index = 0;
			}
		}
		
		/**
		 * Runs once per loader because of started. Without a container it only shows a toast and
		 * leaves started false, so a later call can retry.
		 */
		public final void startLoading() 
		{
			if (started) 
			return;
			if (container == null) 
			{
				if(container == null)
				BaseApplication.showToastMessage("No Container");
				else
				{
					
					View errorView = View.inflate(container.getContext(), 
					R.layout.fallon_messenger_dialog_no_post_error, null);
					TextView txtProblemReason = 
				 	(TextView)errorView.findViewById(R.id.TxtProblemTitle);
					txtProblemReason.setVisibility(View.GONE);
					txtProblemReason = 
					(TextView)errorView.findViewById(R.id.TxtProblemReason);
					txtProblemReason.setText("No Container");
				 	this.container.addView(errorView);
				}
				return;
			}
			started = true;
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one, normally the UI thread, where the views are then added.
			handler = new Handler();
			delay = 40;
			for (index = 1; index <= count; index++)
			{
				PageItemTask task = new PageItemTask();
				task.index = index;
				// Item i posts at (i + 1) * 40 ms: with count 3, items 1, 2 and 3 run at 80, 120
				// and 160 ms, each in its own message.
				handler.postDelayed(task, (index + 1)*delay);
			}
	  }
	}
	
	/**
	 * Adds one view per element of items to container, with an ItemCallback building each view,
	 * then posts a DeferredCall after the last item. Fill it with setup() before calling
	 * startLoading(delay).
	 */
	public static class ListLoader
	{
		public Object[] items;
		public LinearLayout container;
		public ItemCallback adapter;
		public int index, delay;
		public Handler handler = null;
		public boolean started = false;
		
		/**
		 * createView builds the row for one item and may return null to skip it; while isReady
		 * returns true, item tasks add nothing.
		 */
		public static abstract class ItemCallback
		{
			public abstract View createView(Object item);
			public abstract boolean isReady();
			public abstract void onFinished();
		}
		
		public final class ItemTask implements Runnable
		{
			public int index;
		
			/**
			 * Returns without adding when there is no callback, isReady() is true, or container
			 * was cleared. An addView failure nulls container, so later tasks skip too.
			 */
			public void run()
			{
				if(adapter == null || adapter.isReady())
				return;
				if(container == null)
				return;
				View itemView = adapter.createView(items[index]);
				if(itemView != null)
				{
					try
					{container.addView(itemView);}
					catch(Exception e)
					{container = null;}
				}
			}
			
			public ItemTask() 
			{
			   super();
			   this.index = 0;
			}
		}
		
		/**
		 * Shows a message for the first missing piece among items, container and adapter. Only
		 * after all pass is the loader marked started, so a failed call can be retried.
		 */
		public final void startLoading(int delay)
		{
			if(started)
			return;
			if(items == null)
			{showMessage("No Items");return;}
			if(items.length == 0)
			{showMessage("No Items");return;}
			if(container == null)
			{showMessage("No Container");return;}
			if(adapter == null)
			{showMessage("No Writer");return;}
			started = true;
			handler = new Handler();
			this.delay = delay;
			for(index = 0; index <= items.length - 1; index++)
			{
				ItemTask task = new ItemTask();
				task.index = index;
				// Items are 0-based here and item i posts at (i + 1) * delay: 3 items with delay
				// 50 run at 50, 100 and 150 ms.
				handler.postDelayed(task, (index + 1)*this.delay);
			}
			// After the loop, index equals items.length, so the DeferredCall lands one slot after
			// the last item: 200 ms in the example above.
			if(adapter != null)
			handler.postDelayed(new DeferredCall(this), (index + 1)*this.delay);
		}
		
		public final void setup(Object[] items, LinearLayout container, ItemCallback adapter)
		{
			this.items = items;
			this.container = container;
			this.adapter = adapter;
		}
		
		/**
		 * Shows s as a toast when there is no container; otherwise it appends an error row with
		 * the title hidden and s as the reason.
		 */
		public final void showMessage(String s)
		{
			if(container == null)
			BaseApplication.showToastMessage(s);
			else
			{
				View errorView = View.inflate(container.getContext(), 
				R.layout.fallon_messenger_dialog_no_post_error, null);
				TextView txtProblemReason = 
				(TextView)errorView.findViewById(R.id.TxtProblemTitle);
				txtProblemReason.setVisibility(View.GONE);
				txtProblemReason = 
				(TextView)errorView.findViewById(R.id.TxtProblemReason);
				txtProblemReason.setText(s);
				container.addView(errorView);
			}
		}
	}
	
	public static final class ConcreteListLoader extends ListLoader
	{}
	
	/**
	 * Dialog click listener carrying an anchor view; DateFilterConfirm reads its inputs from the
	 * anchor and passes the anchor on to its delegate.
	 */
	public static abstract class ConfirmClickListener implements DialogInterface.OnClickListener
	{public View anchor;}
	
	public static ArrayAdapter<String> createDefaultAdapter(Context context)
	{return new ArrayAdapter<String>(context, R.layout.fallon_adaptor_pattern_item, R.id.TxtListViewItem);}
	
	/**
	 * Builds an enabled, centered input with a light gray background, red text and 20 px padding
	 * on each side.
	 */
	public static EditText createEditText(FragmentActivity context)
	{
		EditText editText = new EditText(context);
		editText.setBackgroundColor(Color.LTGRAY);
		editText.setTextColor(Color.RED);
		editText.setPadding(20, 20, 20, 20);
		editText.setGravity(Gravity.CENTER);
		editText.setEnabled(true);
		return editText;
	}
	
	public static ArrayAdapter createAdapter(FragmentActivity activity, String[] items)
	{return new ArrayAdapter<String>(activity, R.layout.fallon_adaptor_pattern_item, R.id.TxtListViewItem, items);}
	
	/**
	 * Builds a list dialog in the popup theme with centered rows; a click passes the row index to
	 * listener.
	 */
	public static AlertDialog.Builder createListDialog(Context context, String[] items, DialogInterface.OnClickListener listener)
	{
		final AlertDialog.Builder builder = 
		new AlertDialog.Builder(context, R.style.popupDialogTheme); 
	  ArrayAdapter<String> adapter = AttachmentDialogs.createCenteredAdapter(context);
	  for(String item: items)
		adapter.add(item);
	  builder.setAdapter(adapter, listener);
	  return builder;
	}
	
	
	public static ProgressDialogBuilder createLoadingDialog(Context context)
	{
		ProgressDialogBuilder progressDialog = new ProgressDialogBuilder(context);
	    progressDialog.setMessage(BaseApplication.getResourceString(R.string.str_loading));
	    return progressDialog;
	}
	
	/**
	 * setCancelable(false) stops a back press from dismissing this notice, so its only button,
	 * which cancels through CancelClickListener, closes it.
	 */
	public static AlertDialog.Builder createNoInternetDialog(FragmentActivity activity)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	  builder.setIcon(R.drawable.icon_check)
	  .setTitle(R.string.str_no_connection)
	  .setMessage(R.string.str_please_turn_on_internet)
	  .setCancelable(false);
	  builder.setPositiveButton(R.string.str_close, new CancelClickListener());
		return builder;
	}
	
	/**
	 * Sorts a layout's attachment rows into JSON sections of result. Rows with a visible external
	 * icon carry a JSONObject tag with a name and go into a map keyed by that name. Other rows
	 * either name an entry to drop from webParent or carry a plain tag string that is filed by the
	 * secure icon. Empty sections are left out, and webParent is changed in place.
	 */
	public static JSONObject collectLayoutJson(LinearLayout layout, JSONObject result, String fileParent, String localParent, String liapedParent, JSONObject webParent, String webName)
	{
		JSONObject local = new JSONObject();
		JSONObject web = new JSONObject();
		JSONObject liaped = new JSONObject();
		for(int i = 0; i <= layout.getChildCount() - 1; i++)
		{
			JSONObject child = new JSONObject();
			View view = layout.getChildAt(i);
			ImageView imgStatExternal = (ImageView)view.findViewById(R.id.ImgFileStatExternal);
			if(imgStatExternal != null && imgStatExternal.getVisibility() == View.VISIBLE)
			{
				// The tag must be a JSONObject on external rows. Because the cast makes no copy,
				// removing name below also edits the view's tag itself.
				child = (JSONObject)view.getTag();
				String name = JsonUtils.getString("name", child);
				if(name != null)
				{
					child.remove("name");
					ImageView imgStatSecure = (ImageView)view.findViewById(R.id.ImgFileStatSecure);
					if(imgStatSecure != null && imgStatSecure.getVisibility() == View.VISIBLE)
					child = JsonUtils.put(child, "secure", true);
					liaped = JsonUtils.put(liaped, name, child);
				}
			}
			else
			{
				if(view.getTag() != null)
				{
					child = JsonUtils.toObject(view.getTag());
					String s = view.getTag().toString();
					if(child != null && child.has("name"))
					{
						String name = JsonUtils.getString("name", child);
						if(name != null && webParent != null)
						{
							// Removing names still shown in the layout leaves webParent holding
							// only entries with no matching row.
							if(webParent.has(name))
							webParent.remove(name);
						}
					}
					else
					{
						// Tags without a name are filed by the secure icon: visible goes to local,
						// otherwise to web. Each is stored with the tag string as both key and
						// value.
						ImageView imgStatSecure = (ImageView)view.findViewById(R.id.ImgFileStatSecure);
						if(imgStatSecure != null && imgStatSecure.getVisibility() == View.VISIBLE)
						local = JsonUtils.put(local, s, s);
						else
						web = JsonUtils.put(web, s, s);
					}
				}
			}
		}
		// Section mapping: the named map goes under fileParent as a string, web under localParent,
		// and local under liapedParent.
		if(liaped .length() >= 1)
		result = JsonUtils.put(result, fileParent, liaped.toString()) ;
		if(web.length() >= 1)
		result = JsonUtils.put(result, localParent, web);
		if(local.length() >= 1)
		result = JsonUtils.put(result, liapedParent, local);
		if(webParent != null)
		{
			if(webParent.length() >= 1)
			{
				// Leftover webParent keys are listed under webName as name-to-name pairs, e.g.
				// {"a.png": "a.png"}.
				String[] names = JsonUtils.getKeys(webParent);
				JSONObject webEXC = new JSONObject();
				if(names != null)
				{
					for(String name: names)
					{webEXC = JsonUtils.put(webEXC, name, name);}
				}
				result = JsonUtils.put(result, webName, webEXC);
			}
		}
		return result;
	}
}
