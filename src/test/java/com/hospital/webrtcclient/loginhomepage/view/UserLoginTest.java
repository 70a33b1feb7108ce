/*
 * Runs UserLoginActivity against the accounts that PortalServer serves. It covers password login,
 * a wrong password and an account that gets a dialog, SMS-code login, automatic sign-in on a
 * second launch, private-deployment login with a company picked from a popup, and the history
 * list. Each test types into the activity's fields and clicks through a helper that idles the main
 * looper. It then polls with await for the portal's asynchronous answer and checks MyApplication's
 * user info, the "PREF_NAME" preferences, HistoryDao and the next started activity. LoginCalls
 * reads back what the server recorded, such as the SMS code it issued.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import static com.hospital.webrtcclient.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.loginhomepage.HistoryDao;
import com.hospital.webrtcclient.loginhomepage.LoginAccount;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LoginCalls;
import standin.PortalServer;

/** The login screen's jobs against the portal stand-in's accounts (portal.json "users"). */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {
    /**
     * The same preference file the activity writes its login flags and saved credentials to; tests
     * clear it to stop a stored login from signing in on the next open.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Started before every test so that each login request has a server to answer it.
        PortalServer.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PREF_NAME", 0);
    }

    private static UserLoginActivity open() {
        return Robolectric.buildActivity(UserLoginActivity.class).setup().get();
    }

    private static void click(View v) {
        v.performClick();
        // Idling runs the messages that the click posted to the main thread, but answers from the
        // network arrive later, so callers still await them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void login(UserLoginActivity login, String account, String password) {
        login.usernameEdit.setText(account);
        login.passwordEdit.setText(password);
        click(login.loginButton);
    }

    /**
     * Returns null when the login started nothing, which is how a failed login is asserted;
     * reading the intent also takes it off the queue.
     */
    private static String opened(UserLoginActivity login) {
        Intent next = shadowOf(login).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void toast(String text) throws Exception {
        // Passes only once the latest toast equals the text exactly, so an earlier toast with
        // other text does not count.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passwordLogin() throws Exception {
        UserLoginActivity login = open();
        login(login, "zhangming", "Doctor123");
        // The refresh flag turns true only after the portal has answered and the user info is
        // filled in, so the assertions below would race without this wait.
        await(() -> MyApplication.getInstance().getRefreshResult());

        MyApplication app = MyApplication.getInstance();
        assertEquals("1001", app.getUserInfo().getEmail());
        assertEquals("张明", app.getUserInfo().getOfficePhone());
        assertEquals("90001001", app.getUserInfo().getUserProfile().getNumber());
        // The value kept in the mobile field is the key LoginCalls uses for the session, and it
        // must map back to account id "1001".
        assertEquals("1001", LoginCalls.user(app.getUserInfo().getMobile()).getString("id"));
        assertTrue(prefs.getBoolean("PREF_WEBRTC_REMEMBER_ME", false));
        assertTrue(prefs.getBoolean("PREF_WEBRTC_LOGIN", false));
        assertFalse(prefs.getBoolean("PREF_WEBRTC_SALT_LOGIN", true));
        assertEquals("zhangming", prefs.getString("PREF_WEBRTC_USERNAME", ""));
        // The password is saved encrypted, and CommonUtils.decrypt must turn it back into exactly
        // what was typed.
        assertEquals("Doctor123", CommonUtils.decrypt(prefs.getString("PREF_WEBRTC_USERPASSWORD", "")));
        assertEquals("zhangming", new HistoryDao(login).loadHistory().get(0).getAccount());
        assertEquals(NewIndexActivity.class.getName(), opened(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordLoginErrors() throws Exception {
        UserLoginActivity login = open();
        login.usernameEdit.setText("zhangming");
        // With a username alone the button stays disabled, because a password is needed too.
        assertFalse(login.loginButton.isEnabled());

        login(login, "zhangming", "wrong1234");
        toast("用户名或密码错误");
        assertFalse(MyApplication.getInstance().getRefreshResult());

        // This account's login ends in a dialog instead of a new screen, so nothing was started.
        login(login, "zhaomin", "Zhao12345");
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(opened(login));
    }

    @Test
    public void smsCodeLogin() throws Exception {
        UserLoginActivity login = open();
        click(login.phone_login_text);
        // Ten digits is one too few, so the code button stays disabled. A forced click only toasts
        // the mobile error and no code is issued on the server.
        login.usernameEdit.setText("1380000000");
        assertFalse(login.check_code_button.isEnabled());
        click(login.check_code_button);
        assertEquals(login.getString(R.string.str_err_mobile), ShadowToast.getTextOfLatestToast());
        assertNull(LoginCalls.code("1380000000"));

        login.usernameEdit.setText("13800001002");
        click(login.check_code_button);
        toast("验证码已发送");
        assertFalse(login.check_code_button.isEnabled());
        String code = LoginCalls.code("13800001002");

        // Picks a code that surely differs from the issued one: "111111" if the server sent
        // "000000", otherwise "000000".
        login.passwordEdit.setText(code.equals("000000") ? "111111" : "000000");
        click(login.loginButton);
        toast("验证码错误");

        login.passwordEdit.setText(code);
        click(login.loginButton);
        await(() -> MyApplication.getInstance().getRefreshResult());
        assertEquals("1002", MyApplication.getInstance().getUserInfo().getEmail());
        assertTrue(MyApplication.getInstance().isScreenCaptureEnabled());
        assertTrue(prefs.getBoolean("PREF_WEBRTC_SALT_LOGIN", false));
        // After an SMS login the password slot holds a salt from the portal, so it must be neither
        // empty nor the one-time code.
        String salt = CommonUtils.decrypt(prefs.getString("PREF_WEBRTC_USERPASSWORD", ""));
        assertFalse(salt.isEmpty() || salt.equals(code));
        assertEquals(NewIndexActivity.class.getName(), opened(login));
    }

    @Test
    public void rememberMeLogin() throws Exception {
        login(open(), "zhangming", "Doctor123");
        await(() -> MyApplication.getInstance().getRefreshResult());
        // Resetting the flag makes the next await wait for the second launch's own sign-in instead
        // of passing on the first one's.
        MyApplication.getInstance().setRefreshResult(false);

        UserLoginActivity again = open();
        // The remember-me and login flags left by the first login make this open sign in with no
        // input at all.
        await(() -> MyApplication.getInstance().getRefreshResult());
        assertEquals("1001", MyApplication.getInstance().getUserInfo().getEmail());
        assertEquals(NewIndexActivity.class.getName(), opened(again));

        // after an SMS-code login the start signs in with the salt that the portal handed out
        prefs.edit().clear().commit();
        UserLoginActivity phone = open();
        click(phone.phone_login_text);
        phone.usernameEdit.setText("13800001002");
        click(phone.check_code_button);
        toast("验证码已发送");
        phone.passwordEdit.setText(LoginCalls.code("13800001002"));
        MyApplication.getInstance().setRefreshResult(false);
        click(phone.loginButton);
        await(() -> "1002".equals(MyApplication.getInstance().getUserInfo().getEmail()));
        MyApplication.getInstance().setRefreshResult(false);

        // This open signs in from the stored salt and the salt-login flag alone.
        UserLoginActivity salted = open();
        await(() -> MyApplication.getInstance().getRefreshResult());
        assertEquals(NewIndexActivity.class.getName(), opened(salted));
    }

    @Test
    public void privateLogin() throws Exception {
        UserLoginActivity login = open();
        click(login.private_login_text);
        // The private tab sets environmentModel to 3 and shows the company row; with no company
        // chosen, the login only toasts.
        assertEquals(3, MyApplication.getInstance().environmentModel);
        assertEquals(View.VISIBLE, login.company_relative.getVisibility());
        login(login, "lihua", "Nurse1234");
        assertEquals("请添加正确的配置", ShadowToast.getTextOfLatestToast());

        // Typing a letter opens a popup of matching companies, and clicking row 0 fills in the
        // company code.
        login.company_edit.setText("z");
        PopupWindow companies = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) companies.getContentView();
        list.performItemClick(null, 0, 0);
        assertEquals("示例大学", login.getCompanyCode());
        login(login, "lihua", "Nurse1234");
        await(() -> MyApplication.getInstance().getRefreshResult());
        assertEquals(3, prefs.getInt("EnvironmentModel", 0));
        // The history entry records the region that belongs to the chosen company.
        assertEquals(LoginAccount.Region.zju, new HistoryDao(login).loadHistory().get(0).getRegion());
        assertEquals(NewIndexActivity.class.getName(), opened(login));
    }

    @Test
    public void loginHistory() throws Exception {
        // Four logins in a row, with prefs cleared before each so none signs in from the previous
        // one. The history keeps three, newest first: the last account sits at index 0, the second
        // at index 2, and the first login is gone.
        String[][] accounts = {{"zhangming", "Doctor123"}, {"lihua", "Nurse1234"},
                {"13800001001", "Doctor123"}, {"zhangming@hospital.example", "Doctor123"}};
        for (String[] a : accounts) {
            prefs.edit().clear().commit();
            UserLoginActivity login = open();
            MyApplication.getInstance().setRefreshResult(false);
            login(login, a[0], a[1]);
            await(() -> MyApplication.getInstance().getRefreshResult());
        }
        prefs.edit().clear().commit();
        UserLoginActivity login = open();
        ArrayList<LoginAccount> kept = login.getAccounts();
        assertEquals(3, kept.size());
        assertEquals("zhangming@hospital.example", kept.get(0).getAccount());
        assertEquals("lihua", kept.get(2).getAccount());

        click(login.history_image);
        ListAdapter rows = ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getAdapter();
        // Row 1 is the third login, and choosing it fills in both its account and its saved
        // password.
        login.onItemClick(null, null, 1, 0);
        assertEquals("13800001001", login.usernameEdit.getText().toString());
        assertEquals("Doctor123", login.passwordEdit.getText().toString());

        // Deleting row 2 removes that entry both from HistoryDao and from the popup's adapter, so
        // both count 2.
        rows.getView(2, null, null).findViewById(R.id.del_image).performClick();
        assertEquals(2, new HistoryDao(login).loadHistory().size());
        assertEquals(2, rows.getCount());
    }
}
