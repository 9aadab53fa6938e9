package eg.edu.mans.mustudentportal.activities;

import static eg.edu.mans.mustudentportal.AppTestSupport.await;
import static eg.edu.mans.mustudentportal.AppTestSupport.follow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import eg.edu.mans.mustudentportal.AppTestSupport;
import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;

/** Issue 6's jobs: the online exams screen (list, download, upload) and sharing a PDF as an answer. */
@RunWith(RobolectricTestRunner.class)
public class ExamsTest {

    private static final String AHMED_UUID = "6f1c2a9e-3b7d-4c1a-9e52-0a1b2c3d4e01";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetDatabase();
        AppTestSupport.startServer();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Logs in, taps the online exam tile (academic 9, credit 11) and waits for the list or its error. */
    private static ActivityExams exams(boolean credit, String username, String password) {
        Activity home = AppTestSupport.login(credit ? "credit" : "academic", username, password);
        int tile = credit ? 11 : 9;
        GridView grid = home.findViewById(R.id.grid_view);
        grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, tile);
        ActivityExams screen = (ActivityExams) follow(home);
        assertTrue(await(() -> screen.findViewById(R.id.loading).getVisibility() == View.GONE));
        return screen;
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A PDF in the public Downloads folder, offered as a content URI of the app's file provider. */
    private static Uri sharedPdf(byte[] content) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        File file = new File(dir, "my_answer.pdf");
        Files.write(file.toPath(), content);
        return FileProvider.getUriForFile(app(), app().getPackageName() + ".provider", file);
    }

    private static JsonObject submission(String student, String course) {
        JsonObject all = AppTestSupport.server().data().getAsJsonObject("online_exams").getAsJsonObject("submissions");
        return all.has(student) ? all.getAsJsonObject(student).getAsJsonObject(course) : null;
    }

    @Test
    public void listShowsTimesDownloadLinkAndSubmittedAnswer() {
        ActivityExams screen = exams(true, "sara.ibrahim", "Sara#2024");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scroll_data).getVisibility());
        String all = texts(screen.findViewById(R.id.layout_main));
        assertTrue(all, all.contains("Signals and Systems") && all.contains("10:00 \n11/01/2026") && all.contains("12:00 \n11/01/2026"));
        assertEquals(screen.getString(R.string.download) + " ", text(screen, 1000));
        assertEquals("13/01/2026 09:05", text(screen, 1001));
        assertEquals("electronics_answer.pdf,  310.0 KB\n13/01/2026 10:50", text(screen, 10001));
    }

    @Test
    public void downloadSavesExamPdfAndOffersToOpenIt() throws Exception {
        ActivityExams screen = exams(true, "sara.ibrahim", "Sara#2024");
        screen.findViewById(1000).performClick();
        assertTrue(await(() -> shadowOf(app()).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://eg.edu.mans.mustudentportal.provider/app_download/Signals%20and%20Systems.pdf",
                view.getDataString());
        File saved = new File(screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Signals and Systems.pdf");
        assertEquals(saved.getName() + " has been saved to " + saved.getParent(), ShadowToast.getTextOfLatestToast());
        byte[] pdf = Files.readAllBytes(saved.toPath());
        assertEquals("%PDF-", new String(pdf, 0, 5, "ISO-8859-1"));
        assertTrue(new String(pdf, "ISO-8859-1").trim().endsWith("%%EOF"));
    }

    @Test
    public void uploadPicksConfirmsSendsAndShowsAnswerAsSubmitted() throws Exception {
        ActivityExams screen = exams(false, "ahmed.ali", "Ahmed#2024");
        screen.findViewById(10000).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("application/pdf", pick.getType());
        byte[] answer = "%PDF-1.4 my answer".getBytes("ISO-8859-1");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(sharedPdf(answer)));

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().endsWith(" my_answer.pdf"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> screen.findViewById(10000) != null && text(screen, 10000).startsWith("my_answer.pdf,  18 B\n")));
        assertEquals("The answer was uploaded successfully.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(answer, Base64.getDecoder().decode(
                submission("academic:" + AHMED_UUID, "301").get("answer_file").getAsString()));
    }

    @Test
    public void studentWithoutCurrentExamsSeesNoExams() {
        AppTestSupport.server().data().getAsJsonObject("online_exams").getAsJsonObject("credit").add("2002", new JsonArray());
        ActivityExams screen = exams(true, "sara.ibrahim", "Sara#2024");
        assertEquals(screen.getString(R.string.no_exams), text(screen, R.id.tv_error));
    }

    @Test
    public void unknownStudentSeesLoadError() {
        Activity home = AppTestSupport.login("credit", "sara.ibrahim", "Sara#2024");
        ApplicationDatabase.getInstance(app()).getUserDao().setUserId("9999");
        Activity screen = AppTestSupport.launch(ActivityExams.class, null);
        assertTrue(await(() -> screen.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE));
        assertEquals(screen.getString(R.string.load_data_error), text(screen, R.id.tv_error));
    }

    private static Intent share(Uri pdf) {
        return new Intent(app(), ActivityShareAnswerFile.class).setAction(Intent.ACTION_SEND)
                .setType("application/pdf").putExtra(Intent.EXTRA_STREAM, pdf);
    }

    @Test
    public void sharedPdfWhileLoggedInUploadsToPickedExam() throws Exception {
        AppTestSupport.login("academic", "ahmed.ali", "Ahmed#2024");
        ActivityShareAnswerFile screen = AppTestSupport.launch(ActivityShareAnswerFile.class, share(sharedPdf("%PDF-1.4 shared".getBytes())));
        ListView list = screen.findViewById(R.id.lis_view);
        assertTrue(await(() -> list.getVisibility() == View.VISIBLE));
        assertEquals(2, list.getAdapter().getCount());
        int soil = list.getAdapter().getItem(0).equals("Soil Mechanics") ? 0 : 1;
        shadowOf(list).performItemClick(soil);
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> screen.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE));
        assertEquals("The answer was uploaded successfully.", text(screen, R.id.tv_error));
        assertEquals("my_answer.pdf", submission("academic:" + AHMED_UUID, "302").get("answer_name").getAsString());
    }

    @Test
    public void sharedPdfWithEveryExamAnsweredShowsNoExams() throws Exception {
        AppTestSupport.login("credit", "sara.ibrahim", "Sara#2024");
        JsonObject answered = submission("credit:2002", "402");
        AppTestSupport.server().data().getAsJsonObject("online_exams").getAsJsonObject("submissions")
                .getAsJsonObject("credit:2002").add("401", answered);
        ActivityShareAnswerFile screen = AppTestSupport.launch(ActivityShareAnswerFile.class, share(sharedPdf("%PDF-1.4".getBytes())));
        assertTrue(await(() -> screen.findViewById(R.id.loading).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_error).getVisibility());
        assertEquals(screen.getString(R.string.no_exams), text(screen, R.id.tv_error));
    }

    @Test
    public void sharedPdfWhileLoggedOutAsksToLogIn() throws Exception {
        AppTestSupport.chooseUniversity("credit");
        ActivityShareAnswerFile screen = AppTestSupport.launch(ActivityShareAnswerFile.class, share(sharedPdf("%PDF-1.4".getBytes())));
        assertEquals(screen.getString(R.string.shareNotLoginMsg), text(screen, R.id.tv_error));
    }
}
