package com.cocos.game.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.cocos.game.AppActivity;
import com.dorvafen.mfsdk.MFAds;
import com.dorvafen.mfsdk.MFSdk;
import com.dorvafen.mfsdk.view.media.PickMediaActivity;
import com.ironsource.mediationsdk.ISBannerSize;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;

/**
 * The app's start here: Robolectric is the phone. It boots the phone with the server stand-in,
 * launches the manifest's launcher activity (AppActivity), then makes the calls given on the
 * command line, one argument each, as the game's JavaScript and the user would:
 * <pre>
 *   showAd                            a public method of AppActivity with its String arguments
 *   logEvt_obj|level_up|lv-3;coins-20
 *   sdk|NAME|ARGS...                  a public method of MFSdk.getInstance() (or static of MF)
 *   ads|NAME|ARGS..., adsdk|NAME|...  a method of the ad facade com.dorvafen.mfsdk.MFAds, or adsdk.MFAds
 *   media|FILE                        puts a photo or video file on the phone's media store
 *   pick                              the top screen starts PickMediaActivity for a result
 *   back, pause, resume               the back key; the app to the background and back
 *   tap|TEXT                          clicks the visible view (or dialog button) with that text
 *   type|ID|TEXT                      types into the field of that id name
 *   screen                            prints the top screen's visible views
 * </pre>
 * It prints what the app does and exits 0, or 1 when the app threw.
 */
public class Start {

    /** The request code of the start's own PickMediaActivity call. */
    private static final int PICK_REQUEST = 1;

    public static void main(String[] args) {
        System.setProperty("start.calls", JSON.toJSONString(args));
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("The app threw:");
            failure.getException().printStackTrace(System.out);
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(PhoneRunner.class)
    public static class Phone {

        @Test
        public void run() throws Throwable {
            Device.out = System.out;
            Device.boot();
            Device.print("Server: " + Device.server.url());
            Device.launch();
            for (String call : JSON.parseArray(System.getProperty("start.calls"), String.class)) {
                Device.print("> " + call);
                call(call.split("\\|", -1));
                Device.settle();
            }
        }
    }

    private static void call(String[] parts) throws Throwable {
        String name = parts[0];
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        switch (name) {
            case "back":
                Device.back();
                break;
            case "pause":
                Device.pause();
                break;
            case "resume":
                Device.resume();
                break;
            case "tap":
                Device.tap(args[0]);
                break;
            case "type":
                Device.type(args[0], args[1]);
                break;
            case "screen":
                Device.screen();
                break;
            case "sdk":
                invoke(MFSdk.getInstance(), MFSdk.class, args[0], Arrays.copyOfRange(args, 1, args.length));
                break;
            case "ads":
                invoke(new MFAds(), MFAds.class, args[0], Arrays.copyOfRange(args, 1, args.length));
                break;
            case "adsdk":
                invoke(new com.dorvafen.adsdk.MFAds(), com.dorvafen.adsdk.MFAds.class, args[0],
                        Arrays.copyOfRange(args, 1, args.length));
                break;
            case "media":
                Device.media(args[0]);
                break;
            case "pick":
                Device.top().startActivityForResult(new Intent(Device.top(), PickMediaActivity.class), PICK_REQUEST);
                break;
            default:
                invoke(Device.top(), AppActivity.class, name, args);
        }
    }

    /**
     * Calls the public method of that name and number of arguments whose parameters the arguments
     * fit; when none fits, the last argument that did not parse is reported.
     */
    private static void invoke(Object target, Class<?> type, String name, String[] args) throws Throwable {
        Exception misfit = null;
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterTypes().length != args.length) {
                continue;
            }
            Object[] values;
            try {
                values = convert(method.getParameterTypes(), args);
            } catch (IllegalArgumentException | ReflectiveOperationException e) {
                misfit = e;
                continue;
            }
            if (values == null) {
                continue;
            }
            try {
                Object back = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, values);
                if (method.getReturnType() != void.class) {
                    Device.print("Returned: " + back);
                }
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return;
        }
        if (misfit != null) {
            throw misfit;
        }
        throw new IllegalArgumentException("No method " + name + " with " + args.length + " arguments");
    }

    private static Object[] convert(Class<?>[] types, String[] args) throws ReflectiveOperationException {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = types[i];
            String a = args[i];
            if (t == String.class) {
                values[i] = a;
            } else if (t == Context.class || t == Activity.class) {
                values[i] = Device.top();
            } else if (t == int.class) {
                values[i] = Integer.parseInt(a);
            } else if (t == long.class) {
                values[i] = Long.parseLong(a);
            } else if (t == double.class) {
                values[i] = Double.parseDouble(a);
            } else if (t == float.class) {
                values[i] = Float.parseFloat(a);
            } else if (t == boolean.class) {
                if (!a.equalsIgnoreCase("true") && !a.equalsIgnoreCase("false")) {
                    throw new IllegalArgumentException("Not true or false: \"" + a + "\"");
                }
                values[i] = Boolean.parseBoolean(a);
            } else if (t.isEnum()) {
                values[i] = enumValue(t, a);
            } else if (t.isArray() && t.getComponentType().isEnum()) {
                String[] names = a.isEmpty() ? new String[0] : a.split(",");
                values[i] = Array.newInstance(t.getComponentType(), names.length);
                for (int j = 0; j < names.length; j++) {
                    Array.set(values[i], j, enumValue(t.getComponentType(), names[j]));
                }
            } else if (t == ISBannerSize.class) {
                values[i] = ISBannerSize.class.getField(a).get(null);
            } else if (t == ViewGroup.class) {
                values[i] = Device.top().findViewById(android.R.id.content);
            } else if (t == Intent.class) {
                values[i] = new Intent();
            } else if (t == List.class || t == ArrayList.class) {
                values[i] = new ArrayList<>(Arrays.asList(a.split(",")));
            } else if (t == Uri.class) {
                values[i] = Uri.parse(a);
            } else if (t.isInterface()) {
                values[i] = printingCallback(t);
            } else {
                return null;
            }
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        return Enum.valueOf((Class) type, name);
    }

    /** A callback or listener that prints each call made to it with its arguments. */
    private static Object printingCallback(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            Device.print("Callback: " + type.getSimpleName() + "." + method.getName()
                    + (args == null ? "()" : Arrays.deepToString(args).replaceFirst("^\\[(.*)\\]$", "($1)")));
            Class<?> r = method.getReturnType();
            return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
        });
    }
}
