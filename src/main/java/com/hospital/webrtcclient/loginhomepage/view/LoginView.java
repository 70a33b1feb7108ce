/*
 * Contract for a login screen and whatever drives it. The screen supplies the username, password,
 * company, area code and conference data. It shows field errors, progress, toasts and login
 * results, switches between phone and address login, and opens the history, register,
 * forgot-password, scan and home pages.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.contact.model.ContactDetail;

public interface LoginView {
    void toggleShowPassword();

    void showUsernameError();
    void showPasswordError();
    String getPassword();

    void hideKeyboard();
    Conference getConferenceInfo();
    void showLoginProgress();
    void showToast(String message);
    void showErrorMessage(String message);
    void showRoleChooser();

    void openHistoryPage();
    void openForgetPasswordPage();
    void openRegisterPage();

    void startScan();
    void showPhoneLogin();
    void showAddressLogin();
    /**
     * The countdown length for the check-code button is given in seconds.
     */
    void showCheckCodeCountdown(int seconds);
    String getCompany();
    String getAreaCode();
    void showAreaCode(String areaCode);

    void showCompanyPicker();
    String getCompanyName();
    void showContact(ContactDetail contactDetail);

    String getUsername();
    void setUsername(String username);
    void goToHomePage();
    /**
     * Reports one login attempt, passing the success flag together with the credentials used and
     * an error message.
     */
    void showLoginResult(boolean success, String username, String password, String errorMessage);
}
