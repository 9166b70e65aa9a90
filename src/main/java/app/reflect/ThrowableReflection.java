package app.reflect;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

/**
 * Resolves {@code Throwable.addSuppressed(Throwable)} through reflection once
 * at class-load time; the field is null when no such method is found.
 */
public abstract class ThrowableReflection {

    /**
     * Null when no matching method exists, so callers must check before invoking it.
     */
    public static final Method addSuppressedMethod;

    static {
        Method[] methods = Throwable.class.getMethods();
        Method add = null;
        for (Method m : methods) {
            if (Intrinsics.areEqual(
                    m.getName(),
                    "addSuppressed")) {
                Class<?>[] params = m.getParameterTypes();
                Intrinsics.checkNotNullExpressionValue(params, "getParameterTypes(...)");
                // Only the one-argument Throwable overload is accepted; the first match wins.
                if (params.length == 1 && Intrinsics.areEqual(
                        params[0],
                        Throwable.class)) {
                    add = m;
                    break;
                }
            }
        }
        addSuppressedMethod = add;
        // The result of this lookup is not kept.
        for (Method m : methods) {
            if (Intrinsics.areEqual(m.getName(), "getSuppressed")) {
                break;
            }
        }
    }

}
