/*
 * Fetches the clinic list from the server through ServiceApiCall and shows it as a grid from which
 * the user picks a clinic. requestClinics starts the service with a POST request, and the service
 * answers with a local broadcast. ClinicsReceiver handles that broadcast, stores the reply JSON in
 * clinicsJson and calls showClinics, which parses it with Gson and either fills the grid or shows
 * an error. clinicsJson is the shared state: while it is empty nothing has loaded, so onCreateView
 * and setUserVisibleHint send a request, and once it is set they redraw from it instead. Tapping a
 * clinic passes its found ID to ActivityHospitals.showDateStep.
 */
package eg.edu.mans.mustudentportal.clinicdates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.activities.ActivityHospitals;
import eg.edu.mans.mustudentportal.adapter.ClinicGridAdapter;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.gridview.GridViewExpandableHeight;
import eg.edu.mans.mustudentportal.model.gson.hospitals.Clinics;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A {@link Fragment} to request clinics and show them to user and let him select the clinic.
 */
public class ClinicsFragment extends Fragment {
    /**
     * {@link String} value to hold the name of this class.
     */
    private static final String TAG = "b";
    /**
     * {@link BroadcastReceiver} to get notifications from {@link ServiceApiCall} when API call finishes or fails.
     */
    private BroadcastReceiver receiver;
    /**
     * {@link AVLoadingIndicatorView} to show loading indicator.
     */
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * {@link AppCompatTextView} to show to the user what are the results and errors.
     */
    private AppCompatTextView errorText;
    /**
     * {@link ScrollView} to handle scrolling with the long list of data.
     */
    private ScrollView scrollView;
    /**
     * {@link GridViewExpandableHeight} to hold the extra long list of clinics to the user.
     */
    private GridViewExpandableHeight clinicsGrid;
    /**
     * {@link ApplicationDatabase} to get data from it.
     */
    private ApplicationDatabase database;
    /**
     * {@link String} to hold the JSON string of clinics returned after API call.<br>
     * Calling {@link ClinicsFragment#showClinics()} requires this field to be set before calling.
     */
    private String clinicsJson;
    /**
     * Flag to indicate that the fragment is selected by the user.
     */
    private boolean visibleToUser;

    /**
     * Both fields start in their "nothing yet" state. The empty JSON means no reply has arrived,
     * which setUserVisibleHint tests with isEmpty(). The false flag means the pager has not yet
     * shown this page.
     */
    public ClinicsFragment() {
        // Required empty public constructor
        this.clinicsJson = "";
        this.visibleToUser = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps clinicsJson and visibleToUser across a rotation while the
        // views are rebuilt; the saved bundle gives a second way to get the JSON back.
        super.onCreate(savedInstanceState);
        /*
         * Retain this fragment across configuration change.
         */
        setRetainInstance(true);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*
         * Inflate the layout for this fragment.
         */
        View view = inflater.inflate(R.layout.fragment_select_clinic, container, false);

        // Everything below needs a context. A detached fragment returns the inflated layout with
        // no views bound and no receiver registered.
        if (getContext() != null) {
            /*
             * Get instance of the database.
             */
            database = ApplicationDatabase.getInstance(getContext().getApplicationContext());

            /*
             * Initialize Crashlytics kit with user's info.
             */
            PortalViewUtils.initCrashlytics(getContext().getApplicationContext());

            /*
             * Add a content view event to Fabric Analytics.
             */
            PortalViewUtils.logFabricEvent("FabricContentViewEvent", TAG, false, TAG);

            /*
             * Find views references.
             */
            loadingIndicator = view.findViewById(R.id.loading);
            errorText = view.findViewById(R.id.tv_error);
            scrollView = view.findViewById(R.id.scroll_clinics);
            clinicsGrid = view.findViewById(R.id.grid_clinics);

            /*
             * Check fragment state.
             */
            if (savedInstanceState != null && !savedInstanceState.getString("ClinicsString", "").isEmpty()) {
                /*
                 * The fragment is being re-created.
                 */
                clinicsJson = savedInstanceState.getString("ClinicsString");
                /*
                 * Show clinics to user.
                 */
                showClinics();
            } else {
                /*
                 * The fragment is being created for first time.
                 * Check if it is visible to the user, then request clinics.
                 */
                if (visibleToUser) {
                    // This runs only if setUserVisibleHint(true) arrived before the view existed.
                    // Otherwise the request starts when that call comes later and finds
                    // clinicsJson still empty.
                    requestClinics();
                }
            }

            /*
             * Create and register web service broadcast receiver.
             */
            receiver = new ClinicsReceiver();
            // Only the clinics action is listened for, and the receiver still checks the
            // ServiceApiName extra before it acts.
            IntentFilter filter = new IntentFilter("eg.edu.mans.mustudentportal.API_GET_CLINICS_BROADCAST_ACTION");
            filter.addAction("eg.edu.mans.mustudentportal.API_GET_CLINICS_BROADCAST_ACTION");
            // Registration follows the view's lifetime. onDestroyView unregisters the receiver, so
            // each onCreateView registers a new one.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
        }

        return view;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onDestroyView() {
        // Unregistering before super.onDestroyView stops replies from reaching views that are
        // being released.
        if (receiver != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            Logger.logInfo(TAG, "Broadcast unregistered");
        }

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        /*
         * Save clinics JSON string to be able to show clinics on screen rotation.
         */
        Logger.logInfo(TAG, "Saving clinic string");
        Logger.logWarning(TAG, "Clinic string", clinicsJson);
        // The JSON is saved even when empty. onCreateView treats an empty saved string as no data
        // and falls back to requesting.
        outState.putString("ClinicsString", clinicsJson);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is kept so that onCreateView, if it runs after this call, knows whether to
        // request at once.
        this.visibleToUser = isVisibleToUser;

        Logger.logWarning(TAG, "isVisibleToUser", String.valueOf(isVisibleToUser));

        if (isVisibleToUser) {
            /*
             * Check if the fragment is created first time or re-created.
             */
            Logger.logWarning(TAG, "clinicsString", clinicsJson);
            // An empty string means no successful reply yet, so a request is sent every time the
            // page becomes visible in that state. A filled string is redrawn with no new network
            // call.
            if (clinicsJson.isEmpty()) {
                /*
                 * Fragment is being created first time.
                 */
                requestClinics();
            } else {
                /*
                 * Fragment is being re-created.
                 */
                /*
                 * Show clinics to user.
                 */
                showClinics();
            }
        }
    }

    /**
     * Used for parse failures, empty lists and failed calls. It needs the views bound by
     * onCreateView, and it hides both the grid's scroll container and the loader.
     */
    private void showError(String error) {
        /*
         * Hide the other views and the loading view and show text view.
         */
        scrollView.setVisibility(View.GONE);
        errorText.setText(error);
        errorText.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.GONE);
    }

    @SuppressWarnings("ConstantConditions")
    private void requestClinics() {
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), ServiceApiCall.class);
            /*
             * Define parameters hash map storing scope Id.
             */
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("ScopeID", "1.17.3.6.1.");

            intent.putExtra("ServiceApiName", "ApiGetClinics");
            intent.putExtra("ServiceApiMethod", Request.Method.POST);
            intent.putExtra("ServiceApiUrl", "http://portal.example/mus/IbnSena/WebServices/StudentPortalWS.py/getClinics");
            // HashMap is Serializable, so putExtra stores it as a Serializable extra for the
            // service to read back.
            intent.putExtra("ServiceApiParameters", parameters);
            /*
             * Have a service call started in its own thread.
             */
            getContext().startService(intent);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void showClinics() {
        if (getContext() != null) {
            /*
             * Create the gson parser and pass the json string.
             */
            Gson gson = new Gson();
            // Gson returns null for an empty string, so an empty clinicsJson goes to the
            // load-error branch instead of throwing.
            Clinics clinicsResponse = gson.fromJson(clinicsJson, Clinics.class);
            // clinics stays null when the parsed response is null, and both cases share the
            // load-error message below.
            final ArrayList<Clinics.Clinic> clinics = clinicsResponse != null ? clinicsResponse.getClinics() : null;

            /*
             * Enable views for user to check the data he needs.
             */
            if (clinics == null) {
                showError(getString(R.string.load_data_error));
            } else if (clinics.size() > 0) {
                clinicsGrid.setExpanded(true);
                clinicsGrid.setAdapter(new ClinicGridAdapter(getContext(), clinics, database));
                clinicsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes the same list that was given to the adapter, so a tap
                        // maps straight to that clinic's found ID. The cast needs the host
                        // activity to be ActivityHospitals.
                        Logger.logWarning(TAG, "Selected item id", clinics.get(position).getFoundID());
                        ((ActivityHospitals) getContext()).showDateStep(clinics.get(position).getFoundID());
                    }
                });

                errorText.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

                // After the grid is laid out with its items, the listener removes itself so it
                // runs only once, then scrolls to the top so the list starts at its first row.
                clinicsGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        clinicsGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                });

                // The loader is hidden only after the grid and its scroll view are shown.
                loadingIndicator.setVisibility(View.GONE);
            } else {
                // A list that parses but has no clinics gets its own message, separate from the
                // load error.
                showError(getString(R.string.no_clinics));
            }
        }
    }

    /**
     * A class to receive notification when API call to server finishes or fails with error.
     */
    public class ClinicsReceiver extends BroadcastReceiver {
        /**
         * Takes the service's reply. On failure it shows a network or server message chosen by
         * ServiceApiNetworkError and leaves clinicsJson unchanged, so the next visibility change
         * retries. On success it stores ServiceApiData as clinicsJson before drawing, so later
         * state saves and redraws reuse it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo(TAG, "Received broadcast");

            if (intent != null) {
                Logger.logInfo(TAG, "Intent available");
                Logger.logWarning(TAG, "API name", intent.getStringExtra("ServiceApiName"));

                /*
                 * Check that the broadcast is from our API call service.
                 */
                if (intent.getStringExtra("ServiceApiName").equals("ApiGetClinics")) {
                    /*
                     * Check if the API call fails or not.
                     */
                    Logger.logWarning(TAG, "API fails", String.valueOf(intent.getBooleanExtra("ServiceApiFail", true)));
                    // Missing extras default to true. A broadcast without ServiceApiFail counts as
                    // a failure, and one without ServiceApiNetworkError counts as a network
                    // failure.
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {
                        Logger.logWarning(TAG, "Network error", String.valueOf(intent.getBooleanExtra("ServiceApiNetworkError", true)));

                        if (intent.getBooleanExtra("ServiceApiNetworkError", true)) {
                            /*
                             * A network error is occurred during API call. Show a no network error to user.
                             */
                            showError(getString(R.string.network_error));
                        } else {
                            /*
                             * A server error is occurred. Show clinics not loaded error to user.
                             */
                            showError(getString(R.string.load_data_error));
                        }
                    } else {
                        /*
                         * Get data (string response) from broadcast intent passed by the service.
                         */
                        clinicsJson = intent.getStringExtra("ServiceApiData");
                        /*
                         * Show clinics to the user.
                         */
                        showClinics();
                    }
                }
            } else {
                /*
                 * Show clinics not loaded error to user.
                 */
                Logger.logDebug(TAG, "Intent is null");
                // A null intent is reported as a load error and does not change clinicsJson.
                showError(getString(R.string.load_data_error));
            }
        }
    }
}
