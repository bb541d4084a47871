/*
 * Click handler for the male choice in the avatar dialog: clears the female image's highlight,
 * borders the male image in green and records the male drawable in Profile.selectedAvatar, which
 * the dialog's select button reads.
 */
package ixvoto.activities;

import android.view.View;
import android.widget.ImageView;

import ir.apgol.teachmebank.R;

public final class MaleAvatarClickListener implements View.OnClickListener{
    public final ImageView femaleImage;
    public final ImageView maleImage;

    public MaleAvatarClickListener(ImageView femaleImage, ImageView maleImage){
        this.femaleImage = femaleImage;
        this.maleImage = maleImage;
    }

    @Override
    public void onClick(View v) {
        femaleImage.setBackgroundResource(android.R.color.transparent);
        maleImage.setBackgroundResource(R.drawable.shape_square_border_green_background_transparent);
        Profile.selectedAvatar = R.drawable.img_teacher_male_1;
    }
}
