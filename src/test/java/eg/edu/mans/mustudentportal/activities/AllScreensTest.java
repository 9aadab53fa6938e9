/*
 * Starts every activity declared in the manifest, once for each login type, against a stored
 * student and settings row. No server is started, so network calls fail, and the test only checks
 * that each screen starts without throwing and sets a layout. All activities run in one test, one
 * after the other, and stay in AppTestSupport's screen list until the next reset.
 */
package eg.edu.mans.mustudentportal.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eg.edu.mans.mustudentportal.AppTestSupport;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.database.entity.SettingsEntity;
import eg.edu.mans.mustudentportal.database.entity.UserRow;

/** Every activity of the manifest starts for a stored student, with no server: none throws, each shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class AllScreensTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetDatabase();
    }

    @Test
    public void everyScreenStartsForAnAcademicStudent() throws Exception {
        startEveryScreen("academic");
    }

    @Test
    public void everyScreenStartsForACreditStudent() throws Exception {
        startEveryScreen("credit");
    }

    /**
     * Fills the database directly instead of logging in, so every screen finds a logged-in student
     * without any network.
     */
    private void startEveryScreen(String loginType) throws Exception {
        ApplicationDatabase database = ApplicationDatabase.getInstance(RuntimeEnvironment.getApplication());
        SettingsEntity settings = new SettingsEntity();
        settings.setId(1);
        database.getSettingsDao().insert(settings);
        database.getSettingsDao().setLanguage("en");
        database.getSettingsDao().setServerName("\u062c\u0627\u0645\u0639\u0629 \u0627\u0644\u0645\u0646\u0635\u0648\u0631\u0629");
        database.getSettingsDao().setServerUrl("https://portal.example/");
        database.getSettingsDao().setPortalUrl("https://portal.example/");
        // The login type is the only setting that differs between the two tests.
        database.getSettingsDao().setLoginType(loginType);
        UserRow user = new UserRow();
        user.setId(1);
        database.getUserDao().insert(user);
        database.getUserDao().setUuid("uuid-1");
        database.getUserDao().setUserName("Student");
        database.getUserDao().setUn("student");
        database.getUserDao().setPw("secret");
        database.getUserDao().setUserId("2002");
        database.getUserDao().setUserStatus("no");

        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // GET_ACTIVITIES returns every activity in the merged manifest, including ones the app
        // never starts itself.
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
            // Without these extras this screen would start without the title and choices the
            // wizard pages normally pass it.
            if (cls == ActivityLevelsDialog.class) {
                // the wizard pages open it with a title and the first level's choices
                intent.putExtra("Title", "Title").putExtra("FirstSpinnerData", "[]").putExtra("Type", 0);
            }
            Activity activity = AppTestSupport.launch(cls, intent);
            // Five rounds with 20 ms sleeps give each screen about 100 ms for its first looper
            // tasks and failing network calls.
            for (int i = 0; i < 5; i++) {
                AppTestSupport.pump();
                Thread.sleep(20);
            }
            ViewGroup content = activity.findViewById(android.R.id.content);
            // A child under android.R.id.content means the activity called setContentView.
            assertTrue(info.name + " shows no layout", content.getChildCount() > 0);
        }
    }
}
