package eg.edu.mans.mustudentportal.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.model.gson.cities.Foundation;
import eg.edu.mans.mustudentportal.model.gson.cities.FoundationChildren;
import eg.edu.mans.mustudentportal.model.gson.cities.Region;
import eg.edu.mans.mustudentportal.model.gson.cities.RegionChildren;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * This activity is responsible for letting the user choose any level of either region hierarchy tree
 * ({@link eg.edu.mans.mustudentportal.model.gson.cities.Region Region tree} option) or foundation hierarchy tree
 * ({@link eg.edu.mans.mustudentportal.model.gson.cities.Foundation Foundation tree} option)
 */
@SuppressWarnings("all")
public class ActivityLevelsDialog extends AppCompatActivity {
    /**
     * Tag for printing debugging messages
     */
    private final static String logTag = ActivityLevelsDialog.class.getSimpleName();

    /**
     * Title (this could be region or foundation)
     */
    private String title = "";
    /**
     * JSON string containing data for the first spinner
     */
    private String firstSpinnerData = "";
    /**
     * Instance of the loading indicator to be displayed during the async API call process
     */
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * The selected region or foundation ID
     */
    private String selectedLocationId = "";
    /**
     * Array of spinner items; an item can be either {@link eg.edu.mans.mustudentportal.model.gson.cities.Region Region}
     * or {@link eg.edu.mans.mustudentportal.model.gson.cities.Foundation Foundation}
     */
    private Object[] levelItems;
    /**
     * Instance of GSON parser
     */
    private Gson gson = new Gson();
    /**
     * The container for all of the spinners (not for the loading indicator)
     */
    private LinearLayoutCompat spinnerContainer;
    /**
     * Instance of the broadcast receiver handling Region Children and Foundation Children APIs responses
     */
    private BroadcastReceiver apiReceiver;
    /**
     * Indicates whether the item selected from a spinner has children or not
     */
    private boolean hasChildren = false;
    /**
     * The current level's spinner index; initial value is zero representing the first spinner
     */
    private int currentLevel = 0;
    /**
     * Text that indicates that the selection in a certain spinner containing this text is not completed and so
     * another next level is required
     */
    private AppCompatTextView errorText;
    /**
     * Default selected item to be selected in the first spinner during activity's initialization
     */
    private String defaultSelection = "";
    /**
     * Indicates type; whether the data set is {@link #firstSpinnerData Regions} (0) or {@link #firstSpinnerData Foundations} (1)
     */
    private int type = -1;
    /**
     * Runs the delayed child requests; a new selection cancels the request still waiting here
     */
    private Handler handler = new Handler();

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting them after content
        // is set throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_levels_dialog);

        // Get data passed from previous activity
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("Title");
            firstSpinnerData = bundle.getString("FirstSpinnerData");
            // Bundle.getInt returns 0 when "Type" is missing, so an extras bundle without it is
            // treated as Regions, not -1.
            type = bundle.getInt("Type");
            // Checked for null so that defaultSelection stays a non-null string for the isEmpty
            // calls below.
            if (bundle.getString("DefaultSelection") != null) {
                defaultSelection = bundle.getString("DefaultSelection");
            }
        }

        // Restore state
        if (savedInstanceState != null) {
            // The first spinner's listener resets currentLevel to 0 whenever it reports a
            // selection.
            currentLevel = savedInstanceState.getInt("CurrentLevel");
        }

        // Initialize UI elements
        loadingIndicator = findViewById(R.id.loading);
        AppCompatTextView titleTextView = findViewById(R.id.tv_title);
        AppCompatSpinner firstSpinner = findViewById(R.id.first_spinner);
        AppCompatButton ok = findViewById(R.id.button_ok);
        AppCompatButton cancel = findViewById(R.id.button_cancel);
        spinnerContainer = findViewById(R.id.spinner_container);
        errorText = findViewById(R.id.tv_error);

        // Set title text
        titleTextView.setText(title);

        /** Filling the first spinner with data from the previous activity */

        if (type > -1) {
            switch (type) {
                case 0:
                    Logger.logWarning(logTag, "Spinner data", firstSpinnerData);
                    // levelItems keeps the parsed array in the same order as the names array, so
                    // spinner position i maps to levelItems[i].
                    Region[] allRegions = gson.fromJson(firstSpinnerData, Region[].class);
                    levelItems = allRegions;
                    String[] allRegionsNames = new String[allRegions.length];
                    for (int i = 0; i < allRegions.length; i++) {
                        allRegionsNames[i] = allRegions[i].getRegionName();
                    }
                    ArrayAdapter<String> regionsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, allRegionsNames);
                    regionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    firstSpinner.setAdapter(regionsAdapter);
                    if (!defaultSelection.isEmpty()) {
                        // The default is matched by display name, and indexOf takes the first item
                        // with that name.
                        firstSpinner.setSelection(Arrays.asList(allRegionsNames).indexOf(defaultSelection));
                    }
                    break;
                case 1:
                    Logger.logWarning(logTag, "Spinner data", firstSpinnerData);
                    Foundation[] allFoundations = gson.fromJson(firstSpinnerData, Foundation[].class);
                    levelItems = allFoundations;
                    String[] allFoundationsNames = new String[allFoundations.length];
                    for (int i = 0; i < allFoundations.length; i++) {
                        allFoundationsNames[i] = allFoundations[i].getFoundName();
                    }
                    ArrayAdapter<String> foundationsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, allFoundationsNames);
                    foundationsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    firstSpinner.setAdapter(foundationsAdapter);
                    if (!defaultSelection.isEmpty()) {
                        firstSpinner.setSelection(Arrays.asList(allFoundationsNames).indexOf(defaultSelection));
                    }
                    break;
            }
        } else {
            // Indicates that no data-type is provided to determine data-set
            Logger.logDebug(logTag, "No type provided.");
            finish();
        }

        /* Initialize listeners */

        firstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                errorText.setVisibility(View.GONE); // Hide next-level info text
                switch (type) {
                    case 0:
                        // The cast must match type: 0 holds Region objects and 1 holds Foundation
                        // objects, as parsed in onCreate.
                        selectedLocationId = ((Region) levelItems[i]).getRegionID();
                        hasChildren = ((Region) levelItems[i]).getChCount() > 0;
                        break;
                    case 1:
                        selectedLocationId = ((Foundation) levelItems[i]).getFoundID();
                        hasChildren = ((Foundation) levelItems[i]).getChCount() > 0;
                        break;
                }

                // Choosing a new first-level item discards every deeper spinner before children
                // are requested again.
                currentLevel = 0; // Reset current level to zero (the base)
                refreshSpinners();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do not finish activity unless the last selected spinner in the layout chain
                // should not have a next level spinner: refused while the chosen item has
                // children, whose level is still loading or failed to load
                if (hasChildren) {
                    errorText.setVisibility(View.VISIBLE);
                    return;
                }
                for (int i = 0; i < spinnerContainer.getChildCount(); i++) {
                    AppCompatSpinner spinner = (AppCompatSpinner) spinnerContainer.getChildAt(i);
                    // "---" is the placeholder at position 0 of every added level spinner. OK is
                    // refused while any spinner still shows it.
                    if (spinner.getSelectedItem().toString().equals("---")) {
                        errorText.setVisibility(View.VISIBLE);
                        return;
                    }
                }

                // Create an Intent representing a broadcast message
                Intent intent = new Intent();
                intent.setAction("eg.edu.mans.mustudentportal.LEVELS_BROADCAST_ACTION");
                // selectedLocationId comes from the most recent selection, which is the deepest
                // chosen level.
                intent.putExtra("LocationId", selectedLocationId);
                StringBuilder locationString = new StringBuilder();
                for (int i = 0; i < spinnerContainer.getChildCount(); i++) {
                    AppCompatSpinner spinner = (AppCompatSpinner) spinnerContainer.getChildAt(i);
                    // Names from every spinner are joined with single spaces and the placeholder
                    // is skipped, e.g. "A", "B", "C" gives "A B C" after trim.
                    if (!spinner.getSelectedItem().toString().equals("---"))
                        locationString.append(spinner.getSelectedItem().toString()).append(" ");
                }
                intent.putExtra("LocationString", locationString.toString().trim());

                // Send broadcast
                LocalBroadcastManager.getInstance(ActivityLevelsDialog.this).sendBroadcast(intent);
                finish();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Register receiver for hierarchal APIs requests
        apiReceiver = new ApiResultReceiver();
        IntentFilter filter = new IntentFilter("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        filter.addAction("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        // Registered once per onCreate and unregistered in onDestroy, so the receiver lives
        // exactly as long as this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(apiReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregister broadcast receiver object if still registered
        if (apiReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(apiReceiver);
            Logger.logInfo(logTag, "Broadcast unregistered");
        }

        super.onDestroy();
    }

    /**
     * This method is responsible for removing all spinners whose index is above the
     * {@link #currentLevel current level}, then requesting the children of the selected item if it has any.
     */
    private void refreshSpinners() {
        Logger.logWarning(logTag, "Spinners count", String.valueOf(spinnerContainer.getChildCount()));
        Logger.logWarning(logTag, "Current level", String.valueOf(currentLevel));

        // Walks from the last child down so removeViewAt never shifts an index not yet visited.
        // With 4 children and currentLevel 1, children 3 and 2 are removed and 0 and 1 stay.
        for (int i = spinnerContainer.getChildCount() - 1; i >= 0; i--) {
            Logger.logWarning(logTag, "Child index", String.valueOf(i));
            if (i > currentLevel)
                spinnerContainer.removeViewAt(i); // A way to programmatically delete spinner from LinearLayout
        }
        // A child request of an earlier selection that has not run yet is cancelled.
        handler.removeCallbacksAndMessages(null);
        // hasChildren reflects whichever spinner fired last.
        if (hasChildren) {
            loadingIndicator.setVisibility(View.VISIBLE);

            // Delay child request for one second
            // Each call posts its own runnable, which reads selectedLocationId and type when it
            // runs after 1000 ms, not when it was posted.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Request children
                    requestChildren();
                }
            }, 1000);
        } else {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Request children of a certain parent ({@link #selectedLocationId selected location ID}) from
     * {@link ServiceApiCall ServiceApiCall class}
     */
    private void requestChildren() {
        // Pass request parameters
        Intent intent = new Intent(getApplicationContext(), ServiceApiCall.class);
        // The map travels as a Serializable intent extra, so every value put here must be
        // Serializable.
        HashMap<String, Object> params = new HashMap<>();
        params.put("upOrDwn", 2);
        params.put("curID", selectedLocationId);
        switch (type) {
            case 0:
                params.put("fnName", "getRegionsChildren");
                params.put("scpID", "-");
                intent.putExtra("ServiceApiName", "ApiRegionChildren");
                break;
            case 1:
                params.put("fnName", "getFoundationsChildren");
                params.put("from", 1);
                intent.putExtra("ServiceApiName", "ApiFoundationChildren");
                break;
        }
        intent.putExtra("ServiceApiMethod", Request.Method.POST);
        intent.putExtra("ServiceApiUrl", "https://registration.example/studentRegistration");
        intent.putExtra("ServiceApiParameters", params);

        // The reply arrives asynchronously as an API_BROADCAST_ACTION broadcast handled by
        // ApiResultReceiver.
        startService(intent);
    }

    /**
     * Adds a hierarchal level spinner filled with children data. The first item in spinner is "---"
     * @param data JSON data returned from
     *             {@link ServiceApiCall ServiceApiCall} representing
     *             the {@link eg.edu.mans.mustudentportal.model.gson.cities.RegionChildren RegionChildren} class
     *             or the {@link eg.edu.mans.mustudentportal.model.gson.cities.FoundationChildren FoundationChildren} class
     */
    private void addLevelSpinner(String data) {
        AppCompatSpinner levelSpinner = new AppCompatSpinner(this);
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        int marginValue = (int) getResources().getDimension(R.dimen.login_layout_vertical_margin);
        layoutParams.setMargins(0, 0, 0, marginValue);
        levelSpinner.setLayoutParams(layoutParams);
        // refreshSpinners leaves children 0 through currentLevel, so the spinner added here lands
        // at index currentLevel + 1. That index is the value it is tagged with.
        currentLevel++;
        levelSpinner.setTag(currentLevel); // Set current level as tag so it could be retrieved later
        spinnerContainer.addView(levelSpinner); // Add spinner to layout programmatically

        switch (type) {
            case 0:
                // Parse JSON string into a list
                final List<Region> regions = gson.fromJson(data, RegionChildren.class).getRegions();
                // The placeholder is inserted into the list itself, not just the names, so
                // position i still indexes regions. Choosing it gives an empty ID and zero
                // children.
                regions.add(0, new Region("", "---", 0));
                // Get each Region name and add to Strings array
                String[] regionsNames = new String[regions.size()];
                for (int i = 0; i < regions.size(); i++) {
                    regionsNames[i] = regions.get(i).getRegionName();
                }

                // Create an ArrayAdapter using the Region names array
                ArrayAdapter<String> regionsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, regionsNames);
                regionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                levelSpinner.setAdapter(regionsAdapter);

                levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        selectedLocationId = regions.get(i).getRegionID();
                        hasChildren = regions.get(i).getChCount() > 0;
                        // The tag is the Integer set in addLevelSpinner. Selecting in this spinner
                        // trims only the spinners below it.
                        currentLevel = (int) adapterView.getTag(); // Get current level
                        refreshSpinners();
                        // Visible while the chosen item still has children, telling the user a
                        // deeper level must be picked.
                        if (hasChildren)
                            errorText.setVisibility(View.VISIBLE);
                        else
                            errorText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                break;
            case 1:
                // Parse JSON string into a list
                final List<Foundation> foundations = gson.fromJson(data, FoundationChildren.class).getFoundations();
                // Same placeholder rule as for regions: position i in the spinner always indexes
                // foundations.
                foundations.add(0, new Foundation("", "---", 0));
                // Get each Foundation name and add to Strings array
                String[] foundationsNames = new String[foundations.size()];
                for (int i = 0; i < foundations.size(); i++) {
                    foundationsNames[i] = foundations.get(i).getFoundName();
                }

                // Create an ArrayAdapter using the Foundation names array
                ArrayAdapter<String> foundationsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, foundationsNames);
                foundationsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                levelSpinner.setAdapter(foundationsAdapter);

                levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        selectedLocationId = foundations.get(i).getFoundID();
                        hasChildren = foundations.get(i).getChCount() > 0;
                        currentLevel = (int) adapterView.getTag(); // Get current level
                        refreshSpinners();
                        if (hasChildren)
                            errorText.setVisibility(View.VISIBLE);
                        else
                            errorText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                break;
        }
    }

    /**
     * Receives every API broadcast and acts only on the two children APIs. The loading indicator
     * is hidden for any broadcast, including unrelated ones.
     */
    public class ApiResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo(logTag, "Received broadcast");
            loadingIndicator.setVisibility(View.GONE);
            if (intent != null) {
                Logger.logInfo(logTag, "Intent available");
                Logger.logWarning(logTag, "API name", intent.getStringExtra("ServiceApiName"));
                if (intent.getStringExtra("ServiceApiName").equals("ApiRegionChildren")
                        || intent.getStringExtra("ServiceApiName").equals("ApiFoundationChildren")) {
                    Logger.logWarning(logTag, "API fails", String.valueOf(intent.getBooleanExtra("ServiceApiFail", true)));
                    // A missing "ServiceApiFail" extra counts as failure, and a missing
                    // "ServiceApiSuccess" extra counts as no success. In both cases no spinner is
                    // added.
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {
                        Logger.logWarning(logTag, "Network error", String.valueOf(intent.getBooleanExtra("ServiceApiNetworkError", true)));
                    } else {
                        if (intent.getBooleanExtra("ServiceApiSuccess", false)) {
                            Logger.logInfo(logTag, "Get data success");
                            // Each successful response appends exactly one level spinner.
                            addLevelSpinner(intent.getStringExtra("ServiceApiData"));
                        } else {
                            Logger.logInfo(logTag, "Get data failed");
                        }
                    }
                }
            } else {
                Logger.logDebug(logTag, "Intent is null");
            }
        }
    }
}
