/*
 * Handles the server's cart invoice reply for a PurchaseFragment. When the reply carries an
 * "actual" key, it rebuilds the cart list with one ProductView per valid line item and fills the
 * fragment's amount fields. It also hides address selection when every item is virtual and chooses
 * whether the purchase button, the charge button or both are shown. A reply marked "Purchased"
 * shows a blocking dialog that leaves the screen, and any other reply shows a toast. The callback
 * only works through the public views and flags of the fragment it was built with, so those views
 * must be bound before the reply arrives.
 */
package commerce;

import app.core.BaseApplication;
import app.core.Downloader;
import app.attach.AttachmentDialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import java.io.IOException;

import org.json.JSONObject;


import app.http.FormatUtils;

import app.json.JsonUtils;

public final class CartCheckCallback extends ResponseCallback
{
	/**
	 * Fragment whose views and flags this callback fills; it is set once in the constructor.
	 */
	public final PurchaseFragment fragment;
	
	public CartCheckCallback(PurchaseFragment fragment, FragmentActivity a){super(a); this.fragment = fragment;}
	
	@Override
	public final void onResult(String txt) throws IOException
	{
		// The presence of the "actual" key marks a usable invoice; a null parse result falls
		// through to the failure toast at the end.
		JSONObject actualRslt = Downloader.parseJson(txt);
		if(actualRslt != null && actualRslt.has("actual"))
		{
			JSONObject purchaseCart = JsonUtils.getObject("cart", actualRslt);
			final String chargeAmount = JsonUtils.getString("charge", actualRslt);
			
			// A missing cart object returns before anything is cleared, so the rows and buttons
			// from an earlier check stay as they were.
			if(purchaseCart == null)
			{
				BaseApplication.showToastMessage("Cart is Empty !");
				return;
			}
			
			View cartItemView;
			// Clearing first keeps repeated checks, such as after a coupon or a charge, from
			// stacking duplicate rows.
			fragment.cartItemsHolder.removeAllViews();
			
			// Each key of the cart object is an item code whose value holds that item's details
			// and counts.
			String[] codes = JsonUtils.getKeys(purchaseCart);
			if(codes != null){
				// The label and the currency sign are read once, outside the loop, and reused for
				// every row.
				String payableAmountStr = BaseApplication.getResourceString(R.string.str_payable_amount);
				payableAmountStr += " : ";
				String tomanSign = BaseApplication.getResourceString(R.string.sign_toman);
				for(String itemCode : codes)
				{
					JSONObject item = JsonUtils.getObject(itemCode, purchaseCart);
					int count = JsonUtils.getInt("purchase_count", item);
					int price = JsonUtils.getInt("pay_price", item);
					
					// A missing item, a price of -1 or a count of zero or less skips the row, so
					// such entries are neither shown nor counted by the empty check below.
					if(item != null && price != -1 && count > 0)
					{
						ProductView itemView = new ProductView(fragment.getActivity());
						itemView.countMode = true;
						itemView.bindPost(item, false, false);
						LinearLayout extraIntelHolder = (LinearLayout)itemView.findViewById(R.id.LinExtraProductIntel);
						
						// The row total is count times price: 3 items at 12000 give "36000" before
						// formatting, and the currency sign is appended after it.
						String payableAmount = payableAmountStr + FormatUtils.formatNumber
								(
									"" + (count * price)
								);
						payableAmount += " " + tomanSign;
						
						TextView amountView = (TextView)View.inflate(fragment.getActivity(), R.layout.fallon_view_widget_textview, null);
						if(payableAmount != null)
							amountView.setText(payableAmount);
						extraIntelHolder.addView(amountView);
						
						fragment.cartItemsHolder.addView(itemView);
					}
				}
				
				// If every entry was skipped, the holder is still empty, so the empty-cart view is
				// shown and purchase is disabled.
				if(fragment.cartItemsHolder.getChildCount() == 0)
				{
					cartItemView = AttachmentDialogs.createNoPostErrorView(fragment.getActivity(), R.string.str_shopping_cart_empty);
					fragment.cartItemsHolder.addView(cartItemView);
					fragment.purchaseButton.setEnabled(false);
				}
			}
			else
			{
				cartItemView = AttachmentDialogs.createNoPostErrorView(fragment.getActivity(), R.string.str_shopping_cart_empty);
				fragment.cartItemsHolder.addView(cartItemView);
				fragment.purchaseButton.setEnabled(false);
			}
			
			// The cart counts as virtual-only when the server's virtual count equals the number of
			// cart keys, e.g. 2 virtual of 2 keys; keys skipped above still count toward this
			// total.
			int virtualCount = JsonUtils.getInt("virtual", actualRslt);
			int itemsCount = purchaseCart.length();
			fragment.virtualOnly = (virtualCount == itemsCount);
			
			boolean onsiteAcceptable = JsonUtils.getBoolean("onsite", actualRslt);
			String total = JsonUtils.getString("actual", actualRslt);
			String discount = JsonUtils.getString("discount", actualRslt);
			String couponOff = JsonUtils.getString("coupon", actualRslt);
			String price = JsonUtils.getString("price", actualRslt);
			
			fragment.totalAmountView.setText(total);
			fragment.offAmountView.setText(discount);
			fragment.couponOffView.setText(couponOff);
			fragment.payableAmountView.setText(price);
			// Credit comes from the locally cached user profile, not from this reply, and shows
			// "0" when absent.
			String goldPrice = JsonUtils.getString("gold", BaseApplication.userProfile.userIntel);
			fragment.creditAmountView.setText(goldPrice != null ? goldPrice : "0");
			fragment.chargeAmountView.setText(chargeAmount != null ? chargeAmount : "0");
			
			// For virtual-only carts the address button is hidden. executePurchase asks for an
			// address only while that button is visible, so these carts can be bought without one.
			if(fragment.virtualOnly)
			{
				fragment.addressHolder.removeAllViews();
				View errorView = AttachmentDialogs.createErrorView
						(
							fragment.getActivity(),
							BaseApplication.getResourceString(R.string.str_no_address_required),
							BaseApplication.getResourceString(R.string.str_all_items_are_virtual)
						);
				fragment.addressHolder.addView(errorView);
				fragment.selectAddressButton.setVisibility(View.INVISIBLE);
				fragment.selectAddressButton.setEnabled(false);
			}
			
			// A non-null charge amount means a charge is offered. Carts with any virtual item get
			// charge only, onsite-acceptable carts get both buttons, and all others get charge
			// only. Without a charge amount, only purchase is shown.
			if(chargeAmount != null)
			{
				if(virtualCount >= 1)
				{
					fragment.purchaseButton.setVisibility(View.GONE);
					fragment.purchaseButton.setEnabled(false);
					fragment.chargeButton.setVisibility(View.VISIBLE);
					fragment.chargeButton.setEnabled(true);
					fragment.chargeButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							fragment.startCharge(chargeAmount);
						}
					});
				}
				else if(onsiteAcceptable)
				{
					// executePurchase reads this tag and sends the onsite flag when it is set.
					fragment.purchaseButton.setTag("onsite");
					fragment.purchaseButton.setVisibility(View.VISIBLE);
					fragment.purchaseButton.setEnabled(true);
					fragment.purchaseButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							fragment.executePurchase();
						}
					});
					
					fragment.chargeButton.setVisibility(View.VISIBLE);
					fragment.chargeButton.setEnabled(true);
					fragment.chargeButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							fragment.startCharge(chargeAmount);
						}
					});
				}
				else
				{
					fragment.purchaseButton.setVisibility(View.GONE);
					fragment.purchaseButton.setEnabled(false);
					fragment.chargeButton.setVisibility(View.VISIBLE);
					fragment.chargeButton.setEnabled(true);
					fragment.chargeButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							fragment.startCharge(chargeAmount);
						}
					});
				}
			}
			else
			{
				// With no charge amount, purchase is enabled and the charge button is removed from
				// the layout.
				fragment.purchaseButton.setVisibility(View.VISIBLE);
				fragment.purchaseButton.setEnabled(true);
				fragment.purchaseButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						fragment.executePurchase();
					}
				});
				fragment.chargeButton.setVisibility(View.GONE);
				fragment.chargeButton.setEnabled(false);
			}
		}
		else if(actualRslt != null && actualRslt.has("Purchased"))
		{
			// The dialog cannot be cancelled, so its only way out is OK, which presses back and
			// leaves the screen.
			AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.getActivity());
            dialog.setIcon(android.R.drawable.ic_menu_help);
            dialog.setTitle("Item Accessible");
            dialog.setMessage("Item(s) is Already Purchased");
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
			{
                public void onClick(DialogInterface dialog, int item)
                {
                	fragment.getActivity().onBackPressed();
                }
            });
            dialog.create().show();
		}
		else
		{
			// This fallback is used when the reply has no "message" key or its value cannot be
			// read as a string.
			String failedMessage = "Facture Check Failed";
			if(actualRslt != null && actualRslt.has("message"))
				failedMessage = JsonUtils.getString("message", actualRslt);
			
			BaseApplication.showToastMessage(failedMessage != null ? failedMessage : "Facture Check Failed");
		}
	}

	/**
	 * Binary responses are ignored by this callback.
	 */
	@Override
	public final void onBytes(byte[] data){}
}
