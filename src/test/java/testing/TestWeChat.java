package testing;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import me.pellera.android.app.AppContext;

/** A WeChat app on this device (the served SDK finds none): it takes every request sent to it. */
public final class TestWeChat {
    private TestWeChat() {
    }

    /** Installs it; the requests the app sends it are added to sent. */
    public static void install(List<Object> sent) throws Exception {
        set((IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) sent.add(args[0]);
                    return method.getReturnType() == boolean.class ? true : null;
                }));
    }

    /** Back to the served SDK, which finds no WeChat. */
    public static void remove() throws Exception {
        set(null);
    }

    private static void set(IWXAPI api) throws Exception {
        Field field = AppContext.class.getDeclaredField("wxApi");
        field.setAccessible(true);
        field.set(AppContext.getInstance(), api);
    }
}
