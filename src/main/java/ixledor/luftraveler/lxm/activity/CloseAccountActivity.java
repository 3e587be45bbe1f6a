/*
 * Screen for an account-closure request: the ok button shows a loading indicator, then after a
 * fixed delay hides it and shows a confirmation toast, with no other work done.
 */
package ixledor.luftraveler.lxm.activity;

import ixledor.luftraveler.lxm.R;
import ixledor.luftraveler.lxm.base.BaseActivity;

import android.os.Handler;
import android.view.View;

import com.hjq.toast.ToastUtils;

public class CloseAccountActivity extends BaseActivity {
    @Override
    public int layoutId() {
        return R.layout.activity_close_account;
    }

    @Override
    public void initData() {
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // The Handler binds to the looper of the calling thread, here the main thread, so
                // the Runnable runs 1200 ms later on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtils.show("账号申请已提交,请等待七个工作日");
                    }
                },1200);
            }
        });
    }

    @Override
    public void initView() {
        setBar(findViewById(R.id.title),"注销账号",findViewById(R.id.back),true);
    }
}
