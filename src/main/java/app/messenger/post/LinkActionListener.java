/*
 * Handles a choice from the link action dialog that LinkLongClickListener builds: the chosen
 * position picks between reporting the link as broken, sharing it or copying it. The owning
 * listener supplies the post view, whose activity opens the report URL.
 */
package app.messenger.post;

import app.attach.AppUtils;
import app.attach.CompatUtils;
import app.core2.BaseApplication;
import app.core2.SystemUtils;
import app.http.FormatUtils;

import android.content.DialogInterface;

import ir.apgol.teachmebank.R;

import java.net.URLDecoder;
import java.net.URLEncoder;

public final class LinkActionListener implements DialogInterface.OnClickListener {
    public final LinkLongClickListener longClickListener;
    public final String link;

    public LinkActionListener(LinkLongClickListener longClickListener, String link) {
        this.longClickListener = longClickListener;
        this.link = link;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String decoded = null;
        LinkLongClickListener owner = this.longClickListener;
        String url = this.link;
        // Positions follow the titles array built in LinkLongClickListener: 0 copy, 1 share, 2
        // report. Any other value falls to the copy branch.
        if (which == 2) {
            String reportLink = BaseApplication.getResourceString(R.string.development_bug_report_link);
            String brokenText = BaseApplication.getResourceString(R.string.str_link_is_broken);
            StringBuilder builder = CompatUtils.newStringBuilder(reportLink);
            // The report body is the localized broken-link text, a blank line, then the link. It
            // is URL-encoded as UTF-8 and appended to the configured report link to form the URL
            // that is opened.
            String message = AppUtils.concat3(brokenText, "\n\n", url);
            String encoded = null;
            try {
                encoded = URLEncoder.encode(message, "utf-8");
            } catch (Exception e) {
            }
            String reportUrl = builder.append(encoded).toString();
            FormatUtils.openUrl(owner.postView.getContainer(), reportUrl);
        } else if (which == 1) {
            // The link is URL-decoded before sharing. If decoding fails, the raw link is shared.
            try {
                decoded = URLDecoder.decode(url, "utf-8");
            } catch (Exception e) {
                decoded = url;
            }
            SystemUtils.shareLink(decoded);
        } else {
            SystemUtils.copyToClipboard("Post Link", url);
            owner.postView.getContainer();
            BaseApplication.toastResource(R.string.str_link_copyed);
        }
    }
}
