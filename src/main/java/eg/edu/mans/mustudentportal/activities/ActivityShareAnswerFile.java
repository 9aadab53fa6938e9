/*
 * Lets a signed-in student send a PDF shared into the app as the answer file for a current online
 * exam. handleSharedIntent copies the shared stream into a local Downloads file and records its
 * name, size and descriptor in static fields, then asks ServiceApiCall for the exam list. The
 * reply comes back as a local broadcast to ApiResultReceiver, which hands the JSON to showCourses
 * to fill the course list. Picking a course stores its course and exam IDs in static fields and
 * opens a confirm dialog, and confirming runs uploadAnswer, which posts the file bytes as a
 * multipart request and deletes the local copy on a JSON reply.
 */
package eg.edu.mans.mustudentportal.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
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
import android.provider.OpenableColumns;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.model.gson.ExamPortal;
import eg.edu.mans.mustudentportal.network.MultipartRequest;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;
import eg.edu.mans.mustudentportal.utils.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each step reads state an earlier step left in the static fields, so the order is fixed: share
 * handling, exam list broadcast, course click, confirmation, upload.
 */
public class ActivityShareAnswerFile extends AppCompatActivity {
    public static String packageName;
    private static final String TAG = ActivityShareAnswerFile.class.getSimpleName();

    /**
     * Ends up as the path of the local copy once the copy succeeds, and readFileBytes reads from
     * here unless it is null.
     */
    private static String filePath ;
    private static String fileName;
    /**
     * Descriptor of the shared content, opened read-only; readFileBytes falls back to it only when
     * filePath is null.
     */
    private static FileDescriptor fileDescriptor ;
    /**
     * Size the content provider reports for the shared file, narrowed to int by toIntExact; it
     * sizes both the copy buffer and the fallback read buffer.
     */
    private static int fileSize ;

    private AVLoadingIndicatorView loadingIndicator;
    private TextView errorText;
    private ListView listView;
    private ApplicationDatabase database;
    /**
     * Raw JSON of the current-exams reply, set by the receiver and parsed by showCourses.
     */
    private String examJsonData = "";
    private Gson gson;
    private static ArrayAdapter<String> courseAdapter;
    private BroadcastReceiver apiReceiver;
    /**
     * Set together when a course row is clicked and sent as row_id and exam_id by uploadAnswer.
     */
    private static String courseId,examId;
    private static String courseName;
    private ExamPortal examPortal;
    /**
     * Maps each listed course's display name to its index in examPortal's course list, so a
     * clicked row's text can be turned back into a course record.
     */
    private static HashMap<String, Integer> courseIndexMap = new HashMap<>();

    /**
     * The Gson instance is built here, before onCreate, and showCourses later uses it to parse the
     * exam list.
     */
    public ActivityShareAnswerFile() {
        super();
        gson = new Gson();


    }

    /**
     * Sets up the screen, handles a shared PDF if the launch intent carries one, and registers for
     * the API service's broadcasts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database is needed first because the language, user IDs and login type all come from
        // it.
        database = ApplicationDatabase.getInstance(getApplicationContext());
        packageName = getApplicationContext().getPackageName();
        // Applying user language
        PortalViewUtils.applyUserLanguage(database, TAG, this, ActivityShareAnswerFile.this);
        setContentView(R.layout.activity_shar_answer_file);
        PortalViewUtils.initCrashlytics(getApplicationContext());
        PortalViewUtils.logFabricEvent("FabricContentViewEvent", TAG, false, TAG);
        AppCompatImageView backButton = findViewById(R.id.actionbar_bt_start);
        TextView footer = findViewById(R.id.footer);
        loadingIndicator = findViewById(R.id.loading);
        errorText = findViewById(R.id.tv_error);
        listView = findViewById(R.id.lis_view);
        Logger.logWarning(TAG, "Language", database.getSettingsDao().getLanguage());
        // Setting back button icon
        switch (database.getSettingsDao().getLanguage()) {
            // Only "en" and "ar" continue; any other stored language returns from onCreate before
            // listeners, share handling and receiver registration are set up.
            case "en":
                backButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
                break;
            case "ar":
                backButton.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
                break;
            default:
                Logger.logDebug(TAG, "Wrong language");
                return;
        }

        // Setting footer text listener
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PortalViewUtils.openFooterLink(ActivityShareAnswerFile.this);
            }
        });

        // Setting back button listener
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackToMain();
            }
        });
        // hasStoragePermission is called for its side effect of asking for storage access; the
        // shared intent is handled the same way whether or not it returns true.
        if (hasStoragePermission()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            // Only an ACTION_SEND with type exactly application/pdf is handled; any other launch
            // leaves the screen without a list or upload.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("application/pdf".equals(type)) {
                    Logger.logWarning(TAG, "Share", intent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
                    handleSharedIntent(intent); // Handle the shared PDF
                }
            }
        }else{
            // On a refused check the permission request is already pending, and the intent is
            // still handled without waiting for its answer.
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("application/pdf".equals(type)) {
                    Logger.logWarning(TAG, "Share", intent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
                    handleSharedIntent(intent); // Handle the shared PDF
                }
            }
        }

        // Register broadcast receiver for the API
        apiReceiver = new ApiResultReceiver();
        // Must match the action ServiceApiCall broadcasts on, or the exam list reply never reaches
        // ApiResultReceiver.
        IntentFilter intentFilter = new IntentFilter("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        intentFilter.addAction("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(apiReceiver, intentFilter);
    }

    /**
     * Copies the shared PDF into a local file, records its name, size and path, and starts the
     * exam list request if the user is signed in. Any failure to open or copy the file shows an
     * upload error and stops here without fetching exams.
     */
    void handleSharedIntent(Intent intent) {
        Uri returnUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        // With no EXTRA_STREAM the copy step is skipped and only the sign-in check and exam
        // request run.
        if(returnUri!=null) {
            Logger.logWarning(TAG, "ShareInuploadFilePath", filePath);
            filePath ="l";
            if(filePath!=null&&filePath.indexOf(":")!=-1){
                Logger.logWarning(TAG, "index", filePath);
                filePath=filePath.split(":")[1];
            }
            try {
                Cursor returnCursor =
                        getContentResolver().query(returnUri, null, null, null, null);
                // DISPLAY_NAME and SIZE are the OpenableColumns a provider exposes for a shared
                // item; only the first row is read.
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                returnCursor.moveToFirst();
                fileName = returnCursor.getString(nameIndex);
                // A size beyond int range makes toIntExact throw instead of producing a wrong
                // buffer length.
                fileSize = toIntExact(returnCursor.getLong(sizeIndex));
                returnCursor.close();
                // The descriptor is kept in a static field so readFileBytes can fall back to the
                // stream if no local path exists.
                fileDescriptor = getContentResolver().openFileDescriptor(returnUri, "r")
                        .getFileDescriptor();
                try {
                    // From Android 10 (Q) the app's own external Downloads folder is used instead
                    // of the shared public one.
                    File outputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                       outputDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    }
                    File output = new File(outputDir, fileName);
                    // Resolving the canonical parent rejects names that climb out of the folder: a
                    // display name of "../x.pdf" resolves outside Downloads, throws, and ends in
                    // the upload error message.
                    File outputParent = output.getCanonicalFile().getParentFile();
                    if (outputParent == null || !outputParent.equals(outputDir.getCanonicalFile())) {
                        throw new IOException("File name is not within the download folder: " + fileName);
                    }
                    if(!output.exists())
                        output.createNewFile();
                    // The whole file is held in memory, with the buffer sized from the provider's
                    // reported SIZE.
                    byte[] buffer = new byte[fileSize];
                    BufferedInputStream in = new BufferedInputStream(new FileInputStream(fileDescriptor));
                    // A provider may stream the file through a pipe, where one read returns only the bytes that have arrived so far.
                    int read = 0, count;
                    // The loop stops when the buffer is full or the stream ends; for a 5000-byte
                    // file that arrives in reads of 4096 and 904 bytes, read goes 4096 then 5000
                    // and the loop exits.
                    while (read < buffer.length && (count = in.read(buffer, read, buffer.length - read)) != -1) {
                        read += count;
                    }
                    in.close();
                    // The full buffer is written, so the local file's length equals the reported
                    // size.
                    OutputStream out = new FileOutputStream(output);
                    out.write(buffer);
                    out.flush();
                    out.close();
                    // From here readFileBytes reads the local copy rather than the provider's
                    // descriptor.
                    filePath = output.getPath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Without the local copy there is nothing to send.
                    showError(getString(R.string.uploadAnsMsg));
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    showError(getString(R.string.uploadAnsMsg));
                    return;
                }

            } catch (FileNotFoundException e) {
                // Raised when the provider cannot open the URI; the same error is shown as for a
                // failed copy.
                e.printStackTrace();
                showError(getString(R.string.uploadAnsMsg));
                return;
            }
        }
        // The error appears only when both the user ID and the UUID are missing; either one being
        // present is enough to request exams.
        if(database.getUserDao().getUserId()==null&&database.getUserDao().getUuid()==null)
            showError(getString(R.string.shareNotLoginMsg));
        else
        requestExamList();


    }
    /**
     * Only logs a grant; it does not re-run share handling, which onCreate has already done.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first permission is inspected, which here is WRITE_EXTERNAL_STORAGE.
        if(grantResults.length > 0 && grantResults[0] ==  PackageManager.PERMISSION_GRANTED) {
            Logger.logWarning(TAG, "Permission", permissions[0]+"was "+grantResults[0]);

        }

    }
    /**
     * Returns true below Android 6 (M), where permissions are granted at install, or when both
     * storage permissions are already granted; otherwise it requests both under code 1 and returns
     * false.
     */
    public boolean hasStoragePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    ) {
                Logger.logWarning(TAG, "Login type", "Permission is granted");
                return true;
            } else {

                Logger.logWarning(TAG, "Login type", "Permission is revoked");
                // One request for both: a second request made before the first is answered replaces it.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else{
            Logger.logWarning(TAG, "Login type", "Permission is granted");
            return true;
        }
    }
    /**
     * Narrows a long to int and throws when the value would change: 5000 returns 5000, but
     * 3000000000 casts to -1294967296, which differs, so it throws IllegalArgumentException.
     */
    public static int toIntExact(long value) {
        if ((int)value != value) {
         throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
     }
        return (int)value;
 }
    /**
     * Supplies the bytes for the multipart upload, reading the local copy at filePath, or the
     * shared descriptor when filePath is null. I/O errors are only printed, so the caller gets the
     * buffer as it stands, unread parts left zero.
     */
    private byte[] readFileBytes( ) {
        byte[] buffer = new byte[fileSize];
        // This branch sizes its buffer from the provider's fileSize.
        if(filePath==null) {
            try {
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(fileDescriptor));
                in.read(buffer, 0, buffer.length);
                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return buffer;
        }
        else{
            Logger.logWarning(TAG, "file", filePath);

            // This branch re-sizes the buffer from the local file's actual length instead of the
            // reported size.
            File fileIn = new File(filePath);
            Logger.logWarning(TAG, "fileIn", fileIn.getPath());
            // File.length returns 0 for a missing file, giving an empty buffer.
            int size = (int) fileIn.length();
            buffer = new byte[size];
            Logger.logWarning(TAG, "size", String.valueOf(buffer.length));
            Logger.logWarning(TAG, "size", String.valueOf(fileSize));




            try {
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(fileIn));
                in.read(buffer, 0, buffer.length);
                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return buffer;

        }
    }
    /**
     * Shows the file name and chosen course for confirmation; only the OK button starts the
     * upload, and cancel leaves the list in place for another choice.
     */
    private void showUploadConfirmDialog(){
        // fileName and courseName come from the static fields set by share handling and the course
        // click.
        String message =getString(R.string.uploadAnsMsgConfirm)+" "+fileName+"\n"+courseName;
        AlertDialog.Builder alert = new AlertDialog.Builder(ActivityShareAnswerFile.this,R.style.lang_dialog);
        alert.setCancelable(true);
        alert.setTitle(getString(R.string.onLineExam));
        alert.setMessage(message);
        // The list is hidden before the upload starts so another course cannot be picked while it
        // runs.
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityShareAnswerFile.this.listView.setVisibility(View.GONE);
                dialog.dismiss();
                uploadAnswer();
                // Perform Action & Dismiss dialog
            }
        });
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialogObject = alert.create();

        // Showing Alert Message
        alertDialogObject.show();
    }
    /**
     * Posts the answer file to the server with the user's ID, study type, course ID and exam ID,
     * and shows the server's reply message in the error text view.
     */
    private void uploadAnswer(){
        loadingIndicator.setVisibility(View.VISIBLE);
        final Map<String, String> parametersMap= new HashMap<String, String>();
        Logger.logWarning(TAG, "Login type", database.getSettingsDao().getLoginType());
        // Same login-type mapping as requestExamList: credit sends the user ID with StudyType c,
        // academic sends the UUID with StudyType a, and any other type shows a load error and
        // sends nothing.
        switch (database.getSettingsDao().getLoginType()) {
            case "credit":
                parametersMap.put("id" ,database.getUserDao().getUserId());
                parametersMap.put("StudyType" ,"c");
                break;
            case "academic":
                parametersMap.put("id" ,database.getUserDao().getUuid());
                parametersMap.put("StudyType" ,"a");
                break;
            default:
                Logger.logDebug(TAG, "Wrong login type");
                showError(getString(R.string.load_data_error));
                return;
        }
        // Both IDs must already be set by a course click; the confirm dialog is only reachable
        // from there.
        parametersMap.put("row_id",courseId);//course ID
        parametersMap.put("exam_id",examId);//exam ID
        String url="https://portal.example/webservice/upload_answer";
                Logger.logWarning(TAG, "URL", ""+url);


        // The reply body must be a JSON object with a "msg" string; anything else ends in the
        // load-data error.
        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    loadingIndicator.setVisibility(View.GONE);
                    // The body bytes are decoded with the platform's default charset.
                    JSONObject object = new JSONObject(new String(response.data));
                    Logger.logWarning(TAG, "Success", ""+new String(response.data));
                    // The local copy is deleted only after a parseable reply, so a failed upload
                    // leaves it in Downloads.
                    File fileIn = new File(filePath);
                    if(fileIn.isFile() && fileIn.exists()){//delete file if it exist after upload
                        fileIn.delete();
                    }
                    ActivityShareAnswerFile.this.listView.setVisibility(View.GONE);

                    errorText.setVisibility(View.VISIBLE);
                    // msg holds two languages split by "|": the first part is shown for Arabic and
                    // the second for anything else, so "ar text|en text" shows "en text" under
                    // English.
                    errorText.setText(database.getSettingsDao().getLanguage().equals("ar") ?
                            object.getString("msg").split("\\|")[0] : object.getString("msg").split("\\|")[1]);
                }catch (JSONException e) {
                    e.printStackTrace();
                    showError(getString(R.string.load_data_error));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logWarning(TAG, "GotError", ""+error.getMessage());
                // No reply at all is a network error; an error reply from the server is a load error.
                showError(getString(error.networkResponse == null ? R.string.network_error : R.string.load_data_error));
            }
        }) {

            // The file goes under the field name "fileAnswer" with the shared file's name, its
            // bytes coming from readFileBytes.
            @Override
            protected Map<String, MultipartRequest.DataPart> getByteData() {
                Map<String, MultipartRequest.DataPart> params = new HashMap<>();
                    params.put("fileAnswer", new MultipartRequest.DataPart(fileName, readFileBytes()));


                return params;
            }

            // parametersMap is final so this anonymous subclass can return the map filled above.
            @Override
            protected Map<String, String> getParams(){
                return parametersMap;
            }
        };
        // 10*60*1000 gives a 600000 ms socket timeout, with Volley's default retry count and
        // backoff multiplier.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(10*60*1000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));//waiting 10 Minutes.
        // A new request queue is built on every upload.
        RequestQueue mRequestQueue = Volley.newRequestQueue(this);
        mRequestQueue.add(multipartRequest);
    }
    /**
     * Back returns to the main screen in the same way as the action bar button, instead of only
     * closing this one.
     */
    @Override
    public void onBackPressed() {
        goBackToMain();
    }

    /**
     * apiReceiver is null when onCreate returned early on an unknown language, so the check avoids
     * unregistering something never registered.
     */
    @Override
    protected void onDestroy() {
        if (apiReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(apiReceiver);
            Logger.logInfo(TAG, "Broadcast unregistered");
        }
        super.onDestroy();
    }

    /**
     * Starts the main activity and finishes this one, so this screen is not left on the back
     * stack.
     */
    private void goBackToMain() {
        Logger.logInfo(TAG, "Going back to main");
        startActivity(new Intent(this, ActivityMain.class));
        finish();
    }

    /**
     * Asks ServiceApiCall to GET the current exams for the signed-in user, and the result arrives
     * later through ApiResultReceiver with the name ApiExam.
     */
    private void requestExamList() {
        Intent apiIntent = new Intent(getApplicationContext(), ServiceApiCall.class);
        HashMap<String,Object> parametersMap= new HashMap<String, Object>();
        Logger.logWarning(TAG, "Login type", database.getSettingsDao().getLoginType());
        // The ID sent depends on the stored login type: the user ID for credit, the UUID for
        // academic.
        switch (database.getSettingsDao().getLoginType()) {
            case "credit":
                parametersMap.put("id" ,database.getUserDao().getUserId());
                parametersMap.put("StudyType" ,"c");
                break;
            case "academic":
                parametersMap.put("id" ,database.getUserDao().getUuid());
                parametersMap.put("StudyType" ,"a");
                break;
            default:
                Logger.logDebug(TAG, "Wrong login type");
                showError(getString(R.string.load_data_error));
                return;
        }
        // The name ApiExam is echoed back in the broadcast, and the receiver dispatches on it.
        apiIntent.putExtra("ServiceApiName", "ApiExam");
        apiIntent.putExtra("ServiceApiMethod", Request.Method.GET);
        apiIntent.putExtra("ServiceApiUrl","https://portal.example/webservice/current_exams");
        apiIntent.putExtra("ServiceApiParameters", parametersMap);
        // Start the API service
        startService(apiIntent);
    }

    /**
     * Handles the service's broadcasts by API name: ApiExam fills the course list on success,
     * ApiDownloadExam only stores its data, and any failure shows an error.
     */
    public class ApiResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo(TAG, "Received broadcast");
            if (intent != null) {
                Logger.logInfo(TAG, "Intent available");
                Logger.logWarning(TAG, "API name", intent.getStringExtra("ServiceApiName"));
                // ServiceApiFail defaults to true, so a broadcast missing the flag counts as a
                // failure.
                if (intent.getStringExtra("ServiceApiName").equals("ApiExam")) {
                    Logger.logWarning(TAG, "API fails", String.valueOf(intent.getBooleanExtra("ServiceApiFail", true)));
                    // A failure reported without ServiceApiNetworkError also counts as a network
                    // error, because that flag defaults to true too.
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {
                        Logger.logWarning(TAG, "Network error",
                                String.valueOf(intent.getBooleanExtra("ServiceApiNetworkError", true)));
                        if (intent.getBooleanExtra("ServiceApiNetworkError", true)) {
                            showError(getString(R.string.network_error));
                        } else {
                            showError(getString(R.string.load_data_error));
                        }
                    } else {
                        // Success requires an explicit ServiceApiSuccess of true; otherwise the
                        // service's own message is shown, or a generic load error when none is
                        // sent.
                        if (intent.getBooleanExtra("ServiceApiSuccess", false)) {
                            Logger.logInfo(TAG, "Get data success");
                            examJsonData = intent.getStringExtra("ServiceApiData");
                            showCourses();
                        } else { // Get data error
                            Logger.logInfo(TAG, "Get data failed");
                            showError((intent.getStringExtra("ServiceApiMessage") != null) ?
                                    intent.getStringExtra("ServiceApiMessage") : getString(R.string.load_data_error));
                        }
                    }
                }
                // An independent if, not else if, so both names are checked on every broadcast.
                if (intent.getStringExtra("ServiceApiName").equals("ApiDownloadExam")) {
                    Logger.logWarning(TAG, "API fails", String.valueOf(intent.getBooleanExtra("ServiceApiFail", true)));
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {
                        Logger.logWarning(TAG, "Network error",
                                String.valueOf(intent.getBooleanExtra("ServiceApiNetworkError", true)));
                        if (intent.getBooleanExtra("ServiceApiNetworkError", true)) {
                            showError(getString(R.string.network_error));
                        } else {
                            showError(getString(R.string.load_data_error));
                        }
                    } else {
                        if (intent.getBooleanExtra("ServiceApiSuccess", false)) {
                            Logger.logInfo(TAG, "Get data success");
                            // The stored data is not shown here; only an ApiExam reply calls
                            // showCourses.
                            examJsonData = intent.getStringExtra("ServiceApiData");
                        } else { // Get data error
                            Logger.logInfo(TAG, "Get data failed");
                            showError((intent.getStringExtra("ServiceApiMessage") != null) ?
                                    intent.getStringExtra("ServiceApiMessage") : getString(R.string.load_data_error));
                        }
                    }
                }
            } else {
                Logger.logDebug(TAG, "Intent is null");
                showError(getString(R.string.load_data_error));
            }
        }
    }

    /**
     * Shows a message in place of the list and stops the spinner; every failure path on this
     * screen ends here.
     */
    private void showError(String message) {
        loadingIndicator.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Parses the exam list, keeps the courses still open for submission, and shows their names as
     * a clickable list, or the no-exams message when none remain.
     */
    private void showCourses() {
        // getCourses must be non-null for the size check below to work.
        examPortal = gson.fromJson(examJsonData, ExamPortal.class);

           Logger.logWarning(TAG, "Share  portal", gson.toJson(examPortal));
        if (examPortal.getCourses().size() > 0) {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayoutCompat linearLayout = new LinearLayoutCompat(this);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayoutCompat.HORIZONTAL);
            linearLayout.setPadding((int) getResources().getDimension(R.dimen.login_layout_vertical_margin),
                    (int) getResources().getDimension(R.dimen.login_layout_horizontal_margin),
                    (int) getResources().getDimension(R.dimen.login_layout_horizontal_margin),
                    (int) getResources().getDimension(R.dimen.login_layout_vertical_margin));

            new ListView(this).setId(12000);

            LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            listLayoutParams.setMargins((int) getResources().getDimension(R.dimen.login_layout_horizontal_margin), 0,
                    (int) getResources().getDimension(R.dimen.login_layout_horizontal_margin), 0);
            listView.setBackgroundColor(0xAA142D59);
            // Cleared first so names from an earlier call do not linger.
            courseIndexMap.clear();
            for (int i = 0; i < examPortal.getCourses().size(); i++) {
                // Courses whose submit flag equals "2" are left out of the list.
                if (!examPortal.getCourses().get(i).getSubmitFlag().equals("2")) {
                    // Course names are expected as Arabic|English: the first part is used for
                    // Arabic, the second otherwise. Two courses with the same displayed name share
                    // one key, and the later index wins.
                    courseIndexMap.put(database.getSettingsDao().getLanguage().equals("ar") ?
                            examPortal.getCourses().get(i).getCourseName().split("\\|")[0] :
                            examPortal.getCourses().get(i).getCourseName().split("\\|")[1], i);
                }

            }
            Logger.logWarning(TAG, "courseList", String.valueOf(courseIndexMap.keySet().size()));

        // Even with courses present, all of them may be filtered out, which shows the no-exams
        // message.
        if (courseIndexMap.keySet().size() == 0) {
                showError(getString(R.string.no_exams));
                return;
        } else {
            // Rows follow the HashMap's key order, not the server's course order.
            List<String> courseList = new ArrayList<>();
            courseList.addAll(courseIndexMap.keySet());
            // The adapter is kept in a static field so the click listener can read the clicked
            // row's text.
            courseAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, courseList);
            courseAdapter.notifyDataSetChanged();
            listView.setAdapter(courseAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    // The row text is the map key, so it leads back to the course's index in
                    // examPortal.
                    courseName=courseAdapter.getItem(position) ;
                    courseId = examPortal.getCourses().get(courseIndexMap.get(courseName)).getCourseID().toString();
                    // The exam ID is read from the "_id" entry of the course's exam details.
                    examId = examPortal.getCourses().get(courseIndexMap.get(courseName)).getExamDetails().get("_id").toString();
                        showUploadConfirmDialog();
                }

            });

        }


            // Reached only when at least one course is listed; it swaps the spinner and message
            // for the list.
            loadingIndicator.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
    } else {
        showError(getString(R.string.no_exams));
    }
    }

}
