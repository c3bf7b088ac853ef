package org.fenrito.fieldguide;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host here, Robolectric, as Android does: fieldguide from the launcher
 * intent. The main looper runs through the splashes, then each WebView on screen says its page.
 * Run by README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        fieldguide activity = Robolectric.buildActivity(fieldguide.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        ViewGroup frame = Util.master.frameLayout;
        print(frame.getChildAt(frame.getChildCount() - 1));
    }

    static void print(View view) {
        if (view instanceof WebView)
            System.out.println("WebView shows: " + shadowOf((WebView) view).getLastLoadedUrl());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
