/*
 * Shows the signed-in user's courses grouped by level. The data is fetched through the background
 * API service and comes back as a local broadcast. onCreate binds the views, starts the request
 * with the stored user credentials, then registers ProgramCoursesReceiver for the API broadcast
 * action; onDestroy unregisters it. The receiver acts only on "ApiProgramCourses" replies: it
 * stores the JSON payload in apiResponse and calls showProgramCourses, or shows an error text.
 * showProgramCourses parses the array and adds a header, a card and a table for each level to
 * layoutMain, then swaps the loading indicator for the scroll view.
 */
package eg.edu.mans.mustudentportal.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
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
import eg.edu.mans.mustudentportal.model.gson.ProgramCourses;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;
import eg.edu.mans.mustudentportal.utils.ServerUrls;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Screen state flows one way: the request is sent once in onCreate, the answer is handled in the
 * receiver, and the views are built on success; nothing re-requests after an error.
 */
public class ActivityProgramCourses extends AppCompatActivity {
    //final Variables
    private static final String TAG = ActivityProgramCourses.class.getSimpleName();
    //Normal variables
    private BroadcastReceiver receiver;
    /**
     * Read for the interface language, the stored user name, password and id sent with the
     * request, the server URL and the text gravity.
     */
    private ApplicationDatabase database;
    /**
     * Used to parse the array of levels from apiResponse and to re-serialise it for the log.
     */
    private Gson gson;

    //UI controllers
    private LinearLayout layoutMain;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView textError;
    private ScrollView scrollData;
    //Variables
    private String apiResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database must exist before applyUserLanguage and the language switch below, because
        // both read settings from it.
        database = ApplicationDatabase.getInstance(getApplicationContext());
        gson = new Gson();
        // Starts empty and only gets content from a successful ApiProgramCourses broadcast, just
        // before showProgramCourses parses it.
        apiResponse = "";
        //Apply layout language
        PortalViewUtils.applyUserLanguage(database, TAG, this, ActivityProgramCourses.this);

        setContentView(R.layout.activity_program_courses);
        PortalViewUtils.initCrashlytics(getApplicationContext());
        PortalViewUtils.logFabricEvent("FabricContentViewEvent", TAG, false, TAG);


        //Bind UI controllers
        AppCompatImageView back = findViewById(R.id.actionbar_bt_start);
        TextView footer = findViewById(R.id.footer);

        loadingIndicator = findViewById(R.id.loading);
        textError = findViewById(R.id.tv_error);
        scrollData = findViewById(R.id.scroll_data);
        layoutMain = findViewById(R.id.layout_main);


        //Set back button icon according to the language
        Logger.logWarning(TAG, "Language", database.getSettingsDao().getLanguage());
        switch (database.getSettingsDao().getLanguage()) {
            case "en":
                back.setImageResource(R.drawable.ic_arrow_back_black_24dp);
                break;
            case "ar":
                back.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
                break;
            default:
                Logger.logDebug(TAG, "Wrong language");
                // Any language value other than "en" or "ar" returns from onCreate here, so the
                // footer and back listeners, the data request and the receiver registration below
                // are never set up.
                return;
        }

        //Set footer link
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PortalViewUtils.openFooterLink(ActivityProgramCourses.this);
            }
        });

        //Set back button click listener
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });


        //Request program courses data
        requestProgramCourses();


        //Register activity to the broadcast
        receiver = new ProgramCoursesReceiver();
        // The receiver gets every local broadcast with this action, so it filters on the
        // ServiceApiName extra to pick out this screen's answer.
        IntentFilter filter = new IntentFilter("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        filter.addAction("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        LocalBroadcastManager.getInstance(ActivityProgramCourses.this).registerReceiver(receiver, filter);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onDestroy() {
        //Unregister activity from the broadcast
        if (receiver != null) {
            // The null check covers the case where onCreate returned early on an unknown language
            // and no receiver was created.
            LocalBroadcastManager.getInstance(ActivityProgramCourses.this).unregisterReceiver(receiver);
            Logger.logInfo(TAG, "Broadcast unregistered");
        }
        super.onDestroy();
    }

    /**
     * Go back to the {@link ActivityMain}
     */
    private void goBack() {
        Logger.logInfo(TAG, "Going back to main");
        //Go to main activity
        startActivity(new Intent(ActivityProgramCourses.this, ActivityMain.class));
        // Finishing right after starting the main screen means this screen is not kept beneath it.
        finish();
    }

    /**
     * Intent to the service to request the program courses from the API
     */
    private void requestProgramCourses() {
        // The request runs in ServiceApiCall, so this method returns at once and the answer is
        // handled later by ProgramCoursesReceiver.
        Intent apiIntent = new Intent(getApplicationContext(), ServiceApiCall.class);

        //Parameters of the API call
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("un", database.getUserDao().getUn());
        parameters.put("pw", database.getUserDao().getPw());
        parameters.put("id", database.getUserDao().getUserId());

        //Start service with all required parameters
        apiIntent.putExtra("ServiceApiName", "ApiProgramCourses");
        apiIntent.putExtra("ServiceApiMethod", Request.Method.GET);
        // The URL comes from ServerUrls.getProgressUrl, and the name "ApiProgramCourses" set above
        // is what the receiver matches to recognise the reply.
        apiIntent.putExtra("ServiceApiUrl", ServerUrls.getProgressUrl(database));
        apiIntent.putExtra("ServiceApiParameters", parameters);
        startService(apiIntent);
    }


    /**
     * Show error to the user in a Text view.
     *
     * @param error Error to show
     */
    private void showError(String error) {
        // Hiding both the spinner and the scroll view leaves the error text as the only visible
        // content, whatever state the screen was in.
        loadingIndicator.setVisibility(View.GONE);
        scrollData.setVisibility(View.GONE);
        textError.setText(error);
        textError.setVisibility(View.VISIBLE);
    }

    /**
     * Show program courses in the linear layout
     */
    private void showProgramCourses() {
        // Parsing expects apiResponse to hold a JSON array of level objects.
        List<ProgramCourses> programCoursesList = Arrays.asList(gson.fromJson(apiResponse, ProgramCourses[].class));

        Logger.logWarning(TAG, "Program courses list", gson.toJson(programCoursesList));

        // Element 0 is never rendered because the loop starts at index 1, so a reply needs at
        // least two elements to show anything. For example, a three-element reply shows the levels
        // at indices 1 and 2, while a one-element reply shows the no-data error.
        if (programCoursesList.size() > 1) {
            for (int i = 1; i < programCoursesList.size(); i++) {
                ProgramCourses programCourses = programCoursesList.get(i);

                //Create result header text view
                final TextView textHeader = new TextView(ActivityProgramCourses.this);
                textHeader.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The header reads "<localised level label>: <level>".
                textHeader.setText(String.format("%s: %s", getString(R.string.level), programCourses.getLevel()));
                textHeader.setTypeface(null, Typeface.BOLD);
                textHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.notes_text));
                textHeader.setTextColor(0xFFFFDD00);
                textHeader.setPadding((int) getResources().getDimension(R.dimen.notes_padding), (int) getResources().getDimension(R.dimen.login_layout_vertical_margin), (int) getResources().getDimension(R.dimen.notes_padding), (int) getResources().getDimension(R.dimen.login_layout_vertical_margin));
                textHeader.setGravity(PortalViewUtils.getLayoutGravity(database));

                //Create course card
                CardView cardViewCourse = new CardView(ActivityProgramCourses.this);
                LinearLayout.LayoutParams layoutParamsCourse = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Only side margins are set, so each card sits directly under its level header.
                layoutParamsCourse.setMargins((int) getResources().getDimension(R.dimen.login_layout_horizontal_margin), 0, (int) getResources().getDimension(R.dimen.login_layout_horizontal_margin), 0);
                cardViewCourse.setLayoutParams(layoutParamsCourse);
                cardViewCourse.setCardBackgroundColor(0xAA142D59);
                cardViewCourse.setRadius(getResources().getDimension(R.dimen.login_card_radius));

                //Create table to add data rows and headers
                TableLayout tableResults = new TableLayout(ActivityProgramCourses.this);
                LinearLayout.LayoutParams layoutParamsTable = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tableResults.setLayoutParams(layoutParamsTable);

                //Create row for headers
                tableResults.addView(PortalViewUtils.createCourseResultRow(ActivityProgramCourses.this, database, "", "", "", "", 0, true));

                //Add courses to table
                for (int j = 0; j < programCourses.getData().size(); j++) {
                    // Adds one row per course in this level's data list, with code, name, hours,
                    // type and pass value; an empty list leaves only the header row.
                    tableResults.addView(PortalViewUtils.createCourseResultRow(ActivityProgramCourses.this, database, programCourses.getData().get(j).getCrsCode(), programCourses.getData().get(j).getCrsName(), programCourses.getData().get(j).getCrsHr(), programCourses.getData().get(j).getCrsType(), programCourses.getData().get(j).getPass(), false));
                }

                //Add header, card and table to layout
                cardViewCourse.addView(tableResults);
                // The header is added before the card, so each level title sits above its own
                // table.
                layoutMain.addView(textHeader);
                layoutMain.addView(cardViewCourse);
            }


            // Visibility switches once, after every level has been added to the layout.
            loadingIndicator.setVisibility(View.GONE);
            textError.setVisibility(View.GONE);
            scrollData.setVisibility(View.VISIBLE);
        } else {
            showError(getString(R.string.no_data));
        }
    }


    /**
     * Non-static inner class, so it can write apiResponse and call showError and
     * showProgramCourses on the activity.
     */
    public class ProgramCoursesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo(TAG, "Received broadcast");
            if (intent != null) {
                Logger.logInfo(TAG, "Intent available");
                Logger.logWarning(TAG, "API name", intent.getStringExtra("ServiceApiName"));
                if (intent.getStringExtra("ServiceApiName").equals("ApiProgramCourses")) {
                    Logger.logWarning(TAG, "API fails", String.valueOf(intent.getBooleanExtra("ServiceApiFail", true)));
                    // Missing extras lead to the failure path: ServiceApiFail defaults to true,
                    // and within it ServiceApiNetworkError also defaults to true, so a broadcast
                    // without flags shows the network error.
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {
                        Logger.logWarning(TAG, "Network error", String.valueOf(intent.getBooleanExtra("ServiceApiNetworkError", true)));
                        if (intent.getBooleanExtra("ServiceApiNetworkError", true)) {
                            showError(getString(R.string.network_error));
                        } else {
                            showError(getString(R.string.load_data_error));
                        }
                    } else {
                        // Success needs ServiceApiFail false and ServiceApiSuccess true; a missing
                        // success flag counts as a load error.
                        if (intent.getBooleanExtra("ServiceApiSuccess", false)) {
                            Logger.logInfo(TAG, "Get data success");
                            // apiResponse must be set before showProgramCourses runs, because that
                            // method reads the field rather than taking a parameter.
                            apiResponse = intent.getStringExtra("ServiceApiData");
                            showProgramCourses();
                        } else {
                            Logger.logInfo(TAG, "Get data failed");
                            showError(getString(R.string.load_data_error));
                        }
                    }
                }
            } else {
                // A null intent shows the generic load error instead of leaving the spinner
                // running.
                Logger.logDebug(TAG, "Intent is null");
                showError(getString(R.string.load_data_error));
            }
        }
    }
}
