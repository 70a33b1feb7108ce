/*
 * Walks registration from the guide screen's register link, using PortalServer and the codes
 * recorded by LoginCalls. The happy path goes from RegisterActivity to PerfectInfoActivity to
 * RegisterSuccessActivity; each screen is built from the intent the previous one started, so
 * extras travel as they would in the app. The checks read the portal's user record for the new
 * phone number and the signed-in user info. The error test covers an already registered number, a
 * badly formed password, a wrong code, the customer-contact dialog and the back image.
 */
package com.hospital.webrtcclient.loginhomepage;

import static com.hospital.webrtcclient.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.loginhomepage.view.MeetingGuideActivity;
import com.hospital.webrtcclient.loginhomepage.view.NewIndexActivity;
import com.hospital.webrtcclient.loginhomepage.view.RegisterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LoginCalls;
import standin.PortalServer;

/** From the guide screen: register → complete the info → the registered screen, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the activity has started another, then takes that intent off the queue, so a
     * later call only sees newer intents.
     */
    private static Intent next(android.app.Activity a) throws Exception {
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The guide screen's "register now". */
    private static RegisterActivity open() throws Exception {
        // The portal server is started before any screen, so the register screen's requests have
        // somewhere to go.
        PortalServer.start();
        MeetingGuideActivity guide = Robolectric.buildActivity(MeetingGuideActivity.class).setup().get();
        click(guide.findViewById(R.id.register_now_text));
        return (RegisterActivity) HomeTestSupport.startNext(guide);
    }

    @Test
    public void register() throws Exception {
        RegisterActivity register = open();
        PortalServer portal = PortalServer.get();
        register.phone_number_edit.setText("13900000009");
        // The code button is not usable right after typing; the test waits for it to become
        // enabled.
        await(() -> register.check_code_button.isEnabled());
        click(register.check_code_button);
        await(() -> LoginCalls.code("13900000009") != null);
        register.validate_code_edit.setText(LoginCalls.code("13900000009"));
        register.password_edit.setText("Newuser123");
        // With a number, the sent code and a password in the right format, next is already enabled
        // without waiting.
        assertTrue(register.next_btn.isEnabled());
        click(register.next_btn);
        // Registering starts PerfectInfoActivity and closes the register screen. The signed-in
        // user info then holds the new user's portal id in its email field.
        Intent perfect = next(register);
        assertEquals(PerfectInfoActivity.class.getName(), perfect.getComponent().getClassName());
        assertTrue(register.isFinishing());
        JSONObject user = portal.find("users", "phone", "13900000009");
        assertEquals(user.getString("id"), MyApplication.getInstance().getUserInfo().getEmail());

        // Built from the intent the register screen started, so the screen gets the same extras as
        // in the app.
        PerfectInfoActivity info = Robolectric.buildActivity(PerfectInfoActivity.class, perfect).setup().get();
        ((TextView) info.findViewById(R.id.company_edit)).setText("示例医院");
        ((TextView) info.findViewById(R.id.email_edit)).setText("new@hospital.test");
        click(info.findViewById(R.id.ok_btn));
        Intent done = next(info);
        // The same record now shows the typed address as email and the typed company as
        // tenantName.
        assertEquals("new@hospital.test", user.getString("email"));
        assertEquals("示例医院", user.getString("tenantName"));

        RegisterSuccessActivity success = Robolectric.buildActivity(RegisterSuccessActivity.class, done).setup().get();
        JSONObject vmr = user.getJSONObject("vmr");
        // The success screen shows the user's VMR number and pin from the portal record, and an
        // experience time that contains 30.
        assertEquals(vmr.getString("number"), ((TextView) success.findViewById(R.id.personal_room_text)).getText().toString());
        assertEquals(vmr.getString("pin"), ((TextView) success.findViewById(R.id.personal_room_password_text)).getText().toString());
        assertTrue(((TextView) success.findViewById(R.id.experience_time_text)).getText().toString().contains("30"));
        // The experience button leads on to NewIndexActivity.
        click(success.findViewById(R.id.experience_btn));
        assertEquals(NewIndexActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerErrors() throws Exception {
        RegisterActivity register = open();
        // A number the portal already has must bring up the awaited toast and leave the code
        // button disabled.
        register.phone_number_edit.setText("13800001001");
        await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!register.check_code_button.isEnabled());

        // each edit checks the number again: a new one, so no late "registered" reply comes in
        register.phone_number_edit.setText("13900000008");
        // abcdef fails the password format, which is checked before anything is sent, so the toast
        // is there right after the click.
        register.validate_code_edit.setText("123456");
        register.password_edit.setText("abcdef");
        click(register.next_btn);
        assertEquals(register.getString(R.string.str_password_format_error), ShadowToast.getTextOfLatestToast());

        // A valid password lets the request go out; the made-up code 123456 is then refused, which
        // is shown by the awaited toast.
        register.password_edit.setText("Newuser123");
        click(register.next_btn);
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // The customer-contact link opens a dialog, and the back image closes the register screen.
        click(register.findViewById(R.id.contact_customer_text));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(register.findViewById(R.id.back_img));
        assertTrue(register.isFinishing());
    }
}
