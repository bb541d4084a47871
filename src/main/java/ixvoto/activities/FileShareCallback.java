/*
 * Adapts TeachMeBankConfig.FileOpener so the file it is given is handed to
 * FileShareHelper.shareFile.
 */
package ixvoto.activities;

import android.app.Activity;

import app.attach.FileShareHelper;

import java.io.File;

import solravia.TeachMeBankConfig;

public final class FileShareCallback extends TeachMeBankConfig.FileOpener {
    @Override
    public void open(Activity activity, File file) {
        FileShareHelper.shareFile(activity,file);
    }
}
