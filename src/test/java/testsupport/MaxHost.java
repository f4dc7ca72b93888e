/*
 * Builds dynamic proxies for MAX interfaces: listeners append each call to the shared calls list,
 * and parameter objects answer four getters from the values given.
 */
package testsupport;

import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * MAX's side of the adapter: the parameters it hands in and listeners that record each call.
 */
public final class MaxHost {

    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    /** A MAX listener that records each call as its name and arguments. */
    public <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Object methods such as toString and equals go to the list itself, so printing a
            // listener shows the calls recorded so far.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(calls, args);
            }
            // A call with arguments is recorded as, for example, "onInterstitialAdLoadFailed
            // [error]"; one without arguments is just its name, such as "onRewardedAdDisplayed".
            calls.add(method.getName() + (args == null ? "" : " " + Arrays.asList(args)));
            return null;
        }));
    }

    /** MAX parameters with this placement, server and custom parameters and consent. */
    public static <T> T parameters(Class<T> type, String placement, Bundle server, Bundle custom, Boolean consent) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getThirdPartyAdPlacementId":
                    return placement;
                case "getServerParameters":
                    return server;
                case "getCustomParameters":
                    return custom;
                case "hasUserConsent":
                    return consent;
                default:
                    // Any other getter gives false when it returns boolean and null otherwise.
                    return method.getReturnType() == boolean.class ? false : null;
            }
        }));
    }
}
