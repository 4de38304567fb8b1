/*
 * Exercises the screens that read only the device's database and preferences. Each test seeds rows
 * through Screens.db and builds the activity with Robolectric. It then reads text views, WebView
 * page HTML, toasts and started intents, laying lists out with Screens.cards to get their visible
 * cards. Screens that merge content into the stored HTML template need storeTemplate first, since
 * no MainActivity has run to store it. Robolectric resets app files between tests, so exact counts
 * such as two event cards hold.
 */
package com.fenlatec.cotwcom;

import static com.fenlatec.cotwcom.Screens.cards;
import static com.fenlatec.cotwcom.Screens.db;
import static com.fenlatec.cotwcom.Screens.nextStarted;
import static com.fenlatec.cotwcom.Screens.setVersion;
import static com.fenlatec.cotwcom.Screens.text;
import static com.fenlatec.cotwcom.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The jobs that read only the local database: devotional, news, my archives, songbook, events, sample data, mail. */
@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest {

    /**
     * Returns the HTML most recently handed to the WebView through loadDataWithBaseURL. The screen
     * must have loaded its page that way before this is called.
     */
    private static String page(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * The placeholder token marks where screens put their content. With a row body of <p>Renungan
     * hari ini</p>, the page then contains <body><p>Renungan hari ini</p></body>, which the
     * assertions match.
     */
    private static void storeTemplate() {
        // MainActivity stores raw/htm_template on its start; the screens opened from it read it back.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("Settingan", 0).edit()
                .putString("htmltemplate", "<html><body>[IniTeksDigantiIsiBody]</body></html>").commit();
    }

    @Test
    public void devotionalShowsTheRowOfTheChosenDay() {
        storeTemplate();
        Calendar day = Calendar.getInstance();
        // Devotional rows are keyed by day in yyyyMMdd form. One row goes in for today and one for
        // tomorrow, so yesterday has none.
        String today = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
        day.add(Calendar.DATE, 1);
        String tomorrow = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
        db().execSQL("insert into rh(id,ver,dt,title,subtitle,isi) values (1,'1',?,'a','b','<p>Renungan hari ini</p>')", new Object[]{today});
        db().execSQL("insert into rh(id,ver,dt,title,subtitle,isi) values (2,'1',?,'a','b','<p>Renungan besok</p>')", new Object[]{tomorrow});

        renungan screen = Robolectric.buildActivity(renungan.class).setup().get();
        SimpleDateFormat indonesian = new SimpleDateFormat("EEEE, d MMMM yyyy", new Locale("in", "ID"));
        // The date label is expected in Indonesian long form. The month swap means the screen
        // spells that one month as Nopember, not as the locale does.
        assertEquals(indonesian.format(Calendar.getInstance().getTime()).replace("November", "Nopember"),
                text(screen, R.id.txt_renungan_tanggal));
        assertTrue(page(screen, R.id.web_view_renungan).contains("<body><p>Renungan hari ini</p></body>"));

        // One step back reaches yesterday, which has no row, so the page shows the not-found
        // heading. Two steps forward then land on tomorrow's row, and the date label follows.
        screen.findViewById(R.id.btn_renungan_prev).performClick();
        assertTrue(page(screen, R.id.web_view_renungan).contains("<h5>Data tidak ditemukan</h5>"));
        screen.findViewById(R.id.btn_renungan_next).performClick();
        screen.findViewById(R.id.btn_renungan_next).performClick();
        assertTrue(page(screen, R.id.web_view_renungan).contains("Renungan besok"));
        assertEquals(indonesian.format(day.getTime()).replace("November", "Nopember"), text(screen, R.id.txt_renungan_tanggal));
    }

    @Test
    public void newsListsTheCurrentVersionAndOpensItsDetail() {
        storeTemplate();
        // Only rows whose ver equals the stored Version are listed. Row 2, with a different ver,
        // is left out, and the list holds two cards: Paduan Suara, then Natal.
        setVersion("202612");
        db().execSQL("insert into wj(id,ver,title,isi) values (1,'202612','Paduan Suara','<p>Latihan <b>Sabtu</b></p>')");
        db().execSQL("insert into wj(id,ver,title,isi) values (2,'202611','Lama','<p>versi lama</p>')");
        db().execSQL("insert into wj(id,ver,title,isi) values (3,'202612','Natal','<p>Ibadah Natal</p>')");

        wartajemaat screen = Robolectric.buildActivity(wartajemaat.class).setup().get();
        List<View> shown = cards(screen.findViewById(R.id.wj_recycler));
        assertEquals(2, shown.size());
        assertEquals("Paduan Suara", text(shown.get(0), R.id.txt_wj_title));
        // The card's detail renders the HTML body as plain text, so the tags vanish; trim drops
        // the whitespace around it.
        assertEquals("Latihan Sabtu", text(shown.get(0), R.id.txt_wj_detail).trim());
        // Positions count from one: the first card reads 1 and the second reads 2.
        assertEquals("1", text(shown.get(0), R.id.txt_wj_position));
        assertEquals("Natal", text(shown.get(1), R.id.txt_wj_title));
        assertEquals("2", text(shown.get(1), R.id.txt_wj_position));

        shown.get(1).performClick();
        Intent detail = nextStarted();
        assertEquals(detail_item_generic.class.getName(), detail.getComponent().getClassName());
        detail_item_generic opened = Robolectric.buildActivity(detail_item_generic.class, detail).setup().get();
        assertEquals("Natal", text(opened, R.id.txtdetailitem_generic_judul));
        assertEquals("Warta Jemaat Detail", ((Toolbar) opened.findViewById(R.id.toolbar_detail_item_generic)).getTitle());
        // The detail page puts the stored isi inside one more p element within the template body,
        // which gives the doubled <p><p>.
        assertTrue(page(opened, R.id.web_view_detail_generic).contains("<body><p><p>Ibadah Natal</p></p></body>"));
    }

    @Test
    public void myArchivesListNewestFirstAndATapMakesItCurrent() {
        setVersion("202612");
        db().execSQL("insert into wj_ver(ver,var_human) values ('202611','November 2026')");
        // The archive rows go in older first, yet the list shows the stored current version on
        // top.
        db().execSQL("insert into wj_ver(ver,var_human) values ('202612','Desember 2026')");

        version_control screen = Robolectric.buildActivity(version_control.class).setup().get();
        assertEquals("202612", text(screen, R.id.tv_version_cur_version));
        List<View> shown = cards(screen.findViewById(R.id.version_control_recycler));
        assertEquals("202612", text(shown.get(0), R.id.txt_version_title));
        assertEquals("November 2026", text(shown.get(1), R.id.txt_version_detail));

        // A tap on the second card stores its ver as Version and refreshes the current-version
        // label. It also toasts that version's readable name, with a trailing space.
        shown.get(1).performClick();
        assertEquals("202611", Screens.version());
        assertEquals("202611", text(screen, R.id.tv_version_cur_version));
        assertEquals("Anda memilih Warta Jemaat versi November 2026 ", ShadowToast.getTextOfLatestToast());

        // The update button only shows a toast; nothing else is checked.
        screen.findViewById(R.id.ll_version_toolbar_update).performClick();
        assertEquals("Menu Ini belum diimplementasi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void songbookSortsFiltersAndOpensASong() {
        storeTemplate();
        db().execSQL("insert into song(id,title,lyric,oripage) values (1,'Sungguh Indah','Sungguh indah kasih-Mu','12')");
        db().execSQL("insert into song(id,title,lyric,oripage) values (2,'Bapa Engkau Baik','Bapa Engkau sungguh baik','3')");
        db().execSQL("insert into song(id,title,lyric,oripage) values (3,'Kasih Setia-Mu','Kasih setia-Mu kekal','27')");

        song_list screen = Robolectric.buildActivity(song_list.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_song);
        List<View> shown = cards(list);
        // Songs are ordered by title, not id. Ids 2, 3 and 1 appear as Bapa, Kasih, Sungguh.
        assertEquals("Bapa Engkau Baik", text(shown.get(0), R.id.txt_song_title));
        assertEquals("Kasih Setia-Mu", text(shown.get(1), R.id.txt_song_title));
        assertEquals("Sungguh Indah", text(shown.get(2), R.id.txt_song_title));

        ((SearchView) screen.findViewById(R.id.tv_sp_search_caption)).setQuery("KASIH", false);
        // The query is matched case-insensitively against titles only. Song 1's lyric also holds
        // the word, yet only one card is left. Filtering can finish after setQuery returns, so the
        // looper is pumped until the count is 1.
        waitFor("the filtered songs", () -> list.getAdapter().getItemCount() == 1);
        shown = cards(list);
        assertEquals("Kasih Setia-Mu", text(shown.get(0), R.id.txt_song_title));

        shown.get(0).performClick();
        Intent detail = nextStarted();
        song_detail opened = Robolectric.buildActivity(song_detail.class, detail).setup().get();
        assertEquals("Kasih Setia-Mu", text(opened, R.id.tv_song_detail_title));
        assertEquals("27", text(opened, R.id.tv_song_detail_page));
        // The lyric is placed in the template page inside a flow-text div, while the page number
        // goes to its own label.
        assertTrue(page(opened, R.id.web_view_song_detail).contains("<div class=\"flow-text\">Kasih setia-Mu kekal</div>"));
    }

    @Test
    public void eventsShowOneCardARow() {
        // Each evnt row gives one card. The date label shows the readable sdt text, not the
        // sortable dt value.
        db().execSQL("insert into evnt(dt,sdt,stm,place,title,isi) values ('20261224','Kamis, 24 Desember 2026','18:00','Gereja','Malam Natal','Paduan suara')");
        db().execSQL("insert into evnt(dt,sdt,stm,place,title,isi) values ('20261231','Kamis, 31 Desember 2026','20:00','Aula','Akhir Tahun','Doa syukur')");

        event_calendar screen = Robolectric.buildActivity(event_calendar.class).setup().get();
        List<View> shown = cards(screen.findViewById(R.id.event_recycler));
        assertEquals(2, shown.size());
        View second = shown.get(1);
        assertEquals("Akhir Tahun", text(second, R.id.tv_event_item_judul));
        assertEquals("Kamis, 31 Desember 2026", text(second, R.id.tv_event_date));
        assertEquals("Aula", text(second, R.id.tv_event_place));
        assertEquals("Doa syukur", text(second, R.id.tv_event_desc));
        // The position label counts from one, so the second card reads 2.
        assertEquals("2", text(second, R.id.tv_event_pos));
    }

    @Test
    public void createSampleFillsTheEvents() {
        // the dashboard opens on the current version's sermon
        db().execSQL("insert into rk(id,ver,title,subtitle,isi) values (1,'0','t','s','<blockquote>Kasih</blockquote>')");
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        // createSample writes sample events and toasts. At least two rows are expected, whatever
        // the exact number. The events screen must then show one card for every stored row.
        dashboard.createSample();
        assertTrue(DatabaseUtils.queryNumEntries(db(), "evnt") >= 2);
        assertEquals("Create sample data", ShadowToast.getTextOfLatestToast());

        event_calendar events = Robolectric.buildActivity(event_calendar.class).setup().get();
        assertEquals(DatabaseUtils.queryNumEntries(db(), "evnt"), cards(events.findViewById(R.id.event_recycler)).size());
    }

    @Test
    public void mailUsShowsItsLayout() {
        mail_us screen = Robolectric.buildActivity(mail_us.class).setup().get();
        // The check is only that the layout inflated something into the content frame; no text on
        // it is checked.
        assertNotNull(screen.findViewById(android.R.id.content));
        assertTrue(((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() > 0);
    }
}
