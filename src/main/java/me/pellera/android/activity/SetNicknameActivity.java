/*
 * Lets the user enter a nickname and save it to their profile, returning RESULT_OK when the update
 * succeeds. The save button rejects blank input with a message, shows a loading indicator and
 * calls updateProfile. Success finishes the screen; an error shows the network error and hides the
 * indicator on the main thread so the user can retry.
 */
package me.pellera.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.account.Account;
import app.account.AccountManager;
import app.log.RequestManager;
import app.util.DisplayUtils;
import app.util.DrawableUtils;
import app.util.LabelTextWatcher;
import app.util.StringUtils;

import me.pellera.android.R;

public class SetNicknameActivity extends BaseActivity {

    private EditText nicknameInput;

    private AccountManager.ProfileCallback saveCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.ActionBarHolder actionBarHolder =
                setContentViewWithToolbar(R.layout.activity_set_nickname);
        actionBarHolder.setTitleRes(R.string.label_set_nickname);

        nicknameInput = (EditText) findViewById(R.id.et_nickname);
        // The watcher is given the nickname label view and reacts to edits of this field.
        nicknameInput.addTextChangedListener(new LabelTextWatcher((TextView) findViewById(R.id.tv_nickname_label)));

        View saveButton = findViewById(R.id.btn_save);
        // A 25dp corner radius is converted to pixels for the rounded primary-colour background.
        DrawableUtils.setRoundedButtonBackground(saveButton,
                DisplayUtils.dpToPx(SetNicknameActivity.this, 25.0F),
                getResources().getColor(R.color.primary));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nickname = nicknameInput.getText().toString();
                // Blank input is stopped here, before any loading indicator or request.
                if (StringUtils.isBlank(nickname)) {
                    showMessageById(R.string.label_error_nickname_empty);
                    return;
                }

                showLoading();

                saveCallback = new AccountManager.ProfileCallback() {
                    @Override
                    public void onSuccess(Account account) {
                        // Success does not hide the indicator, because the screen is finished
                        // right away.
                        setResult(RESULT_OK);

                        finish();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        RequestManager.showNetworkError(error);
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }
                };

                // Only the nickname is supplied; the second argument is passed as null.
                AccountManager.getInstance().updateProfile(nickname, null, saveCallback);
            }
        });
    }
}
