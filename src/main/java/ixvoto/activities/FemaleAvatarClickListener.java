/*
 * Click handler for the female choice in the avatar dialog: clears the male image's highlight,
 * borders the female image in green and records the female drawable in Profile.selectedAvatar,
 * which the dialog's select button reads.
 */
package ixvoto.activities;

import android.view.View;
import android.widget.ImageView;

import ir.apgol.teachmebank.R;

public final class FemaleAvatarClickListener implements View.OnClickListener{
    public final ImageView maleImage;
    public final ImageView femaleImage;

    public FemaleAvatarClickListener(ImageView maleImage, ImageView femaleImage){
        this.maleImage = maleImage;
        this.femaleImage = femaleImage;
    }

    @Override
    public void onClick(View v) {
        maleImage.setBackgroundResource(android.R.color.transparent);
        femaleImage.setBackgroundResource(R.drawable.shape_square_border_green_background_transparent);
        Profile.selectedAvatar = R.drawable.img_teacher_female_1;
    }
}
