// Stand-in for the company's base fragment: inflates getContentViewId() as mRootView, calls
// initView, and offers the members module fragments use (activity, coroutine scope, services,
// loading, toasts, login state, show/hide hooks).
package com.cytavel.bundlelibrary.business.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cytavel.platform.service.account.IAccountService;
import com.cytavel.router.HelloRouter;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * onFragmentShow and onFragmentHide fire on resume and pause only while the fragment is not
 * hidden, and on every hidden change, so a hidden fragment's pause does not fire a second hide;
 * onDestroy cancels the scope, and showLoading does nothing while there is no activity.
 */
public abstract class BaseFragment extends Fragment {
    public ViewGroup mRootView;
    protected FragmentActivity mActivity;
    protected final CoroutineScope coroutine = CoroutineScopeKt.MainScope();
    protected final ServiceFacade serviceFacade = new ServiceFacade();
    private ProgressDialog loading;

    public abstract int getContentViewId();

    public ViewGroup getRootView() {
        return mRootView;
    }

    public void initView(View rootView, Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        mRootView = (ViewGroup) inflater.inflate(getContentViewId(), container, false);
        initView(mRootView, savedInstanceState);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) onFragmentShow();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) onFragmentHide();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) onFragmentHide(); else onFragmentShow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CoroutineScopeKt.cancel(coroutine, null);
    }

    /** Called when the fragment becomes visible to the user. */
    public void onFragmentShow() {
    }

    /** Called when the fragment stops being visible to the user. */
    public void onFragmentHide() {
    }

    public void showLoading() {
        if (getActivity() == null) return;
        if (loading == null) loading = new ProgressDialog(getActivity());
        loading.show();
    }

    public void hideLoading() {
        if (loading != null) loading.dismiss();
    }

    public void showToast(String message) {
        if (getContext() != null) Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public boolean isLogin() {
        IAccountService account = HelloRouter.getService(IAccountService.class);
        return account != null && account.isLogin();
    }

    public static class ServiceFacade {
        public <T> T getService(Class<T> type) {
            return HelloRouter.getService(type);
        }
    }
}
