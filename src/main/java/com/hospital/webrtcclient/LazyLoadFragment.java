/*
 * Base fragment that inflates its layout once, binds views with ButterKnife and runs the subclass
 * hooks initView and initListener. It holds initData back until the fragment is both visible to
 * the user and has a view. Visibility can arrive through setUserVisibleHint before or after
 * onCreateView, and both paths end in lazyLoadData. Its needLoadData flag makes the load run once
 * unless a subclass sets the flag back to true. The lifecycle callbacks also report the creation
 * time and the start, stop and resume events to the slow-method tracer and the app-state monitor.
 */
package com.hospital.webrtcclient;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.orhanobut.logger.Logger;
import com.briraren.apm.android.api.TraceFieldInterface;
import com.briraren.apm.android.background.ApplicationStateMonitor;
import com.briraren.apm.android.instrument.annotation.Instrumented;
import com.briraren.apm.android.slowmethod.SlowMethodTracer;
import com.hospital.webrtcclient.common.util.CommonUtils;

@Instrumented
public abstract class LazyLoadFragment extends Fragment implements TraceFieldInterface {
    /**
     * Set true by setUserVisibleHint(true) even before a view exists, so the first lazyLoadData
     * from onCreateView can go ahead. It is cleared only by a false hint that arrives once the
     * view exists.
     */
    private boolean isUserVisible;
    private boolean isPrepared;
    protected View rootView;
    private long createTime;
    private boolean isRestarted;
    /**
     * Public, so a subclass can set it back to true to ask for another initData on the next
     * visible load.
     */
    public boolean needLoadData = true;
    public Unbinder unbinder;

    protected abstract int getLayoutId();

    protected void onFragmentVisibleChange(boolean isVisible) {
        Log.d("lazyLoad", "         onFragmentVisibleChange    isVisible    " + isVisible);
    }

    public void showToast(String msg) {
        CommonUtils.showToast(getActivity(), msg);
    }

    /**
     * 初始化View的代码写在这个方法中
     */
    public abstract void initView();

    public abstract void initListener();

    public abstract void initData();

    /**
     * Runs initData only when both flags allow it, then clears needLoadData. If a true hint came
     * before onCreateView, the call from onCreateView does the load; otherwise the later
     * setUserVisibleHint call does.
     */
    protected void lazyLoadData() {
        if (!isUserVisible) {
            return;
        }
        if (!needLoadData) {
            return;
        }
        Log.d("TAG", getClass().getName() + "->loadData()");
        initData();
        needLoadData = false;
    }

    @Override
    public void onActivityCreated(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("TAG", "fragment->onActivityCreated   +isPrepared  " + isPrepared);
        isPrepared = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isRestarted = false;
        // Taken here, passed to the tracer, and passed again to the state monitor on the first
        // onResume. It is then reset to 0, so later resumes report 0.
        createTime = System.currentTimeMillis();
        SlowMethodTracer.start(this.getClass().getName(), createTime);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view inflated earlier is reused, so a recreated view keeps the old rootView, yet
        // binding and the init hooks still run every time.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container,false);
        }
        // Binding has to come before initView so subclasses see their injected views; the Unbinder
        // is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        //view绑定第一种写法
        initView();
        initListener();
        lazyLoadData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        ApplicationStateMonitor.getInstance().activityResumed(getClass().getName(), createTime, isRestarted);
        createTime = 0;
        super.onResume();
    }

    @Override
    public void onStart() {
        ApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();
    }

    @Override
    public void onStop() {
        ApplicationStateMonitor.getInstance().activityStopped();
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.t("TAG").d("isVisibleToUser" + isVisibleToUser);
        if (isVisibleToUser) {
            isUserVisible = true;
        }
        // With no view yet, only the flag is recorded and the load is left to onCreateView.
        if (rootView == null) {
            return;
        }
        /**
         * 可见
         */
        if (getUserVisibleHint()) {
            isUserVisible = true;
            onFragmentVisibleChange(true);
            lazyLoadData();
        } else {
            isUserVisible = false;
            onFragmentVisibleChange(false);
        }
    }
}
