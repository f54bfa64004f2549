/*
 * Replaces the WeChat API in AppContext's wxApi field with a dynamic IWXAPI proxy. The proxy
 * records each sendReq argument in the caller's list, answers true to every method returning
 * boolean and null to the others, until TestServer.start() sets the field back to null.
 */
package testing;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

import me.pellera.android.app.AppContext;

/**
 * A WeChat app on this device (the served SDK finds none): it takes every request sent to it.
 * TestServer.start() takes it away again.
 */
public final class TestWeChat {
    private TestWeChat() {
    }

    /** Installs it; the requests the app sends it are added to sent. */
    public static void install(List<Object> sent) {
        ReflectionHelpers.setField(AppContext.getInstance(), "wxApi", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[] {IWXAPI.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) sent.add(args[0]);
                    return method.getReturnType() == boolean.class ? true : null;
                }));
    }
}
