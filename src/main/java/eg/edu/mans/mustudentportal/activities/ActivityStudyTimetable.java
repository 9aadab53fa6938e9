/*
 * Shows the signed-in student's study timetable, fetched in the background and built into table
 * cards at run time. onCreate applies the stored language, wires the back and footer controls,
 * asks ServiceApiCall for the timetable and registers StudyTimetableReceiver for its local
 * broadcast. The receiver keeps only broadcasts for the two timetable APIs, stores the returned
 * JSON in responseData and, by the stored login type, calls showCreditTimetable or
 * showAcademicTimetable. Those parse responseData with Gson, sort entries into six day lists and
 * pass them to addCreditCard or addAcademicCard, which build a TableLayout with one header row and
 * then one row per entry. The loading indicator, the data scroll view and the error text are
 * toggled so that only one of them shows at a time.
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
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.model.gson.StudyTimetableAcademic;
import eg.edu.mans.mustudentportal.model.gson.StudyTimetableCredit;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.DatabaseValues;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;
import eg.edu.mans.mustudentportal.utils.ServerUrls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * ActivityStudyTimetable
 * This activity fetch study timetable.
 * This activity is responsible for:
 * fetch study timetable
 * display study timetable.
 */
public class ActivityStudyTimetable extends AppCompatActivity {
    private static final String LOG_TAG = ActivityStudyTimetable.class.getSimpleName();
    private LinearLayout mainLayout;
    private AVLoadingIndicatorView loadingIndicator;
    private ScrollView dataScroll;
    private TextView errorText;
    /**
     * Shared store read throughout: the language picks arrows and text halves, the login type
     * picks the API and the parser, and the user record supplies the credit request parameters.
     */
    private ApplicationDatabase database;
    /**
     * Stays null if onCreate returns early on an unknown language, which is why onDestroy checks
     * it before unregistering.
     */
    private BroadcastReceiver receiver;
    /**
     * Raw JSON from the last successful broadcast; the receiver writes it before calling a show
     * method, and both show methods read only this field.
     */
    private String responseData = "";
    /**
     * One Gson instance, reused for parsing the response and for turning parsed objects back into
     * JSON for the log.
     */
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched first because applyUserLanguage and the language switch below both read from it.
        database = ApplicationDatabase.getInstance(getApplicationContext());
        // Runs before setContentView, so whatever it changes is already in place when the layout
        // is inflated.
        PortalViewUtils.applyUserLanguage(database, LOG_TAG, this, this);
        setContentView(R.layout.activity_study_timetable);
        PortalViewUtils.initCrashlytics(getApplicationContext());
        PortalViewUtils.logFabricEvent("FabricContentViewEvent", LOG_TAG, false, LOG_TAG);
        AppCompatImageView backButton = findViewById(R.id.actionbar_bt_start);
        TextView footerTV = findViewById(R.id.footer);
        // These three views are the screen's states: loading, error, and the scrollable data that
        // holds mainLayout, where the cards are added.
        loadingIndicator = findViewById(R.id.loading);
        errorText = findViewById(R.id.tv_error);
        dataScroll = findViewById(R.id.scroll_data);
        mainLayout = findViewById(R.id.layout_main);

        Logger.logInfo(LOG_TAG, "Language", database.getSettingsDao().getLanguage());
        // The language decides the back arrow image: "en" uses the back arrow and "ar" the forward
        // arrow.
        switch (database.getSettingsDao().getLanguage()) {
            case "en":
                backButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
                break;

            case "ar":
                backButton.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
                break;

            // Any other language returns from onCreate here, so no click listener is set, no fetch
            // starts and no receiver is registered.
            default:
                Logger.logDebug(LOG_TAG, "Wrong language");
                return;
        }

        footerTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PortalViewUtils.openFooterLink(ActivityStudyTimetable.this);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });


        // Starts the request; its result comes back only through the broadcast receiver registered
        // just below.
        fetchTimetable();

        // Register broadcast receiver
        receiver = new StudyTimetableReceiver();
        IntentFilter filters = new IntentFilter("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        filters.addAction("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        // LocalBroadcastManager delivers only in-process broadcasts, so the receiver hears what
        // the app's own service sends.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filters);
    }

    /**
     * onBackPressed
     * Handle pressing back button event
     */
    @Override
    public void onBackPressed() {
        // Routes the system back key through goBack, so it behaves like the toolbar back button.
        goBack();
    }

    /**
     * onDestroy
     * Unregister broadcast receiver
     */
    @Override
    protected void onDestroy() {
        // Unregister broadcast receiver
        if (receiver != null) {
            // Unregisters only when onCreate got as far as creating the receiver; an early return
            // on an unknown language leaves it null.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            Logger.logInfo(LOG_TAG, "Broadcast unregistered");
        }

        super.onDestroy();
    }

    /**
     * goBack method
     * Returns user back to main activity after pressing back button
     */
    private void goBack() {
        Logger.logInfo(LOG_TAG, "Going back to main");
        // Starts ActivityMain directly and finishes this activity, so back always lands on the
        // main screen and this screen is not kept on the stack.
        startActivity(new Intent(this, ActivityMain.class));
        this.finish();
    }


    /**
     * Builds the ServiceApiCall intent for the stored login type: API name, HTTP method, URL and
     * parameter map. Each "ServiceApiName" value set here must match one the receiver's filter
     * accepts, or the reply is ignored.
     */
    private void fetchTimetable() {
        Intent intent;
        intent = new Intent(getApplicationContext(), ServiceApiCall.class);
        HashMap<String, String> parameters = new HashMap<>();
        String apiName;
        String url;

        // Check database to detect which API to fetch
        Logger.logInfo(LOG_TAG, "Login type", database.getSettingsDao().getLoginType());
        // GET is the default; only the academic branch switches it to POST.
        int method = Request.Method.GET;
        switch (database.getSettingsDao().getLoginType()) {
            // The credit API sends the stored username, password and user id and uses GET.
            // The academic API below sends only the stored value as UUID and uses POST.
            // ServiceApiCall interprets the method value.
            case "credit":
                apiName = "ApiStudyTimetableCredit";
                url = ServerUrls.getStudyTimetableUrl(database);
                parameters.put("un", database.getUserDao().getUn());
                parameters.put("pw", database.getUserDao().getPw());
                parameters.put("id", database.getUserDao().getUserId());
                break;

            case "academic":
                apiName = "ApiStudyTimetableAcademic";
                url = ServerUrls.getCourseScheduleUrl(database);
                parameters.put("UUID", DatabaseValues.getStoredValue(database));
                method = Request.Method.POST;
                break;

            // An unknown login type never starts the service; showError hides the loading
            // indicator so the screen does not spin forever.
            default:
                Logger.logDebug(LOG_TAG, "Wrong login type");
                showError(getString(R.string.load_data_error));
                return;
        }

        // The HashMap goes into the intent as a Serializable extra, since HashMap implements
        // Serializable.
        intent.putExtra("ServiceApiName", apiName);
        intent.putExtra("ServiceApiMethod", method);
        intent.putExtra("ServiceApiUrl", url);
        intent.putExtra("ServiceApiParameters", parameters);
        // Returns at once; the service replies asynchronously with a broadcast carrying the same
        // "ServiceApiName".
        startService(intent);
    }

    /**
     * showError method
     * Displays an error message with specified text in
     * place of activity content.
     *
     * @param text String, the text to be displayed as error message.
     */
    private void showError(String text) {
        // Hides both the spinner and the data area, so the error text is the only thing shown; it
        // is also used for the empty-result case.
        loadingIndicator.setVisibility(View.GONE);
        dataScroll.setVisibility(View.GONE);
        errorText.setText(text);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Parses responseData as one StudyTimetableAcademic object and, for each course schedule, adds
     * a semester header followed by a card whose rows are grouped by day value "0" to "5".
     */
    private void showAcademicTimetable() {
        StudyTimetableAcademic timetable;
        // Gson builds the object from the JSON text stored by the receiver; this must run after
        // responseData is set.
        timetable = gson.fromJson(responseData, StudyTimetableAcademic.class);
        Logger.logInfo(LOG_TAG, "Study timetable academic", gson.toJson(timetable));

        // An empty schedule list shows the no-data message instead of an empty scroll view.
        if (timetable.getCoursesSchedules().size() > 0) {
            for (int i = 0; i < timetable.getCoursesSchedules().size(); i++) {
                // Six fresh lists per schedule, so rows from one semester never leak into the next
                // semester's card.
                ArrayList<StudyTimetableAcademic.CoursesSchedules.Rows> rows0 = new ArrayList<>();
                ArrayList<StudyTimetableAcademic.CoursesSchedules.Rows> rows1 = new ArrayList<>();
                ArrayList<StudyTimetableAcademic.CoursesSchedules.Rows> rows2 = new ArrayList<>();
                ArrayList<StudyTimetableAcademic.CoursesSchedules.Rows> rows3 = new ArrayList<>();
                ArrayList<StudyTimetableAcademic.CoursesSchedules.Rows> rows4 = new ArrayList<>();
                ArrayList<StudyTimetableAcademic.CoursesSchedules.Rows> rows5 = new ArrayList<>();

                for (int j = 0; j < timetable.getCoursesSchedules().get(i).getRows().size(); j++) {
                    // The day is compared as a string, so "0" matches but a numeric-looking value
                    // such as "00" does not.
                    switch (timetable.getCoursesSchedules().get(i).getRows().get(j).getDay()) {
                        case "0":
                            rows0.add(timetable.getCoursesSchedules().get(i).getRows().get(j));
                            break;

                        case "1":
                            rows1.add(timetable.getCoursesSchedules().get(i).getRows().get(j));
                            break;

                        case "2":
                            rows2.add(timetable.getCoursesSchedules().get(i).getRows().get(j));
                            break;

                        case "3":
                            rows3.add(timetable.getCoursesSchedules().get(i).getRows().get(j));
                            break;

                        case "4":
                            rows4.add(timetable.getCoursesSchedules().get(i).getRows().get(j));
                            break;

                        case "5":
                            rows5.add(timetable.getCoursesSchedules().get(i).getRows().get(j));
                            break;

                        // Rows with any other day value are dropped and appear in no card.
                        default:
                            break;
                    }
                }

                // Header and card are added per schedule, so mainLayout alternates header, card,
                // header, card in response order.
                addSemesterHeader(timetable.getCoursesSchedules().get(i).getScopeName(),
                        timetable.getCoursesSchedules().get(i).getSemesterName());
                addAcademicCard(rows0, rows1, rows2, rows3, rows4, rows5);
            }

            // Reached only after every schedule's views are added, so the data area is shown
            // complete.
            loadingIndicator.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            dataScroll.setVisibility(View.VISIBLE);
        } else {
            showError(getString(R.string.no_data));
        }
    }

    /**
     * Parses responseData as a JSON array of StudyTimetableCredit, skips the first element, sorts
     * the rest into six day lists by day ID and builds a single card from them.
     */
    private void showCreditTimetable() {
        List<StudyTimetableCredit> timetable;
        StudyTimetableCredit[] timetableArray;
        // Parsed as an array and then wrapped with Arrays.asList, giving a fixed-size list backed
        // by that array.
        timetableArray = gson.fromJson(responseData, StudyTimetableCredit[].class);
        timetable = Arrays.asList(timetableArray);
        Logger.logInfo(LOG_TAG, "Study timetable credit list", gson.toJson(timetable));

        // Requires more than one element because the loop below starts at index 1; an array of one
        // element counts as no data.
        if (timetable.size() > 1) {
            ArrayList<StudyTimetableCredit> sat = new ArrayList<>();
            ArrayList<StudyTimetableCredit> sun = new ArrayList<>();
            ArrayList<StudyTimetableCredit> mon = new ArrayList<>();
            ArrayList<StudyTimetableCredit> tue = new ArrayList<>();
            ArrayList<StudyTimetableCredit> wed = new ArrayList<>();
            ArrayList<StudyTimetableCredit> thu = new ArrayList<>();

            // Starts at 1, so element 0 is never displayed; for an array of 4, elements 1, 2 and 3
            // are sorted into days.
            for (int i = 1; i < timetable.size(); i++) {
                // Matched exactly as strings against the six listed IDs, including the trailing
                // dot.
                switch (timetable.get(i).getDayID()) {
                    case "65.2.1.":
                        sat.add(timetable.get(i));
                        break;

                    case "65.2.2.":
                        sun.add(timetable.get(i));
                        break;

                    case "65.2.3.":
                        mon.add(timetable.get(i));
                        break;

                    case "65.2.4.":
                        tue.add(timetable.get(i));
                        break;

                    case "65.2.5.":
                        wed.add(timetable.get(i));
                        break;

                    case "65.2.6.":
                        thu.add(timetable.get(i));
                        break;

                    // Entries whose day ID matches none of the six values are dropped silently.
                    default:
                        break;
                }
            }

            // Unlike the academic view, all credit entries go into one card with no semester
            // header above it.
            addCreditCard(sat, sun, mon, tue, wed, thu);
            loadingIndicator.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            dataScroll.setVisibility(View.VISIBLE);
        } else {
            showError(getString(R.string.no_data));
        }
    }

    /**
     * Adds two bold lines above an academic card: the scope name as given, and the semester name
     * reduced to the half for the current language.
     */
    private void addSemesterHeader(String scopeName, String semesterName) {
        // Add scope name
        TextView scopeTV = new TextView(this);
        scopeTV.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        scopeTV.setText(scopeName);
        scopeTV.setTypeface(null, Typeface.BOLD);
        // getDimension already returns pixels scaled for the screen, so the size is set in PX
        // units to avoid scaling it twice.
        scopeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.notes_text));
        scopeTV.setTextColor(0xffffdd00);
        scopeTV.setGravity(PortalViewUtils.getLayoutGravity(database));
        scopeTV.setPadding((int) getResources().getDimension(R.dimen.notes_padding), 0,
                (int) getResources().getDimension(R.dimen.notes_padding), 0);

        // Add semester name
        TextView semesterTV = new TextView(this);
        semesterTV.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        // Parse data to get correct language
        Logger.logInfo(LOG_TAG, "Semester name before split", semesterName);
        // split takes a regular expression, so the pipe is escaped; unescaped it would be an empty
        // alternation and split between every character.
        String[] parts = semesterName.split("\\|");
        Logger.logInfo(LOG_TAG, "Semester name parts after split", Arrays.toString(parts));

        // split drops trailing empty strings, so a name of just "|" gives zero parts and falls to
        // the else branch, which shows "|" as is.
        if (parts.length > 0) {

            // For "A|B", Arabic shows "A" and English shows "B"; for "A" alone both show "A". Any
            // other language leaves the text unset.
            if (database.getSettingsDao().getLanguage().equals("ar")) {
                semesterTV.setText(parts[0]);
            } else if (database.getSettingsDao().getLanguage().equals("en")) {

                if (parts.length > 1) {
                    semesterTV.setText(parts[1]);
                } else {
                    semesterTV.setText(parts[0]);
                }
            }

        } else {
            // Only reached when splitting left no parts, so the raw string is shown unchanged.
            semesterTV.setText(semesterName);
        }


        semesterTV.setTypeface(null, Typeface.BOLD);
        semesterTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.notes_text));
        semesterTV.setTextColor(0xffffdd00);
        semesterTV.setGravity(PortalViewUtils.getLayoutGravity(database));
        semesterTV.setPadding((int) getResources().getDimension(R.dimen.notes_padding), 0,
                (int) getResources().getDimension(R.dimen.notes_padding), 0);

        // Scope goes above semester, and both are added before addAcademicCard adds the card,
        // which keeps each header directly above its table.
        mainLayout.addView(scopeTV);
        mainLayout.addView(semesterTV);
    }

    /**
     * Wraps the six day lists in one rounded, semi-transparent CardView containing a TableLayout,
     * adds the header row and then the rows of each day in order, and appends the card to
     * mainLayout.
     */
    private void addAcademicCard(ArrayList<StudyTimetableAcademic.CoursesSchedules.Rows> rows0,
                                 ArrayList<StudyTimetableAcademic.CoursesSchedules.Rows> rows1,
                                 ArrayList<StudyTimetableAcademic.CoursesSchedules.Rows> rows2,
                                 ArrayList<StudyTimetableAcademic.CoursesSchedules.Rows> rows3,
                                 ArrayList<StudyTimetableAcademic.CoursesSchedules.Rows> rows4,
                                 ArrayList<StudyTimetableAcademic.CoursesSchedules.Rows> rows5) {
        CardView card = new CardView(this);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Margins on all four sides, including a top margin that separates the card from the
        // semester header above it.
        cardParams.setMargins((int) getResources().getDimension(R.dimen.login_layout_horizontal_margin),
                (int) getResources().getDimension(R.dimen.login_layout_vertical_margin),
                (int) getResources().getDimension(R.dimen.login_layout_horizontal_margin),
                (int) getResources().getDimension(R.dimen.login_layout_vertical_margin));
        card.setLayoutParams(cardParams);
        // ARGB color; the 0xaa alpha makes the card background partly transparent.
        card.setCardBackgroundColor(0xaa142d59);
        card.setRadius(getResources().getDimension(R.dimen.login_card_radius));

        TableLayout tableLayout = new TableLayout(ActivityStudyTimetable.this);
        tableLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        // The list passed with header true is not read; only the header row is added.
        addAcademicRows(tableLayout, rows0, true);
        addAcademicRows(tableLayout, rows0, false);
        // Days are added in order 0 through 5, and each day keeps the order its rows had in the
        // response.
        addAcademicRows(tableLayout, rows1, false);
        addAcademicRows(tableLayout, rows2, false);
        addAcademicRows(tableLayout, rows3, false);
        addAcademicRows(tableLayout, rows4, false);
        addAcademicRows(tableLayout, rows5, false);
        card.addView(tableLayout);
        mainLayout.addView(card);
    }

    /**
     * Builds the single credit card the same way as addAcademicCard but with the credit columns,
     * adding the six day lists in the order given.
     */
    private void addCreditCard(ArrayList<StudyTimetableCredit> sat, ArrayList<StudyTimetableCredit> sun,
                               ArrayList<StudyTimetableCredit> mon, ArrayList<StudyTimetableCredit> tue,
                               ArrayList<StudyTimetableCredit> wed, ArrayList<StudyTimetableCredit> thu) {
        CardView card = new CardView(this);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Top margin is zero here, while the academic card uses the vertical margin on top.
        cardParams.setMargins((int) getResources().getDimension(R.dimen.login_layout_horizontal_margin),
                0,
                (int) getResources().getDimension(R.dimen.login_layout_horizontal_margin),
                (int) getResources().getDimension(R.dimen.login_layout_vertical_margin));
        card.setLayoutParams(cardParams);
        card.setCardBackgroundColor(0xaa142d59);
        card.setRadius(getResources().getDimension(R.dimen.login_card_radius));

        TableLayout tableLayout = new TableLayout(ActivityStudyTimetable.this);
        tableLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        // The header call ignores the list it is given; the next call adds the first day's real
        // rows.
        addCreditRows(tableLayout, sat, true);
        addCreditRows(tableLayout, sat, false);
        addCreditRows(tableLayout, sun, false);
        addCreditRows(tableLayout, mon, false);
        addCreditRows(tableLayout, tue, false);
        addCreditRows(tableLayout, wed, false);
        addCreditRows(tableLayout, thu, false);
        card.addView(tableLayout);
        mainLayout.addView(card);
    }

    /**
     * addAcademicRows function
     * adds rows to card
     *
     * @param tableLayout TableLayout
     * @param rows        List of Rows objects to be added to card
     * @param header      boolean value specifies if the header row is added or not
     *                    true adds only the header row with bold colored titles
     *                    false adds one row for each item of the list.
     */
    public void addAcademicRows(TableLayout tableLayout, ArrayList<StudyTimetableAcademic.CoursesSchedules.Rows> rows, boolean header) {

        // Header mode builds one bold row of column titles and never touches rows, so rows may be
        // empty in this branch.
        if (header) {
            TableRow tableRow = new TableRow(ActivityStudyTimetable.this);
            tableRow.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT
            ));
            tableRow.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding));

            TextView txtDay = new TextView(ActivityStudyTimetable.this);
            // Width 0 with a weight shares the row width by weight; the academic weights 1, 3, 1,
            // 2, 1, 2 sum to 10, so the course column gets 3/10. The data rows below use the same
            // weights.
            txtDay.setLayoutParams(new TableRow.LayoutParams(
                    0,
                    TableRow.LayoutParams.MATCH_PARENT,
                    1
            ));
            txtDay.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding));

            TextView txtCourse = new TextView(ActivityStudyTimetable.this);
            txtCourse.setLayoutParams(new TableRow.LayoutParams(
                    0,
                    TableRow.LayoutParams.MATCH_PARENT,
                    3
            ));
            txtCourse.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding));

            TextView txtTime = new TextView(ActivityStudyTimetable.this);
            txtTime.setLayoutParams(new TableRow.LayoutParams(
                    0,
                    TableRow.LayoutParams.MATCH_PARENT,
                    1
            ));
            txtTime.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding));

            TextView txtStaff = new TextView(ActivityStudyTimetable.this);
            txtStaff.setLayoutParams(new TableRow.LayoutParams(
                    0,
                    TableRow.LayoutParams.MATCH_PARENT,
                    2
            ));
            txtStaff.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding));

            TextView txtGroup = new TextView(ActivityStudyTimetable.this);
            txtGroup.setLayoutParams(new TableRow.LayoutParams(
                    0,
                    TableRow.LayoutParams.MATCH_PARENT,
                    1
            ));
            txtGroup.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding));

            TextView txtPlace = new TextView(ActivityStudyTimetable.this);
            txtPlace.setLayoutParams(new TableRow.LayoutParams(
                    0,
                    TableRow.LayoutParams.MATCH_PARENT,
                    2
            ));
            txtPlace.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding));

            txtDay.setGravity(PortalViewUtils.getLayoutGravity(database));
            txtCourse.setGravity(PortalViewUtils.getLayoutGravity(database));
            txtTime.setGravity(PortalViewUtils.getLayoutGravity(database));
            txtStaff.setGravity(PortalViewUtils.getLayoutGravity(database));
            txtGroup.setGravity(PortalViewUtils.getLayoutGravity(database));
            txtPlace.setGravity(PortalViewUtils.getLayoutGravity(database));
            // The day column has no title; in data rows it holds the day name on each day's first
            // row only.
            txtDay.setText("");
            txtCourse.setText(getString(R.string.course));

            txtTime.setText(getString(R.string.time));
            txtStaff.setText(getString(R.string.staff_name));
            txtGroup.setText(getString(R.string.group_num));
            txtPlace.setText(getString(R.string.place));

            txtDay.setTextColor(0xffffdd00);
            txtDay.setTypeface(null, Typeface.BOLD);
            txtCourse.setTextColor(0xffffdd00);
            txtCourse.setTypeface(null, Typeface.BOLD);
            txtTime.setTextColor(0xffffdd00);
            txtTime.setTypeface(null, Typeface.BOLD);
            txtStaff.setTextColor(0xffffdd00);
            txtStaff.setTypeface(null, Typeface.BOLD);
            txtGroup.setTextColor(0xffffdd00);
            txtGroup.setTypeface(null, Typeface.BOLD);
            txtPlace.setTextColor(0xffffdd00);
            txtPlace.setTypeface(null, Typeface.BOLD);

            tableRow.addView(txtDay);
            tableRow.addView(txtCourse);
            tableRow.addView(txtTime);
            tableRow.addView(txtStaff);
            tableRow.addView(txtGroup);
            tableRow.addView(txtPlace);
            tableLayout.addView(tableRow);
        } else {
            // One TableRow per entry; an empty day list adds nothing, so that day leaves no gap in
            // the table.
            for (int i = 0; i < rows.size(); i++) {
                TableRow tableRow = new TableRow(ActivityStudyTimetable.this);
                // Row params
                tableRow.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT
                ));
                tableRow.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding));

                TextView txtDay = new TextView(ActivityStudyTimetable.this);
                txtDay.setLayoutParams(new TableRow.LayoutParams(
                        0,
                        TableRow.LayoutParams.MATCH_PARENT,
                        1
                ));
                txtDay.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding));

                TextView txtCourse = new TextView(ActivityStudyTimetable.this);
                txtCourse.setLayoutParams(new TableRow.LayoutParams(
                        0,
                        TableRow.LayoutParams.MATCH_PARENT,
                        3
                ));
                txtCourse.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding));

                TextView txtTime = new TextView(ActivityStudyTimetable.this);
                txtTime.setLayoutParams(new TableRow.LayoutParams(
                        0,
                        TableRow.LayoutParams.MATCH_PARENT,
                        1
                ));
                txtTime.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding));

                TextView txtStaff = new TextView(ActivityStudyTimetable.this);
                txtStaff.setLayoutParams(new TableRow.LayoutParams(
                        0,
                        TableRow.LayoutParams.MATCH_PARENT,
                        2
                ));
                txtStaff.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding));

                TextView txtGroup = new TextView(ActivityStudyTimetable.this);
                txtGroup.setLayoutParams(new TableRow.LayoutParams(
                        0,
                        TableRow.LayoutParams.MATCH_PARENT,
                        1
                ));
                txtGroup.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding));

                TextView txtPlace = new TextView(ActivityStudyTimetable.this);
                txtPlace.setLayoutParams(new TableRow.LayoutParams(
                        0,
                        TableRow.LayoutParams.MATCH_PARENT,
                        2
                ));
                txtPlace.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding));

                txtDay.setGravity(PortalViewUtils.getLayoutGravity(database));
                txtCourse.setGravity(PortalViewUtils.getLayoutGravity(database));
                txtTime.setGravity(PortalViewUtils.getLayoutGravity(database));
                txtStaff.setGravity(PortalViewUtils.getLayoutGravity(database));
                txtGroup.setGravity(PortalViewUtils.getLayoutGravity(database));
                txtPlace.setGravity(PortalViewUtils.getLayoutGravity(database));

                // Text color
                txtDay.setTextColor(0xffffffff);
                txtCourse.setTextColor(0xffffffff);
                txtTime.setTextColor(0xffffffff);
                txtStaff.setTextColor(0xffffffff);
                txtGroup.setTextColor(0xffffffff);
                txtPlace.setTextColor(0xffffffff);

                // Every call passes a single day's list, so index 0 is the first row of that day
                // and only it shows the day name.
                if (i == 0)
                    txtDay.setText(rows.get(i).getDayName());
                else
                    txtDay.setText(""); // Leave day name empty in rows of same day starting from second row

                // Parse data to get correct language
                Logger.logInfo(LOG_TAG, "Course name before split", rows.get(i).getCourseName());
                // Same pipe split as the semester name: for "A|B", Arabic shows "A" and English
                // shows "B", and any other language leaves the course cell empty.
                String[] parts = rows.get(i).getCourseName().split("\\|");
                Logger.logInfo(LOG_TAG, "Course name parts after split", Arrays.toString(parts));

                if (parts.length > 0) {

                    if (database.getSettingsDao().getLanguage().equals("ar")) {
                        txtCourse.setText(parts[0]);
                    } else if (database.getSettingsDao().getLanguage().equals("en")) {
                        if (parts.length > 1) {
                            txtCourse.setText(parts[1]);
                        } else {
                            txtCourse.setText(parts[0]);
                        }
                    }

                } else {
                    txtCourse.setText(rows.get(i).getCourseName());
                }


                // Joins the two times with a hyphen, so from "9" and to "11" give "9-11".
                txtTime.setText(String.format("%s-%s", rows.get(i).getFrom(), rows.get(i).getTo()));

                StringBuilder staff = new StringBuilder();

                // Joins staff names with newlines and no trailing newline: names A, B and C give
                // "A\nB\nC", and an empty staff list gives an empty cell.
                for (int j = 0; j < rows.get(i).getStaff().size(); j++) {
                    staff.append(rows.get(i).getStaff().get(j).getStaffName());
                    if (j < rows.get(i).getStaff().size() - 1)
                        staff.append("\n");
                }

                txtStaff.setText(staff.toString());
                txtGroup.setText(rows.get(i).getGroupName());

                // Place then building, separated by one space.
                txtPlace.setText(String.format("%s %s", rows.get(i).getPlaceName(), rows.get(i).getBuildingName()));

                tableRow.addView(txtDay);
                tableRow.addView(txtCourse);
                tableRow.addView(txtTime);
                tableRow.addView(txtStaff);
                tableRow.addView(txtGroup);
                tableRow.addView(txtPlace);
                tableLayout.addView(tableRow);
            }
        }
    }

    /**
     * addCreditRows function
     * adds rows to card
     *
     * @param tableLayout TableLayout
     * @param rows        List of StudyTimetableCredit objects to be added to card
     * @param header      boolean value specifies if the header row is added or not
     *                    true adds only the header row with bold colored titles
     *                    false adds one row for each item of the list.
     */
    public void addCreditRows(TableLayout tableLayout, ArrayList<StudyTimetableCredit> rows, boolean header) {

        // Credit header mode: six bold titles for day (blank), course, type, place, from and to;
        // rows is not read.
        if (header) {
            TableRow tableRow = new TableRow(ActivityStudyTimetable.this);
            tableRow.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT
            ));
            tableRow.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding));

            TextView txtDay = new TextView(ActivityStudyTimetable.this);
            // Credit weights 2, 4, 2, 2, 1, 1 sum to 12, so the course column gets 4/12, a third
            // of the row; the data rows repeat these weights.
            txtDay.setLayoutParams(new TableRow.LayoutParams(
                    0,
                    TableRow.LayoutParams.MATCH_PARENT,
                    2
            ));
            txtDay.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding));

            TextView txtCourse = new TextView(ActivityStudyTimetable.this);
            txtCourse.setLayoutParams(new TableRow.LayoutParams(
                    0,
                    TableRow.LayoutParams.MATCH_PARENT,
                    4
            ));
            txtCourse.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding));

            TextView txtType = new TextView(ActivityStudyTimetable.this);
            txtType.setLayoutParams(new TableRow.LayoutParams(
                    0,
                    TableRow.LayoutParams.MATCH_PARENT,
                    2
            ));
            txtType.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding));

            TextView txtPlace = new TextView(ActivityStudyTimetable.this);
            txtPlace.setLayoutParams(new TableRow.LayoutParams(
                    0,
                    TableRow.LayoutParams.MATCH_PARENT,
                    2
            ));
            txtPlace.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding));

            TextView txtFrom = new TextView(ActivityStudyTimetable.this);
            txtFrom.setLayoutParams(new TableRow.LayoutParams(
                    0,
                    TableRow.LayoutParams.MATCH_PARENT,
                    1
            ));
            txtFrom.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding));

            TextView txtTo = new TextView(ActivityStudyTimetable.this);
            txtTo.setLayoutParams(new TableRow.LayoutParams(
                    0,
                    TableRow.LayoutParams.MATCH_PARENT,
                    1
            ));
            txtTo.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding),
                    (int) getResources().getDimension(R.dimen.notes_padding));

            txtDay.setGravity(PortalViewUtils.getLayoutGravity(database));
            txtCourse.setGravity(PortalViewUtils.getLayoutGravity(database));
            txtType.setGravity(PortalViewUtils.getLayoutGravity(database));
            txtPlace.setGravity(PortalViewUtils.getLayoutGravity(database));
            txtFrom.setGravity(PortalViewUtils.getLayoutGravity(database));
            txtTo.setGravity(PortalViewUtils.getLayoutGravity(database));
            txtDay.setText("");
            txtCourse.setText(getString(R.string.course));
            txtType.setText(getString(R.string.type));
            txtPlace.setText(getString(R.string.place));
            txtFrom.setText(getString(R.string.from));
            txtTo.setText(getString(R.string.to));

            txtDay.setTextColor(0xffffdd00);
            txtDay.setTypeface(null, Typeface.BOLD);
            txtCourse.setTextColor(0xffffdd00);
            txtCourse.setTypeface(null, Typeface.BOLD);
            txtType.setTextColor(0xffffdd00);
            txtType.setTypeface(null, Typeface.BOLD);
            txtPlace.setTextColor(0xffffdd00);
            txtPlace.setTypeface(null, Typeface.BOLD);
            txtFrom.setTextColor(0xffffdd00);
            txtFrom.setTypeface(null, Typeface.BOLD);
            txtTo.setTextColor(0xffffdd00);
            txtTo.setTypeface(null, Typeface.BOLD);

            tableRow.addView(txtDay);
            tableRow.addView(txtCourse);
            tableRow.addView(txtType);
            tableRow.addView(txtPlace);
            tableRow.addView(txtFrom);
            tableRow.addView(txtTo);
            tableLayout.addView(tableRow);
        } else {
            // One TableRow per credit entry of this day, in the order the entries had in the
            // response array.
            for (int i = 0; i < rows.size(); i++) {
                TableRow tableRow = new TableRow(ActivityStudyTimetable.this);
                // Row params
                tableRow.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT
                ));
                tableRow.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding));

                TextView txtDay = new TextView(ActivityStudyTimetable.this);
                txtDay.setLayoutParams(new TableRow.LayoutParams(
                        0,
                        TableRow.LayoutParams.MATCH_PARENT,
                        2
                ));
                txtDay.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding));

                TextView txtCourse = new TextView(ActivityStudyTimetable.this);
                txtCourse.setLayoutParams(new TableRow.LayoutParams(
                        0,
                        TableRow.LayoutParams.MATCH_PARENT,
                        4
                ));
                txtCourse.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding));

                TextView txtType = new TextView(ActivityStudyTimetable.this);
                txtType.setLayoutParams(new TableRow.LayoutParams(
                        0,
                        TableRow.LayoutParams.MATCH_PARENT,
                        2
                ));
                txtType.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding));

                TextView txtPlace = new TextView(ActivityStudyTimetable.this);
                txtPlace.setLayoutParams(new TableRow.LayoutParams(
                        0,
                        TableRow.LayoutParams.MATCH_PARENT,
                        2
                ));
                txtPlace.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding));

                TextView txtFrom = new TextView(ActivityStudyTimetable.this);
                txtFrom.setLayoutParams(new TableRow.LayoutParams(
                        0,
                        TableRow.LayoutParams.MATCH_PARENT,
                        1
                ));
                txtFrom.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding));

                TextView txtTo = new TextView(ActivityStudyTimetable.this);
                txtTo.setLayoutParams(new TableRow.LayoutParams(
                        0,
                        TableRow.LayoutParams.MATCH_PARENT,
                        1
                ));
                txtTo.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.notes_padding));

                txtDay.setGravity(PortalViewUtils.getLayoutGravity(database));
                txtCourse.setGravity(PortalViewUtils.getLayoutGravity(database));
                txtType.setGravity(PortalViewUtils.getLayoutGravity(database));
                txtPlace.setGravity(PortalViewUtils.getLayoutGravity(database));
                txtFrom.setGravity(PortalViewUtils.getLayoutGravity(database));
                txtTo.setGravity(PortalViewUtils.getLayoutGravity(database));


                // Text color
                txtDay.setTextColor(0xffffffff);
                txtCourse.setTextColor(0xffffffff);
                txtType.setTextColor(0xffffffff);
                txtPlace.setTextColor(0xffffffff);
                txtFrom.setTextColor(0xffffffff);
                txtTo.setTextColor(0xffffffff);

                // Only the first row of a day gets a name, chosen from the pipe-split day name the
                // same way as course and semester names: the first part for Arabic, the second for
                // English when present.
                if (i == 0) {
                    Logger.logInfo(LOG_TAG, "Day name before split", rows.get(i).getDayNam());
                    String[] parts = rows.get(i).getDayNam().split("\\|");
                    Logger.logInfo(LOG_TAG, "Day name parts after split", Arrays.toString(parts));

                    if (parts.length > 0) {

                        if (database.getSettingsDao().getLanguage().equals("ar")) {
                            txtDay.setText(parts[0]);
                        } else if (database.getSettingsDao().getLanguage().equals("en")) {
                            if (parts.length > 1) {
                                txtDay.setText(parts[1]);
                            } else {
                                txtDay.setText(parts[0]);
                            }
                        }

                    } else {
                        txtDay.setText(rows.get(i).getDayNam());
                    }

                } else
                    txtDay.setText(""); // Leave day name empty in rows of same day starting from second row


                // The credit course name is shown as received, without the language split used for
                // the academic view.
                txtCourse.setText(rows.get(i).getCourseName());
                txtType.setText(rows.get(i).getLecType());
                txtPlace.setText(rows.get(i).getPlace());
                txtFrom.setText(rows.get(i).getLecFrom());
                txtTo.setText(rows.get(i).getLecTo());

                tableRow.addView(txtDay);
                tableRow.addView(txtCourse);
                tableRow.addView(txtType);
                tableRow.addView(txtPlace);
                tableRow.addView(txtFrom);
                tableRow.addView(txtTo);
                tableLayout.addView(tableRow);
            }
        }
    }

    /**
     * StudyTimetableReceiver class
     * This class is responsible for receiving broadcasts from API
     * fetching timetables.
     * Update UI accordingly.
     */
    public class StudyTimetableReceiver extends BroadcastReceiver {

        /**
         * Runs for every broadcast with the shared API action, so it first drops those from other
         * APIs, then shows an error or parses the data according to the extras.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo(LOG_TAG, "Received broadcast");

            // With a null intent there is nothing to read, so the else branch shows the generic
            // load error.
            if (intent != null) {
                Logger.logInfo(LOG_TAG, "Intent available");
                Logger.logInfo(LOG_TAG, "API name",
                        intent.getStringExtra("ServiceApiName"));

                // Other screens' API calls use the same action string, so broadcasts not named for
                // either timetable API are ignored and leave the screen as it is.
                if (!intent.getStringExtra("ServiceApiName").equals("ApiStudyTimetableAcademic")
                        && !intent.getStringExtra("ServiceApiName").equals("ApiStudyTimetableCredit"))
                    return;

                // The fail flag defaults to true, so a broadcast without it is handled as a
                // failure.
                Logger.logInfo(LOG_TAG, "API fails",
                        String.valueOf(intent.getBooleanExtra("ServiceApiFail", true)));

                // Check if API fails
                if (intent.getBooleanExtra("ServiceApiFail", true)) {
                    // The network flag also defaults to true, so a failure that does not state its
                    // cause shows the network error message.
                    Logger.logInfo(LOG_TAG, "Network error",
                            String.valueOf(intent.getBooleanExtra("ServiceApiNetworkError", true)));

                    // Check network error status to determine error message displayed to the user
                    if (intent.getBooleanExtra("ServiceApiNetworkError", true))
                        showError(getString(R.string.network_error));
                    else
                        showError(getString(R.string.load_data_error));
                } else {

                    // Check if data was fetched successfully
                    if (intent.getBooleanExtra("ServiceApiSuccess", false)) {
                        Logger.logInfo(LOG_TAG, "Get data success");
                        // Stored in the field before either show method runs, since both parse
                        // only responseData.
                        responseData = intent.getStringExtra("ServiceApiData");

                        // The parser is chosen from the login type stored in the database, not
                        // from the API name in the broadcast, so the two must agree for the JSON
                        // to match its model.
                        switch (database.getSettingsDao().getLoginType()) {
                            case "credit":
                                showCreditTimetable();
                                break;

                            case "academic":
                                showAcademicTimetable();
                                break;

                            default:
                                Logger.logDebug(LOG_TAG, "Wrong login type");
                                showError(getString(R.string.load_data_error));
                        }

                    } else {
                        // A non-failing call that still reports no success shows the server's
                        // message when one is present, otherwise the generic load error.
                        Logger.logInfo(LOG_TAG, "Get data failed");

                        // Check if there is a message to be shown
                        if (intent.getStringExtra("ServiceApiMessage") != null)
                            showError(intent.getStringExtra("ServiceApiMessage"));
                        else
                            showError(getString(R.string.load_data_error));
                    }
                }
            } else {
                // Shows the generic error so the loading indicator does not stay visible.
                Logger.logDebug(LOG_TAG, "Intent is null");
                showError(getString(R.string.load_data_error));
            }
        }
    }
}
