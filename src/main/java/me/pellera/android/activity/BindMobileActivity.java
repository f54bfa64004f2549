/*
 * Screen where the user enters a mobile number and a verification code and binds that number to
 * the account. A VerificationCodeForm is wired to both inputs and both buttons, and it reports its
 * loading state through the activity spinner and main handler. The bind button then calls
 * AccountManager.bindMobile with the typed text. On success the activity finishes with RESULT_OK;
 * on failure it hides loading and shows the network error, the error code, or both. When started
 * with the "from" extra equal to 1, the toolbar gets no back action and back presses are
 * swallowed.
 */
package me.pellera.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.android.volley.VolleyError;

import app.account.AccountManager;
import app.log.RequestManager;
import app.util.VerificationCodeForm;

import fr.weldavo.android.widget.EnhancedEditText;

import me.pellera.android.R;

public class BindMobileActivity extends BaseActivity {

    private EnhancedEditText mobileInput;
    private EnhancedEditText codeInput;
    private Button sendCodeButton;
    private Button bindButton;
    /**
     * Value of the "from" intent extra, 0 when absent; only the value 1 changes behaviour here, by
     * blocking back navigation.
     */
    private int fromSource;

    @Override
    protected void handleBackPress() {
        // With from=1 the press returns without calling super, so the back key does not close this
        // screen.
        if (fromSource == 1) {
            return;
        }
        super.handleBackPress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        fromSource = intent.getIntExtra("from", 0);

        setContentViewWithToolbar(R.layout.bind_mobile_layout).setTitleRes(R.string.bind_mobile);

        if (fromSource != 1) {
            getActionBarHolder().setBackAction(this);
        }

        mobileInput = (EnhancedEditText) findViewById(R.id.mobile_input);
        codeInput = (EnhancedEditText) findViewById(R.id.code_input);
        sendCodeButton = (Button) findViewById(R.id.btn_send_code);
        bindButton = (Button) findViewById(R.id.btn_bind);
        // The form is not stored in a field; it works only through the views and host handed to
        // it. The host maps its loading flag onto this activity's spinner and gives it the
        // main-thread handler.
        new VerificationCodeForm("bind", mobileInput, codeInput, sendCodeButton, bindButton, new VerificationCodeForm.ProgressHost() {
            @Override
            public void setLoading(boolean isLoading) {
                if (isLoading) {
                    showLoading();
                } else {
                    hideLoading();
                }
            }

            @Override
            public Handler getHandler() {
                return getMainHandler();
            }
        });

        bindButton.setOnClickListener(
                new View.OnClickListener() {
                    // Held on the listener and replaced on every click, so only the latest
                    // request's callback is referenced.
                    private AccountManager.AccountCallback callback;

                    @Override
                    public void onClick(View view) {
                        showLoading();
                        callback = new AccountManager.AccountCallback() {
                            @Override
                            public void onResult(VolleyError error, final Integer code) {
                                if (error != null) {
                                    RequestManager.showNetworkError(error);
                                }

                                getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        if (code != null) {
                                            AccountManager.showErrorCode(code);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onSuccess() {
                                getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        showMessageById(R.string.bind_mobile_success);
                                        // Tells a caller that used startActivityForResult that the
                                        // bind succeeded, before the screen closes.
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                });

                            }
                        };

                        // Sends the raw text of both inputs; the spinner started above stays
                        // visible until onResult or onSuccess runs.
                        AccountManager.getInstance().bindMobile(mobileInput.getText().toString(), codeInput.getText().toString(), callback);
                    }
                }
        );
    }
}
