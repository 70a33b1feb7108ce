/*
 * Shows a conference's feedback in four tabbed pages. onCreate reads the Conference from the
 * intent, keeps its subject as the feedback content, and asks NoticeFeedbackPresenter to load
 * feedback from that text. setTabTitles builds the four fragments and links the tab strip to the
 * pager. updateFeedbackOptions later relabels the tabs.
 */
package com.hospital.webrtcclient.conference.view;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.adapter.ConferenceFragmentAdapter;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.presenter.NoticeFeedbackPresenter;
import com.hospital.webrtcclient.conference.presenter.NoticeFeedbackPresenterImpl;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class NoticeFeedbackDetailActivity extends FragmentActivity implements TabTitlesView {

	private static String TAG = "NoticeFeedbackDetailActivity";

	@BindView(R.id.mytablayout)
	public TabLayout mTabLayout;
	@BindView(R.id.myviewpager)
	public ViewPager mViewPager;
	@BindView(R.id.title_text)
	public TextView title_text;

	private ConferenceFragmentAdapter pagerAdapter;
	private ArrayList<Fragment> fragments = new ArrayList<>();
	private NoticeFeedbackPresenter presenter;
	private Unbinder unbinder;
	private Conference meeting;
	private String feedbackContent = "";

	/**
	 * Requires extras holding a Conference under ConferenceDetailFragment.CONFERENCE_DETAIL_TAG;
	 * its subject becomes the text handed to the presenter.
	 */
	private void loadMeeting() {
		meeting = (Conference) getIntent().getExtras()
				.get(ConferenceDetailFragment.CONFERENCE_DETAIL_TAG);
		feedbackContent = meeting.getSubject();
	}

	private void finishPage() {
		finish();
	}

	public String getFeedbackContent() {
		return feedbackContent;
	}

	/**
	 * Adds the fragments in the order join, refuse, provisional, ignore, and titles map to pages
	 * by position. The offscreen limit equals the page count, so every page stays built while
	 * swiping.
	 */
	@Override
	public void setTabTitles(String[] titles) {
		fragments.add(new JoinFeedbackFragment());
		fragments.add(new RefuseFeedbackFragment());
		fragments.add(new ProvisionalFeedbackFragment());
		fragments.add(new IgnoreFeedbackFragment());
		pagerAdapter = new ConferenceFragmentAdapter(getSupportFragmentManager(), fragments);
		pagerAdapter.setTitles(titles);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOffscreenPageLimit(fragments.size());
		mTabLayout.setupWithViewPager(mViewPager);
	}

	public Conference getMeeting() {
		return meeting;
	}

	/**
	 * Works only after setTabTitles has created the adapter; before that pagerAdapter is null.
	 */
	public void updateFeedbackOptions(String[] feedbacks) {
		pagerAdapter.setTitles(feedbacks);
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.setupActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_feedback_detail);
		presenter = new NoticeFeedbackPresenterImpl(this);
		// Views are bound before loadFeedbacks runs, so a setTabTitles callback finds the pager
		// and tab layout already set.
		unbinder = ButterKnife.bind(this);
		loadMeeting();
		presenter.loadFeedbacks(feedbackContent);
	}

	@Override
	protected void onDestroy() {
		// Releases ButterKnife's view references before the activity is torn down.
		unbinder.unbind();
		super.onDestroy();
	}

	@OnClick({R.id.back_image})
	public void onClick(View v) {
		if (v.getId() == R.id.back_image) {
			finishPage();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports pause and resume to Umeng analytics for session tracking.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
