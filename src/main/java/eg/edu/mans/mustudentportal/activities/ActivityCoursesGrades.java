/*
 * Shows the stored user's course grades, one block per term, in the language saved in the
 * settings. onCreate prepares the language, widgets and back handling. fetchData then starts
 * ServiceApiCall with the stored credentials, and ApiResultReceiver waits for the service's local
 * broadcast. On a successful result the receiver stores the JSON in responseData, and
 * displayGrades parses it into CoursesGrades entries, building a header, a card with a grades
 * table and a GPA and hours summary for each term. Every failure path goes through showError,
 * which swaps the loading indicator and scroll view for an error text, and both back paths start
 * ActivityMain and finish this screen.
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
import eg.edu.mans.mustudentportal.model.gson.CoursesGrades;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.ServerUrls;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ActivityCoursesGrades extends AppCompatActivity {
    /**
     * Tag passed to every log call and to the analytics event, taken from the class name.
     */
    private static final String logTag = ActivityCoursesGrades.class.getSimpleName();

    private ApplicationDatabase database;
    private BroadcastReceiver receiver;

    private TextView errorText;
    private AVLoadingIndicatorView loadingIndicator;
    private LinearLayout mainLayout;
    private ScrollView dataScroll;

    /**
     * Raw JSON from the last successful broadcast; the receiver writes it just before calling
     * displayGrades, which reads the field rather than taking a parameter.
     */
    private String responseData = "";
    /**
     * One Gson instance serves both to parse the response and to turn the parsed list back into
     * JSON for the log.
     */
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init database and apply preferred language
        database = ApplicationDatabase.getInstance(getApplicationContext());
        // Runs before setContentView, so whatever it changes is already in place when the layout
        // is inflated.
        PortalViewUtils.applyUserLanguage(database, logTag, this, ActivityCoursesGrades.this);
        setContentView(R.layout.activity_courses_grades);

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
        // The arrow points right for Arabic and left for English. Any other stored value returns
        // from onCreate at once, so no listeners are set, no request is sent and no receiver is
        // registered, and the screen keeps its initial state.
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
                PortalViewUtils.openFooterLink(ActivityCoursesGrades.this);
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
        receiver = new ApiResultReceiver();
        // startService only schedules the service on the main thread, so the receiver registered
        // here is in place before the service can run and broadcast its result.
        IntentFilter filter = new IntentFilter("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        filter.addAction("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        // Local broadcasts stay inside the app process; the receiver gets every result sent on
        // this action and filters by API name itself.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the toolbar button, so leaving this screen
        // always starts ActivityMain.
        goBack();
    }

    @Override
    protected void onDestroy() {
        // receiver is still null when onCreate returned early on an unknown language, so the
        // unregister step is skipped in that case.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            Logger.logInfo(logTag, "Broadcast unregistered");
        }

        super.onDestroy();
    }

    private void goBack() {
        Logger.logInfo(logTag, "Going back to main");

        // A new ActivityMain is started instead of returning to the previous screen, and finish
        // then removes this one.
        Intent intent = new Intent(ActivityCoursesGrades.this, ActivityMain.class);
        startActivity(intent);
        finish();
    }

    private void fetchData() {
        Intent intent = new Intent(getApplicationContext(), ServiceApiCall.class);
        HashMap<String, String> parameters = new HashMap<>();
        // Credentials and id are read from the stored user each time the screen opens; StudyType
        // is always "2" for this request.
        parameters.put("un", database.getUserDao().getUn());
        parameters.put("pw", database.getUserDao().getPw());
        parameters.put("id", database.getUserDao().getUserId());
        parameters.put("StudyType", "2");
        intent.putExtra("ServiceApiName", "ApiCoursesGrades");
        intent.putExtra("ServiceApiMethod", Request.Method.GET);
        intent.putExtra("ServiceApiUrl", ServerUrls.getGradesUrl(database));
        // HashMap is Serializable, which lets the whole parameter map travel as a single intent
        // extra.
        intent.putExtra("ServiceApiParameters", parameters);
        // The result arrives later through ApiResultReceiver, tagged with the name
        // "ApiCoursesGrades" set above.
        startService(intent);
    }

    /**
     * Returns the part before the first bar when the language is "ar" and the part after it
     * otherwise. A null, empty or bar-less value yields "", so unsplit text is never shown. For
     * example, "X|Y|Z" with language "en" gives "Y".
     */
    private String localize(String text) {
        Logger.logInfo("textName", text);

        if (text == null || text.isEmpty() || text.indexOf("|") < 0) {
            return "";
        }

        // The bar is a regex metacharacter and must be escaped. For example "A|B" gives {"A",
        // "B"}. The limit -1 keeps trailing empty strings, so "A|" gives {"A", ""} and a missing
        // English half shows blank.
        String[] allText = text.split("\\|", -1);
        // The bar check above guarantees at least two parts, so index 1 always exists; "en" and
        // any unexpected language both take the second part.
        switch (database.getSettingsDao().getLanguage()) {
            case "ar":
                return allText[0];

            case "en":
            default:
                return allText[1];
        }
    }

    /**
     * Shared by every failure path: it hides the loader and the data scroll and shows only the
     * message, while views already added to mainLayout stay in place.
     */
    private void showError(String errorMessage) {
        loadingIndicator.setVisibility(View.GONE);
        dataScroll.setVisibility(View.GONE);
        errorText.setText(errorMessage);
        errorText.setVisibility(View.VISIBLE);
    }

    private void displayGrades() {
        // Parses the stored response as a JSON array of CoursesGrades and wraps it as a fixed-size
        // list.
        CoursesGrades[] coursesGrades = gson.fromJson(responseData, CoursesGrades[].class);
        List<CoursesGrades> courses = Arrays.asList(coursesGrades);

        Logger.logInfo(logTag, "Courses grades list", gson.toJson(courses));
        // The loop starts at 1, so index 0 is never displayed, and a response with exactly one
        // element counts as no data. With three elements, entries 1 and 2 each produce a header,
        // card and summary, in response order.
        if (courses.size() > 1) {
            for (int i = 1; i < courses.size(); i++) {
                CoursesGrades course = courses.get(i);

                // Header
                TextView header = new TextView(this);
                header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Semester and academic year are localized separately and then joined with a
                // space. If one of them has no bar it becomes empty, leaving only the other value
                // plus a stray space.
                header.setText(String.format("%s %s", localize(course.getSemester()), localize(course.getAcadYear())));
                header.setTypeface(null, Typeface.BOLD);
                header.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.notes_text));
                header.setTextColor(0xFFFFDD00);
                header.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.login_layout_vertical_margin),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.login_layout_vertical_margin));

                // Card
                CardView card = new CardView(ActivityCoursesGrades.this);
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                cardParams.setMargins(
                        (int) getResources().getDimension(R.dimen.login_layout_horizontal_margin),
                        0,
                        (int) getResources().getDimension(R.dimen.login_layout_horizontal_margin),
                        0);
                card.setLayoutParams(cardParams);
                card.setCardBackgroundColor(0xAA142D59);
                card.setRadius(getResources().getDimension(R.dimen.login_card_radius));

                // Dynamic table
                TableLayout gradesTable = new TableLayout(ActivityCoursesGrades.this);
                gradesTable.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The first row is the column header: empty texts with the header flag set. Each
                // course of the term then adds one data row with every field localized, so an
                // empty data list leaves only the header.
                gradesTable.addView(PortalViewUtils.createCourseCodeRow(this, database, "", "", "", "", true));
                for (int c = 0; c < course.getData().size(); c++) {
                    gradesTable.addView(PortalViewUtils.createCourseCodeRow(this,
                            database,
                            localize(course.getData().get(c).getCrsCode()),
                            localize(course.getData().get(c).getCrsName()),
                            localize(course.getData().get(c).getCrshrs()),
                            localize(course.getData().get(c).getCrGrade()),
                            false));
                }

                // Grades
                LinearLayoutCompat summary = new LinearLayoutCompat(this);
                summary.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                summary.setOrientation(LinearLayoutCompat.HORIZONTAL);
                summary.setPadding((int) getResources().getDimension(R.dimen.login_layout_horizontal_margin),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.login_layout_horizontal_margin),
                        (int) getResources().getDimension(R.dimen.notes_padding));

                TextView gpa = new TextView(this);
                // Zero width with weight 1 makes the four value columns split equally whatever
                // width the fixed-width spacers leave.
                gpa.setLayoutParams(new LinearLayoutCompat.LayoutParams(0, LinearLayoutCompat.LayoutParams.MATCH_PARENT, 1));
                // Label and value are concatenated into a small HTML string that toSpanned turns
                // into styled text: a bold white label followed by the value in yellow.
                gpa.setText(PortalViewUtils.toSpanned("<b><font color=#ffffff>" + getString(R.string.term_gpa) + ":</font></b> <font color=#ffdd00>" + course.getSemGPA() + "</font>"));

                TextView total_gpa = new TextView(this);
                total_gpa.setLayoutParams(new LinearLayoutCompat.LayoutParams(0, LinearLayoutCompat.LayoutParams.MATCH_PARENT, 1));
                total_gpa.setText(PortalViewUtils.toSpanned("<b><font color=#ffffff>" + getString(R.string.gpa) + ":</font></b> <font color=#ffdd00>" + course.getAcuGPA() + "</font>"));

                TextView hours = new TextView(this);
                hours.setLayoutParams(new LinearLayoutCompat.LayoutParams(0, LinearLayoutCompat.LayoutParams.MATCH_PARENT, 1));
                hours.setText(PortalViewUtils.toSpanned("<b><font color=#ffffff>" + getString(R.string.attempted_hours) + ":</font></b> <font color=#ffdd00>" + course.getRegHrs() + "</font>"));

                TextView total_hours = new TextView(this);
                total_hours.setLayoutParams(new LinearLayoutCompat.LayoutParams(0, LinearLayoutCompat.LayoutParams.MATCH_PARENT, 1));
                total_hours.setText(PortalViewUtils.toSpanned("<b><font color=#ffffff>" + getString(R.string.total_hours_earned) + ":</font></b> <font color=#ffdd00>" + course.getEarnedHrs() + "</font>"));

                Space s1 = new Space(this);
                s1.setLayoutParams(new LinearLayoutCompat.LayoutParams((int) getResources().getDimension(R.dimen.notes_padding), LinearLayoutCompat.LayoutParams.MATCH_PARENT));

                Space s2 = new Space(this);
                s2.setLayoutParams(new LinearLayoutCompat.LayoutParams((int) getResources().getDimension(R.dimen.notes_padding), LinearLayoutCompat.LayoutParams.MATCH_PARENT));

                Space s3 = new Space(this);
                s3.setLayoutParams(new LinearLayoutCompat.LayoutParams((int) getResources().getDimension(R.dimen.notes_padding), LinearLayoutCompat.LayoutParams.MATCH_PARENT));

                // All five text views take the same gravity from PortalViewUtils, computed from
                // the database, so they stay aligned with each other.
                header.setGravity(PortalViewUtils.getLayoutGravity(database));
                gpa.setGravity(PortalViewUtils.getLayoutGravity(database));
                total_gpa.setGravity(PortalViewUtils.getLayoutGravity(database));
                hours.setGravity(PortalViewUtils.getLayoutGravity(database));
                total_hours.setGravity(PortalViewUtils.getLayoutGravity(database));

                summary.addView(gpa);
                summary.addView(s1);
                summary.addView(total_gpa);
                summary.addView(s2);
                summary.addView(hours);
                summary.addView(s3);
                summary.addView(total_hours);

                // Layout
                card.addView(gradesTable);
                // Views are appended, so each term's header, card and summary stack below those of
                // the earlier terms.
                mainLayout.addView(header);
                mainLayout.addView(card);
                mainLayout.addView(summary);
            }

            // Hide loading screen and show the form
            loadingIndicator.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            dataScroll.setVisibility(View.VISIBLE);
        } else {
            showError(getString(R.string.no_data));
        }
    }

    /**
     * Receives every local broadcast on the shared API action but reacts only to those named
     * "ApiCoursesGrades". A missing ServiceApiFail or ServiceApiNetworkError extra counts as true
     * and a missing ServiceApiSuccess as false, so an incomplete result intent ends in an error
     * message.
     */
    public class ApiResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo(logTag, "Received broadcast");

            if (intent != null) {
                Logger.logInfo(logTag, "Intent available");
                Logger.logWarning(logTag, "API name", intent.getStringExtra("ServiceApiName"));
                // The exam timetable screen sends results on the same action, so the name check
                // keeps other requests' data from being drawn here.
                if (intent.getStringExtra("ServiceApiName").equals("ApiCoursesGrades")) {
                    Logger.logWarning(logTag, "API fails", String.valueOf(intent.getBooleanExtra("ServiceApiFail", true)));
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {
                        Logger.logWarning(logTag, "Network error", String.valueOf(intent.getBooleanExtra("ServiceApiNetworkError", true)));
                        if (intent.getBooleanExtra("ServiceApiNetworkError", true)) {
                            showError(getString(R.string.network_error));
                        } else {
                            showError(getString(R.string.load_data_error));
                        }
                    } else {
                        // A call can report no failure and still report no success; that case also
                        // shows the generic load error.
                        if (intent.getBooleanExtra("ServiceApiSuccess", false)) {
                            Logger.logInfo(logTag, "Get data success");

                            // The JSON must be stored before displayGrades runs, because that
                            // method reads it from the field.
                            responseData = intent.getStringExtra("ServiceApiData");
                            displayGrades();
                        } else {
                            Logger.logInfo(logTag, "Get data failed");

                            showError(getString(R.string.load_data_error));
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
