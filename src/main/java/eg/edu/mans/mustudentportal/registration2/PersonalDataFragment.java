/*
 * Collects a student's personal details on one registration page hosted by ActivityCities and
 * saves them through the cities DAO. onCreateView binds the views, then applyNationality shows the
 * Egyptian or foreign fields and loads the host's regions into the birth-location spinner, and
 * fillFromDatabase restores saved answers; this order matters because restoring the spinner
 * selection needs regions. The living place is picked in ActivityLevelsDialog, and
 * LocationReceiver, registered while the view exists, keeps it in locationValue as an id and a
 * label joined by a pipe. submit validates the fields, writes them to the DAO and asks the host
 * for the next page.
 */
package eg.edu.mans.mustudentportal.registration2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.activities.ActivityCities;
import eg.edu.mans.mustudentportal.activities.ActivityLevelsDialog;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.model.gson.cities.Region;
import eg.edu.mans.mustudentportal.utils.DatePickerFragment;
import eg.edu.mans.mustudentportal.utils.InputValidator;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

public class PersonalDataFragment extends Fragment {

    /**
     * Used both as the log tag and as the content-view event name.
     */
    private static final String TAG = "f";

    private AVLoadingIndicatorView loadingIndicator;
    private AppCompatTextView errorText;
    private AppCompatTextView validationErrorText;
    private AppCompatTextView livingPlaceText;

    private ConstraintLayout container;

    private TextInputLayout nameLayout;
    private TextInputEditText nameInput;
    private TextInputEditText birthDateInput;
    private TextInputEditText addressInput;
    private AppCompatSpinner birthLocationSpinner;

    private RadioGroup genderGroup;
    private RadioGroup religionGroup;
    
    private AppCompatRadioButton maleButton;
    private AppCompatRadioButton femaleButton;
    private AppCompatRadioButton muslimButton;
    private AppCompatRadioButton christianButton;
    private AppCompatCheckBox familyOutsideCheckBox;

    private BroadcastReceiver locationReceiver;

    private Gson gson = new Gson();

    private ApplicationDatabase database;

    /**
     * Index-aligned with the spinner entries: entry i shows regions[i], which lets submit map a
     * spinner position back to a region id. It is set only in the Egyptian branch of
     * applyNationality.
     */
    private Region[] regions;

    /**
     * Holds "id|label" once a living place is known; the empty string means none has been chosen,
     * and submit checks for exactly that.
     */
    private String locationValue = "";

    public PersonalDataFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance and these fields across configuration changes; onCreateView
        // still runs again and rebinds every view field.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_cities_personal_data, container, false);

        // Without a context none of the views are bound or wired, and the inflated layout is
        // returned as is.
        if (getContext() != null) {

            database = ApplicationDatabase.getInstance(getContext().getApplicationContext());

            PortalViewUtils.initCrashlytics(getContext().getApplicationContext());
            PortalViewUtils.logFabricEvent("FabricContentViewEvent", TAG, false, TAG);

            loadingIndicator = view.findViewById(R.id.loading);
            errorText = view.findViewById(R.id.tv_error);
            validationErrorText = view.findViewById(R.id.tv_validation_error);
            livingPlaceText = view.findViewById(R.id.tv_living_place);

            this.container = view.findViewById(R.id.container);
            nameLayout = view.findViewById(R.id.layout_name);
            nameInput = view.findViewById(R.id.et_name);
            birthDateInput = view.findViewById(R.id.et_birth_date);
            addressInput = view.findViewById(R.id.et_address);
            birthLocationSpinner = view.findViewById(R.id.spinner_birth_location);

            genderGroup = view.findViewById(R.id.rg_gender);
            religionGroup = view.findViewById(R.id.rg_religion);

            maleButton = view.findViewById(R.id.male);
            femaleButton = view.findViewById(R.id.female);
            muslimButton = view.findViewById(R.id.muslim);
            christianButton = view.findViewById(R.id.cristian);

            CardView livingPlaceCard = view.findViewById(R.id.card_living_place);
            familyOutsideCheckBox = view.findViewById(R.id.family_outside);

            AppCompatButton next = view.findViewById(R.id.next);

            // Must come before fillFromDatabase, which reads regions to restore the birth-location
            // selection.
            applyNationality();

            fillFromDatabase();

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });

            birthDateInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFragment datePickerFragment =
                            DatePickerFragment.newInstance(birthDateInput.getId());

                    // The fragment manager is null when the fragment is not attached; in that case
                    // the tap does nothing.
                    if (getFragmentManager() != null) {
                        datePickerFragment.show(getFragmentManager(), "datePickerBirthDate");
                    }
                }
            });

            livingPlaceCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openLivingPlaceDialog();
                }
            });

            // Paired with the unregister call in onDestroyView, so each created view has its own
            // registration.
            locationReceiver = new LocationReceiver();

            IntentFilter intentFilter = new IntentFilter("eg.edu.mans.mustudentportal.LEVELS_BROADCAST_ACTION");
            intentFilter.addAction("eg.edu.mans.mustudentportal.LEVELS_BROADCAST_ACTION");

            // Registered on the local broadcast manager, so only broadcasts sent inside this app
            // reach LocationReceiver.
            LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(locationReceiver, intentFilter);
        }

        return view;
    }

    @Override
    public void onDestroyView() {

        // The guard skips unregistering when onCreateView never got a context and so never
        // registered.
        if (locationReceiver != null && getContext() != null) {

            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(locationReceiver);

            Logger.logInfo(TAG, "Broadcast unregistered");
        }

        super.onDestroyView();
    }

    /**
     * Re-runs the same two steps in the same order as onCreateView, so a changed stored
     * nationality takes effect without recreating the view.
     */
    public void refresh() {

        applyNationality();

        fillFromDatabase();
    }

    /**
     * Toggles only the direct children of container that carry the Egyptian or foreign tag;
     * untagged children keep their visibility. Any stored nationality other than the two known
     * strings hides the whole form through showError.
     */
    private void applyNationality() {

        if (getContext() != null) {

            //Check now from database
            switch (database.getCitiesDao().getNationality()) {

                case "egyptian":

                    for (int i = 0; i < container.getChildCount(); i++) {

                        View v = container.getChildAt(i);

                        if (v.getTag() != null && v.getTag().equals(getContext().getString(R.string.egyptian_tag))) {

                            v.setVisibility(View.VISIBLE);

                        } else if (v.getTag() != null && v.getTag().equals(getContext().getString(R.string.foreign_tag))) {

                            v.setVisibility(View.GONE);
                        }
                    }

                    // Get regions from main activity
                    regions = ((ActivityCities) getContext()).getGovernorates();

                    // When the host gives no regions, the spinner keeps whatever adapter it had
                    // and regions stays null or empty, which later blocks submit for Egyptians.
                    if (regions != null && regions.length > 0) {

                        String[] spinnerStrings = new String[regions.length];

                        // Filling the labels in region order is what keeps spinner position i tied
                        // to regions[i].
                        for (int i = 0; i < regions.length; i++) {
                            
                            spinnerStrings[i] = regions[i].getRegionName();
                        }

                        //Fill with data
                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, spinnerStrings);
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        birthLocationSpinner.setAdapter(spinnerAdapter);
                    }

                    break;

                case "foreign":

                    for (int i = 0; i < container.getChildCount(); i++) {

                        View v = container.getChildAt(i);

                        if (v.getTag() != null && v.getTag().equals(getContext().getString(R.string.egyptian_tag))) {

                            v.setVisibility(View.GONE);

                        } else if (v.getTag() != null && v.getTag().equals(getContext().getString(R.string.foreign_tag))) {

                            v.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                default:
                    showError();
            }
        }
    }

    /**
     * Each stored value is applied only when present, so missing answers leave the widgets at
     * their defaults. Gender and religion strings other than the known ones leave both buttons
     * unchecked.
     */
    private void fillFromDatabase() {

        if (database.getCitiesDao().getName() != null) {

            nameInput.setText(database.getCitiesDao().getName());
        }

        // The birth date is restored only for Egyptian students.
        if (database.getCitiesDao().getNationality().equals("egyptian")) {

            if (database.getCitiesDao().getBirthDate() != null) {

                birthDateInput.setText(database.getCitiesDao().getBirthDate());
            }
        }

        if (database.getCitiesDao().getBirthLocation() != null) {

            if (regions != null && regions.length > 0) {

                // Finds the region whose id matches the stored one; for example, a stored id equal
                // to regions[2].getRegionID() selects spinner entry 2. The loop does not stop
                // early, so with duplicate ids the last match wins, and with no match the
                // selection is left unchanged.
                for (int i = 0; i < regions.length; i++) {

                    if (regions[i].getRegionID().equals(database.getCitiesDao().getBirthLocation())) {

                        birthLocationSpinner.setSelection(i);
                    }
                }
            }
        }

        String genderString = database.getCitiesDao().getGender();
        Logger.logWarning(TAG, "Gender", genderString);
        if (genderString != null) {

            if (genderString.equals("male")) {

                maleButton.setChecked(true);

            } else if (genderString.equals("female")) {

                femaleButton.setChecked(true);
            }
        }

        String religionString = database.getCitiesDao().getReligion();
        Logger.logWarning(TAG, "ReligionString", religionString);
        if (religionString != null) {

            if (religionString.equals("muslim")) {

                muslimButton.setChecked(true);

            } else if (religionString.equals("cristian")) {

                christianButton.setChecked(true);
            }
        }

        if (database.getCitiesDao().getLivingPlace() != null && !database.getCitiesDao().getLivingPlace().isEmpty()) {

            // Only a pipe-joined value is restored: "7|Label" sets locationValue to the whole
            // string and shows "Label". A value without a pipe leaves locationValue as it was, so
            // submit still requires a choice.
            if (database.getCitiesDao().getLivingPlace().contains("|")) {

                locationValue = database.getCitiesDao().getLivingPlace();

                livingPlaceText.setText(locationValue.split("\\|")[1]);
            }
        }

        if (database.getCitiesDao().getAddress() != null) {

            addressInput.setText(database.getCitiesDao().getAddress());
        }

        if (database.getCitiesDao().getNationality() != null
                && database.getCitiesDao().getNationality().equals("egyptian")) {

            // This only checks the box; a false stored value leaves the box as it is.
            if (database.getCitiesDao().isFamilyOutside())
                familyOutsideCheckBox.setChecked(true);
        }

        // The indicator is hidden only after all stored values have been applied.
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Hides every direct child of container, then shows errorText.
     */
    private void showError() {

        for (int i = 0; i < container.getChildCount(); i++) {

            View v = container.getChildAt(i);

            v.setVisibility(View.GONE);
        }

        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * The message stays visible until the next submit hides it again.
     */
    private void showValidationError() {

        validationErrorText.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the dialog activity with the host's address regions serialized as JSON and a type of
     * 0. The choice does not come back through this call; locationValue changes only when
     * LocationReceiver handles a broadcast.
     */
    private void openLivingPlaceDialog() {

        if (getContext() != null) {

            Intent intent = new Intent(getContext(), ActivityLevelsDialog.class);
            intent.putExtra("Title", getContext().getString(R.string.living_place_title));
            intent.putExtra("FirstSpinnerData",
                    gson.toJson(((ActivityCities) getContext()).getAddressRegions()));
            intent.putExtra("Type", 0);
            intent.putExtra("DefaultSelection",
                    "\u0645\u0635\u0631");

            startActivity(intent);
        }
    }

    /**
     * Checks run in order and stop at the first failure, and each field that passes is written to
     * the DAO right away. For example, a valid name and birth date with no gender saves those two
     * and stays on the page. For Egyptians, the birth location is regions[spinner position], so
     * regions must be loaded and aligned with the spinner; without them the page stays. The address is saved even when empty.
     * Only when every check passes does the host move to the next page.
     */
    private void submit() {

        // Remove previous errors messages
        validationErrorText.setVisibility(View.GONE);

        // Clears the inline name error from the previous attempt before the name is checked again.
        nameLayout.setError(null);
        nameLayout.setErrorEnabled(false);

        //Close keyboard
        if (getContext() != null) {
            PortalViewUtils.hideKeyboard(getContext(), getView());
        }

        //Name
        if (InputValidator.isEmpty(nameInput.getText())) {

            showValidationError();
            return;

        } else {

            // A non-empty name that fails the Arabic-text check gets an inline error on its own
            // field instead of the shared validation message.
            if (InputValidator.isArabicText(nameInput.getText().toString())) {

                database.getCitiesDao().setName(nameInput.getText().toString());

            } else {

                nameLayout.setErrorEnabled(true);
                nameLayout.setError(getString(R.string.wrong_arabic_name));

                return;
            }
        }

        //DoB
        if (InputValidator.isEmpty(birthDateInput.getText())) {

            showValidationError();
            return;

        } else {

            // The birth date is stored exactly as the field shows it, in the text the date picker
            // put there.
            database.getCitiesDao().setBirthDate(birthDateInput.getText().toString());
        }

        //Gender
        if (genderGroup.getCheckedRadioButtonId() == maleButton.getId()) {

            database.getCitiesDao().setGender("male");

        } else if (genderGroup.getCheckedRadioButtonId() == femaleButton.getId()) {

            database.getCitiesDao().setGender("female");

        } else {

            showValidationError();
            return;
        }

        //Religion
        if (religionGroup.getCheckedRadioButtonId() == muslimButton.getId()) {

            database.getCitiesDao().setReligion("muslim");

        } else if (religionGroup.getCheckedRadioButtonId() == christianButton.getId()) {

            database.getCitiesDao().setReligion("cristian");

        } else {

            showValidationError();
            return;
        }

        //Living place
        if (locationValue.isEmpty()) {

            showValidationError();
            return;

        } else {

            // The whole "id|label" string is stored, which is the format fillFromDatabase splits
            // again to show the label.
            database.getCitiesDao().setLivingPlace(locationValue);
        }

        //Birth Location (if Egyptian)
        if (database.getCitiesDao().getNationality().equals("egyptian")) {

            // Without governorates the spinner is empty, so no birth location can be chosen.
            if (regions == null || regions.length == 0) {

                showValidationError();
                return;
            }

            // Get the id of region
            database.getCitiesDao().setBirthLocation(regions[birthLocationSpinner.getSelectedItemPosition()].getRegionID());

            // The family-outside flag is saved only for Egyptian students, matching the restore in
            // fillFromDatabase.
            database.getCitiesDao().setFamilyOutside(familyOutsideCheckBox.isChecked());
        }

        //Address
        database.getCitiesDao().setAddress(addressInput.getText().toString());

        //Proceed to next fragment
        if (getContext() != null) {

            ((ActivityCities) getContext()).nextPage();
        }
    }

    /**
     * As an inner class, it writes straight into the enclosing fragment's locationValue and label.
     * Both the id and the label extras must be present; otherwise nothing changes. For example,
     * LocationId "7" and LocationString "X" give locationValue "7|X". Nothing is written to the
     * DAO until submit runs.
     */
    public class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.logInfo(TAG, "Received broadcast");

            if (intent != null) {

                Logger.logInfo(TAG, "Intent available");

                if (intent.getStringExtra("LocationId") != null
                        && intent.getStringExtra("LocationString") != null) {

                    Logger.logWarning(TAG, "Location id",
                            intent.getStringExtra("LocationId"));
                    Logger.logWarning(TAG, "Location text",
                            intent.getStringExtra("LocationString"));

                    locationValue = intent.getStringExtra("LocationId")
                            + "|" + intent.getStringExtra("LocationString");

                    livingPlaceText.setText(intent.getStringExtra("LocationString"));
                }
            } else {

                Logger.logDebug(TAG, "Intent is null");
            }
        }
    }
}
