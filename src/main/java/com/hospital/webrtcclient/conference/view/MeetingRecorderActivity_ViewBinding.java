/*
 * Connects MeetingRecorderActivity to its layout. The constructor finds the participant list and
 * two click targets in the source view, assigns the list to the activity field, and routes item
 * clicks to onItemClick and debounced clicks to onClick. It keeps each view reference so unbind
 * can detach every listener and clear the field.
 */
package com.hospital.webrtcclient.conference.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hospital.webrtcclient.R;

public class MeetingRecorderActivity_ViewBinding<T extends MeetingRecorderActivity> implements Unbinder {
  protected T target;

  private View participantListView;

  private View backButtonView;

  private View contactImgView;

  @UiThread
  public MeetingRecorderActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and the description string names the field and
    // method that needed it.
    view = Utils.findRequiredView(source, R.id.participant_listview, "field 'participant_listview' and method 'onItemClick'");
    // castView checks that the found view really is a ListView before it is assigned.
    target.participant_listview = Utils.castView(view, R.id.participant_listview, "field 'participant_listview'", ListView.class);
    participantListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(parent, itemView, position, id);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onClick'");
    backButtonView = view;
    // The debouncing listener drops repeat clicks that arrive in quick succession before
    // forwarding to onClick. The back button and the contact image share this behaviour.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_img, "method 'onClick'");
    contactImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.participant_listview = null;

    ((AdapterView<?>) participantListView).setOnItemClickListener(null);
    participantListView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    contactImgView.setOnClickListener(null);
    contactImgView = null;

    // The target is cleared last, which is what makes any later unbind call fail the check above.
    this.target = null;
  }
}
