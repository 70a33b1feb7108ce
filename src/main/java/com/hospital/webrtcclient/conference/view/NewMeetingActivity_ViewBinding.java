/*
 * Wires the views of the new-meeting screen's layout into fields of a NewMeetingActivity and
 * routes clicks on sixteen of them to that activity's single onClick(View). The constructor looks
 * up each view by resource id inside source, casts it to the field's declared type and stores it
 * on target. Clickable views also get a debounced listener and are kept in a private field of this
 * binder. unbind reverses all of this: it clears the target's view fields, detaches every listener
 * it set and drops target. It must therefore run at most once per binding, after the constructor.
 */
package com.hospital.webrtcclient.conference.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.common.ui.MySlideAndDragListView;
import com.hospital.webrtcclient.common.ui.NotifyView;
import com.hospital.webrtcclient.common.ui.ToggleButton;

/**
 * T lets a subclass of NewMeetingActivity reuse this binder; every field it writes is assigned
 * directly from this class, so those fields must be visible to it rather than private on the
 * activity.
 */
public class NewMeetingActivity_ViewBinding<T extends NewMeetingActivity> implements Unbinder {
  /**
   * Set in the constructor and nulled as the last step of unbind; a null value is how unbind
   * detects that it has already run.
   */
  protected T target;

  /**
   * Each private View field below holds a view that was given a click listener, so that unbind can
   * detach it. Duration, start time, back, add attenders, agenda and offline room have no matching
   * field on the activity and are reachable only from here.
   */
  private View okTextView;

  private View recoderViewGroup;

  private View fifteenSmallViewGroup;

  private View thirtySmallViewGroup;

  private View oneHourSmallViewGroup;

  private View oneDaySmallViewGroup;

  private View twoDaySmallViewGroup;

  private View personalVmrRoomButton;

  private View automaticRecordingButton;

  private View checkInButton;

  private View durationRelative;

  private View startTimeRelative;

  private View backButton;

  private View addAttendersViewGroup;

  private View agendaButton;

  private View offlineRoomButton;

  /**
   * source must be a root that contains every id below, normally the activity's content view. A
   * missing id or a wrong view type makes ButterKnife's Utils throw IllegalStateException with the
   * quoted description, so binding fails at once instead of leaving a null field.
   */
  @UiThread
  public NewMeetingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // view is a scratch variable reused for each clickable view: the view is found once, cast into
    // the target field, saved privately and then given its listener.
    View view;
    // findRequiredViewAsType combines lookup and cast; it is used for views that need a field and
    // no listener.
    target.meetingTitle_edit = Utils.findRequiredViewAsType(source, R.id.meeting_title_edit, "field 'meetingTitle_edit'", EditText.class);
    target.meetingStart_text = Utils.findRequiredViewAsType(source, R.id.meeting_start_text, "field 'meetingStart_text'", TextView.class);
    target.duration_text = Utils.findRequiredViewAsType(source, R.id.meeting_duration_text, "field 'duration_text'", TextView.class);
    target.type_text =Utils.findRequiredViewAsType(source, R.id.type_text, "field 'type_text'", TextView.class);
    // Clickable views are first found untyped because the same View object is needed for both the
    // typed field and the listener; castView then checks that it is a TextView.
    view = Utils.findRequiredView(source, R.id.new_meeting_ok_text, "field 'ok_text' and method 'onClick'");
    target.ok_text = Utils.castView(view, R.id.new_meeting_ok_text, "field 'ok_text'", TextView.class);
    okTextView = view;
    // DebouncingOnClickListener drops further clicks from any such listener until the main thread
    // has handled the first, so a quick double tap on OK reaches onClick once. doClick only
    // forwards the click, and the activity tells the buttons apart by v's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.startTimeItem_relative = Utils.findRequiredViewAsType(source, R.id.starttime_item_relative, "field 'startTimeItem_relative'", RelativeLayout.class);
    // recoder_viewgroup is stored on the activity as a plain View, so no cast step is needed.
    view = Utils.findRequiredView(source, R.id.recoder_viewgroup, "field 'recoder_viewgroup' and method 'onClick'");
    target.recoder_viewgroup = view;
    recoderViewGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.recoder_text = Utils.findRequiredViewAsType(source, R.id.recoder_text, "field 'recoder_text'", TextView.class);
    target.warn_image = Utils.findRequiredViewAsType(source, R.id.warn_image, "field 'warn_image'", ImageView.class);
    target.participant_num_text = Utils.findRequiredViewAsType(source, R.id.participant_num_text, "field 'participant_num_text'", TextView.class);
    target.agenda = Utils.findRequiredViewAsType(source, R.id.agenda, "field 'agenda'", TextView.class);
    // This field is a plain View, so findRequiredView is enough here.
    target.video_meeting_more_view = Utils.findRequiredView(source, R.id.video_meeting_more_view, "field 'video_meeting_more_view'");
    target.video_conf_btn = Utils.findRequiredViewAsType(source, R.id.video_conf_btn, "field 'video_conf_btn'", ToggleButton.class);
    // person_list is found under attender_listview; here field names need not match ids
    // (duration_text comes from meeting_duration_text in the same way).
    target.person_list = Utils.findRequiredViewAsType(source, R.id.attender_listview, "field 'person_list'", MySlideAndDragListView.class);
    target.offline_room_listview = Utils.findRequiredViewAsType(source, R.id.offline_room_listview, "field 'offline_room_listview'", MySlideAndDragListView.class);
    target.fifteen_small_text = Utils.findRequiredViewAsType(source, R.id.fifteen_small_text, "field 'fifteen_small_text'", TextView.class);
    target.thirty_small_text = Utils.findRequiredViewAsType(source, R.id.thirty_small_text, "field 'thirty_small_text'", TextView.class);
    target.onehour_small_text = Utils.findRequiredViewAsType(source, R.id.onehour_small_text, "field 'onehour_small_text'", TextView.class);
    target.oneday_small_text = Utils.findRequiredViewAsType(source, R.id.oneday_small_text, "field 'oneday_small_text'", TextView.class);
    target.twoday_small_text = Utils.findRequiredViewAsType(source, R.id.twoday_small_text, "field 'twoday_small_text'", TextView.class);
    // Each of the five small duration choices, from fifteen to twoday, gets a listener. Their
    // matching large_viewgroup views, bound further down, only get fields, so clicks on those are
    // not routed to onClick.
    view = Utils.findRequiredView(source, R.id.fifteen_small_viewgroup, "field 'fifteen_small_btn' and method 'onClick'");
    target.fifteen_small_btn = view;
    fifteenSmallViewGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.thirty_small_viewgroup, "field 'thirty_small_btn' and method 'onClick'");
    target.thirty_small_btn = view;
    thirtySmallViewGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.onehour_small_viewgroup, "field 'onehour_small_btn' and method 'onClick'");
    target.onehour_small_btn = view;
    oneHourSmallViewGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.oneday_small_viewgroup, "field 'oneday_small_btn' and method 'onClick'");
    target.oneday_small_btn = view;
    oneDaySmallViewGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.twoday_small_viewgroup, "field 'twoday_small_btn' and method 'onClick'");
    target.twoday_small_btn = view;
    twoDaySmallViewGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Fields only, with no listeners: unbind clears these on the activity but has nothing to
    // detach for them.
    target.fifteen_large_btn = Utils.findRequiredView(source, R.id.fifteen_large_viewgroup, "field 'fifteen_large_btn'");
    target.thirty_large_btn = Utils.findRequiredView(source, R.id.thirty_large_viewgroup, "field 'thirty_large_btn'");
    target.onehour_large_btn = Utils.findRequiredView(source, R.id.onehour_large_viewgroup, "field 'onehour_large_btn'");
    target.oneday_large_btn = Utils.findRequiredView(source, R.id.oneday_large_viewgroup, "field 'oneday_large_btn'");
    target.twoday_large_btn = Utils.findRequiredView(source, R.id.twoday_large_viewgroup, "field 'twoday_large_btn'");
    target.mcpin_viewgroup = Utils.findRequiredViewAsType(source, R.id.mcpin_viewgroup, "field 'mcpin_viewgroup'", ViewGroup.class);
    target.guestpin_viewgroup = Utils.findRequiredViewAsType(source, R.id.guestpin_viewgroup, "field 'guestpin_viewgroup'", ViewGroup.class);
    // personal_vmr_room_btn, automatic_recording_btn and check_in_btn are ToggleButtons that also
    // route clicks to onClick. remind__btn, automatic_call_btn, confstart_type_btn and
    // video_conf_btn are bound without a listener.
    view = Utils.findRequiredView(source, R.id.personal_vmr_room_btn, "field 'personal_vmr_room_btn' and method 'onClick'");
    target.personal_vmr_room_btn = Utils.castView(view, R.id.personal_vmr_room_btn, "field 'personal_vmr_room_btn'", ToggleButton.class);
    personalVmrRoomButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.remind__btn = Utils.findRequiredViewAsType(source, R.id.remind__btn, "field 'remind__btn'", ToggleButton.class);
    view = Utils.findRequiredView(source, R.id.automatic_recording_btn, "field 'automatic_recording_btn' and method 'onClick'");
    target.automatic_recording_btn = Utils.castView(view, R.id.automatic_recording_btn, "field 'automatic_recording_btn'", ToggleButton.class);
    automaticRecordingButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.remind_relative = Utils.findRequiredViewAsType(source, R.id.remind_relative, "field 'remind_relative'", ViewGroup.class);
    target.guestPin_edit = Utils.findRequiredViewAsType(source, R.id.guestPin_edit, "field 'guestPin_edit'", ClearEditText.class);
    target.pin_edit = Utils.findRequiredViewAsType(source, R.id.pin_edit, "field 'pin_edit'", ClearEditText.class);
    target.automatic_call_btn = Utils.findRequiredViewAsType(source, R.id.automatic_call_btn, "field 'automatic_call_btn'", ToggleButton.class);
    target.confstart_type_btn = Utils.findRequiredViewAsType(source, R.id.confstart_type_btn, "field 'confstart_type_btn'", ToggleButton.class);
    target.personal_vmr_room_relative = Utils.findRequiredView(source, R.id.personal_vmr_room_relative, "field 'personal_vmr_room_relative'");
    target.v_notifyview = Utils.findRequiredViewAsType(source, R.id.v_notifyview, "field 'v_notifyview'", NotifyView.class);
    view = Utils.findRequiredView(source, R.id.check_in_btn, "field 'check_in_btn' and method 'onClick'");
    target.check_in_btn = Utils.castView(view, R.id.check_in_btn, "field 'check_in_btn'", ToggleButton.class);
    checkInButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // From here on, views are bound only for their click. The description names just the method,
    // no activity field is written, and the private field is the only reference kept.
    view = Utils.findRequiredView(source, R.id.duration_relative, "method 'onClick'");
    durationRelative = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.starttime_relative, "method 'onClick'");
    startTimeRelative = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onClick'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_attenders_viewgroup, "method 'onClick'");
    addAttendersViewGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.agenda_button, "method 'onClick'");
    agendaButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.offline_room_button, "method 'onClick'");
    offlineRoomButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local lets the fields be cleared through it while this.target stays set until
    // the last step.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing each view field lets the activity drop its references to views that are no longer
    // shown.
    target.meetingTitle_edit = null;
    target.meetingStart_text = null;
    target.duration_text = null;
    target.type_text = null;
    target.ok_text = null;
    target.startTimeItem_relative = null;
    target.recoder_viewgroup = null;
    target.recoder_text = null;
    target.warn_image = null;
    target.participant_num_text = null;
    target.agenda = null;
    target.video_meeting_more_view = null;
    target.video_conf_btn = null;
    target.person_list = null;
    target.offline_room_listview = null;
    target.fifteen_small_text = null;
    target.thirty_small_text = null;
    target.onehour_small_text = null;
    target.oneday_small_text = null;
    target.twoday_small_text = null;
    target.fifteen_small_btn = null;
    target.thirty_small_btn = null;
    target.onehour_small_btn = null;
    target.oneday_small_btn = null;
    target.twoday_small_btn = null;
    target.fifteen_large_btn = null;
    target.thirty_large_btn = null;
    target.onehour_large_btn = null;
    target.oneday_large_btn = null;
    target.twoday_large_btn = null;
    target.mcpin_viewgroup = null;
    target.guestpin_viewgroup = null;
    target.personal_vmr_room_btn = null;
    target.remind__btn = null;
    target.automatic_recording_btn = null;
    target.remind_relative = null;
    target.guestPin_edit = null;
    target.pin_edit = null;
    target.automatic_call_btn = null;
    target.confstart_type_btn = null;
    target.personal_vmr_room_relative = null;
    target.v_notifyview = null;
    target.check_in_btn = null;

    // Listeners are detached through the private fields because several of these views have no
    // activity field left to reach them by. Each anonymous listener also captures target, so
    // leaving it attached would keep the activity reachable from the view.
    okTextView.setOnClickListener(null);
    okTextView = null;
    recoderViewGroup.setOnClickListener(null);
    recoderViewGroup = null;
    fifteenSmallViewGroup.setOnClickListener(null);
    fifteenSmallViewGroup = null;
    thirtySmallViewGroup.setOnClickListener(null);
    thirtySmallViewGroup = null;
    oneHourSmallViewGroup.setOnClickListener(null);
    oneHourSmallViewGroup = null;
    oneDaySmallViewGroup.setOnClickListener(null);
    oneDaySmallViewGroup = null;
    twoDaySmallViewGroup.setOnClickListener(null);
    twoDaySmallViewGroup = null;
    personalVmrRoomButton.setOnClickListener(null);
    personalVmrRoomButton = null;
    automaticRecordingButton.setOnClickListener(null);
    automaticRecordingButton = null;
    checkInButton.setOnClickListener(null);
    checkInButton = null;
    durationRelative.setOnClickListener(null);
    durationRelative = null;
    startTimeRelative.setOnClickListener(null);
    startTimeRelative = null;
    backButton.setOnClickListener(null);
    backButton = null;
    addAttendersViewGroup.setOnClickListener(null);
    addAttendersViewGroup = null;
    agendaButton.setOnClickListener(null);
    agendaButton = null;
    offlineRoomButton.setOnClickListener(null);
    offlineRoomButton = null;

    // This is done last, so an exception thrown above leaves target set. Once it is null, a later
    // unbind hits the IllegalStateException check.
    this.target = null;
  }
}
