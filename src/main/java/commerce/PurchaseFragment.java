/*
 * Purchase screen showing the cart, delivery address, coupon, totals and the purchase and charge
 * buttons. setupViews binds the views and sends the first invoice check after 500 ms. checkCoupon
 * posts the coupon to the invoice endpoint, and CartCheckCallback fills the views and wires the
 * buttons. executePurchase sends the execute request handled by PurchaseCallback, while
 * startCharge opens a charge URL; on the next resume after a charge, the account is synced and the
 * invoice is checked again. The purchasing and chargeInProgress flags keep a second request from
 * starting while one is pending.
 */
package commerce;

import app.profile.ProfileApi;
import address.AddressSelectActivity;
import app.core.BaseApplication;
import app.core.BaseFragment;
import app.core.Downloader;
import app.http.FileStorage;
import app.attach.JsonResultTask;
import app.attach.AppUtils;
import app.attach.CompatUtils;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.core2.SystemUtils;

import app.http.FormatUtils;
import app.http.ProgressDialogBuilder;

import app.json.JsonUtils;

public class PurchaseFragment extends BaseFragment
{
	/**
	 * Static and shared by every instance; checkCoupon sets it to "Default" when null, and
	 * PurchaseCallback empties the cart stored under it.
	 */
	public static String cartName;
	
	public LinearLayout cartItemsHolder;
	public LinearLayout addressHolder;
	public Button selectAddressButton;
	
	public EditText couponEdit;
	public TextView totalAmountView;
	public TextView offAmountView;
	public TextView couponOffView;
	public TextView payableAmountView;
	public TextView creditAmountView;
	public TextView chargeAmountView;
	public Button purchaseButton;
	public Button chargeButton;
	public ImageButton checkCouponButton;
	
	public RelativeLayout purchaseExecutedView;
	public EditText trackingCodeEdit;
	
	/**
	 * Set by CartCheckCallback when all cart items are virtual; PurchaseCallback reads it to
	 * choose the success dialog.
	 */
	public boolean virtualOnly = false;

	/**
	 * Set when the charge page is opened and cleared on the next resume, which then rechecks the
	 * invoice.
	 */
	public boolean chargeInProgress = false;
	public boolean purchasing = false;
	
	@Override
	public final void onResume()
	{
		super.onResume();
		// The selected address code is looked up in the encrypted address list. A null list or a
		// missing code passes null details to buildAddressView, and only a non-null view replaces
		// the holder's contents.
		if(AddressSelectActivity.selectedAddress != null)
		{
			String addressCode = AddressSelectActivity.selectedAddress;
			JSONObject adList = JsonUtils.parseObject(BaseApplication.fileStorage.readEncryptedFile("ad_list.xson"));
			JSONObject addressIntel = adList == null ? null : JsonUtils.getObject(addressCode, adList);
			View address  = AddressSelectActivity.buildAddressView
					(
						getLayoutInflater().inflate(R.layout.fallon_view_address_pattern, null),
						addressIntel, false
					);
			if(address != null)
			{
				addressHolder.removeAllViews();
				addressHolder.addView(address);
			}
		}
		if(chargeInProgress)
		{
			chargeInProgress = false;
			ProfileApi.syncAccount();
			// The invoice is checked again 400 ms after the account sync call is made.
			SystemUtils.mainHandler.postDelayed(new Runnable(){public void run(){checkCoupon();}}, 400);
		}
	}
	
	@Override
	public final int getLayoutResId(){return R.layout.fallon_com_commerce_fragment_purchaser;}
	
	@Override
	public void setupViews()
	{
		cartItemsHolder = (LinearLayout)findView(R.id.LinCartItemsHolder);
		addressHolder = (LinearLayout)findView(R.id.LinAddressHolder);
		selectAddressButton = (Button)findView(R.id.BtnSelectAddress);
		selectAddressButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(getActivity(), AddressSelectActivity.class);
				i.putExtra("SELECT_MODE", true);
				getActivity().startActivity(i);
			}
		});
		
		totalAmountView = (TextView)findView(R.id.TxtTotalAmount);
		offAmountView = (TextView)findView(R.id.TxtOffAmount);
		couponOffView = (TextView)findView(R.id.TxtCouponOffAmount);
		payableAmountView = (TextView)findView(R.id.TxtPayableAmount);
		creditAmountView = (TextView)findView(R.id.TxtCreditAmount);
		chargeAmountView = (TextView)findView(R.id.TxtChargeAmount);
		couponEdit = (EditText)findView(R.id.ETxtCoupon);
		couponEdit.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				int strLen = couponEdit.getText().length();
				// Coupon check is enabled from 5 characters: "AB12" keeps it disabled and "AB123"
				// enables it.
				checkCouponButton.setEnabled(strLen >= 5);
			}
			
			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		});
		
		purchaseButton = (Button)findView(R.id.BtnPurchaser);
		// Purchase stays disabled until CartCheckCallback enables it for a valid invoice.
		purchaseButton.setEnabled(false);
		chargeButton = (Button)findView(R.id.BtnCharger);
		checkCouponButton = (ImageButton)findView(R.id.ImgBtnCheckCoupon);
		checkCouponButton.setEnabled(false);
		checkCouponButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				checkCoupon();
			}
		});
		
		purchaseExecutedView = (RelativeLayout)findView(R.id.RelPurchaseExecutedView);
		trackingCodeEdit = (EditText)findView(R.id.EdText_FactureTrakingCode);
		
		Button copyCodeButton = (Button)findView(R.id.BtnCopyFactureTrackingCode);
		copyCodeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String code = trackingCodeEdit.getText().toString();
				if(code == null || code.length() == 0)
				{
					BaseApplication.showToastMessage("No Tracking Code !");
				}
				else
				{
					SystemUtils.copyToClipboard("Purchase Tracking Code", code);
					BaseApplication.toastRes(R.string.str_tracking_code_copyed);
				}
			}
		});
		
		// The first invoice check runs 500 ms after setup with whatever coupon text is present.
		SystemUtils.mainHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				checkCoupon();
			}
		}, 500);
	}

	public final void checkCoupon()
	{
		// The coupon text is sent even when empty, so this call also serves as the plain invoice
		// refresh.
		final String couponCode = couponEdit.getText().toString();
		
		ProgressDialogBuilder dialogBuilder = new ProgressDialogBuilder(getActivity());
		dialogBuilder.cancelable = false;
		if(cartName == null)
			cartName = "Default";
		
		String path = CommerceApi.getCommerceUrl("user/cart/facture");
		JSONObject params = JsonUtils.put(new JSONObject(), "facture_coupon", couponCode);
		
		CartCheckCallback cartCheckCallback = new CartCheckCallback(this, getActivity());
		JsonResultTask asyncTask = Downloader.createTask(cartCheckCallback);
		asyncTask.setBodyParams(params);
		asyncTask.progressDialog = dialogBuilder;
		asyncTask.execute(path);
	}
	
	public final void startCharge(String chargeAmount)
	{
		// A repeat call is ignored while a charge is pending.
		if(chargeInProgress)
			return;

		chargeInProgress = true;
		
		// The resulting path is "user/credit/charge/remote/amount:<amount>/app_package:<package
		// name>/auc:<user code>". It is then made into a full URL and passed to openUrl.
		String path = CompatUtils.newStringBuilderWith
				(
					CompatUtils.newStringBuilderWith
					(
						AppUtils.concat2("user/credit/charge/remote/amount:", chargeAmount),
						"/app_package:"
					)
					.append(BaseApplication.getAppContext().getPackageName()).toString(),
					"/auc:"
				)
				.append(BaseApplication.userProfile.getCode())
				.toString();
		String fullPath = Downloader.buildUrl(path);
		FormatUtils.openUrl(getActivity(), fullPath);
	}
	
	public final void executePurchase()
	{
		if(purchasing)
			return;
		
		purchasing = true;
		
		final String couponCode = couponEdit.getText().toString();
		boolean onsite = false;
		String path = "user/cart/execute";
		
		// The onsite flag is set when the button tag reads "onsite" in any case; CartCheckCallback
		// sets that tag.
		Object purchaseTag = purchaseButton.getTag();
		if(purchaseTag != null && purchaseButton.getTag().toString().toLowerCase().equals("onsite"))
			onsite = true;
		
		String address = null;
		// An address is only required while the select button is visible. The tag text of the
		// first view in the address holder is sent as the address; without one, the flag is reset
		// and a toast is shown.
		if(selectAddressButton.getVisibility() == View.VISIBLE)
		{
			View selectedAddress = addressHolder.getChildAt(0);
			if(selectedAddress != null && selectedAddress.getTag() != null)
				address = selectedAddress.getTag().toString();
			else
			{
				purchasing = false;
				BaseApplication.showToastMessage("Address Required !");
				return;
			}
		}
		
		ProgressDialogBuilder dialogBuilder = new ProgressDialogBuilder(getActivity());
		dialogBuilder.cancelable = false;
		dialogBuilder.setMessageResource(R.string.str_purchase_executing);
		// Purchase stays disabled during the request; PurchaseCallback re-enables it only on
		// failure.
		purchaseButton.setEnabled(false);
		
		String url = CommerceApi.getCommerceUrl(path);
		
		JSONObject params = new JSONObject();
		if(onsite)
			params = JsonUtils.put(params, "facture_onsite", 1);
		if(address != null)
			params = JsonUtils.put(params, "facture_address", address);
		if(params != null)
			params = JsonUtils.put(params, "facture_coupon", couponCode);
		
		PurchaseCallback purchaseCallback = new PurchaseCallback(this, getActivity());
		JsonResultTask asyncTask = Downloader.createTask(purchaseCallback);
		asyncTask.setBodyParams(params);
		asyncTask.progressDialog = dialogBuilder;
		asyncTask.execute(url);
	}
}
