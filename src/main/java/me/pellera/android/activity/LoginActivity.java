/*
 * Hosts the login fragment and runs the steps after a login succeeds. A phone/code or WeChat login
 * ends in WeakLoginCallback, which calls checkNickname. If the account name is blank,
 * checkNickname opens SetNicknameActivity under request 3; otherwise it goes to
 * checkMobileBinding. checkMobileBinding opens BindMobileActivity under request 2 if no mobile is
 * bound, and otherwise calls finishLogin. onActivityResult picks the chain up again at the step
 * after the screen that returned.
 */
package me.pellera.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import app.account.Account;
import app.account.AccountManager;
import app.util.StringUtils;
import wechat.WeChatManager;

import java.lang.ref.WeakReference;

import me.pellera.android.R;
import me.pellera.android.activity.main.BabyStateListener;
import me.pellera.android.activity.main.LoginResultHandler;
import me.pellera.android.activity.main.WechatLoginHandler;
import me.pellera.android.fragment.LoginFragment;

/**
 * 登录Activity
 */
public class LoginActivity extends BaseActivity implements LoginFragment.LoginHost {

    private boolean passiveLogin;
    /** 微信登陆**/
    private WechatLoginHandler wechatLoginHandler;
    /**登陆结果回调**/
    private AccountManager.AccountListener loginListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to true when the caller passes no extra; finishLogin branches on it.
        passiveLogin = intent.getBooleanExtra("passive", true);

        BaseActivity.ActionBarHolder actionBar = setContentViewWithToolbar(R.layout.activity_login);
        actionBar.setCloseAction(this);
        actionBar.setTitleRes(R.string.login_title);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * 微信登录回调
     * @return
     */
    @Override
    public WeChatManager.LoginCallback getWechatLoginCallback() {
        // Created on first request and reused for later ones.
        if (wechatLoginHandler == null) {
            wechatLoginHandler = new WechatLoginHandler(this, new WeakLoginCallback(this));
        }

        return wechatLoginHandler;
    }

    /**
     * 手机号验证码登录
     * @param mobile
     * @param code
     */
    @Override
    public void login(String mobile, String code) {
        showLoading();
        // A new handler is built for each attempt, and the field keeps it referenced while the
        // request runs.
        loginListener = new LoginResultHandler(this, new WeakLoginCallback(this));
        AccountManager.getInstance().login(mobile, code, loginListener);
    }

    /**登录完成跳转**/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code isn't checked: closing the nickname screen (3) still moves on to the
        // mobile check, and closing the binding screen (2) still finishes. Request 1 restarts at
        // the nickname check.
        if (requestCode == 1) {
            checkNickname();
        } else if(requestCode == 2){
            finishLogin();
        } else if(requestCode == 3){
            checkMobileBinding();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void finishLogin() {
        hideLoading();
        if (passiveLogin) {
            logoutAndFinish();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**设置昵称**/
    private void checkNickname() {
        Account account = AccountManager.getInstance().getAccount();
        if(StringUtils.isBlank(account.getName())){
            Intent intent = new Intent(this, SetNicknameActivity.class);
            startActivityForResult(intent, 3);
        }else{
            checkMobileBinding();
        }
    }

    /**绑定手机号**/
    private void checkMobileBinding(){
        Account account = AccountManager.getInstance().getAccount();
        if(!account.isMobileBound()){
            Intent intent = new Intent(this, BindMobileActivity.class);
            intent.putExtra("from", 1);
            startActivityForResult(intent, 2);
        }else{
            finishLogin();
        }
    }

    private void logoutAndFinish() {
        AccountManager.getInstance().logout();
        finish();
    }

    /**
     * Holds the activity weakly, so a login result that arrives after the activity is gone does
     * nothing. Both callbacks lead on to checkNickname in the same way.
     */
    private static class WeakLoginCallback implements BabyStateListener {
        private WeakReference<LoginActivity> activityRef;

        public WeakLoginCallback(LoginActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        private void notifyResult(boolean hasBabies) {
            LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.checkNickname();
        }

        @Override
        public void onNoBabies() {
            notifyResult(false);
        }

        @Override
        public void onHasBabies() {
            notifyResult(true);
        }
    }
}
