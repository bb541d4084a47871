package raldalia.activities;

import android.os.Bundle;
import android.view.Menu;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import ir.apgol.teachmebank.R;

/**
 * Handle crop to pick image on various activity
 */
public class PhotoCropper extends CropImageActivity {

    /**
     * No setup beyond the base crop activity.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The base menu is built first so the items exist before they are removed.
        super.onCreateOptionsMenu(menu);
        // Remove the flip and rotate items from the crop view title bar menu
        menu.removeItem(R.id.crop_image_menu_flip);
        menu.removeItem(R.id.crop_image_menu_rotate_left);
        menu.removeItem(R.id.crop_image_menu_rotate_right);
        return true;
    }
}
