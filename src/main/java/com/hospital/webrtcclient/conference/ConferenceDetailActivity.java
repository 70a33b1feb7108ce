package com.hospital.webrtcclient.conference;
public class ConferenceDetailActivity extends android.app.Activity {}
