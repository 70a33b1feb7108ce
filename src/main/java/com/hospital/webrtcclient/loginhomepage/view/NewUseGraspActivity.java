/*
 * Shows an eight-page image guide in a ViewPager with a row of dot indicators, and advances one
 * page every 3 seconds. onCreate reads the launch extra, finds the views, builds one page and one
 * dot per drawable, attaches the pager adapter, and then starts the timed Runnable. A single
 * Handler is shared by that Runnable, the touch listener and onDestroy. Touching the pager pauses
 * the auto-advance, and lifting the finger restarts it. When opened from settings only a back
 * arrow is shown; otherwise skip and use buttons are shown. All three buttons close the screen.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.loginhomepage.adapter.LoopPagerAdapter;

import java.util.ArrayList;

public class NewUseGraspActivity extends CCIBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener {
  /**
   * Created while the activity is constructed on the main thread, so posted Runnables run on the
   * UI thread and may touch the pager.
   */
  private Handler handler = new Handler();

  private ArrayList<View> guideViews;

  private ViewPager viewPager;

  private TextView skipText;

  private Button useButton;

  private ImageView backImage;

  private LinearLayout indicatorLayout;

  private int[] guideImages;

  /**
   * Index of the dot that is currently enabled, kept in 0..7 by the modulo in onPageSelected.
   */
  private int currentPosition = 0;

  private Runnable autoScrollRunnable;

  float pageOffset = 0;

  /**
   * Stays false unless the launching intent carries the settings extra set to true.
   */
  private boolean fromSetting = false;

  private void readIntentExtras() {
    Intent intent = getIntent();
    // getExtras() is null when the intent carries no extras, and then fromSetting keeps its false
    // default.
    if (intent.getExtras() != null) {
      fromSetting = intent.getExtras().getBoolean(BroadcastConstants.EXTRA_FROM_SETTINGS, false);
    }
  }

  /**
   * 重新设置指定位置指示点的布局参数
   * 
   * @param index 指示点的位置
   */
  private void updateIndicator(int index) {
    indicatorLayout.getChildAt(index).isEnabled();
    ViewGroup.LayoutParams params = indicatorLayout.getChildAt(index).getLayoutParams();
    indicatorLayout.getChildAt(index).setLayoutParams(params);
  }

  private void initViews() {
    viewPager = (ViewPager) findViewById(R.id.viewpager);
    viewPager.addOnPageChangeListener(this);
    viewPager.setOnTouchListener(this);
    indicatorLayout = (LinearLayout) findViewById(R.id.cycle_indicator);
    skipText = (TextView) findViewById(R.id.skip_text);
    skipText.setOnClickListener(this);
    useButton = (Button) findViewById(R.id.use_btn);
    useButton.setOnClickListener(this);
    backImage = (ImageView) findViewById(R.id.back_img);
    backImage.setOnClickListener(this);
    // This depends on fromSetting, so readIntentExtras must run before initViews.
    if (fromSetting) {
      backImage.setVisibility(View.VISIBLE);
      skipText.setVisibility(View.GONE);
      useButton.setVisibility(View.GONE);
    } else {
      backImage.setVisibility(View.GONE);
      skipText.setVisibility(View.VISIBLE);
      useButton.setVisibility(View.VISIBLE);
    }
  }

  private void initGuideViews() {
    guideImages = new int[] { R.drawable.use_one, R.drawable.use_two, R.drawable.use_three, R.drawable.use_four,
        R.drawable.use_five, R.drawable.use_six, R.drawable.use_seven, R.drawable.use_eight };
    guideViews = new ArrayList<View>();
    View view = null;
    // Builds one page and one matching indicator dot per drawable, so the two lists always have
    // the same length.
    for (int i = 0; i < guideImages.length; i++) {
      view = getLayoutInflater().inflate(R.layout.layout_use_grasp_viewpager, null);
      ImageView image = (ImageView) view.findViewById(R.id.image);
      TextView cycle_title = (TextView) view.findViewById(R.id.cycle_title);
      image.setImageResource(guideImages[i]);
      guideViews.add(view);

      View indicator = new View(this);
      indicator.setBackgroundResource(R.drawable.shape_point);
      // Every dot starts disabled; setupPager enables the first one and onPageSelected moves the
      // enabled state after that.
      indicator.setEnabled(false);
      // Each dot is a 10 dp square with 8 dp margins on the left and right, converted to pixels
      // for this screen.
      int left_right_margin = CommonUtils.dpToPx(NewUseGraspActivity.this, 8);
      int size = CommonUtils.dpToPx(NewUseGraspActivity.this, 10);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
      params.leftMargin = left_right_margin;
      params.rightMargin = left_right_margin;
      indicatorLayout.addView(indicator, params);

    }
  }

  private void setupPager() {
    // Needs guideViews and the dots from initGuideViews, so initGuideViews must run first.
    viewPager.setAdapter(new LoopPagerAdapter(this, guideViews));
    indicatorLayout.getChildAt(0).setEnabled(true);
    // The start item is 8 * 1000 = 8000, and 8000 % 8 = 0, so onPageSelected maps it to the first
    // dot, which was just enabled.
    viewPager.setCurrentItem(guideImages.length * 1000);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.back_img:
    case R.id.skip_text:
    case R.id.use_btn:
      finish();
      break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    CommonUtils.setupActivity(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_new_use_grasp);
    readIntentExtras();
    initViews();
    initGuideViews();
    setupPager();
    // Each run moves to the next pager item and then reposts itself 3000 ms later.
    autoScrollRunnable = new Runnable() {
      @Override
      public void run() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        // Reschedules itself, so the loop continues until a touch or onDestroy removes the callback.
        handler.postDelayed(autoScrollRunnable, 3000);
      }
    };
    // The first automatic page change happens 3 seconds after creation.
    handler.postDelayed(autoScrollRunnable, 3000);
  }

  @Override
  public void onPageScrollStateChanged(int arg0) {
  }

  @Override
  public void onPageScrolled(int arg0, float arg1, int arg2) {
  }

  @Override
  public void onPageSelected(int position) {

    // Disables the previous dot before the new one is enabled, so only one dot is lit at a time.
    indicatorLayout.getChildAt(currentPosition).setEnabled(false);
    // Maps the pager item onto a dot index; for example, item 8005 gives 8005 % 8 = 5, which
    // lights the sixth dot.
    position = position % guideImages.length;
    indicatorLayout.getChildAt(position).setEnabled(true);
    for (int i = 0; i < guideImages.length; i++) {
      updateIndicator(i);
    }
    currentPosition = position;

  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // ACTION_DOWN removes any pending advance, and ACTION_UP schedules the next one 3 seconds
    // later, so the page does not change while the finger is down.
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      handler.removeCallbacks(autoScrollRunnable);
      break;
    case MotionEvent.ACTION_UP:
      handler.postDelayed(autoScrollRunnable, 3000);
      break;
    }
    // Returning false lets the ViewPager still handle the touch, so manual swiping keeps working.
    return false;
  }

  @Override
  protected void onDestroy() {
    // Removes the pending Runnable so it cannot reach the pager after the activity is destroyed.
    handler.removeCallbacks(autoScrollRunnable);
    super.onDestroy();
  }

}
