/*
 * Sends a clinic visit reservation for the clinic and date set through setClinicScope and
 * setSelectedDate, then shows the server's reply. requestReservation builds a POST through
 * ServiceApiCall from the student's ID, study type and faculty read from ApplicationDatabase.
 * ReservationReceiver takes the result broadcast, stores a successful reply in serverMessage and
 * shows it through showMessage, which picks the Arabic or English half of an "ar|en" message.
 * serverMessage is the shared state: while it is empty, becoming visible sends a request, and once
 * it is set it is shown again instead. The setters must be called before the page becomes visible,
 * because the request reads both values at that moment.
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

import com.android.volley.Request;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

import java.util.Arrays;
import java.util.HashMap;

/**
 * A {@link Fragment} to request clinic reservation.
 */
public class ReservationRequestFragment extends Fragment {
    /**
     * {@link String} value to hold the name of this class.
     */
    private static final String TAG = "a";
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
     * {@link ApplicationDatabase} to get data from it.
     */
    private ApplicationDatabase database;
    /**
     * {@link String} to hold a pointer to the clinic id.
     */
    private String clinicScope;
    /**
     * {@link String} to hold the date of reservation.
     */
    private String selectedDate;
    /**
     * Flag to indicate that the fragment is selected by the user.
     */
    private boolean visibleToUser;
    /**
     * {@link String} to hold the server response after saving visit reservation details.
     */
    private String serverMessage;

    /**
     * Empty strings rather than null let isEmpty() and the request parameters work before the
     * setters run. An empty serverMessage means no reply has been stored.
     */
    public ReservationRequestFragment() {
        // Required empty public constructor
        this.clinicScope = "";
        this.visibleToUser = false;
        this.selectedDate = "";
        this.serverMessage = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps the scope, date and reply across a rotation; the saved
        // bundle is a second way to restore them.
        super.onCreate(savedInstanceState);
        /*
         * Retain this fragment across configuration change.
         */
        setRetainInstance(true);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        View view = inflater.inflate(R.layout.fragment_reservation_request, container, false);

        // A detached fragment returns the bare layout with no views bound, no request sent and no
        // receiver registered.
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

            /*
             * Check fragment state.
             */
            if (savedInstanceState != null && savedInstanceState.getString("ClinicScope") != null
                    && savedInstanceState.getString("SelectedDate") != null && !savedInstanceState.getString("ServerMessage", "").isEmpty()) {
                /*
                 * The fragment is being re-created.
                 */
                clinicScope = savedInstanceState.getString("ClinicScope");
                // This branch needs a non-empty saved ServerMessage. The scope and date only need
                // to be present, so empty strings still pass.
                selectedDate = savedInstanceState.getString("SelectedDate");
                this.serverMessage = savedInstanceState.getString("ServerMessage");
                /*
                 * Show message to user about reservation. (success or failure)
                 */
                showMessage(serverMessage);
            } else {
                /*
                 * The fragment is being created for first time, or re-created before the server answered.
                 * Check if it is visible to the user, then request visit reservation.
                 */
                if (savedInstanceState != null) {
                    // No reply had been stored before the save, so the scope and date are restored
                    // with the current fields as defaults, and the request below sends the same
                    // reservation again.
                    clinicScope = savedInstanceState.getString("ClinicScope", clinicScope);
                    selectedDate = savedInstanceState.getString("SelectedDate", selectedDate);
                }
                // This runs only when setUserVisibleHint(true) came before the view. Otherwise
                // that later call sends the request.
                if (visibleToUser) {
                    requestReservation();
                }
            }

            /*
             * Create and register web service broadcast receiver.
             */
            receiver = new ReservationReceiver();
            // The action is a shared send-data action, so the receiver checks ServiceApiName for
            // ApiSaveClinicVisit before it acts.
            IntentFilter filter = new IntentFilter("eg.edu.mans.mustudentportal.API_SEND_DATA_BROADCAST_ACTION");
            filter.addAction("eg.edu.mans.mustudentportal.API_SEND_DATA_BROADCAST_ACTION");
            // Registered on every onCreateView and removed in onDestroyView, so one receiver
            // exists per view.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
        }

        return view;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onDestroyView() {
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
         * Save clinic scope, selected date and server message.
         */
        Logger.logInfo(TAG, "Saving clinic scope");
        Logger.logWarning(TAG, "Clinic scope", clinicScope);
        // All three values are saved even when empty. Only a non-empty message makes onCreateView
        // redisplay instead of resending.
        outState.putString("ClinicScope", clinicScope);

        Logger.logInfo(TAG, "Saving selected date");
        Logger.logWarning(TAG, "Selected date", selectedDate);
        outState.putString("SelectedDate", selectedDate);

        Logger.logInfo(TAG, "Saving server message");
        Logger.logWarning(TAG, "Server message", serverMessage);
        outState.putString("ServerMessage", serverMessage);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Kept so that onCreateView, if it runs later, knows whether the page is already showing.
        this.visibleToUser = isVisibleToUser;

        Logger.logWarning(TAG, "isVisibleToUser", String.valueOf(isVisibleToUser));

        if (isVisibleToUser) {
            /*
             * Check if the fragment is created first time or re-created.
             */
            Logger.logWarning(TAG, "serverMessage", serverMessage);
            // While no reply is stored, each time the page becomes visible a new reservation POST
            // is sent, including when the user leaves and returns before the first reply arrives.
            if (serverMessage.isEmpty()) {
                /*
                 * Fragment is being created first time.
                 */
                requestReservation();
            } else {
                /*
                 * Fragment is being re-created.
                 */
                /*
                 * Show message to user about reservation. (success or failure)
                 */
                showMessage(serverMessage);
            }
        }
    }

    /**
     * Sets the clinic id to reserve a visit in.
     *
     * @param clinicId {@link String} clinic id.
     */
    public void setClinicScope(String clinicId) {
        // Read only inside requestReservation. Changing it after a reply is stored does not send
        // anything new, because serverMessage is no longer empty.
        clinicScope = clinicId;
    }

    /**
     * Sets the date to reserve the visit on.
     *
     * @param date {@link String} containing selected date.
     */
    public void setSelectedDate(String date) {
        // Sent unchanged as ReserveDate. No format check happens here.
        selectedDate = date;
    }

    @SuppressWarnings("ConstantConditions")
    private void requestReservation() {
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), ServiceApiCall.class);
            /*
             * Define parameters hash map storing studentId and scopeId.
             */
            HashMap<String, String> parameters = new HashMap<>();

            /*
             * Add the student ID to the request parameters depending on the study type.
             */
            if (database.getSettingsDao().getLoginType().equals("academic")) {
                // The login type chooses the student identifier. "academic" sends the UUID with
                // study type 77.1., and "credit" sends the user ID with 77.3. Any other type sends
                // neither StudentID nor StudyType.
                parameters.put("StudentID", database.getUserDao().getUuid());
                parameters.put("StudyType", "77.1.");
            } else if (database.getSettingsDao().getLoginType().equals("credit")) {
                parameters.put("StudentID", database.getUserDao().getUserId());
                parameters.put("StudyType", "77.3.");
            }
            /*
             * Check if the college ID is null or not, and add empty value in that case.
             */
            parameters.put("FacultyID", database.getUserDao().getFacultyId() != null ? database.getUserDao().getFacultyId() : "");
            // clinicScope is sent as ClinicID; an empty value is sent if setClinicScope was never
            // called.
            parameters.put("ClinicID", clinicScope);
            parameters.put("ReserveDate", selectedDate);

            // The receiver recognises the reply by this name.
            intent.putExtra("ServiceApiName", "ApiSaveClinicVisit");
            intent.putExtra("ServiceApiMethod", Request.Method.POST);
            intent.putExtra("ServiceApiUrl", "https://portal.example/mus/IbnSena/WebServices/StudentPortalWS.py/saveStudentNewVisit");
            intent.putExtra("ServiceApiParameters", parameters);
            /*
             * Have a service call started in its own thread.
             */
            getContext().startService(intent);
        }
    }

    /**
     * Used both for server replies and for local error strings. Both go through
     * pickLocalizedMessage, so text without "|" is shown unchanged.
     */
    private void showMessage(String message) {
        /*
         * Hide loading indicator and show message in text view.
         */
        loadingIndicator.setVisibility(View.GONE);
        errorText.setText(pickLocalizedMessage(message));
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Worked example for "A|B": language "ar" gives A, "en" gives B, and any other language gives
     * the whole "A|B". For "A|" the split drops the trailing empty part, so "en" falls back to A.
     */
    private String pickLocalizedMessage(String message) {
        /*
         * Server may return the message in the following format:
         * ar text|en text
         * Parse the message and return an English or Arabic string based on user's settings.
         */
        String localizedMessage;

        Logger.logWarning(TAG, "Message before split", message);

        if (message.contains("|")) {
            /*
             * Message has separators, split it.
             */
            String[] messages = message.split("\\|");

            Logger.logWarning(TAG, "Message parts after split", Arrays.toString(messages));

            // split drops trailing empty strings. A message made only of separators, such as "|"
            // or "||", gives an empty array, and the original text is returned.
            if (messages.length > 0) {
                /*
                 * Message have more than one translation separated with "|".
                 */
                switch (database.getSettingsDao().getLanguage()) {
                    case "ar":
                        /*
                         * Arabic is the first index in the array.
                         */
                        localizedMessage = messages[0];
                        break;
                    case "en":
                        /*
                         * English is the second index in the array if available, if not return the first one.
                         */
                        if (messages.length > 1) {
                            // For "A|B|C" under "en" the result is B, and any parts after the
                            // second are ignored.
                            localizedMessage = messages[1];
                        } else {
                            localizedMessage = messages[0];
                        }
                        break;
                    default:
                        // An unknown language returns the whole message, separators included.
                        localizedMessage = message;
                        break;
                }
            } else {
                /*
                 * No parts after splitting, return the original message.
                 */
                localizedMessage = message;
            }
        } else {
            /*
             * One translation available, return it.
             */
            localizedMessage = message;
        }

        return localizedMessage;
    }

    /**
     * A class to receive notification when API call to server finishes or fails with error.
     */
    public class ReservationReceiver extends BroadcastReceiver {
        /**
         * Takes the reservation reply. A failure shows a network or save error and leaves
         * serverMessage empty, so the next time the page becomes visible the request is sent
         * again. Only a success stores the reply.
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
                if (intent.getStringExtra("ServiceApiName").equals("ApiSaveClinicVisit")) {
                    /*
                     * Check if the API call fails or not.
                     */
                    Logger.logWarning(TAG, "API fails", String.valueOf(intent.getBooleanExtra("ServiceApiFail", true)));
                    // Missing extras default to true. A broadcast without ServiceApiFail counts as
                    // failed, and one without ServiceApiNetworkError counts as a network failure.
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {
                        Logger.logWarning(TAG, "Network error", String.valueOf(intent.getBooleanExtra("ServiceApiNetworkError", true)));

                        if (intent.getBooleanExtra("ServiceApiNetworkError", true)) {
                            /*
                             * A network error is occurred during API call. Show a no network error to user.
                             */
                            showMessage(getString(R.string.network_error));
                        } else {
                            /*
                             * A server error is occurred. Show reservation error to user.
                             */
                            showMessage(getString(R.string.save_clinic_visit_error));
                        }
                    } else {
                        /*
                         * Get data (string response) from broadcast intent passed by the service.
                         */
                        serverMessage = intent.getStringExtra("ServiceApiData");
                        /*
                         * Show message to user about reservation.
                         */
                        showMessage(serverMessage);
                    }
                }
            } else {
                /*
                 * Show reservation error to user.
                 */
                Logger.logDebug(TAG, "Intent is null");
                // A null intent shows the save error and does not change serverMessage.
                showMessage(getString(R.string.save_clinic_visit_error));
            }
        }
    }
}
