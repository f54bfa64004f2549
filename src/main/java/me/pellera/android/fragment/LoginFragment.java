/*
 * Phone-and-verification-code login screen. onCreateView binds the inputs, attaches a
 * LabelTextWatcher to each input for its own label, and gives the inputs and buttons to a
 * VerificationCodeForm whose ProgressHost maps loading to the fragment's progress. It then rounds
 * the two buttons and wires the login actions. The host activity must implement LoginHost: the
 * login button passes both fields to host.login, and the WeChat view starts WeChat login with the
 * host's callback or shows a prompt when WeChat is not installed.
 */
package me.pellera.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.util.DisplayUtils;
import app.util.DrawableUtils;
import app.util.LabelTextWatcher;
import app.util.VerificationCodeForm;
import wechat.WeChatManager;
import me.pellera.android.R;

public class LoginFragment extends BaseFragment {
    /**
     * The host activity is cast to this interface only at click time, so a host that does not
     * implement it throws ClassCastException when a login button is tapped.
     */
    public interface LoginHost {
        WeChatManager.LoginCallback getWechatLoginCallback();
        void login(String phone, String verificationCode);
    }

    private TextView mobileLabel;
    private EditText mobileInput;
    private TextView codeLabel;
    private EditText codeInput;
    private Button sendCodeButton;
    private Button loginButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_login, container, false);
        }
        this.mobileLabel = (TextView) rootView.findViewById(R.id.username_error);
        this.mobileInput = (EditText) rootView.findViewById(R.id.username_input);
        this.codeLabel = (TextView) rootView.findViewById(R.id.password_error);
        this.codeInput = (EditText) rootView.findViewById(R.id.password_input);
        this.sendCodeButton = (Button) rootView.findViewById(R.id.action_button);
        this.loginButton = (Button) rootView.findViewById(R.id.login_button);

        // Each watcher is bound to the label of its own input.
        this.mobileInput.addTextChangedListener(new LabelTextWatcher(this.mobileLabel));
        this.codeInput.addTextChangedListener(new LabelTextWatcher(this.codeLabel));

        // Constructed without keeping a reference. The ProgressHost maps loading true to
        // showProgress and false to hideProgress, and it supplies the fragment's UI handler for
        // posting.
        new VerificationCodeForm(
                "login",
                this.mobileInput,
                this.codeInput,
                this.sendCodeButton,
                this.loginButton,
                new VerificationCodeForm.ProgressHost() {
                    @Override
                    public void setLoading(boolean loading) {
                        if (loading) {
                            showProgress();
                        } else {
                            hideProgress();
                        }
                    }

                    @Override
                    public Handler getHandler() {
                        return getUiHandler();
                    }
                }
        );

        int primaryColor = getResources().getColor(R.color.primary);
        // The corner radii of 15 dp and 25 dp are converted to pixels for the current screen
        // density.
        DrawableUtils.setRoundedButtonBackground(this.sendCodeButton,
                DisplayUtils.dpToPx(getContext(), 15.0F),
                primaryColor
        );

        DrawableUtils.setRoundedButtonBackground(this.loginButton,
            DisplayUtils.dpToPx(getContext(), 25.0F),
            primaryColor
        );

        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHost host = (LoginHost) getActivity();
                // Both values are passed as typed, untrimmed and unchecked here.
                String mobile = mobileInput.getText().toString();
                String code = codeInput.getText().toString();
                host.login(mobile, code);
            }
        });

        View view = rootView.findViewById(R.id.wx);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The installation check comes first, so no WeChat login is attempted without the
                // app; the prompt is shown instead.
                if (!WeChatManager.getInstance().isWxInstalled()) {
                    showMessage(R.string.prompt_wechat_not_installed);
                } else {
                    LoginHost host = (LoginHost) getActivity();
                    WeChatManager.getInstance().login(host.getWechatLoginCallback());
                }
            }
        });
        return rootView;
    }
}
