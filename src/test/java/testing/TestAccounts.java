package testing;

import static org.junit.Assert.assertNotNull;

import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONObject;

import app.account.Account;
import app.account.AccountManager;
import app.baby.Baby;
import app.baby.BabyManager;
import me.pellera.android.app.CaptchaManager;
import server.ApiServer;

/** Logs a test in as the owner of a mobile number, through the app's own SMS-code login. */
public final class TestAccounts {
    private TestAccounts() {
    }

    /** Asks the server stand-in for a code sent to this number and returns it. */
    public static String smsCode(String mobile) {
        final boolean[] sent = new boolean[1];
        CaptchaManager.CaptchaCallback callback = new CaptchaManager.CaptchaCallback() {
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
            @Override public void onResult(JSONObject response) { sent[0] = true; }
        };
        CaptchaManager.getInstance().requestCaptcha("login", mobile, callback);
        TestServer.await(() -> sent[0]);
        assertNotNull(callback);
        return ApiServer.smsCode(mobile);
    }

    /**
     * Logs out whoever an earlier test left logged in (with the babies it loaded), then logs in
     * (the number gets its own account the first time) and returns the account.
     */
    public static Account login(String mobile) {
        AccountManager.getInstance().logout();
        final Account[] result = new Account[1];
        AccountManager.AccountListener listener = new AccountManager.AccountListener() {
            @Override public void onSuccess(Account account) { result[0] = account; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
            @Override public void onFailure(int code) { throw new AssertionError("refused: " + code); }
        };
        AccountManager.getInstance().login(mobile, smsCode(mobile), listener);
        TestServer.await(() -> result[0] != null);
        assertNotNull(listener);
        return result[0];
    }

    /** Adds a baby born 2019-03-07 to the logged-in account; it becomes the active one. */
    public static Baby addBaby(String name, int gender, int relationship) {
        Baby baby = new Baby();
        baby.setName(name);
        baby.setBirthdayWithString("2019-03-07");
        baby.setGender(gender);
        baby.setRelationship(relationship);
        final boolean[] added = new boolean[1];
        BabyManager.AddBabyListener listener = new BabyManager.AddBabyListener() {
            @Override public void onAdded(List<Baby> babies) { added[0] = true; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        BabyManager.getInstance().addBaby(baby, listener);
        TestServer.await(() -> added[0]);
        assertNotNull(listener);
        return BabyManager.getInstance().getActiveBaby();
    }

    /** Gives the logged-in account a name. */
    public static void rename(String name) {
        final boolean[] saved = new boolean[1];
        AccountManager.ProfileCallback callback = new AccountManager.ProfileCallback() {
            @Override public void onSuccess(Account account) { saved[0] = true; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        AccountManager.getInstance().updateProfile(name, null, callback);
        TestServer.await(() -> saved[0]);
        assertNotNull(callback);
    }
}
