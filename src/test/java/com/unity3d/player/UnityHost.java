/*
 * Plays back a text file of Java calls, one per line, each written as Class.method with arguments
 * joined by |. In call, find maps the class name into the bridge packages, the method is picked by
 * name and argument count, convert turns each text argument into the parameter's type, and
 * instance supplies the receiver. A line whose method throws is printed and counted, and the test
 * fails at the end if any did, so one bad call does not hide the rest.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Vibrator;

import com.pelnolin.googleiap.IAPCallBack;
import com.zenratra.cloud.CloudServer;
import com.zenratra.cloud.TestCloud;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does Unity's part and no more. Robolectric creates EASApplication from the manifest;
 * this host makes the game's activity and runs a calls file the way the C# scripts call Java by name.
 * Run: mvn test -Dtest=UnityHost -Dunity.calls=examples/unity-calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * Searched in this order for a simple class name, so the first package holding that name wins.
     */
    private static final String[] PACKAGES = {"com.unity3d.player.", "com.pelnolin.googleiap.",
            "com.teltator.vibrate.", "com.zenratra.sdk.cconfig.abtest."};
    /**
     * Kept for the whole run so that later lines call the same object and see the state earlier
     * lines left.
     */
    private final Map<Class<?>, Object> instances = new HashMap<>();

    /** Starts the cloud stand-in unless zenratra.server names a server. */
    @BeforeClass
    public static void startCloud() throws Exception {
        if (System.getProperty("zenratra.server") == null) {
            TestCloud.start(CloudServer.defaultDataDir());
        }
    }

    @Test
    public void run() throws Exception {
        // Set before any line runs; the Vibrate check at the end of call reads the vibrator from
        // this activity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        int failed = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("unity.calls", "examples/unity-calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                call(line);
            } catch (InvocationTargetException e) {
                failed++;
                System.out.println("! " + e.getCause());
            }
        }
        assertEquals("calls that threw", 0, failed);
    }

    private void call(String line) throws Exception {
        // Example: "EASTool.SetUserInt level|12" gives EASTool.SetUserInt and the args level and
        // 12. The -1 keeps trailing empty arguments, so "a|" gives a and an empty string; a line
        // without a space calls a method with no arguments.
        String[] parts = line.split(" ", 2);
        String[] args = parts.length < 2 ? new String[0] : parts[1].split("\\|", -1);
        if (parts[0].equals("wait")) {
            // wait N idles the main looper every 20 ms for N milliseconds so that callbacks posted
            // there run; it needs its one argument.
            long end = System.currentTimeMillis() + Long.parseLong(args[0]);
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return;
        }
        // lastIndexOf lets the class part itself be fully qualified; the first word must hold a
        // dot, or substring gets -1 and throws.
        int dot = parts[0].lastIndexOf('.');
        Class<?> type = find(parts[0].substring(0, dot));
        String name = parts[0].substring(dot + 1);
        // getMethods includes inherited public methods; overloads are told apart only by argument
        // count.
        Method method = Arrays.stream(type.getMethods())
                .filter(m -> m.getName().equals(name) && m.getParameterCount() == args.length)
                .findFirst().orElseThrow(() -> new NoSuchMethodException(line));
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = convert(args[i], method.getParameterTypes()[i]);
        }
        Object target = Modifier.isStatic(method.getModifiers()) ? null : instance(type);
        Object result = method.invoke(target, values);
        if (method.getReturnType() != void.class) {
            System.out.println("= " + result);
        }
        // After Vibrate, prints what the shadowed vibrator recorded, since the call itself returns
        // nothing to show.
        if (name.equals("Vibrate")) {
            Vibrator vibrator = UnityPlayer.currentActivity.getSystemService(Vibrator.class);
            System.out.println("vibrator: " + shadowOf(vibrator).getMilliseconds() + " ms, vibrating "
                    + shadowOf(vibrator).isVibrating());
        }
    }

    /** Only the bridge packages: a simple name, or a fully qualified name inside one of them. */
    private static Class<?> find(String name) throws ClassNotFoundException {
        // Example: IAPCallBack alone is tried in each package in turn,
        // com.pelnolin.googleiap.IAPCallBack loads because its package is listed, and
        // java.lang.String matches none.
        String simple = name.substring(name.lastIndexOf('.') + 1);
        for (String pkg : PACKAGES) {
            try {
                if (!name.contains(".") || name.equals(pkg + simple)) {
                    return Class.forName(pkg + simple);
                }
            } catch (ClassNotFoundException ignored) {
            }
        }
        throw new ClassNotFoundException(name);
    }

    /** shareInstance() or getInstance() where the class has one, else one instance per class. */
    private Object instance(Class<?> type) throws Exception {
        // Factory results are fetched on every lookup, not cached; getMethod finds only public
        // ones.
        for (String factory : new String[] {"shareInstance", "getInstance"}) {
            try {
                return type.getMethod(factory).invoke(null);
            } catch (NoSuchMethodException ignored) {
            }
        }
        if (!instances.containsKey(type)) {
            instances.put(type, type.getDeclaredConstructor().newInstance());
        }
        return instances.get(type);
    }

    private static Object convert(String arg, Class<?> type) {
        // The word callback, for an IAPCallBack parameter, becomes a proxy that prints each
        // callback with its arguments, so purchase results show up in the output.
        if (type == IAPCallBack.class && arg.equals("callback")) {
            return Proxy.newProxyInstance(IAPCallBack.class.getClassLoader(), new Class<?>[] {IAPCallBack.class},
                    (proxy, method, args) -> {
                        // Object's own methods are answered here: equals and hashCode by identity,
                        // and toString as callback.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("equals") ? proxy == args[0]
                                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "callback";
                        }
                        System.out.println("IAPCallBack." + method.getName()
                                + "(" + (args == null ? "" : String.join(", ", Arrays.stream(args).map(String::valueOf).toArray(String[]::new))) + ")");
                        return null;
                    });
        }
        // For a primitive parameter the word null is parsed like any other text: an int gets
        // NumberFormatException and a boolean gets false.
        if (arg.equals("null") && !type.isPrimitive()) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(arg);
        }
        if (type == long.class || type == Long.class) {
            return Long.parseLong(arg);
        }
        if (type == double.class || type == Double.class) {
            return Double.parseDouble(arg);
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(arg);
        }
        // Strings and any other parameter type get the raw text; invoke rejects it for a
        // non-String type with IllegalArgumentException, which is not counted but stops the run.
        return arg;
    }
}
