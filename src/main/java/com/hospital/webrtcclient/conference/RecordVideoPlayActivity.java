/*
 * Plays one recorded conference video from a playlist, with a portrait and a landscape set of
 * controls, a meeting-detail page and a paged transcript list. onCreate reads the chosen
 * TransferTask and its Conference from the intent, builds the views, flags the chosen entry in the
 * playlist, fills in the details and, depending on network type, starts playback. Playback runs
 * through the shared player from PlayerHolder: startPlayer or playSelectedVideo sets a data source
 * and prepares it, preparedListener starts it, and updateProgress then reposts message 101 each
 * second to refresh the seek bars and clocks. Touch gestures on the player set brightness and
 * volume, pan and zoom.
 */
package com.hospital.webrtcclient.conference;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.flyco.tablayout.SlidingTabLayout;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.ui.MyListView;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.common.util.NetworkReceiver;
import com.hospital.webrtcclient.conference.adapter.AttendeeAdapter;
import com.hospital.webrtcclient.conference.adapter.PlaylistAdapter;
import com.hospital.webrtcclient.conference.adapter.RecordVideoAdapter;
import com.hospital.webrtcclient.conference.adapter.VideoFileAdapter;
import com.hospital.webrtcclient.conference.adapter.ViewPagerAdapter;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.ParticipantRecord;
import com.hospital.webrtcclient.conference.model.TransferTask;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.document.model.DocMethodUtils;
import com.hospital.webrtcclient.document.model.DocumentItem;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Handler.Callback for the one-second progress loop, the click listener for every
 * control, the player error listener and the transcript load-more listener, so one object routes
 * all of these events.
 */
public class RecordVideoPlayActivity extends CCIBaseActivity implements Handler.Callback,View.OnClickListener
        , IMediaPlayer.OnErrorListener, OnLoadMoreListener {

    private RelativeLayout videoContainer;
    /**
     * Video size read in preparedListener; both stay 0 until the first prepare completes.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private float downX;
    private float downY;
    /**
     * Bounds of the left and right thirds of the landscape width, recomputed on each ACTION_DOWN;
     * they split touches into brightness, volume and pan zones.
     */
    private int leftEdge;
    private int rightEdge;
    private Boolean isSideTouch;
    /**
     * Landscape size of videoContent, measured after the landscape layout pass and reset to 0 on
     * return to portrait; while it is 0 no touch counts as a side touch, because isSideTouch also
     * needs landscapeWidth > portraitWidth.
     */
    private int landscapeWidth = 0;
    private int landscapeHeight = 0;
    /**
     * -1 marks that no move has been seen since the last ACTION_UP, so the first move sets the
     * reference point instead of producing a jump.
     */
    private float lastX = -1;
    private float lastY = -1;
    private float scaleCenterX;
    private float scaleCenterY;
    /**
     * Portrait size of videoContent, captured once after the first layout; showPortraitLayout
     * restores this height when leaving landscape.
     */
    private int portraitHeight;
    private int portraitWidth;
    private float deltaX;
    private float deltaY;
    private DisplayProgressBar brightnessProgress;
    private DisplayProgressBar volumeProgress;
    private RelativeLayout brightnessDialog;
    private RelativeLayout volumeDialog;
    /**
     * Brightness read in onCreate and applied to the window again when the screen returns to
     * portrait, so gesture changes do not outlive landscape mode.
     */
    private float systemBrightness;
    /**
     * Volume at the end of the last gesture; each new volume drag starts from it. currentVolume is
     * kept within 0 to 2 by the clamps in videoTouchListener.
     */
    private float lastVolume;
    private float currentVolume;
    private Boolean hasMoved;
    private float scaleRatio;
    private float scaleFactor;
    /**
     * Gap between two fingers at the last pinch step, seeded on ACTION_POINTER_DOWN.
     */
    private double lastPointerDistance;
    /**
     * Visibility flags for the controller bars; toggleControllers flips both on each call, and
     * hideLandscapeControllerRunnable clears the landscape one when it hides the bar.
     */
    private Boolean portraitBarShown = true;
    private Boolean landscapeBarShown = true;
    /**
     * True while playback is not running; it starts true, so the first pause-button press or an
     * autoplay start flips it to false. updatePauseButtons reads it to pick the icons.
     */
    private Boolean isPaused = true;
    private Timer monitorTimer;
    private TimerTask monitorTask;
    private Handler handler;
    private MemoryMonitor memoryMonitor;
    private SeekBar portraitSeekBar;
    private ImageView portraitBackButton;
    private ImageView portraitPauseButton;
    private ImageView fullScreenButton;
    private TextView portraitCurrentTime;
    private TextView portraitTotalTime;
    private RelativeLayout controllerBar;
    private RelativeLayout videoContent;
    private RelativeLayout landscapeController;
    private RelativeLayout portraitController;
    private RelativeLayout landscapeTopPanel;
    private RelativeLayout landscapeBottomPanel;
    private ImageView landscapeBackButton;
    private ImageView landscapePauseButton;
    private ImageView nextButton;
    private SeekBar landscapeSeekBar;
    private TextView landscapeTotalTime;
    private TextView landscapeCurrentTime;
    private TextView landscapeVideoName;
    private TextView volumeText;
    private ImageView volumeImage;
    /**
     * Seek target in milliseconds, because the seek bar max is set to the duration in
     * milliseconds.
     */
    private int seekPosition = 0;
    private ImageView loadingView;
    /**
     * Position and play state saved in onPause and used by preparedListener after onRestart
     * rebuilds playback.
     */
    private long pausedPosition;
    private Boolean isRestarted = false;
    private Boolean wasPlaying = true;
    /**
     * 1 while in landscape and 0 in portrait; onBackPressed rotates back instead of finishing
     * while it is 1.
     */
    private int orientationMode;
    /**
     * Transcript entries for the current video, appended page by page by queryRecordFiles and
     * cleared when another video is selected.
     */
    private ArrayList<ParticipantRecord> recordTexts = new ArrayList<>();
    private String dataSource;
    /**
     * Index in videoList of the playing entry; on every switch the setCancelled flag moves from
     * this index to the new one.
     */
    private int currentIndex = 0;
    private Conference conference;
    private ArrayList<ContactDetail> attendees = new ArrayList<>();
    /**
     * True until a player has been created; the first play request goes through startPlayer, and
     * later ones go through playSelectedVideo, which reuses the player.
     */
    private boolean isFirstPlay = true;
    /**
     * Limits queryTransferResult to one call; it is cleared after the first query and set back to
     * true when the landscape next button advances.
     */
    private boolean needQueryTransferResult = true;

    /**
     * Tears down playback in a fixed order: the shared player is released, pending progress
     * messages are removed, and handler is nulled so updateProgress and the monitor task stop
     * posting, since both check handler for null before sending.
     */
    private void releasePlayer() {
        if (PlayerHolder.getInstance().getPlayer() != null) {
            PlayerHolder.getInstance().release();
        }

        if (handler != null) {
            handler.removeMessages(101);
            handler = null;
        }
        if (memoryMonitor != null) {
            memoryMonitor.stopMonitoring();
            memoryMonitor = null;
        }
    }

    /**
     * Refreshes the transcript, popup playlist and attendee adapters; each is null-checked because
     * the popup adapter exists only after the landscape playlist has been opened.
     */
    private void notifyListAdapters() {
        if (videoFileAdapter != null) {
            videoFileAdapter.notifyDataSetChanged();
        }
        if (popupVideoAdapter != null) {
            popupVideoAdapter.notifyDataSetChanged();
        }
        if (attendeeAdapter != null) {
            attendeeAdapter.notifyDataSetChanged();
        }
    }

    private void notifyPlaylistAdapter() {
        if (playlistAdapter != null) {
            playlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a playlist entry only when there is more than one video: the expandable group in
     * portrait, or the text that opens the popup in landscape. With 0 or 1 video both are hidden.
     * It runs after selection and after each rotation so that the matching entry is shown.
     */
    private void updatePlaylistEntry() {
        if (videoList.size() > 1) {
            if (portraitController.getVisibility() == View.VISIBLE) {
                playlistGroup.setVisibility(View.VISIBLE);
                notifyPlaylistAdapter();
            } else {
                landscapePlaylistText.setVisibility(View.VISIBLE);
                notifyListAdapters();
            }
        } else {
            playlistGroup.setVisibility(View.GONE);
            landscapePlaylistText.setVisibility(View.GONE);
        }

    }

    /**
     * Sets both pause icons from isPaused, so callers flip isPaused first. It also hides the
     * replay and size groups, so a caller that wants the replay group visible must show it
     * afterwards, as completionListener does.
     */
    private void updatePauseButtons() {
        if (!isPaused) {
            portraitPauseButton.setImageResource(R.drawable.stop);
            landscapePauseButton.setImageResource(R.drawable.stop);
        } else {
            portraitPauseButton.setImageResource(R.drawable.video_start);
            landscapePauseButton.setImageResource(R.drawable.video_start);
            if (loadingView.getVisibility() == View.VISIBLE) {
                LoadingAnimationHelper.stopLoading();
            }
        }
        replayGroup.setVisibility(View.GONE);
        videoSizeGroup.setVisibility(View.GONE);
    }

    /**
     * Asks the server to start transferring the current recording. Only a reply with success true
     * moves the task to transfering and re-renders, which starts the animation and one status
     * poll; any other reply leaves the view unchanged, and a missing success key is caught as a
     * JSONException.
     */
    private void requestTransfer() {
        RecordApi.sendRecordTransfer(currentVideo, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object payload) {
                Logger.t(logTag).d("recordTransfer  success  payload   " + payload.toString());
                JSONObject data = (JSONObject) payload;
                try {
                    if (data.getBoolean("success")) {

                        currentVideo.setState(TransferTask.TransferState.transfering);
                        updateTransferState();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                CommonUtils.showToast(RecordVideoPlayActivity.this, error);
            }
        });
    }

    /**
     * Polls the transfer status once. Only a successful reply whose data.transferStatus equals
     * transfered marks the task finished and re-renders; other statuses and failures leave the
     * task as transfering with no retry.
     */
    private void queryTransferResult() {
        RecordApi.sendTransferResult(currentVideo, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object payload) {
                Logger.t(logTag).d("transferResult  successpayload   " + payload.toString());
                JSONObject data = (JSONObject) payload;
                try {
                    if (data.getBoolean("success")) {
                        data = data.getJSONObject("data");
                        if ("transfered".equals(data.getString("transferStatus"))) {
                            currentVideo.setState(TransferTask.TransferState.transfered);
                            updateTransferState();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Straight-line distance between pointers 0 and 1, used for pinch zoom; for example, points
     * (0,0) and (30,40) give 50. The event must carry at least two pointers.
     */
    private double pointerDistance(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Reads the share-doc flag, the chosen TransferTask and its Conference; videoList is taken
     * from the conference, so this must run before initViews, whose adapters are built over
     * videoList. With no extras, all of these keep their defaults.
     */
    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromShareDoc = bundle.getBoolean(BroadcastConstants.EXTRA_IS_SHARE_DOC, false);
            currentVideo = (TransferTask) bundle.get("RECORDVIDEOBEAN");
            conference = (Conference) bundle.get(BroadcastConstants.EXTRA_CONFERENCE_BEAN);
            videoList = conference.getTransferTasks();
        }
    }

    /**
     * Builds a fresh adapter over videoList each time the popup opens. A tap moves the selection
     * flag to the tapped row, makes that row current and plays it, through startPlayer for the
     * first play or playSelectedVideo otherwise, then marks playback as running.
     */
    private void initPopupVideoList(View v) {
        popupVideoListView = (ListView) v.findViewById(R.id.meetingcontrol_participants_list);
        popupVideoAdapter = new RecordVideoAdapter(this, videoList, popupVideoListView, getResources().getColor(R.color.cciwhite), getResources().getColor(R.color.cciwhite));
        popupVideoListView.setAdapter(popupVideoAdapter);
        popupVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                videoList.get(currentIndex).setCancelled(false);
                videoList.get(position).setCancelled(true);
                currentIndex = position;
                currentVideo = videoList.get(position);
                if (isFirstPlay) {
                    startPlayer();
                    isFirstPlay = false;
                } else {
                    playSelectedVideo();
                }
                isPaused = false;
                updatePauseButtons();

            }
        });
    }

    /**
     * Wires the two pager pages: v holds the agenda and attendees, and v2 holds the transfer
     * controls and the transcript list. durationText and startTimeText are looked up on the
     * activity, not on a page. The transfer image must hold an AnimationDrawable, or the cast
     * fails.
     */
    private void initPageViews(View v, View v2) {
        durationText = (TextView) findViewById(R.id.meeting_duration_text);
        startTimeText = (TextView) findViewById(R.id.meeting_starttime_text);

        agendaGroup = (ViewGroup) v.findViewById(R.id.agenda_group);
        agendaText = (TextView) v.findViewById(R.id.agenda_text);
        attendeeCountText = (TextView) v.findViewById(R.id.attender_number);
        attendeeListView = (MyListView) v.findViewById(R.id.attender_list);
        attendeeAdapter = new AttendeeAdapter(this, attendees);
        attendeeListView.setAdapter(attendeeAdapter);

        videoFileGroup = (ViewGroup) v2.findViewById(R.id.video_file_viewgroup);
        transferGroup = v2.findViewById(R.id.transfer_viewgroup);
        transferGroup.setOnClickListener(this);
        transferringGroup = v2.findViewById(R.id.transgering_group);
        transferringImage = (ImageView) v2.findViewById(R.id.transfering_img);
        transferNotOpenGroup = (ViewGroup) v2.findViewById(R.id.transfer_notopen_group);
        contactUsText = (TextView) v2.findViewById(R.id.contact_us_text);
        contactUsText.setOnClickListener(this);
        transferringAnimation = (AnimationDrawable) transferringImage.getDrawable();

        refreshLayout = (SmartRefreshLayout) v2.findViewById(R.id.mysmartrefreshlayout);
        // Only one flag is turned off here, and this activity is registered as the load-more
        // callback onLoadMore. Each load-more calls queryRecordFiles for the next batch.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);
        videoFileListView = (ListView) v2.findViewById(R.id.video_file_listview);
        videoFileAdapter = new VideoFileAdapter(this, recordTexts, 2);
        videoFileListView.setAdapter(videoFileAdapter);
        // A transcript tap seeks the player to that speaker's join time and resumes playback if it
        // was paused; with no player, it does nothing.
        videoFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (PlayerHolder.getInstance().getPlayer() != null) {
                    PlayerHolder.getInstance().getPlayer().seekTo(recordTexts.get(position).getJoinTime());

                    if (isPaused) {
                        //开始播放
                        PlayerHolder.getInstance().getPlayer().start();
                        hideReplayViews();
                        isPaused = false;
                        updatePauseButtons();
                    }

                }


            }
        });
        sampleButton = v2.findViewById(R.id.sample_button);
        sampleButton.setOnClickListener(this);
        TextView textView = (TextView) v2.findViewById(R.id.more_text);
        textView.setOnClickListener(this);

    }

    /**
     * Dismisses the popup only when it exists and is showing, so calls made before the popup was
     * ever created do nothing.
     */
    private void hidePopWindow(final PopupWindow mPlayListPop) {
        Logger.t(logTag).d("hidePopWindow");
        if (mPlayListPop != null && mPlayListPop.isShowing()) {
            mPlayListPop.dismiss();
        }
    }

    /**
     * Finds the chosen video in the conference list by comparing getErrorMessage values: the first
     * entry whose value is a suffix of the current one wins, so a current value abc123 matches an
     * earlier entry 123 before a later entry abc123. With no match, currentIndex stays 0 and no
     * entry is flagged.
     */
    private void selectCurrentVideo() {
        videoList = conference.getTransferTasks();
        for (int l = 0; l < videoList.size(); l++) {
            if (currentVideo.getErrorMessage().endsWith(videoList.get(l).getErrorMessage())) {
                videoList.get(l).setCancelled(true);
                currentIndex = l;
                break;
            }
        }
        updatePlaylistEntry();

    }

    /**
     * Player views come first, then the detail pages, then the playlist; updatePlaylistEntry later
     * reads views from all three.
     */
    private void initViews() {
        initPlayerViews();
        initDetailViews();
        initPlaylist();
    }

    /**
     * Binds the player controls and the feedback dialogs. The loading view is bound to
     * LoadingAnimationHelper here and unbound in onDestroy.
     */
    private void initPlayerViews() {
        replayGroup = (ViewGroup) findViewById(R.id.replay_group);
        replayGroup.setOnClickListener(this);

        videoSizeGroup = (ViewGroup) findViewById(R.id.video_size_group);
        videoSizeGroup.setOnClickListener(this);
        videoSizeText = (TextView) findViewById(R.id.video_size_text);
        portraitVideoName = (TextView) findViewById(R.id.video_name_portrait);

        landscapePlaylistText = (TextView) findViewById(R.id.video_playlist_landscape_text);
        landscapePlaylistText.setVisibility(View.GONE);
        landscapePlaylistText.setOnClickListener(this);

        portraitSeekBar = (SeekBar) findViewById(R.id.vod_display_seekbar);
        //竖屏主页面的顶部返回按钮
        portraitBackButton = (ImageView) findViewById(R.id.vod_display_back_portrait);
        portraitBackButton.setOnClickListener(this);
        //暂停
        portraitPauseButton = (ImageView) findViewById(R.id.vod_display_pause);
        portraitPauseButton.setOnClickListener(this);
        fullScreenButton = (ImageView) findViewById(R.id.vod_display_full_screen);
        fullScreenButton.setOnClickListener(this);
        portraitCurrentTime = (TextView) findViewById(R.id.vod_display_current_time);
        portraitTotalTime = (TextView) findViewById(R.id.vod_display_total_time);
        controllerBar = (RelativeLayout) findViewById(R.id.vod_controller_bar);
        controllerBar.setOnClickListener(this);
        videoContainer = (RelativeLayout) findViewById(R.id.vod_main_video);
        // The portrait seek bar stays disabled until preparedListener enables it, after
        // updateProgress has set its max to the duration; playSelectedVideo disables it again on
        // each switch.
        portraitSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
//        适配SeekBar    为true的时候可以拖动seekBar
        portraitSeekBar.setEnabled(false);
        videoContent = (RelativeLayout) findViewById(R.id.vod_content);
        // Lifting a finger anywhere on the content area toggles the controllers; returning true
        // consumes the whole gesture.
        videoContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        toggleControllers();

                        break;
                    default:
                        break;
                }

                return true;
            }
        });
        // Runs once after the first layout pass and then removes itself, so portraitHeight keeps
        // the initial portrait height rather than a later landscape one.
        videoContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                videoContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                portraitHeight = videoContent.getHeight();
                portraitWidth = videoContent.getWidth();
            }
        });
        landscapeController = (RelativeLayout) findViewById(R.id.landscape_controller);
        portraitController = (RelativeLayout) findViewById(R.id.portrait_controller);
        landscapeTopPanel = (RelativeLayout) findViewById(R.id.landscape_top_panel);
        landscapeTopPanel.setOnClickListener(this);
        landscapeBottomPanel = (RelativeLayout) findViewById(R.id.landscape_bottom_panel);
        landscapeBottomPanel.setOnClickListener(this);
        landscapeBackButton = (ImageView) findViewById(R.id.vod_display_back_landscape);
        landscapeBackButton.setOnClickListener(this);
        landscapePauseButton = (ImageView) findViewById(R.id.pause_landscape);
        landscapePauseButton.setOnClickListener(this);
        nextButton = (ImageView) findViewById(R.id.next_landscape);
        nextButton.setOnClickListener(this);
        landscapeSeekBar = (SeekBar) findViewById(R.id.seekbar_landscape);
        landscapeSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        landscapeTotalTime = (TextView) findViewById(R.id.total_time_landscape);
        landscapeCurrentTime = (TextView) findViewById(R.id.current_time_landscape);
        landscapeVideoName = (TextView) findViewById(R.id.video_name_landscape);
        brightnessProgress = (DisplayProgressBar) findViewById(R.id.diaplay_progress_brightness);
        brightnessDialog = (RelativeLayout) findViewById(R.id.display_dialog_brightness);
        volumeProgress = (DisplayProgressBar) findViewById(R.id.diaplay_progress_volumn);
        volumeDialog = (RelativeLayout) findViewById(R.id.display_dialog_volumn);
        volumeText = (TextView) findViewById(R.id.volumn_text);
        volumeImage = (ImageView) findViewById(R.id.volumn_image);
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        // 注册mediaplayer到loading 控件
        LoadingAnimationHelper.bindLoadingView(loadingView);
    }

    /**
     * Hides the meeting details when opened from a shared document. The pager gets two inflated
     * pages in the same order as tabTitles, agenda detail then audio-to-text, and initPageViews
     * then binds their children.
     */
    private void initDetailViews() {
        meetingDetailGroup = (ViewGroup) findViewById(R.id.meeting_detail_linear);
        if(meetingDetailGroup != null){
            meetingDetailGroup.setVisibility(fromShareDoc ? View.GONE : View.VISIBLE);
        }
        meetingTitleText = (TextView) findViewById(R.id.meeting_title_text);
        playlistGroup = (ViewGroup) findViewById(R.id.playlist_relative);
        playlistGroup.setOnClickListener(this);
        foldImage = (ImageView) findViewById(R.id.fold_img);
        tabTitles = new String[]{getResources().getString(R.string.str_agenda_detail), getResources().getString(R.string.str_audio_to_text)};
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tablayout);

        View v1 = getLayoutInflater().inflate(R.layout.layout_record_confdetail, null);
        View v2 = getLayoutInflater().inflate(R.layout.layout_record_file_text, null);
        this.pageViews.add(v1);
        this.pageViews.add(v2);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(this, this.pageViews, this.tabTitles);
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setViewPager(viewPager);

        initPageViews(v1, v2);
    }

    /**
     * Horizontal strip of the conference videos, hidden until the portrait playlist group is
     * tapped. A tap updates the selection flags and refreshes the list before switching
     * currentIndex, then plays the chosen video.
     */
    private void initPlaylist() {
        playlistRecyclerView = (RecyclerView) findViewById(R.id.playlisyt_recyclerview);
        playlistRecyclerView.setVisibility(View.GONE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        playlistRecyclerView.setLayoutManager(linearLayoutManager);
        playlistRecyclerView.setHasFixedSize(true);
        playlistAdapter = new PlaylistAdapter(this, videoList, new PlaylistAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, TransferTask recordVideoBean, int position) {
                currentVideo = recordVideoBean;
                videoList.get(currentIndex).setCancelled(false);
                videoList.get(position).setCancelled(true);
                notifyPlaylistAdapter();
                currentIndex = position;
                if (isFirstPlay) {
                    startPlayer();
                    isFirstPlay = false;
                } else {
                    playSelectedVideo();
                }
                isPaused = false;
                updatePauseButtons();
            }
        });
        playlistRecyclerView.setAdapter(playlistAdapter);
    }

    /**
     * Fills in the title, times, size, agenda and attendees for currentVideo, then refreshes the
     * transfer area, which may start a transcript or status query.
     */
    private void showVideoInfo() {
        resetTimeTexts();
        meetingTitleText.setText(Html.fromHtml(currentVideo.getLocalName()));
        // For a conference that is going, ready or in prepare, the duration comes from the video's
        // getRetryCount; otherwise getUpdatedAtTime is read as milliseconds and turned into whole
        // minutes, so 5,400,000 becomes 90.
        if (conference.getStatus() == Conference.ConferenceStatus.going || conference.getStatus() == Conference.ConferenceStatus.ready || conference.getStatus() == Conference.ConferenceStatus.prepare) {
            durationText.setText(String.format(getString(R.string.str_meeting_totaltime), DateTimeUtils.formatHoursMinutesCn(currentVideo.getRetryCount())));
        } else {
            durationText.setText(String.format(getString(R.string.str_meeting_totaltime), DateTimeUtils.formatHoursMinutesCn((int) (conference.getUpdatedAtTime() / 1000 / 60))));
        }

        startTimeText.setText(DateTimeUtils.formatMonthDayTime(currentVideo.getStartTime()));
        landscapeVideoName.setText(currentVideo.getTitle());
        portraitVideoName.setText(currentVideo.getTitle());
        // Size is shown in M once it reaches 1024 units, using integer division: 3072 shows 3M,
        // 1500 shows 1M and 800 shows 800K.
        if (currentVideo.getSize() / 1024 > 0) {
            videoSizeText.setText(currentVideo.getSize() / 1024 + "M");
        } else {
            videoSizeText.setText(currentVideo.getSize() + "K");
        }
        // An empty agenda hides its group; a non-empty one only sets the text.
        if (CommonUtils.isEmpty(conference.getAgenda())) {
            agendaGroup.setVisibility(View.GONE);
        } else {
            agendaText.setText(conference.getAgenda());
        }
        // Attendees are copied into the list the attendee adapter already holds and then counted,
        // so 12 invitees show (12).
        attendees.clear();
        attendees.addAll(conference.getInvitees());
        attendeeCountText.setText("(" + attendees.size() + ")");
        notifyListAdapters();
        updateTransferState();
    }

    /**
     * Resets both clocks to zero and sets the total from getProgress, which formatDurationHms
     * takes in seconds, just as updateProgress passes ms / 1000.
     */
    private void resetTimeTexts() {
        portraitCurrentTime.setText("00:00:00");
        portraitTotalTime.setText(DateTimeUtils.formatDurationHms(currentVideo.getProgress()));
        landscapeCurrentTime.setText("00:00:00");
        landscapeTotalTime.setText(DateTimeUtils.formatDurationHms(currentVideo.getProgress()));
    }

    /**
     * Shows one transfer view after hiding all of them. A non-blank getUrl means a transcript
     * exists: the list is shown and its next page is fetched. Otherwise, when isPaused is true,
     * untransfer shows the transfer button and transfering shows the animation and polls once, and
     * both also show the sample button; any other state returns with nothing shown. When isPaused
     * is false, the not-open group appears.
     */
    private void updateTransferState() {
        hideTransferGroups();
        if (!CommonUtils.isEmpty(currentVideo.getUrl().trim())) {
            videoFileGroup.setVisibility(View.VISIBLE);
            sampleButton.setVisibility(View.GONE);
            queryRecordFiles();
            return;
        }
        if (currentVideo.isPaused()) {
            switch (currentVideo.getState()) {
                case untransfer:
                    transferGroup.setVisibility(View.VISIBLE);
                    break;
                case transfering:
                    if (!transferringAnimation.isRunning()) {
                        transferringAnimation.start();
                    }
                    transferringGroup.setVisibility(View.VISIBLE);
                    if (needQueryTransferResult) {
                        queryTransferResult();
                        needQueryTransferResult = false;
                    }
                    break;
                default:
                    return;
            }
            sampleButton.setVisibility(View.VISIBLE);
        } else {
            transferNotOpenGroup.setVisibility(View.VISIBLE);
        }
    }

    private void hideTransferGroups() {
        transferGroup.setVisibility(View.GONE);
        transferringGroup.setVisibility(View.GONE);
        transferNotOpenGroup.setVisibility(View.GONE);
        videoFileGroup.setVisibility(View.GONE);
    }

    /**
     * Fetches one page of transcript, using recordTextSeq as the cursor. Parsed entries are
     * appended, and the cursor moves to the last entry's seat number, so after entries numbered 1
     * to 20 the next call sends 20. A reply without success, or a failure, closes the footer with
     * finishLoadMore(false).
     */
    private void queryRecordFiles() {
        ConferenceApi2.queryRecordFiles(currentVideo.getChecksum(), recordTextSeq, currentVideo.getStatusText(), currentVideo.getErrorMessage(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object payload) {
                Logger.t(logTag).d("queryRecordFile " + payload.toString());
                JSONObject data = (JSONObject) payload;
                try {
                    if (data.getBoolean("success")) {
                        refreshLayout.finishLoadMore(true);
                        JSONArray array = data.getJSONArray("data");
                        recordTexts.addAll(ConferenceParser2.parseTranscripts(array));
                        if (recordTexts.size() > 0) {
                            recordTextSeq = recordTexts.get(recordTexts.size() - 1).getSeatNo();
                        }
                        Logger.t(logTag).d("seq  " + recordTextSeq);
                        notifyListAdapters();
                    } else {
                        refreshLayout.finishLoadMore(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(String error) {
                refreshLayout.finishLoadMore(false);
                CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_error_request));
            }
        });
    }

    /**
     * 定时向handler发送监测消息
     */
    private void startMonitor() {

        // Creates the task and the timer once; the task posts message 103 to handler from the
        // timer thread. The timer runs as a daemon, so it does not keep the process alive.
        // Scheduling the same TimerTask a second time throws IllegalStateException, and this
        // method is called only from onCreate.
        if (monitorTask == null) {

            monitorTask = new TimerTask() {

                @Override
                public void run() {
                    try {

                        Message message = new Message();
                        message.what = 103;

                        if (handler != null) {
                            if (message != null) {
                                handler.sendMessage(message);
                            }

                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

            };
        }
        if (monitorTimer == null) {
            monitorTimer = new Timer(true);
        }
        /**
         * 第一个参数是Task对象，第2个参数是延迟，第3个参数是每两个实例的周期
         */
        monitorTimer.schedule(monitorTask, 2000, 5000);
        // The monitor is given the same handler; onPause, onResume and releasePlayer pause, resume
        // and stop it.
        memoryMonitor = new MemoryMonitor(this, handler);

    }

    /**
     * Creates playback for currentVideo on the shared player. It attaches the player to this
     * activity and adds its view to the container before checking the path, so an empty path or
     * one shorter than 4 characters leaves an attached player with no source. Autoplay is off;
     * preparedListener starts playback once prepareAsync completes.
     */
    private void startPlayer() {

        LoadingAnimationHelper.startLoading();
        PlayerHolder.getInstance().attach(this);
        videoContainer.addView(PlayerHolder.getInstance().getPlayer());

        if (CommonUtils.isEmpty(currentVideo.getPath())) {
            return;
        }
        if (currentVideo.getPath().length() < 4) {
            return;
        }
        // A path whose first four characters are http, which also covers https, is played as is.
        // Any other path is treated as relative and prefixed with the server for the current
        // environmentModel plus /play, so /rec/a.mp4 becomes that server plus /play/rec/a.mp4. An
        // unknown environmentModel leaves dataSource at its previous value.
        String urlHead = currentVideo.getPath().substring(0, 4);


        Logger.t(logTag).d("  urlHead   " + urlHead);
        if ("http".equals(urlHead)) {
            dataSource = currentVideo.getPath();
        } else {
            switch (MyApplication.getInstance().environmentModel) {
                case 0:
                    dataSource = "" + getString(R.string.newportalserver_tmp) + "/play" + currentVideo.getPath();
                    break;
                case 1:
                    dataSource = "" + getString(R.string.newportalserver_tmp_test) + "/play" + currentVideo.getPath();
                    break;
                case 2:
                    dataSource = "" + getString(R.string.newportalserver_tmp_dev) + "/play" + currentVideo.getPath();
                    break;
                case 3:
                    dataSource = "" + getString(R.string.newportalserver_tmp_zju) + "/play" + currentVideo.getPath();
                    break;
                default:
                    break;
            }

        }

        Logger.t(logTag).d("  mDataSource   " + dataSource);
        // Listeners are set before setDataSource so that the prepare, error and completion
        // callbacks reach this activity.
        PlayerHolder.getInstance().getPlayer().setOnTouchListener(videoTouchListener);
        PlayerHolder.getInstance().getPlayer().setOnPreparedListener(preparedListener);
        PlayerHolder.getInstance().getPlayer().setOnErrorListener(this);
        PlayerHolder.getInstance().getPlayer().setOnCompletionListener(completionListener);
        PlayerHolder.getInstance().getPlayer().setVolume(1.0f, 1.0f);
        try {
            PlayerHolder.getInstance().getPlayer().setDataSource(dataSource);
            PlayerHolder.getInstance().getPlayer().shouldAutoPlay(false);
            PlayerHolder.getInstance().getPlayer().prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Fetches sample recordings and opens the first one. The button is disabled during the request
     * so repeated taps do not send parallel requests, and both callbacks enable it again.
     */
    private void requestSampleData() {
        sampleButton.setEnabled(false);
        RecordApi.sendRecordSample(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object payload) {
                sampleButton.setEnabled(true);
                Logger.t(logTag).d(" getSampleData  " + payload.toString());
                JSONObject data = null;
                try {
                    data = new JSONObject(payload.toString());
                    if (data.getBoolean("success")) {
                        JSONArray array = data.getJSONArray("data");
                        // Each item maps onto TransferTask setters, and its conferenceTextList is
                        // parsed into transcript chunks. sampleVideos only grows, so across
                        // several taps the intent in openSampleActivity carries the item added
                        // first.
                        for (int i = 0; i < array.length(); i++) {
                            TransferTask transferTask = new TransferTask();
                            ArrayList<ParticipantRecord> participantRecords = new ArrayList<>();
                            JSONObject jsonObject = (JSONObject) array.get(i);
                            transferTask.setFileType(jsonObject.getString("id"));
                            transferTask.setRemark(jsonObject.getString("createDatetime"));
                            transferTask.setStatusText(jsonObject.getString("recordId"));
                            transferTask.setSize(jsonObject.getLong("size"));
                            transferTask.setProgress(jsonObject.getInt("duration"));
                            transferTask.setTitle(jsonObject.getString("fileName"));
                            transferTask.setCreateTime(jsonObject.getLong("fileCreateTime"));
                            transferTask.setErrorMessage(jsonObject.getString("sid"));
                            transferTask.setPath(jsonObject.getString("downloadUrl"));
                            transferTask.setUrl(jsonObject.getString("content"));
                            transferTask.setFinished(jsonObject.getBoolean("watchable"));
                            transferTask.setSynced(jsonObject.getBoolean("downloadable"));

                            participantRecords.addAll(ConferenceParser2.parseTranscripts(jsonObject.getJSONArray("conferenceTextList")));
                            transferTask.setChunks(participantRecords);
                            sampleVideos.add(transferTask);
                        }
                    }

                    // Called even when success is false; openSampleActivity does nothing while
                    // sampleVideos is empty.
                    openSampleActivity();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String error) {
                sampleButton.setEnabled(true);
                Logger.t(logTag).d(" getSampleData  error " + error);

            }
        });
    }

    private void openSampleActivity() {
        if (sampleVideos.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, SampleActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_SAMPLE_RECORD, sampleVideos.get(0));
        startActivity(intent);

    }

    /**
     * Decides what happens at start from NetworkReceiver.getNetworkType. Type 1 starts playback at
     * once and flips isPaused from its initial true to false. Type 2 shows the size group, and a
     * tap on it starts playback. Type 0 and any other value start nothing.
     */
    private void checkNetworkAndPlay() {
        switch (NetworkReceiver.getNetworkType(this)) {
            case 0:

                break;
            case 1:
                startPlayer();
                isFirstPlay = false;
                isPaused = !isPaused;
                updatePauseButtons();
                break;
            case 2:
                videoSizeGroup.setVisibility(View.VISIBLE);
                return;
            default:
        }
    }

    /**
     * 视频播放地址，换下一条视频时 播放下个视频
     * 换下一条视频  恢复视频播放
     */
    private void playSelectedVideo() {
        // Switches the existing player to currentVideo: reset, new source, prepare, with
        // preparedListener starting playback. Transcripts and the cursor are cleared before
        // showVideoInfo, because showVideoInfo triggers the first transcript query for the new
        // video; in the other order, old entries and the old cursor would carry over.
        hideReplayViews();
        resetTimeTexts();
        portraitSeekBar.setEnabled(false);
        landscapeVideoName.setText(currentVideo.getTitle());
        portraitVideoName.setText(currentVideo.getTitle());

        // Unlike startPlayer, a path shorter than 4 characters does not return here; it gets an
        // empty head and is treated as a relative path.
        String urlHead = currentVideo.getPath().length() < 4 ? "" : currentVideo.getPath().substring(0, 4);
        Logger.t(logTag).d("  urlHead   " + urlHead);
        if ("http".equals(urlHead)) {
            dataSource = currentVideo.getPath();
        } else {
            switch (MyApplication.getInstance().environmentModel) {
                case 0:
                    dataSource = "" + getString(R.string.newportalserver_tmp) + "/play" + currentVideo.getPath();
                    break;
                case 1:
                    dataSource = "" + getString(R.string.newportalserver_tmp_test) + "/play" + currentVideo.getPath();
                    break;
                case 2:
                    dataSource = "" + getString(R.string.newportalserver_tmp_dev) + "/play" + currentVideo.getPath();
                    break;
                case 3:
                    dataSource = "" + getString(R.string.newportalserver_tmp_zju) + "/play" + currentVideo.getPath();
                    break;
                default:
                    break;
            }
        }
        Logger.t(logTag).d("  mDataSource   " + dataSource);
        Logger.t(logTag).d("   KSYTextureView()     " + PlayerHolder.getInstance().getPlayer());
        if (PlayerHolder.getInstance().getPlayer() != null) {
            PlayerHolder.getInstance().getPlayer().reset();
        }

        try {
            PlayerHolder.getInstance().getPlayer().setDataSource(dataSource);
            PlayerHolder.getInstance().getPlayer().shouldAutoPlay(false);
            PlayerHolder.getInstance().getPlayer().prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        LoadingAnimationHelper.startLoading();
        recordTexts.clear();
        recordTextSeq = 0;
        showVideoInfo();

    }

    private void hideReplayViews() {
        replayGroup.setVisibility(View.GONE);
        videoSizeGroup.setVisibility(View.GONE);
    }

    /**
     * Opens the playlist as a full-window popup anchored on the right. A touch that reaches the
     * popup root rather than a list row dismisses it; returning false lets the touch continue.
     */
    private void showPlayListPop() {
        getWindowManager().getDefaultDisplay().getWidth();
        View popView = getLayoutInflater().inflate(R.layout.popup_videolist, null, false);

        playListPop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        initPopupVideoList(popView);
        playListPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //参数这里为设置弹出框在父容器（activity）的位置
        playListPop.showAtLocation(popView, Gravity.RIGHT, 0, 0);
        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hidePopWindow(playListPop);
                return false;
            }
        });
    }

    private void finishActivity() {
        finish();
    }

    /**
     * In portrait, only the bottom bar toggles. In landscape, the landscape layout is applied
     * again, and then the controller is either hidden together with the status bar or shown with
     * the status bar and a 5-second auto-hide. Both flags flip on every call, whichever
     * orientation is active.
     */
    private void toggleControllers() {
        if (portraitController.getVisibility() == View.VISIBLE) {
            if (portraitBarShown) {
                controllerBar.setVisibility(View.GONE);
            } else {
                controllerBar.setVisibility(View.VISIBLE);
            }
        } else {
            showLandscapeLayout();
//            横屏
            if (landscapeBarShown) {
                landscapeController.setVisibility(View.GONE);
                hideStatusBar();
            } else {
                landscapeController.setVisibility(View.VISIBLE);
                //显示状态栏
                showStatusBar();
                scheduleHideController();
            }
        }
        landscapeBarShown = !landscapeBarShown;
        portraitBarShown = !portraitBarShown;
    }

    /**
     * Gives videoContent the whole parent and swaps the control sets. It also clears fullscreen,
     * so the status bar shows until a caller hides it again.
     */
    private void showLandscapeLayout() {
        showStatusBar();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        videoContent.setLayoutParams(layoutParams);

        portraitController.setVisibility(View.GONE);
        landscapeController.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the height captured by the first layout pass; before that callback runs,
     * portraitHeight is 0.
     */
    private void showPortraitLayout() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, portraitHeight);
        videoContent.setLayoutParams(layoutParams);

        landscapeController.setVisibility(View.GONE);
        portraitController.setVisibility(View.VISIBLE);
    }

    /**
     * Clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS; hideStatusBar sets the same two flags, and
     * onConfigurationChanged applies the same pair directly.
     */
    private void showStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    private void hideStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Removing the pending runnable first keeps at most one hide scheduled, so each call restarts
     * the 5-second countdown.
     */
    private void scheduleHideController() {
        handler.removeCallbacks(hideLandscapeControllerRunnable);
        handler.postDelayed(hideLandscapeControllerRunnable, 5000);
    }

    /**
     * Refreshes the seek bar and clock for the visible orientation and then schedules itself
     * again. It posts message 101 after 1000 ms, and handleMessage calls back here with 0, so
     * playback gets about one update per second from the first call in preparedListener. With no
     * player it returns -1 without posting, and once releasePlayer nulls handler nothing more is
     * posted.
     */
    public int updateProgress(int msec) {
        if (PlayerHolder.getInstance().getPlayer() == null) {
            return -1;
        }

        long pos;
        // A positive msec overrides the player position; 0 means the position is read from the
        // player.
        if (msec > 0) {
            pos = msec;
        } else {
            pos = PlayerHolder.getInstance().getPlayer().getCurrentPosition();
        }

        long duration = PlayerHolder.getInstance().getPlayer().getDuration();

        // Seek bars move only while playing, so a paused bar keeps its last position; max and
        // progress are both milliseconds cast to int.
        if (!isPaused) {//播放状态
            if (portraitController.getVisibility() == View.VISIBLE) {
                portraitSeekBar.setMax((int) duration);
                portraitSeekBar.setProgress((int) pos);
            } else {
                landscapeSeekBar.setMax((int) duration);
                landscapeSeekBar.setProgress((int) pos);
            }

        }

        // Clock texts update even when paused; for example, a pos of 83,500 ms becomes 83 s before
        // formatDurationHms formats it.
        if (pos >= 0) {
            int curPos = (int) pos;
            int totalPos = (int) duration;

            if (portraitController.getVisibility() == View.VISIBLE) {
                portraitCurrentTime.setText(DateTimeUtils.formatDurationHms(curPos / 1000));
                portraitTotalTime.setText(DateTimeUtils.formatDurationHms(totalPos / 1000));

            } else {
                landscapeCurrentTime.setText(DateTimeUtils.formatDurationHms(curPos / 1000));
                landscapeTotalTime.setText(DateTimeUtils.formatDurationHms(totalPos / 1000));
            }

        }

        Message message = new Message();
        message.what = 101;

        if (handler != null) {

            handler.sendMessageDelayed(message, 1000);

        }

        return (int) pos;
    }

    /**
     * Each pull at the bottom of the transcript list asks for the page after recordTextSeq.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        queryRecordFiles();
    }

    /**
     * Only message 101 is handled here; every other code, including the 103 posted by the monitor
     * timer, returns false. Both paths return false.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 101:
                updateProgress(0);
                break;

            default:
                return false;

        }
        return false;
    }

    /**
     * In landscape, back rotates to portrait instead of leaving; onConfigurationChanged then
     * resets orientationMode to 0, so the next back finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (this.orientationMode == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//转成竖屏
            return;
        }
        finishActivity();

    }

    /**
     * Dispatches every control tap by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vod_display_back_portrait:
                finishActivity();
                break;
            case R.id.vod_display_pause:
            case R.id.pause_landscape:
                // The first press creates playback, and preparedListener starts it; later presses
                // resume or pause the existing player. isPaused flips in every case, so it must
                // match the real state when this runs.
                if (isFirstPlay) {
                    startPlayer();
                    isFirstPlay = false;
                } else {
                    if (isPaused) {
                        //开始播放
                        PlayerHolder.getInstance().getPlayer().start();
                        hideReplayViews();
                    } else {
                        //暂停
                        PlayerHolder.getInstance().getPlayer().pause();
                    }

                }
                isPaused = !isPaused;
                updatePauseButtons();
                break;
            case R.id.vod_display_full_screen:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            // Replay starts the finished video again; after completion isPaused is true, so the
            // flip makes it false.
            case R.id.replay_group:
                // 重播
                PlayerHolder.getInstance().getPlayer().start();
                hideReplayViews();
                isPaused=!isPaused;
                updatePauseButtons();
                break;
            // Confirmation tap on the size prompt shown by checkNetworkAndPlay; it creates
            // playback and marks it as running.
            case R.id.video_size_group:
                startPlayer();
                isFirstPlay = false;
                isPaused = false;
                updatePauseButtons();
                break;
            case R.id.sample_button:
                requestSampleData();
                break;
            case R.id.transfer_viewgroup:
                requestTransfer();
                break;
            case R.id.contact_us_text:
                CommonUtils.callPhone(getString(R.string.str_customer_hotline_number), this);
                break;
            // Expands or folds the portrait playlist strip and swaps the arrow icon to match.
            case R.id.playlist_relative:
                if (playlistExpanded) {
                    foldImage.setImageResource(R.drawable.unfold);
                    playlistRecyclerView.setVisibility(View.GONE);

                } else {
                    foldImage.setImageResource(R.drawable.fold);
                    playlistRecyclerView.setVisibility(View.VISIBLE);
                }
                playlistExpanded = !playlistExpanded;
                break;
            // Advances only while a later entry exists: with 3 videos, index 0 or 1 moves on, and
            // index 2 shows the last-video toast. The selection flag moves, the transfer poll is
            // armed again for the new video, and then playback switches.
            case R.id.next_landscape:
                if (currentIndex < videoList.size() - 1) {
                    int i = currentIndex + 1;
                    videoList.get(currentIndex).setCancelled(false);
                    videoList.get(i).setCancelled(true);
                    notifyPlaylistAdapter();
                    currentIndex = i;
                    currentVideo = videoList.get(currentIndex);
                    needQueryTransferResult=true;
                    if (isFirstPlay) {
                        startPlayer();
                        isFirstPlay = false;
                    } else {
                        playSelectedVideo();
                    }
                    isPaused = false;
                    updatePauseButtons();
                } else {
                    CommonUtils.showToast(this, getString(R.string.str_last_video));
                }
                break;
            case R.id.vod_display_back_landscape:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//转成竖屏
                break;
            case R.id.video_playlist_landscape_text:
                showPlayListPop();
                break;
            // Writing the transcript file needs storage permission; the write runs only from the
            // granted callback, with the current video and the transcript entries loaded so far.
            case R.id.more_text:
                PermissionActivity.launchForPermission(this, getString(R.string.str_permission_storage)
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new PermissionActivity.PermissionCallbackAdapter() {
                            @Override
                            public void onGranted(String... permissions) {
                                DocMethodUtils.writeTransferFile(RecordVideoPlayActivity.this, currentVideo, recordTexts, 2);

                            }
                        });
                break;
            default:
                break;
        }

    }

    /**
     * The platform calls this only when the activity handles orientation changes itself; otherwise
     * it recreates the activity. The popup is dismissed on every change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        hidePopWindow(playListPop);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape: the auto-hide is scheduled, the window goes fullscreen and the layouts
            // switch, and then the landscape size is measured after layout, because the gesture
            // zones depend on it.
            scheduleHideController();
            // 横屏
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            showLandscapeLayout();

//          布局完成后记录横屏宽高
            videoContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    videoContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    landscapeHeight = videoContent.getHeight();
                    landscapeWidth = videoContent.getWidth();
                }
            });
            orientationMode = 1;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait: the window leaves fullscreen, the layout and the brightness captured at
            // start are restored, and the landscape size and orientationMode are zeroed, which
            // switches off side-swipe gestures.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            showPortraitLayout();

            BrightnessUtil.setWindowBrightness(this, systemBrightness, getWindow().getAttributes());
            landscapeHeight = landscapeWidth = orientationMode = 0;
        }
        // Evaluated again after each rotation because each orientation has its own playlist entry.
        updatePlaylistEntry();
    }

    /**
     * Setup order matters: handler exists before anything can post to it, extras are read before
     * the views so the adapters see videoList, the current video is flagged before details are
     * shown, and monitoring starts before playback may begin.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video_play);

        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 去掉状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        systemBrightness = BrightnessUtil.readSystemBrightness(this);
        handler = new Handler(getMainLooper(), this);
        orientationMode = 0;
        readExtras();
        initViews();
        selectCurrentVideo();
        showVideoInfo();
        startMonitor();
        checkNetworkAndPlay();


    }

    /**
     * Stops the transfer animation, releases the player and handler, and unbinds the loading view
     * bound in initPlayerViews or onRestart.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (transferringAnimation.isRunning()) {
            transferringAnimation.stop();
        }
        releasePlayer();
        LoadingAnimationHelper.unbindLoadingView(loadingView);
    }

    /**
     * Only error code -10011 makes startPlayer run again; other codes are only logged. Returning
     * false reports the error as not handled here.
     */
    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        Logger.t(logTag).d("  player error  i " + i);
        if (i == -10011) {
            startPlayer();
        }
        return false;
    }

    /**
     * Saves whether the player was playing and its position before pausing, so onRestart and
     * preparedListener can restore both.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (PlayerHolder.getInstance().getPlayer() != null) {
            wasPlaying = PlayerHolder.getInstance().getPlayer().isPlaying();
            pausedPosition = PlayerHolder.getInstance().getPlayer().getCurrentPosition();
            PlayerHolder.getInstance().getPlayer().pause();
            if (memoryMonitor != null) {
                memoryMonitor.pause();
            }
        }
    }

    /**
     * Coming back after onStop rebuilds playback with startPlayer and sets isRestarted, so
     * preparedListener seeks to pausedPosition.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        LoadingAnimationHelper.bindLoadingView(loadingView);
        isRestarted = true;
        startPlayer();
    }

    /**
     * Resumes the monitoring paused in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (memoryMonitor != null) {
            memoryMonitor.resumeMonitoring();
        }


    }

    /**
     * Seeks only when the finger lifts, not during the drag. Portrait reads the bar that fired,
     * and landscape reads landscapeSeekBar. A seek while paused also resumes playback.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (portraitController.getVisibility() == View.VISIBLE) {
                seekPosition = seekBar.getProgress();
            } else {
                seekPosition = landscapeSeekBar.getProgress();
            }

            if (PlayerHolder.getInstance().getPlayer() != null) {
                PlayerHolder.getInstance().getPlayer().seekTo(seekPosition);

                if (isPaused) {
                    //开始播放
                    PlayerHolder.getInstance().getPlayer().start();
                    hideReplayViews();
                    isPaused = false;
                    updatePauseButtons();
                }
            }
        }
    };


    /**
     * Runs when prepareAsync completes, both for a newly created player and after
     * playSelectedVideo.
     */
    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            videoWidth = PlayerHolder.getInstance().getPlayer().getVideoWidth();
            videoHeight = PlayerHolder.getInstance().getPlayer().getVideoHeight();

            // 达到横屏全屏效果
            PlayerHolder.getInstance().getPlayer().setVideoScalingMode(2);

            Logger.t(logTag).d("视频加载结束");
            // 适配progressbar
            updateProgress(0);
            // Dragging is allowed only now that updateProgress has set the seek bar range to the
            // duration.
            portraitSeekBar.setEnabled(true);
            // After onRestart, playback resumes at the saved position: it is started and then
            // paused again if it was paused before onPause. wasPlaying goes back to true for the
            // next cycle.
            if (isRestarted) {
                PlayerHolder.getInstance().getPlayer().seekTo(pausedPosition);
                PlayerHolder.getInstance().getPlayer().start();

                if (!wasPlaying) {
                    PlayerHolder.getInstance().getPlayer().pause();
                }
                wasPlaying = true;
                isRestarted = false;
            } else {
                PlayerHolder.getInstance().getPlayer().start();
            }
            // The loading animation ends in both branches.
            LoadingAnimationHelper.stopLoading();
        }
    };
    /**
     * At the end of the video the buttons are updated first, because updatePauseButtons hides the
     * replay group, and only then is the replay group shown.
     */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            isPaused = true;
            updatePauseButtons();
            replayGroup.setVisibility(View.VISIBLE);
            Logger.t(logTag).d("  IMediaPlayer.onCompletion ");

        }
    };
    /**
     * The video being shown; replaced whenever the playlist, the popup or the next button selects
     * another entry.
     */
    private TransferTask currentVideo;
    private ViewGroup meetingDetailGroup;
    private boolean playlistExpanded = false;
    private ArrayList<TransferTask> videoList = new ArrayList<>();
    private RecordVideoAdapter popupVideoAdapter;
    private ListView popupVideoListView;
    private ViewGroup playlistGroup;
    private TextView landscapePlaylistText;
    private VideoFileAdapter videoFileAdapter;
    private SmartRefreshLayout refreshLayout;
    private ListView videoFileListView;
    private TextView portraitVideoName;
    private AttendeeAdapter attendeeAdapter;
    private ViewGroup agendaGroup;
    private TextView agendaText;
    private TextView attendeeCountText;
    private MyListView attendeeListView;
    private PopupWindow playListPop = null;
    /**
     * Transcript paging cursor: the seat number of the last entry loaded, or 0 for the first page.
     */
    private int recordTextSeq = 0;
    private RecyclerView playlistRecyclerView;
    private PlaylistAdapter playlistAdapter;
    private ViewGroup videoFileGroup;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private String[] tabTitles;
    private ArrayList<View> pageViews = new ArrayList<>();
    private TextView meetingTitleText;
    private ImageView foldImage;
    private TextView durationText;
    private TextView startTimeText;
    private ViewGroup videoSizeGroup;
    private ViewGroup transferNotOpenGroup;
    private TextView videoSizeText;
    private TextView contactUsText;
    private View transferGroup;
    private View transferringGroup;
    private ImageView transferringImage;
    private AnimationDrawable transferringAnimation;
    private ViewGroup replayGroup;
    private View sampleButton;

    /**
     * Auto-hide for the landscape controller; it acts only if the controller is still visible, and
     * it clears landscapeBarShown so the next tap shows the controller again.
     */
    private Runnable hideLandscapeControllerRunnable = new Runnable() {
        @Override
        public void run() {
            if (landscapeController.getVisibility() == View.VISIBLE) {
                landscapeController.setVisibility(View.GONE);
                hideStatusBar();
                landscapeBarShown=false;
            }

        }
    };
    private String logTag = "RecordVideoPlayActivity";
    /**
     * Sample recordings parsed by requestSampleData; entries are only ever added.
     */
    private ArrayList<TransferTask> sampleVideos = new ArrayList<>();
    private DocumentItem documentHelper = new DocumentItem();
    /**
     * True when opened from a shared document; initDetailViews hides the meeting detail section in
     * that case.
     */
    private boolean fromShareDoc = false;

    /**
     * Gestures on the player view: a tap toggles the controls, vertical swipes on the left or
     * right third of a landscape screen set brightness or volume, other one-finger drags pan the
     * video, and two fingers zoom.
     */
    private View.OnTouchListener videoTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            KSYTextureView player = PlayerHolder.getInstance().getPlayer();

            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    hasMoved = false;
                    downX = event.getX();
                    downY = event.getY();
                    // Zones are thirds of the landscape width, so a width of 1920 gives leftEdge
                    // 640 and rightEdge 1280; a touch at x 300 or 1500 is a side touch and one at
                    // 900 is not. In portrait landscapeWidth is 0, so isSideTouch is false.
                    leftEdge = landscapeWidth / 3;
                    rightEdge = leftEdge * 2;
//                    单点触摸
                    isSideTouch = (downX < leftEdge || downX > rightEdge) && landscapeWidth > portraitWidth;
                    break;
                case MotionEvent.ACTION_MOVE:
//                    单指滑动
                    if (event.getPointerCount() == 1) {

                        // On the first move after a lift, lastX is -1 and the reference is set to
                        // this point, so the delta is 0.
                        final float x = event.getX();
                        final float y = event.getY();
//            防止上次关闭关闭异常
                        if (lastX == -1 && lastX == -1) {
                            lastX = x;
                            lastY = y;
                        }
                        deltaX = x - lastX;
                        deltaY = y - lastY;
//                        判断x滑动与y滑动系数
                        if (Math.abs(deltaX) > 5 || Math.abs(deltaY) > 5) {
                            // A side swipe must be mostly vertical, with |dy| more than twice
                            // |dx|, after moving more than 5 px on either axis; anything else pans
                            // the video.
                            if (isSideTouch && Math.abs(deltaY) > Math.abs(deltaX) * 2) {
                                // Brightness is handed to BrightnessUtil with the landscape height
                                // and the distance dragged upward; the result is shown on a
                                // 16-step bar, so 0.5 shows 8.
                                if (downX < leftEdge) {
                                    //左边滑动调节亮度
                                    float brightness = BrightnessUtil.adjustBrightness(RecordVideoPlayActivity.this, landscapeHeight, downY - y, getWindow().getAttributes());
                                    brightnessProgress.setMax(16);
                                    brightnessProgress.setProgress((int) (brightness * 16));
                                    brightnessDialog.setVisibility(View.VISIBLE);
                                } else if (downX > rightEdge) {//右边滑动声音
                                    // Volume rises by 1 for each eighth of the landscape height
                                    // dragged upward from the touch-down point, starting from
                                    // lastVolume. With a height of 1080 the divisor is 135, so a
                                    // 270 px drag up from 0 gives 2. The value is clamped to 0..2
                                    // and shown as volume times 8 on a 16-step bar.
                                    currentVolume = lastVolume + (downY - y) / (landscapeHeight / 8);
                                    if (currentVolume <= 0) {
                                        currentVolume = 0;
                                        volumeText.setText(getString(R.string.str_mute));
                                        volumeImage.setImageResource(R.drawable.novolumn);
                                    } else {
                                        volumeText.setText(getString(R.string.str_volume));
                                        volumeImage.setImageResource(R.drawable.volumn1);
                                    }
                                    if (currentVolume >= 2) {
                                        currentVolume = 2;
                                    }
                                    volumeProgress.setMax(16);
                                    volumeProgress.setProgress((int) (currentVolume * 8));

                                    volumeDialog.setVisibility(View.VISIBLE);
                                    player.setVolume(currentVolume, currentVolume);
                                }
                            } else {//滑动视频
                                if (player != null) {
                                    player.moveVideo(deltaX, deltaY);
                                }

                            }
                            hasMoved = true;
                        }
                        // The reference point advances on every one-finger move, so pan deltas are
                        // per event, while the brightness and volume offsets are measured from
                        // downY.
                        lastX = x;
                        lastY = y;
                    } else if (event.getPointerCount() == 2) {//视频放大应缩小
//                    双指滑动
                        double durMotionEvent = pointerDistance(event);
                        // The zoom factor is the new pointer gap divided by the last gap.
                        // lastPointerDistance is set when a second finger goes down, so the
                        // first ratio starts from that gap.
                        if (durMotionEvent > 5) {
                            // Zoom multiplies the current scale ratio by the change in gap; a gap
                            // going from 200 to 220 px gives a factor of 1.1, taking a ratio of
                            // 1.0 to 1.1, and the new gap becomes the base for the next step. Gaps
                            // of 5 px or less are ignored.
                            scaleFactor = (float) (durMotionEvent / lastPointerDistance);
                            scaleRatio = player.getVideoScaleRatio() * scaleFactor;
                            if (player != null) {
                                player.setVideoScaleRatio(scaleRatio, scaleCenterX, scaleCenterY);
                            }
                            lastPointerDistance = durMotionEvent;
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    lastPointerDistance = pointerDistance(event);
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger ends the gesture: the move reference is cleared, the
                    // feedback dialogs are hidden, the current volume becomes the base for the
                    // next drag, and a touch with no move above 5 px counts as a tap that toggles
                    // the controllers.
                    lastX = -1;
                    lastY = -1;
                    BrightnessUtil.getBrightness();
//                    判断单点触摸moveViewgroup  存在  删除
                    if (brightnessDialog.getVisibility() == View.VISIBLE) {
                        brightnessDialog.setVisibility(View.GONE);

                    }
                    if (volumeDialog.getVisibility() == View.VISIBLE) {
                        volumeDialog.setVisibility(View.GONE);
                    }
                    lastVolume = currentVolume;
                    if (!hasMoved) {
                        toggleControllers();
                    }
                    break;
                default:
                    break;
            }
            // Returning true consumes every event, including ACTION_DOWN, so this listener
            // receives the rest of each gesture.
            return true;

        }
    };

}
