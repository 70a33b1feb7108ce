package com.hospital.webrtcclient.contact;

import static com.hospital.webrtcclient.contact.FavoriteContactTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.PortalServer;

/** Personal contacts: added on the new-contact screen, listed, deleted. */
@RunWith(RobolectricTestRunner.class)
public class PersonalContactTest {

    @Before
    public void signIn() throws Exception {
        PortalServer.start();
        MyApplication.getInstance().getUserInfo().setEmail("1001");
        MyApplication.getInstance().getUserInfo().setMobile("s-1001");
    }

    static String personalContacts() throws Exception {
        final String[] names = new String[1];
        ContactApi.getPersonalContact("", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                StringBuilder text = new StringBuilder();
                JSONArray array = (JSONArray) result;
                for (int i = 0; i < array.length(); i++) {
                    text.append(array.optJSONObject(i).optString("name")).append(' ');
                }
                names[0] = text.toString().trim();
            }

            @Override
            public void onFailure(String message) {
                names[0] = "failed: " + message;
            }
        });
        until(() -> names[0] != null);
        return names[0];
    }

    static AddPersonalContactActivity add(String name, String email) {
        AddPersonalContactActivity add = Robolectric.buildActivity(AddPersonalContactActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.name_edit)).setText(name);
        ((EditText) add.findViewById(R.id.email_edit)).setText(email);
        add.findViewById(R.id.ok_text).performClick();
        return add;
    }

    @Test
    public void addPersonalContact() throws Exception {
        AddPersonalContactActivity add = add("孙医生", "sun@clinic.test");
        until(add::isFinishing);
        assertTrue(personalContacts().contains("孙医生"));
    }

    @Test
    public void addPersonalContactRefusesBadOrTakenEmail() throws Exception {
        AddPersonalContactActivity add = add("孙医生", "sun-at-clinic");
        assertEquals(add.getString(R.string.str_err_email), ShadowToast.getTextOfLatestToast());
        add = add("陈二", "chen@clinic.test");
        until(() -> "该邮箱已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertFalse(personalContacts().contains("陈二"));
    }
}
