/*
 * Checks the device jobs AppActivity offers the game: local notifications scheduled with
 * AlarmManager and posted by LocalNotificationReceiver, screenshot sharing through a chooser, the
 * mail composer, and events sent to AppsFlyer and Adjust. Before each test, an app that accepts
 * image shares is registered with the package manager, and a fresh activity is set up. Both
 * analytics lists are static, so they are cleared before each test. Robolectric's alarm shadow
 * lets a test read the next alarm and send its PendingIntent by hand, which plays the alarm
 * firing.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;

import jp.co.belvatia.nameko.dxkiwami.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Notifications, sharing, mail and analytics through AppActivity and LocalNotificationReceiver. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private AppActivity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void start() throws Exception {
        Launcher.installImageShareApp(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        Adjust.received.clear();
        AppsFlyerLib.getInstance().received.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmIsSetForTheLocalTimeAndCancelled() {
        // The month is passed as 12 and must come back as Calendar.DECEMBER, which is 11, so the
        // call takes a one-based month; the trigger time is read back in the default time zone.
        AppActivity.setLocalNotification(3, 2030, 12, 24, 18, 30, "Harvest time");

        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(List.of(2030, Calendar.DECEMBER, 24, 18, 30), List.of(at.get(Calendar.YEAR), at.get(Calendar.MONTH),
            at.get(Calendar.DAY_OF_MONTH), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().getType());

        // Cancelling with the same id must leave no alarm scheduled.
        AppActivity.cancelLocalNotification(3);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void firedAlarmPostsTheMessageAndTheSameIdReplacesIt() throws Exception {
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // A date in the past still schedules an alarm; sending its PendingIntent stands in for the
        // alarm going off, and idling lets the receiver post the notification.
        AppActivity.setLocalNotification(5, 2020, 1, 1, 9, 0, "Your garden is ready");
        alarms.peekNextScheduledAlarm().operation.send();
        idle();

        Notification posted = shadowOf(notifications).getNotification(5);
        assertEquals("default", posted.getChannelId());
        assertEquals("Your garden is ready", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.icon, posted.getSmallIcon().getResId());
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), posted.color);
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(AppActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // Setting id 5 again and firing it must replace the first notification, leaving one
        // notification that shows the new text.
        AppActivity.setLocalNotification(5, 2020, 1, 1, 9, 0, "More mushrooms");
        alarms.peekNextScheduledAlarm().operation.send();
        idle();
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("More mushrooms", shadowOf(notifications).getNotification(5).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void shareCopiesTheScreenshotAndWaitsForItsResult() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File screenshot = File.createTempFile("screenshot", ".png");
        Files.write(screenshot.toPath(), png);

        activity.SendScreenshot(screenshot.getPath());
        idle();

        // The screenshot must be copied to sharing/dxkiwami_share.png under the files directory
        // and offered through a content URI with read permission granted, and reading that URI
        // must give back the same bytes.
        assertArrayEquals(png, Files.readAllBytes(new File(activity.getFilesDir(), "sharing/dxkiwami_share.png").toPath()));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream shared = activity.getContentResolver().openInputStream(send.getData())) {
            assertArrayEquals(png, shared.readAllBytes());
        }

        // While the chooser is open, sharing is blocked: a second SendScreenshot starts nothing,
        // and a result for another request code changes nothing. Only a result for the chooser's
        // own code, even RESULT_CANCELED, allows sharing again.
        assertFalse(activity.Sharable());
        activity.SendScreenshot(screenshot.getPath());
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(activity).callOnActivityResult(chooser.requestCode + 1, Activity.RESULT_OK, null);
        assertFalse(activity.Sharable());
        shadowOf(activity).callOnActivityResult(chooser.requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(activity.Sharable());
    }

    @Test
    public void missingScreenshotStartsNothing() {
        // A path that does not exist must start no activity and must leave sharing allowed.
        activity.SendScreenshot(new File(activity.getCacheDir(), "missing.png").getPath());
        idle();

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(activity.Sharable());
    }

    @Test
    public void mailerOpensAMailtoIntent() {
        activity.OpenMailer("Bug report", "The garden froze");

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data is a bare mailto: URI with no address; the subject and body travel as extras.
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals("Bug report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The garden froze", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void analyticsReachTheirSdks() {
        activity.sendEvent("level_up", Map.of("level", "3"));
        activity.sendPurchaseEvent("coin_pack_small", "120", "JPY");
        activity.adjustSendEvent("abc123", Map.of("level", "3"));
        activity.adjustSendPurchaseEvent("coin_pack_small", "120", "JPY");
        // The Adjust purchase path parses the price as a number, so text such as free throws
        // NumberFormatException to the caller.
        assertThrows(NumberFormatException.class, () -> activity.adjustSendPurchaseEvent("coin_pack_small", "free", "JPY"));

        // AppsFlyer gets the plain event and an af_purchase event. Adjust records the purchase
        // under the token ezdpmk with quantity 1 and validated true, plus a revenue of 120.0 JPY
        // parsed from the price text.
        assertEquals(List.of("event level_up {level=3}",
            "event af_purchase {af_currency=JPY, af_revenue=120, af_content_id=coin_pack_small}"), AppsFlyerLib.getInstance().received);
        assertEquals(List.of("event abc123 {level=3}", "event ezdpmk {aj_currency=JPY, aj_content_id=coin_pack_small, aj_revenue=120, "
            + "aj_quantity=1, aj_validated=true} revenue 120.0 JPY"), Adjust.received);
    }
}
