/*
 * First registration page: the student picks a type (old or new) and a nationality (Egyptian or
 * foreign), which are stored in the cities DAO as the strings "old"/"new" and
 * "egyptian"/"foreign". onCreateView binds the radio buttons and restores earlier choices from the
 * DAO before it wires the start button. submit checks type, then nationality, writing each one as
 * it passes, and asks ActivityCities for the next page only when both are set.
 * PersonalDataFragment switches on the nationality string saved here.
 */
package eg.edu.mans.mustudentportal.registration2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.activities.ActivityCities;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

public class StudentTypeFragment extends Fragment {

    private static final String TAG = "h";

    private RadioGroup typeGroup;
    private RadioGroup nationalityGroup;

    private AppCompatRadioButton oldStudentsButton;
    private AppCompatRadioButton newStudentsButton;
    private AppCompatRadioButton egyptianButton;
    private AppCompatRadioButton foreignButton;

    private AppCompatTextView errorText;

    private ApplicationDatabase database;

    public StudentTypeFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the database reference and other fields across configuration changes; the views
        // are rebound in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_type, container, false);

        if (getContext() != null) {

            database = ApplicationDatabase.getInstance(getContext().getApplicationContext());

            PortalViewUtils.initCrashlytics(getContext().getApplicationContext());
            PortalViewUtils.logFabricEvent("FabricContentViewEvent", TAG, false, TAG);

            typeGroup = view.findViewById(R.id.student_type);
            nationalityGroup = view.findViewById(R.id.student_nationality);

            oldStudentsButton = view.findViewById(R.id.old_students);
            newStudentsButton = view.findViewById(R.id.new_students);
            egyptianButton = view.findViewById(R.id.egyptian);
            foreignButton = view.findViewById(R.id.foreign);

            AppCompatButton start = view.findViewById(R.id.start_apply);

            errorText = view.findViewById(R.id.tv_error);

            // Restoring before the click listener is set means a returning student sees their
            // earlier answers already checked.
            restoreSelections();

            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });
        }

        return view;
    }

    /**
     * A null value, or a string other than the two known ones, leaves both buttons in that group
     * unchecked.
     */
    private void restoreSelections() {

        String oldNewString = database.getCitiesDao().getStudentType();
        Logger.logWarning(TAG, "Old/New", oldNewString);
        if (oldNewString != null) {

            if (oldNewString.equals("old")) {

                oldStudentsButton.setChecked(true);

            } else if (oldNewString.equals("new")) {

                newStudentsButton.setChecked(true);
            }
        }

        String egyptianForeignString = database.getCitiesDao().getNationality();
        Logger.logWarning(TAG, "Egyptian/Foreign", egyptianForeignString);
        if (egyptianForeignString != null) {

            if (egyptianForeignString.equals("egyptian")) {

                egyptianButton.setChecked(true);

            } else if (egyptianForeignString.equals("foreign")) {

                foreignButton.setChecked(true);
            }
        }
    }

    /**
     * Stops at the first missing choice. If a type is chosen but no nationality, the type is
     * already saved and only the error is shown.
     */
    private void submit() {

        errorText.setVisibility(View.GONE);

        //HIDE KEYBOARD
        if (getContext() != null) {

            PortalViewUtils.hideKeyboard(getContext(), getView());
        }

        // Old or New?
        if (typeGroup.getCheckedRadioButtonId() == oldStudentsButton.getId() ) {

            database.getCitiesDao().setStudentType("old");

        } else if (typeGroup.getCheckedRadioButtonId() == newStudentsButton.getId()) {

            database.getCitiesDao().setStudentType("new");

        } else {

            // Both missing choices show the same shared error text, which the next submit hides
            // first.
            showError();

            return;
        }

        // Egyptian or Foreign?
        if (nationalityGroup.getCheckedRadioButtonId() == egyptianButton.getId() ) {

            database.getCitiesDao().setNationality("egyptian");

        } else if (nationalityGroup.getCheckedRadioButtonId() == foreignButton.getId()) {

            database.getCitiesDao().setNationality("foreign");

        } else {

            showError();

            return;
        }

        //Proceed to next fragment
        if (getContext() != null) {

            ((ActivityCities) getContext()).nextPage();
        }
    }

    private void showError() {

        errorText.setVisibility(View.VISIBLE);
    }
}
