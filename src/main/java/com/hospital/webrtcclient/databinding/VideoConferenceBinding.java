/*
 * Holds references to the views of a video-conference screen. These include a zoomable video area
 * with a GLSurfaceView, side bars with edit, chat, speak, speak-control and record controls,
 * fangda and suoxiao controls, a new-message list, and an indictor layout with left and right
 * arrows. The portrait and landscape bottom panels arrive as their own binding objects, while the
 * two top views stay plain Views. A ConferenceView can be stored through variable id 6. b(), c()
 * and invalidateAll() each pass through to both panel bindings, so this binding's pending state
 * includes theirs.
 */
package com.hospital.webrtcclient.databinding;

import android.opengl.GLSurfaceView;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.common.ui.ZoomLayout;
import com.hospital.webrtcclient.conference.presenter.ConferenceView;

public class VideoConferenceBinding extends android.b.j {

    /**
     * Has 46 slots; index 1 is registered with two included layouts in the static block.
     */
    private static final android.b.j.b_2 BINDINGS;
    
    private static final SparseIntArray VIEW_IDS;
    public final RelativeLayout fullRelative;
    public final RelativeLayout chatRelative;
    public final TextView chatText;
    public final ImageView editImage;
    public final RelativeLayout editRelative;
    public final TextView editText;
    public final ImageView fangdaPstImage;
    public final RelativeLayout fangdaPstRelative;
    public final ImageView fangdaVideoImage;
    public final RelativeLayout fangdaVideoRelative;
    public final RelativeLayout indictorLayout;
    public final ImageView ivRecord;
    public final ImageView ivRing;
    @Nullable
    public final LandscapePanelBinding bottomLandLayout;
    @Nullable
    public final PortraitPanelBinding bottomPortLayout;
    @Nullable
    public final View topLandView;
    @Nullable
    public final View topPortView;
    public final ImageView leftImage;
    public final TextView leftText;
    public final RelativeLayout mainRelative;
    private final RelativeLayout rootLayout;
    public final ImageView msgDotImage;
    public final ImageView msgImage;
    public final ListView newMsgList;
    public final ImageView pstImage;
    public final ImageView pstPortImage;
    public final RelativeLayout recordRelative;
    public final TextView recordText;
    public final RelativeLayout recorvimgGroup;
    public final ImageView rightImage;
    public final TextView rightText;
    public final LinearLayout sidebarRelativeLeft;
    public final RelativeLayout sidebarRelativeRight;
    public final ImageView speakControlImage;
    public final RelativeLayout speakControlRelative;
    public final TextView speakControlText;
    public final ImageView speakImage;
    public final TextView speakNumText;
    public final RelativeLayout speakRelative;
    public final TextView speakText;
    public final ImageView suoxiaoPstImage;
    public final RelativeLayout suoxiaoPstRelative;
    public final RelativeLayout videoLayout;
    private long dirtyFlags;

    @Nullable
    private ConferenceView viewModel;

    static
    {
        BINDINGS = new android.b.j.b_2(46);
        // Registers under index 1 the names layout_video_bottom_port and layout_video_bottom_land,
        // with slots 4 and 5 and their layout resources. The constructor then reads slot 4 as the
        // PortraitPanelBinding and slot 5 as the LandscapePanelBinding, so the order of these
        // arrays must stay aligned with those casts.
        BINDINGS.a(1, new String[] {
            "layout_video_bottom_port", "layout_video_bottom_land"
        }, new int[] {
            4, 5
        }, new int[] {
            com.hospital.webrtcclient.R.layout.layout_video_bottom_port, com.hospital.webrtcclient.R.layout.layout_video_bottom_land
        });
        // Places the remaining views: slots 2 and 3 hold the top views and slots 6 to 45 hold the
        // rest, e.g. R.id.videoSurfaceView goes to slot 11, which is read as videoSurfaceView.
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.layout_video_top_land, 2);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.layout_video_top_port, 3);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.video_layout, 6);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.video_zoomlayout, 7);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.video_relative, 8);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.main_relative, 9);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.pst_image, 10);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.videoSurfaceView, 11);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.sidebar_relative_right, 12);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.edit_relative, 13);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.edit_img, 14);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.edit_text, 15);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.sidebar_relative_left, 16);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.chat_relative, 17);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.msg_image, 18);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.chat_text, 19);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.msg_dot_img, 20);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.speak_relative, 21);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.speak_image, 22);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.speak_text, 23);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.speak_control_relative, 24);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.speak_control_image, 25);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.speak_control_text, 26);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.speak_num_text, 27);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.record_relative, 28);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.recorvimg_group, 29);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.iv_ring, 30);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.iv_record, 31);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.record_text, 32);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.fangda_video_relative, 33);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.fangda_video_image, 34);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.pst_port_image, 35);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.fangda_pst_relative, 36);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.fangda_pst_image, 37);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.newmsg_list, 38);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.indictor_layout, 39);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.left_text, 40);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.left_image, 41);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.right_image, 42);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.right_text, 43);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.suoxiao_pst_relative, 44);
        VIEW_IDS.put(com.hospital.webrtcclient.R.id.suoxiao_pst_image, 45);
    }

    /**
     * Passes 2 to the base constructor, where the other bindings here pass 0. The final fields
     * declared after the constructor (videoRelative, videoSurfaceView, videoZoomLayout) must still
     * be assigned before it ends.
     */
    public VideoConferenceBinding(@NonNull android.b.e bindingComponent, View view)
    {
        super(bindingComponent, view, 2);
        dirtyFlags = -1L;
        // Slot 0 is the root, slot 1 is the fullRelative container, slots 4 and 5 are the panel
        // bindings, and VIEW_IDS supplies the other slots.
        Object bindings[] = a(bindingComponent, view, 46, BINDINGS, VIEW_IDS);
        fullRelative = (RelativeLayout)bindings[1];
        // Only the two outer containers, slots 1 and 0, have their tags cleared; every other view
        // keeps its tag.
        fullRelative.setTag(null);
        chatRelative = (RelativeLayout)bindings[17];
        chatText = (TextView)bindings[19];
        editImage = (ImageView)bindings[14];
        editRelative = (RelativeLayout)bindings[13];
        editText = (TextView)bindings[15];
        fangdaPstImage = (ImageView)bindings[37];
        fangdaPstRelative = (RelativeLayout)bindings[36];
        fangdaVideoImage = (ImageView)bindings[34];
        fangdaVideoRelative = (RelativeLayout)bindings[33];
        indictorLayout = (RelativeLayout)bindings[39];
        ivRecord = (ImageView)bindings[31];
        ivRing = (ImageView)bindings[30];
        bottomLandLayout = (LandscapePanelBinding)bindings[5];
        // Each panel binding goes to the base b(...) as soon as it is read; each cast relies on
        // the slot holding the binding type that the BINDINGS entry set up.
        b(bottomLandLayout);
        bottomPortLayout = (PortraitPanelBinding)bindings[4];
        b(bottomPortLayout);
        // The top slots are read as plain Views with no binding object of their own.
        topLandView = (View)bindings[2];
        topPortView = (View)bindings[3];
        leftImage = (ImageView)bindings[41];
        leftText = (TextView)bindings[40];
        mainRelative = (RelativeLayout)bindings[9];
        rootLayout = (RelativeLayout)bindings[0];
        rootLayout.setTag(null);
        msgDotImage = (ImageView)bindings[20];
        msgImage = (ImageView)bindings[18];
        newMsgList = (ListView)bindings[38];
        pstImage = (ImageView)bindings[10];
        pstPortImage = (ImageView)bindings[35];
        recordRelative = (RelativeLayout)bindings[28];
        recordText = (TextView)bindings[32];
        recorvimgGroup = (RelativeLayout)bindings[29];
        rightImage = (ImageView)bindings[42];
        rightText = (TextView)bindings[43];
        sidebarRelativeLeft = (LinearLayout)bindings[16];
        sidebarRelativeRight = (RelativeLayout)bindings[12];
        speakControlImage = (ImageView)bindings[25];
        speakControlRelative = (RelativeLayout)bindings[24];
        speakControlText = (TextView)bindings[26];
        speakImage = (ImageView)bindings[22];
        speakNumText = (TextView)bindings[27];
        speakRelative = (RelativeLayout)bindings[21];
        speakText = (TextView)bindings[23];
        suoxiaoPstImage = (ImageView)bindings[45];
        suoxiaoPstRelative = (RelativeLayout)bindings[44];
        videoLayout = (RelativeLayout)bindings[6];
        videoRelative = (RelativeLayout)bindings[8];
        videoSurfaceView = (GLSurfaceView)bindings[11];
        videoZoomLayout = (ZoomLayout)bindings[7];
        a(view);
        // Sets the flags to 8 and invalidates both panels before the first pass.
        invalidateAll();
    }

    public final RelativeLayout videoRelative;
    public final GLSurfaceView videoSurfaceView;
    @NonNull
    public final ZoomLayout videoZoomLayout;
    /**
     * Only stores the view model: it raises no dirty bit, calls no base method, and b() reads it
     * nowhere.
     */
    public void setViewModel(@Nullable ConferenceView conferenceView)
    {
        viewModel = conferenceView;
    }

    /**
     * Id 6 stores a ConferenceView and returns true; any other id returns false. A value of
     * another type for id 6 throws ClassCastException.
     */
    public boolean a(int i, Object obj)
    {
        if (6 == i)
        {
            setViewModel((ConferenceView)obj);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Clears its own flags but updates none of its own views from them. Each pass then hands the
     * portrait panel and then the landscape panel to the base a(...), whatever bits were set.
     */
    protected void b()
    {
        long l;
        synchronized (this)
        {
            l = dirtyFlags;
            dirtyFlags = 0L;
        }
        a(bottomPortLayout);
        a(bottomLandLayout);
    }

    /**
     * Returns true if this binding has bits pending; otherwise it asks the portrait panel and then
     * the landscape panel, and stops at the first true. Both panel fields are dereferenced, so
     * both must be non-null at this point.
     */
    public boolean c()
    {
        synchronized (this)
        {
            if (dirtyFlags != 0L)
            {
                return true;
            }
        }
        if (bottomPortLayout.c())
        {
            return true;
        }
        return bottomLandLayout.c();
    }

    /**
     * Worked: after construction its own flags are 8 and each panel has been invalidated too, so
     * c() is true. b() clears the 8, but c() stays true while either panel reports pending work.
     * Its own flags and both panels are marked before the base e() is called.
     */
    public void invalidateAll()
    {
        synchronized (this)
        {
            dirtyFlags = 8L;
        }
        bottomPortLayout.invalidateAll();
        bottomLandLayout.invalidateAll();
        e();
    }

}
