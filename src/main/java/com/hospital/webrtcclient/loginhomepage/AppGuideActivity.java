/*
 * Shows a four-page welcome carousel that loops without end and advances on its own every three
 * seconds. initGuideData inflates one page view and one indicator dot per guide image. setupPager
 * gives the pages to an adapter that reports an effectively unlimited count and maps each position
 * back onto the four pages by remainder, then starts far from position zero. onPageSelected keeps
 * the dot row in step with the visible page, touch handling pauses the auto-scroll Runnable during
 * a drag, and onDestroy stops it. The close icon simply finishes the activity.
 */
package com.hospital.webrtcclient.loginhomepage;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;

import java.util.ArrayList;

/**
 * 启动引导页
 *
 */

public class AppGuideActivity extends CCIBaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener {
	private ViewPager viewPager;

	private LinearLayout pointGroup;

	/**
	 * Drawable ids for the pages; its length (4) is the modulus that turns a pager position into a
	 * page and dot index, so it must stay the same size as pageViews and the dot row.
	 */
	private int[] guideImages;

	private ArrayList<ImageView> guideImageViews;

	private ArrayList<View> pageViews;

	/**
	 * 圆点的尺寸
	 */
	private int pointSmallSize;
	private int pointBigSize;
	private TextView titleText, subtitleText;
	private String[] titles, subtitles;
	private ImageView closeImage;
	private MyApplication app;

	private Handler handler = new Handler();
	/**
	 * Index of the dot currently enabled, kept so onPageSelected can disable it before enabling
	 * the new one.
	 */
	private int currentPoint = 0;

	private Runnable autoScrollRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.setupActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_guide);
		app = MyApplication.getInstance();
		initViews();
		initGuideData();
		setupPager();
		// Reposts itself after each step, so one post keeps the carousel moving until the
		// callbacks are removed; stepping to getCurrentItem() + 1 does not run out of pages
		// because the adapter count is Integer.MAX_VALUE.
		autoScrollRunnable = new Runnable() {
			public void run() {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				handler.postDelayed(autoScrollRunnable, 3000);
			}
		};
		handler.postDelayed(autoScrollRunnable, 3000);
	}

	private void initViews() {
		pointSmallSize = CommonUtils.dpToPx(this, 5.0F);
		pointBigSize = CommonUtils.dpToPx(this, 8.0F);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// 监听页面切换
		viewPager.addOnPageChangeListener(this);
		viewPager.setOnTouchListener(this);
		pointGroup = (LinearLayout) findViewById(R.id.group_point);
		titleText = (TextView) findViewById(R.id.pic_text);
		subtitleText = (TextView) findViewById(R.id.pic_text2);
		closeImage = (ImageView) findViewById(R.id.close_img);
		closeImage.setOnClickListener(this);
	}

	private void initGuideData() {
		// 初始化引导图片列表
		guideImages = new int[] { R.drawable.guide_one, R.drawable.guide_two,
				R.drawable.guide_three, R.drawable.guide_four };
		// 初始化引导页列表
		guideImageViews = new ArrayList<ImageView>();
		pageViews = new ArrayList<View>();
		titles = new String[] {
				getResources().getString(R.string.str_experience_conference),
				getResources().getString(R.string.str_simple_control),
				getResources().getString(R.string.str_variety_notices),
				getResources().getString(R.string.str_free_attend) };
		subtitles = new String[] { "", "",
				getResources().getString(R.string.str_noticeby),
				getResources().getString(R.string.str_attendby) };
		for (int i = 0; i < 4; i++) {
			View guide = getLayoutInflater().inflate(
					R.layout.layout_register_viewpage, null);
			ImageView imageView = (ImageView) guide
					.findViewById(R.id.register_guide_img);
			TextView titleText = (TextView) guide.findViewById(R.id.pic_text);
			TextView subtitleText = (TextView) guide
					.findViewById(R.id.pic_text2);
			// 引导图片资源
			imageView.setImageResource(guideImages[i]);
			titleText.setText(titles[i]);
			subtitleText.setText(subtitles[i]);
			// 添加点图片
			View pointView = new View(this);
			pointView.setBackgroundResource(R.drawable.shape_point);
			pointView.setEnabled(false);
			pageViews.add(guide);
			// 添加到引导点的容器中
			CommonUtils.dpToPx(this, 5.0F);
			int size2 = CommonUtils.dpToPx(this, 8.0F);
			int pointSpace = CommonUtils.dpToPx(this, 8.0F);
			LinearLayout.LayoutParams pointParmas = new LinearLayout.LayoutParams(size2, size2);
			// 除了第一个其它都设置左边距，形成间隔
			if (guideImages[i] != guideImages[0]) {
				pointParmas.leftMargin = pointSpace;
			}
			pointGroup.addView(pointView, pointParmas);
		}
	}

	private void setupPager() {
		// 给ViewPager添加适配器
		viewPager.setAdapter(new GuidePagerAdapter(pageViews));
		// 页面切换默认选中第一个点
		pointGroup.getChildAt(0).setEnabled(true);
		// 文字默认第一页
		titleText.setText(titles[0]);
		subtitleText.setText(subtitles[0]);
		// Starts at 4 + 4 * 999 = 4000, which is 0 modulo 4, so the first guide page shows while
		// about 4000 pages remain for swiping backwards.
		viewPager.setCurrentItem(guideImages.length + guideImages.length * 999);
	}

	/**
	 * Adapter
	 * 
	 */
	private class GuidePagerAdapter extends PagerAdapter {
		private ArrayList<View> pageViews;

		public GuidePagerAdapter(ArrayList<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Maps a large pager position onto one of the four reused page views, e.g. position
			// 4001 gives 4001 % 4 = 1, the second page; the negative check only matters if a
			// negative position arrives.
			int vNum = position % pageViews.size();
			if (vNum < 0) {
				vNum += pageViews.size();
			}
			View view = pageViews.get(vNum);
			// The same four View objects serve every position and a View can have only one parent,
			// so it is detached from wherever it was last added before going into the container.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// 取消圆点选中
		pointGroup.getChildAt(currentPoint).setEnabled(false);
		// Uses the same remainder mapping as the adapter, so dot vNum matches the page the adapter
		// built.
		int vNum = arg0 % guideImages.length;
		// 选中当前的圆点
		pointGroup.getChildAt(vNum).setEnabled(true);
		int point_width = CommonUtils.dpToPx(this, 8.0F);
		// 调整大小
		for (int i = 0; i < guideImages.length; i++) {
			updatePointSize(i);
		}
		currentPoint = vNum;
	}

	private void updatePointSize(int position) {
		ViewGroup.LayoutParams params = pointGroup.getChildAt(position)
				.getLayoutParams();
		// The enabled dot marks the current page and is drawn at 8 dp; every other dot shrinks to
		// 5 dp.
		if (pointGroup.getChildAt(position).isEnabled()) {
			params.width = pointBigSize;
			params.height = pointBigSize;
		} else {
			params.width = pointSmallSize;
			params.height = pointSmallSize;
		}
		pointGroup.getChildAt(position).setLayoutParams(params);
	}

	private void closeActivity() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_img:
			closeActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Pauses auto-advance while the finger is down so the timer does not flip the page
			// under a drag.
			handler.removeCallbacks(autoScrollRunnable);
			break;
		case MotionEvent.ACTION_UP:
			// Restarts the three-second countdown from the moment of release.
			handler.postDelayed(autoScrollRunnable, 3000);
			break;
		}
		// Returning false leaves the event unconsumed so the ViewPager still performs the swipe
		// itself.
		return false;
	}

	@Override
	protected void onDestroy() {
		// 停止自动翻页
		handler.removeCallbacks(autoScrollRunnable);
		super.onDestroy();
	}
}
