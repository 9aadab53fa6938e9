/*
 * Collects the student's email, phone and mobile for one step of a paged registration flow hosted
 * by ActivityCities, prefilling the fields from the cities DAO of ApplicationDatabase. The next
 * button runs submit, which checks the fields in a fixed order and writes each accepted value to
 * the DAO as it goes. Only when every check passes does it ask the host activity for the next
 * page. database is assigned in onCreateView before loadSavedData and the click listener use it,
 * so both depend on a view created with a context attached.
 */
package eg.edu.mans.mustudentportal.registration2;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.activities.ActivityCities;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.utils.InputValidator;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

public class ContactDataFragment extends Fragment {

    private static final String TAG = "c";
   //UiElements
    private AppCompatTextView validationError;
    /**
     * Only email and mobile get inline errors on their layouts; a bad phone number falls back to
     * the shared validationError text.
     */
    private TextInputLayout emailLayout, mobileLayout;
    private TextInputEditText emailInput, phoneInput, mobileInput;
    private ApplicationDatabase database;


    public ContactDataFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as database survive,
        // while onCreateView still runs again and re-binds every view field to the new layout.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cities_contact_data, container, false);
        // Without a context nothing is bound and the next button gets no listener, so the returned
        // layout cannot move the flow on.
        if (getContext() != null) {
            database = ApplicationDatabase.getInstance(getContext().getApplicationContext());
            PortalViewUtils.initCrashlytics(getContext().getApplicationContext());
            PortalViewUtils.logFabricEvent("FabricContentViewEvent", TAG, false, TAG);

             validationError = root.findViewById(R.id.tv_validation_error);

            emailLayout = root.findViewById(R.id.layout_email);
            mobileLayout = root.findViewById(R.id.layout_mobile);
            emailInput = root.findViewById(R.id.et_email);
            phoneInput = root.findViewById(R.id.et_phone);
            mobileInput = root.findViewById(R.id.et_mobile);
            AppCompatButton nextButton = root.findViewById(R.id.next);

            // Runs after the inputs are bound; each non-null DAO value replaces what the layout
            // shows, and a null value leaves that field as inflated.
            loadSavedData();

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });
        }

        return root;
    }

    /**
     * Each getter is read twice, once for the null test and once for the value; an empty string
     * stored by submit is not null, so it sets the field to empty text.
     */
    private void loadSavedData() {
        if (database.getCitiesDao().getEmail() != null)
            emailInput.setText(database.getCitiesDao().getEmail());
        if (database.getCitiesDao().getPhone() != null)
            phoneInput.setText(database.getCitiesDao().getPhone());
        if (database.getCitiesDao().getMobile() != null)
            mobileInput.setText(database.getCitiesDao().getMobile());
    }

    private void showValidationError() {
        validationError.setVisibility(View.VISIBLE);
    }

    /**
     * Clears every earlier error first so no stale message survives. Email is checked and stored
     * before phone and mobile are looked at, so a later failure still leaves the new email in the
     * DAO. Example: a valid email, empty phone and valid mobile store the email, store "" as
     * phone, store the mobile and move on.
     */
    private void submit() {
        validationError.setVisibility(View.GONE);
        emailLayout.setError(null);
        emailLayout.setErrorEnabled(false);
        mobileLayout.setError(null);
        mobileLayout.setErrorEnabled(false);
        if (getContext() != null) {
            PortalViewUtils.hideKeyboard(getContext(), getView());
        }
        // An empty email shows only the generic error and stores nothing.
        if (InputValidator.isEmpty(emailInput.getText())) {
            showValidationError();
        } else if (!InputValidator.isValidEmail(emailInput.getText().toString())) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getString(R.string.wrong_email));
        } else {
            database.getCitiesDao().setEmail(emailInput.getText().toString());
            // At least one of phone and mobile is required; with both empty only the email has
            // been stored.
            if (InputValidator.isEmpty(phoneInput.getText()) && InputValidator.isEmpty(mobileInput.getText())) {
                showValidationError();
            } else {
                if (!InputValidator.isEmpty(phoneInput.getText())) {
                    // A bad phone ends submit with the generic error before the mobile is checked
                    // or stored.
                    if (!InputValidator.isValidPhoneNumber(phoneInput.getText().toString())) {
                        showValidationError();
                        return;
                    } else {
                        database.getCitiesDao().setPhone(phoneInput.getText().toString());
                    }
                } else {
                    // A cleared field clears the stored number too.
                    database.getCitiesDao().setPhone("");
                }
                if (!InputValidator.isEmpty(mobileInput.getText())) {
                    // The mobile must pass the Egyptian mobile check; when it fails, the phone may
                    // already have been written above.
                    if (!InputValidator.isEgyptianMobile(mobileInput.getText().toString())) {
                        mobileLayout.setErrorEnabled(true);
                        mobileLayout.setError(getString(R.string.wrong_mobile));
                        return;
                    } else {
                        database.getCitiesDao().setMobile(mobileInput.getText().toString());
                    }
                } else {
                    database.getCitiesDao().setMobile("");
                }

                // The cast expects the host activity to be ActivityCities; any other host throws
                // ClassCastException here.
                if (getContext() != null) {
                    ((ActivityCities) getContext()).nextPage();

                }
            }
        }

    }

}
