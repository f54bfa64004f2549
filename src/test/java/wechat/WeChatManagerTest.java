package wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account.AccountManager;
import testing.TestAccounts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class WeChatManagerTest {
    private final JSONObject[] answer = new JSONObject[1];

    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900002601");
    }

    private JSONObject token(String code) {
        answer[0] = null;
        WeChatManager.requestAccessToken(code, r -> answer[0] = r, e -> { throw new AssertionError(e); });
        TestServer.await(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void authCodeGivesTokenAndProfileThatBindWeChatToTheAccount() {
        JSONObject token = token("auth-code-2601");
        WeChatManager.requestUserInfo(token.optString("access_token"), token.optString("openid"),
                r -> answer[0] = r, e -> { throw new AssertionError(e); });
        TestServer.await(() -> answer[0] != token);
        JSONObject user = answer[0];
        assertEquals(token.optString("unionid"), user.optString("unionid"));
        assertTrue(user.optString("nickname").startsWith("微信用户"));

        final boolean[] bound = new boolean[1];
        AccountManager.BindCallback callback = new AccountManager.BindCallback() {
            @Override public void onBindResult(VolleyError error, Integer code) { throw new AssertionError(error + " " + code); }
            @Override public void onBindSuccess() { bound[0] = true; }
        };
        AccountManager.getInstance().bindProvider("wechat", user.optString("unionid"), user.optString("nickname"),
                user.optString("headimgurl"), token.toString(), callback);
        TestServer.await(() -> bound[0]);
        assertEquals(2, AccountManager.getInstance().getAccount().getProviders().size());
        assertTrue(AccountManager.getInstance().getAccount().isMobileBound());

        // a code is good once
        assertEquals(40163, token("auth-code-2601").optInt("errcode"));
    }
}
