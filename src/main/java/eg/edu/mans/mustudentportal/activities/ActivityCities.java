/*
 * Runs a multi-page student registration form and loads the data its pages need from the server.
 * On create, it checks for a stored cities row. If none exists, it first requests the student's
 * basic data, saves it into that row, and then requests the form's option lists. Otherwise it
 * requests only the option lists. Requests go to ServiceApiCall as intents, and results come back
 * as local broadcasts that ApiResultReceiver routes by API name. Fragments on the pager call
 * nextPage, nextPageWithData and the public getters, which parse lists from the stored cities data
 * on demand.
 */
package eg.edu.mans.mustudentportal.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.adapter.AcademicPagerAdapter;
import eg.edu.mans.mustudentportal.customviews.NonSwipeableViewPager;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.database.entity.CitiesEntity;
import eg.edu.mans.mustudentportal.registration2.AccommodationFragment;
import eg.edu.mans.mustudentportal.registration2.ConfirmationFragment;
import eg.edu.mans.mustudentportal.registration2.EducationFragment;
import eg.edu.mans.mustudentportal.registration2.PersonalDataFragment;
import eg.edu.mans.mustudentportal.registration2.SendDataFragment;
import eg.edu.mans.mustudentportal.registration2.UniqueDataFragment;
import eg.edu.mans.mustudentportal.model.gson.BasicDataAcademic;
import eg.edu.mans.mustudentportal.model.gson.BasicDataCredit;
import eg.edu.mans.mustudentportal.model.gson.cities.CitiesData;
import eg.edu.mans.mustudentportal.model.gson.cities.Foundation;
import eg.edu.mans.mustudentportal.model.gson.cities.Region;
import eg.edu.mans.mustudentportal.model.gson.cities.ReligionGenderSportSchoolPhousingGrade;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;
import eg.edu.mans.mustudentportal.utils.ServerUrls;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Hosts the registration pager and holds the loaded option data that its fragments read through
 * the getters below.
 */
public class ActivityCities extends AppCompatActivity {

    /**
     * Used both as the log tag and as the screen name passed to the language and analytics helpers
     * in onCreate.
     */
    private static final String TAG = "ActivityCities";

    /**
     * The view components.
     */
    private AVLoadingIndicatorView loadingView;
    /**
     * Shown instead of the pager by showError with a message from a failed step.
     */
    private TextView errorView;
    /**
     * Holds the registration steps; page indexes 0, 1, 2, 4, 5, 7 and 8 have special handling in
     * this class.
     */
    private NonSwipeableViewPager viewPager;

    /**
     * The Gson.
     */
    private Gson gson;

    /**
     * The database.
     */
    private ApplicationDatabase database;

    /**
     * The API result receiver.
     */
    private BroadcastReceiver receiver;

    /**
     * The cities data.
     */
    private CitiesData citiesData;

    /**
     * The data of the student fetched from the server.
     */
    private String basicData;


    /**
     * basicData starts empty so the field is never null before the basic-data response arrives.
     */
    public ActivityCities() {
        basicData = "";
        gson = new Gson();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The database must be loaded before the language is applied and before setContentView, so
        // the layout inflates in the user's language.
        super.onCreate(savedInstanceState);

        // Load the references.
        database = ApplicationDatabase.getInstance(getApplicationContext());

        // Apply user language.
        PortalViewUtils.applyUserLanguage(database, TAG, this, this);

        setContentView(R.layout.activity_cities);

        PortalViewUtils.initCrashlytics(getApplicationContext());
        PortalViewUtils.logFabricEvent("FabricContentViewEvent", TAG, false, TAG);

        AppCompatImageView backButton = findViewById(R.id.actionbar_bt_start);
        TextView footerText = findViewById(R.id.footer);
        loadingView = findViewById(R.id.loading);
        errorView = findViewById(R.id.tv_error);

        viewPager = findViewById(R.id.view_pager_apply_steps);

        // Set back button icon.
        Logger.logInfo(TAG, "Language", database.getSettingsDao().getLanguage());
        // Arabic gets a forward-pointing arrow and English a backward-pointing one. With any other
        // stored language, onCreate returns here, so none of the listeners, the adapter or the
        // receiver below are set up.
        switch (database.getSettingsDao().getLanguage()) {
            case "ar":
                backButton.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
                break;
            case "en":
                backButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
                break;
            default:
                Logger.logDebug(TAG, "Wrong language");
                return;
        }

        // Set click listeners.
        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PortalViewUtils.openFooterLink(ActivityCities.this);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        // All steps come from AcademicPagerAdapter; its count bounds nextPage and
        // nextPageWithData.
        viewPager.setAdapter(new AcademicPagerAdapter(getSupportFragmentManager()));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selected page makes its fragment reload from the shared data. Page 1
                // refreshes UniqueDataFragment, 2 PersonalDataFragment, 4 EducationFragment, and 5
                // calls retryLoad on AccommodationFragment. Other pages do nothing here. The
                // fragment is found by type among the attached fragments, so nothing happens if it
                // is not attached yet.
                Log.i("page ",String.valueOf(position));
                switch (position) {
                    case 1:
                        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof UniqueDataFragment) {
                                ((UniqueDataFragment) fragment).refreshViews();
                            }
                        }
                        break;
                    case 2:
                        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof PersonalDataFragment) {
                                ((PersonalDataFragment) fragment).refresh();
                            }
                        }
                        break;
                    case 4:

                        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof EducationFragment) {
                                ((EducationFragment) fragment).refresh();
                            }
                        }
                        break;

                    case 5:
                        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof AccommodationFragment) {
                                ((AccommodationFragment) fragment).retryLoad();
                            }
                        }
                        break;
                }

            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }


        });
        // After recreation, the saved page and the cities data restore the form. If the saved JSON
        // was the text null, Gson returns null and the getters keep returning null.
        if (savedInstanceState != null) {

            // Restore the state of the activity.
            int page = savedInstanceState.getInt("CurrentPage");
            Logger.logInfo(TAG, "Current page", String.valueOf(page));

            String citiesData = savedInstanceState.getString("CitiesData");
            this.citiesData = gson.fromJson(citiesData, CitiesData.class);
            Logger.logInfo(TAG, "Cities data", citiesData);

            viewPager.setCurrentItem(page);
            viewPager.setVisibility(View.VISIBLE);
        }
        // A missing cities row means basic data was never saved, so that request runs first;
        // handleBasicData then chains into fetchCitiesData. With a row present, only the option
        // lists are requested.
        if (database.getCitiesDao().getCitiesRow() == null) fetchBasicData();
        else fetchCitiesData();

        // Only one action string is used for results; adding it again to a filter built with the
        // same action leaves the filter matching the same intents.
        receiver = new ApiResultReceiver();

        IntentFilter filter = new IntentFilter("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");

        filter.addAction("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");

        // Registered on the local broadcast manager, so only broadcasts sent inside this app
        // through that manager reach the receiver; it is removed again in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }


    @Override
    public void onBackPressed() {
        // The system back button follows the same rule as the toolbar back button.
        navigateBack();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Save the state of the activity.
        Logger.logInfo(TAG, "Saving current item");
        Logger.logInfo(TAG, "Current item", String.valueOf(viewPager.getCurrentItem()));
        // The page index and the JSON of citiesData are what onCreate reads back under the same
        // keys. When citiesData is null, Gson writes the text null.
        outState.putInt("CurrentPage", viewPager.getCurrentItem());

        String citiesData = gson.toJson(this.citiesData);
        Logger.logInfo(TAG, "Saving cities data");
        Logger.logInfo(TAG, "Cities data", citiesData);
        outState.putString("CitiesData", citiesData);
    }



    @Override
    protected void onDestroy() {
        // Clean up the broadcast receiver.
        if (receiver != null) {
            // receiver stays null when onCreate returned early on an unknown language, so the
            // check avoids unregistering a receiver that was never registered.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            Logger.logInfo(TAG, "Broadcast unregistered");
        }
        super.onDestroy();
    }

    private void navigateBack() {
        // On the first page and on page 8 back leaves the form for ActivityMain and finishes this
        // activity. On any other page it steps back one page, for example from page 3 to page 2.
        if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 8) {
            Logger.logInfo(TAG, "Going back to main");
            Intent intent = new Intent(ActivityCities.this, ActivityMain.class);
            startActivity(intent);
            finish();
        } else {
            goToPreviousPage();
        }
    }
    /**
     * Method to move to the next Page if there is one
     */
    public void nextPage() {

        // The step only happens below the last index; with a count of 9, page 8 stays on page 8.
        if (viewPager.getAdapter() != null && viewPager.getCurrentItem() < (viewPager.getAdapter().getCount() - 1)) {
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1));
        }
    }


    /**
     * Advances one page like nextPage, then hands data to the page it landed on. Landing on page 7
     * passes it to ConfirmationFragment as a password, and landing on page 8 passes it to
     * SendDataFragment as a location. On any other page, or when already on the last page, data is
     * ignored.
     */
    public void nextPageWithData(String data) {
        if (viewPager.getAdapter() != null && viewPager.getCurrentItem() < (viewPager.getAdapter().getCount() - 1)) {
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1));
            // The page is read after setCurrentItem, so the check is on the new page. A call from
            // page 6 lands on 7 and sets the password.
            if (viewPager.getCurrentItem() == 7) {

                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ConfirmationFragment) {
                        Log.i("FragmentConfirmation0 ", "Password passed");
                        ((ConfirmationFragment) fragment).setPassword(data);
                    }
                }



            }else if (viewPager.getCurrentItem() == 8) {


                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof SendDataFragment) {
                        Log.i("FragmentSendData0 ", data);
                        ((SendDataFragment) fragment).setLocation(data);
                    }

                }
            }

        }

    }


    /**
     * Method to move to the previous Page if there is one
     */
    private void goToPreviousPage() {

        // On page 0 nothing happens, so the index never goes negative.
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem((viewPager.getCurrentItem() - 1));
        }
    }

    /**
     * The login type picks the request. "credit" sends username, password and student id with
     * GET. "academic" sends the UUID with POST. Any other type shows an error and starts
     * no request.
     */
    private void fetchBasicData() {
        // Send data.
        Intent intent = new Intent(getApplicationContext(), ServiceApiCall.class);

        // Each branch fills apiName, method and url, and the default branch returns. So the three
        // locals are always assigned before the extras are written.
        HashMap<String, Object> parameters = new HashMap<>();
        String apiName;
        int method;
        String url;

        Logger.logInfo(TAG, "Login type", database.getSettingsDao().getLoginType());
        switch (database.getSettingsDao().getLoginType()) {
            case "credit":
                // Setup api call.
                apiName = "ApiBasicDataCredit";
                method = Request.Method.GET;
                url = ServerUrls.getStudentInfoUrl(database);

                // Setup api parameters.
                parameters.put("un", database.getUserDao().getUn());
                parameters.put("pw", database.getUserDao().getPw());
                parameters.put("id", database.getUserDao().getUserId());
                break;
            case "academic":
                // Setup api call.
                apiName = "ApiBasicDataAcademic";
                method = Request.Method.POST;
                url = ServerUrls.getPersonalDataUrl(database);

                // Setup api parameters.
                parameters.put("UUID", database.getUserDao().getUuid());
                break;
            default:
                Logger.logDebug(TAG, "Wrong login type");
                showError(getString(R.string.load_data_error));
                return;
        }

        // These four extra keys are what ServiceApiCall reads. The same ServiceApiName value comes
        // back in the result broadcast, which is how ApiResultReceiver tells basic data from
        // cities data.
        intent.putExtra("ServiceApiName", apiName);
        intent.putExtra("ServiceApiMethod", method);
        intent.putExtra("ServiceApiUrl", url);
        intent.putExtra("ServiceApiParameters", parameters);

        // Start service.
        startService(intent);
    }

    /**
     * Hides both the loader and the pager, so the error text is the only content left; the pager
     * is not shown again until showContent.
     */
    private void showError(String message) {
        loadingView.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs when the basic-data response succeeds and basicData holds its JSON. The row is inserted
     * first so that the DAO setters in the save methods have a row to update.
     */
    private void handleBasicData() {
        // Create a cities row if it doesn't exist.
        Logger.logInfo(TAG, "Login type", database.getSettingsDao().getLoginType());
        saveCitiesRow();

        // The login type chooses which Gson model matches the stored JSON. An unknown type shows
        // an error but still falls through to fetchCitiesData below.
        switch (database.getSettingsDao().getLoginType()) {
            case "credit":
                saveCreditData();
                break;
            case "academic":
                saveAcademicData();
                break;
            default:
                Logger.logDebug(TAG, "Wrong login type");
                showError(getString(R.string.load_data_error));
                break;
        }

        // Make the next API call.
        fetchCitiesData();
    }

    private void saveAcademicData() {
        // Parses the academic response held in basicData and copies it field by field into the
        // cities row.
        BasicDataAcademic basicData = gson.fromJson(this.basicData, BasicDataAcademic.class);

        // Save the data in the database.
        if (basicData.getNationality().contains("مصر")) {
            // Nationality is stored as egyptian when the server text contains the given Arabic
            // word, and as foreign otherwise.
            database.getCitiesDao().setNationality("egyptian");
        } else {
            database.getCitiesDao().setNationality("foreign");
        }
        database.getCitiesDao().setIdNumber(basicData.getNationalID());
        database.getCitiesDao().setCode(basicData.getCode());
        database.getCitiesDao().setName(basicData.getArabicName());
        database.getCitiesDao().setBirthDate(basicData.getBirthDate());

        // Gender is matched either by Arabic text or by a case-insensitive English word, so MALE
        // becomes male. A value that matches neither leaves the stored gender unchanged.
        if (basicData.getGender().contains("ذكر") || basicData.getGender().toLowerCase().equals("male")) {
            database.getCitiesDao().setGender("male");
        } else if (basicData.getGender().contains("نث") || basicData.getGender().toLowerCase().equals("female")) {
            database.getCitiesDao().setGender("female");
        }

        // Religion is matched the same way; any value that does not match the first test is stored
        // as the second value.
        if (basicData.getRelegion().contains("مسلم") || basicData.getRelegion().toLowerCase().equals("muslim")) {
            database.getCitiesDao().setReligion("muslim");
        } else {
            // Christian.
            database.getCitiesDao().setReligion("cristian");
        }

        // Address and city are joined with a space and trimmed. For example, address A and city B
        // give A B, and an empty address with city B gives B.
        database.getCitiesDao().setAddress((basicData.getAddress() + " " + basicData.getCity()).trim());
        database.getCitiesDao().setEmail(basicData.getEMail());
        database.getCitiesDao().setPhone(basicData.getHomeTel());
        database.getCitiesDao().setMobile(basicData.getMobile());
    }

    private void saveCreditData() {
        // Parses the credit response; this model carries fewer fields, so nationality, gender,
        // religion and birth date are not set here.
        BasicDataCredit basicData = gson.fromJson(this.basicData, BasicDataCredit.class);

        // Save the data in the database.
        database.getCitiesDao().setIdNumber(basicData.getNID());
        // The code comes from the locally stored user id rather than from the server response.
        database.getCitiesDao().setCode(database.getUserDao().getUserId());

        // The name holds parts separated by '|'; the first part is stored.
        Logger.logInfo(TAG, "Name before split", basicData.getName());
        // split takes a regex, so the pipe is escaped. Name|Other gives Name. Trailing empty parts
        // are dropped, so a name of just | yields zero parts and the length check skips storing a
        // name.
        String[] names = basicData.getName().split("\\|");
        Logger.logInfo(TAG, "Name parts after split", Arrays.toString(names));

        if (names.length > 0) {
            database.getCitiesDao().setName(names[0]);
        }

        database.getCitiesDao().setAddress(basicData.getAddr());
        database.getCitiesDao().setEmail(basicData.getEmail());
        database.getCitiesDao().setPhone(basicData.getTel());
        database.getCitiesDao().setMobile(basicData.getMobile());
    }

    private void fetchCitiesData() {
        // Send data.
        Intent intent = new Intent(getApplicationContext(), ServiceApiCall.class);

        HashMap<String, Object> parameters = new HashMap<>();

        // fnName and isJson tell the server which form data to return. The request is the same on
        // every call and does not depend on the logged-in student.
        parameters.put("fnName", "getStudentForm");
        parameters.put("isJson", true);

        // The name ApiCitiesData is the key ApiResultReceiver matches to parse the response into
        // citiesData.
        intent.putExtra("ServiceApiName", "ApiCitiesData");
        intent.putExtra("ServiceApiMethod", Request.Method.POST);
        intent.putExtra("ServiceApiUrl", "https://registration.example/studentRegistration");
        intent.putExtra("ServiceApiParameters", parameters);

        // Start service.
        startService(intent);
    }

    /**
     * Called only after citiesData is set from a successful response, so the pager becomes visible
     * once the getters can return data.
     */
    private void showContent() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * The row always uses id 1, so at most one cities row is kept. insert returns -1 when that row
     * already exists, and the existing row is left in place for the save methods to update.
     */
    private void saveCitiesRow() {
        CitiesEntity citiesEntity = new CitiesEntity();
        citiesEntity.setId(1);
        long id = database.getCitiesDao().insert(citiesEntity);
        Logger.logInfo(TAG, "Cities ID", String.valueOf(id));
        if (id == -1) Logger.logInfo(TAG, "Cities row exists");
        else Logger.logInfo(TAG, "Cities row added");
    }

    /**
     * Each getter parses a JSON string field of citiesData into a fresh array on every call. Each
     * returns null until the cities response has been received or restored.
     */
    public Region[] getNationalities() {
        if (citiesData != null) {
            return gson.fromJson(citiesData.getNationalities(), Region[].class);
        } else return null;
    }

    public Region[] getGovernorates() {
        if (citiesData != null) {
            return gson.fromJson(citiesData.getGover(), Region[].class);
        } else return null;
    }

    /**
     * School sections, grades, genders, religions and previous housing share one Gson model,
     * ReligionGenderSportSchoolPhousingGrade, while nationalities, governorates and address
     * regions use Region.
     */
    public ReligionGenderSportSchoolPhousingGrade[] getSchoolSections() {
        if (citiesData != null) {
            return gson.fromJson(citiesData.getSchoolSections(), ReligionGenderSportSchoolPhousingGrade[].class);
        } else return null;
    }

    public ReligionGenderSportSchoolPhousingGrade[] getGrades() {
        if (citiesData != null) {
            return gson.fromJson(citiesData.getGrades(), ReligionGenderSportSchoolPhousingGrade[].class);
        } else return null;
    }

    /**
     * Universities are the only list parsed into Foundation.
     */
    public Foundation[] getUniversities() {
        if (citiesData != null) {
            return gson.fromJson(citiesData.getUnivs(), Foundation[].class);
        } else return null;
    }

    public ReligionGenderSportSchoolPhousingGrade[] getGenders() {
        if (citiesData != null) {
            return gson.fromJson(citiesData.getGender(), ReligionGenderSportSchoolPhousingGrade[].class);
        } else return null;
    }

    public ReligionGenderSportSchoolPhousingGrade[] getReligions() {
        if (citiesData != null) {
            return gson.fromJson(citiesData.getReligions(), ReligionGenderSportSchoolPhousingGrade[].class);
        } else return null;
    }

    public Region[] getAddressRegions() {
        if (citiesData != null) {
            return gson.fromJson(citiesData.getAddress(), Region[].class);
        } else return null;
    }

    public ReligionGenderSportSchoolPhousingGrade[] getPreviousHousing() {
        if (citiesData != null) {
            return gson.fromJson(citiesData.getPreviousHousing(), ReligionGenderSportSchoolPhousingGrade[].class);
        } else return null;
    }

    /**
     * Declared as an inner class so it can call showError, handleBasicData and showContent on the
     * activity, and write basicData and citiesData.
     */
    public class ApiResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo(TAG, "Received broadcast");
            if (intent != null) {
                Logger.logInfo(TAG, "Intent available");
                Logger.logInfo(TAG, "API name", intent.getStringExtra("ServiceApiName"));
                // Both basic-data API names share one handler, because the login type has already
                // decided how handleBasicData parses the body.
                if (intent.getStringExtra("ServiceApiName").equals("ApiBasicDataAcademic") ||
                        intent.getStringExtra("ServiceApiName").equals("ApiBasicDataCredit")) {
                    Logger.logInfo(TAG, "API fails", String.valueOf(
                            intent.getBooleanExtra("ServiceApiFail", true)));
                    // The fail flag defaults to true, so a broadcast without it counts as a
                    // failure. The network-error flag also defaults to true, so such a failure
                    // shows the network message.
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {
                        // Check why it failed.
                        Logger.logInfo(TAG, "Network error", String.valueOf(
                                intent.getBooleanExtra("ServiceApiNetworkError", true)));
                        if (intent.getBooleanExtra("ServiceApiNetworkError", true)) {
                            // Network error.
                            showError(getString(R.string.network_error));
                        } else {
                            showError(getString(R.string.load_data_error));
                        }
                    } else {
                        // API call hasn't failed which means intent contains data.
                        // Check whether it represents a successful or a failed operation.
                        if (intent.getBooleanExtra("ServiceApiSuccess", false)) {
                            // Get the basic data successfully.
                            Logger.logInfo(TAG, "Get data success");
                            // The raw JSON is kept as a string and parsed later in
                            // saveAcademicData or saveCreditData, depending on the login type.
                            basicData = intent.getStringExtra("ServiceApiData");

                            handleBasicData();
                        } else {
                            // Failed get operation.
                            Logger.logInfo(TAG, "Get data failed");
                            // The server's message is shown when present; otherwise the generic
                            // load-error text is used.
                            showError(intent.getStringExtra("ServiceApiMessage") != null ?
                                    intent.getStringExtra("ServiceApiMessage") :
                                    getString(R.string.load_data_error));
                        }
                    }
                } else if (intent.getStringExtra("ServiceApiName").equals("ApiCitiesData")) {
                    Logger.logInfo(TAG, "API fails", String.valueOf(
                            intent.getBooleanExtra("ServiceApiFail", true)));
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {
                        // Check why it failed.
                        Logger.logInfo(TAG, "Network error", String.valueOf(
                                intent.getBooleanExtra("ServiceApiNetworkError", true)));
                        if (intent.getBooleanExtra("ServiceApiNetworkError", true)) {
                            // Network error.
                            showError(getString(R.string.network_error));
                        } else {
                            showError(getString(R.string.load_data_error));
                        }
                    } else {
                        // API call hasn't failed which means intent contains data.
                        // Check whether it represents a successful or a failed operation.
                        if (intent.getBooleanExtra("ServiceApiSuccess", false)) {
                            // Got the cities data successfully.
                            Logger.logInfo(TAG, "Get data success");
                            // Stored as the whole CitiesData object, whose fields stay JSON
                            // strings until a getter parses them.
                            citiesData = gson.fromJson(intent.getStringExtra(
                                    "ServiceApiData"), CitiesData.class);

                            showContent();
                        } else {
                            // Failed get operation.
                            Logger.logInfo(TAG, "Get data failed");
                            showError(intent.getStringExtra("ServiceApiMessage") != null ?
                                    intent.getStringExtra("ServiceApiMessage") :
                                    getString(R.string.load_data_error));
                        }
                    }
                }
            } else {
                // No intent, so the operation type is unknown.
                Logger.logDebug(TAG, "Intent is null");
                // Without an intent there is no API name to route on, so the generic load-error
                // text is shown.
                showError(getString(R.string.load_data_error));
            }
        }
    }
}
