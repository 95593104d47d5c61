/*
 * Reports whether a shader pack is active by probing three sources in turn through reflection, so
 * no shader mod is needed at compile time. The first source is a singleton API object, found by
 * trying a list of class names. The second is a static method on another class, and the third is a
 * static config method. The first source that returns Boolean true gives true; otherwise the
 * result is false. The init methods cache what they find in static fields, and every reflective
 * failure is swallowed, so an absent mod just yields false.
 */
package net.valrenex.netherportals.compat;

import java.lang.reflect.Method;

/**
 * Optional runtime integration with shader mods.
 * All detection is done via reflection so there is no compile-time dependency.
 */
public final class ShaderCompat {
    private ShaderCompat() {}

    private static Object irisApiInstance = null;
    private static Method isShaderPackInUseMethod = null;
    private static Method isOptifineShadersMethod = null;

    private static void initIris() {
        // The method returns early only after both values are cached; a failed search leaves them
        // null, so each later call searches again.
        if (irisApiInstance != null && isShaderPackInUseMethod != null) return;
        String[] candidateClasses = new String[] {
            "net.irisshaders.iris.api.v0.IrisApi",
            "net.coderbot.iris.api.v0.IrisApi",
            "net.irisshaders.iris.api.IrisApi"
        };
        // Candidates are tried in order, and the first class whose getInstance returns non-null is
        // kept, so later names are ignored.
        for (String className : candidateClasses) {
            try {
                Class<?> apiClass = Class.forName(className);
                Method getInstanceMethod = apiClass.getMethod("getInstance");
                Object instance = getInstanceMethod.invoke(null);
                if (instance != null) {
                    irisApiInstance = instance;
                    isShaderPackInUseMethod = apiClass.getMethod("isShaderPackInUse");
                    return;
                }
            } catch (Throwable ignored) {
            }
        }
    }

    private static void initOptifine() {
        if (isOptifineShadersMethod != null) return;
        try {
            Class<?> ofConfig = Class.forName("net.optifine.Config");
            isOptifineShadersMethod = ofConfig.getMethod("isShaders");
        } catch (Throwable ignored) {
            isOptifineShadersMethod = null;
        }
    }

    public static boolean areShadersActive() {
        initIris();
        if (irisApiInstance != null && isShaderPackInUseMethod != null) {
            try {
                Object inUse = isShaderPackInUseMethod.invoke(irisApiInstance);
                // The pattern needs a Boolean that is true; null, false or any other type falls
                // through to the next probe.
                if (inUse instanceof Boolean active && active) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
        }

        // This probe is not cached, so the class and method lookup repeats on every call.
        try {
            Class<?> irisClass = Class.forName("net.irisshaders.iris.Iris");
            Method isPackInUse = irisClass.getMethod("isPackInUse");
            Object inUse = isPackInUse.invoke(null);
            if (inUse instanceof Boolean active && active) {
                return true;
            }
        } catch (Throwable ignored) {
        }

        initOptifine();
        if (isOptifineShadersMethod != null) {
            try {
                Object isShaders = isOptifineShadersMethod.invoke(null);
                if (isShaders instanceof Boolean active && active) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }
}
