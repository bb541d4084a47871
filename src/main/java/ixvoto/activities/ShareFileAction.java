/*
 * File opener for TeachMeBankConfig.openPdf that passes the given file to FileShareHelper, to be
 * shared from the given activity.
 */
package ixvoto.activities;

import app.attach.FileShareHelper;

import android.app.Activity;

import java.io.File;

import solravia.TeachMeBankConfig;

public final class ShareFileAction extends TeachMeBankConfig.FileOpener{
    @Override
    public void open(Activity context, File file) {
        FileShareHelper.shareFile(context, file);
    }
}
