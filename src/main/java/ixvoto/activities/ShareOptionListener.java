/*
 * Carries out the choice from the page share dialog. Index 2 passes the whole PDF to
 * TeachMeBankConfig.openPdf with ShareFileAction. Indexes 0 and 1 first compute an access result:
 * -1 opens the access dialog, 0 shows a purchase toast, and 1 saves the page image and shares it
 * (0) or opens it in the editor (1). The result depends on the current LMS course, on whether any
 * items are unpurchased, and on shouldShowAd for an id derived from the PDF's path and size.
 */
package ixvoto.activities;

import app.core.BaseApplication;
import app.lms.views.LmsRouterActivity;

import app.crypto.CipherUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import ir.apgol.teachmebank.R;

import java.io.FileNotFoundException;

import org.json.JSONObject;

import solravia.TeachMeBankConfig;
import solravia.TeachMeLMSRouter;


public final class ShareOptionListener implements DialogInterface.OnClickListener
{
    public final PageImageClickListener listener;
    public final View anchor;
    public final ImageView imageView;

    public ShareOptionListener(PageImageClickListener listener, View anchor, ImageView imageView)
    {
        this.listener = listener;
        this.anchor = anchor;
        this.imageView = imageView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //share file
        if (which == 2) {
            TeachMeBankConfig.openPdf(listener.holder.adapter.file, (Activity) listener.context, new ShareFileAction());
            return;
        }

        //share image or open editor to edit the image then share
        String selectedCode = LmsRouterActivity.currentCourseId;
        JSONObject selectedCourse = BaseApplication.lmsStore.findItemByCode(selectedCode);

        // Starts at -1 so an exception, or a scan that finds no course, ends in the access dialog.
        int result = -1;

        try{
            //lesson based on course

            if(selectedCourse == null) {
                if(TeachMeBankConfig.hasUnpurchasedItems()) {
                    result = 1; // allow to share
                }
                else {
                    // The id joins the absolute path and the byte size, e.g. "/d/a.pdf" of 2048
                    // bytes is encoded as "/d/a.pdf2048", so a changed file gets a new id.
                    String id = CipherUtils.encodeKey(listener.holder.adapter.file.getAbsolutePath() + listener.holder.adapter.file.length());

                    Menu menu = TeachMeLMSRouter.optionsMenu2;

                    String[] courseSubjects = BaseApplication.getAppResources().getStringArray(R.array.str_array_grades_course_subject_names);

                    // Subjects without guest courses are skipped. Each checked subject sets result
                    // to 0 or 1, and the first 1 stops the scan. An exception also stops it,
                    // keeping the last result.
                    if(courseSubjects != null) {
                        for (String subject : courseSubjects) {
                            try {
                                JSONObject[] courses = BaseApplication.lmsStore.getGuestName(subject);

                                if (courses == null || courses.length == 0) {
                                    continue;
                                }

                                JSONObject course = courses[0];

                                result = !TeachMeBankConfig.shouldShowAd(id, course) ? 1 : 0;

                                if (result == 1) {
                                    break;
                                }
                            } catch (Exception ex) {
                                break;
                            }
                        }
                    }
                }
            }
            //lesson based on lesson id
            else{
                String id = CipherUtils.encodeKey(listener.holder.adapter.file.getAbsolutePath() + listener.holder.adapter.file.length());
                boolean shouldShow = TeachMeBankConfig.shouldShowAd(id, selectedCourse);

                // Within a known course there is no purchase-toast case: a needed ad maps straight
                // to the access dialog.
                result = shouldShow ? -1 : 1;
            }
        }catch (Exception ex){
            result = -1;
        }

        if(result == -1){
            TeachMeLMSRouter.showAccessDialog(anchor.getContext());
        }
        else if(result == 0) {
            BaseApplication.toastRes(R.string.str_should_purchase_one_item);
        }
        else{
            try {
                // Index 0 shares the saved PNG; index 1 opens it in the photo editor instead.
                listener.holder.saveAndShare(listener.context, imageView, which == 0);
            } catch (FileNotFoundException e) {
                // The PNG could not be opened for writing, so nothing is shared.
                BaseApplication.showToastMessage("Pdf Image Share Failed !");
            }
        }
    }
}
