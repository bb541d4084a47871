/*
 * Base screen for browsing the commerce catalog held in BaseApplication.commerceStore. setupViews
 * picks an overlay fragment from BaseCommerceActivity's static flags or opens the last subject's
 * record. openStoredItem queries the item database for the record's child sections, shown as a
 * paged grid by SectionAdapter, or else for its products, shown as posts. onPostsLoaded sets the
 * title and stores the parent code in the static currentSection, which handleBack reads to move up
 * one level. Subclasses supply the three fragments and the home view.
 */
package commerce;

import app.attach.AttachmentDialogs;
import app.attach.CompatUtils;
import app.attach.ItemsDatabase;
import app.core.BaseApplication;
import app.core.BaseFragment;
import app.core.ComponentViewer;
import app.core.ItemBase;
import app.messenger.post.PostView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.apgol.teachmebank.R;

import java.io.IOException;

import org.json.JSONObject;

import app.json.JsonUtils;

public abstract class CommerceBaseActivity extends ComponentViewer {

	@Override
    public final ItemBase getDataStore() {
		return BaseApplication.commerceStore;
	}

    /**
     * Static, so it is shared by every instance and survives between screens.
     */
    public static String currentSection;
	
    /**
     * Returns true when no overlay is shown and the current item is null or equals currentSection.
     * It also returns true after a visible executed purchase view finishes or refreshes the
     * activity, and otherwise passes on whatever AffiliationsFragment.handleBack returns; every
     * other path returns false.
     */
    public boolean handleBack() throws IOException {
		if (currentSection == null) {
			// With no recorded parent, the last subject becomes the target, so the first back
			// press has somewhere to go.
			currentSection = BaseCommerceActivity.lastSubject;			
		}
		
        if (actionExecutorFrame.getVisibility() == View.VISIBLE) {
            BaseFragment frag = getPreviewFragment();
            // A cart overlay is closed and the back press consumed.
            if (frag instanceof CartBaseFragment) {
                hidePreviewFragment();
                return false;
            } else if (frag instanceof AffiliationsFragment) {
                return ((AffiliationsFragment) frag).handleBack();
            } else if (frag instanceof PurchaseFragment) {
                PurchaseFragment purchaserFragment = (PurchaseFragment) frag;
                boolean removed = false;
                // Back finishes the activity only while the executed purchase view shows: it
                // finishes when synced, otherwise it refreshes, which needs the activity to be a
                // BaseCommerceActivity or the cast throws.
                if (purchaserFragment.purchaseExecutedView.getVisibility() == View.VISIBLE) {
                    Activity activity = purchaserFragment.getActivity();
                    if (BaseCommerceActivity.synced) {
                        activity.finish();
                    } else {
                        ((BaseCommerceActivity) activity).refreshCurrentFragment();
                    }
                    removed = true;
                }
                return removed;
            }
            // Any other overlay fragment is simply hidden.
            hidePreviewFragment();
            return false;
        } else if (currentItemKey == null || currentItemKey.equals(currentSection)) {
			return true;
		} else {
			// Go back to the parent section.
			String prev = currentSection;
			CommerceSync store = BaseApplication.commerceStore;
			// The parent record is reopened, and currentItemKey and the title then follow the new
			// item.
			JSONObject history = store.readRecord(prev);
			openStoredItem(history);
		}
        return false;
    }

    public abstract CartBaseFragment createCartFragment();

	public abstract AffiliationsFragment createAffiliationsFragment();

	public abstract PurchaseFragment createPurchaserFragment();
	
	@Override
    public final void setupViews() throws IOException {
        super.setupViews();
        // Flags are tested in the order synced, offline, inCart, so synced wins when several are
        // set.
        if (BaseCommerceActivity.synced) {
            PurchaseFragment pf = createPurchaserFragment();
            showPreviewFragment(pf, "purchaser_view");
        } else if (BaseCommerceActivity.offline) {
            AffiliationsFragment af = createAffiliationsFragment();
            showPreviewFragment(af, "affiliations_view");
        } else if (BaseCommerceActivity.inCart) {
            CartBaseFragment cf = createCartFragment();
            showPreviewFragment(cf, "cart_view");
        } else {
			String code = BaseCommerceActivity.lastSubject;
			// With no last subject, the subclass's home view is shown instead.
			if (code != null) {
				CommerceSync commerceStore = BaseApplication.commerceStore;
				JSONObject row = commerceStore.readRecord(code);
				openStoredItem(row);
			} else
				showHome();
        }
    }

	@Override
    public PostView createItemView(JSONObject item) throws IOException {
        // Each product record in the posts list is shown as a ProductView.
        PostView panel = new ProductView(getActivity(), item);
        return panel;
	}
	
    public abstract void showHome();

	@Override
    public final void onBeforeLoad(JSONObject obj) {
    }

	@Override
    public final Runnable getScrollBounceAction() {
        // Reloads the current item from the store, rebuilding its sections or products;
        // IOException is rethrown unchecked.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    final CommerceSync commerceStore = BaseApplication.commerceStore;
					String code = currentItemKey;
					JSONObject jobj = commerceStore.readRecord(code);
					openStoredItem(jobj);
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
            }
        };
    }

	@Override
    public final void onPurchaseRequired(JSONObject request, JSONObject purchaseObj) {
    }

	@Override
    public final void bindPurchaseLabels(TextView nameLbl, TextView descLbl, JSONObject request) {
    }
	

	
	/**
	 * Page loader that builds one row of up to columns section cells per requested index from
	 * sectionItems, and stops once another item is shown.
	 */
	public final class SectionAdapter extends AttachmentDialogs.PagedLoader {
	
		public JSONObject[] sectionItems;
		
		public String sectionCode;
	
		// True when the shown item no longer matches the section this adapter loads.
		@Override
		public final boolean isStopped() {
			// A missing code on either side also counts as stopped.
			if (this.sectionCode == null || currentItemKey == null)
				return true;
			return !this.sectionCode.equals(currentItemKey);
		}
	
	
		// Builds the row of section cells for the given 1-based row number.
		@Override
		public final View createItemView(int currentIndex) {
			if (isStopped())
				return null;
			// startIndex is one before the row's first item because the loop increments before
			// reading; with 3 columns, row 2 starts at 2 and fills items 3, 4 and 5.
			int startIndex = ((currentIndex - 1) * this.columns) - 1;
			// No row is built when its first item lies past the end of sectionItems.
			if (startIndex + 1 > this.sectionItems.length - 1)
				return null;
			
			
			final String currSection2 = currentSection;
			View panel = getInflater().inflate(R.layout.fallon_com_commerce_pattern_shop_sections, null);

			for (int col = 1; col <= columns; col++) {
				// Cells are found by the tags number_1 up to number_<columns>; cells after the
				// last item are left untouched.
				View container = panel.findViewWithTag("number_" + col);
				startIndex++;
				if (startIndex > this.sectionItems.length - 1)
					break;
				JSONObject obj = sectionItems[startIndex];
				TextView text = (TextView) container.findViewById(R.id.TxtCommerceSectionTitle);
				ImageView img = (ImageView) container.findViewById(R.id.TxtCommerceSectionTheumb);
				
				CommerceSync commerceStore = BaseApplication.commerceStore;
				text.setText(ItemBase.getItemTitle(obj));
				commerceStore.loadPoster(obj, img);				
				
				// The item code is stored as the cell's tag and read back on click.
				container.setTag(ItemBase.getCode(obj));	
				container.setVisibility(View.VISIBLE);
				
				container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Object tag = v.getTag();

						String ok = null;
						
						// The do-while(false) lets each failed lookup break out with a message
						// shown as a toast; success returns without one.
						do {
							if (tag == null) {
								ok = "Commerce Section Code Not Founded";
								break;
							}
							
							final CommerceSync commerceStore = BaseApplication.commerceStore;
							final String code = tag.toString();
							final JSONObject item = commerceStore.readRecord(code);
							
							if (item == null) {
								ok = "Commerce Section Object Not Founded";
								break;
							}
							try {
								openStoredItem(item);
							} catch (IOException ex) {
								// IOException from opening the section is rethrown unchecked.
								throw new RuntimeException(ex);
							}
						} while (false);
						
						if (ok == null)
							return;
					
						BaseApplication.showToastMessage(ok);
					}
				});
			}
			return panel;
		}

	}
	
	@Override
    public final void onPostsLoaded(JSONObject backButton) {
		// Sets the title from the record and records where back navigation leads.
		String code = JsonUtils.getString("code", backButton);
		String title = JsonUtils.getString("title", backButton);
		String cur = null;
		if (title != null) {
			// Titles of records marked as sections get two spaces and the character U+2934
			// appended.
			boolean withSet = (backButton != null && backButton.has("input_type_section"));
			if (withSet) {
				title = CompatUtils.newStringBuilderWith(title, "  ").append(String.valueOf(Character.toChars(0x2934))).toString();
			}
			collectionNameText.setText(title);
		}
		
        // At the last subject the title click does nothing; elsewhere the view scrolls to the top
        // and the title acts as a back button.
        if (code != null && code.equals(BaseCommerceActivity.lastSubject)) {
            collectionNameText.setOnClickListener(new EmptyClickListener());
        } else {
            postsScrollView.scrollTo(0, 0);
            collectionNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        handleBack();
                    } catch (IOException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            });
			// The parent is the record's "parent" field, else the last subject; at the last
			// subject currentSection becomes null, which handleBack then resets to lastSubject.
			cur = JsonUtils.getString("parent", backButton);
			if (cur == null)
				cur = BaseCommerceActivity.lastSubject;
		}

		currentSection = cur;
	}
	
	/**
	 * Read once from the section layout's holder tag and then cached; 0 means not yet read.
	 */
	public int sectionColumns = 0;
	
	@Override
	public final void openStoredItem(JSONObject backButton) throws IOException {
		String code = null;
		
		// A null record falls back to the last subject's record; if that is also absent, loadPosts
		// gets two nulls.
		if (backButton == null) {
			final CommerceSync commerceStore = BaseApplication.commerceStore;
			backButton = commerceStore.readRecord(BaseCommerceActivity.lastSubject);
		}

		if (backButton == null) {
			loadPosts(null, null);
			return;
		}
		code = ItemBase.getCode(backButton);
		// Set before querying so SectionAdapter.isStopped and handleBack see the new item.
		currentItemKey = code;
		
		boolean isMall = false;
		JSONObject[] array1 = null;
		JSONObject[] results = null;
		do {
			final String discussion = JsonUtils.getString("discussion", backButton);
			final String category = JsonUtils.getString("category", backButton);
			// A record with a discussion and category "malls" (any case) becomes the last subject,
			// and with both arrays left null the empty view is shown.
			if (discussion != null && category != null && category.toLowerCase().equals("malls"))
				isMall = true;
			if (isMall) {
				BaseCommerceActivity.lastSubject = currentItemKey;
				break;
			}
			final ItemBase commerceStore = BaseApplication.commerceStore;
			
			final String sect = JsonUtils.getString("discussion", backButton);
			final String cat = JsonUtils.getString("category", backButton);
			// For shops, sections must match the code in both discussion and category and products
			// in discussion; for other items both queries match on category.
			if (sect != null && cat != null && cat.toLowerCase().equals("shops")) {
				BaseCommerceActivity.lastSubject = currentItemKey;
				if (code == null)
					array1 = null;
				else {
					String where = ItemsDatabase.discussionEquals(code) + " AND " + ItemsDatabase.categoryEquals(code);
					where = CompatUtils.newStringBuilderWith(where, " AND ").append(ItemsDatabase.contentLike("input_type_section")).toString();
					array1 = commerceStore.database.findItemsArray(where);
				} if (array1 == null) {
					if (code == null)
						results = null;
					else {
						String where = ItemsDatabase.discussionEquals(code) + " AND " + ItemsDatabase.contentLike("input_type_product");
						results = commerceStore.database.findItemsArray(where);
					}
				}
			} else {
				if (code == null)
					array1 = null;
				else {
					String where = ItemsDatabase.categoryEquals(code) + " AND " + ItemsDatabase.contentLike("input_type_section");
					array1 = commerceStore.database.findItemsArray(where);
				}
				if (array1 == null) {
					if (code == null)
						results = null;
					else {
						String where = ItemsDatabase.categoryEquals(code) + " AND " + ItemsDatabase.contentLike("input_type_product");
						results = commerceStore.database.findItemsArray(where);
					}
				}
			}
		} while (false);
		postsHolder.removeAllViews();
		// Sections take priority over products; products alone go to loadPosts, which returns
		// before onPostsLoaded is reached here.
		if (array1 == null && results == null)
			postsHolder.addView(getNoPostErrorView());
		else if (array1 == null) {
			loadPosts(results, backButton);
			return;
		} else {
			if (this.sectionColumns == 0) {
				LayoutInflater inf = getInflater();
				View linGridHolderPanel = inf.inflate(R.layout.fallon_com_commerce_pattern_shop_sections, null);
				LinearLayout holder = linGridHolderPanel.findViewById(R.id.LinGridHolder);
				// A tag that is not a number throws NumberFormatException.
				int columns = Integer.valueOf(holder.getTag().toString());
				this.sectionColumns = columns;
			}
			
			// Integer division already floors, so rows is one more than full rows: 7 items in 3
			// columns gives 3 rows, while 6 items gives 3 rows whose last builds nothing.
			int rows = (int) Math.floor(array1.length / sectionColumns) + 1;
			SectionAdapter a = new SectionAdapter();
			a.container = postsHolder;
			a.columns = sectionColumns;
			a.count = rows;
			// The adapter keeps the code it was built for, so isStopped turns true once another
			// item is opened.
			a.sectionCode = ComponentViewer.currentItemKey;
			a.sectionItems = array1;
			a.startLoading();

		}

		onPostsLoaded(backButton);
    }
}
