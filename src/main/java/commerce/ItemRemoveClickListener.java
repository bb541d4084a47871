/*
 * Click handler that passes its product view's post code to showGoingTo on the view's container,
 * which must be a BaseCommerceActivity.
 */
package commerce;

import android.view.View;

public final class ItemRemoveClickListener implements View.OnClickListener{
	public final ProductView itemView;
	
    @Override
    public final void onClick(View v){
       ((BaseCommerceActivity)itemView.getContainer()).showGoingTo(itemView.postCode);
    }
    
    public ItemRemoveClickListener(ProductView itemView){this.itemView = itemView;}
}
