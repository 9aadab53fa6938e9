/*
 * Shows the signed-in student's registration fees. On creation it starts ServiceApiCall with a
 * fees request whose URL, HTTP method and parameters depend on the stored login type, and it
 * registers ApiResultReceiver for the local broadcast that returns the result. The receiver stores
 * the JSON in responseData, then calls showCreditFees or showAcademicFees, again chosen by login
 * type. Each of those parses the JSON with the shared Gson and adds a header TextView and a
 * CardView to mainLayout for every fee group. The loading indicator, error text and data scroll
 * are switched so that only one of them is visible at a time.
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
import eg.edu.mans.mustudentportal.model.gson.RegistrationFeesAcademic;
import eg.edu.mans.mustudentportal.model.gson.RegistrationFeesCredit;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;
import eg.edu.mans.mustudentportal.utils.ServerUrls;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ActivityRegistrationFees extends AppCompatActivity {
    /**
     * Used as the log tag, the analytics event name and content name, and the tag passed to the
     * language helper.
     */
    private static final String TAG = ActivityRegistrationFees.class.getSimpleName();

    /**
     * Stays null when onCreate returns early for an unknown language, which is why onDestroy
     * checks it before unregistering.
     */
    private BroadcastReceiver resultReceiver;
    /**
     * One Gson instance, shared by both display methods to parse responseData and to re-serialize
     * the parsed result for logging.
     */
    private Gson gson = new Gson();
    /**
     * Written by ApiResultReceiver on a successful broadcast and read only by showCreditFees and
     * showAcademicFees, so it must be set before either of them runs.
     */
    private String responseData = "";

    /**
     * Single source for the language, login type, user credentials and server URLs read throughout
     * the activity.
     */
    private ApplicationDatabase database;

    private AVLoadingIndicatorView loadingIndicator;
    private TextView errorText;
    private ScrollView dataScroll;
    /**
     * Container that the display methods append fee headers and cards to; nothing here clears it
     * before appending.
     */
    private LinearLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The user language is applied before setContentView, so the inflated layout and the
        // strings it loads follow the stored language.
        super.onCreate(savedInstanceState);

        database = ApplicationDatabase.getInstance(getApplicationContext());
        PortalViewUtils.applyUserLanguage(database, TAG, this, this);

        setContentView(R.layout.activity_registration_fees);

        // Init analytics and log content view
        PortalViewUtils.initCrashlytics(getApplicationContext());
        // Logs a content-view event with TAG as both the event's name and its content name.
        PortalViewUtils.logFabricEvent("FabricContentViewEvent", TAG, false, TAG);

        // Views
        AppCompatImageView startButton = findViewById(R.id.actionbar_bt_start);
        TextView footerText = findViewById(R.id.footer);

        loadingIndicator = findViewById(R.id.loading);
        errorText = findViewById(R.id.tv_error);
        dataScroll = findViewById(R.id.scroll_data);
        mainLayout = findViewById(R.id.layout_main);

        // Language handling
        Logger.logWarning(TAG, "Language", database.getSettingsDao().getLanguage());

        // Picks the back-arrow direction for the layout direction: forward arrow for Arabic, back
        // arrow for English. Any other value returns at once, so no click listeners are set, no
        // request is sent and no receiver is registered; the loading view is left as the layout
        // defines it.
        switch (database.getSettingsDao().getLanguage()) {
            case "ar":
                startButton.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
                break;
            case "en":
                startButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
                break;
            default:
                Logger.logDebug(TAG, "Wrong language");
                return;
        }

        // Buttons actions
        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the footer link handling to the shared view utility, with this activity as
                // the context.
                PortalViewUtils.openFooterLink(ActivityRegistrationFees.this);
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action-bar button and the system back key share navigateBack, so both return
                // to the main screen the same way.
                navigateBack();
            }
        });

        // Fetch data from API and register for API data result
        requestApiData();
        // The receiver is created and registered right after the service is started, and only on
        // the path where the language was recognised.
        resultReceiver = new ApiResultReceiver();

        // The action string must match the one the service broadcasts on, or no result ever
        // reaches this screen.
        IntentFilter resultFilter = new IntentFilter("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        resultFilter.addAction("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // are delivered here.
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, resultFilter);
    }

    @Override
    public void onBackPressed() {
        // Instead of popping the back stack, back starts ActivityMain explicitly and finishes this
        // activity.
        navigateBack();
    }

    @Override
    protected void onDestroy() {
        // Skips unregistering when onCreate returned before creating the receiver, because
        // unregistering a receiver that was never registered is invalid.
        if (resultReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
            Logger.logInfo(TAG, "Broadcast unregistered");
        }
        super.onDestroy();
    }

    /**
     * Starts a new ActivityMain and finishes this one, so this screen is not left on the back
     * stack.
     */
    private void navigateBack() {
        Logger.logInfo(TAG, "Going back to main");
        startActivity(new Intent(ActivityRegistrationFees.this, ActivityMain.class));
        finish();
    }

    /**
     * Builds the extras ServiceApiCall reads: an API name that the receiver later matches against,
     * the Volley method constant, the URL and the parameter map. The map is a HashMap, so it
     * travels as a Serializable extra.
     */
    private void requestApiData() {
        Intent serviceIntent = new Intent(getApplicationContext(), ServiceApiCall.class);
        HashMap<String, String> serviceParameters = new HashMap<>();
        String feesApiName;
        String feesApiUrl;
        // GET is the default; only the academic branch changes it to POST.
        int feesApiMethod = Request.Method.GET;

        // The same login type is read again in the receiver to choose the parser, so the two
        // switches must stay in step.
        Logger.logWarning(TAG, "Login type", database.getSettingsDao().getLoginType());

        // Credit login sends username, password and id to the fees URL with GET. Academic
        // login sends only the UUID to the fees data URL with POST. Any other type shows the
        // load error and starts no service.
        switch (database.getSettingsDao().getLoginType()) {
            // For example, a credit user sends the three keys un, pw and id, with values taken
            // from the stored user record, to the fees URL by GET under the name
            // ApiRegistrationFeesCredit.
            case "credit":
                feesApiName = "ApiRegistrationFeesCredit";
                feesApiUrl = ServerUrls.getFeesUrl(database);

                serviceParameters.put("un", database.getUserDao().getUn());
                serviceParameters.put("pw", database.getUserDao().getPw());
                serviceParameters.put("id", database.getUserDao().getUserId());
                break;
            case "academic":
                // The academic name and URL differ from the credit ones; the receiver accepts both
                // names.
                feesApiName = "ApiRegistrationFeesAcademic";
                feesApiUrl = ServerUrls.getFeesDataUrl(database);

                feesApiMethod = Request.Method.POST;
                serviceParameters.put("UUID", database.getUserDao().getUuid());
                break;
            default:
                Logger.logDebug(TAG, "Wrong login type");
                // The error is shown and the method returns before startService, so for an unknown
                // login type no request is made and no result broadcast is expected.
                showError(getString(R.string.load_data_error));
                return;
        }

        serviceIntent.putExtra("ServiceApiName", feesApiName);
        serviceIntent.putExtra("ServiceApiMethod", feesApiMethod);
        serviceIntent.putExtra("ServiceApiUrl", feesApiUrl);
        serviceIntent.putExtra("ServiceApiParameters", serviceParameters);
        // The result comes back asynchronously through ApiResultReceiver, not as a return value.
        startService(serviceIntent);
    }

    /**
     * Hides both the spinner and the data area so that only the message is visible; used for every
     * failure and for empty results.
     */
    private void showError(String errorMessage) {
        loadingIndicator.setVisibility(View.GONE);
        dataScroll.setVisibility(View.GONE);

        errorText.setText(errorMessage);
        errorText.setVisibility(View.VISIBLE);
    }

    private void showCreditFees() {
        // The response is parsed as a JSON array of credit fee entries; Arrays.asList wraps the
        // array as a fixed-size list.
        List<RegistrationFeesCredit> feesList = Arrays.asList(gson.fromJson(responseData,
                RegistrationFeesCredit[].class));

        Logger.logWarning(TAG, "Registration fees list", gson.toJson(feesList));

        // Entries are read from index 1 onward, so the first entry is never displayed. For
        // example, 3 entries produce 2 header-and-card pairs, from indices 1 and 2, while 0 or 1
        // entries show the no-data message.
        if (feesList.size() > 1) {
            for (int i = 1; i < feesList.size(); i++) {
                // Fee name
                TextView feeText = new TextView(ActivityRegistrationFees.this);
                feeText.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                // The header reads as the semester followed by the academic year, separated by one
                // space.
                feeText.setText(String.format("%s %s", feesList.get(i).getSemester(),
                        feesList.get(i).getAcadYear()));
                feeText.setTypeface(null, Typeface.BOLD);
                feeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.notes_text));
                // 0xFFFFDD00 is an ARGB colour: fully opaque yellow.
                feeText.setTextColor(0xFFFFDD00);
                // Credit headers are padded on all four sides, unlike academic headers, which have
                // no top padding because each academic card carries its own bottom margin instead.
                feeText.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.login_layout_vertical_margin),
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.login_layout_vertical_margin));
                // Text alignment comes from the stored language through the shared utility,
                // keeping headers aligned with the layout direction.
                feeText.setGravity(PortalViewUtils.getLayoutGravity(database));

                // Fees card
                CardView feesCard = new CardView(ActivityRegistrationFees.this);
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // Margins are horizontal only, so consecutive credit cards are separated only by
                // the padding of the next header.
                cardParams.setMargins((int) getResources()
                                .getDimension(R.dimen.login_layout_horizontal_margin), 0,
                        (int) getResources().getDimension(R.dimen.login_layout_horizontal_margin),
                        0);

                feesCard.setLayoutParams(cardParams);
                // 0xAA142D59 is dark blue with alpha 0xAA, that is 170 of 255, about two-thirds
                // opaque, so the background shows through.
                feesCard.setCardBackgroundColor(0xAA142D59);
                feesCard.setRadius(getResources().getDimension(R.dimen.login_card_radius));

                // Card
                TableLayout cardTable = new TableLayout(ActivityRegistrationFees.this);
                cardTable.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                // Each fee entry becomes one row of the table, built from its fee type and value
                // by the shared price-row helper.
                for (int j = 0; j < feesList.get(i).getData().size(); j++) {
                    cardTable.addView(PortalViewUtils.createPriceRow(ActivityRegistrationFees.this,
                            database, feesList.get(i).getData().get(j).getFeeType(),
                            feesList.get(i).getData().get(j).getValue()));
                }

                feesCard.addView(cardTable);

                // Add fee name and card
                mainLayout.addView(feeText);
                mainLayout.addView(feesCard);
            }

            // Show data
            loadingIndicator.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            dataScroll.setVisibility(View.VISIBLE);
        } else {
            showError(getString(R.string.no_data));
        }
    }

    private void showAcademicFees() {
        // The academic response is a single JSON object whose fees-data list holds the fee groups;
        // unlike the credit path, no entry is skipped.
        RegistrationFeesAcademic academicFees = gson.fromJson(responseData,
                RegistrationFeesAcademic.class);

        Logger.logWarning(TAG, "Registration fees academic", gson.toJson(academicFees));

        // An empty fees-data list shows the no-data message instead of the data area.
        if (academicFees.getFeesData().size() > 0) {

            for (int i = 0; i < academicFees.getFeesData().size(); i++) {
                // Fee name
                TextView feeText = new TextView(ActivityRegistrationFees.this);
                feeText.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                // The header reads as the scope name followed by the year.
                feeText.setText(String.format("%s %s",
                        academicFees.getFeesData().get(i).getScopeName(),
                        academicFees.getFeesData().get(i).getYear()));
                feeText.setTypeface(null, Typeface.BOLD);
                feeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.notes_text));
                feeText.setTextColor(0xFFFFDD00);
                feeText.setPadding((int) getResources().getDimension(R.dimen.notes_padding), 0,
                        (int) getResources().getDimension(R.dimen.notes_padding),
                        (int) getResources().getDimension(R.dimen.login_layout_vertical_margin));
                feeText.setGravity(PortalViewUtils.getLayoutGravity(database));

                // Fees card
                CardView feesCard = new CardView(ActivityRegistrationFees.this);
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // Unlike credit cards, academic cards have a bottom margin, which spaces one group
                // from the next header.
                cardParams.setMargins((int) getResources()
                                .getDimension(R.dimen.login_layout_horizontal_margin), 0,
                        (int) getResources().getDimension(R.dimen.login_layout_horizontal_margin),
                        (int) getResources().getDimension(R.dimen.login_layout_vertical_margin));

                feesCard.setLayoutParams(cardParams);
                feesCard.setCardBackgroundColor(0xAA142D59);
                feesCard.setRadius(getResources().getDimension(R.dimen.login_card_radius));

                // A group with an empty fees message is shown as a table of payments; a group with
                // a non-empty message is shown as that message alone, and its paid and required
                // lists are not displayed.
                if (academicFees.getFeesData().get(i).getMessageFees().isEmpty()) {
                    // Card
                    TableLayout cardTable = new TableLayout(ActivityRegistrationFees.this);
                    cardTable.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

                    // The first row passes four empty strings and true, unlike every data row,
                    // which passes false; it is added once per table, before the paid and required
                    // rows.
                    cardTable.addView(PortalViewUtils.createPaymentRow(ActivityRegistrationFees.this,
                            database, "", "", "", "", true));

                    // Paid rows are added before required rows, so each table lists paid items
                    // first, then required ones.
                    if (academicFees.getFeesData().get(i).getPaid().size() > 0) {
                        for (int j = 0; j < academicFees.getFeesData().get(i).getPaid().size(); j++) {
                            // Arguments: amount, currency name and payment type name joined with
                            // spaces; then a string with font tags colouring the fee type name
                            // white and the other-fees and second-turn values yellow; then receipt
                            // number and pay date. Java string concatenation writes any null value
                            // as the text null.
                            cardTable.addView(PortalViewUtils.createPaymentRow(ActivityRegistrationFees.this,
                                    database, String.format("%s %s %s",
                                            academicFees.getFeesData().get(i).getPaid().get(j).getMoney(),
                                            academicFees.getFeesData().get(i).getPaid().get(j).getCurrencyName(),
                                            academicFees.getFeesData().get(i).getPaid().get(j).getPayTypeName()
                                    ), "<font color=#ffffff>" +
                                            academicFees.getFeesData().get(i).getPaid().get(j).getFeesTypeName() +
                                            " </font><font color=#ffdd00>" +
                                            academicFees.getFeesData().get(i).getPaid().get(j).getOtherFees() +
                                            " </font><font color=#ffdd00>" +
                                            academicFees.getFeesData().get(i).getPaid().get(j).getSecondTurn() +
                                            "</font>", academicFees.getFeesData().get(i).getPaid().get(j).getReceiptNo(),
                                    academicFees.getFeesData().get(i).getPaid().get(j).getPayDate(), false));
                        }
                    }

                    if (academicFees.getFeesData().get(i).getRequired().size() > 0) {
                        for (int j = 0; j < academicFees.getFeesData().get(i).getRequired().size(); j++) {
                            // Built exactly like the paid rows, from the same fields of the
                            // required entries.
                            cardTable.addView(PortalViewUtils.createPaymentRow(ActivityRegistrationFees.this,
                                    database, String.format("%s %s %s",
                                            academicFees.getFeesData().get(i).getRequired().get(j).getMoney(),
                                            academicFees.getFeesData().get(i).getRequired().get(j).getCurrencyName(),
                                            academicFees.getFeesData().get(i).getRequired().get(j).getPayTypeName()
                                    ), "<font color=#ffffff>" +
                                            academicFees.getFeesData().get(i).getRequired().get(j).getFeesTypeName() +
                                            " </font><font color=#ffdd00>" +
                                            academicFees.getFeesData().get(i).getRequired().get(j).getOtherFees() +
                                            " </font><font color=#ffdd00>" +
                                            academicFees.getFeesData().get(i).getRequired().get(j).getSecondTurn() +
                                            "</font>", academicFees.getFeesData().get(i).getRequired().get(j).getReceiptNo(),
                                    academicFees.getFeesData().get(i).getRequired().get(j).getPayDate(), false));
                        }
                    }

                    // The table goes into the card only on this path; the other path puts in a
                    // single message view instead.
                    feesCard.addView(cardTable);
                } else {
                    // Card
                    TextView feeMessage = new TextView(ActivityRegistrationFees.this);
                    feeMessage.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    // The server's message is shown as plain text in yellow, padded evenly on
                    // every side.
                    feeMessage.setText(academicFees.getFeesData().get(i).getMessageFees());
                    feeMessage.setTextColor(0xFFFFDD00);
                    feeMessage.setGravity(PortalViewUtils.getLayoutGravity(database));
                    feeMessage.setPadding((int) getResources().getDimension(R.dimen.notes_padding),
                            (int) getResources().getDimension(R.dimen.notes_padding),
                            (int) getResources().getDimension(R.dimen.notes_padding),
                            (int) getResources().getDimension(R.dimen.notes_padding));

                    feesCard.addView(feeMessage);
                }

                // Add fee name and card
                mainLayout.addView(feeText);
                mainLayout.addView(feesCard);
            }

            // Show data
            loadingIndicator.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            dataScroll.setVisibility(View.VISIBLE);
        } else {
            // An academic response with an empty list gets the same no-data message as a credit
            // response with one entry or none.
            showError(getString(R.string.no_data));
        }
    }

    /**
     * An inner class, so it can reach the activity's database, views, responseData and display
     * methods. Every broadcast on the shared action arrives here, whichever API sent it.
     */
    public class ApiResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo(TAG, "Received broadcast");

            // A null intent is treated as a load failure, not ignored.
            if (intent != null) {
                Logger.logInfo(TAG, "Intent available");
                Logger.logWarning(TAG, "API name", intent.getStringExtra("ServiceApiName"));

                // Only results named for one of the two fee APIs are handled; broadcasts for any
                // other API name are ignored without changing the view.
                if (intent.getStringExtra("ServiceApiName").equals("ApiRegistrationFeesAcademic") ||
                        intent.getStringExtra("ServiceApiName").equals("ApiRegistrationFeesCredit") ) {
                    Logger.logWarning(TAG, "API fails", String.valueOf(
                            intent.getBooleanExtra("ServiceApiFail", true)));

                    // A missing fail flag defaults to true, so a broadcast without it counts as
                    // failed and never reaches the parsing path.
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {
                        Logger.logWarning(TAG, "Network error", String.valueOf(
                                intent.getBooleanExtra("ServiceApiNetworkError", true)));

                        // A missing network-error flag also defaults to true, so an unspecified
                        // failure is reported as a network error and not as a load error.
                        if (intent.getBooleanExtra("ServiceApiNetworkError", true)) {
                            showError(getString(R.string.network_error));
                        } else {
                            showError(getString(R.string.load_data_error));
                        }
                    } else {
                        // Even when the fail flag is false, data is parsed only if the success
                        // flag is explicitly true; it defaults to false.
                        if (intent.getBooleanExtra("ServiceApiSuccess", false)) {
                            Logger.logInfo(TAG, "Get data success");
                            // Stored in the field before the display method runs, because both
                            // parsers read responseData, not a parameter.
                            responseData = intent.getStringExtra("ServiceApiData");

                            // Picks the parser by the current stored login type; this must match
                            // the type that chose the API in requestApiData, or the JSON would be
                            // parsed into the wrong shape.
                            switch (database.getSettingsDao().getLoginType()) {
                                case "credit":
                                    showCreditFees();
                                    break;
                                case "academic":
                                    showAcademicFees();
                                    break;
                                default:
                                    Logger.logDebug(TAG, "Wrong login type");
                                    // An unknown type at this point shows the generic load error,
                                    // as it does in requestApiData.
                                    showError(getString(R.string.load_data_error));
                                    break;
                            }
                        } else {
                            Logger.logInfo(TAG, "Get data failed");
                            // Covers a broadcast that reports neither failure nor success.
                            showError(getString(R.string.load_data_error));
                        }
                    }
                }
            } else {
                Logger.logDebug(TAG, "Intent is null");
                showError(getString(R.string.load_data_error));
            }
        }
    }
}
