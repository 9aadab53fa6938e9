/*
 * Shows the stored student's exam timetable, adding answer details to the rows of courses whose
 * submit flag is "2". fetchData picks the id and study type from the login type and starts
 * ServiceApiCall. ExamTimetableReceiver handles the service's local broadcast, stores the JSON in
 * responseData and calls displayTimetable. That method parses an ExamTimetablePortal, builds one
 * card holding a schedule table, then fills extra text into the rows by view id. Errors at any
 * step replace the loader and scroll view with an error text through showError, and back
 * navigation returns to ActivityMain.
 */
package eg.edu.mans.mustudentportal.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.model.gson.ExamTimetablePortal;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;
import eg.edu.mans.mustudentportal.utils.Logger;

import java.util.HashMap;

public class ActivityExamTimetable extends AppCompatActivity {
    private static final String logTag = ActivityExamTimetable.class.getSimpleName();

    private ApplicationDatabase database;
    private BroadcastReceiver receiver;

    private TextView errorText;
    private AVLoadingIndicatorView loadingIndicator;
    private LinearLayout mainLayout;
    private ScrollView dataScroll;
    /**
     * Static, so every instance of this activity shares it; it serves only as the loop counter for
     * the answer-details pass in displayTimetable.
     */
    private static int courseIndex;
    /**
     * Holds the JSON of the last successful broadcast; it is assigned just before
     * displayTimetable, which reads the field.
     */
    private String responseData = "";
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init database and apply preferred language
        database = ApplicationDatabase.getInstance(getApplicationContext());
        PortalViewUtils.applyUserLanguage(database, logTag, this, ActivityExamTimetable.this);
        setContentView(R.layout.activity_exam_timetable);

        // Initialize reporting service
        PortalViewUtils.initCrashlytics(getApplicationContext());
        PortalViewUtils.logFabricEvent("FabricContentViewEvent", logTag, false, logTag);

        // Find widgets
        AppCompatImageView back = findViewById(R.id.actionbar_bt_start);
        TextView footer = findViewById(R.id.footer);
        loadingIndicator = findViewById(R.id.loading);
        errorText = findViewById(R.id.tv_error);
        dataScroll = findViewById(R.id.scroll_data);
        mainLayout = findViewById(R.id.layout_main);

        // Set Button image based on language
        Logger.logWarning(logTag, "Language", database.getSettingsDao().getLanguage());
        // Any language other than "ar" or "en" returns from onCreate at once, so no request is
        // sent and no receiver is registered.
        switch (database.getSettingsDao().getLanguage()) {
            case "ar":
                back.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
                break;

            case "en":
                back.setImageResource(R.drawable.ic_arrow_back_black_24dp);
                break;

            default:
                Logger.logDebug(logTag, "Wrong language");
                return;
        }

        // Set onClick listener to footer to open CITC website
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PortalViewUtils.openFooterLink(ActivityExamTimetable.this);
            }
        });

        // Set onClick listener to button to go to main activity
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        // Send request
        fetchData();

        // Register receiver
        receiver = new ExamTimetableReceiver();
        IntentFilter filter = new IntentFilter("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        filter.addAction("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onDestroy() {
        // receiver stays null after the early return above, so unregistering is skipped in that
        // case.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            Logger.logInfo(logTag, "Broadcast unregistered");
        }

        super.onDestroy();
    }

    private void goBack() {
        Logger.logInfo(logTag, "Going back to main");

        Intent intent = new Intent(ActivityExamTimetable.this, ActivityMain.class);
        startActivity(intent);
        finish();
    }

    private void fetchData() {
        Intent intent = new Intent(getApplicationContext(), ServiceApiCall.class);
        HashMap<String, String> parameters = new HashMap<>();

        // Student id and study type depend on the login type
        Logger.logWarning(logTag, "Login type", database.getSettingsDao().getLoginType());
        // Credit logins send the user id with StudyType "c", and academic logins send the uuid
        // with "a". Any other login type shows the load error and sends no request.
        switch (database.getSettingsDao().getLoginType()) {
            case "credit":
                parameters.put("id", database.getUserDao().getUserId());
                parameters.put("StudyType", "c");
                break;

            case "academic":
                parameters.put("id", database.getUserDao().getUuid());
                parameters.put("StudyType", "a");
                break;

            default:
                Logger.logDebug(logTag, "Wrong login type");
                showError(getString(R.string.load_data_error));
                return;
        }

        // Send request
        intent.putExtra("ServiceApiName", "ApiExamTimetable");
        intent.putExtra("ServiceApiMethod", Request.Method.GET);
        intent.putExtra("ServiceApiUrl", "https://student-portal.example/webservice/exams_timetable");
        intent.putExtra("ServiceApiParameters", parameters);
        startService(intent);
    }

    private void showError(String errorMessage) {
        loadingIndicator.setVisibility(View.GONE);
        dataScroll.setVisibility(View.GONE);
        errorText.setText(errorMessage);
        errorText.setVisibility(View.VISIBLE);
    }

    private void displayTimetable() {
        // The response is one JSON object, and its courses list drives everything below.
        ExamTimetablePortal portal = gson.fromJson(responseData, ExamTimetablePortal.class);
        Logger.logWarning(logTag,"Exam timetable portal", gson.toJson(portal));
        // A non-empty list builds the table; an empty one shows the no-exams message instead.
        if (portal.getCourses().size() > 0) {
            // Layout
            LinearLayoutCompat layout = new LinearLayoutCompat(this);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayoutCompat.HORIZONTAL);
            layout.setPadding((int) getResources().getDimension(R.dimen.login_layout_vertical_margin),
                    (int) getResources().getDimension(R.dimen.login_layout_horizontal_margin),
                    (int) getResources().getDimension(R.dimen.login_layout_horizontal_margin),
                    (int) getResources().getDimension(R.dimen.login_layout_vertical_margin));

            // Card
            CardView card = new CardView(ActivityExamTimetable.this);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cardParams.setMargins(
                    (int) getResources().getDimension(R.dimen.login_layout_horizontal_margin),
                    0,
                    (int) getResources().getDimension(R.dimen.login_layout_horizontal_margin),
                    0);
            card.setLayoutParams(cardParams);
            card.setCardBackgroundColor(0xAA142D59);
            card.setRadius(getResources().getDimension(R.dimen.login_card_radius));

            TableLayout tableLayout = new TableLayout(ActivityExamTimetable.this);
            tableLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Header row: six empty texts with both flags set and index 0.
            tableLayout.addView(PortalViewUtils.createScheduleRow(ActivityExamTimetable.this, database, "", "", "", "", "", "", true,true,0));
            for (int i = 0; i < portal.getCourses().size(); i++) {
                Logger.logWarning(logTag,"Size",portal.getCourses().get(i).getExamDetails().get("start_date").toString());
                // Each course adds one row and passes its index i as the last argument. The course
                // name is split on the bar, showing the first part for Arabic and the second
                // otherwise. Dates and times are read from the exam details map by key and
                // converted with toString.
                tableLayout.addView(PortalViewUtils.createScheduleRow(ActivityExamTimetable.this,
                        database,
                        database.getSettingsDao().getLanguage().equals("ar") ? portal.getCourses().get(i).getCourseName().split("\\|")[0] : portal.getCourses().get(i).getCourseName().split("\\|")[1],
                        portal.getCourses().get(i).getExamDetails().get("start_date").toString(),
                        portal.getCourses().get(i).getExamDetails().get("start_time").toString(),
                        portal.getCourses().get(i).getExamDetails().get("end_time").toString(),
                        portal.getCourses().get(i).getExamDetails().get("end_date").toString(),
                        "",
                        false,
                        true,
                        i));
            }
            card.addView(tableLayout);


            // Populate layout
            mainLayout.addView(card);


            // Fill the answer details of submitted exams into the rows' views
            for(courseIndex=0;courseIndex<portal.getCourses().size();courseIndex++)
            {
                // Runs after the card is added to mainLayout, because findViewById on the activity
                // only finds views already in its hierarchy. For a submitted course, id 1000 plus
                // the index gets the download date, and id 10000 plus the index gets the answer
                // name, size and, on a second line, the upload date; for index 3 the ids are 1003
                // and 10003.
                if(portal.getCourses().get(courseIndex).getSubmitFlag().equals("2"))
                {
                    ((TextView)findViewById(1000+courseIndex)).setText(portal.getCourses().get(courseIndex).getDownloadDate().toString());
                    ((TextView)findViewById(10000+courseIndex)).setText(portal.getCourses().get(courseIndex).getAnswerName().toString()+",  "+portal.getCourses().get(courseIndex).getAnswerSize().toString()+"\n"+portal.getCourses().get(courseIndex).getUploadDate().toString());
                }
            }

            // Hide loading screen and show the form
            loadingIndicator.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            dataScroll.setVisibility(View.VISIBLE);
        } else if (portal.getCourses().size() == 0) {
            showError(getString(R.string.no_exams));
        }

    }


    /**
     * Filters broadcasts on the shared API action by name. A missing ServiceApiFail or
     * ServiceApiNetworkError extra counts as true and a missing ServiceApiSuccess as false, so an
     * incomplete result intent ends in an error message.
     */
    public class ExamTimetableReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo(logTag, "Received broadcast");

            if (intent != null) {
                Logger.logInfo(logTag, "Intent available");
                Logger.logWarning(logTag, "API name", intent.getStringExtra("ServiceApiName"));
                // Three API names are accepted; the request sent by fetchData uses
                // "ApiExamTimetable".
                if (intent.getStringExtra("ServiceApiName").equals("ApiExamTimetableAcademic") || intent.getStringExtra("ServiceApiName").equals("ApiExamTimetableCredit") || intent.getStringExtra("ServiceApiName").equals("ApiExamTimetable")) {
                    Logger.logWarning(logTag, "API fails", String.valueOf(intent.getBooleanExtra("ServiceApiFail", true)));
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {
                        Logger.logWarning(logTag, "Network error", String.valueOf(intent.getBooleanExtra("ServiceApiNetworkError", true)));
                        if (intent.getBooleanExtra("ServiceApiNetworkError", true)) {
                            showError(getString(R.string.network_error));
                        } else {
                            showError(getString(R.string.load_data_error));
                        }
                    } else {
                        if (intent.getBooleanExtra("ServiceApiSuccess", false)) {
                            Logger.logInfo(logTag, "Get data success");

                            responseData = intent.getStringExtra("ServiceApiData");

                            // Both known login types render the same way; if the stored login type
                            // has become something else since the request, the load error is shown
                            // instead.
                            switch (database.getSettingsDao().getLoginType()) {
                                case "credit":
                                    displayTimetable();
                                    break;

                                case "academic":
                                    displayTimetable();
                                    break;

                                default:
                                    Logger.logDebug(logTag, "Wrong login type");
                                    showError(getString(R.string.load_data_error));
                                    break;
                            }
                        } else {
                            Logger.logInfo(logTag, "Get data failed");

                            // A ServiceApiMessage sent with the result is shown when present;
                            // otherwise the generic load error is shown.
                            showError(intent.getStringExtra("ServiceApiMessage") != null ? intent.getStringExtra("ServiceApiMessage") : getString(R.string.load_data_error));
                        }
                    }
                }
            } else {
                Logger.logDebug(logTag, "Intent is null");

                showError(getString(R.string.load_data_error));
            }
        }
    }
}
