/*
 * Runs a step-by-step exam builder inside one linear layout. Each screen clears contentLayout,
 * redraws its widgets and sets the static currentStep: 0 main choices, 1 random counts per type, 2
 * type checkboxes, 3 question list, 4 output options. Questions come from two sources: the local
 * items database, filtered by the codes in questionBank and the chosen types with a server sync
 * when too few are stored, or a random pick made by the server. Chosen rows carry their question
 * JSON in view tags, which showCreationOptions gathers into the static examQuestions keyed by
 * question code. From step 4 the exam goes to ExamFileCreator through ExamFileCreatorFragment's
 * static fields, is exported as DOC or PDF with an HTML header, or is sent to an online quiz
 * activity.
 */
package app.lms.views;

import raldalia.activities.ExamFileCreator;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import app.attach.AppUtils;
import app.attach.AttachmentDialogs;
import app.attach.CompatUtils;
import app.attach.ItemsDatabase;
import app.core.BaseFragment;
import app.core.ComponentViewer;
import app.core.ExamExporter;
import app.core.ItemBase;
import app.core2.BaseApplication;
import app.core2.SystemUtils;
import app.http.FileStorage;
import app.http.FormatUtils;
import app.http.PermissionHelper;
import app.json.JsonUtils;
import app.messenger.post.NumberPicker2;
import app.net.ResponseCallback;
import app.question.QuestionTypes;
import app.question2.ExamFileCreatorFragment;
import app.widgets.AffiliationItemBuilder;
import ir.apgol.teachmebank.R;

@SuppressLint("RtlHardcoded")
public class ExamCreatorFragment extends BaseFragment
{
	
	/**
	 * Root container of every screen; each screen method empties and refills it, so no widget from
	 * an earlier step stays after a step change.
	 */
	public LinearLayout contentLayout;
	
	/**
	 * Builder used for the text views, buttons, checkboxes and edit texts of every screen, and to
	 * apply the styleJson margins and padding to them.
	 */
	public AffiliationItemBuilder viewBuilder;
	
	/**
	 * Page size for database queries and the count asked from the server in random mode; reset to
	 * 10 on start-over and before each load in select mode.
	 */
	public int questionCount = 10;
	
	/**
	 * Screen the wizard is on: 0 main options, 1 random counts, 2 type checkboxes, 3 question
	 * list, 4 creation options. Being static, the value outlives this instance, and onResume and
	 * handleBackPressed read it to choose what to show.
	 */
	public static int currentStep;
	
	/**
	 * Shared margin, padding, gravity and size spec built in setupViews; addQuestionViews passes
	 * it through JsonUtils.copy before adding a weight for its rows.
	 */
	public JSONObject styleJson;
	
	/**
	 * Map whose keys are the question codes allowed in this exam; loadQuestions turns these keys
	 * into the IN list of its query. When null, the random and select options are hidden and the
	 * exit option of step 4 is skipped.
	 */
	public static JSONObject questionBank;
	
	/**
	 * Map from type key to count: the picker counts in random mode, or a fixed 10 per checked type
	 * in select mode. A lone all entry means no filter, see getSelectedTypesJson.
	 */
	public JSONObject selectedTypes = null;
	
	/**
	 * Questions of the exam being built, keyed by question code; onResume accepts it only with 1
	 * to 30 entries.
	 */
	public static JSONObject examQuestions;
	
	/**
	 * Display labels, index-aligned with typeKeys; index 0 is the all entry, which the random
	 * count screen leaves out.
	 */
	public final String[] typeLabels = {
			BaseApplication.getResourceString(R.string.str_all),
			BaseApplication.getResourceString(R.string.str_question_type_correct_wrong),
			BaseApplication.getResourceString(R.string.str_question_type_filling),
			BaseApplication.getResourceString(R.string.str_question_type_multiplechoise),
			BaseApplication.getResourceString(R.string.str_question_type_connecting),
			BaseApplication.getResourceString(R.string.str_question_type_short_answer),
			BaseApplication.getResourceString(R.string.str_question_type_long_answer)
	};
	
	/**
	 * Keys used as view tags, as selectedTypes keys and as database content filters; their order
	 * must match typeLabels.
	 */
	public final String[] typeKeys = {
			"all", "Correct-Wrong", "Filling", "MultipleChoise", "Connecting", "Short-Answer", "Long-Answer"
	};
	
	/**
	 * Holder inside the inflated list layout. Its children are question rows or an error view, and
	 * its child count serves as the query offset and as the start of the row numbering.
	 */
	public LinearLayout itemsLayout;
	
	/**
	 * HTML header passed to the DOC and PDF exports; null until buildExamTitle creates it, and
	 * cleared whenever the main options are shown.
	 */
	public static String titleHtml;
	
	/**
	 * Last accepted export file name, reused as the default in the next file name dialog with its
	 * extension swapped.
	 */
	public String fileName = null;
	
	/**
	 * Set once a file name dialog has been shown with the current header, so the next export first
	 * asks whether to reuse that header.
	 */
	public boolean titleGenerated = false;
	
	// Buttons of the question list screen
	public Button actionButton;
	
	/**
	 * Second list button: load more in select mode, pick again in random mode, disabled when no
	 * more questions remain.
	 */
	public Button secondActionButton;
	
	/**
	 * Gates PDF export; export goes on only when evaluateToInt of this callable yields more than
	 * -1.
	 */
	public Callable<Boolean> pdfValidator;
	
	/**
	 * Run when the PDF gate does not pass; when null, a development toast is shown instead.
	 */
	public Runnable pdfValidationFailed;
	
	/**
	 * Same gate for DOC export, checked in saveAsDoc.
	 */
	public Callable<Boolean> docValidator;
	
	public Runnable docValidationFailed;
	
	/**
	 * Same gate for starting an online quiz from the creation options.
	 */
	public Callable<Boolean> onlineValidator;
	
	public Runnable onlineValidationFailed;
	
	@Override
	public int getLayoutResId()
	{
		// Single vertical layout that every step draws into.
		return R.layout.fallon_layout_linear;
	}
	
	@Override
	public void setupViews()
	{
		// Each fresh view setup starts at the main step, even though the field is static and may
		// hold an older value.
		currentStep = 0;
		contentLayout = (LinearLayout) findView(R.id.Fallon_Layout_Linear);
		viewBuilder = new AffiliationItemBuilder(getHostActivity(), null);
		
		// Margins of 15dp on the top and sides and 5dp below, 5dp padding on all sides, centred,
		// full width and wrap height; nearly every widget on every screen gets this style.
		styleJson = new JSONObject();
		styleJson = JsonUtils.put(styleJson, "marginTop", "15dp");
		styleJson = JsonUtils.put(styleJson, "marginRight", "15dp");
		styleJson = JsonUtils.put(styleJson, "marginLeft", "15dp");
		styleJson = JsonUtils.put(styleJson, "marginBottom", "5dp");
		
		styleJson = JsonUtils.put(styleJson, "paddingTop", "5dp");
		styleJson = JsonUtils.put(styleJson, "paddingRight", "5dp");
		styleJson = JsonUtils.put(styleJson, "paddingLeft", "5dp");
		styleJson = JsonUtils.put(styleJson, "paddingBottom", "5dp");
		
		styleJson = JsonUtils.put(styleJson, "gravity", "gravity_center");
		styleJson = JsonUtils.put(styleJson, "width", ViewGroup.LayoutParams.MATCH_PARENT);
		styleJson = JsonUtils.put(styleJson, "height", ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Exam shared through ExamFileCreatorFragment.currentExam; a value with 1 to 30 questions
		// means the editor handed back an exam, which replaces examQuestions and sends the user to
		// the output options.
		JSONObject existCreatedExam = JsonUtils.copy(ExamFileCreatorFragment.currentExam);
		
		if( existCreatedExam != null && existCreatedExam.length() >= 1 && existCreatedExam.length() <= 30 )
		{
			// Clearing the shared exam keeps the same result from being taken again on the next
			// resume.
			ExamFileCreatorFragment.setCurrentExam(null);
			examQuestions = existCreatedExam;
			
			showCreationOptions();
		}
		else
		{
			// Without a returned exam the screen depends on the step; steps 1 to 3 keep the views
			// already drawn.
			if( currentStep == 4 )
			{
				// An exam outside 1 to 30 questions cannot go on to export; the dialog offers the
				// editor, a fresh start or leaving, and cannot be cancelled.
				if( examQuestions == null || examQuestions.length() < 1 || examQuestions.length() > 30 )
				{
					new AlertDialog.Builder(getHostActivity()).setTitle(R.string.str_exam_questions_corrupted).setMessage(BaseApplication.getResourceString(R.string.str_error_reason) + " : " + "\n\n" + BaseApplication.getResourceString(R.string.str_minimum_question_count_in_an_exam_is_1) + "\n\n" + BaseApplication.getResourceString(
							R.string.str_maximum_question_count_in_an_exam_is_30)).setIcon(R.drawable.img_clipart_delete).setPositiveButton(R.string.str_exam_file_editor, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							// Hands the current questions back to the editor so the user can bring
							// the count into range there.
							ExamFileCreatorFragment.setCurrentExam(examQuestions);
							openExamFileCreator();
						}
					}).setNegativeButton(R.string.str_start_over, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							// Start over clears the choices and the exam; showMainOptions then
							// sets currentStep back to 0.
							selectedTypes = null;
							questionCount = 10;
							examQuestions = null;
							showMainOptions();
						}
					}).setNeutralButton(R.string.str_exit_exam_creator, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							// Leaving resets the counts and the step but keeps examQuestions, so
							// on the next resume the step 0 branch below runs the same check
							// again.
							selectedTypes = null;
							questionCount = 10;
							currentStep = 0;
							
							getHostActivity().onBackPressed();
						}
					}).setCancelable(false).create().show();
				}
				else
				{
					ExamFileCreatorFragment.setCurrentExam(null);
					showCreationOptions();
				}
			}
			else if( currentStep == 0 )
			{
				// At step 0 a null exam is the normal starting state; a non-null exam outside the
				// range is one left from an earlier run, and it gets the same dialog.
				if( examQuestions == null || examQuestions.length() < 1 || examQuestions.length() > 30 )
				{
					if( examQuestions == null )
					{
						showMainOptions();
					}
					else
					{
						new AlertDialog.Builder(getHostActivity()).setTitle(R.string.str_exam_questions_corrupted).setMessage(BaseApplication.getResourceString(R.string.str_error_reason) + " : " + "\n\n" + BaseApplication.getResourceString(R.string.str_minimum_question_count_in_an_exam_is_1) + "\n\n" + BaseApplication.getResourceString(
								R.string.str_maximum_question_count_in_an_exam_is_30)).setIcon(R.drawable.img_clipart_delete).setPositiveButton(R.string.str_exam_file_editor, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								ExamFileCreatorFragment.setCurrentExam(examQuestions);
								openExamFileCreator();
							}
						}).setNegativeButton(R.string.str_start_over, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								selectedTypes = null;
								questionCount = 10;
								examQuestions = null;
								showMainOptions();
							}
						}).setNeutralButton(R.string.str_exit_exam_creator, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								selectedTypes = null;
								questionCount = 10;
								currentStep = 0;
								
								getHostActivity().onBackPressed();
							}
						}).setCancelable(false).create().show();
					}
				}
				else
				{
					// A valid exam at step 0 is kept in examQuestions, but the main options are
					// shown.
					ExamFileCreatorFragment.setCurrentExam(null);
					showMainOptions();
				}
			}
		}
		
	}
	
	// showing options
	public void showMainOptions()
	{
		// current Step
		currentStep = 0;
		
		contentLayout.removeAllViews();
		
		TextView textView = viewBuilder.createTextView(BaseApplication.getResourceString(R.string.str_how_create_questions));
		viewBuilder.applyStyle(styleJson, textView, contentLayout);
		contentLayout.addView(textView);
		
		// Options in drawing order. Each button's tag holds its string resource id as text, and
		// the click handler parses it back to pick the action.
		int[] resIds = {
				R.string.str_you_random_selection, R.string.str_i_select_questions, R.string.str_i_create_questions
		};
		
		for( int i = 0; i < resIds.length; i++ )
		{
			int resId = resIds[i];
			
			if( questionBank == null )
			{
				if( resId == R.string.str_you_random_selection )
				{
					continue;// No Question Bank no Randomly selection
				}
				if( resId == R.string.str_i_select_questions )
				{
					continue;// No Question Bank no select Question
				}
				// creating questions needs no question bank
			}
			
			View button = viewBuilder.createButton(BaseApplication.getResourceString(resId), styleJson);
			button.setTag(resId + "");
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					String tag = view.getTag().toString();
					
					if( FormatUtils.parseInt(tag) == R.string.str_you_random_selection )
					{
						showRandomCountScreen();
					}
					else if( FormatUtils.parseInt(tag) == R.string.str_i_select_questions )
					{
						showSelectTypesScreen();
					}
					else if( FormatUtils.parseInt(tag) == R.string.str_i_create_questions )
					{
						// Passes a one-entry exam whose action is create to the editor before
						// opening it.
						JSONObject currentExam = new JSONObject();
						JsonUtils.put(currentExam, "action", "create");
						
						ExamFileCreatorFragment.setCurrentExam(currentExam);
						
						openExamFileCreator();
					}
					else if( FormatUtils.parseInt(tag) == R.string.str_i_have_exam_file )
					{
						ExamFileCreatorFragment.currentExam = null;
						ExamFileCreatorFragment.currentExamPath = " ";
						openExamFileCreator();
					}
				}
			});
			button.setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);
			contentLayout.addView(button);
		}
		
		// reset creation options:
		titleHtml = null;
		titleGenerated = false;
		fileName = null;
	}
	
	// Selection screen
	public void showRandomCountScreen()
	{
		// Random mode: one number picker per question type plus a read-only total, with a button
		// that spreads a random total across the types.
		currentStep = 1;
		contentLayout.removeAllViews();
		
		String[] labels = typeLabels;
		
		// Show How many questions
		TextView textView = viewBuilder.createTextView(BaseApplication.getResourceString(R.string.str_how_many_questions));
		viewBuilder.applyStyle(styleJson, textView, contentLayout);
		contentLayout.addView(textView);
		
		// Read-only total field: it starts at 0, is set to the sum of the pickers once they are
		// built and is rewritten on every picker change.
		EditText editText = viewBuilder.createEditText("0", ViewGroup.LayoutParams.MATCH_PARENT, contentLayout.getContext());
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		viewBuilder.applyStyle(styleJson, editText, contentLayout);
		editText.setPadding(20, 20, 20, 20);
		editText.setGravity(Gravity.CENTER);
		editText.setEnabled(false);
		// This tag lets the listeners and the next button find the field again through
		// findViewWithTag.
		editText.setTag("HowManyEditText");
		contentLayout.addView(editText);
		
		// store total
		int totalThus = 0;
		
		// Show Type Selection
		textView = viewBuilder.createTextView(BaseApplication.getResourceString(R.string.str_which_types_of_questions));
		viewBuilder.applyStyle(styleJson, textView, contentLayout);
		contentLayout.addView(textView);
		
		// Starts at 1 to skip the all entry. Each picker is tagged with its type key and starts at
		// the count stored in selectedTypes, or at 0, so coming back to this screen restores
		// earlier counts.
		for( int i = 1; i <= (labels.length - 1); i++ )
		{
			int currentIndex = i;
			
			String label = labels[i];
			
			NumberPicker2 numberPicker2 = new NumberPicker2(getHostActivity());
			numberPicker2.setTitle(label);
			numberPicker2.setTag(typeKeys[currentIndex]);
			if( selectedTypes != null && selectedTypes.has(typeKeys[currentIndex]) )
			{
				numberPicker2.setNumber(JsonUtils.getInt(typeKeys[currentIndex], selectedTypes));
			}
			else
			{
				numberPicker2.setNumber(0);
			}
			totalThus += numberPicker2.getNumber();
			
			numberPicker2.setOnChangedRunnable(new NumberPicker2.OnValueChangedListener()
			{
				@Override
				public void onValueChanged(NumberPicker2 numberPicker2)
				{
					// Values below zero are clamped to 0 before the total is summed.
					if( numberPicker2.getNumber() <= 0 )
					{
						numberPicker2.setNumber(0);
					}
					
					// Sums the six pickers by tag instead of keeping a running total, so the field
					// matches the pickers after each change.
					int sumObject = 0;
					for( int j = 1; j <= (typeKeys.length - 1); j++ )
					{
						NumberPicker2 psObject = contentLayout.findViewWithTag(typeKeys[j]);
						if( psObject != null )
						{
							int psNumber = psObject.getNumber();
							sumObject += psNumber;
						}
					}
					EditText howManyObject = contentLayout.findViewWithTag("HowManyEditText");
					howManyObject.setText(sumObject + "");
				}
			});
			
			contentLayout.addView(numberPicker2);
		}
		
		editText.setText(totalThus + "");
		
		View generateButton = viewBuilder.createButton(BaseApplication.getResourceString(R.string.str_generate_random_count), styleJson);
		generateButton.setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);
		generateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Clears every picker before the new random total is dealt out.
				for( int i = 1; i <= (typeKeys.length - 1); i++ )
				{
					NumberPicker2 tempNumberPicker2 = contentLayout.findViewWithTag(typeKeys[i]);
					tempNumberPicker2.setNumber(0);
				}
				
				int[] randoms = {
						5, 10, 15, 20, 25
				};
				
				// Picks a total from randoms and keeps drawing until it differs from the total
				// shown in the field, so each press changes the count.
				int randomIndex = FormatUtils.randomInt(1, 4);
				int number = randoms[randomIndex];
				
				while( true )
				{
					if( number != FormatUtils.parseInt(editText.getText().toString()) )
					{
						break;
					}
					
					randomIndex = FormatUtils.randomInt(1, 4);
					number = randoms[randomIndex];
				}
				
				// Add Number From 1
				int newRandomIndex = 1;
				// Deals the total out one question at a time across the types in order, wrapping
				// to index 1 after the last; a total of 10 over six types leaves the pickers at 2,
				// 2, 2, 2, 1, 1.
				for( int i = 1; i <= number; i++ )
				{
					NumberPicker2 tempNumberPicker = contentLayout.findViewWithTag(typeKeys[newRandomIndex]);
					if( tempNumberPicker != null )
					{
						int tempNumber = tempNumberPicker.getNumber();
						tempNumberPicker.setNumber(tempNumber + 1);
						
						// Next typeKey
						newRandomIndex++;
						if( newRandomIndex >= typeKeys.length )
						{
							newRandomIndex = 1;
						}
					}
				}
				
				editText.setText(number + "");
			}
		});
		contentLayout.addView(generateButton);
		
		View nextButton = viewBuilder.createButton(BaseApplication.getResourceString(R.string.str_next), styleJson);
		nextButton.setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The total is read from the field, not from the pickers, and must be from 1 to 30
				// before anything is stored.
				questionCount = FormatUtils.parseInt(((EditText) contentLayout.findViewWithTag("HowManyEditText")).getText().toString());
				
				if( questionCount < 1 )
				{
					BaseApplication.toastRes(R.string.str_no_questions_selected);
					return;
				}
				if( questionCount > 30 )
				{
					BaseApplication.toastRes(R.string.str_maximum_question_count_in_an_exam_is_30);
					return;
				}
				
				// Only types with at least one question are stored, each keyed by its picker's
				// tag.
				selectedTypes = new JSONObject();
				
				for( int i = 0; i <= (contentLayout.getChildCount() - 1); i++ )
				{
					View tempObject = contentLayout.getChildAt(i);
					if( tempObject instanceof NumberPicker2 )
					{
						NumberPicker2 tempNumberPicker = (NumberPicker2) tempObject;
						
						if( tempNumberPicker.getNumber() >= 1 )
						{
							selectedTypes = JsonUtils.put(selectedTypes, tempNumberPicker.getTag().toString(), tempNumberPicker.getNumber());
						}
					}
				}
				
				// Random questions come from the server, so a connection is required before moving
				// on to the list.
				if( !SystemUtils.isNetworkConnected() )
				{
					BaseApplication.toastRes(R.string.str_please_turn_on_internet);
					return;
				}
				
				showQuestionList(true);
			}
		});
		contentLayout.addView(nextButton);
		
	}
	
	public void showSelectTypesScreen()
	{
		// Select mode: one checkbox per type, including all, feeding a paged list of stored
		// questions.
		currentStep = 2;
		contentLayout.removeAllViews();
		
		String[] labels = typeLabels;
		
		// Show Type Selection
		TextView textView = viewBuilder.createTextView(BaseApplication.getResourceString(R.string.str_which_types_of_questions));
		viewBuilder.applyStyle(styleJson, textView, contentLayout);
		contentLayout.addView(textView);
		
		// Unlike the count screen this loop includes index 0, so the first checkbox is all; types
		// chosen earlier are checked again.
		for( int i = 0; i <= (labels.length - 1); i++ )
		{
			int currentIndex = i;
			
			String label = labels[i];
			
			CheckBox checkBox = viewBuilder.createCheckBox(label);
			viewBuilder.applyStyle(styleJson, checkBox, contentLayout);
			checkBox.setTag(typeKeys[currentIndex]);
			checkBox.setTextSize(16.5f);
			if( selectedTypes != null && selectedTypes.has(typeKeys[currentIndex]) )
			{
				checkBox.setChecked(true);
			}
			
			contentLayout.addView(checkBox);
		}
		
		View nextButton = viewBuilder.createButton(BaseApplication.getResourceString(R.string.str_next), styleJson);
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Each checked type is stored with the value 10. Since all is the first checkbox,
				// checking it ends the scan with all as the only key.
				selectedTypes = new JSONObject();
				
				for( int i = 0; i <= (contentLayout.getChildCount() - 1); i++ )
				{
					View tempObject = contentLayout.getChildAt(i);
					if( tempObject instanceof CheckBox )
					{
						CheckBox tempCheckbox = (CheckBox) tempObject;
						if( tempCheckbox.getTag().toString().equals("all") )
						{
							if( tempCheckbox.isChecked() )
							{
								selectedTypes = JsonUtils.put(selectedTypes, "all", 10);
								break;
							}
							else
							{
							}
						}
						else if( tempCheckbox.isChecked() )
						{
							selectedTypes = JsonUtils.put(selectedTypes, tempCheckbox.getTag().toString(), 10);
						}
					}
				}
				
				if( selectedTypes.length() == 0 )
				{
					BaseApplication.toastRes(R.string.str_must_select_at_least_one_options);
					return;
				}
				
				showQuestionList(false);
			}
		});
		nextButton.setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);
		contentLayout.addView(nextButton);
		
	}
	
	public void showQuestionList(boolean isRandom)
	{
		contentLayout.removeAllViews();
		
		// Inflates the list holder and keeps its items holder and both buttons in fields;
		// loadQuestions, showRandomSelection and addQuestionViews use them afterwards.
		View listViewLayout = View.inflate(getHostActivity(), R.layout.fallon_layout_items_list_holder, null);
		final TextView titleTextView = listViewLayout.findViewById(R.id.TxtListTitle);
		itemsLayout = listViewLayout.findViewById(R.id.LinItemsHolder);
		actionButton = listViewLayout.findViewById(R.id.BtnListAction);
		secondActionButton = listViewLayout.findViewById(R.id.BtnListAction2);
		contentLayout.addView(listViewLayout);
		
		titleTextView.setGravity(Gravity.RIGHT);
		
		// On touch functions:
		actionButton.setTag(currentStep + "");
		actionButton.setText(R.string.str_questions_ok);
		actionButton.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("SuspiciousIndentation")
			@Override
			public void onClick(View view)
			{
				if( itemsLayout.getChildCount() == 0 )
				{
					BaseApplication.toastRes(R.string.str_no_question);
				}
				else
				{
					int selectedCount = 0;
					
					// Rows are checkboxes in select mode and text views in random mode; in select
					// mode only checked boxes count toward the 1 to 30 limit.
					if( itemsLayout.getChildAt(0) instanceof CheckBox )
					{
						for( int i = 0; i <= (itemsLayout.getChildCount() - 1); i++ )
						{
							if( ((CheckBox) itemsLayout.getChildAt(i)).isChecked() )
							{
								selectedCount++;
							}
						}
					}
					else
					{
						selectedCount = itemsLayout.getChildCount() - 2;
					}
					
					if( selectedCount < 1 )
					{
						BaseApplication.toastRes(R.string.str_no_questions_selected);
					}
					else if( selectedCount > 30 )
					{
						BaseApplication.toastRes(R.string.str_maximum_question_count_in_an_exam_is_30);
					}
					else
					{
						if( itemsLayout.getChildAt(0) instanceof CheckBox )
						{
							// Unchecked rows are removed so that showCreationOptions builds the
							// exam from what remains; i steps back after each removal because the
							// next row has moved into that index.
							for( int i = 0; i <= (itemsLayout.getChildCount() - 1); i++ )
							{
								if( ((CheckBox) itemsLayout.getChildAt(i)).isChecked() )
								{
								
								}
								else
								{
									itemsLayout.removeViewAt(i);
									i--;
								}
							}
						}
						
						// On Main Thread after 500 ms
						SystemUtils.mainHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								showCreationOptions();
							}
						}, 500);
					}
				}
			}
		});
		
		// Set after the tag above, so the tag keeps the earlier step.
		currentStep = 3;
		
		if( isRandom )
		{
			showRandomSelection(titleTextView);
		}
		else
		{
			titleTextView.setText(R.string.str_select_the_questions);
			
			secondActionButton.setText(R.string.str_load_more_questions);
			secondActionButton.setVisibility(View.VISIBLE);
			secondActionButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Fix Question Count
					questionCount = 10;
					
					// With use_old_one set, the offset becomes the current row count, so the next
					// 10 stored questions are appended below the rows already shown.
					loadQuestions(true, false);
				}
			});
			
			// This is default question count
			questionCount = 10;
			// The first load starts at offset 0 and may fall back to a server sync when too few
			// questions are stored.
			loadQuestions(false, false);
		}
		
	}
	
	
	/**
	 * @param use_old_one continue after the questions already listed
	 * @param load_all only show what the local database holds, without syncing
	 */
	public void loadQuestions(boolean use_old_one, boolean load_all)
	{
		JSONObject[] questionCodes = null;
		
		String[] questionCodesArray = JsonUtils.getKeys(questionBank);
		
		String questionsInIn = "";
		
		// Builds a SQL IN list from the bank codes. For codes a and b the loop gives "'a' ,'b' ,",
		// the substring cuts the last comma, and the trim below removes the trailing space.
		for( String code : questionCodesArray )
		{
			questionsInIn += ("'" + code + "' ,");
		}
		questionsInIn = questionsInIn.substring(0, questionsInIn.length() - 1);// remove last comma
		
		// Base condition that limits rows to the bank's codes; the type filter below is added to
		// it with AND.
		String query = ItemsDatabase.discussionIn(questionsInIn.trim());
		
		// check if selected
		JSONObject loadedTypes = getSelectedTypesJson();
		// A null result means no filter, either because nothing was chosen or because all is the
		// only key, so every type in the bank is allowed.
		if( loadedTypes != null && loadedTypes.length() >= 1 )
		{
			String[] types = JsonUtils.getKeys(loadedTypes);
			
			String likesConditions = "";
			if( types != null )
			{
				for( String type : types )
				{
					likesConditions += ItemsDatabase.contentLike(type) + " OR ";
				}
			}
			
			// Drops the trailing OR. For types X and Y, "X OR Y OR " trims to "X OR Y OR", loses
			// its last two characters and trims again to "X OR Y".
			likesConditions = likesConditions.trim();
			if( likesConditions.length() >= 3 )
			{
				likesConditions = likesConditions.substring(0, likesConditions.length() - 2);// removing Or
			}
			likesConditions = likesConditions.trim();
			
			if( likesConditions.length() >= 1 )
			{
				// Not All Types selected
				query += (" AND ( " + likesConditions + " )");
			}
			else
			{
			
			}
		}
		
		// When continuing, the offset equals the rows already listed, so each call fetches the
		// next page; otherwise paging starts again at 0.
		int offset = 0;
		if( use_old_one )
		{
			offset = itemsLayout.getChildCount();
			if( offset < 0 )
			{
				offset = 0;
			}
		}
		
		// With questionCount 10 and 20 rows shown, this reads LIMIT 10 OFFSET 20.
		String optionalQuery = "LIMIT " + questionCount + " OFFSET " + offset;
		questionCodes = app.core.BaseApplication.lmsStore.database.queryItems("questions", query, optionalQuery);
		
		// load_all reads local rows only. It is the path taken after a sync, so it never starts
		// another sync.
		if( load_all )
		{
			// No further rows: load more is turned off. When the list is empty, a no-more view is
			// added and the accept button is turned off too.
			if( questionCodes == null || questionCodes.length == 0 )
			{
				secondActionButton.setText(R.string.str_no_question);
				secondActionButton.setEnabled(false);
				
				if( itemsLayout.getChildCount() == 0 )
				{
					View errorView = createNoMoreQuestionsView();
					itemsLayout.addView(errorView);
					
					actionButton.setEnabled(false);
				}
				else
				{
					actionButton.setEnabled(true);
				}
			}
			else
			{
				// A page shorter than questionCount is the last one, so it is appended and load
				// more is turned off.
				if( questionCodes.length < questionCount )
				{
					addQuestionViews(questionCodes, true, true);
					
					secondActionButton.setText(R.string.str_no_question);
					secondActionButton.setEnabled(false);
					
					if( itemsLayout.getChildCount() == 0 )
					{
						View errorView = createNoMoreQuestionsView();
						itemsLayout.addView(errorView);
						
						actionButton.setEnabled(false);
					}
					else
					{
						actionButton.setEnabled(true);
					}
				}
				else
				{
					// A full page may have more rows after it, so both buttons stay enabled.
					actionButton.setEnabled(true);
					secondActionButton.setEnabled(true);
					
					addQuestionViews(questionCodes, true, true);
				}
			}
		}
		else
		{
			// Nothing found locally: sync from server
			if( questionCodes == null )
			{
				float loadCount = 0;
				
				loadCount = itemsLayout.getChildCount();
				float maxCount = (float) Math.floor((loadCount / 100f));
				
				if( !SystemUtils.isNetworkConnected() )
				{
					BaseApplication.toastRes(R.string.str_please_turn_on_internet);
					return;
				}
				
				// Asks the server to sync the bank's questions of the chosen types. On a non-empty
				// reply the list is loaded again from the database with load_all set, continuing
				// after the rows already shown.
				LmsApi.syncQuestions(questionBank, getSelectedTypesJson(), new ResponseCallback()
				{
					@Override
					public void onJson(JSONObject result)
					{
						// A missing or empty reply shows an error view only when the list is
						// empty; when rows already exist, the accept button stays usable.
						if( result == null || result.length() == 0 )
						{
							secondActionButton.setEnabled(true);
							
							if( itemsLayout.getChildCount() == 0 )
							{
								View errorView = AttachmentDialogs.createErrorView(getHostActivity(), BaseApplication.getResourceString(R.string.str_action_faild), BaseApplication.getResourceString(R.string.str_please_try_again_later));
								itemsLayout.addView(errorView);
								
								actionButton.setEnabled(false);
							}
							else
							{
								actionButton.setEnabled(true);
							}
						}
						else
						{
							loadQuestions(true, true);
						}
						
					}
					
					@Override
					public void onBytes(byte[] rawData)
					{
					
					}
					
					@Override
					public void onResult(String message)
					{
					
					}
				}, getHostActivity());
			}
			else if( questionCodes.length < questionCount )
			{
				// A short local page is not shown yet. The reload after the sync uses the row
				// count as offset, so these same rows come back together with any newly synced
				// ones.
				float loadCount = 0;
				
				loadCount = itemsLayout.getChildCount() + questionCodes.length;
				float maxCount = (float) Math.floor((loadCount / 100f));
				
				if( !SystemUtils.isNetworkConnected() )
				{
					BaseApplication.toastRes(R.string.str_please_turn_on_internet);
					return;
				}
				
				LmsApi.syncQuestions(questionBank, getSelectedTypesJson(), new ResponseCallback()
				{
					@Override
					public void onJson(JSONObject result)
					{
						if( result == null || result.length() == 0 )
						{
							secondActionButton.setEnabled(true);
							
							if( itemsLayout.getChildCount() == 0 )
							{
								View errorView = AttachmentDialogs.createErrorView(getHostActivity(), BaseApplication.getResourceString(R.string.str_action_faild), BaseApplication.getResourceString(R.string.str_please_try_again_later));
								itemsLayout.addView(errorView);
								
								actionButton.setEnabled(false);
							}
							else
							{
								actionButton.setEnabled(true);
							}
						}
						else
						{
							loadQuestions(true, true);
						}
						
					}
					
					@Override
					public void onBytes(byte[] rawData)
					{
					
					}
					
					@Override
					public void onResult(String message)
					{
					
					}
				}, getHostActivity());
			}
			else
			{
				// A full local page is appended without a sync.
				addQuestionViews(questionCodes, true, true);
			}
		}
		
	}
	
	public void showRandomSelection(TextView titleTextView)
	{
		// A final copy lets the pick-again handler call this method again with the same title
		// view.
		final TextView fTextView = titleTextView;
		
		titleTextView.setText(R.string.str_random_select);
		
		secondActionButton.setText(R.string.str_random_select_again);
		secondActionButton.setVisibility(View.VISIBLE);
		secondActionButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showRandomSelection(fTextView);
			}
		});
		
		if( !SystemUtils.isNetworkConnected() )
		{
			BaseApplication.toastRes(R.string.str_please_turn_on_internet);
			return;
		}
		
		// Asks the server for questionCount random questions from the bank, limited to the chosen
		// types.
		LmsApi.syncRandomQuestions(questionBank, null, getSelectedTypesJson(), null, questionCount, new ResponseCallback()
		{
			@Override
			public void onJson(JSONObject result)
			{
				// Missing or empty reply: a toast and an error view are shown, and pick-again
				// stays enabled so the user can retry.
				if( result == null || result.length() == 0 )
				{
					BaseApplication.toastRes(R.string.str_action_faild);
					
					View errorView = AttachmentDialogs.createErrorView(getHostActivity(), BaseApplication.getResourceString(R.string.str_action_faild), BaseApplication.getResourceString(R.string.str_please_try_again_later));
					itemsLayout.addView(errorView);
					
					secondActionButton.setEnabled(true);
				}
				else if( result.length() == 1 && result.has("failed") )
				{
					// A reply holding only a failed key means no questions matched, so pick-again
					// is turned off and a no-more view is shown.
					secondActionButton.setText(R.string.str_no_question);
					
					View errorView = createNoMoreQuestionsView();
					itemsLayout.addView(errorView);
					
					secondActionButton.setEnabled(false);
				}
				else
				{
					// A successful pick replaces the list: append_mode false clears earlier rows,
					// and selectable false makes plain text rows, all of which go into the exam.
					secondActionButton.setEnabled(true);
					actionButton.setEnabled(true);
					
					addQuestionViews(JsonUtils.toArray(result), false, false);
					return;
				}
				
				// Only the two failure branches reach this line, since the success branch returns
				// first.
				actionButton.setEnabled(false);
				
			}
			
			@Override
			public void onBytes(byte[] rawData)
			{
			
			}
			
			@Override
			public void onResult(String message)
			{
			
			}
		}, getHostActivity());
	}
	
	/**
	 * Adds one row per question, numbered from 1, or from one past the existing rows when
	 * append_mode is set. Selectable rows are checkboxes and the others are text views. Each row's
	 * tag is the question's query object with its code put under code, and a long press opens a
	 * preview of that question.
	 */
	public void addQuestionViews(JSONObject[] questionCodes, boolean append_mode, boolean selectable)
	{
		if( questionCodes == null )
		{
			return;
		}
		
		// In append mode with 12 rows present, the new rows are numbered from 13.
		int startIndex = 1;
		if( append_mode )
		{
			startIndex += itemsLayout.getChildCount();
		}
		else
		{
			itemsLayout.removeAllViews();
		}
		
		// The weight is added to this copy only, not to styleJson itself.
		JSONObject questionStyle = JsonUtils.copy(styleJson);
		if( selectable )
		{
			questionStyle = JsonUtils.put(questionStyle, "weight", 0.8f);
		}
		
		for( int i = 0; i <= (questionCodes.length - 1); i++ )
		{
			JSONObject questionObject = questionCodes[i];
			String questionCode = ItemBase.getCode(questionObject);
			
			JSONObject queryObject = ItemBase.getQueryObject(questionObject);
			
			// Row text is the question text followed by its type label in parentheses.
			String questionContent = CompatUtils.concat(ItemBase.getText(queryObject), "(" + QuestionTypes.getQuestionTypeLabel(JsonUtils.getString("Type", queryObject)) + ")");
			View displayObject;
			if( selectable )
			{
				displayObject = viewBuilder.createCheckBox(startIndex + ". " + questionContent);
				
				viewBuilder.applyStyle(questionStyle, displayObject, itemsLayout);
				
				((CheckBox) displayObject).setTextSize(15f);
				// showCreationOptions later builds the exam from this tag, and the long-press
				// handler turns the same tag into text for the preview.
				displayObject.setTag(JsonUtils.put(queryObject, "code", questionCode));
				displayObject.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View view)
					{
						// The tag's string form is the question JSON, which showQuestionPreview
						// parses back into an object.
						String questionCode = view.getTag().toString();
						try
						{
							showQuestionPreview(questionCode);
						}
						catch( IOException e )
						{
							// The checked IOException from the preview is rethrown unchecked,
							// because the listener method cannot declare it.
							throw new RuntimeException(e);
						}
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
			}
			else
			{
				displayObject = viewBuilder.createTextView(startIndex + ". " + questionContent);
				
				viewBuilder.applyStyle(questionStyle, displayObject, itemsLayout);
				displayObject.setTag(JsonUtils.put(queryObject, "code", questionCode));
				displayObject.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View view)
					{
						String questionCode = view.getTag().toString();
						try
						{
							showQuestionPreview(questionCode);
						}
						catch( IOException e )
						{
							throw new RuntimeException(e);
						}
						return false;
					}
				});
			}
			
			itemsLayout.addView(displayObject);
			
			startIndex++;
		}
		
	}
	
	/**
	 * Error view telling the user there are no more questions and pointing to the other options;
	 * the local and random paths both use it.
	 */
	public View createNoMoreQuestionsView()
	{
		View errorView = AttachmentDialogs.createErrorView(getHostActivity(), BaseApplication.getResourceString(R.string.str_no_more_questions), BaseApplication.getResourceString(R.string.str_use_other_options));
		return errorView;
	}
	
	public void showCreationOptions()
	{
		currentStep = 4;
		
		// The exam is built from the list rows only when none is set yet, so an exam returned by
		// the editor is kept. Each row tag that converts to JSON is stored under its question
		// code.
		if( examQuestions == null )
		{
			// itemsLayout is still null when this instance has never shown a question list.
			if( itemsLayout != null )
			{
				examQuestions = new JSONObject();
				
				for( int i = 0; i <= (itemsLayout.getChildCount() - 1); i++ )
				{
					View tempObject = itemsLayout.getChildAt(i);
					
					JSONObject tempJson = JsonUtils.toObject(tempObject.getTag());
					if( tempJson != null )
					{
						JsonUtils.put(examQuestions, ItemBase.getCode(tempJson), tempJson);
					}
				}
			}
		}
		
		contentLayout.removeAllViews();
		
		TextView textView = viewBuilder.createTextView(BaseApplication.getResourceString(R.string.str_how_create_questions));
		viewBuilder.applyStyle(styleJson, textView, contentLayout);
		contentLayout.addView(textView);
		
		// Output options. The exit option needs a question bank and the online quiz needs a
		// settings activity class; otherwise each is skipped.
		int[] resIds = {
				R.string.str_edit_delete_add_questions,
				R.string.str_download_doc_file,
				R.string.str_download_pdf_file,
				R.string.str_online_quiz,
				R.string.str_exit
		};
		
		for( int i = 0; i <= (resIds.length - 1); i++ )
		{
			int resId = resIds[i];
			
			if( (resId == R.string.str_exit) && (questionBank == null) )
			{
				continue;
			}
			
			if( (resId == R.string.str_online_quiz) && (app.core.BaseApplication.SETTINGS_CLASS == null) )
			{
				continue;
			}
			
			View button = viewBuilder.createButton(BaseApplication.getResourceString(resId), styleJson);
			button.setTag(resId + "");
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Same resource-id tag scheme as the main options.
					String tag = view.getTag().toString();
					
					if( FormatUtils.parseInt(tag) == R.string.str_edit_delete_add_questions )
					{
						// Shares the exam through the editor fragment's static field before
						// opening the editor activity.
						ExamFileCreatorFragment.setCurrentExam(examQuestions);
						
						openExamFileCreator();
					}
					else if( FormatUtils.parseInt(tag) == R.string.str_download_exam_file )
					{
						// Exam file download is not offered here
					}
					else if( FormatUtils.parseInt(tag) == R.string.str_download_doc_file )
					{
						saveAsDoc();
					}
					else if( FormatUtils.parseInt(tag) == R.string.str_download_pdf_file )
					{
						saveAsPdf();
					}
					else if( FormatUtils.parseInt(tag) == R.string.str_online_quiz )
					{
						// The online quiz needs a connection and a passing gate; the questions go
						// to the activity as JSON text in the questions extra.
						if( !SystemUtils.isNetworkConnected() )
						{
							BaseApplication.toastRes(R.string.str_please_turn_on_internet);
							return;
						}
						if( evaluateToInt(onlineValidator) > -1 )
						{
							Intent intent = new Intent(getHostActivity(), app.core.BaseApplication.SETTINGS_CLASS);
							intent.putExtra("questions", examQuestions.toString());
							
							// The course id falls back to the app folder, and the item key to
							// OnlineExam, when no course or item is current.
							String cid = LmsRouterActivity.currentCourseId;
							if( cid == null )
							{
								cid = app.core.BaseApplication.appFolder;
							}
							String sid = ComponentViewer.currentItemKey;
							if( sid == null )
							{
								sid = "OnlineExam";
							}
							intent.putExtra("cid", cid);
							intent.putExtra("sid", sid);
							startActivity(intent);
						}
						else if( onlineValidationFailed != null )
						{
							onlineValidationFailed.run();
						}
						else
						{
							BaseApplication.showToastMessage("Development Error : No Validator For Online Exam Creator");
						}
					}
					else if( FormatUtils.parseInt(tag) == R.string.str_exit )
					{
						// Exit resets the step, so the next resume starts from the main-options
						// branch.
						currentStep = 0;
						
						getHostActivity().onBackPressed();
					}
				}
			});
			button.setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);
			if( resId == 3 )
			{
				button.setEnabled(false);
			}
			contentLayout.addView(button);
		}
		
	}
	
	/**
	 * Moves one step back through the wizard. Returns true only at step 0, after dropping the
	 * question bank; every other step redraws the earlier screen or shows a dialog, then returns
	 * false.
	 */
	public boolean handleBackPressed()
	{
		if( currentStep == 0 )
		{
			questionBank = null;
			return true;
		}
		else if( currentStep == 1 || currentStep == 2 )
		{
			showMainOptions();
		}
		else if( currentStep == 3 )
		{
			// The tag holds 2 when the list came from the type checkboxes, so back returns there;
			// any other value returns to the random count screen.
			if( FormatUtils.parseInt(actionButton.getTag().toString()) == 2 )
			{
				showSelectTypesScreen();
			}
			else
			{
				showRandomCountScreen();
			}
		}
		else if( currentStep == 4 )
		{
			// At step 4 a dialog offers starting over, staying, or leaving. Leaving clears the
			// title, file name, exam and question bank before passing the back press to the host.
			new AlertDialog.Builder(getHostActivity()).setTitle(R.string.str_start_over).setMessage(R.string.str_do_you_wanna_start_over_exam_creating).setIcon(R.drawable.img_clipart_refresh).setPositiveButton(R.string.str_start_over, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					// Start over keeps the question bank and the chosen types, so the main options
					// show every choice again and earlier selections are restored.
					questionCount = 10;
					examQuestions = null;
					showMainOptions();
				}
			}).setNegativeButton(R.string.str_no, new NoOpDialogListener()).setNeutralButton(R.string.str_exit_exam_creator, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					questionCount = 10;
					currentStep = 0;
					
					titleHtml = null;
					titleGenerated = false;
					fileName = null;
					
					examQuestions = null;
					questionBank = null;
					
					getHostActivity().onBackPressed();
				}
			}).create().show();
		}
		
		return false;
	}
	
	/**
	 * Gives the chosen types as a filter for queries and server calls, or null for no filter: when
	 * nothing is chosen or when all is the only key.
	 */
	public JSONObject getSelectedTypesJson()
	{
		if( selectedTypes == null || selectedTypes.length() == 0 )
		{
			return null;
		}
		if( selectedTypes.length() == 1 )
		{
			if( selectedTypes.has("all") )
			{
				return null;
			}
		}
		
		return selectedTypes;
	}
	
	/**
	 * Sets the editor fragment's static finishOnSave and isQuestionEditing flags, then starts
	 * ExamFileCreator; the exam itself goes through setCurrentExam separately.
	 */
	public void openExamFileCreator()
	{
		Intent intent = new Intent(getHostActivity(), ExamFileCreator.class);
		ExamFileCreatorFragment.finishOnSave = true;
		ExamFileCreatorFragment.isQuestionEditing = true;
		startActivity(intent);
	}
	
	/**
	 * Parses the row tag text back into a question object and shows it in an LmsPostView inside a
	 * plain dialog.
	 */
	public void showQuestionPreview(String questionCode) throws IOException
	{
		JSONObject ex = JsonUtils.parseObject(questionCode);
		
		LmsPostView lmsPostView = new LmsPostView(getHostActivity(), ex);
		
		new AlertDialog.Builder(getHostActivity()).setView(lmsPostView).setTitle("Question Preview").create().show();
	}
	
	/**
	 * Is called again after each permission or dialog step until it reaches the file name dialog.
	 * Below API 29 storage permission comes first, then a connection and the DOC gate, then a
	 * header, then the choice about reusing that header.
	 */
	public void saveAsDoc()
	{
		// The permission callback calls saveAsDoc again, so the checks below run once permission
		// has been granted.
		if( !SystemUtils.isSdkAtLeast(29) && !PermissionHelper.hasStoragePermission(getHostActivity()) )
		{
			// Show Permission
			PermissionHelper.requestStoragePermission(getHostActivity(), new Runnable()
			{
				@Override
				public void run()
				{
					saveAsDoc();
				}
			}).request();
		}
		else
		{
			if( !SystemUtils.isNetworkConnected() )
			{
				BaseApplication.toastRes(R.string.str_please_turn_on_internet);
				return;
			}
			
			if( evaluateToInt(docValidator) > -1 )
			{
				// Sarbarg
				if( titleHtml == null )
				{
					// Building the header may ask for a title first; the confirm path of that
					// dialog calls saveAsDoc again.
					buildExamTitle(true);
				}
				else
				{
					// titleGenerated is true once a file dialog has been shown with this header,
					// so a later export asks whether to reuse the header.
					if( titleGenerated )
					{
						new AlertDialog.Builder(getHostActivity()).setIcon(android.R.drawable.ic_menu_directions).setTitle(R.string.str_select_option).setMessage(R.string.str_use_last_sarbarg).setCancelable(true).setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								// Keeping the header but clearing the flag sends the next pass
								// straight to the file name dialog.
								titleGenerated = false;
								
								// The next pass runs 250 ms later on the main handler, not
								// directly from inside the click.
								SystemUtils.mainHandler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										saveAsDoc();
									}
								}, 250);
							}
						}).setNegativeButton(R.string.str_new_sarbarg, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								// Dropping the header makes the next pass build a new one through
								// buildExamTitle.
								titleHtml = null;
								titleGenerated = false;
								
								SystemUtils.mainHandler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										saveAsDoc();
									}
								}, 250);
							}
						}).create().show();
					}
					else
					{
						// Show File Name Dialog
						createDocFileDialog().show();
						// Set once the dialog has been shown, so the next export asks about the
						// header first, even if this dialog was dismissed.
						titleGenerated = true;
					}
				}
			}
			else if( docValidationFailed != null )
			{
				docValidationFailed.run();
			}
			else
			{
				BaseApplication.showToastMessage("Development Error : No Validator For Save Doc");
			}
		}
	}
	
	/**
	 * Same flow as saveAsDoc, but gated by pdfValidator and ending in the PDF file name dialog.
	 */
	public void saveAsPdf()
	{
		if( !SystemUtils.isSdkAtLeast(29) && !PermissionHelper.hasStoragePermission(getHostActivity()) )
		{
			// Show Permission
			PermissionHelper.requestStoragePermission(getHostActivity(), new Runnable()
			{
				@Override
				public void run()
				{
					saveAsPdf();
				}
			}).request();
		}
		else
		{
			if( !SystemUtils.isNetworkConnected() )
			{
				BaseApplication.toastRes(R.string.str_please_turn_on_internet);
				return;
			}
			
			if( evaluateToInt(pdfValidator) > -1 )
			{
				// Sarbarg
				if( titleHtml == null )
				{
					buildExamTitle(false);
				}
				else
				{
					if( titleGenerated )
					{
						new AlertDialog.Builder(getHostActivity()).setIcon(android.R.drawable.ic_menu_directions).setTitle(R.string.str_select_option).setMessage(R.string.str_use_last_sarbarg).setCancelable(true).setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								titleGenerated = false;
								
								SystemUtils.mainHandler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										saveAsPdf();
									}
								}, 250);
							}
						}).setNegativeButton(R.string.str_new_sarbarg, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								titleHtml = null;
								titleGenerated = false;
								
								SystemUtils.mainHandler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										saveAsPdf();
									}
								}, 250);
							}
						}).create().show();
					}
					else
					{
						// Show File Name Dialog
						createPdfFileDialog().show();
						titleGenerated = true;
					}
				}
			}
			else if( pdfValidationFailed != null )
			{
				pdfValidationFailed.run();
			}
			else
			{
				BaseApplication.showToastMessage("Development Error : No Validator For Save Pdf");
			}
		}
	}
	
	/**
	 * Builds a saved-file dialog with the given message, an open button and a share-labelled
	 * button; both button listeners get the host and the path.
	 */
	public static AlertDialog createSaveSuccessDialog(FragmentActivity host, String path, String message)
	{
		return new AlertDialog.Builder(host).setTitle(R.string.str_file_saved_successfully).setIcon(android.R.drawable.ic_menu_save).setMessage(message).setPositiveButton(R.string.str_open_file, new DismissThenOpenListener(host, path)).setNegativeButton(R.string.str_share, new DismissThenDeleteListener(host, path)).create();
	}
	
	/**
	 * Asks for the DOC file name, defaulting to the last name with .pdf swapped for .doc, or to
	 * MyExam.doc. On accept it exports examQuestions with titleHtml under Word-DOC/.
	 */
	public AlertDialog createDocFileDialog()
	{
		String docFileName = fileName == null ? "MyExam.doc" : fileName;
		docFileName = docFileName.replace(".pdf", ".doc");
		
		// The edit text is created with the builder's context; its colours are then overridden to
		// white on black.
		final EditText editText = createStyledEditText(new AlertDialog.Builder(getHostActivity()).getContext());
		editText.setText(docFileName);
		editText.setBackgroundColor(Color.BLACK);
		editText.setTextColor(Color.WHITE);
		
		return new AlertDialog.Builder(getHostActivity()).setIcon(android.R.drawable.ic_menu_save).setTitle(R.string.str_file_name).setView(editText).setPositiveButton(R.string.str_accept, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// Passes the entry through removeChars with space, dot, slash and backslash; an
				// empty result is rejected with a toast and nothing is exported.
				String entered = FormatUtils.removeChars(editText.getText().toString(), " ./\\");
				
				if( entered.length() == 0 )
				{
					BaseApplication.toastRes(R.string.str_exam_file_name_not_good_name);
				}
				else
				{
					// .doc is appended unless the text already contains it, and the field is
					// updated to match.
					if( entered.toLowerCase().indexOf(".doc") > -1 )
					{
					
					}
					else
					{
						entered += ".doc";
						editText.setText(entered);
					}
					
					// Kept so the next file dialog, DOC or PDF, starts from this name.
					fileName = entered;
					
					String docPath = AppUtils.concat2("Word-DOC/", fileName);
					
					ExamExporter.createDocExam(getHostActivity(), docPath, titleHtml, examQuestions, false, false);
				}
				
			}
		}).create();
	}
	
	/**
	 * Mirror of createDocFileDialog for PDF: the default is MyExam.pdf or the last name with .doc
	 * swapped for .pdf, and files go under PDF/.
	 */
	public AlertDialog createPdfFileDialog()
	{
		String docFileName = fileName == null ? "MyExam.pdf" : fileName;
		docFileName = docFileName.replace(".doc", ".pdf");
		
		final EditText editText = createStyledEditText(new AlertDialog.Builder(getHostActivity()).getContext());
		editText.setText(docFileName);
		editText.setBackgroundColor(Color.BLACK);
		editText.setTextColor(Color.WHITE);
		
		return new AlertDialog.Builder(getHostActivity()).setIcon(android.R.drawable.ic_menu_save).setTitle(R.string.str_file_name).setView(editText).setPositiveButton(R.string.str_accept, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				String entered = FormatUtils.removeChars(editText.getText().toString(), " ./\\");
				
				if( entered.length() == 0 )
				{
					BaseApplication.toastRes(R.string.str_exam_file_name_not_good_name);
				}
				else
				{
					if( entered.toLowerCase().indexOf(".pdf") > -1 )
					{
					
					}
					else
					{
						entered += ".pdf";
						editText.setText(entered);
					}
					
					fileName = entered;
					
					String pdfPath = AppUtils.concat2("PDF/", fileName);
					
					ExamExporter.createPdfExam(getHostActivity(), pdfPath, titleHtml, examQuestions, false, false);
				}
				
			}
		}).create();
	}
	
	/**
	 * Single-line text input with white text on a light grey background; both file name dialogs
	 * override these colours.
	 */
	public static EditText createStyledEditText(Context context)
	{
		final EditText editText = new EditText(context);
		editText.setTextColor(BaseApplication.getColorValue(R.color.white));
		editText.setBackgroundColor(BaseApplication.getColorValue(R.color.gray_light));
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		return editText;
	}
	
	/**
	 * Builds titleHtml from the title saved in preferences, or first asks for a title when the
	 * saved one has 5 characters or fewer.
	 */
	public void buildExamTitle(final boolean doc)
	{
		final String savedTitlePrefsKey = "LMS_EXAM_SAVE_TITLE";
		
		String lastGoodSavedTitle = BaseApplication.prefs.getString(savedTitlePrefsKey, "");
		
		// A saved title of up to 5 characters, including the empty default, counts as missing, so
		// a dialog asks for one.
		if( lastGoodSavedTitle.length() <= 5 )
		{
			final EditText editText = createStyledEditText(new AlertDialog.Builder(getHostActivity()).getContext());
			editText.setHint(R.string.str_paper_title_sample);
			if( lastGoodSavedTitle.length() >= 5 )
			{
				editText.setText(lastGoodSavedTitle);
			}
			
			// On confirm, TitleConfirmListener gets the field and a callback; the callback runs
			// buildExamTitle again and then returns to the matching export.
			AlertDialog alertDialog = new AlertDialog.Builder(getHostActivity()).setIcon(android.R.drawable.ic_menu_edit).setTitle(R.string.str_paper_title).setView(editText).setPositiveButton(R.string.str_accept, new TitleConfirmListener(editText, new Runnable()
			{
				@Override
				public void run()
				{
					buildExamTitle(doc);
					
					if( doc )
					{
						saveAsDoc();
					}
					else
					{
						saveAsPdf();
					}
				}
			})).create();
			
			// EditFocusOnShowListener receives the field when the dialog is shown.
			alertDialog.setOnShowListener(new EditFocusOnShowListener(editText));
			
			alertDialog.show();
		}
		else
		{
			BaseApplication.showToastMessage("Title Created");
			
			// Create Title
			titleHtml = "";
			// Two-row header table: the first row's centre cell holds a fixed number passed
			// through formatNumber, and the second row holds the name label in one outer cell and
			// the saved title in the other.
			titleHtml += "<table class='sarbarg' style='margin-bottom:20px;'>"
					+ "<tbody>"
					+ "<tr>"
					+ "<td class='col-right'></td>"
					+ "<td class='col-center'>" + FormatUtils.formatNumber("786") + "</td>"
					+ "<td class='col-left'></td>"
					+ "</tr>"
					+ "<tr>"
					+ "<td class='col-right'>" + BaseApplication.getResourceString(R.string.str_name_lastName) + "</td>"
					+ "<td class='col-center'></td>"
					+ "<td class='col-left'>" + lastGoodSavedTitle + "</td>"
					+ "</tr>"
					+ "<tbody>" + "</table>";
		}
		
	}
	
}
