/*
 * Shows the conferences a hardware terminal can attend. The activity builds a titled list screen,
 * then passes the launching intent to a presenter that loads the terminal's account and its
 * conference list. The presenter reports back through the two listener callbacks, which fill the
 * header text and replace the list contents. Tapping a row hands that conference back to the
 * presenter to place a call, so the presenter supplies all data and the activity only renders it.
 */
package com.hospital.webrtcclient.conference.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.adapter.TerminalConferenceAdapter;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.RoomConfig;
import com.hospital.webrtcclient.conference.presenter.TerminalInfoPresenter;
import com.hospital.webrtcclient.conference.presenter.TerminalInfoPresenterImpl;
import com.hospital.webrtcclient.databinding.ConfListBinding;

import java.util.ArrayList;

public class HardwareTerminalInfoActivity extends CCIBaseActivity implements ConferenceListener {

  private TerminalConferenceAdapter adapter;
  private Context context;
  /**
   * The adapter holds this same list object, so onConferenceListLoaded changes it in place rather
   * than replacing it, and the adapter then sees the new rows.
   */
  private ArrayList<Conference> terminalList = new ArrayList();
  private TerminalInfoPresenter presenter;
  private static String TAG = "HardwareTerminalInfoActivity";
  private ConfListBinding binding;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CommonUtils.setupActivity(this);
    initViews();
    context = this;

    // initViews runs first so that the binding and adapter already exist for any callback; the
    // intent is read before the account and list loads are requested.
    presenter = new TerminalInfoPresenterImpl(this, context);
    presenter.initFromIntent(getIntent());
    presenter.loadTerminalAccount();
    presenter.loadTerminalList();
  }

  private void initViews() {

    binding = DataBindingUtil.setContentView(this, R.layout.activity_hardware_terminal_info);
    binding.titleBinding.titleText.setText(getResources().getString(R.string.str_terminal_attend));
    binding.titleBinding.root.setBackgroundColor(getResources().getColor(R.color.cci_1D2087));
    binding.titleBinding.titleText.setTextColor(getResources().getColor(R.color.white));
    binding.titleBinding.backImage.setImageDrawable(getResources().getDrawable(R.drawable.nav_back_wt));
    binding.titleBinding.backImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    binding.titleBinding.backText.setVisibility(View.GONE);

    adapter = new TerminalConferenceAdapter(this, terminalList);
    binding.confListView.setAdapter(adapter);
    adapter.setListener(new TerminalConferenceAdapter.OnTerminalClickListener() {
      @Override
      public void onItemClick(Conference c) {
        presenter.callTerminal(c);
      }
    });
    // Starts in the empty state, so the placeholder image and the no-conference text show until
    // the presenter delivers rows.
    updateEmptyState(terminalList);
  }

  /**
   * A size of zero hides the list view, shows the placeholder image and sets the no-conference
   * text; any size above zero does the reverse and shows the choose-a-conference prompt.
   */
  private void updateEmptyState(ArrayList<Conference> terminalList) {
    binding.noConfImage.setVisibility(terminalList.size() > 0 ? View.GONE : View.VISIBLE);
    binding.confListView.setVisibility(terminalList.size() > 0 ? View.VISIBLE : View.GONE);
    binding.hasConfText.setText(terminalList.size() > 0 ? getResources().getString(
        R.string.str_terminal_attend_conf_choose) : getResources().getString(R.string.str_no_going_conf));
  }

  @Override
  public void onConferenceUpdated(RoomConfig config) {
    binding.addressText.setText(config.getRoomCode());
    binding.terminalNameText.setText(config.getRoomName());
  }

  @Override
  public void onConferenceListLoaded(ArrayList<Conference> list) {
    // The empty state is judged from the incoming list, so it does not depend on the clear-and-add
    // below; clearing and then adding keeps the adapter's list object while swapping its contents.
    updateEmptyState(list);
    terminalList.clear();
    terminalList.addAll(list);
    adapter.notifyDataSetChanged();
  }
}
