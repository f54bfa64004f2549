/*
 * Drives a phone verification form. Two text watchers enable the send and submit buttons from the
 * field contents, and the send button requests a code through CaptchaManager. Network callbacks
 * and a one-second Timer post their UI changes through the host's Handler. A successful send
 * disables the send button and starts a 60-second countdown shown on its label. Until that
 * countdown reaches zero, secondsLeft stops updateSendButton from enabling the button again.
 */
package app.util;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import app.log.RequestManager;
import me.pellera.android.R;
import me.pellera.android.app.CaptchaManager;

public class VerificationCodeForm {

    private EditText accountField;
    private EditText codeField;
    private Button sendButton;
    private Button submitButton;
    private ProgressHost progressHost;

    /**
     * Zero means no countdown is running; it is lowered on the Timer thread and read by
     * updateSendButton.
     */
    private int secondsLeft = 0;
    private Timer countdownTimer;

    /**
     * Supplies the loading indicator and the Handler used to run UI work coming from callback and
     * Timer threads.
     */
    public interface ProgressHost {
        void setLoading(boolean loading);

        Handler getHandler();
    }

    public VerificationCodeForm(final String phone, EditText accountField, EditText codeField, Button sendButton, Button submitButton, ProgressHost progressHost) {
        this.accountField = accountField;
        this.codeField = codeField;
        this.sendButton = sendButton;
        this.submitButton = submitButton;
        this.progressHost = progressHost;

        accountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Account changes affect both buttons, since each one requires a valid phone
                // number.
                updateSendButton();
                updateSubmitButton();
            }
        });
        codeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            private CaptchaManager.CaptchaCallback callback;

            @Override
            public void onClick(View v) {
                // Loading stays on until the callback posts setLoading(false), whether the request
                // ends in an error or a result.
                progressHost.setLoading(true);
                KeyboardUtils.hideKeyboard(codeField.getContext(), codeField);

                callback = new CaptchaManager.CaptchaCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        RequestManager.showNetworkError(error);
                        progressHost.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                progressHost.setLoading(false);
                            }
                        });
                    }

                    @Override
                    public void onResult(final JSONObject json) {
                        progressHost.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                progressHost.setLoading(false);
                                // An error response only clears loading and shows the error,
                                // leaving the send button and countdown as they were.
                                if (CaptchaManager.hasError(json)) {
                                    CaptchaManager.showErrorToast(json);
                                } else {
                                    ToastUtils.showAppToastRes(R.string.reset_password_code_sent);
                                    sendButton.setEnabled(false);
                                    startCountdown();
                                }
                            }
                        });
                    }
                };
                // Passes both the constructor's phone argument and the account text as it reads
                // now; the callback posts its view changes to the host Handler instead of touching
                // views directly.
                CaptchaManager.getInstance().requestCaptcha(phone, accountField.getText().toString(), callback);
            }
        });
    }

    private void startCountdown() {
        secondsLeft = 60;
        // A second successful send replaces the running countdown instead of adding a timer.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        // The timer fires at once and then every 1000 ms: the first tick shows "60 s", the tick at
        // 59 s shows "1 s" and lowers secondsLeft to 0, and the tick at 60 s restores the label
        // and stops the timer.
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread, so every view change is posted to the
                // Handler.
                if (secondsLeft == 0) {
                    progressHost.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            sendButton.setText(R.string.reset_password_send);
                            // The send button is enabled again only if the account field still
                            // holds a valid phone number.
                            updateSendButton();
                        }
                    });
                    // Cancelling from inside the task stops further ticks, and clearing the field
                    // lets the next send create a fresh Timer.
                    countdownTimer.cancel();
                    countdownTimer = null;
                } else {
                    // The value is copied into a final local because secondsLeft drops before the
                    // posted Runnable runs.
                    final int remaining = secondsLeft;
                    progressHost.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            sendButton.setText("" + remaining + " s");
                        }
                    });

                    secondsLeft -= 1;
                }
            }
        }, 0, 1000);
    }

    private void updateSendButton() {
        String accountId = accountField.getText().toString();
        sendButton.setEnabled(PhoneValidator.isPhoneNumber(accountId) && secondsLeft == 0);
    }

    private void updateSubmitButton() {
        String accountId = accountField.getText().toString();
        String code = codeField.getText().toString();
        // The countdown does not affect the submit button; only the phone number and the code do.
        submitButton.setEnabled(PhoneValidator.isPhoneNumber(accountId) && !StringUtils.isBlank(code));
    }
}
