/*
 * Covers the restaurants screen and the details screen for one restaurant. The restaurants screen
 * shows organizations first and then the chosen organization's restaurants, both inside the same
 * activity. The server runs once for the whole class, while each test gets a fresh database.
 * openRestaurants logs in, stores the language, finds the restaurants tile by its label and waits
 * for the two organizations. row and text read laid-out RecyclerView rows by position. Image and
 * loading checks go through later, which advances the main looper clock while it polls, because
 * images only arrive as time passes.
 */
package eg.edu.mans.mustudentportal.activities;

import static eg.edu.mans.mustudentportal.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;


import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eg.edu.mans.mustudentportal.AppTestSupport;
import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;

/** Restaurants from the home menu, against the server replacement's records and images. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantsTest {

    /**
     * Started once for the class rather than per test; no test here changes the server's data, so
     * one instance serves all three.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer();
    }

    /**
     * Resetting before each test keeps one test's stored language and login from carrying into the
     * next.
     */
    @Before
    public void freshDatabase() throws Exception {
        AppTestSupport.resetDatabase();
    }

    /** Job 1: organizations in English, then an organization's restaurants with names and images, then back twice. */
    @Test
    public void organizationsThenRestaurantsThenBack() {
        ActivityRestaurants screen = openRestaurants("academic", "ahmed.ali", "Ahmed#2024", "en");
        RecyclerView organizations = screen.findViewById(R.id.recycler_organizations);
        // Rows follow the server's order; position 1 is the second organization.
        assertEquals("University Hospitals", text(organizations, 1));
        // Tapping an organization replaces the organization list with its restaurants, within the
        // same activity.
        row(organizations, 0).performClick();

        RecyclerView restaurants = screen.findViewById(R.id.recycler_restaurants);
        // Waits for both visibility and two rows, because the list can be shown before its rows
        // are bound.
        assertTrue(await(() -> restaurants.isShown() && restaurants.getChildCount() == 2));
        assertEquals(screen.getString(R.string.select_restaurant), title(screen));
        assertEquals("University City Restaurant", ((TextView) row(restaurants, 0).findViewById(R.id.text_view_restaurant)).getText().toString());
        assertEquals("Engineering Cafeteria", ((TextView) row(restaurants, 1).findViewById(R.id.text_view_restaurant)).getText().toString());
        for (int i = 0; i < 2; i++) {
            ImageView image = row(restaurants, i).findViewById(R.id.image_view_restaurant);
            // Each image must become a bitmap drawable, which happens only once its load is handed
            // back on the main thread; a plain await without advancing the clock would not see it.
            assertTrue("image " + i, later(() -> image.getDrawable() instanceof BitmapDrawable));
        }

        // The first back returns to the organization list inside the activity instead of leaving
        // it, and the title changes back with it.
        screen.onBackPressed();
        assertTrue(organizations.isShown() && !restaurants.isShown());
        assertEquals(screen.getString(R.string.select_university), title(screen));
        // The second back leaves for the home menu and finishes this screen.
        screen.onBackPressed();
        assertEquals(ActivityMain.class.getName(), AppTestSupport.nextStarted());
        assertTrue(screen.isFinishing());
    }

    /** Job 2: details with every contact row and two extra images, then details with none; loading ends both times. */
    @Test
    public void detailsShowOnlyTheirRowsAndStopLoading() {
        ActivityRestaurants screen = openRestaurants("credit", "omar.khaled", "Omar#2024", "en");
        row(screen.findViewById(R.id.recycler_organizations), 0).performClick();
        RecyclerView restaurants = screen.findViewById(R.id.recycler_restaurants);
        assertTrue(await(() -> restaurants.getChildCount() == 2));

        row(restaurants, 0).performClick();
        // Tapping a restaurant starts the separate details activity, which follow returns.
        ActivityRestaurantsDetails details = (ActivityRestaurantsDetails) AppTestSupport.follow(screen);
        assertEquals("University City Restaurant", text(details, R.id.text_view_header));
        assertEquals("Daily meals for the students of the university city.", text(details, R.id.text_view_description));
        // The rating is a float, so it is compared within a small tolerance.
        assertEquals(4.5f, ((RatingBar) details.findViewById(R.id.rating)).getRating(), 0.01);
        assertEquals("050-2200100", text(details, R.id.text_view_phone));
        assertEquals("University City, El Gomhoria Street", text(details, R.id.text_view_address));
        assertEquals("city.restaurant@university.example", text(details, R.id.text_view_mail));
        for (int id : new int[]{R.id.text_view_phone_title, R.id.text_view_address_title, R.id.text_view_mail_title}) {
            assertTrue(details.findViewById(id).isShown());
        }
        // The restaurant's two extra images become two children of the data layout.
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.layout_data)).getChildCount());
        assertTrue(later(() -> details.findViewById(R.id.loading).getVisibility() == View.GONE));

        // The restaurants list is still laid out on the screen behind the details, so a second
        // restaurant can be opened from it.
        row(restaurants, 1).performClick();
        ActivityRestaurantsDetails plain = (ActivityRestaurantsDetails) AppTestSupport.follow(screen);
        assertEquals("Engineering Cafeteria", text(plain, R.id.text_view_header));
        assertEquals(3f, ((RatingBar) plain.findViewById(R.id.rating)).getRating(), 0.01);
        for (int id : new int[]{R.id.text_view_phone_title, R.id.text_view_address_title, R.id.text_view_mail_title}) {
            // With no phone, address or mail, each contact title is gone rather than shown above
            // an empty value.
            assertEquals(View.GONE, plain.findViewById(id).getVisibility());
        }
        assertEquals(0, ((ViewGroup) plain.findViewById(R.id.layout_data)).getChildCount());
        // Loading must also end when there are no extra images to wait for.
        assertTrue(later(() -> plain.findViewById(R.id.loading).getVisibility() == View.GONE));
    }

    /** Job 3 (in Arabic): an organization without restaurants shows no_data; going back hides it. */
    @Test
    public void organizationWithoutRestaurantsShowsNoData() {
        ActivityRestaurants screen = openRestaurants("academic", "ahmed.ali", "Ahmed#2024", "ar");
        RecyclerView organizations = screen.findViewById(R.id.recycler_organizations);
        // With the stored language set to Arabic, the organization names come back in Arabic.
        assertEquals("الجامعة", text(organizations, 0));
        // The second organization has no restaurants, so the no-data message replaces the list.
        row(organizations, 1).performClick();
        assertEquals(screen.getString(R.string.no_data), text(screen, R.id.tv_error));
        assertTrue(screen.findViewById(R.id.tv_error).isShown());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recycler_restaurants)).getChildCount());
        screen.onBackPressed();
        // Back hides the no-data message as well as showing the organizations again.
        assertTrue(organizations.isShown() && !screen.findViewById(R.id.tv_error).isShown());
    }

    private static ActivityRestaurants openRestaurants(String type, String user, String password, String language) {
        ActivityMain main = AppTestSupport.login(type, user, password);
        // The language is stored before the tap, so the restaurants screen already reads it when
        // it starts.
        ApplicationDatabase.getInstance(main).getSettingsDao().setLanguage(language);
        GridView tiles = main.findViewById(R.id.grid_view);
        // The tile is found by its label rather than by position, so the helper works for both
        // portals whatever their tile order.
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            View tile = tiles.getAdapter().getView(i, null, tiles);
            // Compared with the label resolved by the home activity, so the match holds in either
            // language.
            if (((TextView) tile).getText().toString().equals(main.getString(R.string.restaurants))) {
                tiles.performItemClick(tile, i, i);
                break;
            }
        }
        ActivityRestaurants screen = (ActivityRestaurants) AppTestSupport.follow(main);
        RecyclerView organizations = screen.findViewById(R.id.recycler_organizations);
        // Every test relies on the same two organizations being loaded before it continues.
        assertTrue(await(() -> organizations.isShown() && organizations.getChildCount() == 2));
        assertEquals(screen.getString(R.string.select_university), title(screen));
        return screen;
    }

    /** Waits with the clock running: Picasso hands its finished images to the screen in batches 200 ms apart. */
    private static boolean later(BooleanSupplier condition) {
        return await(() -> {
            // Each poll advances the paused main looper by 100 ms, so a 200 ms batch is delivered
            // by the second poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static View row(RecyclerView list, int position) {
        // findViewByPosition gives null for a position that is not laid out; callers only ask for
        // rows that are on screen.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(RecyclerView list, int position) {
        return ((TextView) row(list, position)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String title(ActivityRestaurants screen) {
        return text(screen, R.id.actionbar_title);
    }
}
