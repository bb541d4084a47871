/*
 * Card view for one product post. bindView fills in the name, discount, list price and discounted
 * price, and the thumbnail, then sets up the purchase area from the item's cart count in the
 * commerce store. In normal mode that area is either a buy click target or, once the item is in
 * the cart, a number picker whose changes are written back to the cart. When the picker reaches
 * its empty limit, a delayed runnable puts the purchase button layout back. In count mode the area
 * shows a read-only count label instead.
 */
package commerce;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.attach.ItemsDatabase;
import app.core.BaseApplication;
import app.core.BaseFragmentActivity;
import app.core.ItemBase;
import app.core2.SystemUtils;
import app.http.FormatUtils;
import app.json.JsonUtils;
import app.messenger.post.NumberPicker2;
import app.messenger.post.NumberPicker2.OnValueChangedListener;
import app.messenger.post.PostView;
import app.post.ui.QuestionViewFactory;

import ir.apgol.teachmebank.R;

import java.io.IOException;

import org.json.JSONObject;

public final class ProductView extends QuestionViewFactory {


/**
 * Must be set before bindView; it swaps the buying controls for a count label and skips the item
 * click listener.
 */
public boolean countMode = false;
public LinearLayout purchaseHolder;

public final NumberPicker2 createNumberPicker(int number, int maxCount) {
	final NumberPicker2 picker = new NumberPicker2(getContext());
	// A maxCount below 1 sets no maximum; otherwise the start value is clamped, e.g. 3 with
	// maxCount 1 starts at 1.
	if (maxCount >= 1) {
		picker.setMaxCount(maxCount);
		if (number > maxCount)
			number = maxCount;
	}
	picker.setNumber(number);
	picker.setOnChangedRunnable(new OnValueChangedListener() {
		public final void onValueChanged(NumberPicker2 picker) {
			final CommerceSync ih = BaseApplication.commerceStore;
			final PostView pv = ProductView.this;
			final String code = pv.postCode;
			final JSONObject o = ih.readCart();
			// -1 when there is no cart, so any picker value then counts as a change; an unchanged
			// value skips the write.
			final int number = (o == null ? -1 : JsonUtils.getInt(code, o));
			final int m = picker.getNumber();
			if (number == m)
				return;
			ih.setItemCount(pv.postCode, m);
		}
	});
	// when the picker runs empty, the purchase button takes its place again
	final ShowPurchaseListener emptyListener = new ShowPurchaseListener(this);
	picker.limitText = "0";
	picker.limitListener = emptyListener;
	return picker;
}

public final class ShowPurchaseListener implements OnValueChangedListener {
	final ProductView productView;

	public ShowPurchaseListener(ProductView productView) {
		this.productView = productView;
	}

	@Override
	public final void onValueChanged(NumberPicker2 picker) {
		// Runs the view swap later on the main handler, 200 ms after the picker's callback
		// returns.
		SystemUtils.mainHandler.postDelayed(new ShowPurchaseButtonRunnable(this), 200);
	}

	public final class ShowPurchaseButtonRunnable implements Runnable {
		final ShowPurchaseListener listener;

		public ShowPurchaseButtonRunnable(ShowPurchaseListener showPurchaseListener) {
			this.listener = showPurchaseListener;
		}

		@Override
		public final void run() {
		final ProductView pv = listener.productView;
		pv.purchaseHolder.removeAllViews();
		final View v = View.inflate(pv.purchaseHolder.getContext(), R.layout.fallon_com_commerce_view_purchase_button, null);
		pv.purchaseHolder.addView(v);
		}
	}

	
	
}

public ProductView(androidx.fragment.app.FragmentActivity context) {
		super(context);
	}

	public ProductView(androidx.fragment.app.FragmentActivity context, JSONObject post) throws IOException {
		super(context, post);
	}

	@Override
	public final void bindView() {
		// Runs only on the first bind: the tag set below marks the view as filled, so later calls
		// change nothing.
		if (getTag() == null) {
			if ((postCode = ItemBase.getCode(post)) == null) {
				postCode = ItemsDatabase.createUniqueCode("cod");
			}

			setTag(postCode);
			setContentDescription(ItemBase.getString2("edit", post));
			
			TextView t = (TextView) findViewById(R.id.TxtProductName);
			final String h = ItemBase.getTitle(post);
			t.setText(h == null ? "UnNamed Product" : h);
			
			final int off = getDataManager().getOffCent(post);
			if (off > 0) {
				final TextView to = (TextView) findViewById(R.id.TxtProductOff);
				to.setText(off + app.core2.BaseApplication.getResourceString(R.string.sign_prsentage));
			}
			
			final String tomens = " " + app.core2.BaseApplication.getResourceString(R.string.sign_toman);
			t = (TextView) findViewById(R.id.TxtProductPrice);
			final ItemBase helper = getDataManager();
			String p = helper.getPrice(post) + "";
			if (off > 0 && !p.equals("0"))
				t.setPaintFlags(t.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //strick
			t.setText(FormatUtils.formatNumber(p) + tomens);
			
			t = (TextView) findViewById(R.id.TxtProductRealPrice);
			final ItemBase helper2 = getDataManager();
			final int prc = helper2.getPrice(post);
			final int offp = helper2.getOffCent(post);
			// Integer arithmetic: price 20000 at 15 percent gives 20000 - 3000 = 17000, and 999 at
			// 10 percent gives 999 - 99 = 900 because the division truncates.
			p = prc - (prc > 0 ? (prc * offp / 100) : 0) + "";
			t.setText(FormatUtils.formatNumber(p) + tomens);
			
			final ImageView thumb = (ImageView) findViewById(R.id.ImgProductThumb);
			getDataManager().loadPoster(post, thumb);
			
			purchaseHolder = (LinearLayout) findViewById(R.id.LinPurchaseHolder);
			purchaseHolder.setTag(postCode);

			final CommerceSync ih = BaseApplication.commerceStore;
			final String code = postCode;
			final JSONObject o = ih.readCart();
			// -1 when the store has no cart, otherwise the value stored in the cart under this
			// post's code.
			int n = (o == null ? -1 : JsonUtils.getInt(code, o));
			
			if (countMode==false) {
				if (n >= 1) {
					purchaseHolder.removeAllViews();
					// Virtual products pass 1, so the picker caps at one unit; others pass -1,
					// which leaves no maximum.
					purchaseHolder.addView(createNumberPicker(n, (CommerceSync.isVirtual(post)?1:-1)));
				} else
					purchaseHolder.setOnClickListener(new ShopItemClickListener(this));
			} else {
				purchaseHolder.removeAllViews();
				// Count mode shows at least 1 even when the item is not in the cart.
				if (n<1)
					n=1;
				final BaseFragmentActivity activity = getActivity();
				final TextView countView = (TextView) View.inflate(activity, R.layout.fallon_view_widget_textview, null);
				countView.setText(app.core2.BaseApplication.getResourceString(R.string.str_count)+" : "+n);
				purchaseHolder.addView(countView);
			}
			
			if (countMode==false)
				setOnClickListener(new ItemRemoveClickListener(this));
		}
	}

	@Override
	public int getDefaultPostLayout() {
		return R.layout.fallon_com_commerce_pattern_post_view;
	}


}
