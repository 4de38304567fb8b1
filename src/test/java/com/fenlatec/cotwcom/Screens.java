/*
 * Static helpers shared by the Robolectric tests, all working on the current test application.
 * They open the app's database through its own DBSet helper and read or write the Version entry of
 * the Settingan preferences. They also pump the main looper until a condition holds, lay out a
 * RecyclerView to collect its visible cards, read TextView text, and take the next
 * started-activity intent.
 */
package com.fenlatec.cotwcom;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: the app's database, waiting for the stand-in's replies, and a list's cards. */
final class Screens {
    private Screens() {
    }

    static SQLiteDatabase db() {
        // Each call builds a new helper. getWritableDatabase creates the schema on first use, so
        // tests can insert rows before any screen has opened.
        return new DBSet(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static void setVersion(String version) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Settingan", 0).edit()
                .putString("Version", version).commit();
    }

    static String version() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settingan", 0)
                .getString("Version", null);
    }

    /** Runs the main looper, where Volley delivers its replies, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        // The 20-second limit turns a condition that never holds into a failure that names what
        // was awaited, instead of a hang.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling before each check delivers replies already queued. The short sleep between
            // rounds gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The cards that the list shows, laid out on a phone-sized screen. */
    static List<View> cards(RecyclerView list) {
        // A RecyclerView creates child views only during layout, so it is measured and laid out at
        // 1080 by 5000 pixels. Only the cards that fit that height are returned, in laid-out order
        // from the top.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            cards.add(list.getChildAt(i));
        }
        return cards;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    static int cardCount(RecyclerView list) {
        // Returning -1 separates a list with no adapter yet from one whose adapter has zero items.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
