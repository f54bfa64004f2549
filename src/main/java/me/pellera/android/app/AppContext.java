package me.pellera.android.app;

import android.app.Application;
import android.content.Context;

/**
 * The application-wide state that code without a Context of its own reaches.
 */
public class AppContext {

    private static final AppContext instance = new AppContext();

    private Application application;

    public static AppContext getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Context getContext() {
        return application;
    }
}
