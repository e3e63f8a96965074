/*
 * Checks that CountdownView leaves its label alone until start. On start it shows the container
 * and blanks the label, then writes the whole seconds left, rounded up. It hides the container
 * once the elapsed time reaches the total, and it throws on bad arguments and on a second start.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountdownViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsWholeSecondsLeftThenHides() {
        FrameLayout container = new FrameLayout(context);
        container.setVisibility(View.GONE);
        TextView label = new TextView(context);
        label.setText("9");
        container.addView(label);
        CountdownView countdown = new CountdownView(container, label);

        // Before start, an update does not touch the label, so the preset 9 stays.
        countdown.updateCountdown(0, 5000);
        assertEquals("9", label.getText().toString());

        countdown.start();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("", label.getText().toString());

        // 5000 - 1200 = 3800 ms left shows 4, and 5000 - 4001 = 999 ms shows 1, so a part of a
        // second counts as a whole second.
        countdown.updateCountdown(1200, 5000);
        assertEquals("4", label.getText().toString());
        countdown.updateCountdown(4001, 5000);
        assertEquals("1", label.getText().toString());

        countdown.updateCountdown(5000, 5000);
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void rejectsBadArgumentsAndASecondStart() {
        FrameLayout container = new FrameLayout(context);
        TextView label = new TextView(context);
        // Start throws IllegalArgumentException while the label is not yet a child of the
        // container; once it is added, start succeeds.
        assertThrows(IllegalArgumentException.class, new CountdownView(container, label)::start);

        container.addView(label);
        CountdownView countdown = new CountdownView(container, label);
        countdown.start();
        assertThrows(IllegalStateException.class, countdown::start);
        assertThrows(IllegalArgumentException.class, () -> countdown.updateCountdown(-1, 5000));
        assertThrows(IllegalArgumentException.class, () -> countdown.updateCountdown(0, -1));
    }
}
