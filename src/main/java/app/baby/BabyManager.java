/*
 * Keeps an in-memory list of the user's babies and talks to the babies endpoint through authorized
 * form requests. Add and load responses are parsed on AppExecutor, replace the whole cached list,
 * and are then handed to the caller's listener; getActiveBaby and findBabyById read that cache, so
 * they see nothing until one of those calls has completed. ensureBabyThen parks a callback while
 * the add screen is shown, and runPendingCallback runs it once later. Every listener and the
 * parked callback are held weakly, so the caller must keep its own reference or the notification
 * is silently skipped.
 */
package app.baby;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.account.AccountManager;
import app.log.ApiUrl;
import app.log.FormRequest;
import app.log.RequestManager;
import app.util.JsonUtils;
import app.util.ListUtils;
import app.util.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

import me.pellera.android.activity.baby.AddBabyInfoActivity;
import me.pellera.android.app.AppExecutor;

public class BabyManager {

    /**
     * Lazily creates the single shared manager, checking again inside the class lock so that two
     * racing threads build only one.
     */
    public static BabyManager getInstance() {

        if (instance == null) {
            synchronized (BabyManager.class) {
                if (instance == null) {
                    instance = new BabyManager();
                }
            }
        }
        return instance;

    }

    /**
     * A baby whose state is -1 sends only that state; any other baby is sent in full with its
     * state forced to 1. The response body is read as the complete list of babies and replaces the
     * cache before onAdded is called.
     */
    public void addBaby(Baby baby, final AddBabyListener listener) {

        final WeakReference<AddBabyListener> listenerRef = new WeakReference<>(listener);
        FormRequest request = new FormRequest(Request.Method.POST, ApiUrl.userBabiesJsonUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(final String resp) {

                if (Logger.isDebugEnabled()) {
                    Logger.debug("BabyManager", "addBaby resp: " + resp);
                }
                AppExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {

                        List<Baby> babies = JsonUtils.parseList(resp, Baby.class);
                        BabyManager.this.babies = babies;
                        AddBabyListener listener = listenerRef.get();
                        if (listener != null) {
                            listener.onAdded(babies);
                        }

                    }

                });

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                AddBabyListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onError(error);
                }

            }

        });
        if (baby.getState() == -1) {
            request.addIntParam("state", -1);
        } else {
            request.addIntParam("state", 1);
            request.addParam("nickname", baby.getName());
            request.addParam("day_of_birth", baby.getBirthdayString());
            request.addIntParam("gender", baby.getGender());
            request.addIntParam("relationship", baby.getRelationship());
        }
        RequestManager.getInstance().addAuthorizedRequest(request);

    }

    /**
     * Clears the slot before running, so a callback fires at most once, even if it calls
     * ensureBabyThen again.
     */
    public void runPendingCallback() {

        if (pendingCallback == null)
            return;
        Runnable runnable = pendingCallback.get();
        pendingCallback = null;
        if (runnable != null) {
            runnable.run();
        }

    }

    /**
     * Runs the callback at once when an active baby exists; otherwise it opens AddBabyInfoActivity
     * and leaves the callback for runPendingCallback.
     */
    public void ensureBabyThen(Context context, Runnable callback) {

        if (getActiveBaby() == null) {
            pendingCallback = new WeakReference<>(callback);
            Intent intent = new Intent(context, AddBabyInfoActivity.class);
            context.startActivity(intent);
        } else {
            if (Logger.isDebugEnabled()) {
                Baby baby = getActiveBaby();
                Logger.debug("BabyManager", "baby: " + baby.getName() + " " + baby.getBirthday() + " " + baby.getState());
            }
            callback.run();
        }

    }

    public void getBabies(final GetBabiesListener listener) {

        loadBabies(false, listener);

    }

    /**
     * With refresh set, the parsed list is also saved through AccountManager after the listener
     * has been told; getBabies passes false, so it only updates the in-memory cache.
     */
    public void loadBabies(final boolean refresh, final GetBabiesListener listener) {

        final WeakReference<GetBabiesListener> listenerRef = new WeakReference<>(listener);
        FormRequest request = new FormRequest(Request.Method.GET, ApiUrl.userBabiesJsonUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(final String resp) {

                if (Logger.isDebugEnabled()) {
                    Logger.debug("BabyManager", "getBabies resp: " + resp);
                }
                AppExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {

                        GetBabiesListener listener = listenerRef.get();
                        List<Baby> babies = JsonUtils.parseList(resp, Baby.class);
                        BabyManager.this.babies = babies;
                        if (listener != null) {
                            listener.onBabiesLoaded(babies);
                        }
                        if (refresh) {
                            AccountManager.getInstance().saveBabies(babies);
                        }

                    }

                });

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                GetBabiesListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onError(error);
                }

            }

        });
        RequestManager.getInstance().addAuthorizedRequest(request);

    }

    /**
     * Returns the first cached baby whose state is 1, or null when no baby is marked that way or
     * nothing is cached.
     */
    public Baby getActiveBaby() {

        if (!ListUtils.isEmpty(babies)) {
            for (Baby baby : babies) {
                if (baby.getState() == 1)
                    return baby;
            }
        }
        return null;

    }

    /**
     * Searches the cache in order, comparing each id with equals, so boxed Longs match by value.
     */
    public Baby findBabyById(Long id) {

        if (babies != null) {
            for (int i = 0; i < babies.size(); i++) {
                Baby baby = babies.get(i);
                if (baby.getId().equals(id))
                    return baby;
            }
        }
        return null;

    }

    public void clearBabies() {

        babies = null;

    }

    /**
     * Sends a PUT to the baby's own URL built from its id, always with state 1. Success is handled
     * by PutBabyCallback, which receives this manager and the weak listener reference.
     */
    public void updateBaby(Baby baby, final UpdateBabyListener listener) {

        final WeakReference<UpdateBabyListener> listenerRef = new WeakReference<>(listener);
        String url = ApiUrl.userBabiesUrl + "/" + baby.getId() + ".json";
        FormRequest request = new FormRequest(Request.Method.PUT, url, new PutBabyCallback(this, listenerRef), new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                UpdateBabyListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onError(error);
                }

            }

        });
        request.addIntParam("state", 1);
        request.addParam("nickname", baby.getName());
        request.addParam("day_of_birth", baby.getBirthdayString());
        request.addParam("gender", Integer.toString(baby.getGender()));
        request.addIntParam("relationship", baby.getRelationship());
        RequestManager.getInstance().addAuthorizedRequest(request);

    }

    private BabyManager() {

        super();

    }

    private static BabyManager instance;
    /**
     * addBaby and loadBabies replace this list as a whole on the executor thread, and clearBabies
     * sets it to null.
     */
    private List<Baby> babies;
    private WeakReference<Runnable> pendingCallback;

    public interface AddBabyListener {

        void onAdded(List<Baby> babies);

        void onError(VolleyError error);

    }

    public interface GetBabiesListener {

        void onBabiesLoaded(List<Baby> babies);

        void onError(VolleyError error);

    }

    public interface UpdateBabyListener {

        void onSaved();

        void onError(VolleyError error);

    }

}
