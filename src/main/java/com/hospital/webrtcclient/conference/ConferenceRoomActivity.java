/*
 * Screen for picking conference rooms from a paged server list while keeping a separate list of
 * selected rooms in step. rooms holds the loaded pages and selectedRooms the picks. Rooms are
 * matched by the id stored in their password field, and the code sets each loaded room's selected
 * flag to follow its presence in selectedRooms. Pages load on create and again when scrolling
 * stops at the bottom. The selection can be seeded by the caller, replaced by the search screen,
 * extended by a newly created room, toggled in the room list or trimmed from the selected list,
 * and is returned on OK. refreshViews is the common step after each change: it updates the count
 * text and notifies both adapters.
 */
package com.hospital.webrtcclient.conference;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.adapter.ConferenceRoomAdapter;
import com.hospital.webrtcclient.conference.adapter.RoomSelectAdapter;
import com.hospital.webrtcclient.contact.SearchActivity;
import com.hospital.webrtcclient.myhomepage.FeedbackActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 选择会议室
 */
public class ConferenceRoomActivity extends CCIBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private RoomSelectAdapter conferenceAdapter;
    private ListView roomList;
    private ConferenceRoomAdapter selectedAdapter;
    private ListView selectedList;
    /**
     * Written by onScroll and read by onScrollStateChanged to decide whether to load the next
     * page.
     */
    private boolean atBottom;
    private TextView selectedCountText;
    private PopupWindow popupWindow;
    private TextView popupCountText;
    private ListView popupList;

    private ArrayList<ConferenceRoom> rooms = new ArrayList<ConferenceRoom>();
    private ArrayList<ConferenceRoom> selectedRooms = new ArrayList<ConferenceRoom>();

    /**
     * The next page to request; it starts at 1 and only grows.
     */
    private int currentPage = 1;
    /**
     * A placeholder limit until the first successful response recomputes it from the total.
     */
    private int maxPage = 100;
    /**
     * True only for the first load, which replaces rooms; once a bottom scroll triggers, later
     * pages are appended.
     */
    private boolean clearOnLoad = true;


    /**
     * Runs before initViews, so refreshViews finds the adapters and count text still null and its
     * null checks skip them; initViews shows the count afterwards.
     */
    private void readSelectedRooms() {
        //这里接收传递来的会议数据
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            //这里bundle接受list传过来的集合
            ArrayList<ConferenceRoom> temlist = (ArrayList<ConferenceRoom>) bundle.get(BroadcastConstants.EXTRA_CHOOSED_CONFERENCE_ROOM_BACK);
            // Incoming rooms are flagged selected before they join the selection, so the selected
            // list shows them as picked.
            if (temlist.size() > 0) {
                for (ConferenceRoom room : temlist) {
                    room.setSelected(true);
                }
                selectedRooms.addAll(temlist);

                refreshViews();
            }
        }
    }

    private void loadPage(int page) {
        // 请求后台获取数据
        ConferenceRoomListApi.getConferenceRoomList(page, "", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    JSONObject resultJson;
                    Boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        resultJson = jsonObject.getJSONObject("data");
                        //获取总页数
                        maxPage = (int) Math.ceil(resultJson.getInt("total") / 20.0f);
                        JSONArray array = resultJson.getJSONArray("rows");
                        // An empty rows array leaves rooms and the adapter untouched.
                        if (array.length() > 0) {
                            ConferenceRoom temp;
                            JSONObject obj;
                            ArrayList<ConferenceRoom> list = new ArrayList<ConferenceRoom>();

                            for (int i = 0; i < array.length(); ++i) {
                                temp = new ConferenceRoom();
                                obj = (JSONObject) array.get(i);
                                temp.setName(obj.getString("name"));
                                // The server id is kept in the password field, and every later
                                // match between rooms uses it.
                                temp.setPassword(obj.getString("id"));
                                // Restores the flag from the current selection, so pages loaded
                                // later show earlier picks.
                                syncSelectedState(temp);
                                list.add(temp);
                            }

                            // Only the first load replaces the list; later pages append.
                            if (clearOnLoad) {
                                rooms.clear();
                            }
                            rooms.addAll(list);
                            conferenceAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // The server's msg is shown when present. A missing msg key throws and
                        // ends in the catch below.
                        if (!CommonUtils.isEmpty(jsonObject.getString("msg"))) {
                            CommonUtils.showToast(getApplicationContext(), jsonObject.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged, so the list keeps what it had.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                if (!CommonUtils.isEmpty(message)) {
                    CommonUtils.showToast(getApplicationContext(), message);
                }
            }
        });
    }

    /**
     * The popup reuses the selected-list adapter, switched to detail mode, and refreshViews first
     * fills the popup's count text.
     */
    private void initPopup(View view) {
        popupCountText = ((TextView) view.findViewById(R.id.choosed_detail_text));
        refreshViews();

        popupList = (ListView) view.findViewById(R.id.choosed_conferenceroom_detail_list);
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


            }
        });
        selectedAdapter.setDetailMode(true);
        popupList.setAdapter(selectedAdapter);
    }

    /**
     * Dismisses only a popup that is currently showing; a null one is ignored.
     */
    private void dismissPopup(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Called after a room is deleted from the selection. The loaded room with the same id
     * (compared case-insensitively) gets the opposite of the deleted room's flag, so a removed
     * pick whose flag was true becomes unselected. With no match, only the adapter refreshes.
     */
    private void syncRoomSelection(ConferenceRoom room) {
        for (ConferenceRoom conferenceRoom : rooms) {
            if (room.getPassword().equalsIgnoreCase(conferenceRoom.getPassword())) {
                conferenceRoom.setSelected(!room.getSelected());
                break;
            }
        }
        conferenceAdapter.notifyDataSetChanged();
    }

    private void refreshViews() {

        updateSelectedCount();

        if (selectedAdapter != null) {
            selectedAdapter.notifyDataSetChanged();
        }

        if (conferenceAdapter != null) {
            conferenceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The flag is set true on the first id match, and set false for each non-match before it. An
     * empty selection skips the loop and leaves the flag as constructed.
     */
    private void syncSelectedState(ConferenceRoom room) {

        for (ConferenceRoom conferenceRoom :
                selectedRooms) {
            if (conferenceRoom.getPassword().equals(room.getPassword())) {
                room.setSelected(true);
                return;
            } else {
                room.setSelected(false);
            }
        }
    }

    /**
     * With 3 selected, the main text reads the label followed by "3:" and the popup text reads the
     * label followed by "3". With none selected, the main text resets to grey and any open popup
     * is closed.
     */
    private void updateSelectedCount() {
        if (selectedRooms.size() > 0) {
            if (selectedCountText != null) {
                selectedCountText.setText(getResources().getString(R.string.str_choosed) + selectedRooms.size() + ":");
                // 设置选中列表大小显示
                selectedCountText.setTextColor(getResources().getColor(R.color.cciblue));
            }

            if (popupCountText != null) {
                popupCountText.setText(getResources().getString(R.string.str_choosed) + selectedRooms.size());
                // 设置选中列表大小显示
                popupCountText.setTextColor(getResources().getColor(R.color.cciblue));
            }
        } else {
            if (selectedCountText != null) {
                selectedCountText.setText(getResources().getString(R.string.str_choosed) + ":");
                // 设置选中列表大小显示
                selectedCountText.setTextColor(getResources().getColor(R.color.ccitextgray9));
            }
            if (popupWindow != null) {
                dismissPopup(popupWindow);
            }
        }
    }

    private void loadCurrentPage() {
        loadPage(currentPage);
    }

    private void initViews() {
        ImageView backImg = (ImageView) findViewById(R.id.back_image);
        backImg.setOnClickListener(this);

        TextView backTxt = (TextView) findViewById(R.id.back_text);
        backTxt.setOnClickListener(this);

        TextView okTxt = (TextView) findViewById(R.id.ok_text);
        okTxt.setOnClickListener(this);
        LinearLayout searchLl = (LinearLayout) findViewById(R.id.search_linear);
        searchLl.setOnClickListener(this);
        TextView newTxt = (TextView) findViewById(R.id.new_text);
        newTxt.setOnClickListener(this);

        selectedCountText = (TextView) findViewById(R.id.choosed_text);

        updateSelectedCount();

        // 绑定选中列表
        selectedList = (ListView) findViewById(R.id.choosed_conferenceroom_list);
        // Tapping any row of the selected list opens the detail popup rather than acting on that
        // row.
        selectedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                showSelectedPopup();
            }
        });
        selectedAdapter = new ConferenceRoomAdapter(this, selectedRooms);
        selectedList.setAdapter(selectedAdapter);

        // 绑定会议室列表
        roomList = (ListView) findViewById(R.id.conferenceroom_list);
        roomList.setOnScrollListener(this);
        roomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Toggles a loaded room: a selected one is removed from the selection by id, and
                // an unselected one is added as the same object. Its flag is then flipped.
                ConferenceRoom temp = rooms.get(i);
                // 已选中的从已选中列表移除
                if (temp.getSelected()) {
                    for (ConferenceRoom item :
                            selectedRooms) {
                        if (temp.getPassword().equals(item.getPassword())) {
                            // The loop breaks right after remove, because continuing to iterate
                            // after removing from an ArrayList would throw
                            // ConcurrentModificationException.
                            selectedRooms.remove(item);
                            break;
                        }
                    }
                } else {
                    // 未选中的加入到已选中列表
                    selectedRooms.add(temp);
                }
                temp.setSelected(!temp.getSelected());
                refreshViews();
            }
        });
        conferenceAdapter = new RoomSelectAdapter(this, rooms);
        roomList.setAdapter(conferenceAdapter);

        // A deletion from the selected list removes the room, refreshes both lists, then clears
        // the flag on the matching loaded room.
        selectedAdapter.setDeleteListener(new ConferenceRoomAdapter.RoomDeleteListener() {
            @Override
            public void onDelete(ConferenceRoom room) {
                selectedRooms.remove(room);
                refreshViews();
                syncRoomSelection(room);
            }
        });
    }

    private void showSelectedPopup() {
        int width = getWindowManager().getDefaultDisplay().getWidth();

        // 弹出层
        LayoutInflater layoutInflater = getLayoutInflater();
        View popup = layoutInflater.inflate(R.layout.popup_choosed_room, null, false);

        // Full-screen and focusable, drawn over a translucent dark backdrop.
        popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 设置popup背景色
        ColorDrawable cd = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(cd);
        initPopup(popup);

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popup, Gravity.RIGHT, 0, 0);

        // 点击空白区域使得PopupWindow消失
        popup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch reaching the popup's root view closes it.
                dismissPopup(popupWindow);
                return false;
            }
        });
    }

    /**
     * Shares its request code with the search screen; onActivityResult tells the two apart by
     * result code.
     */
    private void openFeedback() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        intent.putExtra(FeedbackActivity.backTextKey, getResources().getString(R.string.str_conference_room_offline));
        startActivityForResult(intent, BroadcastConstants.REQUEST_PICK_ROOMS);
    }

    private void openSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("SEARCH_TYPE", "SEARCH_CONFERENCE_ROOM");
        intent.putExtra("SEARCH_HINT", R.string.str_search_conference_hint);
        // Passes the current selection so the search screen starts from it.
        intent.putExtra(BroadcastConstants.EXTRA_CHOOSED_CONFERENCE_ROOM, selectedRooms);
        startActivityForResult(intent, BroadcastConstants.REQUEST_PICK_ROOMS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, such as backing out, changes nothing.
        if (data == null) {
            return;
        }
        // 从选择会议室返回
        if (requestCode == BroadcastConstants.REQUEST_PICK_ROOMS) {
            // RESULT_ROOMS_PICKED is the search result and replaces the whole selection; RESULT_ROOM_ADDED adds one
            // newly created room. Any other result leaves everything unchanged.
            if (resultCode == BroadcastConstants.RESULT_ROOMS_PICKED) {
                // 从搜索页返回
                Bundle bundle = data.getExtras();
                // After the selection is replaced, every loaded room's flag is recomputed against
                // the new selection by id.
                ArrayList<ConferenceRoom> temlist = (ArrayList<ConferenceRoom>) bundle.get(BroadcastConstants.EXTRA_CHOOSED_CONFERENCE_ROOM);
                selectedRooms.clear();
                selectedRooms.addAll(temlist);

                for (ConferenceRoom room : rooms) {
                    room.setSelected(false);
                    for (ConferenceRoom roomItem : selectedRooms) {
                        if (room.getPassword().equals(roomItem.getPassword())) {
                            room.setSelected(true);
                            break;
                        }
                    }
                }
            } else if (resultCode == BroadcastConstants.RESULT_ROOM_ADDED) {
                // 从添加页返回 将会议室加入到选择列表
                Bundle bundle = data.getExtras();
                ConferenceRoom newRoom = (ConferenceRoom) bundle.get(BroadcastConstants.EXTRA_CHOOSED_CONFERENCE_ROOM_KEY);
                // Only the selection grows here; loaded rooms' flags are not recomputed.
                selectedRooms.add(newRoom);
            } else {
                return;
            }
            refreshViews();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_image:
            case R.id.back_text:
                this.finish();
                break;
            case R.id.ok_text:
                // 传回选中列表数据
                intent = new Intent();
                // The selection is returned with RESULT_MEETING_ROOMS under the same key that readSelectedRooms
                // reads.
                intent.putExtra(BroadcastConstants.EXTRA_CHOOSED_CONFERENCE_ROOM_BACK, selectedRooms);
                setResult(BroadcastConstants.RESULT_MEETING_ROOMS, intent);
                this.finish();
                break;
            case R.id.search_linear:
                openSearch();
                break;
            case R.id.new_text:
                openFeedback();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 全屏显示状态栏
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);

        // Order matters: readSelectedRooms fills the selection before initViews builds adapters
        // over it, and the first page loads last so syncSelectedState sees the selection.
        setContentView(R.layout.activity_conference_room);

        // 读取已选中的列表
        readSelectedRooms();
        // 初始化页面控件
        initViews();
        // 加载第一页
        loadCurrentPage();
    }

    /**
     * atBottom is true once the last item is visible. For example, first item 10 plus 8 visible
     * equals a total of 18. An empty list (0 + 0 == 0) also counts as at the bottom.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 判断滚动到底部
        atBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Loads only when scrolling settles with the list at the bottom.
        if (atBottom && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
            clearOnLoad = false;
            // Stops at maxPage: with a total of 45, pages 2 and 3 load, then no more.
            if (currentPage < maxPage) {
                Log.d("Page", "mPage  " + currentPage);
                Log.d("Page", "maxPage  " + maxPage);
                currentPage += 1;
                loadPage(currentPage);
            }
        }
    }

}
