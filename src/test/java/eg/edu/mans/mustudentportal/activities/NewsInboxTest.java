/*
 * Drives the news feed and the credit inbox from the home menu of a logged-in credit-hours
 * student. Each test starts with a fresh database and a running local server, and the server is
 * stopped afterwards. A test logs in, taps a tile through open, and waits for the loading
 * indicator to disappear. It then checks the adapter contents, the intent fired by a tap, the
 * server's stored data or the error text. The two error tests break the request before tapping:
 * stopping the server gives a connection failure, and changing the stored password gives a
 * refusal.
 */
package eg.edu.mans.mustudentportal.activities;

import static eg.edu.mans.mustudentportal.AppTestSupport.await;
import static eg.edu.mans.mustudentportal.AppTestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eg.edu.mans.mustudentportal.AppTestSupport;
import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;

/** The news feed and the credit inbox, opened from the home menu of a credit student. */
@RunWith(RobolectricTestRunner.class)
public class NewsInboxTest {

    /**
     * Grid positions of the news and inbox tiles in the credit student's home menu. Adding or
     * moving a tile in that menu shifts them.
     */
    private static final int NEWS = 7, INBOX = 10;

    /**
     * Every test begins with an empty database and a started server, so logins and server changes
     * from one test cannot reach the next.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetDatabase();
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    private static Activity home() {
        // Logs in through the credit portal; the home activity it returns is where every test
        // starts.
        return AppTestSupport.login("credit", "sara.ibrahim", "Sara#2024");
    }

    /** Taps the home menu tile and returns the screen it opens, once its loading indicator is gone. */
    private static Activity open(Activity home, int tile) {
        GridView grid = home.findViewById(R.id.grid_view);
        // performItemClick needs a row view, so one is built from the adapter for the same
        // position; the position doubles as the id.
        grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, tile);
        // follow returns the activity the tap started, so it only works after the click.
        Activity screen = follow(home);
        // The screen loads its data asynchronously, and checking the lists before the indicator is
        // gone would race the server's answer.
        assertTrue(await(() -> screen.findViewById(R.id.loading).getVisibility() == View.GONE));
        return screen;
    }

    private static String error(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_error)).getText().toString();
    }

    @Test
    public void newsListsFeedItemsAndOpensTappedLink() {
        ActivityNews screen = (ActivityNews) open(home(), NEWS);
        ListView list = screen.findViewById(R.id.lv_news);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Each news row is the item's title and its publication time, joined by a newline.
        assertEquals("Registration opens for the second semester\nSun, 04 Jan 2026 09:00:00 +0200", list.getAdapter().getItem(0));
        assertEquals("The new central library opens\nThu, 01 Jan 2026 12:30:00 +0200", list.getAdapter().getItem(1));
        // Tapping the second row must fire a view intent for that item's link rather than open a
        // screen of the app.
        shadowOf(list).performItemClick(1);
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.university.example/en/news/11", link.getDataString());
    }

    @Test
    public void inboxShowsMessagesAndExpandingUnreadMarksItRead() {
        ActivitySysMail screen = (ActivitySysMail) open(home(), INBOX);
        ExpandableListView list = screen.findViewById(R.id.elv_mail);
        ExpandableListAdapter mail = list.getExpandableListAdapter();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, mail.getGroupCount());
        assertEquals("Exam schedule change", mail.getGroup(0));
        assertEquals("تذكير بسداد المصروفات", mail.getGroup(1));
        assertEquals("Faculty of Engineering", mail.getChild(0, 0));
        assertEquals("05/01/2026 10:15", mail.getChild(0, 1));
        // expandGroup returns true only when the group was collapsed, so the message body is shown
        // only after this expansion.
        assertTrue(list.expandGroup(0));
        assertEquals("The Electronics exam moves to 13/01/2026 at 09:00.", mail.getChild(0, 2));
        // The server's stored copy of the student's first inbox message. Expanding the message
        // should make the app report it read, and the check reads the status from this object.
        JsonObject message = AppTestSupport.server().data().getAsJsonObject("inbox").getAsJsonArray("2002")
                .get(0).getAsJsonObject();
        // The read mark is sent in the background, so the test polls the server's state instead of
        // checking once.
        assertTrue(await(() -> message.get("Status").getAsString().equals("read")));
    }

    @Test
    public void feedThatCannotBeFetchedShowsNetworkError() {
        Activity home = home();
        // Stopped after login, so the session already exists and only the feed request fails to
        // connect.
        AppTestSupport.stopServer();
        Activity screen = open(home, NEWS);
        assertEquals(screen.getString(R.string.network_error), error(screen));
    }

    @Test
    public void inboxRefusedByServerShowsLoadDataError() {
        Activity home = home();
        // Changing the stored password after login makes the inbox request carry bad credentials.
        // The server answers with a refusal, which is a different error from a connection failure.
        ApplicationDatabase.getInstance(RuntimeEnvironment.getApplication()).getUserDao().setPw("wrong");
        Activity screen = open(home, INBOX);
        assertEquals(screen.getString(R.string.load_data_error), error(screen));
    }
}
