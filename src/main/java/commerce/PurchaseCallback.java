/*
 * Handles the reply to a cart execute request sent by PurchaseFragment. A reply with an "execute"
 * tracking code starts a sync and empties the named cart. It then shows either a success dialog
 * that closes the activity, for virtual-only carts, or the tracking-code panel. Any other reply
 * toasts the server message or a fallback and re-enables the purchase button.
 */
package commerce;

import raldalia.SyncService;

import app.core.BaseApplication;
import app.core.Downloader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;


import app.json.JsonUtils;

public final class PurchaseCallback extends ResponseCallback
{
	public final PurchaseFragment fragment;
	
	public PurchaseCallback(PurchaseFragment fragment, FragmentActivity act){super(act); this.fragment = fragment;}
	
	@Override
	public final void onResult(String txt)
	{
		JSONObject executeResult = Downloader.parseJson(txt);
		String trackingCode = JsonUtils.getString("execute", executeResult);
		if(trackingCode != null)
		{
			SyncService.runUpdate(new SyncCallback(fragment.getActivity()));
			if(PurchaseFragment.cartName != null)
				BaseApplication.commerceStore.saveCart(PurchaseFragment.cartName, "");
				
			if(fragment.virtualOnly)
			{
				// The flag is reset before the dialog so a later check starts from non-virtual.
				fragment.virtualOnly = false;
				
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity());
				dialogBuilder.setIcon(R.drawable.icon_check);
				dialogBuilder.setTitle(R.string.str_purchase_report);
				dialogBuilder.setMessage(R.string.str_purchase_exec_successful);
				dialogBuilder.setPositiveButton
				(
					R.string.str_ok,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							fragment.getActivity().finish();
						}
					}
				);
				dialogBuilder.create().show();
			}
			else
			{
				fragment.trackingCodeEdit.setText(trackingCode);
				fragment.purchaseExecutedView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			String message = JsonUtils.getString("message", executeResult);
			if(message == null)
				message = "System Error : Purchase Failed";
			
			fragment.purchaseButton.setEnabled(true);
			BaseApplication.showToastMessage(message);
		}
		// The flag is cleared on every outcome so executePurchase accepts a new attempt.
		fragment.purchasing = false;
	}

	@Override
	public final void onBytes(byte[] data){}
}
