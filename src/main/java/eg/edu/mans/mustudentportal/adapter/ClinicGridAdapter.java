/*
 * Shows clinics as square text tiles in a grid, alternating two color pairs by position. Each
 * tile's text is the clinic's found name, reduced to its Arabic or English part by
 * selectLocalizedPart. That method reads the current language from the settings table of the given
 * database on every call. The clinic list is kept by reference, so getCount reflects whatever the
 * caller's list holds when the grid asks.
 */
package eg.edu.mans.mustudentportal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.model.gson.hospitals.Clinics;
import eg.edu.mans.mustudentportal.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class ClinicGridAdapter extends BaseAdapter {

    private static final String logTag = ClinicGridAdapter.class.getSimpleName();

    private Context context;

    private ArrayList<Clinics.Clinic> clinics;

    /**
     * Index 0 is used for even positions and index 1 for odd ones, paired with the same index in
     * textColors so the text contrasts with its background.
     */
    private Integer[] backgroundColors = {Color.rgb(50, 161, 189), Color.WHITE};

    private Integer[] textColors = {Color.WHITE, Color.rgb(20, 33, 64)};

    private ApplicationDatabase database;

    public ClinicGridAdapter(Context context, ArrayList<Clinics.Clinic> clinics, ApplicationDatabase database) {
        this.context = context;
        this.clinics = clinics;
        this.database = database;
    }

    @Override
    public int getCount() {
        return clinics.size();
    }

    @Override
    public Object getItem(int position) {
        // Tiles carry no item object; getView reads the clinic straight from the list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppCompatTextView textView;
        // Size, padding, gravity and text size are set only when a new view is built; text and
        // colors are set for this position on a reused view too.
        if (convertView == null) {
            textView = new AppCompatTextView(context);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams((int)
                    context.getResources().getDimension(R.dimen.grid_item),
                    (int) context.getResources().getDimension(R.dimen.grid_item));
            textView.setLayoutParams(params);
            textView.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                    (int) context.getResources().getDimension(R.dimen.notes_padding),
                    (int) context.getResources().getDimension(R.dimen.notes_padding),
                    (int) context.getResources().getDimension(R.dimen.notes_padding));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                    .getDimension(R.dimen.login_header_text));
        } else {
            textView = (AppCompatTextView) convertView;
        }
        textView.setText(selectLocalizedPart(clinics.get(position).getFoundName()));
        // Position 0 gets the blue background with white text, position 1 white with dark text,
        // and position 2 blue again. Colors are set here on every call, so a reused tile never
        // keeps the colors of the position it showed before.
        if (position % 2 == 0) {
            textView.setBackgroundColor(backgroundColors[0]);
            textView.setTextColor(textColors[0]);
        } else {
            textView.setBackgroundColor(backgroundColors[1]);
            textView.setTextColor(textColors[1]);
        }
        return textView;
    }

    /**
     * selects the appropriate localized part of the clinic name
     *
     * @param clinicName full clinic name formatted as [name_ar]'|'[name_en]
     * @return localized part if format is true, else the name as it
     */
    private String selectLocalizedPart(String clinicName) {
        Logger.logWarning(logTag, "Clinic name before split", clinicName);
        // A name with no '|' is returned as it is.
        if (clinicName.contains("|")) {
            // split takes a regular expression, so the bar is escaped; "X|Y" gives ["X", "Y"].
            // String.split drops trailing empty parts, so "X|" gives only ["X"] and a name that is
            // just "|" gives an empty array.
            String[] names = clinicName.split("\\|");
            Logger.logWarning(logTag, "Clinic name parts after split", Arrays.toString(names));
            // An empty array, as from a name of only "|", returns the whole name.
            if (names.length > 0) {
                // With "ar" the first part is returned. With "en" the second is returned, or the
                // first when there is no second. Any other language value leaves the switch and
                // reaches the final return.
                switch (database.getSettingsDao().getLanguage()) {
                    case "ar":
                        return names[0];
                    case "en":
                        if (names.length > 1)
                            return names[1];
                        else {
                            return names[0];
                        }
                }
            } else {
                return clinicName;
            }
        } else {
            return clinicName;
        }
        // Reached only when the stored language is neither "ar" nor "en", so the whole unsplit
        // name is shown.
        return clinicName;
    }
}
