/*
 * Shows contacts from ContactStore as a scrollable list, loaded on a background thread and handed
 * to the UI thread for display. refreshContacts and startSearch each replace searchThread with a
 * new worker, and a worker shows its rows only while it is still that thread, so results of an
 * older query are dropped. Rows are built by a ListLoader through ContactItemFactory, while a
 * loading overlay covers the list until a delay that grows with the result count. Search uses an
 * EditText swapped into the action bar, and the list reloads on every resume and, while resumed,
 * on each sync broadcast. In select mode a tapped contact's code is left in the static
 * selectedValue and the activity finishes.
 */
package raldalia.activities;

import app.attach.AttachmentDialogs;

import a5.ContactStore;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.BaseApplication;
import app.core.BaseActivity;
import app.profile.UserProfile;

import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import java.io.IOException;

import org.json.JSONObject;

import app.core2.SystemUtils;

import app.http.DigitTables;

import app.json.JsonUtils;

public class Contacts extends BaseActivity
{
	/**
	 * Code of the contact tapped in select mode, read after this activity finishes; static so it
	 * outlives the instance, and cleared in onCreate so a value from an earlier launch is not
	 * seen.
	 */
	public static String selectedValue;
	public EditText searchField;
		public FrameLayout actionManagerFrame;
		public LinearLayout contactsHolder;
		public RelativeLayout loadingHolder ;
		public ImageView scrollUpImage ;
		public ScrollView contactListScroll;
	public RelativeLayout searchLayout;
	public ActionBar actionBar;
	public MenuItem searchMenuItem;
	/**
	 * Newest background loader or search; a worker posts its rows only while it is still this
	 * thread, so a slower older query cannot overwrite newer results.
	 */
	public Thread searchThread = null;
	public AttachmentDialogs.ListLoader listLoader = new AttachmentDialogs.ListLoader();
	/**
	 * Receives the tapped row's code outside select mode; when null, such taps do nothing.
	 */
	public ResponseCallback contactSelector;


	/**
	 * Tracks whether the action bar search field holds focus, so onKeyUp can tell that a back key
	 * should close the search.
	 */
	public boolean searchFocused = false;
	@Override
	@SuppressLint("ResourceType")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fallon_activity_contacts);
		Contacts.selectedValue = null;
		Bundle extras = getIntent().getExtras();
		// Only the presence of the SELECT_MODE extra matters; its value is never read.
		if(extras != null && extras.containsKey("SELECT_MODE"))
			selectMode = true;
		actionManagerFrame = this.findViewById(R.id.FrmContactsActionManager);
		contactListScroll = this.findViewById(R.id.Scrl_ContactList);
		contactsHolder = this.findViewById(R.id.LinContactsHolder);
		loadingHolder = this.findViewById(R.id.Rel_loadingHolder);
		scrollUpImage =this.findViewById(R.id.Img_ScrollUpImg);
		ScrollView.OnTouchListener touchListener =new ScrollView.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Skips down events, where the finger has not scrolled yet; returning false lets
				// the ScrollView still handle the touch.
				if(event.getActionMasked()!=MotionEvent.ACTION_DOWN)
				{
					ScrollView sc = contactListScroll;
					int y = sc.getScrollY();
					// The icon shows whenever the list is off the top, e.g. scrollY 350 shows it
					// and 0 hides it.
					scrollUpImage.setVisibility(y!=0?View.VISIBLE:View.INVISIBLE);
				}
				return false;
			}
		};
		contactListScroll.setOnTouchListener(touchListener);
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle("Contacts");
		TextWatcher textWatcher = new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			@Override
			public void afterTextChanged(Editable s)
			{

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Empty text returns early, so clearing the field neither searches nor restores
				// the full list.
				int len = s.length();
				if(len==0)
					return;
				char c = s.charAt(s.length()-1);
				// Enter arrives as a trailing newline: every newline is stripped, the keyboard
				// hidden, and setText re-enters this watcher with the cleaned text, which searches
				// again.
				if(c=='\n')
				{
					String value = s+"";
					value = value.replace(String.valueOf(c),"");
					searchField.setText(value);
					SystemUtils.inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
				}
				// Each change starts a new search that interrupts the previous one, e.g. typing
				// "ann" runs three searches and only the last one's rows are shown.
				startSearch(searchField.getText().toString());
			}
		};
		View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				searchFocused = hasFocus;
			}
		};
		// custom action bar view holding the search field (id 222)
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		EditText text = new EditText(this);
		text.setTextColor(BaseApplication.getAppResources().getColor(android.R.color.white));
		text.setBackgroundResource(android.R.color.transparent);
		text.setGravity(Gravity.CENTER);
		text.setHint(R.string.str_search);
		text.setId(222);
		text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		text.addTextChangedListener(textWatcher);
		text.setOnFocusChangeListener(onFocusChangeListener);
		layout.addView(text);
		searchLayout = layout;
		// Found through the layout by the id set above; the layout reaches the action bar only
		// when search is chosen in onMenuItemSelected.
		searchField = searchLayout.findViewById(222);
	}

	/**
	 * Must run on the UI thread; replaces all rows, dropping messages still queued on the previous
	 * loader's handler so it adds no rows to the new list, then lets a fresh ListLoader build rows
	 * through ContactItemFactory.
	 */
	public final void showContacts(JSONObject contacts)
	{
		contactsHolder.removeAllViews();
		if(listLoader!=null && listLoader.handler!=null)
		{
			listLoader.handler.removeCallbacksAndMessages(null);
		}
		listLoader = new AttachmentDialogs.ListLoader();
		JSONObject[] objects = JsonUtils.toArray(contacts);
		listLoader.setup(objects, contactsHolder, new ContactItemFactory());
		listLoader.startLoading(20);
	}
	/**
	 * Jumps to the top and hides the icon directly, since the touch listener updates it only
	 * during touches.
	 */
	public void ScrollUP(View view)
	{
		ScrollView sc = contactListScroll;
		sc.scrollTo(0, 0);
		scrollUpImage.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onBackPressed()
	{
		// Back first closes the action frame if it is open; only a second press leaves the screen.
		if(actionManagerFrame.getVisibility()==View.VISIBLE)
			actionManagerFrame.setVisibility(View.INVISIBLE);
		else super.onBackPressed();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.fallon_ac_contacts_main_menu, menu);
		// Assumes the search action is the menu's first item; onKeyUp re-shows it through this
		// field.
		searchMenuItem = menu.getItem(0);
		return true;
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {

		// Back while searching closes the search instead of the screen: setDisplayOptions with
		// only SHOW_TITLE drops the custom view and the up flag, so title and up arrow are set
		// again, the search item is re-shown, and the full list reloads over the search results.
		if (searchFocused && keyCode == KeyEvent.KEYCODE_BACK) {
			searchFocused = false;
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle("Contacts");
			searchMenuItem.setVisible(true);
			refreshContacts();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {

		if (item.getItemId() == R.id.action_search_contacts) {
			// Swaps the title for the search field and opens the keyboard; the search item stays
			// hidden until onKeyUp restores it.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(searchLayout);
			searchField.requestFocus();
			SystemUtils.inputMethodManager.showSoftInput(searchField, 0);
			searchMenuItem = item;
			item.setVisible(false);

		} else if (item.getItemId() == R.id.action_add_contacts) {
			// Opens the system editor for a new contact; the list reloads in onResume when the
			// user comes back.
			Intent i = new Intent(Intent.ACTION_INSERT);
			i.setType("vnd.android.cursor.dir/contact");
			startActivity(i);
		} else if (item.getItemId() == android.R.id.home) {

			// The up arrow acts like back: it closes the action frame first, otherwise finishes.
			if (actionManagerFrame.getVisibility() == View.VISIBLE)
				actionManagerFrame.setVisibility(View.INVISIBLE);
			else {
				finish();
			}
		} else return super.onMenuItemSelected(featureId, item);
		return true;
	}

	@Override
	public final void onPause() {
		// The receiver is registered only while resumed; clearing the field lets onResume register
		// a fresh one. Failures while unregistering are ignored.
		if (syncReceiver != null) {
			try {
				this.unregisterReceiver(syncReceiver);
				syncReceiver = null;
			} catch (Exception exp) {
			}
		}
		super.onPause();
	}

	public BroadcastReceiver syncReceiver;

	@Override
	public final void onResume() {
		super.onResume();

		// The null check keeps a receiver from being registered twice.
		if (syncReceiver == null) {
			syncReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Sync broadcasts reload the full list only when the search field lacks focus,
					// so search results stay while the user types.
					if (!searchField.isFocused())
						refreshContacts();
				}
			};
			IntentFilter intentFilter = new IntentFilter("ir.fallon.social.contacts_synced");
			this.registerReceiver(syncReceiver, intentFilter);
		}

		// Reloads on every resume, so changes made while away show up.
		refreshContacts();
	}
	/**
	 * Returns null here, so a long press shows no menu unless a subclass overrides this.
	 */
	public PopupMenu buildContextMenu(View item) {
		return null;
	}

	public final void startSearch(String query)
	{
		// Interrupt only asks the old thread to stop; its late results are still dropped by the
		// thread check in SearchResultRunnable.
		actionManagerFrame.setVisibility(View.INVISIBLE);
		if (searchThread != null && searchThread.isAlive()) {
			searchThread.interrupt();
		}
		searchThread= new Thread(new SearchRunnable(this, query));
		searchThread.start();
	}

	/**
	 * Loads every contact on a new thread that becomes searchThread; the overlay is shown first
	 * from the UI thread, and unlike a search the current rows stay until new ones arrive.
	 */
	public final void refreshContacts()
	{
		actionManagerFrame.setVisibility(View.INVISIBLE);
		if (searchThread != null && searchThread.isAlive()) {
			searchThread.interrupt();
		}

		searchThread =  new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadingHolder.setVisibility(View.VISIBLE);

					}
				});

				final JSONObject results = ContactStore.loadAll();
				final Thread worker = Thread.currentThread();

				// With no results the overlay is hidden without the newest-thread check and the
				// old rows remain.
				if (results == null || results.length() == 0)
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadingHolder.setVisibility(View.INVISIBLE);
						}
					});
				else
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// A newer refresh or search has replaced this worker, so its rows are
							// dropped.
							if (worker != searchThread)
								return;
							showContacts(results);
							// The overlay stays up while rows are built: 20 ms per result, or 1000
							// ms once there are more than 100, e.g. 30 results hide it after 600
							// ms and 150 after 1000 ms.
							int delay = results.length() > 100 ? 1000 : results.length() * 20;

							SystemUtils.mainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									loadingHolder.setVisibility(View.INVISIBLE);
								}
							}, delay);
						}
					});
			}
		});
		searchThread.start();
	}

	/**
	 * In select mode a tap returns the row's code and ends the screen, and rows get no long-press
	 * menu.
	 */
	public boolean selectMode = false;
	/**
	 * Builds one row view per contact JSON for the ListLoader; createView returns null for a
	 * contact missing its name or number.
	 */
	public final class ContactItemFactory extends AttachmentDialogs.ListLoader.ItemCallback
	{


		@Override
		public final View createView(Object object)
		{
			JSONObject contact = (JSONObject) object;

			String name = !contact.has("name") ? null : JsonUtils.getString("name", contact);
			String code = !contact.has("code") ? null : JsonUtils.getString("code", contact);
			String number = !contact.has("number") ? null : JsonUtils.getString("number", contact);
			if(name == null || number == null)
				return null;
			View userView = getLayoutInflater().inflate(R.layout.fallon_view_profile_inline_contacts_small,null);
			String[] persianPhone = DigitTables.persianDigits;
			// Dashes become spaces and a plus is prefixed, e.g. 1-555-0100 becomes +1 555 0100.
			number =  "+" + number.replace("-", " ");
			TextView userNameText = userView.findViewById(R.id.TxtUserName);
			TextView userNumberText = userView.findViewById(R.id.TxtUserNumber);
			ImageView profileImage = userView.findViewById(R.id.ImgUserProfile);
			// A code marks a contact with a profile: the title is the profile name, or a
			// placeholder when none is known, and the stored name moves beside the number.
			if(code!=null)
			{

				UserProfile userProfile = BaseApplication.userProfile;
				String countactName = userProfile.getNameByCode(code);
				if(countactName == null || countactName.length()==0)
					countactName = BaseApplication.getResourceString(R.string.str_no_profile_user);
				userNameText.setText(countactName);
				userNumberText.setText(number + " - " + name);
				userProfile.reloadPicture(code, profileImage,
						userView.findViewById(R.id.PrgProfileImageDownload));
				// The click handlers read the code back from this tag.
				userView.setTag(code);
				userView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// Outside select mode taps are ignored while the loading overlay is
						// visible; an IOException from contactSelector is rethrown unchecked.
						if(selectMode)
						{
							Contacts.selectedValue = v.getTag().toString();
							getContacts().finish();
						}
						else if(contactSelector!=null && loadingHolder.getVisibility()!=View.VISIBLE)
						{
							try
							{
								contactSelector.onResult(v.getTag().toString());
							}
							catch (IOException e) {throw new RuntimeException(e);}
						}

					}
				});
				// Returning true consumes the long press, so the click listener does not also run on
				// release.
				if(!selectMode)
				{
					userView.setOnLongClickListener(new View.OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View v) {
							PopupMenu menu = getContacts().buildContextMenu(v);
							if (menu != null)
								menu.show();
							return true;
						}
					});
				}
			}
			else{
				// Contacts without a code show their own name and number and ignore taps.
				userNameText.setText(name);
				userNumberText.setText(number);
				userView.setTag(number);
				userView.setOnClickListener(new NoOpClickListener());
			}


			return userView;
		}

		@Override
		public final boolean isReady()
		{
			return false;
		}

		@Override
		public final void onFinished()
		{

		}

		/**
		 * Gives the anonymous listeners the enclosing activity, since this inside them is the
		 * listener.
		 */
		final Contacts getContacts() {return  Contacts.this;}
	}
}
