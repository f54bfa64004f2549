/*
 * Sends free-text feedback with optional contact details through FeedbackManager. A blank message
 * is refused before any request. A loading indicator covers the request. Success closes the
 * screen, and an error keeps it open with the input intact.
 */
package me.pellera.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;

import app.log.RequestManager;
import app.util.StringUtils;
import me.pellera.android.R;
import me.pellera.android.app.FeedbackManager;

public class FeedbackActivity extends BaseActivity {

    private EditText contentInput;
    private EditText contactInput;
    private Button submitButton;

    /**
     * Held only while a request is in flight. Both outcomes set it back to null.
     */
    private FeedbackManager.FeedbackCallback feedbackCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.ActionBarHolder actionBarHolder = setContentViewWithToolbar(R.layout.activity_feedback);
        actionBarHolder.setBackAction(this);
        actionBarHolder.setTitleRes(R.string.btn_feedback);

        contentInput = (EditText) findViewById(R.id.edtContent);
        contactInput = (EditText) findViewById(R.id.edtContact);
        submitButton = (Button) findViewById(R.id.btnSend);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = contentInput.getText().toString();
                // Only the message is checked. The contact field may be empty and is sent as
                // typed.
                if (StringUtils.isBlank(content)) {
                    showMessageById(R.string.info_empty_feedback);
                    return;
                }
                String contact = contactInput.getText().toString();

                showLoading();
                feedbackCallback = new FeedbackManager.FeedbackCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        // The screen stays open, so the user can retry without retyping.
                        RequestManager.showNetworkError(error);
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                        feedbackCallback = null;
                    }

                    @Override
                    public void onSuccess() {
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                finish();
                            }
                        });
                        feedbackCallback = null;
                    }
                };
                FeedbackManager.getInstance().sendFeedback(content, contact, feedbackCallback);
            }
        });

    }
}
