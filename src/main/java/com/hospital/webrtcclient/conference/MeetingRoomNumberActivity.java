/*
 * Lists the terminals that can be called, fetched page by page through P2pApi.getP2pTerminalList.
 * Each response's "rows" are parsed into ConferenceInfo objects with a name and an account. They
 * are appended to rooms, a list the adapter shares by reference. The first response replaces the
 * list, and later responses add to it when a scroll comes to rest at the bottom, until the page
 * count taken from "total" runs out. Tapping a row returns that room to the caller under
 * RESULT_CODE_MEETING_ROOM and closes the screen.
 */
package com.hospital.webrtcclient.conference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingRoomNumberActivity extends CCIBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    private ListView listView;
    private MeetingRoomAdapter adapter;
    /**
     * The same list object is handed to MeetingRoomAdapter. Changes to it are followed by
     * notifyDataSetChanged so the list view sees them.
     */
    private ArrayList<ConferenceInfo> rooms = new ArrayList<>();

    /**
     * Next page to request, counting from 1. It goes up when a request is sent, not when it
     * succeeds, so a failed page is not asked for again.
     */
    private int page = 1;
    /**
     * A placeholder limit of 100 until the first response replaces it with the real page count.
     */
    private int maxPage = 100;
    /**
     * True only for the first load, so that response clears the list. The first bottom scroll sets
     * it to false, so later pages append.
     */
    private boolean isRefresh = true;
    private boolean isAtBottom;

    private void initViews() {

        ImageView backImage = (ImageView) findViewById(R.id.back_image);
        backImage.setOnClickListener(this);

        TextView backText = (TextView) findViewById(R.id.back_text);
        backText.setOnClickListener(this);

        TextView okText = (TextView) findViewById(R.id.ok_text);
        okText.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.meetingroom_list);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes rooms directly, since the adapter shows the same list with no
                // header rows.
                ConferenceInfo room = rooms.get(position);
                Intent intent = new Intent();
                intent.putExtra(BroadcastConstants.EXTRA_MEETING_ROOM, room);
                setResult(BroadcastConstants.RESULT_CODE_MEETING_ROOM, intent);
                finish();
            }
        });
        adapter = new MeetingRoomAdapter(this, rooms);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
            case R.id.back_text:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room_number);

        initViews();

        loadNextPage();
    }

    private void loadNextPage() {
        // Post-increment: the first call requests page 1 and leaves page at 2.
        loadPage(page++);
    }

    private void loadPage(int p) {
        P2pApi.getP2pTerminalList(p, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    JSONObject rootJson = new JSONObject(obj.toString());
                    // Page count assumes 10 rows per page. A total of 25 gives 2.5, which ceil
                    // raises to 3. A total of 0 gives 0, so no further pages are requested.
                    float maxPageNumber = rootJson.getInt("total") / 10f;
                    maxPage = (int) Math.ceil(maxPageNumber);
                    JSONArray JsonArray = rootJson.getJSONArray("rows");
                    // An empty "rows" array leaves the list and the display unchanged, even on the
                    // first load.
                    if (JsonArray.length() > 0) {
                        ArrayList<ConferenceInfo> temp = new ArrayList<>();
                        for (int i = 0; i < JsonArray.length(); i++) {
                            JSONObject retobj = (JSONObject) JsonArray.get(i);
                            ConferenceInfo room = new ConferenceInfo();
                            room.setName(retobj.getString("name"));
                            room.setAccount(retobj.getString("account"));
                            temp.add(room);
                        }
                        if (isRefresh) {
                            rooms.clear();
                        }
                        rooms.addAll(temp);
                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                if (!CommonUtils.isEmpty(s)) {
                    CommonUtils.showToast(getApplicationContext(), s);
                }
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last item is on screen. An empty list also counts as the bottom, since 0 +
        // 0 equals 0.
        isAtBottom = (firstVisibleItem + visibleItemCount) == totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A scrollState of 0 is the idle state, so a page is requested only when scrolling stops
        // at the bottom. With maxPage 3, pages 2 and 3 are requested on successive stops, and
        // after that page is 4 and no more requests are sent.
        if (isAtBottom && scrollState == 0) {
            isRefresh = false;
            if (page <= maxPage) {
                Log.d("Page", "mPage  " + page);
                Log.d("Page", "maxPage  " + maxPage);
                loadPage(page++);
            }
        }
    }

    private class MeetingRoomAdapter extends BaseAdapter {

        private Context context;
        private List<ConferenceInfo> rooms;

        public MeetingRoomAdapter(Context context, List<ConferenceInfo> rooms) {
            this.context = context;
            this.rooms = rooms;
        }

        @Override
        public int getCount() {
            // Guards a null list. Given the list passed in here, that case only arises if the
            // adapter is built with null.
            if (rooms == null) {
                return 0;
            }
            return rooms.size();
        }

        @Override
        public Object getItem(int position) {
            return rooms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row and its holder, which is stored in the view's tag. A new row is
         * inflated only when there is nothing to reuse, and either way the name is filled in from
         * the room at that position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View thisView;
            RoomViewHolder vh;
            if (convertView == null) {
                thisView = LayoutInflater.from(context).inflate(R.layout.item_meeting_room, parent, false);
                vh = new RoomViewHolder();
                vh.nameText = (TextView) thisView.findViewById(R.id.meetingroom_name_text);
                thisView.setTag(vh);
            } else {
                thisView = convertView;
                vh = (RoomViewHolder) thisView.getTag();
            }
            ConferenceInfo room = (ConferenceInfo) getItem(position);
            vh.nameText.setText(room.getName());
            return thisView;
        }

        private final class RoomViewHolder {
            public TextView nameText;
        }
    }
}
