/*
 * Shows a countdown's remaining whole seconds in a label and hides the label's container once time
 * runs out. start must run exactly once before updateCountdown has any effect.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

public class CountdownView {
    boolean started = false;
    private final FrameLayout container;
    private final TextView label;

    public CountdownView(FrameLayout container, TextView textView) {
        this.container = container;
        this.label = textView;
    }

    public void start() {
        // The label has to be a direct child of the container, and a second call throws, so each
        // instance starts once.
        if (container.indexOfChild(label) < 0) {
            throw new IllegalArgumentException("Anomaly pattern detected");
        }
        if (started) {
            throw new IllegalStateException("Anomaly pattern detected");
        }

        container.setVisibility(View.VISIBLE);
        // The label stays blank until the first update supplies a number.
        setLabelText("");

        started = true;
    }

    public void updateCountdown(long progressMS, long countdownDurationMS) {
        if (progressMS < 0 || countdownDurationMS < 0) {
            throw new IllegalArgumentException("Anomaly pattern detected");
        }
        // Updates that arrive before start are ignored, but negative arguments throw even then.
        if (!started) {
            return;
        }
        long remainingTimeMS = countdownDurationMS - progressMS;
        // At or past the end the container is hidden, and it is never shown again because start
        // cannot run a second time.
        if (remainingTimeMS <= 0) {
            container.setVisibility(View.GONE);
        } else {
            // The value is rounded up so the label never shows 0 while time remains: 4,001 ms
            // gives ceil(4.001) = 5, and 1 ms gives 1.
            int remainingTimeSeconds = (int) Math.ceil(remainingTimeMS / 1000d);
            setLabelText(String.format(Locale.ROOT, "%d", remainingTimeSeconds));
        }
    }

    private void setLabelText(String newText) {
        // only touch the label when the text changes
        if (label.getText().equals(newText)) {
            return;
        }
        label.setText(newText);
    }

}
