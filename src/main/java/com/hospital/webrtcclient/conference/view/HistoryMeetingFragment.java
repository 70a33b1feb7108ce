/*
 * Shows a paged list of past meetings loaded through ConferenceApi2, where pull-to-refresh
 * restarts at page 1 and load-more appends the next page. The gesture handlers set isRefreshing
 * and pageIndex before each request, and the async callback reads them to decide whether to clear
 * the list and which SmartRefreshLayout animation to end. Meetings whose password-protected flag
 * is false are counted as unread. The count drops when the detail activity returns a matching
 * finish result, and the new count is broadcast. Tapping playback on an eligible meeting opens a
 * LiveOperatePopup: its modify choice starts LiveActivity, and its share choice fetches live
 * attributes, then shows a share popup with a QR code and share targets.
 */
package com.hospital.webrtcclient.conference.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.baozi.Zxing.encoding.QrCodeEncoder;
import com.hospital.webrtcclient.CurrentFragment;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.conference.ConferenceApi2;
import com.hospital.webrtcclient.conference.ConferenceDetailActivity;
import com.hospital.webrtcclient.conference.ConferenceParser;
import com.hospital.webrtcclient.conference.ConferenceParser2;
import com.hospital.webrtcclient.conference.ShareHelper;
import com.hospital.webrtcclient.conference.adapter.NoticeFeedbackAdapter2;
import com.hospital.webrtcclient.conference.checkin.LiveApi;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.ConferenceSummary;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryMeetingFragment extends CurrentFragment implements View.OnClickListener,AdapterView.OnItemClickListener,
        NoticeFeedbackAdapter2.MeetingPlaybackListener,LiveOperatePopup.LiveOperateListener,LiveOperatePopup.PopupStateListener,
        com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener{

    /**
     * Request code passed to startActivityForResult in onItemClick and checked again in
     * onActivityResult; it is public static and not final, so other code can change it.
     */
    public static int REQUEST_CODE = 33;
    private SmartRefreshLayout refreshLayout;
    private ListView meetingListView;
    private ArrayList<Conference> meetingList=new ArrayList<>();
    /**
     * One-based number of the last page requested; onLoadMore increments it before the request,
     * and a failed load-more steps it back.
     */
    private int pageIndex=1;
    /**
     * Page total derived from the server's row total at 10 rows per page; load-more is switched
     * off once pageIndex equals it.
     */
    private int pageCount=0;
    /**
     * True for pull-to-refresh, false for load-more; it must be set before the request, because
     * the callback reads it when the response arrives.
     */
    private boolean isRefreshing=true;
    private NoticeFeedbackAdapter2<Conference> meetingAdapter;
    private LiveOperatePopup operatePopup;
    /**
     * Number of loaded meetings whose isPasswordProtected is false, sent as the "angleNum" extra
     * by sendHistoryBroadcast.
     */
    private int unreadCount = 0;
    /**
     * Meeting whose playback control was tapped last; onModify, queryLiveAttribute and the share
     * buttons all act on it, and the empty default is used until a tap happens.
     */
    private Conference selectedMeeting = new Conference();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_history, container, false);
        // The views are built before the first load, because the load callback uses refreshLayout
        // and the adapter.
        initViews(rootView);
        loadHistoryMeetings(pageIndex);
        // Paired with unregisterStatusReceiver in onDestroyView, so each view creation registers
        // one receiver and each view destruction removes it.
        registerStatusReceiver();
        return rootView;
    }

    /**
     * Sends the page argument, but the callback compares against the field pageIndex, so callers
     * keep the two equal.
     */
    private void loadHistoryMeetings(int page){
        ConferenceApi2.getHistoryMeetings(page, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                try {
                    Logger.t("getHistoryMeetingData").d(o.toString());
                    JSONObject jsonObject=new JSONObject(o.toString());
                    if(jsonObject.getBoolean("success")){
                        JSONObject dataObject=jsonObject.getJSONObject("data");
                        // Example: a total of 25 gives 25 / 10f = 2.5, and ceil makes 3 pages; a
                        // total of 20 gives exactly 2.
                        pageCount = (int) Math.ceil(dataObject.getInt("total") / 10f);
                        // On the last page, load-more is disabled; below it, load-more is
                        // re-enabled, so a later refresh turns it back on.
                        if(pageIndex==pageCount){
                            refreshLayout.setEnableLoadMore(false);
                        }else{
                            refreshLayout.setEnableLoadMore(true);
                        }
                        JSONArray jsonArray=dataObject.getJSONArray("rows");
                        // A pull-to-refresh always replaces the list, even with an empty page.
                        if(isRefreshing){
                            meetingList.clear();
                        }
                        // An empty page leaves unreadCount as it was, apart from a refresh, which
                        // clears the list above.
                        if(jsonArray.length()>0){
                            meetingList.addAll(ConferenceParser2.parseConferences(jsonArray));
                            // The whole list is counted again, so start from zero
                            unreadCount = 0;
                            for (Conference conference : meetingList) {
                                if (!conference.isPasswordProtected())
                                    unreadCount++;
                            }
                        }
                        refreshList();
                    }else{
                        String msg = jsonObject.getString("msg").trim();
                        if (msg.isEmpty() || msg.equals(null)) {
                            CommonUtils.showToast(getActivity(), "获取历史会议数据失败");
                        }
                        CommonUtils.showToast(getActivity(), msg);
                    }
                    // Placed after the success branch, so the animation ends whatever the success
                    // flag says; a JSONException thrown above skips this call.
                    finishRefresh(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                // A failed load-more steps pageIndex back, so the next load-more asks for the same
                // page again.
                if(!isRefreshing){
                    pageIndex--;
                }
                // Passing false makes the layout end its refresh or load-more animation as failed.
                finishRefresh(false);
            }
        });
    }

    private void initViews(View rootView){
        operatePopup = new LiveOperatePopup(getActivity());
        operatePopup.setStateListener(this);
        operatePopup.setOperateListener(this);

        refreshLayout=rootView.findViewById(R.id.mysmartrefreshlayout);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        meetingListView=rootView.findViewById(R.id.mymeeting_list);
        meetingListView.setOnItemClickListener(this);
        meetingAdapter=new NoticeFeedbackAdapter2<Conference>(getActivity(),meetingList);
        meetingAdapter.setPlaybackListener(this);
        meetingListView.setAdapter(meetingAdapter);
    }

    /**
     * Picks the animation to end from isRefreshing, matching the one the current request started;
     * the null check covers a call before initViews.
     */
    public void finishRefresh(boolean result) {
        if (refreshLayout != null) {
            if (isRefreshing) {
                refreshLayout.finishRefresh(result);
            } else {
                refreshLayout.finishLoadMore(result);
            }
        }
    }

    public void refreshList() {
        if (meetingAdapter != null) {
            meetingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent(getActivity(), ConferenceDetailActivity.class);
        // The Conference at the tapped position is handed to the detail screen, and its outcome
        // comes back through onActivityResult.
        intent.putExtra(ConferenceDetailFragment.CONFERENCE_DETAIL_TAG,meetingList.get(position));
        startActivityForResult(intent,REQUEST_CODE);
    }

    @Override
    public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
        isRefreshing=true;
        // State is reset before the request because the callback reads isRefreshing and pageIndex
        // rather than the page argument.
        pageIndex=1;
        unreadCount = 0;
        ConferenceApi2.cancelAllRequests();
        loadHistoryMeetings(1);
    }

    @Override
    public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
        isRefreshing=false;
        // Example: after page 1, load-more requests page 2; if that request fails, pageIndex
        // returns to 1, and the next load-more asks for page 2 again.
        pageIndex=pageIndex+1;
        loadHistoryMeetings(pageIndex);
    }

    @Override
    public void onPlaybackClick(Conference conference, View itemView) {
        selectedMeeting = conference;
        // The popup opens only for meetings that need check-in and whose live status is unstarted
        // or ended, and always in Modify mode. Other taps just record selectedMeeting.
        if(conference.isNeedCheckIn() && (conference.getLiveStatus().equals(Conference.LiveStatus.Live_UnStart) || conference.getLiveStatus().equals(Conference.LiveStatus.Live_End))){
            operatePopup.showAtAnchor(itemView, LiveOperatePopup.LiveOperateType.Modify);
        }
    }

    @Override
    public void onPopupShow() {
    }

    @Override
    public void onPopupDismiss() {
    }

    /**
     * In Modify mode the popup hides its finish and operate buttons, so this callback and the
     * pause and recover callbacks are not reached from this fragment's popup.
     */
    @Override
    public void onFinishLive() {
    }

    @Override
    public void onPauseLive() {
    }

    @Override
    public void onRecoverLive() {
    }

    @Override
    public void onModify() {
        // Type 1 is passed to LiveActivity as the "type" extra.
        startLive(selectedMeeting,1);
    }

    @Override
    public void onShare() {
        // Sharing needs the server's live attributes first; the share popup appears only after the
        // query succeeds.
        queryLiveAttribute();
    }

    private BroadcastReceiver statusReceiver = null;

    /**
     * Listens only for language-change broadcasts and renotifies the adapter, so visible rows are
     * rebuilt.
     */
    private void registerStatusReceiver() {
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null)
                    return;
                String action = intent.getAction();
                if (BroadcastConstants.ACTION_LANGUAGE_CHANGE.equalsIgnoreCase(action)) {
                    refreshList();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.ACTION_LANGUAGE_CHANGE);
        getActivity().registerReceiver(statusReceiver, filter);

    }

    private void unregisterStatusReceiver() {
        // When the fragment is no longer attached there is no activity to unregister from, and the
        // call is skipped.
        if (getActivity() != null) {
            getActivity().unregisterReceiver(statusReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result carrying data, this fragment's request code and the detail activity's
        // finish code is handled.
        if (data != null && requestCode == REQUEST_CODE && resultCode == ConferenceDetailActivity.finishResultCode) {
            Bundle bundle = data.getExtras();
            // The "meetingId" extra is compared with each conference's subject; if the extra is
            // missing, the empty default is used.
            String subject = bundle.getString("meetingId", "");
            for (Conference conference : meetingList) {
                if (conference.getSubject().equals(subject)) {
                    // Only meetings still unprotected are changed, so a repeated result for the
                    // same meeting does not lower the count twice; for example, unreadCount goes
                    // from 3 to 2, and 2 is broadcast.
                    if (!conference.isPasswordProtected()) {
                        conference.setPasswordProtected(true);
                        refreshList();
                        unreadCount--;
                        sendHistoryBroadcast();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterStatusReceiver();
    }


    public void startLive(Conference liveItems,int type) {
        Intent intent = new Intent(getActivity(), LiveActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, liveItems);
        intent.putExtra("type", type);
        getActivity().startActivity(intent);
    }


    private View liveLinearView;
    /**
     * Fills the share popup from liveAttribute: a QR code encoding its notice, a two-style title,
     * a cover image or the default warm-up image, a time line, and click handlers for the save and
     * share buttons.
     */
    private void bindShareView(View view) {
        ImageView warmImage = (ImageView) view.findViewById(R.id.live_warm_img);
        ImageView qrImage=(ImageView)view.findViewById(R.id.qr_code_img);
        Bitmap qrBitmap= QrCodeEncoder.createQrCode(liveAttribute.getNotice());
        qrImage.setImageBitmap(qrBitmap);
        TextView titleText = (TextView) view.findViewById(R.id.live_title_text);
        // Example: if getReplayUrl returns "abc" and the live type name is "X", the title is
        // "abc(X)"; characters 0 to 3 get 16dp black and characters 3 to 6 get 12dp gray.
        String start = liveAttribute.getReplayUrl() + "(" + ConferenceParser.getLiveTypeName(getContext(), liveAttribute.getCategory()) + ")";
        SpannableStringBuilder builder = new SpannableStringBuilder(start);
        builder.setSpan(new AbsoluteSizeSpan(16, true), 0, liveAttribute.getReplayUrl().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        builder.setSpan(new AbsoluteSizeSpan(12, true), liveAttribute.getReplayUrl().length(), start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ccitextblack)), 0, liveAttribute.getReplayUrl().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ccitextgray9)), liveAttribute.getReplayUrl().length(), start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        if(!CommonUtils.isEmpty(liveAttribute.getCoverUrl())){
            MyApplication app=MyApplication.getInstance();
            // The download URL is formatted from the portal template with the cover id, an empty
            // string and the user's mobile number.
            String coverUrl= String.format(app.buildPortalUrl(R.string.api_download_file),liveAttribute.getCoverUrl(),"",app.getUserInfo().getMobile());
            Picasso.get().load(coverUrl).into(warmImage);
        }else{
            warmImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.warm_up));
        }
        titleText.setText(builder);
        TextView timeText=(TextView)view.findViewById(R.id.live_time_text);
        String timeStr=DateTimeUtils.formatDateTime(liveAttribute.getStartTime());
        // Only ended lives show a duration, taken as end minus start time in milliseconds; for
        // example, 5,400,000 ms gives 90 minutes.
        if(liveAttribute.getLiveStatus().equals(Conference.LiveStatus.Live_End)){
            long dur=liveAttribute.getEndTime()-liveAttribute.getStartTime();
            // duration in minutes
            timeStr=timeStr+"   "+DateTimeUtils.formatHoursMinutesCn((int)dur/1000/60);
        }
        timeText.setText(timeStr);
        liveLinearView=view.findViewById(R.id.live_linear);
        // Clears the capture of any earlier popup, so the first save or share from this popup
        // captures its own view.
        shareQrBitmap = null;
        view.findViewById(R.id.save_img).setOnClickListener(this);
        view.findViewById(R.id.invite_link_img).setOnClickListener(this);
        view.findViewById(R.id.invite_weichar_img).setOnClickListener(this);
        view.findViewById(R.id.invite_ema_img).setOnClickListener(this);
        view.findViewById(R.id.invite_msg_img).setOnClickListener(this);
        view.findViewById(R.id.invite_more_img).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each share target combines liveAttribute with the scheduled start and, for some targets,
        // the member limit of selectedMeeting.
        switch (v.getId()) {
            case R.id.invite_link_img:
                ShareHelper.copyToClipboard(getContext(), liveAttribute.getNotice());
                break;
            case R.id.invite_msg_img:
                ShareHelper.shareLiveInviteBySms(getContext(), liveAttribute,selectedMeeting.getScheduledStart());
                break;
            case R.id.invite_weichar_img:
                ShareHelper.shareLiveStartBySms(getContext(), liveAttribute,selectedMeeting.getScheduledStart(),selectedMeeting.getMaxMembers());
                break;
            case R.id.invite_ema_img:
                ShareHelper.shareLiveEmail(getContext(), liveAttribute,selectedMeeting.getScheduledStart(),selectedMeeting.getMaxMembers());
                break;
            case R.id.invite_more_img:
                // liveLinearView is captured once per popup, and the bitmap is reused by later
                // save or share taps.
                if (shareQrBitmap == null) {
                    shareQrBitmap = CommonUtils.captureView(liveLinearView);
                }
                // The captured bitmap is written to a file, and that file is handed to the share
                // helper.
                File file = CommonUtils.saveToFile(CommonUtils.bitmapToBytes(shareQrBitmap, false), "");
                ShareHelper.shareImageFile(getContext(),file);
                break;
            case R.id.save_img:
                if (shareQrBitmap == null) {
                    shareQrBitmap = CommonUtils.captureView(liveLinearView);
                }
                // The bitmap is captured before the permission request, so it already exists when
                // onGranted saves it to the gallery.
                PermissionActivity.launchForPermission(getContext(), getString(R.string.str_permission_storage),
                        "android.permission.WRITE_EXTERNAL_STORAGE", new PermissionActivity.PermissionCallbackAdapter() {
                            @Override
                            public void onGranted(String... permissions) {
                                CommonUtils.saveImageToGallery(getContext(), shareQrBitmap, "");
                            }
                        });
                break;
        }
    }

    private Bitmap shareQrBitmap;
    private PopupWindow sharePopup;
    /**
     * Live details fetched by queryLiveAttribute; the empty default is replaced on each successful
     * query.
     */
    private ConferenceSummary liveAttribute = new ConferenceSummary();
    /**
     * Builds a new full-screen, focusable popup on every call and binds it with the current
     * liveAttribute.
     */
    private void showSharePopup() {
        View contentView = getLayoutInflater().inflate(R.layout.popup_live_share, null, false);
        sharePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        bindShareView(contentView);
        sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sharePopup.setFocusable(true);
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        // Any touch on the content view dismisses the popup; returning false leaves the event
        // unconsumed.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup(sharePopup);
                return false;
            }
        });
    }

    /**
     * The parameter shadows the field of the same name; a null or already-hidden popup is left
     * alone.
     */
    private void dismissPopup(PopupWindow sharePopup) {
        if (sharePopup != null) {
            if (sharePopup.isShowing()) {
                sharePopup.dismiss();
            }
        }
    }

    /**
     * Looks up live attributes by the selected meeting's subject; if the query fails or success is
     * false, nothing is shown.
     */
    private void queryLiveAttribute() {
        LiveApi.queryLiveAttribute( selectedMeeting.getSubject(),new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.d(LiveActivity.logTag, "queryLiveAttribute" + "   " + o.toString());
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    if (jsonObject.getBoolean("success")) {
                        JSONObject resultObject = jsonObject.getJSONObject("data");
                        liveAttribute = ConferenceParser.parseConference(resultObject);
                        showSharePopup();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
            }
        });
    }

    /**
     * Broadcasts the current unread count with type "historyMeeting", so receivers can tell which
     * list the count belongs to.
     */
    private void sendHistoryBroadcast() {
        Intent intent = new Intent();
        intent.setAction(BroadcastConstants.ACTION_CONFERENCE_ANGLENUMBER);
        intent.putExtra("type", "historyMeeting");
        intent.putExtra("angleNum", unreadCount);
        getActivity().sendBroadcast(intent);
    }

}
