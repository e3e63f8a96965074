// The start: a stand-in for the Android device and for the game layer. Under Robolectric, with the
// tests' settings, it starts the app as Android does, then reads one game-layer call a line from
// standard input and prints what comes back (see README).
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdSize;

import jp.co.belvatia.bwglib.RewardedVideoAd;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Launcher {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The device's one app that takes image shares. */
    static void installImageShareApp(Application app) throws IntentFilter.MalformedMimeTypeException {
        ComponentName share = new ComponentName("com.example.gallery", "com.example.gallery.ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    /** The rewarded ad that AppActivity holds for the game layer, which reaches it as JNI does. */
    static RewardedVideoAd rewardedVideoAd(AppActivity activity) throws ReflectiveOperationException {
        Field field = AppActivity.class.getDeclaredField("rewardedVideoAd");
        field.setAccessible(true);
        return (RewardedVideoAd) field.get(activity);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private final Set<Notification> printed = Collections.newSetFromMap(new IdentityHashMap<>());
        private List<Date> alarmsSet = List.of();

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            installImageShareApp(app);
            // Android's Log calls print to standard output here, mixed in with the session's own
            // lines, instead of going to logcat.
            ShadowLog.stream = System.out;
            ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
            AppActivity activity = controller.get();
            settle(activity);
            System.out.println("started: " + app.getClass().getName() + ", " + activity.getClass().getName() + " resumed");

            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String result;
                try {
                    result = "=> " + describe(call(activity, line));
                } catch (NoSuchMethodException | IllegalArgumentException e) {
                    System.out.println("error: " + e.getMessage());
                    continue;
                } catch (InvocationTargetException e) {
                    result = "threw " + e.getCause();
                }
                try {
                    settle(activity);
                } catch (RuntimeException e) {
                    System.out.println("the app threw on its main thread: " + e);
                }
                System.out.println(result);
            }
            // The activity is paused, stopped and destroyed only when standard input ends, not
            // when the user or the system would end it on a device.
            controller.pause().stop().destroy();
            System.out.println("stopped");
        }

        /** Calls one method named on the line, with its arguments from the rest of the line. */
        private Object call(AppActivity activity, String line) throws Exception {
            List<String> words = new ArrayList<>();
            Matcher matcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
            while (matcher.find()) {
                words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
            }
            String name = words.remove(0);
            Object target = activity;
            if (name.startsWith("RewardedVideoAd.")) {
                target = rewardedVideoAd(activity);
                name = name.substring("RewardedVideoAd.".length());
            }
            for (Method method : target.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (!method.getName().equals(name) || Arrays.stream(types).filter(Session::fromText).count() != words.size()) {
                    continue;
                }
                Object[] args = new Object[types.length];
                for (int i = 0, word = 0; i < types.length; i++) {
                    if (Activity.class.isAssignableFrom(types[i])) {
                        args[i] = activity;
                    } else if (fromText(types[i])) {
                        args[i] = parse(types[i], words.get(word++));
                    }
                }
                return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, args);
            }
            throw new NoSuchMethodException("no method " + name + " with " + words.size() + " arguments");
        }

        private static boolean fromText(Class<?> type) {
            return type == String.class || type.isPrimitive() || type.isAssignableFrom(ArrayList.class) || type.isAssignableFrom(LinkedHashMap.class);
        }

        private static Object parse(Class<?> type, String word) {
            if (type == int.class) {
                return Integer.parseInt(word);
            } else if (type == long.class) {
                return Long.parseLong(word);
            } else if (type == float.class) {
                return Float.parseFloat(word);
            } else if (type == double.class) {
                return Double.parseDouble(word);
            } else if (type == boolean.class) {
                return Boolean.parseBoolean(word);
            } else if (type.isAssignableFrom(ArrayList.class)) {
                return new ArrayList<>(word.isEmpty() ? List.of() : Arrays.asList(word.split(",")));
            } else if (type.isAssignableFrom(LinkedHashMap.class)) {
                Map<String, String> map = new LinkedHashMap<>();
                for (String pair : word.isEmpty() ? new String[0] : word.split(",")) {
                    String[] keyValue = pair.split("=", 2);
                    map.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                }
                return map;
            }
            return word;
        }

        /**
         * Lets the device run until nothing is left to do: the main looper, alarms that are due,
         * activities the app started (one started for a result returns RESULT_OK at once), the
         * alarms set and the notifications posted.
         */
        private void settle(AppActivity activity) {
            ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
            ShadowActivity shadowActivity = shadowOf(activity);
            boolean busy = true;
            while (busy) {
                shadowOf(Looper.getMainLooper()).idle();
                busy = false;
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                    if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                        System.out.println("alarm fired");
                        alarms.fireAlarm(alarm);
                        busy = true;
                    }
                }
                for (ShadowActivity.IntentForResult started; (started = shadowActivity.getNextStartedActivityForResult()) != null; ) {
                    System.out.println("started activity: " + describe(started.intent));
                    if (started.requestCode >= 0) {
                        System.out.println("result RESULT_OK for request " + started.requestCode);
                        // Unlike Android, where the started activity chooses its own result code
                        // and data, each activity started for a result here answers RESULT_OK at
                        // once with a null data Intent, so onActivityResult never sees the other
                        // activity's data.
                        shadowActivity.callOnActivityResult(started.requestCode, Activity.RESULT_OK, null);
                        busy = true;
                    }
                }
            }
            List<Date> pending = new ArrayList<>();
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                pending.add(new Date(alarm.getTriggerAtMs()));
            }
            if (!pending.equals(alarmsSet)) {
                System.out.println("alarms set: " + pending);
                alarmsSet = pending;
            }
            NotificationManager notifications = activity.getSystemService(NotificationManager.class);
            for (StatusBarNotification posted : shadowOf(notifications).getActiveNotifications()) {
                if (printed.add(posted.getNotification())) {
                    System.out.println("notification " + posted.getId() + " on channel " + posted.getNotification().getChannelId()
                        + ": " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
                }
            }
        }

        private static String describe(Object value) {
            if (value instanceof Intent) {
                Intent intent = (Intent) value;
                Bundle extras = intent.getExtras();
                Map<String, String> shown = new LinkedHashMap<>();
                for (String key : extras == null ? Collections.<String>emptySet() : extras.keySet()) {
                    shown.put(key, describe(extras.get(key)));
                }
                return "action " + intent.getAction() + ", data " + intent.getData() + ", type " + intent.getType() + ", extras " + shown;
            } else if (value instanceof SkuDetails) {
                return NativeGameLayer.describe((SkuDetails) value);
            } else if (value instanceof AdSize) {
                return ((AdSize) value).getWidth() + "x" + ((AdSize) value).getHeight();
            }
            return String.valueOf(value);
        }
    }
}
