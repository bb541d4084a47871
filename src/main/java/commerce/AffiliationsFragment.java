/*
 * Shows an affiliation list and a single-affiliation detail screen in one holder layout, tracking
 * which is on screen in the static viewMode. reloadAffiliations downloads the list, or reuses the
 * cached affiliations when refresh is false, and showAffiliationList renders it through a list
 * loader whose AffiliationItemCallback builds each row. Tapping a row calls loadAffiliation, whose
 * AffiliationInfoCallback passes the reply to showAffiliation; that replaces the holder contents
 * with a detail view whose join, withdraw or retry buttons reload the detail on success.
 * handleBack returns from the detail to the list by redrawing the cached list without a network
 * request.
 */
package commerce;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.attach.AttachmentDialogs;
import app.attach.CompatUtils;
import app.net.ResponseCallback;
import app.core.BaseApplication;
import app.core.BaseFragment;
import app.core.Downloader;
import app.core.ItemBase;
import app.core2.SystemUtils;
import app.http.FormatUtils;
import app.http.ProgressDialogBuilder;
import app.attach.JsonResultTask;

import ir.apgol.teachmebank.R;

import app.json.JsonUtils;

import org.json.JSONObject;

public class AffiliationsFragment extends BaseFragment {
	/**
	 * Holds "list" or "single"; static, so it is shared by every instance, and handleBack reads it
	 * to decide whether back should return to the list.
	 */
	public static String viewMode;
	public LinearLayout affiliationsHolder;
	/**
	 * Set by showAffiliation; the join, withdraw and retry handlers reload the detail for this
	 * object.
	 */
	public JSONObject selectedAffiliation;
	/**
	 * The "Affiliations" object from the last list reply; converted to an array for display and
	 * kept so handleBack can redraw without downloading.
	 */
	public JSONObject affiliations;

	@Override
	public final int getLayoutResId() {
		return R.layout.fallon_com_commerce_fragment_affiliations;
	}
	
	@Override
	public final void setupViews() {
		if (getActivity().getActionBar() != null)
			getActivity().getActionBar().setTitle(R.string.str_affiliations_list);
		
		affiliationsHolder = (LinearLayout) findView(R.id.LinAffiliationsHolder);
		
		// Opening the fragment always downloads a fresh list.
		reloadAffiliations(true);
	}

	/**
	 * With refresh false only the cached list is redrawn; with refresh true a connection is
	 * required, an offline device gets a toast and a retry button, and otherwise the list
	 * downloads under a progress dialog.
	 */
	public final void reloadAffiliations(boolean refresh) {
		// Clearing first removes a previous retry button, error view or detail view before
		// anything new is added.
		affiliationsHolder.removeAllViews();
		
		if (refresh && !SystemUtils.isNetworkConnected()) {
			BaseApplication.toastRes(R.string.str_please_turn_on_internet);
			
			Button retry = new Button(getActivity());
			retry.setText(R.string.str_retry);
			retry.setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);
			retry.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Calls back with refresh true so connectivity is checked again on each tap.
					reloadAffiliations(true);
				}
			});
			
			affiliationsHolder.addView(retry);
			return;
		}
		
		if (refresh) {
			ResponseCallback callback = new ResponseCallback() {
				@Override
				public void onResult(String data) {
					JSONObject response = Downloader.parseJson(data);
						// A reply without "Affiliations" keeps a list loaded earlier and only
						// toasts the failure; on the first load it shows the no-affiliations view
						// instead.
						if (response != null && response.has("Affiliations"))
							affiliations = JsonUtils.getObject("Affiliations", response);
						else {
							if (affiliations != null)
								BaseApplication.toastRes(R.string.str_request_faild);
							else {
								View noPostError = AttachmentDialogs.createNoPostErrorView(getActivity(), R.string.str_no_affiliations);
								affiliationsHolder.addView(noPostError);
								affiliations = JsonUtils.getObject("Affiliations", response);
							}
						}

					// Called in every branch, so a cached list is redrawn even after a failed
					// refresh.
					showAffiliationList();
				}

				@Override
				public void onBytes(byte[] data) {}
			};

			ProgressDialogBuilder progress = new ProgressDialogBuilder(getActivity());
			String url = CommerceApi.getAffiliationUrl("list");
			JsonResultTask task = Downloader.createTask(callback);
			task.progressDialog = progress;
			task.execute(url);
		} else
			showAffiliationList();
	}
	
	public final void showAffiliationList() {
		// Set before rendering so handleBack lets the caller handle back while the list is shown.
		viewMode = "list";
		
		// Make Items ListLoader
		AttachmentDialogs.ConcreteListLoader loader = new AttachmentDialogs.ConcreteListLoader();
			loader.setup(JsonUtils.toArray(affiliations), affiliationsHolder, new AffiliationItemCallback());
			loader.startLoading(100);
	}
	
	/***************************************************************************************************/
	/*************** Affiliation List Item Holder & Listeners *******************************************/
	/***************************************************************************************************/
	
	public final class AffiliationItemCallback extends AttachmentDialogs.ListLoader.ItemCallback {		
		@Override
		public final boolean isReady() {
			return false;
		}
		
		@Override
		public final View createView(Object rawData) {
			// Rows are decided by key presence, not value: an entry without "visible" gets no
			// view, without "published" is dimmed, without "active" gets the red dot.
			final JSONObject json = (JSONObject) rawData;
			
			if (!json.has("visible")) // visible check
				return null;
			
			View view = getInflater().inflate(R.layout.fallon_com_commerce_pattern_affiliation, null);
				TextView title = (TextView) view.findViewById(R.id.TxtAffiliationTitle);
				ImageView poster = (ImageView) view.findViewById(R.id.ImgAffiliationThumb);
				ImageView isActive = (ImageView) view.findViewById(R.id.ImgAffiliationActive);
			
			if (json.has("title"))
				title.setText(JsonUtils.getString("title", json));
			else
				title.setText(R.string.str_no_title);
			
			String posterFile = ItemBase.getPosterFileIfExists(json, false);
			// The poster loads only when a file name exists and is not the literal text "null";
			// otherwise the layout's default image stays.
			if (posterFile != null && !posterFile.equalsIgnoreCase("null")) {
				String thumbFile = ItemBase.getPosterFilePath(json);
				String thumbLink = ItemBase.getPosterLink(json);
				BaseApplication.commerceStore.loadImageFromPath(thumbFile, thumbLink, poster, null);
			}
			
			// The row keeps its JSON in the tag so the click listener reads the affiliation back
			// from the clicked view.
			view.setTag(json);
			
			if (!json.has("published")) // unpublished items are dimmed
				view.setAlpha(0.5F);
			
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject affobj = (JSONObject) v.getTag();
					String affid = ItemBase.getCode(affobj);
					loadAffiliation(AffiliationsFragment.this, v.getContext(), affid, affobj);
				}
			});
			
			OnClickListener listener;
			// The dot gets its own listener, so tapping it toasts the active state.
			if (!json.has("active")) {
				isActive.setImageResource(R.drawable.img_shape_dot_red);
				listener = new InactiveDotListener();
			} else {
				isActive.setImageResource(R.drawable.img_shape_dot_green);
				listener = new ActiveDotListener();
			}
			
			isActive.setOnClickListener(listener);
			
			return view;
		}
		
		@Override
		public final void onFinished() {
			// Runs after loading; if no row was added, because the list was empty or every entry
			// lacked "visible", the no-affiliations view is shown instead.
			if (affiliationsHolder.getChildCount() == 0) {
				View noPostError = AttachmentDialogs.createNoPostErrorView(getActivity(), R.string.str_no_affiliations);
				affiliationsHolder.addView(noPostError);
			}
		}
	}
	
	public final class ActiveDotListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			BaseApplication.toastRes(R.string.str_affiliation_active);
		}
	}
	
	public final class InactiveDotListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			BaseApplication.toastRes(R.string.str_affiliation_not_active);
		}
	}
	
	/***************************************************************************************************/
	/***************** Affiliation Viewer Loader & Listeners ********************************************/
	/***************************************************************************************************/
	
	public static void loadAffiliation(final AffiliationsFragment fragment, Context context, final String affid, final JSONObject affobj) {
		// AffiliationInfoCallback decides from the reply what showAffiliation shows; the progress
		// dialog uses the passed context, so callers pass the clicked view's context.
		ResponseCallback callback = new AffiliationInfoCallback(fragment, affobj);

		ProgressDialogBuilder progress = new ProgressDialogBuilder(context);
		// For example affid "12" requests the path "view/affid:12".
		String url = CommerceApi.getAffiliationUrl("view/affid:"+ affid);
		JsonResultTask task = Downloader.createTask(callback);
		task.progressDialog = progress;
		task.execute(url);
	}
	
	public final void showAffiliation(JSONObject affobj, JSONObject infobj) {
		viewMode = "single";
		
		// Stored so the join, withdraw and retry handlers can reload this same affiliation later.
		selectedAffiliation = affobj;
		
		final String affid = ItemBase.getCode(affobj);
		final String currency = BaseApplication.getResourceString(R.string.sign_toman);
		
		View view = getInflater().inflate(R.layout.fallon_com_commerce_view_affiliation, null);
			TextView title = (TextView) view.findViewById(R.id.TxtAffiliationTitle);
			TextView purchaseCut = (TextView) view.findViewById(R.id.TxtAffiliationPurchaseCut);
			TextView interactionCut = (TextView) view.findViewById(R.id.TxtAffiliationInteractionCut);
			TextView minInteraction = (TextView) view.findViewById(R.id.TxtAffiliationMinInteraction);
			TextView about = (TextView) view.findViewById(R.id.TxtAffiliationAbout);
				
			String titleStr = JsonUtils.getString("title", selectedAffiliation);
			title.setText(titleStr != null ? titleStr : "No Title");
			
			String purchaseCutStr = JsonUtils.getString("purchase_cut", selectedAffiliation);
			// Missing figures show "-"; for example purchase_cut "500" shows "500 " followed by
			// the currency sign.
			purchaseCut.setText(purchaseCutStr != null ? CompatUtils.concat3(purchaseCutStr, " ", currency) : "-");
			
			String interaCutStr = JsonUtils.getString("interaction_cut", selectedAffiliation);
			interactionCut.setText(interaCutStr != null ? CompatUtils.concat3(interaCutStr, " ", currency) : "-");
			
			String minInterStr = JsonUtils.getString("interaction_per", selectedAffiliation);
			minInteraction.setText(minInterStr != null ? minInterStr : "-");
			
			String aboutStr = JsonUtils.getString("about", selectedAffiliation);
			about.setText(aboutStr != null ? aboutStr : "No Description");
				
			Button register = (Button) view.findViewById(R.id.BtnAffiliationRegister);
			// Register button and income panel start hidden; the branch below decides which
			// appears, and the button's tag carries affid for its click handler.
			register.setVisibility(View.GONE);
			register.setTag(affid);
		
			// incomes
			LinearLayout incomeHolder = (LinearLayout) view.findViewById(R.id.LinIncomeHolder);
			incomeHolder.setVisibility(View.GONE);
		
		// Three cases: a non-empty infobj means joined and shows income figures, null means the
		// info request failed and shows register as a retry button, and an empty object shows
		// register as a join button.
		if (infobj == null || infobj.length() != 0) {
			if (infobj != null) { // already joined
				incomeHolder.setVisibility(View.VISIBLE);
				
				TextView coupon = (TextView) view.findViewById(R.id.TxtAffiliationCoupon);
				TextView pCount = (TextView) view.findViewById(R.id.TxtAffiliationPurchasesCount);
				TextView pIncome = (TextView) view.findViewById(R.id.TxtAffiliationPurchasesIncome);
				TextView iCount = (TextView) view.findViewById(R.id.TxtAffiliationInteractionsCount);
				TextView iCut = (TextView) view.findViewById(R.id.TxtAffiliationYourInteractionsCut);
				TextView iIncome = (TextView) view.findViewById(R.id.TxtAffiliationInteractionsIncome);
				final TextView tIncome = (TextView) view.findViewById(R.id.TxtAffiliationTotalIncome);
				
				String couponStr = JsonUtils.getString("coupon", infobj);
				coupon.setText(couponStr != null ? couponStr : "-");
				// Tapping the coupon copies its shown text, which is "-" when no coupon came back.
				coupon.setOnClickListener(new CouponCopyListener());
				
				String pCountStr = JsonUtils.getString("purchase_count", infobj);
				pCount.setText(pCountStr != null ? pCountStr : "0");
				
				String pIncomeStr = JsonUtils.getString("purchase_income", infobj);
				// Adding the char ' ' to a String appends a space, so for example "1200" becomes
				// "1200 " followed by the currency sign.
				pIncome.setText((pIncomeStr != null ? pIncomeStr : "0") +' ' + currency);
				
				String iCountStr = JsonUtils.getString("interactions_count", infobj);
				iCount.setText(iCountStr != null ? iCountStr : "0");
					
				String iCutStr = JsonUtils.getString("interactions_forme", infobj);
				iCut.setText((iCutStr != null ? iCutStr : "0") +' ' + currency);
				
				String iIncomeStr = JsonUtils.getString("interactions_income", infobj);
				iIncome.setText((iIncomeStr != null ? iIncomeStr : "0") +' ' + currency);
				
				String tIncomeStr = JsonUtils.getString("total_income", infobj);
				tIncome.setText((tIncomeStr != null ? tIncomeStr : "0") +' ' + currency);
				
				Button withdraw = (Button) view.findViewById(R.id.BtnAffiliationWithdraw);
						// The tag carries affid so the click handler can build the checkout URL.
						withdraw.setTag(affid);
						withdraw.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								final String infId = v.getTag().toString();
								
								// Withdrawal is refused locally when the displayed total income
								// parses to zero or less, so no checkout request is sent.
								if (FormatUtils.parseLong(tIncome.getText().toString()) <= 0) {
									BaseApplication.showToastMessage("0 Income !");
									return;
								}
									
								ResponseCallback callback = new ResponseCallback(v.getContext()) {
									@Override
									public void onResult(String data) {
										JSONObject response = Downloader.parseJson(data);
										// On success the detail is reloaded so the income figures
										// reflect the withdrawal.
										if (response != null && response.has("success")) {
											BaseApplication.toastRes(R.string.str_action_successful);
												loadAffiliation(AffiliationsFragment.this, (Context) context, infId, selectedAffiliation);
										} else {
											// The server's "message" is preferred; a missing
											// message or unparsable reply falls back to the
											// generic failure text.
											String message = response != null ? JsonUtils.getString("message", response) : null;
											BaseApplication.showToastMessage(message != null ? message : BaseApplication.getResourceString(R.string.str_request_faild));
										}
									}

									@Override
									public void onBytes(byte[] data) {}
								};
								
								ProgressDialogBuilder progress = new ProgressDialogBuilder(v.getContext());
								// For example affid "12" requests
								// "checkout/checkout_confirm:1/checkout_affid:12".
								String url = CommerceApi.getAffiliationUrl("checkout/checkout_confirm:1/checkout_affid:"+ infId);
								JsonResultTask task = Downloader.createTask(callback);
								task.progressDialog = progress;
								task.execute(url);
							}
						});
			} else {
				// The register button doubles as a retry that repeats the info request for the
				// affid in its tag.
				register.setText(R.string.str_retry);
				register.setVisibility(View.VISIBLE);
				register.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						loadAffiliation(AffiliationsFragment.this, v.getContext(), v.getTag().toString(), selectedAffiliation);
					}
				});
			}
		} else {
			// An empty info object means not joined, so register starts a join request.
			register.setVisibility(View.VISIBLE);
			
			OnClickListener listener = new AffiliationsFragment.JoinAffiliationListener(AffiliationsFragment.this);
			register.setOnClickListener(listener);
		}
		
		// The detail view replaces the list in the same holder, and handleBack later redraws the
		// list there.
		affiliationsHolder.removeAllViews();
		affiliationsHolder.addView(view);
	}
	
	/**
	 * Sends a join request for the affid in the clicked button's tag; on success JoinCallback
	 * reloads the detail so the joined state shows.
	 */
	public final class JoinAffiliationListener implements OnClickListener {
		private final AffiliationsFragment fragment;
		
		public JoinAffiliationListener(AffiliationsFragment fragment) {
			this.fragment = fragment;
		}
		
		@Override
		public void onClick(View v) {
			final String affid = v.getTag().toString();
			
			ResponseCallback callback = new JoinCallback(this, v.getContext());

			ProgressDialogBuilder dialog = new ProgressDialogBuilder(v.getContext());
			// For example affid "12" requests "join/confirm_join:1/affid_join:12".
			String url = CommerceApi.getAffiliationUrl("join/confirm_join:1/affid_join:"+ affid);
			JsonResultTask task = Downloader.createTask(callback);
			task.progressDialog = dialog;
			task.execute(url);
		}
		
		public final class JoinCallback extends ResponseCallback {
			private final JoinAffiliationListener owner;
			
			public JoinCallback(JoinAffiliationListener owner, Context context) {
				super(context);
				this.owner = owner;
			}
			
			@Override
			public void onResult(String data) {
				JSONObject response = Downloader.parseJson(data);

				if (response != null && response.has("success")) {
						// The reload uses the code of fragment.selectedAffiliation, the
						// affiliation whose detail holds the clicked button.
						AffiliationsFragment.loadAffiliation(owner.fragment, (Context) context, ItemBase.getCode(owner.fragment.selectedAffiliation), owner.fragment.selectedAffiliation);
				} else {
					String message = response != null ? JsonUtils.getString("message", response) : null;
					// Failures toast the server's message when present, otherwise the generic
					// failure text.
					BaseApplication.showToastMessage(message != null ? message : BaseApplication.getResourceString(R.string.str_request_faild));
				}
			}		

			@Override
			public void onBytes(byte[] data) {}
		}
	}
	
	public final class CouponCopyListener implements OnClickListener {
		@Override
		public void onClick(View coupon) {
			// The clicked view is the coupon TextView itself, so its text is what gets copied.
			SystemUtils.copyToClipboard("Affiliation Coupon", ((TextView) coupon).getText().toString());
			BaseApplication.toastRes(R.string.str_code_copyed);
		}
	}

	/***************************************************************************************************/
	/**************** Getters & Tools *******************************************************************/
	/***************************************************************************************************/
	
	public final boolean handleBack() {
		// In detail mode back redraws the cached list without a request and is consumed; otherwise
		// false lets the caller handle it.
		if ("single".equals(viewMode)) {
			reloadAffiliations(false);
			
			return true;
		}
		
		return false;
	}
}
