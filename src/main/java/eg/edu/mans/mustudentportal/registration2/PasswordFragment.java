/*
 * Collects a password and its confirmation for the ActivityCities registration flow. When they
 * match, it hands the password to the host through nextPageWithData rather than storing it.
 * Between calls it keeps nothing beyond the bound views.
 */
package eg.edu.mans.mustudentportal.registration2;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.activities.ActivityCities;
import eg.edu.mans.mustudentportal.utils.InputValidator;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

public class PasswordFragment extends Fragment {

    private static final String TAG = "e";
    //UI Elements
    private AppCompatTextView validationError;
    private TextInputEditText passwordInput, confirmPasswordInput;

    public PasswordFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("FragmentPasswordCreate ", "in");

        // Keeps this instance across configuration changes; onCreateView still re-binds both
        // inputs and the error text each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("FragmentPasswordCreate ", "in");

        View root = inflater.inflate(R.layout.fragment_password, container, false);
        // Without a context the next button has no listener, so this step cannot proceed.
        if (getContext() != null) {
            PortalViewUtils.initCrashlytics(getContext().getApplicationContext());
            PortalViewUtils.logFabricEvent("FabricContentViewEvent", TAG, false, TAG);

            validationError = root.findViewById(R.id.tv_validation_error);

            passwordInput = root.findViewById(R.id.et_password);
            confirmPasswordInput = root.findViewById(R.id.et_confirm_password);

            AppCompatButton nextButton = root.findViewById(R.id.next);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validatePasswords();
                }
            });

        }

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void showValidationError() {
        validationError.setVisibility(View.VISIBLE);
    }

    /**
     * Both fields must be non-empty and equal by exact, case-sensitive String.equals. If either is
     * empty the method returns with validationError still hidden, since it was cleared above; only
     * a mismatch shows it. Example: "abc1" and "ABC1" differ and show the error.
     */
    private void validatePasswords() {
        validationError.setVisibility(View.GONE);
        if (getContext() != null) {
            PortalViewUtils.hideKeyboard(getContext(), getView());
        }
        if (!InputValidator.isEmpty(passwordInput.getText()) && !InputValidator.isEmpty(confirmPasswordInput.getText())) {
            if (passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                if (getContext() != null) {
                    ((ActivityCities) getContext()).nextPageWithData(passwordInput.getText().toString());

                }
            } else {
                showValidationError();
            }
        }


    }

}
