/*
 * Manages the app's file layout: the constructor builds relative folder and file names, then
 * creates internal folders under filesDir and media folders under both externalFilesDir and
 * storageDir. Small JSON, session and settings files go through writeEncryptedFile and
 * readEncryptedFile, which share one key, so a file written by saveUserJson is read back by
 * readUserJson. Media are mapped from a MIME type or file name to an icon, a placeholder path or a
 * path under externalFilesDir by testing type substrings in a fixed order. decryptFile turns an
 * encrypted file into a plain one, and saveWithPermission asks for storage permission on older
 * Android versions before saving.
 */
package app.attach;

import android.content.res.AssetManager;
import android.os.Build;

import ir.apgol.teachmebank.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.core.BaseApplication;
import app.core2.SystemUtils;
import app.crypto.CipherUtils;
import app.http.FileStorage;
import app.http.PermissionGrantChecker;
import app.http.PermissionHelper;
import app.http.RationaleChecker;
import app.storage.PermissionRequest;

public final class MediaStorage extends FileStorage {
	/**
	 * BaseApplication.apiVersion is cast to int before joining, so the name carries only its
	 * integer part.
	 */
	public final String updateFileName;
	public final String settingsFile;
	public final String AnotherUserFile;
	public final String usersDir;
	public final String downloadsDir;
 	public final String pointFile;
	public final String xmuFile;
	public final String xmupFile;
	public final String tubeDir;
	public final String lmsDir;
	public final String commerceDir;
	public final String fallonDir;
	public final String videosDir;
	public final String imagesDir;
	public final String audioDir;
	public final String appsDir;
	public final String documentsDir;
	public final String externalDir;
	public final String tmpDir;

	public MediaStorage() {
		super(BaseApplication.getAppContext()); String appFolder = BaseApplication.appFolder; updateFileName = "update_v" + (int) BaseApplication.apiVersion + ".xml";
		settingsFile = "settings.xml";
		AnotherUserFile = "ac.xml";
		usersDir = "users";
		// Nested under usersDir, so it is users/Downloads relative to filesDir, a folder the
		// constructor creates.
		downloadsDir = usersDir + "/Downloads";
		pointFile = "point.xml";
		xmuFile = "xmu.xml";
		xmupFile = "xmup.xml";
		tubeDir = "tube";
		lmsDir = "lms";
		commerceDir = "commerce";
		fallonDir = "fallon";
		// These media names carry the appFolder prefix and are relative to externalFilesDir, which
		// resolveExistingPath joins them onto.
		videosDir = appFolder + "_Videos";
		imagesDir = appFolder + "_Images";
		audioDir = appFolder + "_Audio";
		appsDir = appFolder + "_Apps";
		documentsDir = appFolder + "_Documents";
		externalDir = appFolder + "_External";
		tmpDir = appFolder + "_Tmp";

		// Parents precede children here (users before users/Profiles), so the single-level mkdir
		// can succeed; a failure to create is silent.
		String[] dirs = new String[] { "app", "users", "messenger", "lms", "commerce", "blog", "fallon", "users/Profiles", "users/Downloads" };
		File data;
		for(String dirName: dirs) {
			data = new File(filesDir + "/" + dirName);
			if(!data.isDirectory()) {
				data.mkdir();
			}
			if(!data.isDirectory()) {
				data.mkdirs();
			}
		}

		// Each media folder is made under externalFilesDir with a .nomedia marker, so the Android
		// media scanner skips it, and again under storageDir without one.
		dirs = new String[] { videosDir, imagesDir, audioDir, appsDir, documentsDir, externalDir, tmpDir };
		for(String dirName: dirs) {
			data = new File(externalFilesDir + "/" + dirName);
			if(!data.isDirectory()) {
				data.mkdir();
			}
			if(!data.isDirectory()) {
				data.mkdirs();
			}
			if(data.isDirectory()) {
				File none = new File(data.getAbsolutePath() + "/.nomedia");
				if(!none.isFile()) {
					try {
						none.createNewFile();
					} catch(Exception e) {}
				}
				if(!none.isFile()) {
					try {
						none.createNewFile();
					} catch(Exception e) {}
				}
			}
			data = new File(storageDir + "/" + dirName);
			if(!data.isDirectory()) {
				data.mkdir();
			}
			if(!data.isDirectory()) {
				data.mkdirs();
			}
		}
	}

	/**
	 * Removes every occurrence of "." plus the extension, not just the last: if getFileExtension
	 * gives pdf for x.pdf.pdf, the result is x.
	 */
	public static String getFileNameWithoutExtension(String path) {
		String fileName = new File(path).getName();
		String extension = getFileExtension(fileName);
		return fileName.replace("." + extension, "");
	}
	/**
	 * Substring tests run in this order and the first match wins; null or an unmatched type gives
	 * unk.o. For example, application/vnd.openxmlformats-officedocument.spreadsheetml.sheet misses
	 * every earlier test, hits sheet and yields excel.xls.
	 */
	public static String pathForMimeType(String mimeType) {
		if(mimeType == null) {
			return (filesDir + "/unk.o");
		}
		if(mimeType.contains("video")) {
			return (filesDir + "/v.mp4");
		}
		if(mimeType.contains("image")) {
			return (defaultImagePath());
		}
		if(mimeType.contains("audio")) {
			return (filesDir + "/a.mp3");
		}
		if(mimeType.contains("pdf")) {
			return (defaultPdfPath());
		}
		if(mimeType.contains("application/vnd.android.package")) {
			return (filesDir + "/a.apk");
		}
		if(mimeType.contains("wordprocessing") || mimeType.contains("word")) {
			return (filesDir + "/word.docx");
		}
		if(mimeType.contains("powerpoint") || mimeType.contains("presentation")) {
			return (filesDir + "/power.pptx");
		}
		if(mimeType.contains("sheet") || mimeType.contains("excel")) {
			return (filesDir + "/excel.xls");
		}
		return (filesDir + "/unk.o");
	}

	/**
	 * Reads the asset in 4096-byte chunks and decodes with the platform default charset; on an
	 * IOException it returns what was read, an empty string if opening failed.
	 */
	public static String readAssetText(String name) {
		InputStream is; AssetManager am; ByteArrayOutputStream buf; int result; byte[] data = new byte[4096];
		buf = new ByteArrayOutputStream();
		try {
			am = appContext.getAssets();
			is = am.open(name);
			while((result = is.read(data)) != -1) {
				buf.write(data, 0, result);
			}
			buf.close();
			is.close();
		} catch(IOException e) {}
		return buf.toString();
	}

	/**
	 * Decrypts name under filesDir with the key padded from SystemUtils.pendingText, the same key
	 * writeEncryptedFile uses; returns null when decryption yields null.
	 */
	public static String readEncryptedFile(String name) {
		String data = null;
		byte[] encrypted = readBytes(filesDir.getAbsolutePath() + "/" + name);
		BaseApplication abs = BaseApplication.getInstance();
		byte[] decrypted = CipherUtils.decrypt(abs.padKey(SystemUtils.pendingText), encrypted);
		if(decrypted != null) {
			data = new String(decrypted);
		}
		return data;
	}

	/**
	 * Returns writeBytes' result, or false if filesDir is null; data must be non-null because
	 * getBytes runs first.
	 */
	public static boolean writeEncryptedFile(String data, String name) {
		byte[] bytes = data.getBytes();
		BaseApplication abs = BaseApplication.getInstance();
		byte[] encrypted = CipherUtils.encrypt(abs.padKey(SystemUtils.pendingText), bytes);
		if(filesDir == null) {
			return false;
		}
		return (writeBytes(filesDir.getAbsolutePath() + "/" + name, encrypted));
	}
	public final String readUserJson(String id) {
		return (readEncryptedFile(usersDir + "/" + id + ".json"));
	}
	public final String readDownloadJson(String id) {
		return (readEncryptedFile(downloadsDir + "/" + id + ".json"));
	}

	/**
	 * Decrypts into path, replacing any file there, and returns true on success; a null or missing
	 * source returns false and leaves path alone. The first pass streams AES/ECB/PKCS5Padding
	 * keyed by the seed's UTF-8 bytes, so the seed must be 16, 24 or 32 bytes; any exception there
	 * falls through to a second pass that reads the whole file and calls CipherUtils.decrypt.
	 */
	public static boolean decryptFile(File encrypted, String path) {
		Cipher cipher; byte[] data; SecretKeySpec key; byte[] decrypted; int count;
		boolean result = false;
		String seed = BaseApplication.getInstance().getKeySeed();
		File origin = new File(path);
		if(encrypted != null && encrypted.exists()) {
			if(origin.exists()) {
				origin.delete();
			}
			try {
				origin.createNewFile();
				key = new SecretKeySpec(seed.getBytes("UTF8"), "AES");
				cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, key);
				try(BufferedInputStream bis = new BufferedInputStream(new FileInputStream(encrypted));
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(origin))) {
					data = new byte[4096];
					while((count = bis.read(data)) != -1) {
						// update can return null while a 16-byte block is incomplete, so only
						// non-null output is written.
						decrypted = cipher.update(data, 0, count);
						if(decrypted != null) {
							bos.write(decrypted);
						}
					}
					// doFinal emits the last block and strips padding; a padding mismatch throws
					// here and sends control to the second pass.
					bos.write(cipher.doFinal());
				}
				result = true;
			} catch(Exception e) {}
		}
		// The second pass deletes any partial output from the first; if CipherUtils.decrypt
		// returns null, path stays an empty file and the result is false.
		if(!result) {
			seed = BaseApplication.getInstance().getKeySeed();
			origin = new File(path);
			if(encrypted != null && encrypted.exists()) {
				if(origin.exists()) {
					origin.delete();
				}
				try {
					origin.createNewFile();
					data = new byte[(int) encrypted.length()];
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(encrypted));
					bis.read(data, 0, data.length);
					bis.close();
					decrypted = CipherUtils.decrypt(seed, data);
					if(decrypted != null) {
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(origin));
						bos.write(decrypted);
						bos.close();
						result = true;
					}
				} catch(Exception e) {}
			}
		}
		return result;
	}
	/**
	 * Returns the write result; saveDownloadJson below discards it.
	 */
	public final boolean saveUserJson(String id, String data) {
		return writeEncryptedFile(data, usersDir + "/" + id + ".json");
	}
	public final void saveDownloadJson(String id, String data) {
		writeEncryptedFile(data, downloadsDir + "/" + id + ".json");
	}
	public final String readPointFile() {
		return (readEncryptedFile(usersDir + "/" + pointFile));
	}
	public final boolean saveSettingsFile(String content, String name) {
		return (writeEncryptedFile(content, fallonDir + "/" + name + "_" + settingsFile));
	}
	public final void saveAccessFile(String content, String name) {
		writeEncryptedFile(content, fallonDir + "/" + name + "_" + AnotherUserFile);
	}
	/**
	 * readXmupFile reads users/xmup.xml, not this file.
	 */
	public final void saveXmuFile(String content) {
		writeEncryptedFile(content, usersDir + "/" + xmuFile);
	}
	public final String readXmupFile() {
		return (readEncryptedFile(usersDir + "/" + xmupFile));
	}
	/** Keeps the session cookie ("name=value") in the point file, which readPointFile reads back. */
	public final void saveUserSession(String session) {
		writeEncryptedFile(session, usersDir + "/" + pointFile);
	}
	/** Whether the app's media storage, where a file of this name is kept, can be used. */
	public static boolean isInternalStorageAvailable(String name) {
		// Only name's nullness is checked; the folder is created with parents when missing, and
		// true means it exists afterwards.
		if(name == null || externalFilesDir == null) {
			return false;
		}
		return (externalFilesDir.isDirectory() || externalFilesDir.mkdirs());
	}
	public final void saveWithPermission(androidx.fragment.app.FragmentActivity fragment, String path, String data) {
		String appFolder = BaseApplication.appFolder;
		// One leading slash is dropped and appFolder is prefixed only when absent; the plain
		// prefix test means that, with appFolder A, /b.txt becomes A/b.txt while A_Tmp/b.txt stays
		// unchanged.
		if(path.startsWith("/")) {
			path = path.substring(1);
		}
		if(!path.startsWith(appFolder)) {
			path = appFolder + "/" + path;
		}
		// From Q (API 29) on, the save runs with no permission check.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			saveToDownloads(path, data);
		}
		 else {
			if(PermissionHelper.hasStoragePermission(fragment)) {
				saveToDownloads(path, data);
			}
			else {
				// The pending save holds this storage, path and data and goes to PermissionRequest
				// with request code 127 plus grant and rationale checkers for the same activity.
				DeferredCall2 onPermissionGranted = new DeferredCall2(this, path, data);
				String[] permissions = new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
				// A null activity is rejected only here, after hasStoragePermission was already
				// called with it.
				if(fragment == null) {
					throw new IllegalArgumentException("You must provide activity or fragment or onRequest, isPermissionGranted and canShowRationale.");
				}
				new PermissionRequest(fragment, 127, permissions, onPermissionGranted, new PermissionGrantChecker(fragment), new RationaleChecker(fragment)).request();
			}
		}
	}
	/**
	 * Falls back to getMimeType(path) when fileType is null; the first matching test wins. Office
	 * icons need document in the type too:
	 * application/vnd.openxmlformats-officedocument.presentationml.presentation gets the
	 * PowerPoint icon, but application/vnd.ms-excel gets the generic document icon.
	 */
	public static int getIconResId(String path, String fileType) {
		int resId;
		String type = fileType;
		if(type == null) {
			type = getMimeType(path);
		}
		if(type.indexOf("video") > -1 || type.equals("video")) {
			resId = R.drawable.icon_video;
		}
		else if(type.indexOf("image") > -1 || type.equals("image")) {
			resId = R.drawable.icon_image;
		}
		else if(type.indexOf("audio") > -1 || type.equals("audio")) {
			resId = R.drawable.icon_audio;
		}
		else if(type.indexOf("pdf") > -1 || type.equals("pdf")) {
			resId = R.drawable.icon_pdf;
		}
		else if(type.indexOf("document") > -1 || type.equals("document")) {
			if(type.indexOf("wordprocessing") > -1 || type.indexOf("word") > -1) {
				resId = R.drawable.icon_office_word;
			}
			else if(type.indexOf("powerpoint") > -1 || type.indexOf("presentation") > -1) {
				resId = R.drawable.icon_office_powerpoint;
			}
			else if(type.indexOf("sheet") > -1 || type.indexOf("excel") > -1) {
				resId = R.drawable.icon_office_excel;
			}
			else {
				resId = R.drawable.icon_document;
			}
		}
		else if(type.indexOf("application/vnd.android.package") > -1 || type.equals("application/vnd.android.package")) {
			resId = R.drawable.icon_android;
		} else {
			resId = R.drawable.icon_document;
		}
		return resId;
	}
	/**
	 * Same test order as getIconResId: video, audio and package files go to their folders, images
	 * to imagesDir, pdf and document types to documentsDir, anything else to the root; clip.mp4
	 * with video/mp4 becomes externalFilesDir/<appFolder>_Videos/clip.mp4.
	 */
	public final String resolveFilePath(String fileName, String fileType) {
		String type;
		type = fileType;
		if(type == null) {
			type = getMimeType(fileName);
		}
		if(type.indexOf("video") > -1 || type.equals("video")) {
			return (resolveExistingPath(videosDir + "/" + fileName));
		}
		if(type.indexOf("image") > -1 || type.equals("image")) {
			return (imagePath(fileName));
		}
		if(type.indexOf("audio") > -1 || type.equals("audio")) {
			return (resolveExistingPath(audioDir + "/" + fileName));
		}
		if(type.indexOf("pdf") > -1 || type.equals("pdf")) {
			return (documentPath(fileName));
		}
		if(type.indexOf("document") > -1 || type.equals("document")) {
			return (documentPath(fileName));
		}
		if(type.indexOf("application/vnd.android.package") > -1 || type.equals("application/vnd.android.package")) {
			return (resolveExistingPath(appsDir + "/" + fileName));
		}
		return (resolveExistingPath(fileName));
	}
	/**
	 * Placeholder paths under filesDir that pathForMimeType returns for image and pdf types.
	 */
	public static String defaultImagePath() {
		return (filesDir + "/i.png");
	}
	public static String defaultPdfPath() {
		return (filesDir + "/p.pdf");
	}
	public final String externalPath(String fileName) {
		return (resolveExistingPath(externalDir + "/" + fileName));
	}
	public final String documentPath(String fileName) {
		return (resolveExistingPath(documentsDir + "/" + fileName));
	}
	public final String imagePath(String fileName) {
		return (resolveExistingPath(imagesDir + "/" + fileName));
	}
	/**
	 * Compares the lowercased extension to fallon_eqc; a null extension gives false.
	 */
	public static boolean isFallonEqc(String path) {
		String ext = getFileExtension(path);
		if(ext == null) {
			return false;
		}
		return (ext.toLowerCase().equals("fallon_eqc"));
	}
	/**
	 * Gives the absolute form of externalFilesDir/relative when the file exists, else the joined
	 * string; nothing is created, so callers get a path even for absent files.
	 */
	public static String resolveExistingPath(String relative) {
		File file = new File(externalFilesDir + "/" + relative);
		if(file.isFile()) {
			return (file.getAbsolutePath());
		}
		return (externalFilesDir + "/" + relative);
	}
}
