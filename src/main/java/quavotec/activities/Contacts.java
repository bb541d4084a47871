/*
 * Extends the contacts screen with ContactsSearchCallback as the contact selector and a popup
 * action menu. It also defines VsStatsFragment, which compares the user with one opponent. The
 * fragment reads its data from a static field, set by its constructor or by
 * ContactsResponseCallback before it is shown. It then fills both profile headers, the win, draw
 * and loss counts and a summary line. Finally it tags the chat and invite buttons with the
 * opponent code that their listeners read.
 */
package quavotec.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.BaseApplication;
import app.core.BaseFragment;
import app.core.ItemBase;
import app.http.FormatUtils;
import app.profile.UserProfile;

import contactsui.ContactsMenuListener;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.json.JsonUtils;

public class Contacts extends raldalia.activities.Contacts {
    public static final int PLACEHOLDER_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after the base setup so the selector installed there is replaced, and selected
        // contact codes go to ContactsSearchCallback to load head-to-head stats.
        contactSelector = new ContactsSearchCallback(this, this);
    }

    @Override
    public final PopupMenu buildContextMenu(View btnActionContext) {
        PopupMenu popup = new PopupMenu(this, btnActionContext);// Popup menu is creating on View passed as btnActions.

        popup.setGravity(Gravity.LEFT);

        popup.inflate(R.menu.contacts_actions);// inflate popupmenu's layout.
        // The listener gets both this activity and the anchor view, so menu actions can act on the
        // view that opened the menu.
        popup.setOnMenuItemClickListener(new ContactsMenuListener(this, btnActionContext));//registering onclick listener

        return popup;
    }

    public static class VsStatsFragment extends BaseFragment {
        /**
         * Static, so every instance, including one built with the no-argument constructor, reads
         * whatever data was assigned last.
         */
        public static JSONObject opponentData;
        public ProgressBar myProgress;
        public ProgressBar opponentProgress;
        public ImageView myImage;
        public ImageView opponentImage;
        public TextView myName;
        public TextView opponentName;
        public TextView myWins;
        public TextView myDraws;
        public TextView myLosts;
        public TextView vsStateText;
        public Button goChatButton;
        public Button sendInviteButton;

        public VsStatsFragment() {}
        /**
         * Stores the data in the shared static field rather than in this instance, so it replaces
         * the data for any other VsStatsFragment too.
         */
        public VsStatsFragment(JSONObject opponentData) {
            VsStatsFragment.opponentData = opponentData;
        }

        @Override
        public final void setupViews() {
            // Views are bound and filled again each time setupViews runs, so they always reflect
            // the current static opponent data.
            bindViews(getRootView());
        }

        @Override
        public final int getLayoutResId() {
            return R.layout.bravitra_view_gamer_vs_stats;
        }

        public final void bindViews(View rootView) {
            // Both headers include the same profile layout, so the child ids are looked up inside
            // each include to tell the user's views from the opponent's.
            View myProfileView = rootView.findViewById(R.id.IncP1Profile);
            View opponentProfileView = rootView.findViewById(R.id.IncP2Profile);

            myProgress = myProfileView.findViewById(R.id.PrgProfileImageDownload);
            myImage = myProfileView.findViewById(R.id.ImgUserProfile);
            myName = myProfileView.findViewById(R.id.TxtUserName);

            UserProfile profile = BaseApplication.userProfile;

            // The user's own header comes from the local profile and does not depend on opponent
            // data.
            profile.refreshPicture(myImage, myProgress);
            myName.setText(profile.getGuestName());

            opponentProgress = opponentProfileView.findViewById(R.id.PrgProfileImageDownload);
            opponentImage = opponentProfileView.findViewById(R.id.ImgUserProfile);
            opponentName = opponentProfileView.findViewById(R.id.TxtUserName);

            TextView mySeriesFormattedState = rootView.findViewById(R.id.TxtSignWinsCompare);
            mySeriesFormattedState = rootView.findViewById(R.id.TxtSignDrawsCompare);
            mySeriesFormattedState = rootView.findViewById(R.id.TxtSignLostsCompare);

            myWins = rootView.findViewById(R.id.TxtMyWins);
            myDraws = rootView.findViewById(R.id.TxtMyDraws);
            myLosts = rootView.findViewById(R.id.TxtMyLosts);

            vsStateText = rootView.findViewById(R.id.TxtVsState);

            // With no data, only an error text is shown, and the chat and invite buttons get no
            // listeners or tags.
            JSONObject opponentObject = opponentData;
            if(opponentObject == null)
                vsStateText.setText(R.string.str_information_finding_error);
            else {
                // The opponent code comes from the nested "opponent" object, and the name is
                // looked up by that code in the local profile's user list.
                String opponentCode = ItemBase.getCode(JsonUtils.getObject("opponent", opponentObject));
                JSONObject stats = profile.getUserByCode(opponentCode);
                profile.reloadPicture(opponentCode, opponentImage, opponentProgress);
                opponentName.setText(UserProfile.getDisplayName(stats));

                // The counts are read from the top level of the response, not from the nested
                // opponent object, and the parsed numbers are shown in the my* views.
                String oppoWinsStr = JsonUtils.getString("wins", opponentData);
                String oppoDrawsStr = JsonUtils.getString("draws", opponentData);
                String oppoLostsStr = JsonUtils.getString("losts", opponentData);

                int oppoWins = FormatUtils.parseInt(oppoWinsStr);
                int oppoDraws = FormatUtils.parseInt(oppoDrawsStr);
                int oppoLosts = FormatUtils.parseInt(oppoLostsStr);

                myWins.setText("" + oppoWins);
                myDraws.setText("" + oppoDraws);
                myLosts.setText("" + oppoLosts);

                String formattedState;

                // Draws only matter for the not-played check, e.g. wins 0, draws 3, losses 0 gives
                // drawing; wins 5, losses 2 gives "3" plus the winning text in green; wins 1,
                // losses 4 gives "3" plus the losing text in red. The not-played case keeps the
                // default text color.
                if(oppoWins <= 0 && oppoDraws <= 0 && oppoLosts <= 0)
                    formattedState = BaseApplication.getResourceString(R.string.str_game_not_played_yet);
                else if(oppoWins == oppoLosts) {
                    formattedState = BaseApplication.getResourceString(R.string.str_game_drawing);
                    vsStateText.setTextColor(BaseApplication.getColorValue(R.color.blue_navy));
                } else if(oppoWins > oppoLosts) {
                    formattedState = (oppoWins - oppoLosts) + " " + BaseApplication.getResourceString(R.string.str_game_are_winning);
                    vsStateText.setTextColor(BaseApplication.getColorValue(R.color.green_full));
                } else {
                    formattedState = (oppoLosts - oppoWins) + " " + BaseApplication.getResourceString(R.string.str_game_are_losing);
                    vsStateText.setTextColor(BaseApplication.getColorValue(R.color.red_light));
                }

                vsStateText.setText(formattedState);

                goChatButton = rootView.findViewById(R.id.btnGoChat);
                // The tag carries the opponent code that GoChatClickListener and
                // SendInviteClickListener read back with getTag().toString().
                goChatButton.setTag(opponentCode);
                goChatButton.setOnClickListener(new GoChatClickListener());

                sendInviteButton = rootView.findViewById(R.id.btnSendGameInvite);
                sendInviteButton.setTag(opponentCode);
                sendInviteButton.setOnClickListener(new SendInviteClickListener());
            }
        }
    }
}
