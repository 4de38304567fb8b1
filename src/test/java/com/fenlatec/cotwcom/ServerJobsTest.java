/*
 * Covers the flows that fetch from the server: start with download, starts offline or with the
 * server unreachable, the dashboard cards, server archives, songbook download and prayer requests.
 * Replies land on the main looper, so tests wait with Screens.waitFor. Offline cases clear the
 * connectivity manager's active network; server-down cases point the proxy port at a closed port.
 * startApp is the shared entry. It follows splash to a MainActivity and waits for the rhema, and
 * the row counts checked after it assume the start's data is stored by then.
 */
package com.fenlatec.cotwcom;

import static com.fenlatec.cotwcom.Screens.cardCount;
import static com.fenlatec.cotwcom.Screens.cards;
import static com.fenlatec.cotwcom.Screens.db;
import static com.fenlatec.cotwcom.Screens.nextStarted;
import static com.fenlatec.cotwcom.Screens.text;
import static com.fenlatec.cotwcom.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The jobs that talk to the church API, against the stand-in of stubs/ (data in stubs/data.json). */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the manager reports no connection, so the screens take their
        // offline branch without sending a request.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the step with no way out: the proxy that the test JVM is given points at a closed port. */
    private static void withServerDown(Runnable step) {
        // setProperty returns the previous value, and the finally block puts it back so later
        // steps reach the server again.
        String proxyPort = System.setProperty("http.proxyPort", "9");
        try {
            step.run();
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
    }

    private static long rows(String table, String version) {
        // Counts the table's rows whose ver column equals the given version.
        return DatabaseUtils.queryNumEntries(db(), table, "ver = ?", new String[]{version});
    }

    /** Starts the app as the launcher does and follows splash to the dashboard. */
    static MainActivity startApp() {
        Robolectric.buildActivity(splash.class).setup();
        Intent[] started = new Intent[1];
        // The lambda keeps what it sees in a one-element array because it can't assign a local.
        // getNextStartedActivity removes the intent it returns, so the same intent can't be read
        // twice.
        waitFor("splash to open the dashboard", () -> (started[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        // A filled verse address marks the end of the dashboard's load; tests read data only after
        // that.
        waitFor("the rhema", () -> text(dashboard, R.id.txt_dashboard_rhema_verse_address).length() > 0);
        return dashboard;
    }

    @Test
    public void startDownloadsTheNewestVersionThenOpensTheDashboard() {
        startApp();
        // A first start with nothing stored takes the newest server version. It stores that
        // version's archive row plus its rk, wj and rh rows, and no rk rows for the older version.
        assertEquals("202612", Screens.version());
        assertEquals(1, rows("wj_ver", "202612"));
        assertEquals(1, rows("rk", "202612"));
        assertEquals(2, rows("wj", "202612"));
        assertEquals(2, rows("rh", "202612"));
        assertEquals(0, rows("rk", "202611"));
    }

    @Test
    public void startOfflineOpensTheDashboardAtOnce() {
        goOffline();
        // Offline, splash starts the dashboard and finishes during setup itself, so no looper pass
        // is needed before reading the intent.
        splash start = Robolectric.buildActivity(splash.class).setup().get();
        Intent started = nextStarted();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // a first start has no sermon stored yet, so the sermon card stays empty
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertEquals("", text(dashboard, R.id.txt_dashboard_sermon_review));
    }

    @Test
    public void startWithTheServerDownStillOpensTheDashboard() {
        // Every request fails through the closed proxy port, yet splash still starts the dashboard
        // once the failure is delivered.
        withServerDown(() -> {
            Robolectric.buildActivity(splash.class).setup();
            Intent[] started = new Intent[1];
            waitFor("splash to open the dashboard", () -> (started[0] = nextStarted()) != null);
            assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        });
    }

    @Test
    public void startWithAStoredVersionNewerThanTheStoredArchivesDownloadsItOnce() throws Exception {
        // The stored Version already names the newest version while no archive rows exist. The
        // start must fetch that version once and open just one dashboard.
        Screens.setVersion("202612");
        startApp();
        // For two seconds after the start the looper is drained, and any further started activity
        // fails the test. The loop header sleeps 20 ms between rounds.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertNull("a second dashboard", nextStarted());
        }
        assertEquals("202612", Screens.version());
        // The older version gets an archive row, but none of its sermon rows are downloaded.
        assertEquals(1, rows("wj_ver", "202611"));
        assertEquals(1, rows("rk", "202612"));
        assertEquals(0, rows("rk", "202611"));
    }

    @Test
    public void dashboardShowsTheSermonExcerptAndTodaysRhema() {
        MainActivity dashboard = startApp();
        // The excerpt is the sermon's blockquote text with " ... " before it and "..." after it.
        assertEquals(" ... Kemuliaan bagi Allah di tempat yang mahatinggi dan damai sejahtera di bumi....",
                text(dashboard, R.id.txt_dashboard_sermon_review));
        assertEquals("Yesaya 9:5", text(dashboard, R.id.txt_dashboard_rhema_verse_address));
        assertEquals("Sebab seorang anak telah lahir untuk kita.", text(dashboard, R.id.txt_dashboard_rhema_verse));
        assertEquals("Natal adalah kabar sukacita bagi semua orang.", text(dashboard, R.id.txt_dashboard_rhema_ulasan));
        // The dashboard's start also stores the HTML template, with its body placeholder, for the
        // detail screens.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Settingan", 0)
                .getString("htmltemplate", "").contains("[IniTeksDigantiIsiBody]"));
    }

    @Test
    public void dashboardOfflineSaysSo() {
        // A stored sermon row lets the card fill from the database while the server can't be
        // reached.
        db().execSQL("insert into rk(id,ver,title,subtitle,isi) values (1,'0','t','s','<blockquote>Kasih</blockquote>')");
        withServerDown(() -> {
            MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Worked example: a blockquote of Kasih becomes " ... Kasih...".
            assertEquals(" ... Kasih...", text(dashboard, R.id.txt_dashboard_sermon_review));
            // The toast appears only after the failed request is delivered on the looper. So it is
            // awaited inside the proxy swap and its text is checked after the port is restored.
            waitFor("the offline toast", () -> ShadowToast.getTextOfLatestToast() != null);
        });
        assertEquals("Anda tidak terhubung ke Internet, aplikasi akan berjalan offline", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sermonCardOpensTheSermonInTheTemplate() {
        MainActivity dashboard = startApp();
        // The sermon card opens the detail screen titled with the dashboard's window text. The
        // page has the sermon title as an h3 ahead of the body, all inside a p, and ends with the
        // template's closing html tag and a newline.
        dashboard.findViewById(R.id.ll_sermon).performClick();
        detail_item opened = Robolectric.buildActivity(detail_item.class, nextStarted()).setup().get();
        assertEquals(text(dashboard, R.id.txt_dashboard_sermon_windowtext),
                ((Toolbar) opened.findViewById(R.id.toolbar_sermon_big)).getTitle());
        String page = shadowOf((WebView) opened.findViewById(R.id.webview_detail)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<p><h3>Damai Natal</h3><blockquote>Kemuliaan bagi Allah"));
        assertTrue(page.endsWith("</html>\n"));
    }

    @Test
    public void rhemaCardOpensTheVerse() {
        MainActivity dashboard = startApp();
        // The rhema card hands the verse address, verse and commentary to the visualization
        // screen, which shows all three unchanged.
        dashboard.findViewById(R.id.cv_rhema).performClick();
        rhema_visualization opened = Robolectric.buildActivity(rhema_visualization.class, nextStarted()).setup().get();
        assertEquals("Yesaya 9:5", text(opened, R.id.tv_rhema_vis_ayat));
        assertEquals("Sebab seorang anak telah lahir untuk kita.", text(opened, R.id.tv_rhema_vis_bacaan));
        assertEquals("Natal adalah kabar sukacita bagi semua orang.", text(opened, R.id.tv_rhema_vis_ulasan));
    }

    @Test
    public void youtubeTileAsksTheYoutubeAppForTheChannel() {
        MainActivity dashboard = startApp();
        // The tile with this id opens the channel in the YouTube app. The intent is bound to that
        // package and carries the channel address as its data.
        dashboard.findViewById(R.id.ll_event_calendar).performClick();
        Intent youtube = nextStarted();
        assertEquals("com.google.android.youtube", youtube.getPackage());
        assertEquals(Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000"), youtube.getData());
    }

    @Test
    public void serverArchivesDownloadTheChosenVersion() {
        startApp();
        server_archives screen = Robolectric.buildActivity(server_archives.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.archives_recycler);
        // The server reports two versions, which are listed newest first.
        waitFor("the versions", () -> cardCount(list) == 2);
        List<View> shown = cards(list);
        assertEquals("202612", text(shown.get(0), R.id.txt_version_title));
        // Downloading while the current version is selected adds no archive row. After the older
        // card is chosen, a download stores one row in each table for it and leaves Version
        // unchanged.
        screen.findViewById(R.id.ll_button_archives_download).performClick();
        assertEquals(1, DatabaseUtils.queryNumEntries(db(), "wj_ver"));
        shown.get(1).performClick();
        assertEquals("202611", text(screen, R.id.tv_archives_selected));

        screen.findViewById(R.id.ll_button_archives_download).performClick();
        waitFor("the download", () -> "Download Selesai".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows("wj_ver", "202611"));
        assertEquals(1, rows("rk", "202611"));
        assertEquals(1, rows("wj", "202611"));
        assertEquals(1, rows("rh", "202611"));
        assertEquals("202612", Screens.version());
    }

    @Test
    public void serverArchivesOfflineShowTheDisconnectedPanel() {
        goOffline();
        server_archives screen = Robolectric.buildActivity(server_archives.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_disconnected).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.archives_recycler).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.contraint_archives).getVisibility());
    }

    @Test
    public void songbookDownloadStoresAndListsTheSongs() {
        song_list screen = Robolectric.buildActivity(song_list.class).setup().get();
        // Before any download the list has an adapter with zero items, not a missing adapter.
        assertEquals(0, cardCount(screen.findViewById(R.id.recycler_song)));
        // The download menu item fetches the songs and stores three rows. The list then refreshes,
        // ordered by title, with the first song on page 3.
        shadowOf(screen).clickMenuItem(R.id.menu_item_song_list_download);
        waitFor("the songs", () -> "Download Selesai".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, DatabaseUtils.queryNumEntries(db(), "song"));
        List<View> shown = cards(screen.findViewById(R.id.recycler_song));
        assertEquals("Bapa Engkau Sungguh Baik", text(shown.get(0), R.id.txt_song_title));
        assertEquals("3", text(shown.get(0), R.id.txt_song_page));
    }

    @Test
    public void prayerRequestsAreListedAndTheConfirmPanelAnswers() {
        startApp();
        prayer screen = Robolectric.buildActivity(prayer.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.prayer_recycler);
        // Two requests come back. Each card shows the request text, the sender's name and the
        // address.
        waitFor("the prayer requests", () -> cardCount(list) == 2);
        View first = cards(list).get(0);
        assertEquals("Mohon doa untuk kesembuhan ibu saya.", text(first, R.id.tv_pray_detail));
        assertEquals("Maria", text(first, R.id.tv_pray_name));
        assertEquals("Jl. Melati 3", text(first, R.id.tv_pray_alamat));
        View panel = screen.findViewById(R.id.ll_form_pray_konfirm);
        assertEquals(View.GONE, panel.getVisibility());
        // A tap toasts thanks and reveals the confirm panel. The no answer hides it again, and the
        // yes answer starts the prayer form.
        first.performClick();
        assertEquals("Terima kasih sudah memohonkan doa ini", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, panel.getVisibility());

        screen.findViewById(R.id.tv_pray_jawab_no).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        first.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        screen.findViewById(R.id.tv_pray_jawab_yes).performClick();
        prayer_form form = Robolectric.buildActivity(prayer_form.class, nextStarted()).setup().get();
        assertEquals("FORM DOA", ((Toolbar) form.findViewById(R.id.toolbar_prayer_form)).getTitle());
    }

    @Test
    public void prayerOfflineShowsTheDisconnectedPanel() {
        goOffline();
        prayer screen = Robolectric.buildActivity(prayer.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_prayer_disconnected).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.prayer_recycler).getVisibility());
    }
}
