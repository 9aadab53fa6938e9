/*
 * Launches the app the way the launcher does and follows the chain of activities it starts. It
 * then draws the last screen into a PNG file. The launcher activity is resolved from the manifest
 * and is not named in the code. The portal server runs only for the length of the test and is
 * stopped even if an assertion fails.
 */
package eg.edu.mans.mustudentportal;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import eg.edu.mans.mustudentportal.server.PortalServer;

/**
 * The start command (README): runs the server replacement, launches the manifest's MAIN/LAUNCHER activity the way
 * Android does, follows the screens it opens, lets them settle, prints the screen that shows and saves it as
 * target/screen.png. Run only by: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.resetDatabase();
        // Passing -Dportal.data with a file path starts the server on that data; without it, the
        // server uses its default data.
        String dataFile = System.getProperty("portal.data");
        PortalServer server = dataFile == null ? PortalServer.start() : PortalServer.start(dataFile);
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The intent is limited to the app's own package, so only the app's own launcher
            // activity can match.
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
            assertNotNull("no launcher activity in the manifest", launcher);
            // The resolved class name makes the intent explicit, as Android's launcher sends it.
            main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
            Activity screen = AppTestSupport.launch(first, main);
            // each screen may open the next one; the last gets 10 s to load its data
            while (AppTestSupport.await(() -> AppTestSupport.nextStarted() != null)) {
                screen = AppTestSupport.follow(screen);
            }
            View root = screen.getWindow().getDecorView();
            // The qualifiers fix the screen at 360 by 640 dp at xhdpi, two pixels per dp, and the
            // bitmap takes the decor view's laid-out size in pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so under Maven the picture lands in
            // the module's target folder.
            File png = new File("target/screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen showing: " + screen.getClass().getSimpleName() + " (picture: " + png + ")");
        } finally {
            server.stop();
        }
    }
}
