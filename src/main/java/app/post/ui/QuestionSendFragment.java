/*
 * Collects a question post (a type-specific question form hosted as a child fragment, plus text,
 * poster, picked files, settings, badges and publish dates) and turns it into a JSON payload. The
 * type spinner swaps the child fragment under the tag QTypeFragment, and buildPayload looks it up
 * by that tag to get the base object before adding the other fields. Picked files arrive through
 * QuestionFileSelectCallback, which the file buttons install on the host activity. Every holder is
 * shown only while it has rows, and buildPayload uses that to decide what to include.
 */
package app.post.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import app.attach.AttachmentDialogs;
import app.core.BaseActivity;
import app.core2.BaseApplication;
import app.core2.PickResultActivity;
import app.question.QuestionTypes;

import ir.apgol.teachmebank.R;

import java.io.File;

import org.json.JSONObject;

import app.json.JsonUtils;

public class QuestionSendFragment extends ScheduleItemFragment
{
    public static final int INDEX_NONE=0;

    public EditText questionText;
    public Spinner questionTypeSpinner;
    public FrameLayout questionFrame;
    public EditText returnText;
    public EditText timerText;
    public Switch answerSwitch;
    public Switch showProgressSwitch;
    public Switch mustAnswerSwitch;
    public LinearLayout fileHolder;
    public LinearLayout badgeHolder;

    /**
     * Returns null after a toast when the child form fails or the timer is not an integer, so
     * callers must handle a missing payload; otherwise optional fields are added only when filled
     * or switched on.
     */
    @Override
    public final JSONObject buildPayload()
    {
        // The child fragment placed by the type spinner; its buildJsonWithFiles result is the base
        // every other key is added to.
        QuestionTypes.QuestionSendFragment fragment=(QuestionTypes.QuestionSendFragment)
        getChildFragmentManager().findFragmentByTag("QTypeFragment");
        JSONObject root=fragment.buildJsonWithFiles();
        if(root==null)
        {
            BaseApplication.showToastMessage("Question Creation Failed, Check Your Data");
            return null;
        }
        root=JsonUtils.put(root,bracketedKey("ptype"),"question");
        root=JsonUtils.put(root,bracketedKey("ptype_question"),"t");
        String messageText=questionText.getText().toString();
        if(messageText.length()>=1)
            root=JsonUtils.put(root,bracketedKey("text"),messageText);

        // A poster needs both a visible view and a tag; the tag is sent as text under the key
        // poster.
        if(posterView.getVisibility()==View.VISIBLE&&posterView.getTag()!=null)
        {
            String posterTxt=posterView.getTag().toString();
            root=JsonUtils.put(root,"poster",posterTxt);
        }

        // Files are collected only while the holder is visible, meaning it has rows.
        if(fileHolder.getVisibility()==View.VISIBLE)
        {
            root=AttachmentDialogs.collectLayoutJson(fileHolder,root,
                bracketedKey("file_link"),dashedKey("files[]"),dashedKey("secure-files[]"),null,null);
        }

        String returnAddr=returnText.getText().toString();
        if(returnAddr.length()>=1)
            root=JsonUtils.put(root,bracketedKey("return"),returnAddr);

        String time=timerText.getText().toString();
        // A non-empty timer must parse as an int: 30 becomes the number 30, while 3a or a value
        // beyond int range aborts the whole payload with null.
        if(time.length()!=0)
        {
            try
            {
                root=JsonUtils.put(root,bracketedKey("timer"),Integer.valueOf(time));
            }
            catch(NumberFormatException e)
            {
                BaseApplication.showToastMessage("Question Creation Failed, Check Your Data");
                return null;
            }
        }

        // Each switch adds its key with the value 1 only when checked; unchecked settings are left
        // out rather than sent as 0.
        if(answerSwitch.isChecked())
            root=JsonUtils.put(root,bracketedKey("qanswer"),Integer.valueOf(1));

        if(showProgressSwitch.isChecked())
            root=JsonUtils.put(root,bracketedKey("show_progress"),Integer.valueOf(1));

        if(mustAnswerSwitch.isChecked())
            root=JsonUtils.put(root,bracketedKey("must_answer"),Integer.valueOf(1));

        // Badges are merged into one title-to-point object, skipping rows whose tag, title or
        // point is missing, and sent as its string form, for example {"Gold":"10","Silver":"5"}
        // for two rows.
        if(badgeHolder.getVisibility()==View.VISIBLE&&badgeHolder.getChildCount()>=1)
        {
            JSONObject badges = new JSONObject();
            for (int i = 0; i <= badgeHolder.getChildCount() - 1; i++)
            {
                View singleRow = badgeHolder.getChildAt(i);
                JSONObject badgeInfo = (JSONObject) singleRow.getTag();
                String title = JsonUtils.getString("title", badgeInfo);
                String point = JsonUtils.getString("point", badgeInfo);
                if(badgeInfo==null||title==null||point==null)
                    continue;
                badges = JsonUtils.put(badges, title, point);
            }
            root = JsonUtils.put(root, bracketedKey("badges"), badges.toString());
        }

        // Unlike MessageSendFragment, the publish data is stored as its string form; a null result
        // adds no key.
        JSONObject publishInfo=buildPublishData();
        if(publishInfo!=null)
            root=JsonUtils.put(root,bracketedKey("publish_dates"),publishInfo.toString());

        return root;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fallon_messenger_fragment_ptype_qestion_send;
    }

    /**
     * Looks up the form views, empties and hides each holder, and wires the buttons and the type
     * spinner; the base setupViews runs last, after the inherited pickButton, posterView and
     * dateContainer are assigned.
     */
    @Override
    public final void setupViews()
    {
        questionText=findView(R.id.EtxtSendQuestionText);

        pickButton=findView(R.id.BtnSendQuestionSelectPoster);
        posterView=findView(R.id.ImgSendQuestionPosterView);
        posterView.setVisibility(View.GONE);

        fileHolder=findView(R.id.LinSendQuestionFileHolder);
        fileHolder.removeAllViews();
        fileHolder.setVisibility(View.GONE);

        Button fileButton=findView(R.id.BtnSendQuestionFileSelect);
        fileButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The callback is placed on the activity before the dialog opens, so it is in
                // place for the pick result; each click replaces any earlier listener.
                BaseActivity activity=(BaseActivity)getActivity();
                QuestionFileSelectCallback callback=new QuestionFileSelectCallback();
                callback.secure=false;
                activity.resultListener=callback;
                AlertDialog.Builder dialog= AttachmentDialogs.createSendFileDialog(activity,false);
                dialog.create().show();
            }
        });

        Button secureButton=findView(R.id.BtnSendQuestionSecureFileSelect);
        secureButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Same flow, but the callback marks its rows secure and the dialog is opened with
                // true.
                BaseActivity activity=(BaseActivity)getActivity();
                QuestionFileSelectCallback callback=new QuestionFileSelectCallback();
                callback.secure=true;
                activity.resultListener=callback;
                AlertDialog.Builder dialog= AttachmentDialogs.createSendFileDialog(activity,true);
                dialog.create().show();
            }
        });

        questionTypeSpinner=findView(R.id.SpnrQuestionSendQuestionType);
        questionFrame=findView(R.id.FrmQuestionSendShowQuestion);
        questionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                androidx.fragment.app.FragmentTransaction fragmentTransaction=getChildFragmentManager().beginTransaction();
                // Position 1 gives the correct/wrong form, 2 filling, 3 short answer, and 0 or any
                // other position multiple choice.
                int type=questionTypeSpinner.getSelectedItemPosition();
                QuestionTypes.QuestionSendFragment newFragment;
                if(type==3)
                    newFragment=new QuestionTypes.ShortAnswerSend();
                else if(type==2)
                    newFragment=new QuestionTypes.FillingSend();
                else if(type==1)
                    newFragment=new QuestionTypes.CorrectWrongSend();
                else
                    newFragment=new QuestionTypes.MultipleChoiceSend();
                // Replacing under the QTypeFragment tag keeps one child form in the frame, the one
                // buildPayload looks up; commit is asynchronous, so the lookup finds it only once
                // the transaction has run.
                fragmentTransaction.replace(questionFrame.getId(),newFragment,"QTypeFragment");
                fragmentTransaction.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        // Starts the spinner at position 0, which the listener maps to the multiple choice form.
        questionTypeSpinner.setSelection(0);

        returnText=findView(R.id.EtxtSendQuestionSettingLink);
        timerText=findView(R.id.EtxtSendQuestionSettingQTime);
        answerSwitch=findView(R.id.EtxtSendQuestionSettingAnswer);
        showProgressSwitch=findView(R.id.EtxtSendQuestionSettingShowProgress);
        mustAnswerSwitch=findView(R.id.EtxtSendQuestionSettingMustAnswer);

        // Badge rows live here, hidden until the first is added; buildPayload reads each row's tag
        // as an object with title and point.
        badgeHolder=findView(R.id.LinSendQuestionBadgeHolder);
        badgeHolder.removeAllViews();
        badgeHolder.setVisibility(View.GONE);
        Button badgeButton=findView(R.id.BtnSendQuestionBadgePost);
        badgeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog's point and title fields and the dialog itself go to
                // BadgeAddListener, which handles the submit.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View modalView = getInflater().inflate(R.layout.fallon_dialog_badge_post, null);
                builder.setView(modalView);
                AlertDialog alertDialog = builder.create();
                Button submitButton = modalView.findViewById(R.id.BtnPostSendBadgeSubmit);
                EditText badgePoint = modalView.findViewById(R.id.EdtxtPostSendBadgePoint);
                EditText badgeTitle = modalView.findViewById(R.id.EdtxtPostSendBadgeTitle);
                submitButton.setOnClickListener(new BadgeAddListener(QuestionSendFragment.this, badgePoint,badgeTitle, alertDialog));
                alertDialog.show();
            }
        });

        dateContainer=findView(R.id.LinSendQuestionPublishHolder);
        dateContainer.removeAllViews();
        dateContainer.setVisibility(View.GONE);

        Button dateButton=findView(R.id.BtnSendQuestionAddPublishDate);
        dateButton.setOnClickListener(new QuestionPublishDateClick(this));

        super.setupViews();
    }

    /**
     * Opens the date picker through the inherited addDateRow; its listener turns the confirmed
     * schedule into a tappable row in dateContainer.
     */
    public final class QuestionPublishDateClick implements View.OnClickListener
    {
        private final QuestionSendFragment fragment;

        public QuestionPublishDateClick(QuestionSendFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(View v)
        {
            QuestionPublishDatePickerListener listener = new QuestionPublishDatePickerListener(this);
            fragment.addDateRow(R.layout.fallon_dialog_publish_datetime_picker, listener);
        }

        public final class QuestionPublishDatePickerListener extends AttachmentDialogs.ConfirmClickListener
        {
            private final QuestionPublishDateClick click;

            public QuestionPublishDatePickerListener(QuestionPublishDateClick click) {
                this.click = click;
            }

            public void onClick(DialogInterface dialog, int which)
            {
                View modalRoot = fragment.getInflater().inflate(android.R.layout.select_dialog_item, null);
                TextView label = modalRoot.findViewById(android.R.id.text1);
                label.setGravity(Gravity.CENTER);
                // The picker dialog leaves the chosen schedule on the anchor's tag
                JSONObject info=(JSONObject)anchor.getTag();
                // With no schedule chosen nothing is added and the inflated view is dropped.
                if(info==null)
                    return;
                label.setText(ScheduleItemFragment.describeSchedule(info));
                modalRoot.setTag(info);
                // Tapping the row later passes it to DateRowDeleteListener; after the add the
                // count is at least one, so the container is always shown.
                modalRoot.setOnClickListener(new DateRowDeleteListener(fragment));
                fragment.dateContainer.addView(modalRoot);
                int children=fragment.dateContainer.getChildCount();
                fragment.dateContainer.setVisibility(children>=1?View.VISIBLE:View.GONE);
            }
        }

    }

    /**
     * Receives the file pick result for this form; secure, set by the button that installed it,
     * decides the lock icon on each row this call adds.
     */
    public final class QuestionFileSelectCallback implements PickResultActivity.ResultListener
    {
        public boolean secure=false;

        @Override
        public void onResult(int code,JSONObject payload)
        {
            // A null or empty payload leaves the holder unchanged.
            if(payload==null)
                return;
            if(payload.length()==0)
                return;
            boolean web=payload.has("web");
            // A web entry gives one row named from its name field and tagged with the whole
            // object, without any check on disk.
            if(web)
            {
                JSONObject info=JsonUtils.getObject("web",payload);
                if(info==null)
                    return;
                String name=JsonUtils.getString("name",info);
                File file = new File(name);
                View fileView =createFileView(file, true, secure);
                fileView.setTag(info);
                fileHolder.addView(fileView);
            }
            else
            {
                // Otherwise each entry is a local path; missing files are skipped and kept rows
                // are tagged with their absolute path, so three paths with one missing add two
                // rows.
                for (String name : JsonUtils.toStringArray(payload))
                {
                    File file = new File(name);
                    if(! file.exists())
                        continue;
                    View fileView =createFileView(file, false, secure);
                    fileView.setTag(file.getAbsolutePath());
                    fileHolder.addView(fileView);
                }
            }
            // The holder shows once it has any row, which buildPayload checks before collecting
            // files.
            int children=fileHolder.getChildCount();
            fileHolder.setVisibility(children>=1?View.VISIBLE:View.GONE);
        }
    }
}
