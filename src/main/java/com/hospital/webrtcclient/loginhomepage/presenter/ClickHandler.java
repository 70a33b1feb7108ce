/*
 * Contract through which a view hands a tapped View to its handler.
 */
package com.hospital.webrtcclient.loginhomepage.presenter;

import android.view.View;

public interface ClickHandler {

    void onClick(View v);

}
