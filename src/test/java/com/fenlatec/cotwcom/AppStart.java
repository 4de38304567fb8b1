/*
 * Drives a whole app start under Robolectric. It resolves the package's launcher intent and builds
 * the activity it names. It then keeps building whatever activity the previous one started, until
 * a MainActivity whose verse address has text is shown or 30 seconds pass. Each round sleeps
 * briefly, drains the main looper so queued main-thread work runs, and then takes the next started
 * intent. Finally it prints five dashboard text fields under their resource entry names.
 */
package com.fenlatec.cotwcom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in Robolectric, the host here (README: mvn test -Dtest=AppStart): launches splash
 * as the launcher does, follows the activities it starts to MainActivity, and prints the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity shown = null;
        long end = System.currentTimeMillis() + 30000;
        // The loop ends only once the dashboard is up and its verse address is filled. Any earlier
        // activity, or a dashboard still loading, keeps it going.
        while (!(shown instanceof MainActivity) || ((TextView) shown.findViewById(R.id.txt_dashboard_rhema_verse_address)).length() == 0) {
            if (next != null) {
                // The intent names the class to run, so the class is loaded by name and built with
                // the intent attached, letting the activity read its extras. setup carries it
                // through create, start and resume.
                shown = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
                System.out.println("started " + shown.getClass().getSimpleName());
            }
            if (System.currentTimeMillis() > end) {
                break;
            }
            Thread.sleep(20);
            // Draining the looper runs posted work, and that work may start the next activity.
            // getNextStartedActivity then hands back that intent, or null when nothing was
            // started.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        for (int id : new int[]{R.id.txt_dashboard_sermon_windowtext, R.id.txt_dashboard_sermon_review,
                R.id.txt_dashboard_rhema_verse_address, R.id.txt_dashboard_rhema_verse, R.id.txt_dashboard_rhema_ulasan}) {
            System.out.println(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + ": "
                    + ((TextView) shown.findViewById(id)).getText());
        }
    }
}
