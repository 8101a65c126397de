package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Weex engine's module registry (the engine is a native library no registry
 * serves). The app registers its modules by name; callModuleMethod runs a module's @JSMethod by
 * name with its arguments, as the engine does for a page's script: on the UI thread when the
 * method asks for it, otherwise on the script's thread (here the caller's).
 */
public class WXSDKEngine {

    private static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();

    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) {
        modules.put(name, moduleClass);
        return true;
    }

    public static void callModuleMethod(WXSDKInstance instance, String module, String method, Object... args) throws Exception {
        Class<? extends WXModule> cls = modules.get(module);
        if (cls == null) {
            throw new IllegalArgumentException("module not registered: " + module);
        }
        for (final Method m : cls.getMethods()) {
            JSMethod js = m.getAnnotation(JSMethod.class);
            if (js != null && m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                final WXModule target = cls.newInstance();
                target.mWXSDKInstance = instance;
                Runnable call = () -> {
                    try {
                        m.invoke(target, args);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                };
                if (js.uiThread()) {
                    new Handler(Looper.getMainLooper()).post(call);
                } else {
                    call.run();
                }
                return;
            }
        }
        throw new NoSuchMethodException(module + "." + method);
    }
}
