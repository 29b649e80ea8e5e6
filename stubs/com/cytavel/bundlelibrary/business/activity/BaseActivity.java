// Stand-in for the host's base activity: sets the layout the subclass names (getLayoutId or
// getLayoutResId), then calls initContent; keeps the screen's presenter for its lifecycle; offers
// a main-thread coroutine scope, loading, messages (toasts) and the login state.
package com.cytavel.bundlelibrary.business.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cytavel.bundlelibrary.coroutine.CoroutineSupport;
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView;
import com.cytavel.bundlelibrary.business.presenter.common.LoadingMessageView;
import com.cytavel.bundlelibrary.business.presenter.common.MessageView;
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter;
import com.cytavel.platform.service.account.IAccountService;
import com.cytavel.router.HelloRouter;

/**
 * onCreate sets the layout only when getLayoutResId, which defaults to getLayoutId, is nonzero,
 * then calls initContent; the presenter gets onResume and onDestroy after super's; one
 * ProgressDialog is reused across showLoading calls; isLogin is false when no account service is
 * found.
 */
public abstract class BaseActivity extends AppCompatActivity implements MessageView, LoadingMessageView, ErrorMessageView {
    private ProgressDialog loading;
    private BasePresenter presenter;
    protected final CoroutineSupport coroutine = new CoroutineSupport();

    public int getLayoutId() {
        return 0;
    }

    public int getLayoutResId() {
        return getLayoutId();
    }

    public void initContent() {
    }

    /** The screen's presenter: told of onResume and onDestroy. */
    public void setPresenter(BasePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = getLayoutResId();
        if (layout != 0) setContentView(layout);
        initContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) presenter.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) presenter.onDestroy();
    }

    public void showLoading() {
        showLoading(null);
    }

    @Override
    public void showLoading(String message) {
        if (loading == null) loading = new ProgressDialog(this);
        loading.setMessage(message);
        loading.show();
    }

    @Override
    public void hideLoading() {
        if (loading != null) loading.dismiss();
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public boolean isLogin() {
        IAccountService account = HelloRouter.getService(IAccountService.class);
        return account != null && account.isLogin();
    }
}
