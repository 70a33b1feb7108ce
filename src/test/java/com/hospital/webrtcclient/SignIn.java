package com.hospital.webrtcclient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hospital.webrtcclient.loginhomepage.view.UserLoginActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import standin.PortalServer;

/** Signs a user of portal.json in through the app's own login screen (once per test). */
public class SignIn {

    /** Account and password on UserLoginActivity; returns once the user info is loaded. */
    public static UserLoginActivity as(String account, String password) throws Exception {
        PortalServer.start();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.usernameEdit.setText(account);
        login.passwordEdit.setText(password);
        login.loginButton.performClick();
        until(() -> MyApplication.getInstance().getRefreshResult());
        return login;
    }

    /** Runs the main looper, where the stand-ins' replies arrive, until done holds (10 s at most). */
    public static void until(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
