/*
 * Test helpers that drive AccountManager, CaptchaManager and BabyManager against the test server
 * and wait with TestServer.await until each answer arrives, so callback APIs become plain calls.
 * Each helper stores its callback's result in a one-element array, which the anonymous callback
 * can write to even though the local is final, and any error callback fails the test. login must
 * come first, because addBaby and rename act on the account it leaves logged in.
 */
package testing;

import com.android.volley.VolleyError;

import java.lang.ref.Reference;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import app.account.Account;
import app.account.AccountManager;
import app.baby.Baby;
import app.baby.BabyManager;
import me.pellera.android.app.CaptchaManager;
import server.ApiServer;

/** Logs a test in as the owner of a mobile number, and sets up its account, through the app's own managers. */
public final class TestAccounts {
    private TestAccounts() {
    }

    /**
     * Logs out whoever an earlier test left logged in (with the babies it loaded), then logs in with
     * the SMS code the server stand-in sent (the number gets its own account the first time) and
     * returns the account.
     */
    public static Account login(String mobile) {
        // Logging out first means the new login never builds on a session left by an earlier test.
        AccountManager.getInstance().logout();
        final boolean[] sent = new boolean[1];
        CaptchaManager.CaptchaCallback code = new CaptchaManager.CaptchaCallback() {
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
            @Override public void onResult(JSONObject response) { sent[0] = true; }
        };
        // The code is requested first, so the server has one to check; ApiServer.smsCode then
        // gives the test the code that was sent to this number.
        CaptchaManager.getInstance().requestCaptcha("login", mobile, code);
        TestServer.await(() -> sent[0]);
        final Account[] result = new Account[1];
        AccountManager.AccountListener listener = new AccountManager.AccountListener() {
            @Override public void onSuccess(Account account) { result[0] = account; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
            @Override public void onFailure(int failure) { throw new AssertionError("refused: " + failure); }
        };
        AccountManager.getInstance().login(mobile, ApiServer.smsCode(mobile), listener);
        TestServer.await(() -> result[0] != null);
        // reachabilityFence keeps both callbacks strongly reachable up to this point, so they
        // cannot be collected while their answers are awaited.
        Reference.reachabilityFence(code);
        Reference.reachabilityFence(listener);
        return result[0];
    }

    /** Adds a baby a month past the given age in years; it becomes the active one. Returns the account's babies. */
    @SuppressWarnings("unchecked")
    public static List<Baby> addBaby(String name, int years) {
        Baby baby = new Baby();
        baby.setName(name);
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -years);
        // The birthday is set back the given number of years plus one more month: 4 gives a baby
        // aged 4 years and 1 month.
        birthday.add(Calendar.MONTH, -1);
        baby.setBirthday(birthday.getTime());
        // Java cannot create a List<Baby>[], so the holder is a List<?>[] and the result is cast
        // back unchecked.
        final List<?>[] result = new List<?>[1];
        BabyManager.AddBabyListener listener = new BabyManager.AddBabyListener() {
            @Override public void onAdded(List<Baby> babies) { result[0] = babies; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        BabyManager.getInstance().addBaby(baby, listener);
        TestServer.await(() -> result[0] != null);
        Reference.reachabilityFence(listener);
        return (List<Baby>) result[0];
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
        Reference.reachabilityFence(callback);
    }
}
