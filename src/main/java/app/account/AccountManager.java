/*
 * Keeps one signed-in account in memory, loads it from the app database when the singleton is
 * built, and points the per-user database name at it. Login, profile and binding calls each send a
 * FormRequest whose reply goes to an AccountResponse. That response parses on AppExecutor, lets a
 * subclass fold the answer into the account, saves it, tells the change listeners and posts the
 * outcome to deliver on the main thread. A login finishes in two steps: the reply installs the new
 * account, and saveBabies later runs the listeners' onLoggedIn and any action runAfterLogin
 * parked.
 */
package app.account;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.baby.Baby;
import app.baby.BabyManager;
import app.db.DatabaseManager;
import app.db.UserDbHelper;
import app.log.ApiUrl;
import app.log.FormRequest;
import app.log.RequestManager;
import app.util.JsonUtils;
import app.util.ListUtils;
import app.util.Logger;
import app.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import me.pellera.android.R;
import me.pellera.android.activity.LoginActivity;
import me.pellera.android.app.AppContext;
import me.pellera.android.app.AppExecutor;

/**
 * The signed-in account: login by mobile code or third party, profile and binding updates, and
 * the login gate. The account is kept in the "account" table. Callbacks are held weakly, so
 * callers keep them in a field, and are called on the main thread. A reply with a non-zero
 * "errno" is a refusal reported by code; otherwise it is the user's JSON.
 */
public class AccountManager {
    /**
     * Built lazily by getInstance; the constructor reads the stored account, so the first call
     * does database work.
     */
    private static AccountManager instance;

    /**
     * Null while logged out. A login reply replaces it, profile and binding replies change fields
     * on it, and logout clears it.
     */
    private Account account;
    /**
     * Listeners are held weakly; cleared references stay in the list and are skipped. The
     * copy-on-write list lets the AppExecutor thread iterate while other threads add.
     */
    private List<WeakReference<AccountChangeListener>> listeners = new CopyOnWriteArrayList<>();
    /** The action waiting for the login the gate opened. Held weakly, like BabyManager's. */
    private WeakReference<Runnable> pendingAction;

    private AccountManager() {
        try {
            // Only the first stored row is used; a login deletes all rows before saving its
            // account, so there is normally at most one.
            List<Account> accounts = DatabaseManager.getInstance().getAccountDao().queryForAll();
            if (!ListUtils.isEmpty(accounts)) {
                account = accounts.get(0);
                // Providers are stored as a JSON string column and rebuilt into the list here;
                // saveAccount writes the string back.
                account.setProviders(JsonUtils.parseList(account.getProvidersJson(), Account.Provider.class));
                // Names the per-user database after the account id before any user database is
                // opened; for example id 42 gives "user_42.db".
                UserDbHelper.dbName = "user_" + account.getId() + ".db";
            }
        } catch (SQLException e) {
            Logger.logWarning("AccountManager", Log.getStackTraceString(e));
        }
    }

    public static AccountManager getInstance() {
        // Checked again inside the lock, so two threads racing here build only one instance.
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    public Account getAccount() {
        return account;
    }

    public String getToken() {
        return account == null ? null : account.getToken();
    }

    public boolean isLoggedIn() {
        return isLoggedIn(false);
    }

    /**
     * With allowAnonymous false an account whose only provider is "anonymous" does not count.
     */
    public boolean isLoggedIn(boolean allowAnonymous) {
        return account != null && (allowAnonymous || !account.isAnonymous());
    }

    /**
     * Runs the action now when logged in. Otherwise opens LoginActivity and runs it once the login
     * is complete, that is when the login hands over the account's babies (saveBabies).
     */
    public void runAfterLogin(Context context, Runnable action) {
        if (isLoggedIn()) {
            if (action != null) {
                action.run();
            }
            return;
        }
        // Only one action waits: a second call while logged out replaces the first. The caller
        // must keep its own reference, or the action may be collected before the login ends.
        pendingAction = new WeakReference<>(action);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("passive", false);
        context.startActivity(intent);
    }

    public void login(String mobile, String code, AccountListener listener) {
        // One LoginResponse is both the success and the error listener, so the listener hears
        // through deliver either way.
        LoginResponse response = new LoginResponse(listener);
        FormRequest request = new FormRequest(Request.Method.POST, ApiUrl.mobileAuthUrl,
                response, response);
        request.addParam("mobile_number", mobile);
        request.addParam("code", code);
        // Queued with addRequest, unlike the profile and binding calls, which use
        // addAuthorizedRequest.
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Signature is what the provider sent back (for WeChat its reply JSON), for the server to check.
     */
    public void loginWithThirdParty(String provider, String uid, String name, String avatar,
            String signature, AccountListener listener) {
        LoginResponse response = new LoginResponse(listener);
        FormRequest request = new FormRequest(Request.Method.POST, ApiUrl.authorizationsUrl,
                response, response);
        request.addParam("provider", provider);
        request.addParam("uid", uid);
        request.addParam("name", name);
        request.addParam("avatar", avatar);
        request.addParam("signature", signature);
        RequestManager.getInstance().addRequest(request);
    }

    public void logout() {
        // Cleared first, so the listeners told below already see isLoggedIn() as false.
        account = null;
        try {
            // Removes every account row, so the constructor finds none on the next start.
            DatabaseManager.getInstance().getAccountDao().deleteBuilder().delete();
        } catch (SQLException e) {
            Logger.logWarning("AccountManager", Log.getStackTraceString(e));
        }
        // Releases the per-user database; the next login sets a new name before it is reopened.
        UserDbHelper.release();
        BabyManager.getInstance().clearBabies();
        for (WeakReference<AccountChangeListener> ref : listeners) {
            AccountChangeListener listener = ref.get();
            if (listener != null) {
                listener.onLoggedOut();
            }
        }
    }

    /**
     * Writes the account as it is now, its providers included.
     */
    public void saveAccount() {
        // Requires a non-null account. The providers list itself is not a stored column, so it is
        // serialized into the JSON field first.
        account.setProvidersJson(JsonUtils.toJsonString(account.getProviders()));
        AccountSaver.saveAccount(account);
    }

    /**
     * The end of a login: the babies of the new account are known. Tells the listeners and runs
     * the action the login gate kept.
     */
    public void saveBabies(List<Baby> babies) {
        // Listeners hear onLoggedIn before the parked action runs.
        for (WeakReference<AccountChangeListener> ref : listeners) {
            AccountChangeListener listener = ref.get();
            if (listener != null) {
                listener.onLoggedIn(babies);
            }
        }
        final Runnable action = pendingAction == null ? null : pendingAction.get();
        // Cleared before running, so a later saveBabies does not run the action again.
        pendingAction = null;
        if (action != null) {
            // Posted rather than run here, so it runs on the main thread after the current call
            // returns.
            AppContext.getInstance().getMainHandler().post(action);
        }
    }

    public void addAccountChangeListener(AccountChangeListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Relationship null leaves it unchanged.
     */
    public void updateProfile(final String name, final Integer relationship, ProfileCallback callback) {
        // Held weakly, so a closed screen's callback is dropped and not kept alive by the pending
        // request.
        final WeakReference<ProfileCallback> callbackRef = new WeakReference<>(callback);
        AccountResponse response = new AccountResponse() {
            @Override
            void onAccount(Account user) {
                // Only name and relationship are taken from the reply; the token and the other
                // fields of the account stay.
                account.setName(user.getName());
                account.setRelationship(user.getRelationship());
            }

            @Override
            void deliver(VolleyError error, Integer code) {
                ProfileCallback callback = callbackRef.get();
                if (callback == null) {
                    return;
                }
                // A refusal code reaches ProfileCallback as a ParseError, since that callback has
                // no code argument.
                if (error == null && code == null) {
                    callback.onSuccess(account);
                } else {
                    callback.onError(error != null ? error : new ParseError());
                }
            }
        };
        // The URL uses the current account's id, so this needs a logged-in account.
        FormRequest request = new FormRequest(Request.Method.PUT, ApiUrl.userUrl(account.getId().toString()),
                response, response);
        request.addParam("name", name);
        // Leaving the field out of the form keeps the stored relationship.
        if (relationship != null) {
            request.addIntParam("relationship", relationship);
        }
        RequestManager.getInstance().addAuthorizedRequest(request);
    }

    public void bindMobile(String mobile, String code, AccountCallback callback) {
        final WeakReference<AccountCallback> callbackRef = new WeakReference<>(callback);
        BindResponse response = new BindResponse() {
            @Override
            void deliver(VolleyError error, Integer code) {
                AccountCallback callback = callbackRef.get();
                if (callback == null) {
                    return;
                }
                // Success only when neither a network error nor a refusal code arrived; otherwise
                // one of the two is passed on.
                if (error == null && code == null) {
                    callback.onSuccess();
                } else {
                    callback.onResult(error, code);
                }
            }
        };
        FormRequest request = new FormRequest(Request.Method.POST, ApiUrl.bindMobileUrl,
                response, response);
        request.addParam("mobile_number", mobile);
        request.addParam("code", code);
        RequestManager.getInstance().addAuthorizedRequest(request);
    }

    public void bindProvider(String provider, String uid, String name, String avatar,
            String signature, BindCallback callback) {
        final WeakReference<BindCallback> callbackRef = new WeakReference<>(callback);
        BindResponse response = new BindResponse() {
            @Override
            void deliver(VolleyError error, Integer code) {
                BindCallback callback = callbackRef.get();
                if (callback == null) {
                    return;
                }
                if (error == null && code == null) {
                    callback.onBindSuccess();
                } else {
                    callback.onBindResult(error, code);
                }
            }
        };
        FormRequest request = new FormRequest(Request.Method.POST, ApiUrl.bindThirdPartyUrl,
                response, response);
        request.addParam("provider", provider);
        request.addParam("uid", uid);
        request.addParam("name", name);
        request.addParam("avatar", avatar);
        request.addParam("signature", signature);
        RequestManager.getInstance().addAuthorizedRequest(request);
    }

    /**
     * Message for a refused mobile binding; call on the main thread.
     */
    public static void showErrorCode(Integer code) {
        // Code 1 means an invalid verification code, 2 a mobile number already bound, and any
        // other code a generic binding failure. The code must not be null.
        switch (code) {
            case 1:
                ToastUtils.showAppToastRes(R.string.error_invalid_code);
                break;
            case 2:
                ToastUtils.showAppToastRes(R.string.error_mobile_bound);
                break;
            default:
                ToastUtils.showAppToastRes(R.string.error_bind_failed);
                break;
        }
    }

    /**
     * Message for a refused third-party binding; may be called from any thread.
     */
    public static void handleBindCode(Integer code) {
        // Code 2 gets the WeChat-already-bound message and every other code the generic one. The
        // toast is posted, so the caller's thread does not matter.
        final int messageId = code == 2 ? R.string.error_wechat_bound : R.string.error_bind_failed;
        AppContext.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showAppToastRes(messageId);
            }
        });
    }

    /**
     * Parses a user reply on AppExecutor and hands the outcome to deliver on the main thread: no
     * error and no code means success.
     */
    private abstract class AccountResponse implements Response.Listener<String>, Response.ErrorListener {
        /** Called on AppExecutor with the user the server answered, before the account is saved. */
        abstract void onAccount(Account user);

        abstract void deliver(VolleyError error, Integer code);

        @Override
        public void onResponse(final String resp) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("AccountManager", "resp: " + resp);
            }
            // Parsing, the database write and the change listeners all run on AppExecutor, off the
            // main thread.
            AppExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = JsonUtils.parseObject(resp);
                    // A missing "errno" or an unparseable body counts as 0.
                    int errno = json == null ? 0 : json.optInt("errno", 0);
                    // Example: {"errno":1} gives errno 1, no user and code 1, so deliver gets
                    // (null, 1). A body with errno 0 that yields no Account gives code 0, which is
                    // still a failure because the code is not null.
                    Account user = errno == 0 ? JsonUtils.fromJsonObject(json, Account.class) : null;
                    Integer code = null;
                    if (user == null) {
                        code = errno;
                    } else {
                        // onAccount must come before saveAccount, because it is what puts the
                        // reply into the account that saveAccount writes.
                        onAccount(user);
                        saveAccount();
                        // onAccountUpdated therefore runs on the AppExecutor thread, not on the
                        // main thread.
                        for (WeakReference<AccountChangeListener> ref : listeners) {
                            AccountChangeListener listener = ref.get();
                            if (listener != null) {
                                listener.onAccountUpdated();
                            }
                        }
                    }
                    post(null, code);
                }
            });
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A network or HTTP failure never reaches parsing; it goes straight to deliver with no
            // code.
            post(error, null);
        }

        private void post(final VolleyError error, final Integer code) {
            AppContext.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    deliver(error, code);
                }
            });
        }
    }

    /** A binding answers with the user, whose providers now include the new one. */
    private abstract class BindResponse extends AccountResponse {
        @Override
        void onAccount(Account user) {
            // Only the provider list is taken over; the token and profile fields are kept.
            account.setProviders(user.getProviders());
        }
    }

    /** A login answers with the user and its token, which becomes the account. */
    private class LoginResponse extends AccountResponse {
        private final WeakReference<AccountListener> listenerRef;

        LoginResponse(AccountListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        void onAccount(Account user) {
            try {
                // Clears every stored account, so the table keeps only the one saveAccount writes
                // next.
                DatabaseManager.getInstance().getAccountDao().deleteBuilder().delete();
            } catch (SQLException e) {
                Logger.logWarning("AccountManager", Log.getStackTraceString(e));
            }
            // Released before the name changes, so the next open of the user database uses the new
            // user's file.
            UserDbHelper.release();
            UserDbHelper.dbName = "user_" + user.getId() + ".db";
            // Replaces the account wholesale; saveAccount then stores it with its token.
            account = user;
        }

        @Override
        void deliver(VolleyError error, Integer code) {
            AccountListener listener = listenerRef.get();
            if (listener == null) {
                return;
            }
            // An error wins over a code, and success is only the case where both are null; for a
            // login that means account has just been replaced.
            if (error != null) {
                listener.onError(error);
            } else if (code != null) {
                listener.onFailure(code);
            } else {
                listener.onSuccess(account);
            }
        }
    }

    /**
     * Results of the login calls; onFailure receives the server's errno.
     */
    public interface AccountListener {
        void onSuccess(Account account);

        void onError(VolleyError error);

        void onFailure(int code);
    }

    /**
     * Results of bindMobile; onResult gets either a VolleyError or the refusal code, which
     * showErrorCode can turn into a message.
     */
    public interface AccountCallback {
        void onResult(VolleyError error, Integer code);

        void onSuccess();
    }

    public interface ProfileCallback {
        void onSuccess(Account account);

        void onError(VolleyError error);
    }

    /**
     * Results of bindProvider; a refusal code can be passed to handleBindCode.
     */
    public interface BindCallback {
        void onBindResult(VolleyError error, Integer code);

        void onBindSuccess();
    }

    /**
     * Account events for every registered listener. onLoggedIn comes from saveBabies, onLoggedOut
     * from logout on the caller's thread, and onAccountUpdated from the AppExecutor thread after
     * each saved reply.
     */
    public interface AccountChangeListener {
        void onLoggedIn(List<Baby> babies);

        void onLoggedOut();

        void onAccountUpdated();
    }
}
