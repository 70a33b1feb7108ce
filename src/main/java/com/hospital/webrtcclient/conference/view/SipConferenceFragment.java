package com.hospital.webrtcclient.conference.view;

import android.support.v4.app.Fragment;

/**
 * The tabbed home's "SIP call" tab: IndexActivity creates it and shows or hides it with the other
 * tabs, and asks nothing else of it.
 */
public class SipConferenceFragment extends Fragment {
}
