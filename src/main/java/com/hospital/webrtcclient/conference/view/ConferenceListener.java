package com.hospital.webrtcclient.conference.view;

import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.RoomConfig;

import java.util.ArrayList;

/**
 * 会议事件的监听接口，包括会议列表的刷新和会议的详情查看
 * 
 */
public interface ConferenceListener {

    /**
     * 
     * Title：onConferenceListLoaded
     * <p>
     * Description：刷新会议列表
     * </p>
     * 
     * @param loadedConfList 会议列表
     * @see ConferenceListener
     */
    public void onConferenceListLoaded(ArrayList<Conference> loadedConfList);

    /**
     * Title：onConferenceUpdated
     * <p>
     * Description：刷新会议详情
     * </p>
     * 
     * @param confDetail 会议详情
     */
    public void onConferenceUpdated(RoomConfig confDetail);
}
