/*
 * Settings screen showing the app version, a confirmed logout and the binding status of the mobile
 * and WeChat login providers. refreshBindingStatus reads the current account's providers and, for
 * each kind, either shows the bound state with the row's click removed, or shows "not bound" with
 * a click that starts binding. Mobile binding opens BindMobileActivity for result with code 4;
 * WeChat binding runs a WeChat login and then bindProvider. Status is refreshed at creation, after
 * an OK result for code 4, and after a WeChat bind succeeds.
 */
package me.pellera.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.account.Account;
import app.account.AccountManager;
import app.dialog.ConfirmDialog;
import app.log.RequestManager;
import app.util.AppUtils;

import java.util.List;

import me.pellera.android.R;
import me.pellera.android.activity.main.WechatLoginHandler;

import org.json.JSONObject;

import wechat.WeChatManager;

public class SettingsActivity extends BaseActivity {

    private View mobileRow;

    private TextView mobileStatusText;

    private View wechatRow;

    private TextView wechatStatusText;

    private TextView versionText;

    private Button logoutButton;

    private void refreshBindingStatus() {
        // If the same provider name appears more than once, the last one in the list wins.
        List<Account.Provider> providers = AccountManager.getInstance().getAccount().getProviders();

        Account.Provider mobileProvider = null;
        Account.Provider wechatProvider = null;

        if (providers != null) {
            for (Account.Provider provider : providers) {
                switch (provider.getName()) {
                    case "mobile":
                        mobileProvider = provider;
                        break;
                    case "wechat":
                        wechatProvider = provider;
                        break;
                    default:
                        break;
                }
            }
        }

        // An unbound mobile row starts BindMobileActivity with request code 4, which
        // onActivityResult recognises.
        if (mobileProvider == null) {
            mobileStatusText.setText(R.string.label_not_bind);
            mobileRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SettingsActivity.this, BindMobileActivity.class);
                    startActivityForResult(intent, 4);
                }
            });
        } else {
            String mobile = mobileProvider.getId();
            // Mask the middle digits of the bound mobile number
            try {
                // Keeps the first three and last four digits, so "13812345678" becomes
                // "138****5678"; an id shorter than 7 characters, or a null id, throws and falls
                // back to the plain "bound" label.
                mobile = mobile.substring(0, 3) + "****" + mobile.substring(7);
            } catch (Throwable e) {
                mobile = getString(R.string.label_bound);
            }

            mobileStatusText.setText(mobile);
            // Clearing the listener stops a bound row from starting another bind.
            mobileRow.setOnClickListener(null);
        }

        if (wechatProvider == null) {
            wechatStatusText.setText(R.string.label_not_bind);
            wechatRow.setOnClickListener(new View.OnClickListener() {

                // The login and bind callbacks are kept in fields of this listener, and each click
                // replaces them.
                private WeChatManager.LoginCallback loginCallback;

                private AccountManager.BindCallback bindCallback;

                @Override
                public void onClick(View view) {
                    // WechatLoginHandler turns the WeChat login into a callback whose onLoggedIn
                    // receives the WeChat user JSON.
                    loginCallback = new WechatLoginHandler(SettingsActivity.this,
                            new WechatLoginHandler.WechatResultListener() {
                                @Override
                                public void onLoggedIn(JSONObject wxUser) {

                                    // optString gives an empty string for any missing field rather
                                    // than null.
                                    String uid = wxUser.optString("unionid");
                                    String name = wxUser.optString("nickname");
                                    String avatar = wxUser.optString("headimgurl");

                                    // The whole WeChat user JSON is sent as the signature.
                                    String signature = wxUser.toString();

                                    bindCallback = new AccountManager.BindCallback() {
                                        @Override
                                        public void onBindResult(VolleyError error,
                                                                 Integer responseCode) {
                                            // An error and a response code are handled
                                            // independently, and the indicator is hidden in either
                                            // case.
                                            if (error != null) {
                                                RequestManager.showNetworkError(error);
                                            }

                                            if (responseCode != null) {
                                                AccountManager.handleBindCode(responseCode);
                                            }

                                            getMainHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideLoading();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onBindSuccess() {
                                            // Refreshing on success switches the WeChat row to
                                            // bound and removes its click listener.
                                            getMainHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideLoading();
                                                    refreshBindingStatus();
                                                    showMessageById(R.string.label_message_bind_succeed);
                                                }
                                            });
                                        }
                                    };

                                    AccountManager.getInstance().bindProvider(
                                            "wechat", uid, name, avatar, signature, bindCallback);
                                }
                            });
                    WeChatManager.getInstance().login(loginCallback);
                }
            });
        } else {
            wechatStatusText.setText(R.string.label_bound);
            wechatRow.setOnClickListener(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 4 is consumed here and not passed to the superclass; a cancelled result leaves the
        // status unchanged.
        if (requestCode == 4) {
            if(resultCode == RESULT_OK) {
                refreshBindingStatus();
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseActivity.ActionBarHolder actionBarHolder =
                setContentViewWithToolbar(R.layout.activity_settings);
        actionBarHolder.setBackAction(this);
        actionBarHolder.setTitleRes(R.string.label_settings);

        versionText = (TextView) findViewById(R.id.tv_version);
        logoutButton = (Button) findViewById(R.id.btn_logout);

        mobileRow = findViewById(R.id.btn_mobile);
        mobileStatusText = (TextView) findViewById(R.id.tv_bind_mobile);

        wechatRow = findViewById(R.id.btn_wechat);
        wechatStatusText = (TextView) findViewById(R.id.tv_bind_wechat);

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ConfirmDialog dialog = new ConfirmDialog(SettingsActivity.this);
                dialog.getTitleView().setText(R.string.label_logout_confirm);

                TextView leftView = dialog.getLeftView();
                leftView.setText(R.string.action_cancel);
                leftView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                TextView rightView = dialog.getRightView();
                rightView.setText(R.string.action_logout);
                rightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Logout runs and the screen finishes before the dialog is dismissed.
                        AccountManager.getInstance().logout();

                        finish();

                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        // Shows the version name with a "V" prefix, so version 1.2.0 appears as "V1.2.0".
        versionText.setText("V" + AppUtils.getVersionName(SettingsActivity.this));

        refreshBindingStatus();
    }
}
