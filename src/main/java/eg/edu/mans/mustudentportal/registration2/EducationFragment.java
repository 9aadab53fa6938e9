/*
 * Drives the education step of the ActivityCities registration flow: it shows the input group
 * matching the student type in the cities DAO, fills spinners from arrays the host activity
 * supplies, and restores earlier answers. The faculty is picked in ActivityLevelsDialog, whose
 * choice comes back through a local broadcast to LocationReceiver and is held in selectedLocation
 * as "id|text". populateSpinners fills newLevels or oldLevels, which restoreSelections and
 * saveEducationalData then index by spinner position, so it must run before both. On next,
 * saveEducationalData validates, writes each value to the DAO and asks the host for the next page.
 */
package eg.edu.mans.mustudentportal.registration2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.activities.ActivityCities;
import eg.edu.mans.mustudentportal.activities.ActivityLevelsDialog;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.model.gson.cities.ReligionGenderSportSchoolPhousingGrade;
import eg.edu.mans.mustudentportal.utils.InputValidator;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

/**
 * Education step. The inputs shown depend on the DAO student type: "new" uses the secondary type,
 * total, outside flag and percent; "old" uses the last grade and percent.
 */
public class EducationFragment extends Fragment {

    private static final String TAG = "d";

    /**
     * Created and registered in onCreateView and unregistered in onDestroyView, so it listens only
     * while the view that registered it exists.
     */
    private BroadcastReceiver receiver;
    private ApplicationDatabase database;

    //UI Elements
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * errorText is shown only by showNoData; validationError is shown for any failed check in
     * saveEducationalData.
     */
    private AppCompatTextView errorText, validationError, facultyText;
    private ConstraintLayout container;
    private AppCompatSpinner secondaryTypeSpinner, lastGradeSpinner;
    private TextInputEditText secondaryTotalInput, secondaryPercentInput, gradePercentInput;
    private AppCompatCheckBox secondaryOutsideCheckBox;

    //Select location
    private String selectedLocation = "";

    //Data
    private ReligionGenderSportSchoolPhousingGrade[] oldLevels, newLevels;

    /**
     * Serializes the host's universities list into the extra handed to the faculty dialog.
     */
    private Gson gson = new Gson();


    public EducationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("FragmentEducation ", "in");
        // Keeps selectedLocation and the level arrays across configuration changes; the views are
        // still re-bound in each onCreateView.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_educational_data, container, false);
        // Without a context no view is bound and no receiver is registered, so the layout cannot
        // move the flow on.
        if (getContext() != null) {
            database = ApplicationDatabase.getInstance(getContext().getApplicationContext());
            PortalViewUtils.initCrashlytics(getContext().getApplicationContext());
            PortalViewUtils.logFabricEvent("FabricContentViewEvent", TAG, false, TAG);

            loadingIndicator = root.findViewById(R.id.loading);
            errorText = root.findViewById(R.id.tv_error);
            validationError = root.findViewById(R.id.tv_validation_error);
            CardView facultyContainer = root.findViewById(R.id.card_faculty);
            facultyText = root.findViewById(R.id.tv_faculty);

            this.container = root.findViewById(R.id.container);
            secondaryTotalInput = root.findViewById(R.id.et_secondary_total);
            secondaryPercentInput = root.findViewById(R.id.et_secondary_percent);
            gradePercentInput = root.findViewById(R.id.et_grade_percent);

            secondaryTypeSpinner = root.findViewById(R.id.spinner_secondary_type);
            lastGradeSpinner = root.findViewById(R.id.spinner_last_grade);
            secondaryOutsideCheckBox = root.findViewById(R.id.secondary_outside);

            AppCompatButton nextButton = root.findViewById(R.id.next);

            // Order matters: restoreSelections looks up stored IDs in the arrays populateSpinners
            // has just filled.
            populateSpinners();
            restoreSelections();

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveEducationalData();
                }
            });

            facultyContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFacultyDialog();
                }
            });

            receiver = new LocationReceiver();
            IntentFilter filter = new IntentFilter("eg.edu.mans.mustudentportal.LEVELS_BROADCAST_ACTION");
            filter.addAction("eg.edu.mans.mustudentportal.LEVELS_BROADCAST_ACTION");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        // Skips unregistering when no receiver was created or no context is attached.
        if (receiver != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            Logger.logInfo(TAG, "Broadcast unregistered");
        }
        super.onDestroyView();
    }

    /**
     * Repeats the fill-then-restore sequence of onCreateView, so it relies on the views and
     * database already being bound.
     */
    public void refresh() {
        populateSpinners();
        restoreSelections();
    }

    /**
     * Children of container tagged new_tag or old_tag are shown or hidden by student type, while
     * untagged children keep their visibility. A spinner gets a new adapter only when the host
     * returns a non-empty array.
     */
    private void populateSpinners() {
        if (getContext() != null) {
            // getStudentType() must not be null, because a switch on a null String throws
            // NullPointerException.
            switch (database.getCitiesDao().getStudentType()) {
                case "new":
                    for (int i = 0; i < container.getChildCount(); i++) {
                        View child = container.getChildAt(i);
                        // Tags are compared with string resources, so the layout's view tags must
                        // equal the new_tag and old_tag text exactly.
                        if (child.getTag() != null && child.getTag().equals(getContext().getString(R.string.new_tag))) {
                            child.setVisibility(View.VISIBLE);
                        } else if (child.getTag() != null && child.getTag().equals(getContext().getString(R.string.old_tag))) {
                            child.setVisibility(View.GONE);
                        }
                    }
                    // Sections come from the host; when they are null or empty,
                    // secondaryTypeSpinner gets no fresh adapter, and saveEducationalData later
                    // rejects the step.
                    newLevels = ((ActivityCities) getContext()).getSchoolSections();
                    if (newLevels != null && newLevels.length > 0) {
                        // Labels are taken from getBaName in array order, so spinner position i
                        // maps back to newLevels[i].
                        String[] levelsNames = new String[newLevels.length];
                        for (int i = 0; i < newLevels.length; i++) {
                            levelsNames[i] = newLevels[i].getBaName();
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, levelsNames);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        secondaryTypeSpinner.setAdapter(adapter);
                    }
                    break;
                case "old":
                    for (int i = 0; i < container.getChildCount(); i++) {
                        View child = container.getChildAt(i);
                        if (child.getTag() != null && child.getTag().equals(getContext().getString(R.string.old_tag))) {
                            child.setVisibility(View.VISIBLE);
                        } else if (child.getTag() != null && child.getTag().equals(getContext().getString(R.string.new_tag))) {
                            child.setVisibility(View.GONE);
                        }
                    }
                    // Same scheme for old students, using the host's grades and lastGradeSpinner.
                    oldLevels = ((ActivityCities) getContext()).getGrades();
                    if (oldLevels != null && oldLevels.length > 0) {
                        String[] levelsNames = new String[oldLevels.length];
                        for (int i = 0; i < oldLevels.length; i++) {
                            levelsNames[i] = oldLevels[i].getBaName();
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, levelsNames);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        lastGradeSpinner.setAdapter(adapter);
                    }
                    break;
                // Any other student type hides the whole form and shows errorText.
                default:
                    showNoData();
                    break;
            }
        }
    }

    /**
     * The faculty is restored only when the stored value contains "|"; the split uses the escaped
     * regex "\\|" because a bare | is alternation. Example: "12|Engineering" splits into ["12",
     * "Engineering"] and shows "Engineering", while selectedLocation keeps the whole string for
     * saving.
     */
    private void restoreSelections() {
        if (database.getCitiesDao().getFaculty() != null && !database.getCitiesDao().getFaculty().isEmpty() && database.getCitiesDao().getFaculty().contains("|")) {
            selectedLocation = database.getCitiesDao().getFaculty();
            facultyText.setText(selectedLocation.split("\\|")[1]);
        }

        // Other student types restore nothing here, but the loading indicator is still hidden
        // below.
        switch (database.getCitiesDao().getStudentType()) {
            case "new":
                // The loop does not break, so if several entries share the stored ID the last one
                // is selected; with no match the spinner keeps its current selection.
                if (database.getCitiesDao().getSecondaryType() != null && newLevels != null && newLevels.length > 0) {
                    for (int i = 0; i < newLevels.length; i++) {
                        if (newLevels[i].getBaID().equals(database.getCitiesDao().getSecondaryType())) {
                            secondaryTypeSpinner.setSelection(i);
                        }
                    }
                }
                // The checkbox is only ever set here, never cleared, so a false stored value
                // leaves the box as it already is.
                if (database.getCitiesDao().isSecondaryOutside())
                    secondaryOutsideCheckBox.setChecked(true);
                if (database.getCitiesDao().getSecondaryTotal() != null)
                    secondaryTotalInput.setText(database.getCitiesDao().getSecondaryTotal());
                if (database.getCitiesDao().getPercentage() != null)
                    secondaryPercentInput.setText(database.getCitiesDao().getPercentage());
                break;
            case "old":
                if (database.getCitiesDao().getLastGrade() != null && oldLevels != null && oldLevels.length > 0) {
                    for (int i = 0; i < oldLevels.length; i++) {
                        if (oldLevels[i].getBaID().equals(database.getCitiesDao().getLastGrade())) {
                            lastGradeSpinner.setSelection(i);
                        }
                    }
                }
                if (database.getCitiesDao().getPercentage() != null)
                    gradePercentInput.setText(database.getCitiesDao().getPercentage());
                break;
        }

        // Hidden for every student type, including those that restored nothing.
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Hides every child of container, tagged or not, then shows errorText.
     */
    private void showNoData() {
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            v.setVisibility(View.GONE);
        }
        errorText.setVisibility(View.VISIBLE);
    }

    private void showValidationError() {
        validationError.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog gets a title, the host's universities as JSON under FirstSpinnerData, and Type 1.
     * It is started with startActivity, so its answer arrives through LocationReceiver rather than
     * as an activity result.
     */
    private void openFacultyDialog() {
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), ActivityLevelsDialog.class);
            intent.putExtra("Title", getContext().getString(R.string.faculty));
            intent.putExtra("FirstSpinnerData", gson.toJson(((ActivityCities) getContext()).getUniversities()));
            intent.putExtra("Type", 1);
            startActivity(intent);
        }
    }

    /**
     * The faculty is stored as soon as one is selected, and each later field is written before the
     * next check runs. A failed check can therefore leave part of this step saved in the DAO.
     * Example for a new student: the section, outside flag and total are stored, then an invalid
     * percentage shows the error and the stored percentage keeps its old value.
     */
    private void saveEducationalData() {
        validationError.setVisibility(View.GONE);
        if (getContext() != null) {
            PortalViewUtils.hideKeyboard(getContext(), getView());
        }
        // selectedLocation stays empty until the broadcast or a stored faculty fills it.
        if (selectedLocation.isEmpty()) {
            showValidationError();
            return;
        }
        database.getCitiesDao().setFaculty(selectedLocation);
        // Student types other than "new" and "old" skip straight to nextPage.
        switch (database.getCitiesDao().getStudentType()) {
            case "new":
                // The spinner position indexes newLevels directly, as built in populateSpinners.
                // Without sections the spinner is empty, so no section can be chosen.
                if (newLevels == null || newLevels.length == 0) {
                    showValidationError();
                    return;
                }
                database.getCitiesDao().setSecondaryType(newLevels[secondaryTypeSpinner.getSelectedItemPosition()].getBaID());
                database.getCitiesDao().setSecondaryOutside(secondaryOutsideCheckBox.isChecked());
                // The total only has to be non-empty; the percentage must also pass
                // isValidPercentage.
                if (InputValidator.isEmpty(secondaryTotalInput.getText())) {
                    showValidationError();
                    return;
                } else {
                    database.getCitiesDao().setSecondaryTotal(secondaryTotalInput.getText().toString());
                }
                if (InputValidator.isEmpty(secondaryPercentInput.getText()) || !InputValidator.isValidPercentage(secondaryPercentInput.getText().toString())) {
                    showValidationError();
                    return;
                } else {
                    database.getCitiesDao().setPercentage(secondaryPercentInput.getText().toString());
                }
                break;
            case "old":
                // The spinner position indexes oldLevels directly, as built in populateSpinners.
                // Without grades the spinner is empty, so no grade can be chosen.
                if (oldLevels == null || oldLevels.length == 0) {
                    showValidationError();
                    return;
                }
                database.getCitiesDao().setLastGrade(oldLevels[lastGradeSpinner.getSelectedItemPosition()].getBaID());
                if (InputValidator.isEmpty(gradePercentInput.getText()) || !InputValidator.isValidPercentage(gradePercentInput.getText().toString())) {
                    showValidationError();
                    return;
                } else {
                    database.getCitiesDao().setPercentage(gradePercentInput.getText().toString());
                }
                break;
        }

        // Casts the host to ActivityCities, as the other steps do.
        if (getContext() != null) {
            ((ActivityCities) getContext()).nextPage();
        }
    }

    /**
     * A non-static inner class, so it can write the fragment's selectedLocation and facultyText.
     * Both extras must be present, otherwise the broadcast changes nothing. Example: LocationId
     * "7" and LocationString "Science" set selectedLocation to "7|Science", the form that
     * restoreSelections splits and saveEducationalData stores.
     */
    public class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo(TAG, "Received broadcast");
            if (intent != null) {
                Logger.logInfo(TAG, "Intent available");
                if (intent.getStringExtra("LocationId") != null && intent.getStringExtra("LocationString") != null) {
                    Logger.logWarning(TAG, "Location id", intent.getStringExtra("LocationId"));
                    Logger.logWarning(TAG, "Location text", intent.getStringExtra("LocationString"));
                    selectedLocation = intent.getStringExtra("LocationId") + "|" + intent.getStringExtra("LocationString");
                    facultyText.setText(intent.getStringExtra("LocationString"));
                }
            } else {
                Logger.logDebug(TAG, "Intent is null");
            }
        }
    }
}
