/*
 * Shows the signed-in student's current online exams and lets them download each exam as a PDF and
 * upload a PDF answer. The list is requested by starting ServiceApiCall with an intent. The reply
 * is expected as a local broadcast that ApiResultReceiver matches by ServiceApiName, parses with
 * Gson and passes to showExams, which builds a table with clickable download and answer cells. A
 * download click stores the row's ids in static fields, fetches the file with a Volley byte
 * request, saves it under Downloads and opens a PDF viewer. An answer click stores the same ids
 * and opens a PDF picker; onActivityResult copies the picked file, asks for confirmation and posts
 * it as a multipart upload, and then the list is reloaded.
 */
package eg.edu.mans.mustudentportal.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.model.gson.ExamPortal;
import eg.edu.mans.mustudentportal.network.ByteArrayRequest;
import eg.edu.mans.mustudentportal.network.MultipartRequest;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each step hands work to the next through the fields below, so the order matters: a cell click
 * sets the ids, then the picker or download reads them, and the upload reads the file fields set
 * after the pick.
 */
public class ActivityExams extends AppCompatActivity {

    private static final String TAG = "ActivityExams";

    /**
     * Holds the exam table; hidden while an error shows or an upload is waiting for its reply, and
     * shown again by showExams or a failed upload.
     */
    private ScrollView scrollView;

    /**
     * Filled and shown only by showError; showExams hides it again once a list is drawn.
     */
    private TextView errorView;

    /**
     * Spinner shown while a download or upload is running and hidden when its reply, error or
     * viewer arrives.
     */
    private AVLoadingIndicatorView loadingView;

    /**
     * Source of the language, the login type and the user ids that every request builder here
     * reads.
     */
    private ApplicationDatabase database;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy; it stays null when onCreate
     * returns early.
     */
    private BroadcastReceiver receiver;


    private Gson gson;

    /**
     * Raw JSON from the last successful ServiceApiData extra; showExams parses it, and it starts
     * empty.
     */
    private String examJson = "";

    /**
     * The click listeners index into this list by view id, so it must stay the list the current
     * table was built from.
     */
    private ExamPortal examPortal;

    /**
     * Only the second loop in showExams uses this as its counter; the click listeners work out
     * their own index from the view id.
     */
    private int examIndex;

    private LinearLayout mainLayout;

    /**
     * Static ids of the row last clicked (download or answer cell), sent as row_id and exam_id by
     * downloadExam and uploadAnswer.
     */
    private static String rowId;
    private static String examId;

    /**
     * Byte size reported by the picker's provider, narrowed by toInt; it sizes the copy buffer and
     * readAnswerBytes' descriptor buffer.
     */
    private static int fileSize;
    /**
     * Name of the picked answer file with any path part removed; used as the local copy's name,
     * the multipart part's file name and the dialog text.
     */
    private static String fileName;

    /**
     * Course name in the current language; the downloaded exam is saved as this name plus ".pdf".
     */
    private static String examName;
    /**
     * Descriptor opened on the picked uri; readAnswerBytes reads it only when uploadFilePath is
     * null.
     */
    private static FileDescriptor fileDescriptor;
    /**
     * After a pick, the path of the local copy; preview and upload read it, and a JSON upload
     * reply deletes that file.
     */
    private static String uploadFilePath;

    /**
     * Set in onCreate and used to build the FileProvider authority packageName + ".provider" for
     * the viewer intents.
     */
    public static String packageName;
    /**
     * A new queue is created for each download and stored here.
     */
    private RequestQueue volleyQueue;
    /**
     * Kept in a field so the response listener can read the headers map on this same request.
     */
    private ByteArrayRequest downloadRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The database must be ready before anything else, since language, login type and user ids
        // all come from it.
        database = ApplicationDatabase.getInstance(getApplicationContext());
        packageName = getApplicationContext().getPackageName();
        PortalViewUtils.applyUserLanguage(database, TAG, this, this);
        setContentView(R.layout.activity_exams);

        PortalViewUtils.initCrashlytics(getApplicationContext());
        PortalViewUtils.logFabricEvent("FabricContentViewEvent",
                TAG, false, TAG);

        final AppCompatImageView appCompatImageViewBack = findViewById(R.id.actionbar_bt_start);
        TextView textClick = findViewById(R.id.footer);
        loadingView = findViewById(R.id.loading);
        errorView = findViewById(R.id.tv_error);
        scrollView = findViewById(R.id.scroll_data);
        mainLayout = findViewById(R.id.layout_main);
        gson = new Gson();
        Logger.logWarning(TAG, "Language", database.getSettingsDao().getLanguage());
        // The language picks the back arrow: "ar" gets the forward arrow, "en" the back arrow. Any
        // other value returns at once, so no listeners are set, no exams load and the receiver is
        // not registered.
        switch (database.getSettingsDao().getLanguage()) {
            case "ar":
                appCompatImageViewBack.setImageResource(eg.edu.mans.mustudentportal.R.drawable.ic_arrow_forward_black_24dp);
                break;
            case "en":
                appCompatImageViewBack.setImageResource(eg.edu.mans.mustudentportal.R.drawable.ic_arrow_back_black_24dp);
                break;
            default:
                Logger.logDebug(TAG, "Wrong language");
                return;
        }

        textClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                PortalViewUtils.openFooterLink(ActivityExams.this);
            }
        });

        appCompatImageViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                goBackToMain();
            }
        });

        // isStoragePermissionGranted is called for its side effect of asking for write permission
        // on newer systems; the exams load whichever way it answers.
        if (isStoragePermissionGranted()) {

            loadExams();
        } else {

            loadExams();
        }

        // The list request's reply comes back as a broadcast with this action and is handled by
        // ApiResultReceiver.
        receiver = new ApiResultReceiver();
        IntentFilter filter = new IntentFilter(
                "eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        filter.addAction("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        LocalBroadcastManager
                .getInstance(this).registerReceiver(receiver, filter);
    }

    /**
     * Only a granted result is logged; a denial changes nothing here and nothing is reloaded.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Logger.logWarning(TAG, "Permission", permissions[0] + "was " + grantResults[0]);
        }
    }

    /**
     * Below API 23 it returns true straight away. On API 23 and later it returns true if write
     * access is already granted; otherwise it asks with request code 1 and returns false, and the
     * user's answer arrives in onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Logger.logWarning(TAG, "permission", "Permission is granted");
                return true;
            } else {
                Logger.logWarning(TAG, "permission", "Permission is revoked");
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Logger.logWarning(TAG, "Login type", "Permission is granted");
            return true;
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {


        // Only the picker started in pickPdfFile is handled here, and a backed-out picker does
        // nothing.
        if (requestCode == PICK_PDF_REQUEST_CODE) {
            if (resultCode != Activity.RESULT_CANCELED) {

                if (resultCode == Activity.RESULT_OK) {

                    // The uri's path is used here only for the null check; once the copy below
                    // succeeds it is replaced by the local copy's path.
                    uploadFilePath = data.getData().getPath();
                    Logger.logWarning(TAG, "uploadFilePath", uploadFilePath);
                    Logger.logWarning(TAG, "file path", uploadFilePath);
                    if (uploadFilePath != null) {

                        Uri returnUri = data.getData();
                        Logger.logWarning(TAG, "returnUri.getAuthority()", returnUri.getAuthority());
                        try {
                            // Asks the picker's provider for the display name and byte size of the
                            // chosen document; the cursor is closed once both are read.
                            Cursor returnCursor = getContentResolver().query(returnUri, null, null, null, null);
                            /*
                             * Get the column indexes of the name and size,
                             * move to the first row in the Cursor and read them.
                             */
                            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                            returnCursor.moveToFirst();
                            String displayName = returnCursor.getString(nameIndex);
                            // Only the last path element is kept, so a display name
                            // "dir/answer.pdf" becomes "answer.pdf".
                            fileName = displayName != null ? new File(displayName).getName() : null;
                            long sizeLong = returnCursor.getLong(sizeIndex);
                            returnCursor.close();
                            // The copy buffer is an int-sized array, so the long size goes through
                            // toInt, which throws instead of truncating.
                            fileSize = toInt(sizeLong);
                            // Kept in the static field so readAnswerBytes can fall back to reading
                            // the picked document directly.
                            fileDescriptor = getContentResolver().openFileDescriptor(returnUri, "r").getFileDescriptor();

                            try {
                                // Before Android Q the copy goes into the public Downloads folder;
                                // on Q and later it goes into the app's own external Downloads
                                // folder. A file of the same name is overwritten by the output
                                // stream.
                                File file = new File(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOWNLOADS), fileName);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    file = new File(
                                            getExternalFilesDir(
                                                    Environment.DIRECTORY_DOWNLOADS), fileName);

                                }
                                if (!file.exists()) {

                                    file.createNewFile();
                                }
                                byte[] fileData = new byte[fileSize];
                                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(fileDescriptor));
                                // A provider may stream the file through a pipe, where one read
                                // returns only the bytes that have arrived so far.
                                int read = 0, count;
                                // Example: with fileSize 5000 and a pipe that gives 4096 bytes,
                                // then 904, read becomes 4096 and then 5000, and the loop ends
                                // without asking for more. An early end of stream (-1) also ends
                                // it.
                                while (read < fileData.length && (count = buf.read(fileData, read, fileData.length - read)) != -1) {
                                    read += count;
                                }
                                buf.close();

                                OutputStream out = new FileOutputStream(file);
                                out.write(fileData);
                                out.flush();
                                out.close();
                                // From here on, preview, readAnswerBytes and the post-upload
                                // delete all use this local copy.
                                uploadFilePath = file.getPath();

                            } catch (FileNotFoundException
                                    e) {

                                e.printStackTrace();
                                // Without the local copy there is nothing to preview or send.
                                Toast.makeText(this, getString(R.string.uploadAnsMsg), Toast.LENGTH_LONG).show();
                                return;
                            } catch (IOException
                                    e) {

                                e.printStackTrace();
                                Toast.makeText(this, getString(R.string.uploadAnsMsg), Toast.LENGTH_LONG).show();
                                return;
                            }

                        } catch (FileNotFoundException
                                e) {

                            // Reached when the provider cannot open the picked uri; the method
                            // returns quietly and no dialog is shown.
                            e.printStackTrace();
                            return;
                        }

                        // Reached only after the copy has been written, so the preview button has
                        // a file to open.
                        showUploadConfirmDialog();
                    } else {

                        Toast.makeText(this, getString(eg.edu.mans.mustudentportal.R.string.uploadAnsMsg), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Narrows a long to an int only when the value fits: 5000L gives 5000, while 2147483648L
     * throws IllegalArgumentException.
     */
    public static int toInt(long value) {

        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (value + " cannot be cast to int without changing its value.");
        }
        return (int) value;
    }

    /**
     * Called while the multipart body is being built. With no local path it reads fileSize bytes
     * from the saved descriptor; otherwise it sizes a buffer from the local file's length and
     * reads that. On a read error the exception is printed and the buffer is returned with
     * whatever was read, the rest left zero.
     */
    public byte[] readAnswerBytes() {

        byte[] fileData = new byte[fileSize];

        if (uploadFilePath == null) {
            try {

                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(fileDescriptor));
                buf.read(fileData, 0, fileData.length);
                buf.close();
            } catch (FileNotFoundException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }
        } else {
            Logger.logWarning(TAG, "file", uploadFilePath);
            File sentFile = new File(uploadFilePath);
            Logger.logWarning(TAG, "fileIn", sentFile.getPath());
            // File.length is a long; the cast assumes the copy fits in an int, which the toInt
            // check on the picked size already required.
            int size = (int) sentFile.length();
            byte[] bytes = new byte[size];
            Logger.logWarning(TAG, "size", String.valueOf(size));
            Logger.logWarning(TAG, "size", String.valueOf(fileSize));
            try {

                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(sentFile));
                // One read call fills the buffer up to its length.
                buf.read(bytes, 0, bytes.length);
                buf.close();
                return bytes;
            } catch (FileNotFoundException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }
            return bytes;
        }
        return fileData;
    }

    /**
     * OK hides the list and starts the upload, Cancel only closes the dialog, and the neutral
     * button opens the local copy in a PDF viewer without closing the dialog.
     */
    private void showUploadConfirmDialog() {

        String message = getString(R.string.uploadAnsMsgConfirm) + " " + fileName;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityExams.this
                , eg.edu.mans.mustudentportal.R.style.lang_dialog);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setTitle(getString(R.string.onLineExam));
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // The list stays hidden until the upload reply: a JSON reply reloads it, and a
                // failed upload shows it again.
                scrollView.setVisibility(View.GONE);
                uploadAnswer();
            }
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        });
        // The preview listener is attached in onShow rather than here, because a listener given
        // through the builder would close the dialog after the click. The button exists only once
        // the dialog is shown.
        alertDialogBuilder.setNeutralButton(getString(R.string.uploadAnsMsgConfirmClick), null);
        final AlertDialog confirmDialog = alertDialogBuilder.create();
        // This call on the built dialog overrides the builder's setCancelable(true), so back and
        // outside touches do not close it.
        confirmDialog.setCancelable(false);
        confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button preview = confirmDialog.getButton(AlertDialog.BUTTON_NEUTRAL);

                preview.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        Logger.logWarning(TAG, "preview  click", uploadFilePath);
                        File answerFile = new File(uploadFilePath);
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        // The FileProvider authority must match the provider declared for this
                        // package; the content uri plus the read grant let an outside viewer open
                        // a file in app storage.
                        viewIntent.setDataAndType(FileProvider.getUriForFile(ActivityExams.this, (packageName + ".provider"), answerFile), "application/pdf");
                        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intent intent = Intent.createChooser(viewIntent, "Open File");
                        try {
                            // The spinner is hidden before the viewer opens; if no app can view
                            // PDFs, the exception is swallowed and nothing else happens.
                            loadingView.setVisibility(View.GONE);
                            startActivity(intent);
                        } catch (
                                ActivityNotFoundException ignored) {
                        }
                    }
                });
            }
        });

        confirmDialog.show();
    }

    /**
     * The request carries the student id and study type, read from the database the same way as
     * loadExams, plus the row and exam ids set by the last answer click. The file part is attached
     * through getByteData.
     */
    private void uploadAnswer() {

        loadingView.setVisibility(View.VISIBLE);
        HashMap<String, String> parametersMap = new HashMap<>();
        Logger.logWarning(TAG, "Login type", database.getSettingsDao().getLoginType());
        // "credit" sends the user id with StudyType "c" and "academic" sends the uuid with
        // StudyType "a". Any other login type shows the load error and returns before a request is
        // made.
        switch (database.getSettingsDao().getLoginType()) {
            case "credit":
                parametersMap.put("id", database.getUserDao().getUserId());
                parametersMap.put("StudyType", "c");
                break;
            case "academic":
                parametersMap.put("id", database.getUserDao().getUuid());
                parametersMap.put("StudyType", "a");
                break;
            default:
                Logger.logDebug(TAG, "Wrong login type");
                showError(getString(eg.edu.mans.mustudentportal.R.string.load_data_error));
                return;
        }
        // These come from the static fields set by the answer cell's click listener before the
        // picker opened.
        parametersMap.put("row_id", rowId);
        parametersMap.put("exam_id", examId);

        MultipartRequest multipartRequest;
        String url = "https://portal.example/webservice/upload_answer";
        Logger.logWarning(TAG, "URL", "" + url);
        multipartRequest = new MultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {

                    @Override
                    public void onResponse(NetworkResponse response) {

                        handleUploadResponse(response);
                    }

                    // The reply's "msg" holds two texts joined by "|": the first is shown when the
                    // language is "ar" and the second otherwise. For example, "A|B" shows B in
                    // English.
                    public void handleUploadResponse(NetworkResponse response) {

                        try {

                            loadingView.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(new String(response.data));
                            Logger.logWarning(TAG, "GotError", "" + new String(response.data));
                            Toast.makeText(
                                    getApplicationContext(),
                                    database.getSettingsDao().getLanguage().equals("ar") ? jsonObject.getString("msg").split("\\|")[0] : jsonObject.getString("msg").split("\\|")[1],
                                    Toast.LENGTH_LONG).show();
                            // After a JSON reply the local copy is deleted, so a later preview or
                            // upload needs a fresh pick.
                            File file = new File(uploadFilePath);
                            if (file.isFile()) {
                                if (file.exists()) {

                                    file.delete();
                                }
                            }
                            // showExams adds a new card each time, and the old card's cells carry
                            // the same ids, so the table is cleared before loadExams rebuilds it.
                            if (mainLayout.getChildCount() > 0) {

                                mainLayout.removeAllViews();
                            }
                            loadExams();
                        } catch (JSONException e) {

                            e.printStackTrace();
                            scrollView.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), getString(R.string.load_data_error), Toast.LENGTH_LONG).show();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // The list is shown again so the student can retry.
                Logger.logWarning(TAG, "GotError", "" + error.getMessage());
                // No reply at all is a network error; an error reply from the server is a load error.
                loadingView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), getString(error.networkResponse == null
                        ? R.string.network_error : R.string.load_data_error), Toast.LENGTH_LONG).show();
            }
        }) {

            // The file bytes are read only when Volley builds the request body, and are sent as
            // the "fileAnswer" part under the picked file's name.
            @Override
            protected Map<String, DataPart> getByteData() {

                Map<String, DataPart> params = new HashMap<>();
                params.put("fileAnswer", new DataPart(fileName, readAnswerBytes()));

                return params;
            }

            @Override
            protected Map<String, String> getParams() {

                return parametersMap;
            }
        };
        // Each attempt may wait 600000 ms, that is ten minutes, to allow slow uploads of large
        // files; retry count and backoff keep Volley's defaults.
        multipartRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        600000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each upload creates its own request queue.
        RequestQueue mRequestQueue = Volley.newRequestQueue(ActivityExams.this);
        mRequestQueue.add(multipartRequest);
    }

    /**
     * Back always restarts ActivityMain and finishes this screen instead of returning to the
     * previous activity.
     */
    @Override
    public void onBackPressed() {

        goBackToMain();
    }

    @Override
    protected void onDestroy() {

        // The null check covers the early return in onCreate for an unknown language, where no
        // receiver was registered.
        if (receiver != null) {
            LocalBroadcastManager
                    .getInstance(this).unregisterReceiver(receiver);
            Logger.logInfo(TAG, "Broadcast unregistered");
        }
        super.onDestroy();
    }

    private void goBackToMain() {

        Logger.logInfo(TAG, "Going back to main");
        // ActivityMain is started before finish, so a main screen is shown even if this activity
        // was not started from it.
        Intent intentStart = new Intent(ActivityExams.this, ActivityMain.class);
        startActivity(intentStart);
        finish();
    }

    /**
     * The list request goes through ServiceApiCall under the name "ApiExam", and ApiResultReceiver
     * uses that name to route the reply to showExams. An unknown login type shows the load error
     * instead.
     */
    private void loadExams() {

        Intent mServiceIntent = new Intent(getApplicationContext(), ServiceApiCall.class);
        HashMap<String, String> parametersMap = new HashMap<>();
        Logger.logWarning(TAG, "Login type", database.getSettingsDao().getLoginType());
        switch (database.getSettingsDao().getLoginType()) {
            case "credit":
                parametersMap.put("id", database.getUserDao().getUserId());
                parametersMap.put("StudyType", "c");
                break;
            case "academic":
                parametersMap.put("id", database.getUserDao().getUuid());
                parametersMap.put("StudyType", "a");
                break;
            default:
                Logger.logDebug(TAG, "Wrong login type");
                showError(getString(eg.edu.mans.mustudentportal.R.string.load_data_error));
                return;
        }
        mServiceIntent.putExtra("ServiceApiName", "ApiExam");
        mServiceIntent.putExtra("ServiceApiMethod", Request.Method.GET);
        mServiceIntent.putExtra("ServiceApiUrl", "https://portal.example/webservice/current_exams");
        mServiceIntent.putExtra("ServiceApiParameters", parametersMap);
        startService(mServiceIntent);
    }

    /**
     * Routes each broadcast by its ServiceApiName extra. A missing ServiceApiFail flag counts as a
     * failure and a missing ServiceApiNetworkError flag as a network error, while
     * ServiceApiSuccess must be present and true before the data is used.
     */
    public class ApiResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.logInfo(TAG, "Received broadcast");
            if (intent != null) {
                Logger.logInfo(TAG, "Intent available");
                Logger.logWarning(TAG, "API name", intent.getStringExtra("ServiceApiName"));
                if (intent.getStringExtra("ServiceApiName").equals("ApiExam")) {

                    Logger.logWarning(TAG, "API fails", String.valueOf(intent.getBooleanExtra("ServiceApiFail", true)));
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {

                        Logger.logWarning(TAG, "Network error", String.valueOf(intent.getBooleanExtra("ServiceApiNetworkError", true)));
                        if (intent.getBooleanExtra("ServiceApiNetworkError", true)) {

                            showError(getString(R.string.network_error));
                        } else {

                            showError(getString(eg.edu.mans.mustudentportal.R.string.load_data_error));
                        }
                    } else {

                        if (intent.getBooleanExtra("ServiceApiSuccess", false)) {

                            Logger.logInfo(TAG, "Get data success");
                            // The new JSON replaces examJson, and showExams redraws the table from
                            // it.
                            examJson = intent.getStringExtra("ServiceApiData");
                            showExams();
                        } else {

                            Logger.logInfo(TAG, "Get data failed");
                            String serverMessage = intent.getStringExtra("ServiceApiMessage");
                            // A message sent back by the server takes priority over the generic
                            // load error text.
                            if (serverMessage != null) {

                                showError(serverMessage);
                            } else {

                                showError(getString(R.string.load_data_error));
                            }
                        }
                    }
                }

                // For "ApiDownloadExam" a success only stores the data in examJson without
                // redrawing; a failure replaces the list with the error view.
                if (intent.getStringExtra("ServiceApiName").equals("ApiDownloadExam")) {

                    Logger.logWarning(TAG, "API fails", String.valueOf(intent.getBooleanExtra("ServiceApiFail", true)));
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {

                        Logger.logWarning(TAG, "Network error", String.valueOf(intent.getBooleanExtra("ServiceApiNetworkError", true)));
                        if (intent.getBooleanExtra("ServiceApiNetworkError", true)) {

                            showError(getString(R.string.network_error));
                        } else {

                            showError(getString(eg.edu.mans.mustudentportal.R.string.load_data_error));
                        }
                    } else {

                        if (intent.getBooleanExtra("ServiceApiSuccess", false)) {

                            Logger.logInfo(TAG, "Get data success");
                            examJson = intent.getStringExtra("ServiceApiData");
                        } else {

                            Logger.logInfo(TAG, "Get data failed");
                            String serverMessage = intent.getStringExtra("ServiceApiMessage");
                            if (serverMessage != null) {

                                showError(serverMessage);
                            } else {

                                showError(getString(R.string.load_data_error));
                            }
                        }
                    }
                }
            } else {

                // With no intent to route, the screen falls back to the load error.
                Logger.logDebug(TAG, "Intent is null");
                showError(getString(eg.edu.mans.mustudentportal.R.string.load_data_error));
            }
        }
    }

    /**
     * Replaces the list with the message and stops the spinner; the error stays until showExams
     * hides it after the next successful load.
     */
    private void showError(String message) {

        loadingView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Parses examJson, builds one card holding a table with a header row and one row per course,
     * and adds it to mainLayout. A second pass then fills each row's download and answer cells by
     * id. An empty course list shows the no_exams message instead.
     */
    private void showExams() {

        examPortal = gson.fromJson(examJson, ExamPortal.class);
        Logger.logWarning(TAG, "Exam  portal", gson.toJson(examPortal));
        if (examPortal.getCourses().size() > 0) {

            LinearLayoutCompat linearLayout = new LinearLayoutCompat(this);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            linearLayout.setLayoutParams(linearParams);
            linearLayout.setOrientation(LinearLayoutCompat.HORIZONTAL);
            int distancePadding = (int) this.getResources().getDimension(R.dimen.login_layout_vertical_margin);
            int sidesPadding = (int) this.getResources().getDimension(R.dimen.login_layout_horizontal_margin);
            int distanceMargin = (int) this.getResources().getDimension(R.dimen.login_layout_vertical_margin);

            linearLayout.setPadding(distancePadding, sidesPadding, sidesPadding, distanceMargin);

            //CardView
            CardView cardView = new CardView(this);
            // A fixed id on the card; each call adds a new card with the same id, which is one
            // reason uploadAnswer clears mainLayout before a reload.
            cardView.setId(12000);
            LinearLayout.LayoutParams cardLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            cardLayoutParams.setMargins((int) getResources().getDimension(R.dimen.login_layout_horizontal_margin), 0,
                    (int) getResources().getDimension(R.dimen.login_layout_horizontal_margin), 0);
            cardView.setLayoutParams(cardLayoutParams);
            cardView.setCardBackgroundColor(0xAA142D59);
            cardView.setRadius(getResources().getDimension(R.dimen.login_card_radius));

            TableLayout tlMain = new TableLayout(this);

            LinearLayout.LayoutParams mainlayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            tlMain.setLayoutParams(mainlayoutParams);

            //CoursesHeader
            TableRow rowH = PortalViewUtils.createScheduleRow(this, database, "","","","","","", true, true, 0);
            tlMain.addView(rowH);

            // Course names hold two names joined by "|": the first is shown for "ar" and the
            // second otherwise, so "X|Y" shows Y in English. The row's index i is passed so the
            // row can give its cells ids based on it.
            for (int i = 0; i < examPortal.getCourses().size(); i++) {

                //Course row
                TableRow row = PortalViewUtils.createScheduleRow(this, database,
                        database.getSettingsDao().getLanguage().equals("ar") ? examPortal.getCourses().get(i).getCourseName().split("\\|")[0] :
                                examPortal.getCourses().get(i).getCourseName().split("\\|")[1],
                        examPortal.getCourses().get(i).getExamDetails().get("start_date").toString(),
                        examPortal.getCourses().get(i).getExamDetails().get("start_time").toString(),
                        examPortal.getCourses().get(i).getExamDetails().get("end_time").toString(),
                        examPortal.getCourses().get(i).getExamDetails().get("end_date").toString(),
                        examPortal.getCourses().get(i).getExamDetails().get("file_name").toString(),
                        false, true, i);
                tlMain.addView(row);
            }
            cardView.addView(tlMain);
            mainLayout.addView(cardView);

            // The download and answer cells of each row carry the ids 1000 + index and 10000 + index
            for (examIndex = 0; examIndex < examPortal.getCourses().size(); examIndex++) {

                // A row whose submit flag is "2" gets plain text: the stored download date, and
                // the answer's name, size and upload date, with no listeners. Any other flag value
                // gets a download icon and an upload icon, each with a click listener.
                if (!examPortal.getCourses().get(examIndex).getSubmitFlag().equals("2")) {

                    // For example, the row at index 3 has its download cell at id 1003 and its
                    // answer cell at id 10003.
                    TextView examView = findViewById(1000 + examIndex);
                    String downloadText = getString(eg.edu.mans.mustudentportal.R.string.download) + " ";
                    SpannableStringBuilder ssExam = new SpannableStringBuilder(downloadText);
                    // The ImageSpan covers only the trailing space, so the icon is drawn right
                    // after the word. For a nine-character "Download " the span covers index 8 to
                    // 9.
                    ssExam.setSpan(new ImageSpan(this, eg.edu.mans.mustudentportal.R.drawable.ic_file_download_black_24dp),
                            downloadText.length() - 1, downloadText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    examView.setText(ssExam);
                    examView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            Logger.logWarning(TAG, "Exam  click", String.valueOf(view.getId()));
                            // The index is worked out from the view's id (1003 - 1000 = 3) because
                            // the examIndex field has run past the last row by the time anyone
                            // clicks.
                            int examIndex = view.getId() - 1000;


                            // The static fields must be set before downloadExam runs, since it
                            // reads them to build its query.
                            rowId = examPortal.getCourses().get(examIndex).getCourseID().toString();
                            examId = examPortal.getCourses().get(examIndex).getExamDetails().get("_id").toString();
                            examName = database.getSettingsDao().getLanguage().equals("ar") ? examPortal.getCourses().get(examIndex).getCourseName().split("\\|")[0] :
                                    examPortal.getCourses().get(examIndex).getCourseName().split("\\|")[1];

                            downloadExam();
                        }
                    });

                    // The answer cell's text is a single space, so the upload icon replaces it
                    // entirely.
                    String uploadText = " ";
                    TextView answerView = findViewById(10000 + examIndex);
                    SpannableStringBuilder ssAnswer = new SpannableStringBuilder(uploadText);
                    ssAnswer.setSpan(new ImageSpan(this, eg.edu.mans.mustudentportal.R.drawable.ic_file_upload_black_24dp),
                            uploadText.length() - 1, uploadText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    answerView.setText(ssAnswer);
                    answerView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            Logger.logWarning(TAG, "Answer  click", String.valueOf(view.getId()));
                            // Same id arithmetic as the download cell: 10003 - 10000 = 3.
                            int examIndex = view.getId() - 10000;

                            // The ids are stored now because uploadAnswer runs only later, after
                            // the picker returns and the dialog is confirmed.
                            rowId = examPortal.getCourses().get(examIndex).getCourseID().toString();
                            examId = examPortal.getCourses().get(examIndex).getExamDetails().get("_id").toString();

                            pickPdfFile();
                        }
                    });
                } else {

                    TextView examView = findViewById(1000 + examIndex);
                    examView.setText(examPortal.getCourses().get(examIndex).getDownloadDate().toString());

                    TextView answerView = findViewById(10000 + examIndex);
                    answerView.setText(examPortal.getCourses().get(examIndex).getAnswerName().toString() + ",  "
                            + examPortal.getCourses().get(examIndex).getAnswerSize().toString() + "\n" +
                            examPortal.getCourses().get(examIndex).getUploadDate().toString());
                }
            }
            // The list is made visible only after every cell has been filled, and any earlier
            // error is hidden.
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        } else {

            showError(getString(R.string.no_exams));
        }
    }


    /**
     * Opens a picker limited to PDF documents; its result comes back to onActivityResult under
     * PICK_PDF_REQUEST_CODE.
     */
    private void pickPdfFile() {

        Intent pickPdfIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickPdfIntent.setType("application/pdf");
        pickPdfIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivityForResult(pickPdfIntent, PICK_PDF_REQUEST_CODE);
    }

    /**
     * onActivityResult ignores any result whose request code is not this one.
     */
    private static final int PICK_PDF_REQUEST_CODE = 8778;

    /**
     * The same id and study-type parameters are sent as a query string on a direct Volley GET. The
     * reply's bytes are saved under the course name and opened in a PDF viewer.
     */
    private void downloadExam() {

        loadingView.setVisibility(View.VISIBLE);
        Intent mServiceIntent = new Intent(getApplicationContext(), ServiceApiCall.class);
        HashMap<String, String> parametersMap = new HashMap<>();
        Logger.logWarning(TAG, "Login type", database.getSettingsDao().getLoginType());
        switch (database.getSettingsDao().getLoginType()) {
            case "credit":
                parametersMap.put("id", database.getUserDao().getUserId());
                parametersMap.put("StudyType", "c");
                break;
            case "academic":
                parametersMap.put("id", database.getUserDao().getUuid());
                parametersMap.put("StudyType", "a");
                break;
            default:
                Logger.logDebug(TAG, "Wrong login type");
                showError(getString(eg.edu.mans.mustudentportal.R.string.load_data_error));
                return;
        }
        parametersMap.put("row_id", rowId);
        parametersMap.put("exam_id", examId);
        mServiceIntent.putExtra("ServiceApiName", "ApiDownloadExam");
        mServiceIntent.putExtra("ServiceApiMethod", Request.Method.GET);
        mServiceIntent.putExtra("ServiceApiUrl", "https://portal.example/webservice/download_exam");
        mServiceIntent.putExtra("ServiceApiParameters", parametersMap);
        // The first pair is joined with "?" and later ones with "&", and values are UTF-8
        // URL-encoded. The order follows HashMap iteration, so it may come out as
        // "?StudyType=c&row_id=7&id=42&exam_id=9" rather than in insertion order.
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://portal.example/webservice/download_exam");
        int count = 0;
        for (Map.Entry<String, String> entry : parametersMap.entrySet()) {
            String paramFirstCharacter = "&";
            if (count == 0) {
                paramFirstCharacter = "?";
            }
            try {
                String value = entry.getValue();
                String components = String.format(paramFirstCharacter + "%s=%s", entry.getKey(), URLEncoder.encode(value, "UTF-8"));
                urlBuilder.append(components);
            } catch (IOException e) {
                e.printStackTrace();
            }
            count++;
        }
        downloadRequest = new ByteArrayRequest(Request.Method.GET,
                urlBuilder.toString(),
                new Response.Listener<byte[]>() {

                    @Override
                    public void onResponse(byte[] response) {

                        handleDownloadResponse(response);
                    }

                    public void handleDownloadResponse(byte[] response) {

                        HashMap<String, String> fileUrl = new HashMap<>();
                        if (response != null) {

                            try {

                                Logger.logWarning(TAG, " Response", String.valueOf(downloadRequest.headers.keySet().size()));
                                downloadRequest.headers.keySet().iterator();
                                // A reply without a Content-Disposition header fails here, and the
                                // outer catch logs it with nothing saved.
                                String content = downloadRequest.headers.get("Content-Disposition").toString();
                                StringTokenizer tokenizer = new StringTokenizer(content, "=");
                                ArrayList<String> arrTag = new ArrayList<>();
                                while (tokenizer.hasMoreTokens()) {

                                    arrTag.add(tokenizer.nextToken());
                                }

                                // The saved name comes from the course name of the clicked row, so
                                // the exam of "Physics" is saved as "Physics.pdf" and a second
                                // download of it overwrites the first.
                                String fileName = examName + ".pdf";
                                Logger.logWarning(TAG, "Exam  portal", fileName);

                                try {

                                    Logger.logWarning(TAG, "Build.VERSION.SDK_INT ", String.valueOf(Build.VERSION.SDK_INT));

                                    int size = response.length;
                                    InputStream input = new ByteArrayInputStream(response);
                                    Logger.logWarning(TAG, " File", Environment.getExternalStorageState().toString());

                                    // The destination follows the same rule as the answer copy:
                                    // public Downloads before Android Q, the app's own external
                                    // Downloads folder on Q and later.
                                    File file = new File(
                                            Environment.getExternalStoragePublicDirectory(
                                                    Environment.DIRECTORY_DOWNLOADS), fileName);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        file = new File(
                                                getExternalFilesDir(
                                                        Environment.DIRECTORY_DOWNLOADS), fileName);
                                    }
                                    if (!file.exists()) {

                                        file.createNewFile();
                                    }
                                    fileUrl.put("resume_path", file.toString());


                                    // For a ByteArrayInputStream, available() is the number of
                                    // unread bytes, here the whole response, so the single read
                                    // copies all of it.
                                    byte[] buffer = new byte[input.available()];
                                    input.read(buffer);

                                    OutputStream out = new FileOutputStream(file);
                                    out.write(buffer);
                                    out.flush();
                                    out.close();
                                    input.close();
                                    String path = fileName + " has been saved to " + file.getParent();
                                    // When the language is "ar", the English saved-path message is
                                    // replaced by an Arabic one.
                                    if (database.getSettingsDao().getLanguage().equals("ar")) {

                                        path = " تم حفظ " + fileName + " في " + file.getParent();
                                    }
                                    Toast.makeText(ActivityExams.this, path, Toast.LENGTH_SHORT).show();
                                    // Before Android Q the viewer opens the copy in public
                                    // Downloads. On Q and later the bytes are also written into a
                                    // new MediaStore Downloads entry so they show in the shared
                                    // Downloads list, and the viewer opens the app-folder copy.
                                    File savedFile = new File(
                                            Environment.getExternalStoragePublicDirectory(
                                                    Environment.DIRECTORY_DOWNLOADS), fileName);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        ContentValues values = new ContentValues();
                                        values.put(MediaStore.Downloads.TITLE, fileName);
                                        values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
                                        values.put(MediaStore.Downloads.MIME_TYPE, "application/pdf");
                                        // The entry's size is the response length taken before the
                                        // stream was read.
                                        values.put(MediaStore.Downloads.SIZE, size);

                                        Uri download = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                                        // The inserted entry holds no bytes until they are written into it.
                                        OutputStream downloadOut = getContentResolver().openOutputStream(download);
                                        downloadOut.write(response);
                                        downloadOut.close();
                                        savedFile = new File(
                                                getExternalFilesDir(
                                                        Environment.DIRECTORY_DOWNLOADS), fileName);


                                    }
                                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                    // The viewer gets a content uri from the app's FileProvider
                                    // rather than a file path, with read access granted below.
                                    Uri fileUri = FileProvider.getUriForFile(ActivityExams.this, (packageName + ".provider"), savedFile);

                                    viewIntent.setDataAndType(fileUri, "application/pdf");
                                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    Intent intent = Intent.createChooser(viewIntent, "Open File");
                                    try {
                                        // The spinner is hidden just before the viewer starts; a
                                        // device with no PDF viewer swallows the exception and
                                        // keeps the saved file.
                                        loadingView.setVisibility(View.GONE);
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException ignored) {
                                    }
                                } catch (IOException e) {

                                    e.printStackTrace();
                                }
                            } catch (Exception e) {

                                Logger.logWarning(TAG, "KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            // No reply at all is reported as a network error and an error reply from the server as
            // a load error; the list stays as it was.
            @Override
            public void onErrorResponse(VolleyError error) {

                loadingView.setVisibility(View.GONE);
                Toast.makeText(ActivityExams.this, getString(error.networkResponse == null
                        ? R.string.network_error : R.string.load_data_error), Toast.LENGTH_LONG).show();
            }
        }, null);
        // Each download creates a new queue that uses the HttpURLConnection stack.
        volleyQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack());
        volleyQueue.add(downloadRequest);
    }
}
