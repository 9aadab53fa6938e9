/*
 * Shows a date picker whose chosen day is written into a text field of the hosting activity.
 * newInstance stores the target view ID in the arguments, and onCreate reads it back.
 * onCreateDialog opens the picker on today with no later date allowed, and onStart recolours its
 * buttons. onDateSet then formats the pick into the field.
 */
package eg.edu.mans.mustudentportal.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.widget.DatePicker;

import eg.edu.mans.mustudentportal.R;

import java.util.Calendar;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private int targetViewId;

    /**
     * The ID travels in the fragment arguments so it is still there when the system recreates the
     * fragment and calls onCreate again.
     */
    public static DatePickerFragment newInstance(int viewToChange) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("id", viewToChange);
        fragment.setArguments(args);
        return fragment;
    }

    public DatePickerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the bare constructor has no arguments, which leaves targetViewId at
        // 0.
        if (getArguments() != null) {
            targetViewId = getArguments().getInt("id");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, this, year, month, day);
        // The maximum is the current instant, so no future day can be chosen.
        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Dialog buttons exist only after the dialog is shown, which happens in super.onStart, so
        // the tint cannot be applied in onCreateDialog.
        if (getContext() != null) {
            ((DatePickerDialog) getDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            ((DatePickerDialog) getDialog()).getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            ((DatePickerDialog) getDialog()).getButton(DatePickerDialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (getActivity() != null) {
            TextInputEditText input = getActivity().findViewById(targetViewId);
            // DatePicker months are zero-based, hence month + 1: dayOfMonth 5 with month 2 and
            // year y gives "5/3/y". Locale.ENGLISH keeps the digits Western whatever the device
            // locale.
            input.setText(String.format(Locale.ENGLISH, "%d/%d/%d", dayOfMonth, month + 1, year));
        }
    }
}
