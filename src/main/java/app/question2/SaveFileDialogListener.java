/*
 * Writes currentExam, encrypted with CipherUtils, to a file named from the dialog's text field
 * under the Downloads folder of the external root. The name is cleaned, given the fallon_eqc
 * extension when it lacks it, and written back into the field; a failed permission check or a
 * failed write ends with a failure toast.
 */
package app.question2;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;

import app.crypto.CipherUtils;

import app.core.BaseApplication;
import app.core2.SystemUtils;
import app.http.FileStorage;
import app.http.FormatUtils;
import app.http.PermissionHelper;

import ir.apgol.teachmebank.R;

public final class SaveFileDialogListener implements DialogInterface.OnClickListener {
    public final EditText text;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Spaces, dots and both slash kinds are removed, so the name holds no path separators:
        // exam 1 becomes exam1, then exam1.fallon_eqc.
        String filepath = FormatUtils.removeChars(text.getText().toString(),
                " ./\\");
        String fullpath = BaseApplication.appFolder;
        if (filepath.length() == 0) {
            BaseApplication.toastRes(R.string.str_exam_file_name_not_good_name);
            return;
        }

        if (filepath.toLowerCase().indexOf(".fallon_eqc") <= -1) {
            filepath += ".fallon_eqc";
            text.setText(filepath);
        }
        // The full path is external root, then the Downloads directory, then appFolder/Exams/name;
        // the toast shows it without the external root.
        fullpath += "/Exams/" + filepath;
        String relativePath = fullpath;
        fullpath = FileStorage.externalRoot.getAbsolutePath()
                + "/" + Environment.DIRECTORY_DOWNLOADS
                + "/" + fullpath;

        String content = ExamFileCreatorFragment.currentExam.toString();
        boolean saved = false;
        if (PermissionHelper.hasStoragePermission(FileStorage.appContext)) {
            byte[] bytes = content.getBytes();
            // Creates the folder chain before writing.
            new java.io.File(fullpath).getParentFile().mkdirs();
            saved = FileStorage.writeBytes(fullpath,
                    CipherUtils.encrypt(BaseApplication.getInstance().padKey(SystemUtils.pendingText), bytes));
        }
        // Without the permission, or when the write fails, no file is there to report.
        if (!saved) {
            BaseApplication.toastRes(R.string.str_save_failed);
            return;
        }

        BaseApplication.showToastMessage("Saved : "
                + Environment.DIRECTORY_DOWNLOADS + "/" + relativePath);
    }

    public SaveFileDialogListener(EditText text) {
        this.text = text;
    }
}
