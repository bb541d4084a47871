package app.attach;

import raldalia.activities.WebBrowser;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import app.core.BaseFragmentActivity;
import app.core.LocalDataStore;
import app.core2.BaseApplication;
import app.core2.SystemUtils;
import app.http.FileStorage;
import app.http.FormatUtils;
import app.http.ProgressDialogBuilder;

import ir.apgol.teachmebank.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import solravia.SaveCounterTask;
import solravia.ShareCounterTask;

/**
 * Media saving and external-share utilities that consult the
 * {@link SaveCounterTask} / {@link ShareCounterTask} handlers stored on the
 * application class before acting.
 */
public final class FileShareHelper extends SystemUtils {

	/**
	 * Saves the given file to the device's public media directory that fits
	 * its MIME type.
	 *
	 * @param mimeType MIME type for the file. If null, the MIME type is
	 *                 inferred from {@code fileName}.
	 * @param fileUrl Full path of the source file to save.
	 * @param fileName Desired name for the saved file.
	 * @param progressListener {@link ProgressDialogBuilder} passed to the copy operation.
	 */
	public static void saveMediaFile(String mimeType, String fileUrl, String fileName,
							  ProgressDialogBuilder progressListener) {
		// Saving is disabled while the android_file_save_enabled value is missing
		{
			LocalDataStore local = app.core.BaseApplication.settingsStore;
			String value = local.getLocalString("android_file_save_enabled");
			// Only presence is checked, so any stored value, even "false", allows saving.
			if (value == null) {
				BaseApplication.toastRes(R.string.str_saving_temporary_disabled);
				return;
			}
		}

		// Consult the application-specific event handler for the saving event;
		// a failing handler does not block the save
		SaveCounterTask eventHandler = app.core.BaseApplication.appCallback;
		if (eventHandler != null) {
			try {
				// A false result cancels the save and shows the handler's toString() when it is
				// non-empty. A null or non-Boolean result throws inside the try and is ignored, so
				// the save goes on.
				if (!(Boolean) eventHandler.call()) {
					// Handle the event response
					String saveEventMessage = app.core.BaseApplication.appCallback.toString();

					if (saveEventMessage.length() >= 1)
						BaseApplication.showToastMessage(saveEventMessage);

					return;
				}
			} catch (Exception exc) {
			}
		}

		// If the MIME type is not specified, resolve it from the file name
		if (mimeType == null) {
			String[] extensionMimeMap = FormatUtils.formats;
			// mimeType must be non-null from here on, since the branches below call contains() on
			// it.
			mimeType = FileStorage.getMimeType(fileName);
		}

		boolean saveOperationResult = false;
		// The label is the localized folder word plus a space; the target directory name is
		// appended below, for example "Movies".
		String locationLabel = BaseApplication.getResourceString(R.string.str_folder) + " ";

		// Save the file to an appropriate directory, given its type
		if (mimeType.contains("video")) {
			{
				FileInputStream is;
				// An unreadable source leaves the stream null, so the copy is skipped and failure
				// is reported.
				try {
					is = new FileInputStream(fileUrl);
				} catch (Exception exc) {
					is = null;
				}
				OutputStream os = FileStorage.openMediaOutputStream
					(Environment.DIRECTORY_MOVIES, fileName, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				if (is != null && os != null) {
					saveOperationResult = FileStorage.copyStreamWithProgress(is, os, progressListener);
				} else {
					closeQuietly(is);
					closeQuietly(os);
				}
				// The media scan runs only after a successful copy.
				if (saveOperationResult) {
					if (saveOperationResult) FileStorage.scanMediaFile
						(Environment.DIRECTORY_MOVIES, fileName, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				}
			}
			// The label is set even when the copy failed, but it is shown only on success.
			locationLabel += Environment.DIRECTORY_MOVIES;
		} else if (mimeType.contains("image")) {
			{
				FileInputStream is;
				try {
					is = new FileInputStream(fileUrl);
				} catch (Exception exc) {
					is = null;
				}
				OutputStream os = FileStorage.openMediaOutputStream
					(Environment.DIRECTORY_PICTURES, fileName, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				if (is != null && os != null) {
					saveOperationResult = FileStorage.copyStreamWithProgress(is, os, progressListener);
				} else {
					closeQuietly(is);
					closeQuietly(os);
				}
				if (saveOperationResult) {
					if (saveOperationResult) FileStorage.scanMediaFile
						(Environment.DIRECTORY_PICTURES, fileName, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				}
			}
			locationLabel += Environment.DIRECTORY_PICTURES;
		} else if (mimeType.contains("audio")) {
			{
				FileInputStream is;
				try {
					is = new FileInputStream(fileUrl);
				} catch (Exception exc) {
					is = null;
				}
				OutputStream os = FileStorage.openMediaOutputStream
					(Environment.DIRECTORY_MUSIC, fileName, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
				if (is != null && os != null) {
					saveOperationResult = FileStorage.copyStreamWithProgress(is, os, progressListener);
				} else {
					closeQuietly(is);
					closeQuietly(os);
				}
				if (saveOperationResult) {
					if (saveOperationResult) FileStorage.scanMediaFile
						(Environment.DIRECTORY_MUSIC, fileName, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
				}
			}
			locationLabel += Environment.DIRECTORY_MUSIC;
		} else {
			saveOperationResult = FileStorage.copyToDownloads(fileUrl, fileName, progressListener);
			locationLabel += Environment.DIRECTORY_DOWNLOADS;
		}

		// Report on the result of the save operation
		if (saveOperationResult)
			BaseApplication.showToastMessage
				(BaseApplication.getResourceString(R.string.str_save_finished)
					+ "\n\n" + locationLabel);
		else
			BaseApplication.toastRes(R.string.str_save_failed);
	}

	/**
	 * Shares the given file with another application, delegating to
	 * {@link SystemUtils#shareFile(Context, File, String, String, String)}
	 * after the share-enabled value and any registered event handler allow the operation.
	 *
	 * @param hostContext Context used to launch the send intent and to check the package against.
	 * @param fileUrl The file to share.
	 */
	public static void shareFile(Context hostContext, File fileUrl) {
		// Sharing is disabled while the android_file_share_enabled value is missing
		{
			LocalDataStore localStorage = app.core.BaseApplication.settingsStore;
			// Only presence is checked, so any stored value allows sharing.
			if (localStorage.getLocalString("android_file_share_enabled") == null) {
				BaseApplication.toastRes(R.string.str_sharing_temporary_disabled);
				return;
			}
		}

		// sharePackage serves as the target package; null shares without a fixed package and skips the
		// install check.
		String packageName = app.core.BaseApplication.sharePackage;

		// Prompt the user to install the target application if it is missing
		if (packageName != null && !SystemUtils.isAppInstalled(hostContext, packageName)) {
			promptMarketInstall(hostContext, packageName);
			return;
		}

		// Consult the application-specific event handler for the sharing event;
		// a failing handler does not block the share
		ShareCounterTask eventHandler = app.core.BaseApplication.appHandler;
		if (eventHandler != null) {
			try {
				// A false result cancels the share and shows the handler's toString() when
				// non-empty. A null or non-Boolean result throws inside the try and is ignored.
				if (!(Boolean) eventHandler.call()) {
					String shareEventMessage = app.core.BaseApplication.appHandler.toString();

					if (shareEventMessage.length() >= 1)
						BaseApplication.showToastMessage(shareEventMessage);

					return;
				}
			} catch (Exception exc) {
			}
		}
		// Title and text are passed as null for a plain file share.
		SystemUtils.shareFile(hostContext, fileUrl, null, null, packageName);
	}

	/**
	 * Shares the given file with another application along with a title and
	 * additional text, delegating to
	 * {@link SystemUtils#shareFile(Context, File, String, String, String)} after
	 * the share-enabled value and any registered event handler allow the operation.
	 *
	 * @param hostActivity Context used to launch the send intent and to check the package against.
	 * @param fileUrl The file to share.
	 * @param fileTitle Title to pass along with the file.
	 * @param textToInclude Additional text to send along with the file.
	 */
	public static void shareFileWithInfo(BaseFragmentActivity hostActivity, File fileUrl, String fileTitle, String textToInclude) {
		// Sharing is disabled while the android_file_share_enabled value is missing
		{
			LocalDataStore localStorage = app.core.BaseApplication.settingsStore;
			// Only presence is checked, so any stored value allows sharing.
			if (localStorage.getLocalString("android_file_share_enabled") == null) {
				BaseApplication.toastRes(R.string.str_sharing_temporary_disabled);
				return;
			}
		}

		String sharePackage = app.core.BaseApplication.sharePackage;

		// Prompt the user to install the target application if it is missing
		if (sharePackage != null && !SystemUtils.isAppInstalled(hostActivity, sharePackage)) {
			promptMarketInstall(hostActivity, sharePackage);
			return;
		}

		// Consult the application-specific event handler for the sharing event;
		// a failing handler does not block the share
		ShareCounterTask eventHandler = app.core.BaseApplication.appHandler;
		if (eventHandler != null) {
			try {
				// A false result cancels the share and shows the handler's toString() when
				// non-empty. A null or non-Boolean result throws inside the try and is ignored.
				if (!(Boolean) eventHandler.call()) {
					String shareEventMessage = app.core.BaseApplication.appHandler.toString();

					if (shareEventMessage.length() >= 1)
						BaseApplication.showToastMessage(shareEventMessage);

					return;
				}
			} catch (Exception exc) {
			}
		}
		SystemUtils.shareFile(hostActivity, fileUrl, fileTitle, textToInclude, sharePackage);
	}

	/**
	 * Shows an alert dialog prompting the user to install the given
	 * application, opening its page in Myket, Bazaar or Google Play.
	 *
	 * @param hostContext Context used to launch the install action.
	 * @param packageNameId Android package name of the application.
	 */
	public static void promptMarketInstall(Context hostContext, String packageNameId) {

		AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);

		builder.setTitle(R.string.str_notice);
		builder.setMessage(R.string.str_sharing_app_not_found);
		builder.setPositiveButton(R.string.str_download, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				String packageName = "ir.mservices.market";
				// Go to Myket
				if (SystemUtils.isAppInstalled(hostContext, packageName)) {
					Intent myketIntent = new Intent(Intent.ACTION_VIEW);
					myketIntent.setData(Uri.parse("myket://details?id=" + packageNameId));
					// Pinning the package keeps another app from taking the store link.
					myketIntent.setPackage(packageName);
					hostContext.startActivity(myketIntent);
					return;
				}
				packageName = "com.farsitel.bazaar";
				// Go to Bazaar
				if (SystemUtils.isAppInstalled(hostContext, packageName)) {
					Intent bazaarIntent = new Intent(Intent.ACTION_VIEW);
					bazaarIntent.setData(Uri.parse("bazaar://details?id=" + packageNameId));
					bazaarIntent.setPackage(packageName);
					hostContext.startActivity(bazaarIntent);
					return;
				}
				// Open Google Play
				try {
					hostContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNameId)));
					return;
				} catch (ActivityNotFoundException exc) {
					hostContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageNameId)));
				}
			}
		});
		// The Cancel button
		builder.setNeutralButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// The neutral button only closes the dialog; nothing is installed or shared.
				dialogInterface.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Opens a web page in the configured viewer activity, defaulting
	 * to {@link WebBrowser} when none has been set.
	 *
	 * @param context Context used to launch the viewer activity.
	 * @param webPageUrl Address of the web page.
	 */
	public static void openWebPage(Context context, String webPageUrl) {
		final String URL_EXTRA_KEY = "url";
		// The default is stored back, so later calls keep using WebBrowser until urlOpenableClass is
		// set otherwise.
		if (app.core.BaseApplication.urlOpenableClass == null) {
			app.core.BaseApplication.urlOpenableClass = WebBrowser.class;
		}
		Intent intent = new Intent(context, app.core.BaseApplication.urlOpenableClass);
		// The viewer activity reads the address from the "url" extra.
		intent.putExtra(URL_EXTRA_KEY, webPageUrl);
		context.startActivity(intent);
	}

	private static void closeQuietly(Closeable stream) {
		if (stream == null) return;
		try {
			stream.close();
		} catch (Exception exc) {
		}
	}

}
