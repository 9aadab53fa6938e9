/*
 * Tests for the online exams screen and the screen that takes a shared PDF as an answer. Each test
 * gets a fresh database, a running portal server and storage permissions, then logs in through the
 * real login screen. The tests check results both on screen and in the server's in-memory data,
 * where submissions are keyed by login type and student. Edits to that data inside a test change
 * what the server replies from then on.
 */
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import eg.edu.mans.mustudentportal.AppTestSupport;
import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;

/** The online exams screen (list, download, upload) and sharing a PDF as an answer. */
@RunWith(RobolectricTestRunner.class)
public class ExamsTest {

    /**
     * Academic submissions are keyed by this uuid, while the credit tests key theirs by user id.
     */
    private static final String AHMED_UUID = "6f1c2a9e-3b7d-4c1a-9e52-0a1b2c3d4e01";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetDatabase();
        AppTestSupport.startServer();
        // Storage permissions are granted up front, so the screens go straight to their work; one
        // test denies them again.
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
        // performItemClick needs an item view, so one is built from the adapter for that position;
        // the position also serves as the id.
        grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, tile);
        ActivityExams screen = (ActivityExams) follow(home);
        // The loading view turns GONE both when the list arrives and when an error is shown, so
        // callers assert on which one they got.
        assertTrue(await(() -> screen.findViewById(R.id.loading).getVisibility() == View.GONE));
        return screen;
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        // Walks the view tree depth first and joins the text of every TextView, each followed by a
        // newline; views of other kinds add nothing.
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
        // The file goes into the public Download folder under external storage, as a file
        // downloaded by another app would.
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        File file = new File(dir, "my_answer.pdf");
        Files.write(file.toPath(), content);
        // The authority is the package name plus ".provider"; the URI's last segment is
        // my_answer.pdf, which the upload tests expect to see.
        return FileProvider.getUriForFile(app(), app().getPackageName() + ".provider", file);
    }

    private static JsonObject submission(String student, String course) {
        JsonObject all = AppTestSupport.server().data().getAsJsonObject("online_exams").getAsJsonObject("submissions");
        // Returns null if the student has no submissions yet; it throws if the student has some
        // but none for this course.
        return all.has(student) ? all.getAsJsonObject(student).getAsJsonObject(course) : null;
    }

    @Test
    public void listShowsTimesDownloadLinkAndSubmittedAnswer() {
        ActivityExams screen = exams(true, "sara.ibrahim", "Sara#2024");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scroll_data).getVisibility());
        String all = texts(screen.findViewById(R.id.layout_main));
        // Row texts come out as a time, a space and a newline, then the date, so the test matches
        // that exact layout.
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
        // The screen starts a chooser; the VIEW intent it offers is carried in EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://eg.edu.mans.mustudentportal.provider/app_download/Signals%20and%20Systems.pdf",
                view.getDataString());
        // The exam is saved under the app's own external Downloads folder, named after the course.
        File saved = new File(screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Signals and Systems.pdf");
        assertEquals(saved.getName() + " has been saved to " + saved.getParent(), ShadowToast.getTextOfLatestToast());
        byte[] pdf = Files.readAllBytes(saved.toPath());
        // Decoding as ISO-8859-1 maps each byte to one character, so the PDF header and trailer
        // can be compared as text.
        assertEquals("%PDF-", new String(pdf, 0, 5, "ISO-8859-1"));
        assertTrue(new String(pdf, "ISO-8859-1").trim().endsWith("%%EOF"));
        // Entry 1 is the first row added to the fresh Downloads media store, which the screen is
        // expected to insert along with the private copy.
        Uri entry = Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1");
        try (InputStream in = app().getContentResolver().openInputStream(entry)) {
            assertArrayEquals("the Downloads entry holds the exam", pdf, in.readAllBytes());
        }
    }

    /** Picks the PDF as the answer of the first row and confirms the upload. */
    private static void uploadAnswer(ActivityExams screen, Uri pdf) {
        screen.findViewById(10000).performClick();
        // The picker is answered with RESULT_OK and the PDF's URI, just as a file picker returns
        // it to onActivityResult.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(pdf));
        // ShadowAlertDialog tracks the framework AlertDialog that this screen uses for its
        // confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void failedUploadAndDownloadShowAnErrorAndKeepTheList() throws Exception {
        ActivityExams screen = exams(true, "sara.ibrahim", "Sara#2024");
        // Emptying the server's credit exam list for student 2002 while the list is still on
        // screen is expected to make the upload end in the load-data error.
        AppTestSupport.server().data().getAsJsonObject("online_exams").getAsJsonObject("credit").add("2002", new JsonArray());
        uploadAnswer(screen, sharedPdf("%PDF-1.4 late answer".getBytes()));
        assertTrue(await(() -> screen.findViewById(R.id.loading).getVisibility() == View.GONE));
        assertEquals(screen.getString(R.string.load_data_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scroll_data).getVisibility());

        // With the server stopped, the download gets no connection and must show the network error
        // instead.
        AppTestSupport.stopServer();
        screen.findViewById(1000).performClick();
        assertTrue(await(() -> screen.findViewById(R.id.loading).getVisibility() == View.GONE));
        assertEquals(screen.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scroll_data).getVisibility());
    }

    @Test
    public void uploadPicksConfirmsSendsAndShowsAnswerAsSubmitted() throws Exception {
        ActivityExams screen = exams(false, "ahmed.ali", "Ahmed#2024");
        screen.findViewById(10000).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("application/pdf", pick.getType());
        // The answer is 18 bytes: "%PDF-1.4" is 8, plus " my" and " answer", which is 3 + 7, so
        // the row later shows "18 B".
        byte[] answer = "%PDF-1.4 my answer".getBytes("ISO-8859-1");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(sharedPdf(answer)));

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message ends with the picked file's display name.
        assertTrue(shadowOf(confirm).getMessage().toString().endsWith(" my_answer.pdf"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first row's view 10000 is rebuilt once the list reloads, so the check allows it to
        // be missing for a while.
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
        // Changing the stored user id after login points the screen at a student the server does
        // not know.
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
        // The item order of the two exams is not fixed, so the index of the one titled "Soil
        // Mechanics" is looked up.
        int soil = list.getAdapter().getItem(0).equals("Soil Mechanics") ? 0 : 1;
        shadowOf(list).performItemClick(soil);
        // This screen uses the support library dialog, which ShadowAlertDialog does not track, so
        // the generic latest dialog is used.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> screen.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE));
        assertEquals("The answer was uploaded successfully.", text(screen, R.id.tv_error));
        // The server stores the file under the display name of the shared URI.
        assertEquals("my_answer.pdf", submission("academic:" + AHMED_UUID, "302").get("answer_name").getAsString());
    }

    @Test
    public void sharedPdfUploadWithoutConnectionShowsNetworkError() throws Exception {
        AppTestSupport.login("academic", "ahmed.ali", "Ahmed#2024");
        // Denying storage access before launch makes the screen ask for both permissions, in this
        // order.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityShareAnswerFile screen = AppTestSupport.launch(ActivityShareAnswerFile.class, share(sharedPdf("%PDF-1.4 shared".getBytes())));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        ListView list = screen.findViewById(R.id.lis_view);
        assertTrue(await(() -> list.getVisibility() == View.VISIBLE));
        // The server is stopped only after the exam list loads, so only the upload fails.
        AppTestSupport.stopServer();
        shadowOf(list).performItemClick(0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> screen.findViewById(R.id.loading).getVisibility() == View.GONE));
        assertEquals(screen.getString(R.string.network_error), text(screen, R.id.tv_error));
    }

    /** A PDF that, as with cloud storage apps, arrives through a pipe in two parts a moment apart. */
    public static class StreamedPdfProvider extends ContentProvider {
        /**
         * 24 bytes of header text plus 2000 dots make 2024 bytes, sent as 1000 and then 1024.
         */
        static final byte[] PDF = ("%PDF-1.4 streamed answer" + new String(new char[2000]).replace('\0', '.')).getBytes();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with one row giving the display name and full size, whatever
            // columns were asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{"streamed.pdf", PDF.length});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Any earlier pipe is deleted first so mkfifo can create a fresh one; this needs a
            // system with the mkfifo command.
            File pipe = new File(getContext().getCacheDir(), "pipe");
            try {
                pipe.delete();
                new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
            } catch (IOException | InterruptedException e) {
                throw new AssertionError(e);
            }
            // Opening a FIFO blocks until both ends are open, so the writer runs on its own thread
            // while the caller opens the read end.
            new Thread(() -> {
                try (FileOutputStream out = new FileOutputStream(pipe)) {
                    out.write(PDF, 0, 1000);
                    out.flush();
                    // After the first 1000 bytes a read finds no more data for 300 ms; only a
                    // reader that keeps going until end of stream gets all 2024 bytes.
                    Thread.sleep(300);
                    out.write(PDF, 1000, PDF.length - 1000);
                } catch (IOException | InterruptedException ignored) {
                }
            }).start();
            // Closing the write end after the second part is what gives the reader its end of
            // stream.
            return ParcelFileDescriptor.open(pipe, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void streamedPdfIsUploadedWhole() throws Exception {
        // Registers the provider under the authority used by the URI below, so the content
        // resolver sends both the query and openFile here.
        Robolectric.setupContentProvider(StreamedPdfProvider.class, "streamed.example");
        Uri streamed = Uri.parse("content://streamed.example/answer.pdf");
        ActivityExams screen = exams(false, "ahmed.ali", "Ahmed#2024");
        uploadAnswer(screen, streamed);
        assertTrue(await(() -> screen.findViewById(10000) != null && text(screen, 10000).startsWith("streamed.pdf")));
        assertArrayEquals(StreamedPdfProvider.PDF, Base64.getDecoder().decode(
                submission("academic:" + AHMED_UUID, "301").get("answer_file").getAsString()));

        // The same streamed URI is then shared; with course 301 already answered, the first exam
        // offered is expected to be 302.
        ActivityShareAnswerFile share = AppTestSupport.launch(ActivityShareAnswerFile.class, share(streamed));
        ListView list = share.findViewById(R.id.lis_view);
        assertTrue(await(() -> list.getVisibility() == View.VISIBLE));
        shadowOf(list).performItemClick(0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> share.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE));
        assertArrayEquals(StreamedPdfProvider.PDF, Base64.getDecoder().decode(
                submission("academic:" + AHMED_UUID, "302").get("answer_file").getAsString()));
    }

    @Test
    public void sharedPdfWithEveryExamAnsweredShowsNoExams() throws Exception {
        AppTestSupport.login("credit", "sara.ibrahim", "Sara#2024");
        // Copying the existing answer for 402 onto 401 leaves this student with every exam
        // answered.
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
        // Only settings are stored and no user row, so the share screen treats the student as
        // logged out.
        AppTestSupport.chooseUniversity("credit");
        ActivityShareAnswerFile screen = AppTestSupport.launch(ActivityShareAnswerFile.class, share(sharedPdf("%PDF-1.4".getBytes())));
        assertEquals(screen.getString(R.string.shareNotLoginMsg), text(screen, R.id.tv_error));
    }
}
