package com.hospital.webrtcclient.conference;
public class RecordVideoPlayActivity extends android.app.Activity {}
