/*
 * Shows the signed-in student's results from previous academic years. onCreate picks the back
 * arrow from the saved language, starts ServiceApiCall with the request details as intent extras,
 * and registers ResultsReceiver on the local broadcast bus. The receiver keeps only replies tagged
 * with this screen's API name. It then either calls showError, or stores the payload in
 * resultsJson and calls displayResults, which parses it with Gson and builds a heading and a card
 * per year inside resultsLayout. The loading indicator stays visible until one of those two paths
 * hides it, and onDestroy unregisters the receiver.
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
import android.support.v7.widget.LinearLayoutCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.model.gson.PreviousYearsResults;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;
import eg.edu.mans.mustudentportal.utils.ServerUrls;

import java.util.HashMap;

public class ActivityAcademicResults extends AppCompatActivity {

    private static final String TAG = ActivityAcademicResults.class.getSimpleName();
    /**
     * Stays null until the end of onCreate registers it, so onDestroy can tell whether there is
     * anything to unregister.
     */
    private BroadcastReceiver resultsReceiver;
    private ApplicationDatabase database;
    private Gson gson = new Gson();
    private ScrollView scrollView;
    private TextView errorText;
    private LinearLayout resultsLayout;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Filled by ResultsReceiver just before it calls displayResults, which reads this field rather
     * than taking a parameter.
     */
    private String resultsJson = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database is fetched first because the language setup, the arrow choice and every
        // text gravity below read settings from it.
        database = ApplicationDatabase.getInstance(getApplicationContext());
        // The user language is applied before setContentView so that the layout is inflated after
        // the language setup has run.
        PortalViewUtils.applyUserLanguage(database, TAG, this, ActivityAcademicResults.this);
        setContentView(R.layout.activity_academic_results);
        PortalViewUtils.initCrashlytics(getApplicationContext());
        PortalViewUtils.logFabricEvent("FabricContentViewEvent", TAG, false, TAG);
        AppCompatImageView actionbarImg = findViewById(R.id.actionbar_bt_start);
        TextView footer = findViewById(R.id.footer);
        loadingIndicator = findViewById(R.id.loading);
        errorText = findViewById(R.id.tv_error);
        scrollView = findViewById(R.id.scroll_data);
        resultsLayout = findViewById(R.id.layout_main);

        Logger.logInfo(TAG, "Language", database.getSettingsDao().getLanguage());
        // The saved language picks the arrow drawable: "ar" gets the forward arrow and "en" the
        // back arrow, so the arrow can match the reading direction of each language.
        switch (database.getSettingsDao().getLanguage()) {
            case "ar":
                actionbarImg.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
                break;
            case "en":
                actionbarImg.setImageResource(R.drawable.ic_arrow_back_black_24dp);
                break;
            // Any other language value returns from onCreate here, so the click listeners, the API
            // request and the receiver registration below never run, and resultsReceiver stays
            // null.
            default:
                Logger.logDebug(TAG, "Wrong language");
                return;
        }

        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PortalViewUtils.openFooterLink(ActivityAcademicResults.this);
            }
        });

        actionbarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action bar arrow and the system back button both lead to the same
                // navigateToMain path.
                navigateToMain();
            }
        });

        //Request previous years results from the API
        requestPreviousYearsResults();

        //Register a receiver for broadcast
        resultsReceiver = new ResultsReceiver();
        // The receiver hears every reply sent under this action, whatever API produced it, so
        // onReceive also matches the ServiceApiName extra.
        IntentFilter resultsFilter = new IntentFilter("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        resultsFilter.addAction("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(resultsReceiver, resultsFilter);
    }

    /**
     * Navigate to main activity when back is pressed
     */
    @Override
    public void onBackPressed() {
        navigateToMain();
    }

    /**
     * Unregister registered broadcast on destroy of the activity
     */
    @Override
    protected void onDestroy() {
        // Skips unregistering when onCreate returned early on an unknown language and no receiver
        // was ever registered.
        if (resultsReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(resultsReceiver);
            Logger.logInfo(TAG, "Broadcast unregistered");
        }
        super.onDestroy();
    }

    /**
     * Navigate to the main activity
     */
    private void navigateToMain() {
        Logger.logInfo(TAG, "Going back to main");
        // A new ActivityMain is started and this activity is then finished, so this screen does
        // not remain on the back stack.
        Intent mainIntent = new Intent(ActivityAcademicResults.this, ActivityMain.class);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Invoke the API using the ApiCall service
     */
    private void requestPreviousYearsResults() {
        Intent api = new Intent(getApplicationContext(), ServiceApiCall.class);
        // The service gets the request fields as a HashMap extra, which works because HashMap is
        // Serializable. The user name, password and uuid come from the user DAO, and StudyType is
        // always "1".
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("un", database.getUserDao().getUn());
        parameters.put("pw", database.getUserDao().getPw());
        parameters.put("id", database.getUserDao().getUuid());
        parameters.put("StudyType", "1");
        // ServiceApiName is the tag that ResultsReceiver later compares against
        // "ApiPreviousYearsResults" to recognise the reply to this request.
        api.putExtra("ServiceApiName", "ApiPreviousYearsResults");
        // The HTTP method travels as Volley's integer method constant, here GET, and the grades
        // URL is built from the stored settings by ServerUrls.
        api.putExtra("ServiceApiMethod", Request.Method.GET);
        api.putExtra("ServiceApiUrl", ServerUrls.getGradesWebUrl(database));
        api.putExtra("ServiceApiParameters", parameters);
        startService(api);
    }

    /**
     * Show error message to the user
     *
     * @param errorMessage The error message to be shown
     */
    private void showError(final String errorMessage) {
        // Both the loading indicator and the results scroll view are hidden, so only the error
        // text remains on screen.
        loadingIndicator.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        errorText.setText(errorMessage);
        errorText.setVisibility(View.VISIBLE);
    }

    private void displayResults() {
        // The JSON stored by the receiver is parsed into PreviousYearsResults and logged back as
        // JSON.
        PreviousYearsResults results = gson.fromJson(resultsJson, PreviousYearsResults.class);
        Logger.logInfo(TAG, "Previous years results", gson.toJson(results));
        // A null or empty year list skips all view building and falls through to the no_data
        // message in the else branch.
        if (results.getYears() != null && results.getYears().size() > 0) {
            for (int yearNo = 0; yearNo < results.getYears().size(); yearNo++) {
                TextView yearTxtView = new TextView(this);
                yearTxtView.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                );
                // The heading joins the scope name and the year with a single space, for example
                // "First" and "1" become "First 1".
                yearTxtView.setText(String.format("%s %s", results.getYears().get(yearNo).getScopeName(), results.getYears().get(yearNo).getYear()));
                yearTxtView.setTypeface(null, Typeface.BOLD);
                // getDimension already returns pixels, so the size is set in PX units; using SP
                // here would scale the value a second time.
                yearTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.notes_text));
                yearTxtView.setTextColor(0xFFFFDD00);
                yearTxtView.setGravity(PortalViewUtils.getLayoutGravity(database));
                yearTxtView.setPadding(
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        0,
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.login_layout_vertical_margin)
                );

                CardView yearCardView = new CardView(this);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // The card margins reuse the login layout dimensions: horizontal margin on both
                // sides, nothing on top and the vertical margin below each card.
                params.setMargins(
                        (int) getResources().getDimension(R.dimen.login_layout_horizontal_margin),
                        0,
                        (int) getResources().getDimension(R.dimen.login_layout_horizontal_margin),
                        (int) getResources().getDimension(R.dimen.login_layout_vertical_margin)
                );
                yearCardView.setLayoutParams(params);
                yearCardView.setCardBackgroundColor(0xAA142D59);
                yearCardView.setRadius(getResources().getDimension(R.dimen.login_card_radius));

                Logger.logInfo(TAG, results.getYears().get(yearNo).getShowResult());

                // A year gets a course table only when its show flag is exactly "1" and it has at
                // least one course. Every other year gets a message card instead.
                if (results.getYears().get(yearNo).getShowResult().equals("1") &&
                        results.getYears().get(yearNo).getCourses() != null &&
                        results.getYears().get(yearNo).getCourses().size() > 0) {

                    TableLayout coursesTable = new TableLayout(this);

                    coursesTable.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                    );


                    // A leading row is built from the first course's grade name and total, with an
                    // empty course name and flag and the last argument true, unlike the per-course
                    // rows below, which pass false.
                    coursesTable.addView(PortalViewUtils.createGradesRow(
                                    ActivityAcademicResults.this,
                                    database,
                                    "",
                                    results.getYears().get(yearNo).getCourses().get(0).getCourseGradeName(),
                                    results.getYears().get(yearNo).getCourses().get(0).getCourseTotal() != null ? results.getYears().get(yearNo).getCourses().get(0).getCourseTotal() : "",
                                    "",
                                    true
                            )
                    );

                    // One row per course, in list order. A null course total is passed as an empty
                    // string.
                    for (int courseNo = 0; courseNo < results.getYears().get(yearNo).getCourses().size(); courseNo++) {
                        coursesTable.addView(PortalViewUtils.createGradesRow(
                                        ActivityAcademicResults.this,
                                        database,
                                        results.getYears().get(yearNo).getCourses().get(courseNo).getCourseName(),
                                        results.getYears().get(yearNo).getCourses().get(courseNo).getCourseGradeName(),
                                        results.getYears().get(yearNo).getCourses().get(courseNo).getCourseTotal() != null ? results.getYears().get(yearNo).getCourses().get(courseNo).getCourseTotal() : "",
                                        results.getYears().get(yearNo).getCourses().get(courseNo).getCousrseSuccessFlag(),
                                        false
                                )
                        );
                    }

                    // The heading and the card are added to resultsLayout only after the table is
                    // complete, so each heading sits directly above its own card.
                    yearCardView.addView(coursesTable);
                    resultsLayout.addView(yearTxtView);
                    resultsLayout.addView(yearCardView);

                    // The summary row is built unless the grade, total and percentage are all
                    // empty. For example, grade "B" with an empty total and percentage still
                    // produces a row that shows only the grade.
                    if (!(results.getYears().get(yearNo).getYearGrade().equals("") &&
                            results.getYears().get(yearNo).getYearTotal().equals("") &&
                            results.getYears().get(yearNo).getYearPercentage().equals(""))) {
                        LinearLayoutCompat extraData = new LinearLayoutCompat(this);
                        extraData.setLayoutParams(
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                        );
                        extraData.setOrientation(LinearLayoutCompat.HORIZONTAL);
                        extraData.setPadding(
                                (int) getResources().getDimension(R.dimen.login_layout_horizontal_margin),
                                0,
                                (int) getResources().getDimension(R.dimen.login_layout_horizontal_margin),
                                (int) getResources().getDimension(R.dimen.login_layout_vertical_margin)
                        );

                        // A width of 0 with weight 1.0 makes the summary cells share the row's
                        // free width equally. With two cells present, each gets half of what the
                        // spacer leaves.
                        TextView yearGrade = new TextView(this);
                        yearGrade.setLayoutParams(
                                new LinearLayoutCompat.LayoutParams(
                                        0,
                                        LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                                        1.0f
                                )
                        );
                        // The label is bold white and the value sits on the next line in the same
                        // yellow used for the headings, rendered from HTML by
                        // PortalViewUtils.toSpanned.
                        yearGrade.setText(PortalViewUtils.toSpanned(
                                "<b><font color=#ffffff>" + getString(R.string.year_grade) + "</font></b><br><font color=#ffdd00>" + results.getYears().get(yearNo).getYearGrade() + "</font>"
                        ));

                        TextView yearTotal = new TextView(this);
                        yearTotal.setLayoutParams(
                                new LinearLayoutCompat.LayoutParams(
                                        0,
                                        LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                                        1.0f
                                )
                        );
                        yearTotal.setText(PortalViewUtils.toSpanned(
                                "<b><font color=#ffffff>" + getString(R.string.year_total) + "</font></b><br><font color=#ffdd00>" + results.getYears().get(yearNo).getYearTotal() + "</font>"
                        ));

                        TextView yearPercentage = new TextView(this);
                        yearPercentage.setLayoutParams(
                                new LinearLayoutCompat.LayoutParams(
                                        0,
                                        LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                                        1.0f
                                )
                        );
                        yearPercentage.setText(PortalViewUtils.toSpanned(
                                "<b><font color=#ffffff>" + getString(R.string.year_percentage) + "</font></b><br><font color=#ffdd00>" + results.getYears().get(yearNo).getYearPercentage() + "</font>"
                        ));

                        // Two separate Space views are needed because a view can have only one
                        // parent, and each gap may be added independently.
                        Space space = new Space(this);
                        space.setLayoutParams(
                                new LinearLayoutCompat.LayoutParams(
                                        (int) getResources().getDimension(R.dimen.notes_padding),
                                        LinearLayoutCompat.LayoutParams.MATCH_PARENT
                                )
                        );

                        Space spaceSecond = new Space(this);
                        spaceSecond.setLayoutParams(
                                new LinearLayoutCompat.LayoutParams(
                                        (int) getResources().getDimension(R.dimen.notes_padding),
                                        LinearLayoutCompat.LayoutParams.MATCH_PARENT
                                )
                        );

                        yearGrade.setGravity(PortalViewUtils.getLayoutGravity(database));
                        yearTotal.setGravity(PortalViewUtils.getLayoutGravity(database));
                        yearPercentage.setGravity(PortalViewUtils.getLayoutGravity(database));

                        // Each cell is added only when its value is non-empty, and the grade and
                        // total each bring a spacer after them. For example, grade "B", total ""
                        // and percentage "80" give grade, spacer, percentage.
                        if (!results.getYears().get(yearNo).getYearGrade().equals("")) {
                            extraData.addView(yearGrade);
                            extraData.addView(space);
                        }

                        if (!results.getYears().get(yearNo).getYearTotal().equals("")) {
                            extraData.addView(yearTotal);
                            extraData.addView(spaceSecond);
                        }

                        if (!results.getYears().get(yearNo).getYearPercentage().equals("")) {
                            extraData.addView(yearPercentage);
                        }

                        // The summary row is added after the card, so it appears below that year's
                        // table.
                        resultsLayout.addView(extraData);
                    }
                } else {
                    TextView message = new TextView(this);
                    message.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                    );
                    // The year's own message is shown when present. A null or empty message falls
                    // back to the generic load_data_error string.
                    if (results.getYears().get(yearNo).getMessage() == null || results.getYears().get(yearNo).getMessage().isEmpty()) {
                        message.setText(R.string.load_data_error);
                    } else {
                        message.setText(results.getYears().get(yearNo).getMessage());
                    }
                    message.setTextColor(0xFFFFDD00);
                    message.setGravity(PortalViewUtils.getLayoutGravity(database));
                    message.setPadding(
                            (int) getResources().getDimension(R.dimen.notes_padding),
                            (int) getResources().getDimension(R.dimen.notes_padding),
                            (int) getResources().getDimension(R.dimen.notes_padding),
                            (int) getResources().getDimension(R.dimen.notes_padding)
                    );
                    // The message card is added in the same heading-then-card order as the table
                    // case, but no summary row follows it.
                    yearCardView.addView(message);
                    resultsLayout.addView(yearTxtView);
                    resultsLayout.addView(yearCardView);
                }
            }

            // Once every year is built, the error text is hidden and the scroll view holding
            // resultsLayout is shown.
            errorText.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            errorText.setText(R.string.no_data);
            errorText.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }

        // The loading indicator is hidden on both the results and the no_data branches, ending the
        // state that onCreate started with.
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Broadcast receiver for API Data
     */
    public class ResultsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo(TAG, "Received broadcast");
            if (intent != null) {
                Logger.logInfo(TAG, "Intent available");
                Logger.logInfo(TAG, "API name", intent.getStringExtra("ServiceApiName"));
                // Replies for other API names are ignored, leaving the screen in whatever state it
                // already has.
                if (intent.getStringExtra("ServiceApiName").equals("ApiPreviousYearsResults")) {
                    Logger.logInfo(TAG, "API fails", String.valueOf(intent.getBooleanExtra("ServiceApiFail", true)));
                    // ServiceApiFail and ServiceApiNetworkError both default to true. A reply
                    // missing these flags is therefore treated as a failure and reported as a
                    // network error.
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {
                        Logger.logInfo(TAG, "Network error", String.valueOf(intent.getBooleanExtra("ServiceApiNetworkError", true)));
                        if (intent.getBooleanExtra("ServiceApiNetworkError", true)) {
                            showError(getString(R.string.network_error));
                        } else {
                            showError(getString(R.string.load_data_error));
                        }
                    } else {
                        // A reply that did not fail but lacks a true ServiceApiSuccess flag shows
                        // the server's ServiceApiMessage, falling back to load_data_error when
                        // that extra is absent.
                        if (intent.getBooleanExtra("ServiceApiSuccess", false)) {
                            Logger.logInfo(TAG, "Get data success");
                            // The payload is stored in resultsJson before displayResults runs,
                            // because displayResults parses that field.
                            resultsJson = intent.getStringExtra("ServiceApiData");
                            displayResults();
                        } else {
                            Logger.logInfo(TAG, "Get data failed");
                            showError(intent.getStringExtra("ServiceApiMessage") != null ? intent.getStringExtra("ServiceApiMessage") : getString(R.string.load_data_error));
                        }
                    }
                }
            } else {
                // A null intent still ends the loading state, through showError with the generic
                // error text.
                Logger.logDebug(TAG, "Intent is null");
                showError(getString(R.string.load_data_error));
            }
        }
    }
}
