/*
 * Drives a grading web page inside the in-app browser and fills each student's point and
 * grade-code inputs by injecting JavaScript. A push starts with readSelection, which checks the
 * page's lesson and shift fields. It then asks for a grade in pickGrade, then matches or asks for
 * a book in pickBook, and startPushing loads that book's code table from a bundled JSON asset. In
 * single mode, readNextRow and fillPoints take turns through the table rows, with
 * SidaOptionClickListener linking each row's dialog choice back to fillPoints. In push-all mode,
 * one choice is written to every row at once.
 */
package telvorix.activities;

import app.attach.AttachmentDialogs;
import app.attach.CompatUtils;
import app.attach.MediaStorage;

import app.core2.SystemUtils;

import raldalia.activities.WebBrowser;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import app.core2.BaseApplication;

import app.http.FileStorage;
import app.http.FormatUtils;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.json.JsonUtils;

public class ActivitySidaPointsPusher extends WebBrowser {
    public static final int DEFAULT_INDEX=0;
    public LinearLayout pusherHolder;
    public Button pushButton;
    public Button pushAllButton;
    /**
     * Set by the button that started the push, and read by startPushing to choose between one
     * dialog for all rows and a dialog per row.
     */
    public boolean pushAllMode=false;
    public String lessonName="";
    public String shiftName="";
    /**
     * The order matters: the chosen position plus one becomes the point value written to the page
     * and the "lv" key in the JSON table, and the fifth entry (value 5) means a row is skipped.
     */
    public final String[] pointLabels={BaseApplication.getResourceString(R.string.str_point_very_good),
            BaseApplication.getResourceString(R.string.str_point_good),BaseApplication.getResourceString(R.string.str_point_acceptable),
            BaseApplication.getResourceString(R.string.str_point_need_more_work),
            BaseApplication.getResourceString(R.string.str_leave_empty)
    };
    /**
     * One-based grade from pickGrade (first entry gives 1), used to build the "gr_" key of the
     * grade-code lookup.
     */
    public int gradeLevel=-1;
    public String bookName=null;
    public int bookIndex=-1;
    /**
     * The sub-object of the asset JSON for the chosen book code, or null before startPushing has
     * run.
     */
    public JSONObject pointsData=null;
    /**
     * Zero-based table row being processed. It is only reset to 0 when readNextRow finds no
     * further row, so a new single push resumes from the current row if the previous one was left
     * unfinished.
     */
    public int rowIndex=0;

    // exposed to the page as SidaAndroidInterface
    public static final class JsBridge {
    }

    public final void readSelection(){
        // The script returns an object literal, so the callback receives it as JSON text to parse.
        final String js= CompatUtils.concat3("(function(){ return ",
                "{ 'item' : document.querySelector('input#prsname').value "+
                ",'shift' : document.querySelector('#combo-box-shift input.comboBox-main').value }"," })();");
        webView.evaluateJavascript(js, result -> {
            final JSONObject dataO = JsonUtils.parseObject(result);
            if (dataO==null) {
                BaseApplication.showToastMessage("Sida Point Pusher Code Error");
                return;
            }

            lessonName=JsonUtils.getString("item", dataO);
            shiftName=JsonUtils.getString("shift", dataO);

            // An empty lesson clicks the page's lesson field so the user can choose one, and the
            // flow stops; the button must be pressed again afterwards.
            if (lessonName==null || lessonName.length()==0) {
                BaseApplication.toastRes(R.string.str_please_select_a_lesson);
                webView.evaluateJavascript("document.querySelector('input#prsname').click();", null);
                return ;
            }

            if (shiftName==null || shiftName.length()==0) {
                BaseApplication.toastRes(R.string.str_please_select_a_shift);
                webView.evaluateJavascript("document.querySelector('#combo-box-shift span.k-select').click();", null);
                return ;
            }

            // Only reached when both fields hold text; the grade, book and pushing steps follow
            // from here.
            pickGrade();
        });
    }

    /**
     * A null grade code writes nothing and only moves on to the next row, which is how the
     * leave-empty choice skips a student.
     */
    public final void fillPoints(final String gradeCodeS,final int pointIndex){
        if (gradeCodeS!=null) {
            // nth-child is one-based, hence rowIndex+1. Cells from index 3 up to the one before
            // the last get the point value, and the last cell gets the grade code; with 6 cells,
            // cells 3 and 4 get the point and cell 5 the code.
            final String js= CompatUtils.concat3("(function(){ ",
                    CompatUtils.concat(CompatUtils.concat(CompatUtils.concat("var cTrack = document.querySelector('.k-rtl.main-grid.ng-isolate-scope.k-grid.k-widget .k-selectable tr:nth-child("+(rowIndex+1)+")');","\nvar tdl = cTrack.querySelectorAll( 'td' ) ;"),
                            "\nfor (var i = 3, len = tdl.length - 1 ; i < len; i++) { ")+"\ntdl[i].querySelectorAll( 'input' )[0].value='"+pointIndex+"'","\n}")+"\ntdl[tdl.length - 1].querySelectorAll( 'input' )[0].value='"+gradeCodeS+"'"," })();");
            webView.evaluateJavascript(js, null);
        }
        // Advancing before readNextRow keeps the chain going: each dialog choice leads to the next
        // row's dialog until the rows run out.
        ++rowIndex;
        readNextRow();
    }

    public final void readNextRow(){
        // Builds the dialog title from the texts of cells 2 and 1 of the current row, joined by a
        // space.
        final String js= CompatUtils.concat3("(function(){ ", CompatUtils.concat(CompatUtils.concat(CompatUtils.concat3("var track = document.querySelector('",".k-rtl.main-grid.ng-isolate-scope.k-grid.k-widget .k-selectable tr:nth-child( "+(rowIndex+1)+" )",
                "') ;"),"\nvar tdl = track.querySelectorAll( 'td' ) ;"),"\nreturn tdl[2].textContent + ' ' + tdl[1].textContent")," })();");
        webView.evaluateJavascript(js, value -> {
            // A row past the end makes the script yield no value, which arrives as the text
            // "null"; this ends the run and sets rowIndex back to 0 for the next push.
            if (value==null || value.equalsIgnoreCase("null")) {
                rowIndex=0;
                BaseApplication.toastRes(R.string.str_finish);
                return ;
            }
            // Strips the JSON quotes and spaces from the returned string before it is used in the
            // title.
            String rN= FormatUtils.removeChars(value," \"");
            // The listener turns the chosen label into a call to fillPoints, which in turn calls
            // readNextRow again.
            final AlertDialog.Builder alertD = AttachmentDialogs.createListDialog(ActivitySidaPointsPusher.this,
                    pointLabels, new SidaOptionClickListener(ActivitySidaPointsPusher.this));
            alertD.setTitle(CompatUtils.newStringBuilderWith(rN,"-").append(bookName).toString());
            AlertDialog dlg = alertD.create(); dlg.show();
        });
    }

    @SuppressLint({"JavascriptInterface","SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // the activity closes when the lock file exists
        String lockT =FileStorage.readTextFromFilesDir("logB.dat");
        if (lockT!=null) {
            finish();
            return ;
        }
        // The bridge object has no members, so the page gets the name SidaAndroidInterface but no
        // callable methods through it.
        final JsBridge jsI=new ActivitySidaPointsPusher.JsBridge();
        webView.addJavascriptInterface(jsI, "SidaAndroidInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                currentUrl=url;
                titleView.setText("sida.medu.ir");
                // Any page load closes the control dialog that onCreate shows while the first page
                // loads.
                if (controlDialog.isAnyShowing()) controlDialog.dismissAll();
                if (url.equals("https://sida.medu.ir/#/login")) {
                }
                else if (url.equalsIgnoreCase("https://sida.medu.ir/#/home")) {
                    // After login lands on the home page, the activity moves on to the score page
                    // by itself after a short delay.
                    SystemUtils.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() { webView.loadUrl("https://sida.medu.ir/#/scoreClassTosifiForTeacher/"); } }, 250);
                }
                else if (url.equalsIgnoreCase("https://sida.medu.ir/#/scoreClassTosifiForTeacher/")) {

                }
                // Runs for every finished page, so the push buttons appear once the first page has
                // loaded.
                pusherHolder.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView rather than handing it to
                // another app.
                return false;
            }
        });
        // Loading is delayed so the views set up in super.onCreate are ready; the control dialog
        // stays open until onPageFinished closes it.
        SystemUtils.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("https://sida.medu.ir/#/login"); controlDialog.create().show();
            }
        },300);
    }

    @Override
    public final int getLayoutId() { return R.layout.telvorix_activity_sidapointpusher; }

    @Override
    public final void initDownloadViews(){
        super.initDownloadViews();
        pusherHolder = findViewById(R.id.LinPusherHolder);
        pushButton = pusherHolder.findViewById(R.id.BtnSidaPusher);
        pushAllButton = pusherHolder.findViewById(R.id.BtnSidaPusherAll);
        pushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the score page is not open, a press only navigates there, and the user must
                // press again once it has loaded.
                if (!webView.getUrl().equalsIgnoreCase("https://sida.medu.ir/#/scoreClassTosifiForTeacher/")) {
                    webView.loadUrl("https://sida.medu.ir/#/scoreClassTosifiForTeacher/");
                    return;
                }
                pushAllMode=false;
                readSelection();
            }
        });
        pushAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!webView.getUrl().equalsIgnoreCase("https://sida.medu.ir/#/scoreClassTosifiForTeacher/")) {
                    webView.loadUrl("https://sida.medu.ir/#/scoreClassTosifiForTeacher/");
                    return;
                }
                pushAllMode=true;
                readSelection();
            }
        });
    }

    /**
     * The first book whose normalized name occurs inside the normalized lesson name wins, so list
     * order decides when several match. bookName then holds the normalized text, while a choice
     * from the dialog keeps the raw list entry.
     */
    public final void pickBook(){
        String[] books= BaseApplication.getAppResources().getStringArray(R.array.str_array_sida_pusher_books_list);
        String lN=FormatUtils.normalize(lessonName);
        for (int i=0, iMax=books.length-1; i<=iMax; ++i) {
            String ib=FormatUtils.normalize(books[i]);
            if (lN.indexOf(ib)>=0) {
                bookName=ib; bookIndex=i;
                SystemUtils.mainHandler.postDelayed(ActivitySidaPointsPusher.this::startPushing,100);
                return;
            }
        }
        // With no match the user must choose a book; the dialog cannot be cancelled, so the flow
        // always goes on to startPushing.
        AlertDialog.Builder dlg = AttachmentDialogs.createListDialog(ActivitySidaPointsPusher.this,books,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bookIndex=which; bookName=books[which];
                        dialog.dismiss();
                        SystemUtils.mainHandler.postDelayed(ActivitySidaPointsPusher.this::startPushing,250);
                    }
                });
        dlg.setCancelable(false);
        dlg.create().show();
    }

    public void pickGrade(){
        AlertDialog.Builder dlg = AttachmentDialogs.createListDialog(ActivitySidaPointsPusher.this,new String[] {
                BaseApplication.getResourceString(R.string.str_grade1), BaseApplication.getResourceString(R.string.str_grade2),
                BaseApplication.getResourceString(R.string.str_grade3), BaseApplication.getResourceString(R.string.str_grade4),
                BaseApplication.getResourceString(R.string.str_grade5), BaseApplication.getResourceString(R.string.str_grade6),
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dialog position 0 becomes grade 1, so the six entries map to grades 1 to 6.
                gradeLevel=which+1;
                dialog.dismiss();
                SystemUtils.mainHandler.postDelayed(ActivitySidaPointsPusher.this::pickBook,250);
            }
        });
        dlg.setCancelable(false);
        dlg.create().show();
    }

    /**
     * bookIndex indexes a second string array of book codes, so it assumes that array lines up
     * entry for entry with the book-name list used in pickBook.
     */
    public final void startPushing() {
        final String[] books = BaseApplication.getAppResources().
                getStringArray(R.array.str_array_side_pusher_book_codes);
        final String book = books[bookIndex];
        pointsData = JsonUtils.parseObject(MediaStorage.readAssetText("json/pp.json"));
        // Narrows the whole asset down to the chosen book; a missing asset or book key gives null
        // and closes the activity.
        pointsData = JsonUtils.getObject(book,pointsData);
        if (pointsData==null) {
            BaseApplication.showToastMessage("Sida Point Pusher Outdated !");
            finish();
            return;
        }

        if (pushAllMode) {
            AlertDialog.Builder alertD = AttachmentDialogs.createListDialog(ActivitySidaPointsPusher.this,
                    pointLabels, (dialog, which) -> {
                final int pointIndex=which+1;
                // Choosing leave-empty in push-all mode writes nothing at all.
                if (pointIndex == 5) { dialog.dismiss(); return; }
                // Lookup path is book, then "lv"+point, then "gr_"+grade; choosing the second
                // label for grade 3 reads lv2, then gr_3.
                JSONObject jV = JsonUtils.getObject("lv"+pointIndex,pointsData);
                final String gradeCodeS = JsonUtils.getString("gr_" + gradeLevel, jV);
                if (gradeCodeS==null) {
                    BaseApplication.showToastMessage("Sida Point Pusher Outdated !");
                    finish();
                    return;
                }
                // Same cell layout as fillPoints, but looping over every row of the table, so all
                // students get the same point and grade code in one step.
                final String js = CompatUtils.concat3("(function(){ ",
                        CompatUtils.concat(CompatUtils.concat(CompatUtils.concat("var tracks = document.querySelectorAll('.k-rtl.main-grid.ng-isolate-scope.k-grid.k-widget .k-selectable " +
                                        "tr') ;\nfor (var i = 0, len = tracks.length; i < len; i++) { \nvar tdl = tracks[i].querySelectorAll( 'td' ) ;"
                                ,"\nfor (var j = 3, len2 = tdl.length - 1 ; j < len2; j++) { ")+"\ntdl[j].querySelectorAll( 'input' )[0].value='"+pointIndex+"'","\n}")+"\ntdl[tdl.length "
                                + "- 1].querySelectorAll( 'input' )[0].value='"+gradeCodeS+"'","\n}")," })();");
                webView.evaluateJavascript(js, null);
            });
            alertD.setTitle(bookName+" - "+BaseApplication.getResourceString(R.string.str_all));
            AlertDialog dlg = alertD.create(); dlg.show();
        }
        else
            readNextRow();
    }
}
