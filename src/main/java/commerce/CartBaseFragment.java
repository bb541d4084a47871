/*
 * Shows the shopping cart stored in commerceStore as ProductView rows and syncs it to the server
 * whenever a cart-changed broadcast arrives. onResume registers the receiver and sends one
 * broadcast itself, marked "noDialog", which starts a sync right away; onPause unregisters it.
 * Each broadcast stamps lastChangeTime and starts a CartSyncTask whose token must still match that
 * stamp when it runs, so a newer change supersedes older tasks. Dialog syncs first count down
 * three seconds in the action bar, reposting themselves each second, and every sync reply redraws
 * the list through loadCartItems.
 */
package commerce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import app.attach.ItemsDatabase;
import app.attach.JsonResultTask;
import app.attach.AttachmentDialogs;
import app.net.ResponseCallback;
import app.core.BaseApplication;
import app.core.BaseFragment;
import app.core.Downloader;
import app.core2.SystemUtils;
import app.http.ProgressDialogBuilder;

import ir.apgol.teachmebank.R;

import java.io.IOException;

import app.json.JsonUtils;

import org.json.JSONObject;

public abstract class CartBaseFragment extends BaseFragment {
	public BroadcastReceiver cartReceiver = null;
	
	public LinearLayout productHolder;
	public Button purchaseButton;
	
	public JSONObject cartData;

	@Override
	public final int getLayoutResId() {
		return R.layout.fallon_com_commerce_fragment_cart_viewer;
	}
	
	@Override
	public final void setupViews() {
		productHolder = (LinearLayout) findView(R.id.LinProductHolder);
		
		purchaseButton = (Button) findView(R.id.BtnGoPurchaser);
		// Offline taps only toast; otherwise the purchaser preview opens when the current fragment
		// is a CommerceBaseActivity, else the synced flag is set and the activity's adapter is
		// shown.
		purchaseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SystemUtils.isNetworkConnected())
					BaseApplication.toastRes(R.string.str_please_turn_on_internet);
				else {
					BaseCommerceActivity activity = (BaseCommerceActivity) getActivity();
					BaseFragment fragment = activity.getCurrentFragment();
					
					if (fragment instanceof CommerceBaseActivity) {		
						CommerceBaseActivity commerceActivity = (CommerceBaseActivity) fragment;
							commerceActivity.showPreviewFragment(commerceActivity.createPurchaserFragment(), "purchaser_view");
					} else {
						BaseCommerceActivity.synced = true;
							activity.showFragment(activity.createAdapter());
					}
					
					activity.getActionBar().setTitle(R.string.str_checkout_cart);
				}
			}
		});
		
		// A loading view fills the holder until loadCartItems runs from onResume.
		View view = getInflater().inflate(R.layout.fallon_view_loading, null);
		
		productHolder.removeAllViews();
		productHolder.addView(view);
		
		// Tokens are current times in seconds and never -1, so no pending sync task matches until
		// the next broadcast.
		lastChangeTime = -1;
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		
		if (cartReceiver != null) {
			unregisterReceiverCompat(cartReceiver);
			// Clearing the field lets onResume register a fresh receiver on the next resume.
			cartReceiver = null;
		}
	}
	
	@Override
	public final void onResume() {
		// The receiver is registered only once while resumed; onPause() unregisters it and clears the
		// field.
		if (cartReceiver == null) {
			// Create Broadcast Listener
			cartReceiver = new BroadcastReceiver(){
				@Override
				public void onReceive(Context context, Intent intent) {
					lastChangeTime = SystemUtils.currentTimeSeconds();
						CartSyncTask task = new CartSyncTask();
							task.token = lastChangeTime;
							task.showDialog = !intent.hasExtra("noDialog");
							// The current title is saved so a dialog sync can restore it after the
							// countdown text.
							task.title = getActivity().getActionBar().getTitle().toString();
						task.run();
				}
			};
		
			registerReceiverCompat(cartReceiver, new IntentFilter("ir.raldaLia.commerce.cart.changed"));
			// The "noDialog" extra makes this first sync skip the countdown and progress dialog;
			// setting the package limits delivery to this app.
			Intent firstIntent = new Intent("ir.raldaLia.commerce.cart.changed").putExtra("noDialog", 1);
			if (firstIntent.getPackage() == null)
				firstIntent.setPackage(getActivity().getPackageName());
			getActivity().sendBroadcast(firstIntent);
		}
		
		super.onResume();
			// onResume cannot declare IOException, so a cart read failure is rethrown unchecked.
			try { loadCartItems(); }
			catch (IOException e) {
				throw new RuntimeException(e);
			}
	}
	
	public final void loadCartItems() throws IOException {
		productHolder.removeAllViews();
			this.cartData = BaseApplication.commerceStore.readCart();
		// The cart maps item codes to counts; a null cart or one without keys shows the empty-cart
		// view and disables purchasing.
		String[] keys = JsonUtils.getKeys(cartData);
		
		if (cartData == null || keys == null) {
			View noPostError = AttachmentDialogs.createNoPostErrorView(getActivity(), R.string.str_shopping_cart_empty);
			productHolder.addView(noPostError);
			
			purchaseButton.setEnabled(false);
			
			return;
		}
		for (String key : keys) {
			JSONObject data = null;
			if (key != null)
				data = BaseApplication.commerceStore.database.findItem(null, ItemsDatabase.codeEquals(key));
			int count = JsonUtils.getInt(key, cartData);
			
			// Only codes found in the local item database with a count above zero get a row; for
			// example a count of 0 is skipped.
			if (key != null && data != null && count > 0) {
				ProductView product = new ProductView(getActivity(), data);
					productHolder.addView(product);
			}
		}
		
		// The cart can have keys yet yield no row after filtering, so emptiness is checked again.
		if (productHolder.getChildCount() == 0) {
			View noPostError = AttachmentDialogs.createNoPostErrorView(getActivity(), R.string.str_shopping_cart_empty);
			productHolder.addView(noPostError);
			
			purchaseButton.setEnabled(false);
		}
	}
	
	// Time of the last cart change; only the newest sync task proceeds
	public long lastChangeTime = -1;
	
	public final class CartSyncTask implements Runnable {
		public long token;
		public boolean showDialog = true;
		public String title;
		
		@Override
		public void run() {
			// A newer broadcast has changed lastChangeTime, so this older task stops and the newer
			// one carries on.
			if (token != lastChangeTime)
				return;
			
			// Elapsed seconds since the change: a change at 100 runs at 100 ("3s"), 101 ("2s"),
			// 102 ("1s") and syncs at 103; a new change at 101 restamps and the old task stops on
			// its next run.
			long time = SystemUtils.currentTimeSeconds() - token;
			
			if (showDialog) {
				if (time == 0) {
					getActivity().getActionBar().setTitle("3s");
					SystemUtils.mainHandler.postDelayed(this, 1000);
					return;
				} else if (time == 1) {
					getActivity().getActionBar().setTitle("2s");
					SystemUtils.mainHandler.postDelayed(this, 1000);
					return;
				} else if (time == 2) {
					getActivity().getActionBar().setTitle("1s");
					SystemUtils.mainHandler.postDelayed(this, 1000);
					return;
				}
			}
			
			// Only onJson acts, reloading the cart rows once the sync reply arrives.
			ResponseCallback callback = new ResponseCallback() {
				@Override
				public void onResult(String data) {}

				@Override
				public void onJson(JSONObject response) throws IOException {
					loadCartItems();
				}

				@Override
				public void onBytes(byte[] data) {}
			};
			
			String url = CommerceApi.getCommerceUrl("User/Cart/Sync");
			JSONObject json = BaseApplication.commerceStore.readCart();
			// The cart is wrapped under "items[]" and sent as the request body; a null cart sends
			// no body.
			JSONObject children = json != null ? JsonUtils.wrap(json, "items[]") : null;
			
			ProgressDialogBuilder dialog = new ProgressDialogBuilder(getActivity());
				dialog.setMessage("Syncing Cart Items");
			JsonResultTask task = Downloader.createTask(new CartSyncCallback(callback));
			task.setBodyParams(children);
			
			// Only dialog syncs get the progress dialog and restore the title replaced by the
			// countdown.
			if (showDialog) {
				task.progressDialog = dialog;
				getActivity().getActionBar().setTitle(title);
			}
			
			task.execute(url);
		}
		
	}
}
