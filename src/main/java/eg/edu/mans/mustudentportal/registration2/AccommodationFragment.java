/*
 * Lets a student in the city-housing registration choose a housing type and a no-food option, plus
 * a previous housing for returning ("old") students. It stores these choices in the cities DAO and
 * then moves the hosting ActivityCities to its next page. On a fresh creation it starts
 * ServiceApiCall with a getHousingTypes request built from the stored gender and faculty. The
 * answer comes back as a local broadcast, which AccommodationReceiver handles in one of two ways.
 * It either parses the list, fills the spinners and reselects stored choices, or it hides the form
 * and shows an error. The fragment instance is retained, so its fields outlive a configuration
 * change while its views are rebuilt.
 */
package eg.edu.mans.mustudentportal.registration2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.activities.ActivityCities;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.model.gson.cities.HousingType;
import eg.edu.mans.mustudentportal.model.gson.cities.HousingTypes;
import eg.edu.mans.mustudentportal.model.gson.cities.ReligionGenderSportSchoolPhousingGrade;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

import java.util.HashMap;
import java.util.List;

/**
 * This class to handle cities Accommodation
 * if user old or new we fill spinner with Cities
 */

public class AccommodationFragment extends Fragment {
    private static final String tag = "a";
    /**
     * Previous-housing entries taken from the activity, in the same order as previousSpinner's
     * items, so a spinner position indexes this array. It is filled only for "old" students.
     */
    private ReligionGenderSportSchoolPhousingGrade[] cityOptions;
    /**
     * Housing types from the last successful response, in the same order as typeSpinner's items.
     * saveSelections reads it by spinner position.
     */
    private List<HousingType> housingTypes;
    private Gson gson = new Gson();
    private AVLoadingIndicatorView loadingView;
    private AppCompatTextView errorText;
    private AppCompatCheckBox noFoodCheckBox;
    private ApplicationDatabase database;
    /**
     * Root layout whose children are shown, hidden or filtered by tag in populateSpinners and
     * showMessage.
     */
    private ConstraintLayout container;
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so replies are handled only
     * while a view exists.
     */
    private BroadcastReceiver receiver;
    private AppCompatSpinner previousSpinner;
    private AppCompatSpinner typeSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so cityOptions and housingTypes, across configuration changes
        // instead of creating a new fragment.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accommodation, container, false);
        if (getContext() != null) {
            database = ApplicationDatabase.getInstance(getContext().getApplicationContext());
            PortalViewUtils.initCrashlytics(getContext().getApplicationContext());
            PortalViewUtils.logFabricEvent("FabricContentViewEvent", tag, false, tag);
            loadingView = view.findViewById(R.id.loading);
            errorText = view.findViewById(R.id.tv_error);
            this.container = view.findViewById(R.id.container);
            previousSpinner = view.findViewById(R.id.spinner_previous_accommodation);
            typeSpinner = view.findViewById(R.id.spinner_accommodation_type);
            noFoodCheckBox = view.findViewById(R.id.accommodation_no_food);
            AppCompatButton nextButton = view.findViewById(R.id.next);
            // A non-null saved state means the view is being recreated, and no new request is sent
            // then.
            if (savedInstanceState == null) {
                requestHousingTypes();
            }
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveSelections();
                }
            });
            // A fresh receiver is created with each view. The field holds the current one so that
            // onDestroyView can unregister it.
            receiver = new AccommodationReceiver();
            IntentFilter filter = new IntentFilter("eg.edu.mans.mustudentportal.API_ACCOMMODATION_BROADCAST_ACTION");
            filter.addAction("eg.edu.mans.mustudentportal.API_ACCOMMODATION_BROADCAST_ACTION");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (receiver != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            Logger.logInfo(tag, "Broadcast unregistered");
        }
        super.onDestroyView();
    }

    /**
     * Re-sends the housing-type request after a one-second delay. The Handler binds to the calling
     * thread's looper, so this must be called from a thread that has one, such as the main thread.
     */
    public void retryLoad() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestHousingTypes();
            }
        }, 1000);
    }

    /**
     * Builds the POST parameters fnName, cmbGender and cmbFaculty. The reply is broadcast under
     * the name ApiAccommodationTypes, which AccommodationReceiver checks for. The host context
     * must be an ActivityCities for the gender lookup casts.
     */
    private void requestHousingTypes() {
        if (getContext() != null) {
            Intent intent = new Intent(getContext().getApplicationContext(), ServiceApiCall.class);
            HashMap<String, Object> data = new HashMap<>();
            data.put("fnName", "getHousingTypes");
            // Maps the stored gender to the server's id by scanning the activity's gender list for
            // a name containing a fixed Arabic substring. The loop doesn't stop at a match, so the
            // last matching entry wins. If nothing matches, or the stored gender is neither value,
            // cmbGender is left out.
            if (database.getCitiesDao().getGender().equals("male")) {
                for (int i = 0; i < ((ActivityCities) getContext()).getGenders().length; i++) {
                    if (((ActivityCities) getContext()).getGenders()[i].getBaName().contains("ذكر")) {
                        data.put("cmbGender", ((ActivityCities) getContext()).getGenders()[i].getBaID());
                    }
                }
            } else if (database.getCitiesDao().getGender().equals("female")) {
                for (int i = 0; i < ((ActivityCities) getContext()).getGenders().length; i++) {
                    if (((ActivityCities) getContext()).getGenders()[i].getBaName().contains("نث")) {
                        data.put("cmbGender", ((ActivityCities) getContext()).getGenders()[i].getBaID());
                    }
                }
            }
            // Faculty is stored as "id|label" and only the id part is sent. For example
            // "12|Engineering" sends "12". A null, empty or "|"-less value leaves cmbFaculty out.
            if (database.getCitiesDao().getFaculty() != null && !database.getCitiesDao().getFaculty().isEmpty() && database.getCitiesDao().getFaculty().contains("|"))
                data.put("cmbFaculty", database.getCitiesDao().getFaculty().split("\\|")[0]);
            intent.putExtra("ServiceApiName", "ApiAccommodationTypes");
            intent.putExtra("ServiceApiMethod", Request.Method.POST);
            intent.putExtra("ServiceApiUrl", "https://registration.example/studentRegistration");
            intent.putExtra("ServiceApiParameters", data);
            getContext().startService(intent);
        }
    }

    /**
     * Called after a successful reply. It first sets the visibility of every container child
     * except the error and loading views. For "new" students, children tagged with the old_tag
     * string are hidden and all others are shown.
     */
    private void populateSpinners() {
        if (getContext() != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child.getId() != errorText.getId() && child.getId() != loadingView.getId()) {
                    if (database.getCitiesDao().getStudentType().equals("new") && (child.getTag() != null && child.getTag().equals(getContext().getString(R.string.old_tag)))) {
                        child.setVisibility(View.GONE);
                    } else {
                        child.setVisibility(View.VISIBLE);
                    }

                }
            }
            // Previous housing comes from the host activity, not from this reply. The spinner gets
            // the names in array order, so positions map back to cityOptions.
            if (database.getCitiesDao().getStudentType().equals("old")) {
                cityOptions = ((ActivityCities) getContext()).getPreviousHousing();
                if (cityOptions != null && cityOptions.length > 0) {
                    String[] cities = new String[cityOptions.length];
                    for (int i = 0; i < cityOptions.length; i++) {
                        cities[i] = cityOptions[i].getBaName();
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                            android.R.layout.simple_spinner_item, cities);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    previousSpinner.setAdapter(adapter);
                }
            }
            // Names are copied in list order, so typeSpinner position i stands for
            // housingTypes.get(i). With an empty or null list the spinner keeps its old adapter.
            if (housingTypes != null && housingTypes.size() > 0) {
                String[] options = new String[housingTypes.size()];
                for (int i = 0; i < housingTypes.size(); i++) {
                    options[i] = housingTypes.get(i).getHtName();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                        android.R.layout.simple_spinner_item, options);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                typeSpinner.setAdapter(adapter);
            }
        }
    }

    /**
     * Reselects stored choices by comparing stored ids with the loaded lists. The last matching
     * entry's position is used. A stored id not in the list leaves the spinner on its current
     * item. Hiding the loading indicator here ends the loading state after a successful reply.
     */
    private void restoreSelections() {
        if (database.getCitiesDao().getStudentType().equals("old")) {
            if (database.getCitiesDao().getPreviousHousing() != null && cityOptions != null && cityOptions.length > 0) {
                for (int i = 0; i < cityOptions.length; i++) {
                    if (cityOptions[i].getBaID().equals(database.getCitiesDao().getPreviousHousing())) {
                        previousSpinner.setSelection(i);
                    }
                }
            }
        }
        if (housingTypes != null && housingTypes.size() > 0) {
            if (database.getCitiesDao().getHousingType() != null) {
                for (int i = 0; i < housingTypes.size(); i++) {
                    if (housingTypes.get(i).getHtID().equals(database.getCitiesDao().getHousingType())) {
                        typeSpinner.setSelection(i);
                    }
                }
            }
        }
        // Only ever checks the box; a stored false leaves its current state as it is.
        if (database.getCitiesDao().isNoFood()) {
            noFoodCheckBox.setChecked(true);
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Hides every child of the container, including the loading indicator and the form, then shows
     * the error view. An empty message keeps whatever text the error view already holds.
     */
    private void showMessage(String providedMessage) {
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setVisibility(View.GONE);
        }
        if (!providedMessage.isEmpty()) errorText.setText(providedMessage);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Selected spinner positions are used as indexes into cityOptions and housingTypes, which is
     * why populateSpinners builds the spinner items in the same order as those lists.
     */
    private void saveSelections() {
        // Previous housing is stored only for "old" students. Without the list the spinner is
        // empty, so the page shows the load error instead.
        if (database.getCitiesDao().getStudentType().equals("old")) {
            if (cityOptions == null || cityOptions.length == 0) {
                showMessage(getString(R.string.load_data_error));
                return;
            }
            database.getCitiesDao().setPreviousHousing(cityOptions[previousSpinner.getSelectedItemPosition()].getBaID());
        }
        // The housing type is stored for every student type, as the id of the selected entry.
        database.getCitiesDao().setHousingType(housingTypes.get(typeSpinner.getSelectedItemPosition()).getHtID());
        database.getCitiesDao().setNoFood(noFoodCheckBox.isChecked());
        Log.i("FragmentAccommodation ", "accomRecord");
        // nextPage runs only after all three DAO writes. Without a context the choices are saved
        // but the page does not advance.
        if (getContext() != null)
            ((ActivityCities) getContext()).nextPage();
    }

    /**
     * Handles every broadcast on the accommodation action but acts only on replies named
     * ApiAccommodationTypes.
     */
    public class AccommodationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo(tag, "Received broadcast");
            if (intent != null) {
                Logger.logInfo(tag, "Intent available");
                Logger.logWarning(tag, "API name", intent.getStringExtra("ServiceApiName"));
                if (intent.getStringExtra("ServiceApiName").equals("ApiAccommodationTypes")) {
                    Logger.logWarning(tag, "API fails", String.valueOf(intent.getBooleanExtra("ServiceApiFail", true)));
                    // A missing fail flag counts as a failure and a missing network flag counts as
                    // a network error. So a reply that sets neither flag is shown as a network
                    // error.
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {
                        Logger.logWarning(tag, "Network error", String.valueOf(intent.getBooleanExtra("ServiceApiNetworkError", true)));
                        if (intent.getBooleanExtra("ServiceApiNetworkError", true))
                            showMessage(getString(R.string.network_error));
                        else showMessage(getString(R.string.load_data_error));
                    } else {
                        // A reply that did not fail but is not marked successful shows the
                        // server's message, or the load-error text when no message came.
                        if (intent.getBooleanExtra("ServiceApiSuccess", false)) {
                            Logger.logInfo(tag, "Get data success");
                            // The list is replaced before populateSpinners and restoreSelections
                            // run, so both work on the new data.
                            housingTypes = gson.fromJson(intent.getStringExtra("ServiceApiData"),
                                    HousingTypes.class).getHousingTypes();
                            errorText.setVisibility(View.GONE);
                            populateSpinners();
                            restoreSelections();
                        } else {
                            Logger.logInfo(tag, "Get data failed");
                            showMessage(intent.getStringExtra("ServiceApiMessage") != null ?
                                    intent.getStringExtra("ServiceApiMessage") : getString(R.string.load_data_error));
                        }
                    }
                }
            }
        }
    }
}
