/*
 * Click handler for a product's count area. The first click replaces the clicked layout's contents
 * with a number picker starting at 1 and records a count of 1 in the cart. Once a picker is the
 * first child, later clicks do nothing.
 */
package commerce;

import app.core.BaseApplication;

import app.messenger.post.NumberPicker2;

import android.view.View;
import android.widget.LinearLayout;

public final class ShopItemClickListener implements View.OnClickListener{
	public final ProductView itemView;
	
    @Override
    public final void onClick(View v){
        LinearLayout nrView = (LinearLayout)v;
        if( nrView.getChildCount() < 1 || !(nrView.getChildAt(0) instanceof NumberPicker2)){
            nrView.removeAllViews();
            // The picker's second argument is 1 for virtual items and -1 otherwise.
            NumberPicker2 numberPicker = itemView.createNumberPicker(1, CommerceSync.isVirtual(itemView.state)
        			? 1
        			: -1);
            nrView.addView(numberPicker);
            BaseApplication.commerceStore.setItemCount(itemView.postCode, 1);
        }

    }
    
    public ShopItemClickListener(ProductView itemView){this.itemView = itemView;}
}
