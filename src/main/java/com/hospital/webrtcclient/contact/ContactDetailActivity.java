/*
 * Shows one contact passed in the intent and, for company contacts, lets the user favourite or
 * unfavourite it. onCreate fills the fields from the ContactDetail extra. Only when the contact is
 * not personal and has an id in getLocation, it loads the whole favourite list to find out whether
 * this contact is in it. The favourite text stays hidden until that load succeeds; each tap then
 * adds or removes the id through ContactApi, flips isFavorite on success and notifies the rest of
 * the app.
 */
package com.hospital.webrtcclient.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.AvatarColors;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.contact.model.ContactDetail;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系人详情: a contact's name, numbers, mail and department. A company contact can be added to or
 * removed from the favourites; the change is posted (ADD/REMOVE_FAVORITE_CONTACT) and broadcast
 * (ACTION_FAVORITE_CHANGE) so the favourite lists reload.
 */
public class ContactDetailActivity extends CCIBaseActivity implements View.OnClickListener {

    /**
     * Read from the intent in onCreate and never replaced; its location field holds the id used
     * for favourites and the avatar colour.
     */
    private ContactDetail contact;
    private TextView favoriteText;
    /**
     * Set true only by loadFavoriteState and flipped after each successful add or remove, so it
     * tracks the server only while those calls succeed.
     */
    private boolean isFavorite = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        // The extra must be present: without it contact is null and the getters below throw.
        contact = (ContactDetail) getIntent().getSerializableExtra(BroadcastConstants.EXTRA_KEY_CONTACT);
        boolean isPersonal = getIntent().getBooleanExtra(BroadcastConstants.EXTRA_IS_CONTACT_PERSONAL, false);

        findViewById(R.id.back_image).setOnClickListener(this);
        // The phone getter holds the display name, as addPersonalContact in ContactApi also maps
        // it.
        String name = contact.getPhone();
        TextView photoText = findViewById(R.id.tv_user_photo);
        photoText.setBackgroundResource(AvatarColors.getBackgroundRes(contact.getLocation()));
        // The avatar shows the name's last two characters, e.g. "ABCD" gives "CD"; a name shorter
        // than two is shown whole. A null name throws here.
        photoText.setText(name.length() >= 2 ? name.substring(name.length() - 2) : name);
        ((TextView) findViewById(R.id.contact_name_text)).setText(name);
        ((TextView) findViewById(R.id.contact_number_text)).setText(contact.getEmail());
        ((TextView) findViewById(R.id.contact_phone_text)).setText(contact.getDepartment());
        ((TextView) findViewById(R.id.contact_email_text)).setText(contact.getNickname());
        ((TextView) findViewById(R.id.contact_dept_text)).setText(contact.getHeadImage());
        ((TextView) findViewById(R.id.contact_position_text)).setText(contact.getPinyin());

        favoriteText = findViewById(R.id.favorite_text);
        favoriteText.setOnClickListener(this);
        // Only a company contact (one with an id that is not a personal contact) can be a favourite.
        favoriteText.setVisibility(View.GONE);
        // An empty id also skips the load, so the favourite text never appears for such a contact.
        if (!isPersonal && !CommonUtils.isEmpty(contact.getLocation())) {
            loadFavoriteState();
        }
    }

    private void loadFavoriteState() {
        // An empty search asks for every favourite; this contact is then matched by id in the
        // loop.
        ContactApi.getMyFavorites("", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The cast expects data to be the favourite list as an array.
                JSONArray favorites = (JSONArray) result;
                for (int i = 0; i < favorites.length(); i++) {
                    JSONObject favorite = favorites.optJSONObject(i);
                    // Null entries are skipped. The loop does not stop at a match, so a duplicate
                    // id just sets the flag again.
                    if (favorite != null && contact.getLocation().equals(favorite.optString("id"))) {
                        isFavorite = true;
                    }
                }
                // Called even when nothing matched, so the text then offers to add.
                showFavoriteState();
            }

            @Override
            public void onFailure(String message) {
                // On failure the favourite text stays hidden, so the user never toggles a state
                // that was not loaded; a blank msg shows no toast.
                if (!CommonUtils.isEmpty(message)) {
                    CommonUtils.showToast(getApplicationContext(), message);
                }
            }
        });
    }

    private void showFavoriteState() {
        favoriteText.setVisibility(View.VISIBLE);
        favoriteText.setText(isFavorite ? R.string.str_favorite_cancel : R.string.str_favorite_add);
    }

    private void toggleFavorite() {
        JSONArray ids = new JSONArray();
        // A one-element id array; send posts it as a JSON array body.
        ids.put(contact.getLocation());
        ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The flag flips only on success, so the event type below follows the new state:
                // after an add it is ADD_FAVORITE_CONTACT.
                isFavorite = !isFavorite;
                showFavoriteState();
                // result is data or msg from resultListener; toString covers either.
                CommonUtils.showToast(getApplicationContext(), result.toString());
                Event event = new Event();
                event.setType(isFavorite ? Event.EventType.ADD_FAVORITE_CONTACT : Event.EventType.REMOVE_FAVORITE_CONTACT);
                event.setContact(contact);
                EventBus.getDefault().post(event);
                // Both an EventBus event and a system broadcast go out, reaching listeners of
                // either kind.
                sendBroadcast(new Intent(BroadcastConstants.ACTION_FAVORITE_CHANGE));
            }

            @Override
            public void onFailure(String message) {
                if (!CommonUtils.isEmpty(message)) {
                    CommonUtils.showToast(getApplicationContext(), message);
                }
            }
        };
        // The flag before the tap chooses the call: a current favourite is deleted, anything else
        // is added.
        if (isFavorite) {
            ContactApi.deleteMyFavorites(ids, callback);
        } else {
            ContactApi.addMyFavorites(ids, callback);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.favorite_text:
                toggleFavorite();
                break;
        }
    }
}
