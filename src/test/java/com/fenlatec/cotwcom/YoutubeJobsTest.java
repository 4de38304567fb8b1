/*
 * Checks the video screens: the channel list built from the search reply, the extras its cards
 * pass to the player, the player's labels and embed address, and splash's Get Started button.
 * Before the channel screen is built, Picasso's content provider is registered by hand so it can
 * load the thumbnails. Replies arrive on the main looper, so the list is awaited with
 * Screens.waitFor.
 */
package com.fenlatec.cotwcom;

import static com.fenlatec.cotwcom.Screens.cardCount;
import static com.fenlatec.cotwcom.Screens.cards;
import static com.fenlatec.cotwcom.Screens.nextStarted;
import static com.fenlatec.cotwcom.Screens.text;
import static com.fenlatec.cotwcom.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The channel's videos from the YouTube search stand-in, the player, and splash's Get Started. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeJobsTest {

    @Test
    public void channelListsItsVideosNewestFirstAndATapOpensThePlayer() {
        // Android creates the manifest's providers before any activity; Robolectric leaves that to us
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenlatec.cotwcom.com.squareup.picasso");
        youtube_channel screen = Robolectric.buildActivity(youtube_channel.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_youtube_channel);
        // Any item means the reply has reached the adapter. Three videos are expected, newest
        // published first.
        waitFor("the videos", () -> cardCount(list) > 0);
        List<View> shown = cards(list);
        assertEquals(3, shown.size());
        assertEquals("Ibadah Minggu 13 Desember", text(shown.get(0), R.id.tv_youtube_channel_title));
        assertEquals("Ibadah Minggu 6 Desember", text(shown.get(1), R.id.tv_youtube_channel_title));
        // The date label shows the publishedAt string exactly as received, without reformatting.
        assertEquals("2026-11-29T02:00:00Z", text(shown.get(2), R.id.tv_youtube_channel_DT));

        // The extras carry the first card's values. The thumbnail is the default image under that
        // video id.
        shown.get(0).performClick();
        Intent play = nextStarted();
        assertEquals(youtube_player.class.getName(), play.getComponent().getClassName());
        assertEquals("Ibadah Minggu 13 Desember", play.getStringExtra("intentteks1"));
        assertEquals("Ibadah Minggu ketiga Adven.", play.getStringExtra("intentteks2"));
        assertEquals("2026-12-13T02:00:00Z", play.getStringExtra("intentteks3"));
        assertEquals("vidIbadah03", play.getStringExtra("intentteks4"));
        assertEquals("https://i.ytimg.com/vi/vidIbadah03/default.jpg", play.getStringExtra("intentteks5"));
    }

    @Test
    public void playerShowsTheVideoAndLoadsItsEmbedPage() {
        // All five extras are given, but the checks cover only the title, the description and the
        // embed address built from the fourth.
        Intent play = new Intent().putExtra("intentteks1", "Ibadah Natal").putExtra("intentteks2", "Ibadah 25 Desember")
                .putExtra("intentteks3", "2026-12-25T02:00:00Z").putExtra("intentteks4", "abcDEF12345")
                .putExtra("intentteks5", "https://i.ytimg.com/vi/abcDEF12345/default.jpg");
        youtube_player screen = Robolectric.buildActivity(youtube_player.class, play).setup().get();
        assertEquals("Ibadah Natal", text(screen, R.id.tv_youtube_player_title));
        assertEquals("Ibadah 25 Desember", text(screen, R.id.tv_youtube_player_desc));
        assertEquals("https://www.youtube.com/embed/abcDEF12345",
                shadowOf((WebView) screen.findViewById(R.id.web_view_youtube_player)).getLastLoadedUrl());
    }

    @Test
    public void getStartedOpensTheDashboard() {
        // Get Started starts MainActivity and finishes splash, so the splash screen leaves the
        // back stack.
        splash start = Robolectric.buildActivity(splash.class).setup().get();
        start.findViewById(R.id.tv_splash_getstarted).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
