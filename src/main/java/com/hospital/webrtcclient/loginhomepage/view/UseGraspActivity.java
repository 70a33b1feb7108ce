package com.hospital.webrtcclient.loginhomepage.view;

/**
 * The how-to-use guide under its older name (chosen by CommonUtils.useNewGrasp): the same pages
 * as NewUseGraspActivity.
 */
public class UseGraspActivity extends NewUseGraspActivity {
}
