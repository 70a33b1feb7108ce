package com.hospital.webrtcclient.p2pcall;

import com.hospital.webrtcclient.CCIBaseFragmentActivity;

/**
 * The base of the screens that host fragments and stay reachable during one-to-one calls.
 */
public class P2pCallActivity extends CCIBaseFragmentActivity {
}
