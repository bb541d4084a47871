/*
 * Base screen for commerce pages. On create it redirects to Launcher if the application is not
 * initialised; otherwise it shows the fragment the subclass builds. While in the foreground it
 * listens for sync and subject-update broadcasts and forwards them to the abstract hooks onSynced
 * and onSubjectsUpdated. It also hands the shared commerce store and dialog helper to the base
 * activity and turns stored paths into display text.
 */
package commerce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import raldalia.activities.Launcher;

import app.core.BaseApplication;
import app.core.BaseFragment;
import app.core.BaseFragmentActivity;
import app.core.ExamExporter;
import app.core.ItemBase;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

public abstract class BaseCommerceActivity extends BaseFragmentActivity {

public static String lastSubject;
public static boolean synced;
public BroadcastReceiver syncReceiver3;
public BroadcastReceiver subjectsReceiver;
public static boolean loading;
public static boolean offline;
public static boolean inCart;

public abstract BaseFragment createAdapter();

@Override
public String buildMessage(String path, String cbcPath, JSONObject post) {
	String path2 = path;
	if (cbcPath!=null)
		path2 = cbcPath;
	final String discussion = ItemBase.getCode(post);
	if (discussion==null)
		return path2;
	path2 = path2.replace(discussion + "__", "");
	String discussion2 = ItemBase.getDiscussion(post);
	if (discussion2 == null)
		return path2;
	path2 = path2.replace(discussion2 + "__", "");
	return path2;
}

@Override
public final String formatText(String cbcPath, String plainText, String discuss) {
	final JSONObject post = BaseApplication.commerceStore.readRecord(discuss);
	// plainText is passed in the override position, so it wins over cbcPath whenever it is
	// non-null.
	return buildMessage(cbcPath, plainText, post);
}

@Override
public final ExamExporter getListAdapter() {
	return BaseApplication.dialogHelper;
}

@Override
public final ItemBase getNavigationModel() {
	return BaseApplication.commerceStore;
}

public abstract void onSynced();

public abstract void onSubjectsUpdated();

@Override
public void onCreate(Bundle savedInstanceState) {
	if (BaseApplication.initialized == false) {
		super.onCreate(savedInstanceState);
		final Intent i = new Intent(this, Launcher.class);
		// The extra's key is this class's toString. finish then removes this activity, so
		// returning from Launcher does not land here.
		i.putExtra(BaseCommerceActivity.class.toString(), true);
		startActivity(i);
		finish();
	} else {
		super.onCreate(savedInstanceState);
		if (fragmentContainer == null)
			app.core2.BaseApplication.showToastMessage(app.core2.BaseApplication.getResourceString(R.string.messenger_router_not_suitable));
		else
			showFragment(createAdapter());
	}
}

@Override
public final void onPause() {
	if (syncReceiver3 != null) {
		try {
			unregisterReceiver(syncReceiver3);
			// Cleared only after a successful unregister, so that onResume builds and registers a
			// fresh receiver.
			syncReceiver3 = null;
		} catch (Exception e) {

		}
	}
	if (subjectsReceiver != null) {
		try {
			unregisterReceiver(subjectsReceiver);
			subjectsReceiver = null;
		} catch (Exception e) {

		}
	}
	// The entry flags (synced, offline, inCart) are set by whoever starts this activity and hold
	// for that visit only.
	if (isFinishing()) {
		synced = false;
		offline = false;
		inCart = false;
	}
	super.onPause();
}

@Override
public final void onResume() {
	if (syncReceiver3 == null) {
		syncReceiver3 = new BroadcastReceiver() {
			@Override
			public final void onReceive(Context context, Intent intent) {
				// Consumes an ordered broadcast, so receivers of lower priority do not also
				// receive it.
				if (isOrderedBroadcast())
					abortBroadcast();
				onSynced();
			}
		};
		registerReceiver(syncReceiver3, new IntentFilter("ir.fallon.Commerce.synced"));
	}
	if (subjectsReceiver == null) {
		subjectsReceiver = new BroadcastReceiver() {
			@Override
			public final void onReceive(Context context, Intent intent) {
				if (isOrderedBroadcast())
					abortBroadcast();
				onSubjectsUpdated();
			}
		};
		registerReceiver(subjectsReceiver, new IntentFilter("ir.fallon.Commerce.subjectsupdate"));
	}
	super.onResume();
}

public void showGoingTo(String cbc) {
	app.core2.BaseApplication.showToastMessage("Going To Show : " + cbc);
}



}
