/*
 * Plays a recorded video whose address is built from a transfer task's path, with separate
 * portrait and landscape controls, a chunk list that seeks to each chunk's join time, and touch
 * gestures for brightness, volume, panning and pinch zoom. onCreate reads the task from the
 * intent, binds the views, starts a repeating timer and, depending on the network type, either
 * starts playback at once or shows a prompt. startPlayer attaches the shared PlayerHolder view,
 * picks a base address from the environment setting and prepares asynchronously. After
 * preparation, updateProgress reposts message 0x65 to itself every second to refresh whichever
 * seek bar and time labels are visible. onPause saves the position and play state so that
 * onRestart can prepare the player again and seek back.
 */
package com.hospital.webrtcclient.conference;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.common.util.NetworkReceiver;
import com.hospital.webrtcclient.conference.adapter.VideoFileAdapter;
import com.hospital.webrtcclient.conference.model.ParticipantRecord;
import com.hospital.webrtcclient.conference.model.TransferTask;
import com.orhanobut.logger.Logger;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYTextureView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own handler callback for uiHandler messages, as the click listener for every control
 * view, and as the player's error listener.
 */
public class SampleActivity extends CCIBaseActivity implements Handler.Callback, View.OnClickListener, IMediaPlayer.OnErrorListener {
    /**
     * Volume last set by a right-edge swipe, clamped to 0..2 and applied to both channels; it is
     * copied into startVolume when the finger lifts, so the next swipe continues from it.
     */
    private float currentVolume;

    /**
     * Ratio of the current to the previous two-finger distance during a pinch; above 1 enlarges
     * the video, below 1 shrinks it.
     */
    private float scaleRatio;

    /**
     * Two-finger distance at the previous pinch step, seeded when the second pointer goes down and
     * updated after each applied scale step.
     */
    private double lastPinchDistance;

    /**
     * Daemon timer (created with Timer(true)), cancelled and cleared in onDestroy.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Main-looper handler that routes to handleMessage; releasePlayer sets it to null, after which
     * updateProgress stops reposting and the timer task returns early.
     */
    private Handler uiHandler;
    private MemoryMonitor statsReporter;

    private SeekBar portraitSeekBar;
    private ImageView backPortraitButton;
    private ImageView pauseButton;
    private ImageView fullScreenButton;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private RelativeLayout controllerBar;
    private RelativeLayout contentLayout;

    private RelativeLayout landscapeController;
    private RelativeLayout portraitController;

    private RelativeLayout landscapeTopPanel;
    private RelativeLayout landscapeBottomPanel;
    private ImageView backLandscapeButton;
    private ImageView pauseLandscapeButton;
    private ImageView nextLandscapeButton;
    private SeekBar landscapeSeekBar;
    private RelativeLayout mainVideoLayout;
    private TextView totalTimeLandscape;
    private TextView currentTimeLandscape;
    private TextView videoNameLandscape;

    private TextView volumeText;
    private ImageView volumeImage;

    private ImageView loadingImage;
    private ViewGroup replayGroup;

    private ViewGroup videoSizeGroup;


    /**
     * Position captured in onPause and sought to by preparedListener when resumeSeek is set.
     */
    private long savedPosition;

    /**
     * 0 in portrait and 1 in landscape, as set by onConfigurationChanged; onBackPressed reads it.
     */
    private int orientation;
    private String dataSource;

    private TextView videoPlaylistLandscapeText;
    private TextView videoSizeText;
    private TextView videoNamePortrait;
    /**
     * Task from the intent: its path forms the tail of the data source and its chunks fill the
     * list.
     */
    private TransferTask playlist;
    /**
     * Shared holder from PlayerHolder.getInstance; most code checks getPlayer for null before
     * using it.
     */
    private PlayerHolder player;

    private ListView videoFileListView;
    private VideoFileAdapter fileAdapter;

    /**
     * Where the current gesture went down. It chooses the brightness or volume zone and is the
     * reference for their changes, so brightness and volume follow the total travel from this
     * point.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Position of the previous move event; -1 means no move yet since the last ACTION_UP, so the
     * first move only seeds it and yields zero deltas.
     */
    private float touchStartX = -1;
    private float touchStartY = -1;
    /**
     * Portrait size of the content layout, captured once after the first layout; the height
     * restores the portrait layout and the width is compared with landscapeWidth.
     */
    private int contentHeight;
    private int contentWidth;

    private float deltaX;
    private float deltaY;

    /**
     * Thirds of the landscape width: for a width of 1920, leftZoneEnd is 640 and rightZoneStart is
     * 1280.
     */
    private int leftZoneEnd;
    private int rightZoneStart;

    /**
     * True when the touch went down in the left or right third and the landscape width exceeds the
     * portrait width; vertical swipes then change brightness or volume instead of panning.
     */
    private Boolean isSeekingGesture;

    /**
     * Measured after each switch to landscape and reset to 0 in portrait; with a width of 0 the
     * check in ACTION_DOWN fails, so edge swipes pan the video.
     */
    private int landscapeWidth = 0;
    private int landscapeHeight = 0;

    private DisplayProgressBar brightnessProgress;
    private DisplayProgressBar volumeProgress;
    private RelativeLayout brightnessDialog;
    private RelativeLayout volumeDialog;

    /**
     * System brightness read in onCreate and reapplied to the window when returning to portrait.
     */
    private float originalBrightness;
    private float startVolume;
    /**
     * Whether the current gesture passed the 5 px movement threshold; only a touch that never did
     * toggles the controls on ACTION_UP.
     */
    private Boolean isMoved;

    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * controllerHidden and barsHidden both flip on every toggleControls call; isPaused drives the
     * play/pause icons on both control sets.
     */
    private Boolean controllerHidden = true;
    private Boolean barsHidden = true;
    private Boolean isPaused = true;
    private int seekPosition = 0;
    /**
     * resumeSeek is set by onRestart and wasPlaying by onPause; preparedListener uses both to
     * restore the state, then resets them.
     */
    private Boolean resumeSeek = false;
    private Boolean wasPlaying = true;
    /**
     * Stays true until startPlayer is first reached from the network check, the size prompt or the
     * play button; while it is true the play button starts the player and onRestart does nothing.
     */
    private boolean firstLaunch = true;
    private float pinchFocusX;
    private float pinchFocusY;

    // End-drag listener for the seek bar
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        // Seeking happens only when a drag ends. Both seek bars share this listener, so the value
        // is read from the bar whose controller is showing.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (portraitController.getVisibility() == View.VISIBLE) {
                seekPosition = seekBar.getProgress();
            } else {
                seekPosition = landscapeSeekBar.getProgress();
            }
            if (player.getPlayer() != null) {
                player.getPlayer().seekTo(seekPosition);
                // A seek made while paused also resumes playback and hides the replay and size
                // prompts.
                if (isPaused) {
                    player.getPlayer().start();
                    hideReplayViews();
                    isPaused = false;
                    updatePlayState();
                }
            }
        }
    };

    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            // Video size is recorded here, once the player is prepared.
            videoWidth = player.getPlayer().getVideoWidth();
            videoHeight = player.getPlayer().getVideoHeight();
            player.getPlayer().setVideoScalingMode(2);
            Logger.t(logTag).d("mOnPreparedListener  ", "视频加载结束");
            // Passing 0 makes updateProgress read the current position; the call also starts the
            // once-a-second 0x65 refresh loop.
            updateProgress(0);
            portraitSeekBar.setEnabled(true);
            // After onRestart, the player seeks to the saved position and starts, then pauses
            // again if it was not playing when onPause ran; clearing both flags makes later
            // preparations play normally.
            if (resumeSeek) {
                player.getPlayer().seekTo(savedPosition);
                player.getPlayer().start();
                if (!wasPlaying) {
                    player.getPlayer().pause();
                }
                wasPlaying = true;
                resumeSeek = false;
            } else {
                player.getPlayer().start();
            }
            LoadingAnimationHelper.stopLoading();
        }
    };

    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // updatePlayState hides the replay group, so the group has to be made visible after
            // that call.
            isPaused = true;
            updatePlayState();
            replayGroup.setVisibility(View.VISIBLE);
            Logger.t(logTag).i("  IMediaPlayer.onCompletion ");
        }
    };

    /**
     * Posted 5 s after the controls are shown in landscape. If they are still visible it hides
     * them and the status bar, and sets barsHidden to false so the next tap shows them again.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            if (landscapeController.getVisibility() == View.VISIBLE) {
                landscapeController.setVisibility(View.GONE);
                hideStatusBar();
                barsHidden = false;
            }
        }
    };

    private String logTag = "SampleActivity";

    // Touch listener for the video view: brightness, volume, drag and pinch-zoom gestures
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            KSYTextureView playerView = player.getPlayer();

            // Masked actions separate the second finger's ACTION_POINTER_DOWN from the first
            // finger's ACTION_DOWN.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                    // Resetting to -1 makes the next gesture seed a fresh reference instead of
                    // jumping from where this one ended.
                    touchStartX = -1;
                    touchStartY = -1;
                    BrightnessUtil.getBrightness();
                    if (brightnessDialog.getVisibility() == View.VISIBLE) {
                        brightnessDialog.setVisibility(View.GONE);
                    }
                    if (volumeDialog.getVisibility() == View.VISIBLE) {
                        volumeDialog.setVisibility(View.GONE);
                    }

                    // Whether the gesture moved or not, the clamped volume becomes the base for
                    // the next right-edge swipe.
                    startVolume = currentVolume;
                    if (isMoved == false)
                        toggleControls();
                    else
                        return true;
                    break;

                case MotionEvent.ACTION_DOWN:
                    isMoved = false;
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    // Zones are recomputed on each touch from the measured landscape width; for
                    // example, with a width of 1920 a touch at x=100 is in the brightness zone and
                    // one at x=1500 is in the volume zone.
                    leftZoneEnd = landscapeWidth/3;
                    rightZoneStart = leftZoneEnd*2;
                    isSeekingGesture = touchDownX < leftZoneEnd || touchDownX > rightZoneStart;
                    isSeekingGesture = isSeekingGesture && (landscapeWidth > contentWidth);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // Sets the baseline that the first pinch move is measured against.
                    if (event.getPointerCount() == 2) {
                        lastPinchDistance = pinchDistance(event);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Panning uses the step since the previous move event, while brightness and
                    // volume use the travel from the down point.
                    if (event.getPointerCount() == 1) {
                        float touchX = event.getX();
                        float touchY = event.getY();

                        if (touchStartX == -1 && touchStartX == -1) {
                            touchStartX = touchX;
                            touchStartY = touchY;
                        }
                        deltaX = touchX - touchStartX;
                        deltaY = touchY - touchStartY;

                        // Each event's step must exceed 5 px on either axis; the reference still
                        // advances at the end, so every event is judged on its own step.
                        if (Math.abs(deltaX) > 5 || Math.abs(deltaY) > 5) {
                            // The swipe counts as vertical only when the vertical step is more
                            // than twice the horizontal one, e.g. dy=30 and dx=10.
                            if (isSeekingGesture && Math.abs(deltaY) > (Math.abs(deltaX) * 2)) {
                                // Adjust brightness
                                if (touchDownX < leftZoneEnd) {
                                    float brightness = BrightnessUtil.adjustBrightness(SampleActivity.this,
                                            landscapeHeight, touchDownY - touchY,
                                            getWindow().getAttributes());
                                    // The dialog bar has 16 steps, and the returned brightness is
                                    // multiplied by 16 to fill it.
                                    brightnessProgress.setMax(16);
                                    brightnessProgress.setProgress((int) (brightness*16));
                                    brightnessDialog.setVisibility(View.VISIBLE);
                                }
                                // Adjust volume
                                else if (touchDownX > rightZoneStart) {
                                    // Each landscapeHeight/8 pixels of upward travel adds 1.0.
                                    // With a height of 1080 that is 135 px, so lifting 270 px from
                                    // a start of 1.0 gives 3.0, which is clamped to 2.0.
                                    currentVolume = startVolume + (touchDownY - touchY)/(landscapeHeight/8);
                                    if (currentVolume <= 0) {
                                        currentVolume = 0;
                                        volumeText.setText(getString(R.string.str_mute));
                                        volumeImage.setImageResource(R.drawable.novolumn);
                                    } else {
                                        volumeText.setText(getString(R.string.str_volume));
                                        volumeImage.setImageResource(R.drawable.volumn1);
                                    }
                                    if (currentVolume >= 2) {
                                        currentVolume = 2.0f;
                                    }
                                    volumeProgress.setMax(16);
                                    // At the maximum volume of 2.0, 2.0*8 = 16 fills the 16-step
                                    // bar.
                                    volumeProgress.setProgress((int) (currentVolume*8));
                                    volumeDialog.setVisibility(View.VISIBLE);
                                    playerView.setVolume(currentVolume, currentVolume);
                                }
                            } else if (playerView != null) {
                                // Outside the edge zones, or for non-vertical swipes, the video is
                                // panned by the step.
                                playerView.moveVideo(deltaX, deltaY);
                            }
                            isMoved = true;
                        }
                        touchStartX = touchX;
                        touchStartY = touchY;
                        return true;
                    } else if (event.getPointerCount() == 2) {
                        // Distances of 5 px or less are skipped. Otherwise the current scale is
                        // multiplied by the step ratio: a move from 300 to 330 px gives 1.1.
                        double currentPinchDistance = pinchDistance(event);
                        if (currentPinchDistance > 5) {
                            scaleRatio = (float) (currentPinchDistance / lastPinchDistance);
                            videoScale = playerView.getVideoScaleRatio() * scaleRatio;
                            if (playerView != null) {
                                playerView.setVideoScaleRatio(videoScale, pinchFocusX, pinchFocusY);
                            }
                            lastPinchDistance = currentPinchDistance;
                            return true;
                        }
                    }
                    break;
            }
            // Every event is consumed, so the view keeps receiving the rest of each gesture.
            return true;
        }
    };

    private float videoScale;

    /**
     * Straight-line distance between pointers 0 and 1: offsets of 30 and 40 give 50.
     */
    private double pinchDistance(MotionEvent event) {
        float pointX = Math.abs(event.getX(0) - event.getX(1));
        float pointY = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt((pointX * pointX) + (pointY * pointY));
    }

    /**
     * Requires the launching intent to carry extras; the value stored under the sample-record key
     * is cast to TransferTask.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        playlist = (TransferTask) bundle.get(BroadcastConstants.EXTRA_SAMPLE_RECORD);
    }

    /**
     * initPlaylist reads playlist, so readIntentExtras must run before this.
     */
    private void initViews() {
        findViews();
        initPlaylist();
    }

    private void findViews(){
        replayGroup = (ViewGroup) findViewById(R.id.replay_group);
        replayGroup.setOnClickListener(this);
        videoSizeGroup = (ViewGroup) findViewById(R.id.video_size_group);
        videoSizeGroup.setOnClickListener(this);
        videoSizeText = (TextView) findViewById(R.id.video_size_text);
        videoNamePortrait = (TextView) findViewById(R.id.video_name_portrait);
        videoPlaylistLandscapeText = (TextView) findViewById(R.id.video_playlist_landscape_text);
        videoPlaylistLandscapeText.setVisibility(View.GONE);
        videoPlaylistLandscapeText.setOnClickListener(this);
        portraitSeekBar = (SeekBar) findViewById(R.id.vod_display_seekbar);
        backPortraitButton = (ImageView) findViewById(R.id.vod_display_back_portrait);
        backPortraitButton.setOnClickListener(this);
        pauseButton = (ImageView) findViewById(R.id.vod_display_pause);
        pauseButton.setOnClickListener(this);
        fullScreenButton = (ImageView) findViewById(R.id.vod_display_full_screen);
        fullScreenButton.setOnClickListener(this);
        currentTimeText = (TextView) findViewById(R.id.vod_display_current_time);
        totalTimeText = (TextView) findViewById(R.id.vod_display_total_time);
        controllerBar = (RelativeLayout) findViewById(R.id.vod_controller_bar);
        controllerBar.setOnClickListener(this);
        mainVideoLayout = (RelativeLayout) findViewById(R.id.vod_main_video);
        portraitSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // Stays disabled until preparedListener enables it, so the bar cannot be dragged before a
        // duration is known.
        portraitSeekBar.setEnabled(false);

        contentLayout = (RelativeLayout) findViewById(R.id.vod_content);

        // Touches on the content area outside the video only toggle the controls, on ACTION_UP;
        // every action is consumed.
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        toggleControls();
                        break;
                    default:
                        return true;
                }
                return true;
            }
        });

        // One-shot listener: it removes itself and records the portrait size after the first
        // layout pass, when getWidth and getHeight are no longer zero.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        contentHeight = contentLayout.getHeight();
                        contentWidth = contentLayout.getWidth();
                    }
                });

        landscapeController = (RelativeLayout) findViewById(R.id.landscape_controller);
        portraitController = (RelativeLayout) findViewById(R.id.portrait_controller);

        landscapeTopPanel = (RelativeLayout) findViewById(R.id.landscape_top_panel);
        landscapeTopPanel.setOnClickListener(this);
        landscapeBottomPanel = (RelativeLayout) findViewById(R.id.landscape_bottom_panel);
        landscapeBottomPanel.setOnClickListener(this);
        backLandscapeButton = (ImageView) findViewById(R.id.vod_display_back_landscape);
        backLandscapeButton.setOnClickListener(this);
        pauseLandscapeButton = (ImageView) findViewById(R.id.pause_landscape);
        pauseLandscapeButton.setOnClickListener(this);
        nextLandscapeButton = (ImageView) findViewById(R.id.next_landscape);
        nextLandscapeButton.setOnClickListener(this);

        landscapeSeekBar = (SeekBar) findViewById(R.id.seekbar_landscape);
        landscapeSeekBar.setOnSeekBarChangeListener(seekBarListener);

        totalTimeLandscape = (TextView) findViewById(R.id.total_time_landscape);
        currentTimeLandscape = (TextView) findViewById(R.id.current_time_landscape);
        videoNameLandscape = (TextView) findViewById(R.id.video_name_landscape);
        brightnessProgress = (DisplayProgressBar) findViewById(R.id.diaplay_progress_brightness);
        brightnessDialog = (RelativeLayout) findViewById(R.id.display_dialog_brightness);
        volumeProgress = (DisplayProgressBar) findViewById(R.id.diaplay_progress_volumn);
        volumeDialog = (RelativeLayout) findViewById(R.id.display_dialog_volumn);
        volumeText = (TextView) findViewById(R.id.volumn_text);
        volumeImage = (ImageView) findViewById(R.id.volumn_image);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        // The loading view is unbound in onDestroy and bound again in onRestart.
        LoadingAnimationHelper.bindLoadingView(loadingImage);
    }

    private void initPlaylist() {
        videoFileListView = (ListView) findViewById(R.id.video_file_listview);
        fileAdapter = new VideoFileAdapter(this, playlist.getChunks(), 2);
        videoFileListView.setAdapter(fileAdapter);
        // Tapping a chunk seeks to its join time and, if playback is paused, resumes it, just as
        // ending a seek-bar drag does.
        videoFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (player.getPlayer() != null) {
                    player.getPlayer().seekTo(playlist.getChunks().get(position).getJoinTime());
                    if (isPaused) {
                        player.getPlayer().start();
                        hideReplayViews();
                        isPaused = false;
                        updatePlayState();
                    }
                }
            }
        });
    }

    /**
     * The task posts message 0x67 to uiHandler 2 s after scheduling and every 5 s after that; it
     * returns early once releasePlayer has cleared the handler.
     */
    private void startTimers() {
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        Message msg = new Message();
                        msg.what = 0x67;
                        if (uiHandler == null || msg == null) {
                            return;
                        }
                        uiHandler.sendMessage(msg);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        if (timer == null)
            timer = new Timer(true);

        timer.schedule(timerTask, 2000, 5000);
        // The monitor gets the same handler; onPause pauses it, onResume resumes it and
        // releasePlayer stops it.
        statsReporter = new MemoryMonitor(this, uiHandler);
    }

    /**
     * Shows the loading animation, attaches the shared player to this activity and adds its view
     * to the main video layout before configuring it.
     */
    private void startPlayer() {
        LoadingAnimationHelper.startLoading();
        player.attach(this);
        mainVideoLayout.addView(player.getPlayer());
        // The base address string is chosen by the environment setting 0..3 and the task path is
        // appended; any other value leaves dataSource unchanged.
        switch (MyApplication.getInstance().environmentModel) {
            case 0:
                dataSource =getString(R.string.newportalserver_tmp)+playlist.getPath();
                break;
            case 1:
                dataSource =getString(R.string.newportalserver_tmp_test)+playlist.getPath();
                break;
            case 2:
                dataSource =getString(R.string.newportalserver_tmp_dev)+playlist.getPath();
                break;
            case 3:
                dataSource =getString(R.string.newportalserver_tmp_zju)+playlist.getPath();
                break;
        }
        Logger.t(logTag).i("  mDataSource   " +dataSource);

        player.getPlayer().setOnTouchListener(touchListener);
        player.getPlayer().setOnPreparedListener(preparedListener);
        player.getPlayer().setOnErrorListener(this);
        player.getPlayer().setOnCompletionListener(completionListener);
        player.getPlayer().setVolume(1, 1);
        try {
            player.getPlayer().setDataSource(dataSource);
            // Auto-play is off, so playback begins in preparedListener, which also applies a
            // pending resume seek.
            player.getPlayer().shouldAutoPlay(false);
            player.getPlayer().prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Network type 1 starts playback now and flips isPaused from true to false; type 2 shows the
     * size prompt, which starts playback when clicked; other types wait for the play button.
     */
    private void checkNetworkState() {
        int networkState = NetworkReceiver.getNetworkType(this);
        switch (networkState) {
            case 1:
                startPlayer();
                firstLaunch = false;
                isPaused = !isPaused;
                updatePlayState();
                break;
            case 2:
                videoSizeGroup.setVisibility(View.VISIBLE);
                break;
            case 0:
            default:
                break;
        }
    }

    private void hideReplayViews() {
        replayGroup.setVisibility(View.GONE);
        videoSizeGroup.setVisibility(View.GONE);
    }

    private void exitActivity() {
        finish();
    }

    /**
     * In landscape the controls are first shown and then hidden again when barsHidden is set; when
     * they stay visible, an auto-hide is scheduled.
     */
    private void toggleControls() {
        if (portraitController.getVisibility() == View.VISIBLE) {
            if (controllerHidden)
                controllerBar.setVisibility(View.GONE);
            else
                controllerBar.setVisibility(View.VISIBLE);
        } else {
            showLandscapeControls();
            if (barsHidden) {
                landscapeController.setVisibility(View.GONE);
                hideStatusBar();
            } else {
                landscapeController.setVisibility(View.VISIBLE);
                showStatusBar();
                scheduleHideControls();
            }
        }
        barsHidden = !barsHidden;
        controllerHidden = !controllerHidden;
    }

    private void showLandscapeControls() {
        showStatusBar();
        // The content fills the whole screen in landscape.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(layoutParams);
        portraitController.setVisibility(View.GONE);
        landscapeController.setVisibility(View.VISIBLE);
    }

    private void showPortraitControls() {
        // Restores the portrait height captured after the first layout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
        contentLayout.setLayoutParams(layoutParams);
        landscapeController.setVisibility(View.GONE);
        portraitController.setVisibility(View.VISIBLE);
    }

    private void showStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears FLAG_FULLSCREEN from the window attributes, then clears FLAG_LAYOUT_NO_LIMITS, so
        // the status bar shows and content is laid out below it.
        attrs.flags &= (~ WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    private void hideStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // hideStatusBar is the reverse of showStatusBar: it sets both flags.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    private void scheduleHideControls() {
        // Removing the pending callback first keeps only one hide queued and restarts the 5 s
        // delay.
        uiHandler.removeCallbacks(hideControlsRunnable);
        uiHandler.postDelayed(hideControlsRunnable, 5000);
    }

    private void releasePlayer() {
        if (player.getPlayer() != null) {
            player.release();
        }

        if (uiHandler != null) {
            // Dropping queued 0x65 messages and nulling the handler ends the progress loop,
            // because updateProgress only reposts while uiHandler is non-null.
            uiHandler.removeMessages(0x65);
            uiHandler = null;
        }

        if (statsReporter != null) {
            statsReporter.stopMonitoring();
            statsReporter = null;
        }
    }

    /**
     * Sets the icons on both control sets, and stops the loading animation when paused; the replay
     * and size groups are always hidden, so callers that want them shown must set them afterwards.
     */
    private void updatePlayState() {
        if (isPaused == false) {
            pauseButton.setImageResource(R.drawable.stop);
            pauseLandscapeButton.setImageResource(R.drawable.stop);
        } else {
            pauseButton.setImageResource(R.drawable.video_start);
            pauseLandscapeButton.setImageResource(R.drawable.video_start);
            if (loadingImage.getVisibility() == View.VISIBLE) {
                LoadingAnimationHelper.stopLoading();
            }
        }
        replayGroup.setVisibility(View.GONE);
        videoSizeGroup.setVisibility(View.GONE);
    }

    /**
     * Returns -1 without a player. A positive argument is used as the position, otherwise the
     * player's current position; the result is that position cast to int.
     */
    public int updateProgress(int i) {
        if (player.getPlayer() == null) {
            return -1;
        }

        long position = i > 0 ? i : player.getPlayer().getCurrentPosition();
        long duration = player.getPlayer().getDuration();

        // Only the visible control set is updated; the other refreshes on the next tick after an
        // orientation switch.
        if (portraitController.getVisibility() == View.VISIBLE) {
            portraitSeekBar.setMax((int) duration);
            portraitSeekBar.setProgress((int) position);
        } else {
            landscapeSeekBar.setMax((int) duration);
            landscapeSeekBar.setProgress((int) position);
        }
        long pos = 0;
        long max = 0;
        if (position >= 0) {
            pos = position;
            max = duration;
            // Milliseconds become whole seconds by integer division: 125400 ms shows as 125 s.
            int currentSecond = (int) pos / 1000;
            int totalSecond = (int) max / 1000;

            if (portraitController.getVisibility() == View.VISIBLE) {
                currentTimeText.setText(DateTimeUtils.formatDurationHms(currentSecond));
                totalTimeText.setText(DateTimeUtils.formatDurationHms(totalSecond));
            } else {
                currentTimeLandscape.setText(DateTimeUtils.formatDurationHms(currentSecond));
                totalTimeLandscape.setText(DateTimeUtils.formatDurationHms(totalSecond));
            }

        }

        // Reposting 0x65 one second later makes every call continue the refresh loop through
        // handleMessage.
        Message message = new Message();
        message.what = 0x65;
        if (uiHandler != null) {
            uiHandler.sendMessageDelayed(message, 1000);
        }

        return (int) position;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            // Each 0x65 refreshes the progress, and updateProgress schedules the next one.
            case 0x65:
                updateProgress(0);
                return false;

            case 0x67:
                return false;

            default:
                return false;
        }
    }

    // In landscape, go back to portrait instead of leaving the screen
    @Override
    public void onBackPressed() {
        // orientation is 1 only after onConfigurationChanged has seen landscape.
        if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            exitActivity();
        }
    }

    @Override
    public void onClick(View view) {
        // Cases that break fall through to updatePlayState, while the navigation and orientation
        // cases return before it.
        switch (view.getId()) {
            case R.id.replay_group:
                player.getPlayer().start();
                hideReplayViews();
                isPaused = !isPaused;
                break;
            case R.id.video_size_group:
                // The size prompt appears for network type 2, and clicking it starts the player
                // the way the network check does for type 1.
                startPlayer();
                firstLaunch = false;
                isPaused = false;
                break;
            case R.id.vod_display_back_portrait:
                exitActivity();
                return;
            case R.id.vod_display_back_landscape:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            case R.id.vod_display_pause:
            case R.id.pause_landscape:
                // On the first press the player is created, and preparedListener starts playback;
                // later presses start or pause the existing player.
                if (firstLaunch) {
                    startPlayer();
                    firstLaunch = false;
                    isPaused = !isPaused;
                } else if (isPaused) {
                    player.getPlayer().start();
                    hideReplayViews();
                    isPaused = !isPaused;
                } else {
                    player.getPlayer().pause();
                    isPaused = !isPaused;
                }
                break;
            case R.id.vod_display_full_screen:
                // Only the orientation is requested here; onConfigurationChanged swaps the
                // controls and measures the new size.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return;
            default:
                return;
        }
        updatePlayState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the controls auto-hide after 5 s, the window goes full screen, and the
            // landscape size is measured after layout to define the gesture zones.
            scheduleHideControls();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            showLandscapeControls();
            contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            landscapeHeight = contentLayout.getHeight();
                            landscapeWidth = contentLayout.getWidth();
                        }
                    });
            orientation = 1;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait, window brightness returns to the value read at creation, and zeroing
            // the landscape size disables the edge gestures.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            showPortraitControls();
            BrightnessUtil.setWindowBrightness(this, originalBrightness, getWindow().getAttributes());
            landscapeHeight = 0;
            landscapeWidth = 0;
            orientation = 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The player holder must exist before checkNetworkState, which may call startPlayer.
        player = PlayerHolder.getInstance();
        originalBrightness = BrightnessUtil.readSystemBrightness(this);

        // The handler is created before startTimers and checkNetworkState, because both the timer
        // task and MemoryMonitor receive it and updateProgress uses it.
        uiHandler = new Handler(getMainLooper(), this);
        orientation = 0;
        readIntentExtras();
        initViews();
        startTimers();
        checkNetworkState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled first; releasePlayer then nulls the handler the timer task posts
        // to.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        releasePlayer();
        LoadingAnimationHelper.unbindLoadingView(loadingImage);
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        Logger.t(logTag).i("  player error  i " + i);
        switch (i){
            case -10011:
                startPlayer();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Remember the playback state
        if (player.getPlayer() != null) {
            // These values are read by preparedListener after onRestart prepares the player again.
            wasPlaying = player.getPlayer().isPlaying();
            savedPosition = player.getPlayer().getCurrentPosition();
            player.getPlayer().pause();
            if (statsReporter != null) {
                statsReporter.pause();
            }
        }
    }

    /**
     * Rebinds the loading view; if the player was never started there is nothing to restore,
     * otherwise it is prepared again with resumeSeek set.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        LoadingAnimationHelper.bindLoadingView(loadingImage);
        if (firstLaunch) {
            return;
        }
        resumeSeek = true;
        startPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the monitor that onPause paused.
        if (statsReporter != null) {
            statsReporter.resumeMonitoring();
        }
    }
}
