/*
 * A two-way contract. The presenter reads the typed phone number, password and company code and
 * the stored accounts through the getters. It pushes every visible change back through the void
 * methods: the login button state, the switch between login modes, popups, loading dialogs and the
 * countdown. isVideoActivity is the one yes/no question the presenter can ask of the view.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import com.hospital.webrtcclient.loginhomepage.LoginAccount;

import java.util.ArrayList;

/**
 * View contract of the login screen (account, SMS-code and private-deployment login) that
 * LoginPresenter3 drives.
 */
public interface LoginView2 {
    String getPhoneNumber();

    String getPassword();

    String getCompanyCode();

    void enableLoginButton();

    void disableLoginButton();

    void showMessage(String message);

    void showPassword();

    void hidePassword();

    void showPhoneLogin();

    void showAddressLogin();

    void showPrivateLogin();

    void openRegister();

    void openForgetPassword();

    void showUsernamePopup();

    void showLoginMethodPopup();

    ArrayList<LoginAccount> getAccounts();

    void fillCredentials(String username, String password);

    boolean isVideoActivity();

    void closePage();

    void showLoadingDialog();

    void hideLoadingDialog();

    void startCountdown();

    void showLoginExpiredDialog();

    void openHomePage(boolean isSalt);

    void loadAccountLists();

    void refreshAdapters();

    void refreshUsernameAdapter();
}
