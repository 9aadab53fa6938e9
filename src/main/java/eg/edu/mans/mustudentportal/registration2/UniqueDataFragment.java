/*
 * Collects identity fields for a registration step and stores each in the cities DAO of
 * ApplicationDatabase: a national ID for Egyptian users, or a passport number, issue place and
 * nationality for foreign users, plus a code for both. The nationality already stored in that DAO
 * decides which tagged children of the container are visible. For foreign users, the parent
 * ActivityCities supplies the Region list that fills both spinners. restoreSavedValues must run
 * after updateNationalityViews, because it turns saved region IDs into spinner positions using the
 * regions that call loads. validateAndSubmit checks the visible fields, writes them back and asks
 * ActivityCities for the next page.
 */
package eg.edu.mans.mustudentportal.registration2;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.activities.ActivityCities;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.model.gson.cities.Region;
import eg.edu.mans.mustudentportal.utils.InputValidator;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

/**
 * A {@link Fragment} to allow users to enter special data that is unique in it.
 */
public class UniqueDataFragment extends Fragment {
    /**
     * {@link String} value to hold the name of this class.
     */
    private static final String TAG = "i";
    /**
     * {@link ConstraintLayout} to find child views from when required.
     */
    private ConstraintLayout container;
    /**
     * {@link TextInputEditText} to hold the text that user type in it as his passport number.<br>
     * Used when user is foreign.
     */
    private TextInputEditText passportNumberInput;
    /**
     * {@link TextInputLayout} to set errors on the {@link #nationalIdInput} when the ID is invalid.
     */
    private TextInputLayout nationalIdLayout;
    /**
     * {@link TextInputEditText} to hold the text that user type in it as his nationality ID<br>
     * Used when user is egyptian nationality.
     */
    private TextInputEditText nationalIdInput;
    /**
     * {@link AppCompatSpinner} to hold the issue place of passport or foreign ID.<br>
     * Used when user is foreign.
     */
    private AppCompatSpinner issuePlaceSpinner;
    /**
     * {@link AppCompatSpinner} to hold the user's nationality type.<br>
     * Used when user is foreign.
     */
    private AppCompatSpinner nationalitySpinner;
    /**
     * {@link TextInputEditText} to hold the text that user type in it as his code.
     */
    private TextInputEditText codeInput;
    /**
     * {@link AVLoadingIndicatorView} to show a loading indicator when loading the data and submitting it.
     */
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * {@link AppCompatTextView} to show information about an error if it occurs.
     */
    private AppCompatTextView errorText;
    /**
     * {@link AppCompatTextView} to show an error when form validation failed.
     */
    private AppCompatTextView validationErrorText;
    /**
     * {@link ApplicationDatabase} to get data from it.
     */
    private ApplicationDatabase database;
    /**
     * {@link Region} array to enable the spinners.
     */
    private Region[] regions;

    public UniqueDataFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps the regions array across a rotation while the views are
        // inflated again.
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
        final View view = inflater.inflate(R.layout.fragment_unique_data, container, false);

        // A detached fragment returns the layout with nothing bound or restored and no click
        // listener on the button.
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
            validationErrorText = view.findViewById(R.id.tv_validation_error);
            this.container = view.findViewById(R.id.container);
            passportNumberInput = view.findViewById(R.id.et_passport_number);
            nationalIdLayout = view.findViewById(R.id.layout_national_id);
            nationalIdInput = view.findViewById(R.id.et_national_id);
            codeInput = view.findViewById(R.id.et_code);
            issuePlaceSpinner = view.findViewById(R.id.spinner_issue_place);
            nationalitySpinner = view.findViewById(R.id.spinner_nationality);
            /*
             * Create and setup the proceed button to next step.
             */
            AppCompatButton next = view.findViewById(R.id.next);

            /*
             * Enable and restore the views.
             */
            updateNationalityViews();
            // Order matters: updateNationalityViews loads regions and the spinner adapters, and
            // restoring saved selections needs both.
            restoreSavedValues();

            /*
             * Call the #validateAndSubmit() method to check the data of the page.
             * Proceed to next page if the data is valid.
             */
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap runs the whole check again and moves on only if every step passes.
                    validateAndSubmit();
                }
            });
        }

        return view;
    }

    /**
     * Refresh view data by updating data in the spinners and restore saved values in them.
     */
    public void refreshViews() {
        // Uses the same order as onCreateView, so saved spinner selections are matched against the
        // freshly loaded regions.
        updateNationalityViews();
        restoreSavedValues();
    }

    @SuppressWarnings("ConstantConditions")
    private void updateNationalityViews() {
        // With no stored nationality nothing changes, and every child keeps the visibility it
        // already has.
        if (getContext() != null && database.getCitiesDao().getNationality() != null) {
            String nationality = database.getCitiesDao().getNationality();

            // Children are matched by view tag against the egyptian and foreign tag strings.
            // Children whose tag matches neither keep their visibility in both branches.
            switch (nationality) {
                case "egyptian":
                    /*
                     * Hide foreign fields and show egyptian fields.
                     */
                    for (int i = 0; i < container.getChildCount(); ++i) {
                        View child = container.getChildAt(i);

                        if (child.getTag() != null && child.getTag().equals(getContext().getString(R.string.egyptian_tag))) {
                            child.setVisibility(View.VISIBLE);
                        } else if (child.getTag() != null && child.getTag().equals(getContext().getString(R.string.foreign_tag))) {
                            child.setVisibility(View.GONE);
                        }
                    }
                    break;
                case "foreign":
                    /*
                     * Hide egyptian fields and show foreign fields.
                     */
                    for (int i = 0; i < container.getChildCount(); ++i) {
                        View child = container.getChildAt(i);

                        if (child.getTag() != null && child.getTag().equals(getContext().getString(R.string.egyptian_tag))) {
                            child.setVisibility(View.GONE);
                        } else if (child.getTag() != null && child.getTag().equals(getContext().getString(R.string.foreign_tag))) {
                            child.setVisibility(View.VISIBLE);
                        }
                    }
                    /*
                     * Get cities regions from the parent Activity.
                     */
                    regions = ((ActivityCities) getContext()).getNationalities();
                    /*
                     * Enable app compat spinners to users on data availability.
                     */
                    if (regions != null && regions.length > 0) {
                        String[] regionsNames = new String[regions.length];

                        // Names are built in the same order as regions, so spinner position i
                        // always means regions[i].
                        for (int i = 0; i < regions.length; ++i) {
                            regionsNames[i] = regions[i].getRegionName();
                        }

                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, regionsNames);
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        /*
                         * Update list of data in the two spinners.
                         */
                        issuePlaceSpinner.setAdapter(arrayAdapter);
                        // One adapter is shared by both spinners, so both list the same regions in
                        // the same order.
                        nationalitySpinner.setAdapter(arrayAdapter);
                    }
                    break;
                default:
                    // Any other stored value hides the whole form and shows the error text.
                    showNoDataError();
                    break;
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void restoreSavedValues() {
        /*
         * Restore the passport or national id number from database.
         */
        if (database.getCitiesDao().getNationality() != null && database.getCitiesDao().getIdNumber() != null) {
            if (database.getCitiesDao().getNationality().equals("foreign")) {
                passportNumberInput.setText(database.getCitiesDao().getIdNumber());
            }

            if (database.getCitiesDao().getNationality().equals("egyptian")) {
                nationalIdInput.setText(database.getCitiesDao().getIdNumber());
            }
        }

        /*
         * Restore the issue place id in the issue spinner.
         */
        if (database.getCitiesDao().getIssuePlaceId() != null && regions != null && regions.length > 0) {
            // The loop has no break, so if several regions share the saved ID, the last match is
            // selected. The index is valid because the adapter follows the order of regions.
            for (int i = 0; i < regions.length; ++i) {
                if (regions[i].getRegionID().equals(database.getCitiesDao().getIssuePlaceId())) {
                    issuePlaceSpinner.setSelection(i);
                }
            }
        }

        /*
         * Restore the nationality in the nationality spinner.
         */
        if (database.getCitiesDao().getNationalityId() != null && regions != null && regions.length > 0) {
            for (int i = 0; i < regions.length; ++i) {
                if (regions[i].getRegionID().equals(database.getCitiesDao().getNationalityId())) {
                    nationalitySpinner.setSelection(i);
                }
            }
        }

        /*
         * Restore the user's code.
         */
        if (database.getCitiesDao().getCode() != null) {
            // The code is restored for both nationalities, because its field is checked in either
            // case.
            codeInput.setText(database.getCitiesDao().getCode());
        }

        /*
         * Remove loading indicator after data restoring.
         */
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Every child of container is hidden, tagged or not. refreshViews later shows only tagged
     * children again, so untagged ones stay hidden.
     */
    private void showNoDataError() {
        /*
         * Hide all the other views.
         */
        for (int i = 0; i < container.getChildCount(); ++i) {
            container.getChildAt(i).setVisibility(View.GONE);
        }

        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Cleared again at the start of each validateAndSubmit, so the message reflects only the
     * latest tap.
     */
    private void showValidationError() {
        validationErrorText.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("ConstantConditions")
    private void validateAndSubmit() {
        /*
         * Hide the on screen error message and if the keyboard is visible, hide it.
         */
        validationErrorText.setVisibility(View.GONE);
        // Clearing the inline error first means an ID that is now valid no longer shows the
        // previous error.
        nationalIdLayout.setError(null);
        nationalIdLayout.setErrorEnabled(false);

        if (getContext() != null) {
            PortalViewUtils.hideKeyboard(getContext(), getView());
        }

        /*
         * Check the user's nationality then change page if data is valid.
         */
        switch (database.getCitiesDao().getNationality()) {
            // The same stored nationality that chose the visible fields decides which fields are
            // checked here.
            case "egyptian":
                /*
                 * Check that the national ID field has a valid value.
                 */
                if (InputValidator.isEmpty(nationalIdInput.getText())) {
                    // An empty field shows the general validation message, while a badly formatted
                    // ID gets the inline error below.
                    showValidationError();
                    return;
                } else if (!InputValidator.isValidNationalId(nationalIdInput.getText().toString())) {
                    nationalIdLayout.setErrorEnabled(true);
                    nationalIdLayout.setError(getString(R.string.wrong_nat_id));
                    return;
                }

                /*
                 * Save the national ID number.
                 */
                database.getCitiesDao().setIdNumber(nationalIdInput.getText().toString());
                // The ID is written before the code is checked, so a later failure on the code
                // still leaves this ID stored.
                break;
            case "foreign":
                /*
                 * Check that the passport number field has a value.
                 */
                if (InputValidator.isEmpty(passportNumberInput.getText())) {
                    showValidationError();
                    return;
                }

                /*
                 * Save the passport number, then the issue place and nationality region IDs.
                 */
                database.getCitiesDao().setIdNumber(passportNumberInput.getText().toString());
                /*
                 * Without regions the spinners are empty, so neither can be chosen.
                 */
                if (regions == null || regions.length == 0) {
                    // The passport number has already been saved when this check fails.
                    showValidationError();
                    return;
                }
                // The selected position indexes regions directly, because the shared adapter was
                // built from regions in the same order.
                database.getCitiesDao().setIssuePlaceId(regions[issuePlaceSpinner.getSelectedItemPosition()].getRegionID());
                database.getCitiesDao().setNationalityId(regions[nationalitySpinner.getSelectedItemPosition()].getRegionID());
                break;
            default:
                showNoDataError();
                return;
        }

        /*
         * Check that the code field has a value then proceed to the next page.
         */
        if (InputValidator.isEmpty(codeInput.getText())) {
            // The code is checked last for both nationalities; when it is empty, the identity
            // fields written above stay saved.
            showValidationError();
            return;
        }

        /*
         * Save the user's code.
         */
        database.getCitiesDao().setCode(codeInput.getText().toString());

        /*
         * All data is valid, trigger the next page in the pager.
         */
        if (getContext() != null) {
            ((ActivityCities) getContext()).nextPage();
        }
    }
}
