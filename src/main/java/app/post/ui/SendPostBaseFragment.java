/*
 * Builds a four-tab TabHost labelled Message, Exam, Question and Poll, and puts one child fragment
 * into each tab's FrameLayout. All four replace calls go into a single child-fragment transaction
 * that is committed once at the end. Each fragment gets one of the tag strings fixed in the
 * constructor. onCreateView hands off to the superclass and returns its root view, and setupViews
 * finds the input fields and then creates the tabs in order.
 */
package app.post.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TabHost;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.question.QuestionPosterBase;

import ir.apgol.teachmebank.R;

public abstract class SendPostBaseFragment extends QuestionPosterBase {
	public TabHost tabHost;
	public FragmentManager activity;
	public FragmentTransaction fragmentManager;
	public EditText replyToInput;
	public EditText titleInput;
	public EditText priceInput;
	public EditText tagsInput;
	/**
	 * These fixed strings are passed as the fragment tags in each replace call below.
	 */
	public final String messageTag;
	public final String examTag;
	public final String questionTag;
	public final String pollTag;
	public FrameLayout examTab;
	public FrameLayout questionTab;
	public FrameLayout pollTab;

	public SendPostBaseFragment() {
		this.messageTag = "SendMessageFragmentTag";
		this.examTag = "SendExamFragmentTag";
		this.questionTag = "SendQuestionFragmentTag";
		this.pollTag = "SendPollFragmentTag";
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = getRootView();
		return rootView;
	}

	@Override
	public void setupViews() {
		replyToInput = (EditText) findView(R.id.EtxtSendPostReplayTo);
		titleInput = (EditText) findView(R.id.EtxtSendPostTitle);
		priceInput = (EditText) findView(R.id.EdtxtSendPostPrice);
		tagsInput = (EditText) findView(R.id.EdtxtSendPostTags);
		tabHost = (TabHost) findView(R.id.TabHostSendPost);
		// setup() has to run before any addTab call on a TabHost found by id.
		tabHost.setup();
		FragmentManager host = getChildFragmentManager();
		// activity holds the child FragmentManager and fragmentManager holds the open transaction;
		// later fragment work goes through these fields.
		activity = host;
		fragmentManager = host.beginTransaction();
		TabHost.TabSpec messageSpec = tabHost.newTabSpec("MessageTab");
		messageSpec.setContent(R.id.tab1);
		messageSpec.setIndicator("Message");
		tabHost.addTab(messageSpec);
		// The tab's content FrameLayout is looked up after addTab, and its id is the container
		// that the message fragment replaces.
		View messageTabView = (FrameLayout) tabHost.findViewById(R.id.tab1);
		fragmentManager.replace(messageTabView.getId(), new MessageSendFragment(), messageTag);
		TabHost.TabSpec examSpec = tabHost.newTabSpec("ExamTab");
		examSpec.setContent(R.id.tab2);
		examSpec.setIndicator("Exam");
		tabHost.addTab(examSpec);
		examTab = (FrameLayout) tabHost.findViewById(R.id.tab2);
		fragmentManager.replace(examTab.getId(), new SendExamFragment(), examTag);
		TabHost.TabSpec questionSpec = tabHost.newTabSpec("QuestionTab");
		questionSpec.setContent(R.id.tab3);
		questionSpec.setIndicator("Question");
		tabHost.addTab(questionSpec);
		questionTab = (FrameLayout) tabHost.findViewById(R.id.tab3);
		fragmentManager.replace(questionTab.getId(), new QuestionSendFragment(), questionTag);
		TabHost.TabSpec pollSpec = tabHost.newTabSpec("PollTab");
		pollSpec.setContent(R.id.tab4);
		pollSpec.setIndicator("Poll");
		tabHost.addTab(pollSpec);
		pollTab = (FrameLayout) tabHost.findViewById(R.id.tab4);
		// The Poll tab's frame receives an ExamSendFragment under pollTag.
		fragmentManager.replace(pollTab.getId(), new ExamSendFragment(), pollTag);
		// Nothing appears in the tabs until this single commit; the transaction then runs
		// asynchronously on the main thread.
		fragmentManager.commit();
	}

}
