/*
 * Handles a tap on an about-screen logo using data stored on the view: the tag is copied to the
 * clipboard, the first autofill hint is shown in a long toast, and a non-blank content description
 * is opened as a link.
 */
package app.exam2;

import android.widget.Toast;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import app.core2.BaseApplication;
import app.core2.SystemUtils;

public final class SocialLinkClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        Context context = view.getContext();
        // The view must have a tag and a content description, or the toString calls fail.
        String logoId = view.getTag().toString();
        // Autofill hints exist only from API 26, so older devices get a fixed message; newer ones
        // need at least one hint or the index fails.
        String socialId = Build.VERSION.SDK_INT >= 26 ? view.getAutofillHints()[0] : "No Social Id Found";
        String profileLink = view.getContentDescription().toString();
        ClipData clip = ClipData.newPlainText("SocialMedia Id-Number", logoId);
        SystemUtils.clipboardManager.setPrimaryClip(clip);
        BaseApplication.showToast(Toast.LENGTH_LONG, context, socialId);
        // Trimming first means a description of only spaces opens nothing.
        String link = profileLink.trim();
        if (link != null && link.length() != 0) {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(link)));
        }
    }
}
