/*
 * Profile screen that lets the user pick one of two avatar drawables. The static selectedAvatar is
 * shared with the two avatar click listeners and ResetOnDismissListener; -1 means no pick is
 * pending. Tapping the profile image opens the picker only when nothing is pending. The select
 * button saves the choice through ProfileApi, and the response resets the field and refreshes the
 * picture. While a save is pending, taps show a syncing toast.
 */
package ixvoto.activities;

import app.core.BaseApplication;
import app.profile.ProfileApi;
import app.profile.UserProfile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;


import app.json.JsonUtils;

public class Profile extends raldalia.activities.Profile {
    //region Variables
    public static int selectedAvatar = -1;
    //endregion

    @Override
    public final int getLayoutId(){
        return R.layout.fallon_activity_profile;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The field is static and outlives activity instances, so each new screen starts with no
        // pending pick.
        selectedAvatar = -1;

        profileImage = findViewById(R.id.ImgUserProfile);

        profileImage.setOnClickListener((v) -> {
            if(selectedAvatar == -1){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.icon_profile);
                builder.setTitle(R.string.str_select_profile);

                View view = this.getLayoutInflater().inflate(R.layout.app_teachme_bank_dialog_select_profile, null);

                ImageView femaleImage = view.findViewById(R.id.ImgProfileFemale);
                ImageView maleImage = view.findViewById(R.id.ImgProfileMale);

                femaleImage.setOnClickListener(
                        new FemaleAvatarClickListener(maleImage,femaleImage)
                );

                maleImage.setOnClickListener(
                        new MaleAvatarClickListener(femaleImage,maleImage)
                );

                // The avatar currently saved is highlighted by looking its picture name up as a
                // drawable id; a name matching neither drawable leaves both unhighlighted.
                UserProfile userProfile = BaseApplication.userProfile;
                String profileName = UserProfile.getPictureName(userProfile.userCode != null ? userProfile.userProfile : null);

                if (profileName != null) {
                    int selectedId = BaseApplication.getResourceId(profileName, "drawable");

                    if (selectedId == R.drawable.img_teacher_female_1) {
                        femaleImage.setBackgroundResource(R.drawable.shape_square_border_green_background_transparent);
                    } else if (selectedId == R.drawable.img_teacher_male_1) {
                        maleImage.setBackgroundResource(R.drawable.shape_square_border_green_background_transparent);
                    }
                }

                builder.setView(view);

                // A one-element array lets the dialog callbacks below change the flag while the
                // captured variable stays final.
                final boolean[] saving = {false};

                builder.setPositiveButton(
                    R.string.str_select,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Pressing select without picking does nothing, and the dialog closes
                            // as usual.
                            if(selectedAvatar == -1){
                                return;
                            }

                            // Any pick other than the male drawable is saved as the female picture
                            // name.
                            String profileName = selectedAvatar == R.drawable.img_teacher_male_1 ? "img_teacher_male_1" : "img_teacher_female_1";
                            // Marking the save as started keeps selectedAvatar set after the
                            // dialog closes, so taps show the syncing toast until the response
                            // arrives.
                            saving[0] = true;
                            ProfileApi.saveProfile(JsonUtils.wrap(profileName,"profile_picture"), null, new ResponseCallback(Profile.this) {
                                @Override
                                public void onBytes(byte[] bytes) {

                                }

                                @Override
                                public void onResult(String error) {
                                    // The pending pick is cleared on any response, error or not,
                                    // before the picture is refreshed.
                                    selectedAvatar = -1;
                                    BaseApplication.userProfile.refreshPicture(profileImage, imageProgress);
                                }
                            });
                        }
                    }
                );

                // Closing the dialog clears the selection unless a save was started; the save
                // clears it when it completes.
                builder.setOnDismissListener(dialog -> {
                    if (!saving[0]) {
                        new ResetOnDismissListener().onDismiss(dialog);
                    }
                });
                builder.create().show();
            }
            else{
                BaseApplication.toastRes(R.string.str_profile_picture_syncing);
            }
        });
    }
}
