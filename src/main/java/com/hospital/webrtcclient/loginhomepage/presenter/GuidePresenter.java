/*
 * Presenter for the guide screen. It forwards login checks, navigation and environment switching
 * to a LoginNavigator view. It builds its own AppLoginStatus model, and it reads and writes the
 * environment fields on the shared MyApplication instance. A Handler runs a repeating task once
 * startPolling is called, and stopPolling cancels it. toggleEnvironment saves the new choice and
 * then updates the label shown by the view.
 */
package com.hospital.webrtcclient.loginhomepage.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.update.AppUpdater;
import com.hospital.webrtcclient.conference.FloatVideoWindow;
import com.hospital.webrtcclient.loginhomepage.service.AppLoginStatus;
import com.hospital.webrtcclient.loginhomepage.service.LoginStatus;
import com.hospital.webrtcclient.loginhomepage.view.LoginNavigator;

public class GuidePresenter implements GuideContract {
    private Context context;
    private LoginNavigator view;
    private LoginStatus model;
    private MyApplication app;
    /**
     * new Handler() binds to the Looper of the thread that builds the presenter, so construction
     * must happen on a thread with a Looper, normally the main thread.
     */
    private Handler handler = new Handler();
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            view.goBack();
            // The task reposts itself, so view.goBack runs every 3 seconds until stopPolling
            // removes it.
            handler.postDelayed(pollRunnable, 3 * 1000);
        }
    };

    public GuidePresenter(Context context, LoginNavigator view) {
        this.context = context;
        this.view = view;
        model = new AppLoginStatus();
        app = MyApplication.getInstance();
    }

    @Override
    public void startPolling() {
        // The first tick comes 3 seconds after this call. Calling it twice starts two chains;
        // stopPolling still clears both, because removeCallbacks drops every pending post of the
        // runnable.
        handler.postDelayed(pollRunnable, 3 * 1000);
    }

    @Override
    public void stopPolling() {
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    public void onLoginCheck() {
        if(model.isLoggedIn()){
            view.refreshPage();
        } else {
            showNetworkDialog();
        }
    }

    @Override
    public void releaseMeetingService() {
        if(FloatVideoWindow.getInstance().isShowing()){
            FloatVideoWindow.getInstance().endCall();
        }
    } 

    @Override
    public void toggleEnvironment() {//cycle environment: 0 -> 1 -> 2 -> 0
        SharedPreferences setting = app.getApplicationContext().getSharedPreferences(
                app.getApplicationContext().getString(R.string.PREF_NAME), Context.MODE_PRIVATE);

        // Wraps after 2: 0 becomes 1, 1 becomes 2, and 2 becomes 0, because 2 + 1 is not below 3.
        app.environmentModel = app.environmentModel + 1 < 3 ? app.environmentModel + 1 : 0;
        app.defaultEnvironment = app.environmentModel;
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt("EnvironmentModel", app.environmentModel);
        Logger.t("EnvironmentModel:MeetingGuide").d(app.environmentModel);
        // commit writes synchronously, so the stored value is saved before the label below is
        // refreshed.
        editor.commit();

        refreshEnvironmentLabel();
    }

    @Override
    public void showDefaultGuide() {
        view.navigateTo(model.getVersionName());
    }

    public void showNetworkDialog() {
        new AppUpdater(context, true).checkUpdate();
    }

    @Override
    public void refreshEnvironmentLabel() {
        String env = "";
        switch (app.environmentModel) {
            case 0:
                env = "当前为正式环境";
                break;
            case 1:
                env = "当前为测试环境";
                break;
            case 2:
                env = "当前为开发环境";
                break;
            // Any value outside 0 to 2 gets the same label as 0.
            default:
                env = "当前为正式环境";
                break;
        }

        view.showTip(env);
    }
}
