package app.telmerix;

import quavotec.activities.Contacts;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.storage.PermissionRequest;
import app.core2.SystemUtils;
import app.core2.BaseApplication;
import app.http.PermissionGrantChecker;
import app.http.PermissionHelper;
import app.http.RationaleChecker;

import ir.apgol.teachmebank.R;

public final class SendInviteClickListener implements View.OnClickListener {
    public final FriendlyOffersFragment owner;

    public SendInviteClickListener(FriendlyOffersFragment friendlyOffersFragment) {

        this.owner = friendlyOffersFragment;
    }

    @Override
    public void onClick(View v) {
        // At most 8 offers are allowed. The count is the number of rows in the My Offers list.
        if(owner.offersList.getCount()>=8){
            BaseApplication.toastRes(R.string.str_max_invite_is_8);
            return;
        }

        // Without READ_CONTACTS, a request for it is kept in SystemUtils.permissionRequest
        // under code 126, with OpenContactsRunnable as its on-grant action. Otherwise the picker
        // opens at once.
        if (!PermissionHelper.isGranted(Manifest.permission.READ_CONTACTS,
                                        owner.getActivity())) {
            FragmentActivity activity = owner.getActivity();
            OpenContactsRunnable onGranted = new OpenContactsRunnable(this);
            String[] permissions = {Manifest.permission.READ_CONTACTS};
            PermissionGrantChecker grantChecker = new PermissionGrantChecker(activity);
            RationaleChecker rationaleChecker = new RationaleChecker(activity);
            if (activity == null) {
                throw new IllegalArgumentException("You must provide activity or fragment or onRequest, isPermissionGranted and canShowRationale.");
            }
            (SystemUtils.permissionRequest = new PermissionRequest(activity, 126, permissions, onGranted,
                    grantChecker, rationaleChecker)).request();
        }else{
            Intent intent  = new Intent(owner.getActivity(), Contacts.class);
            intent.putExtra("SELECT_MODE",true);
            owner.getActivity().startActivity(intent);
        }
    }
}
