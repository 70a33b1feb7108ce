/*
 * Checks two password flows against PortalServer. The first is a reset from the login screen,
 * through the forgotten-password link, the verify screen and the new-password screen. The second
 * is a change from MyPage for user 1003. Screens are chained by taking the intent each one started
 * and building the next activity from it. Success is judged by the toast text and the password
 * stored in the portal record; for the reset, it is also judged by the cleared sign-in preferences
 * and the relaunch of the app.
 */
package com.hospital.webrtcclient.loginhomepage;

import static com.hospital.webrtcclient.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.loginhomepage.view.UserLoginActivity;
import com.hospital.webrtcclient.myhomepage.MyPage;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.LoginCalls;
import standin.PortalServer;

/** Forgot password from the login screen (reset by SMS code) and change password, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * Click, then drain the main looper so work posted by the click has run.
     */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits instead of asserting at once, because these toasts follow a portal reply that arrives
     * later.
     */
    private static void toast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgotPassword() throws Exception {
        PortalServer portal = PortalServer.start();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // The typed phone number must be carried into the verify screen's field and then passed on
        // as the emailOrPhone extra.
        login.usernameEdit.setText("13800001004");
        click(login.forgetText);
        OtherMethodsActivity verify = (OtherMethodsActivity) HomeTestSupport.startNext(login);
        assertEquals("13800001004", ((TextView) verify.findViewById(R.id.email_edit)).getText().toString());
        click(verify.findViewById(R.id.vertify_btn));
        await(() -> shadowOf(verify).peekNextStartedActivity() != null);
        assertEquals("13800001004", shadowOf(verify).peekNextStartedActivity().getStringExtra("emailOrPhone"));

        NewPasswordActivity newPassword = (NewPasswordActivity) HomeTestSupport.startNext(verify);
        TextView code = newPassword.findViewById(R.id.validate_edit);
        TextView password = newPassword.findViewById(R.id.new_pwd_edit);
        password.setText("Wang54321");
        // Prefixing x gives a code that differs from the sent one, so the first try must be
        // rejected.
        code.setText("x" + LoginCalls.code("13800001004"));
        click(newPassword.findViewById(R.id.ok_btn));
        toast("验证码错误");

        code.setText(LoginCalls.code("13800001004"));
        click(newPassword.findViewById(R.id.ok_btn));
        toast("密码已重置");
        assertEquals("Wang54321", portal.find("users", "phone", "13800001004").getString("password"));
        // Advances the main looper clock by one second, so the delayed sign-out and relaunch have
        // run before they are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SharedPreferences prefs = newPassword.getSharedPreferences("PREF_NAME", 0);
        // The reads default to true, so false proves the flags were written as false and are not
        // merely missing.
        assertFalse(prefs.getBoolean("PREF_WEBRTC_REMEMBER_ME", true));
        assertFalse(prefs.getBoolean("PREF_WEBRTC_LOGIN", true));
        // The relaunch must target the same component as the package's launch intent.
        Intent restart = shadowOf(newPassword).getNextStartedActivity();
        assertEquals(newPassword.getPackageManager().getLaunchIntentForPackage(newPassword.getPackageName()).getComponent(),
                restart.getComponent());
    }

    @Test
    public void changePassword() throws Exception {
        Activity change = MyPage.entry(MyPage.open("1003"), R.id.change_login_pwd_relative);
        TextView old = change.findViewById(R.id.old_pwd_edit);
        TextView password = change.findViewById(R.id.new_pwd_edit);
        old.setText("Fang12345");
        // short fails the local format check: the toast is asserted right after the click, without
        // waiting for any reply.
        password.setText("short");
        click(change.findViewById(R.id.ok_btn));
        assertEquals(change.getString(R.string.str_password_format_error), ShadowToast.getTextOfLatestToast());

        // A wrong old password passes the format check and is refused by the portal.
        old.setText("Wrong1234");
        password.setText("Fang54321");
        click(change.findViewById(R.id.ok_btn));
        toast("原密码错误");

        // With the right old password the change succeeds, the screen finishes, and the portal
        // record then holds the new password.
        old.setText("Fang12345");
        click(change.findViewById(R.id.ok_btn));
        toast("密码已修改");
        assertTrue(change.isFinishing());
        assertEquals("Fang54321", PortalServer.get().find("users", "id", "1003").getString("password"));
    }
}
