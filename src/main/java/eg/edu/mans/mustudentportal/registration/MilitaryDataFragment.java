/*
 * Shows the student's military service fields as name/value rows, parsed from the "BasicDataData"
 * argument JSON as BasicDataCredit. onCreateView resolves the database and views, then calls
 * showMilitaryData unless the payload is missing. When all four military fields are empty, a "no
 * data" message is shown instead of the table. The status field may carry two texts joined by "|",
 * and the stored language setting picks which one is displayed.
 */
package eg.edu.mans.mustudentportal.registration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.model.gson.BasicDataCredit;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

import java.util.Arrays;

/**
 * Fragment displays student military data.
 */

public class MilitaryDataFragment extends Fragment {
    /**
     * Application database.
     */

    private ApplicationDatabase database;

    /**
     * Raw JSON from the arguments, parsed into BasicDataCredit when shown.
     */
    private String dataJson;

    private Gson gson = new Gson();

    private ScrollView scrollView;

    private TableLayout tableView;

    private TextView errorView;

    /**
     * Used as the Logger tag and in the content-view event.
     */
    private static final String logTag = "c";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_military_data, container, false);

        // Without a context the layout is returned with no fields set.
        if (getContext() != null) {

            database = ApplicationDatabase.getInstance(getContext().getApplicationContext());
            PortalViewUtils.initCrashlytics(getContext().getApplicationContext());
            PortalViewUtils.logFabricEvent("FabricContentViewEvent", logTag, false, logTag);

            // The views must be found before showError or showMilitaryData can run.
            errorView = view.findViewById(R.id.tv_error);
            scrollView = view.findViewById(R.id.scroll_data);
            tableView = view.findViewById(R.id.table);

            if (getArguments() != null) {

                dataJson = getArguments().getString("BasicDataData");

                Logger.logInfo(logTag, "Data from activity", dataJson);

                // A missing argument key gives null and the generic load error.
                if (dataJson == null) {
                    Logger.logInfo(logTag, "Data is null");
                    showError(getString(R.string.load_data_error));
                } else {
                    showMilitaryData();
                }
            }
        }

        return view;
    }

    /**
     * Shows error message.
     *
     * @param message error message.
     */

    private void showError(String message) {
        scrollView.setVisibility(View.GONE);
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showMilitaryData() {
        // Parsed before the lifecycle check, so bad JSON fails even for a fragment that is being
        // removed.
        final BasicDataCredit data = gson.fromJson(dataJson, BasicDataCredit.class);
        if (!isFragmentInactive()) {
            // The no-data message appears only when all four fields are empty strings; if any one
            // holds text, the table is built and the empty ones show as blank rows.
            if (data.getMilitaryStatus().isEmpty() && data.getMilitaryCode().isEmpty() &&
                    data.getMilitaryDate().isEmpty() && data.getMilitaryNum().isEmpty())
                showError(getString(R.string.no_data));
            else {
                tableView.removeAllViews();

                Logger.logInfo(logTag, "Military status before split", data.getMilitaryStatus());
                // Status holds the Arabic and English texts separated by "|"
                final String[] parts = data.getMilitaryStatus().split("\\|");
                // Arrays.toString makes the split result readable in the log, for example [X, Y].
                Logger.logInfo(logTag, "Military status parts after split", Arrays.toString(parts));

                // String.split drops trailing empty strings, so "X|Y" gives [X, Y] and "X" gives
                // [X]. A bare "|" gives an empty array and falls to the else branch, where the raw
                // "|" is shown.
                if (parts.length > 0) {
                    // For "ar" the first part is shown: "X|Y" displays X.
                    if (database.getSettingsDao().getLanguage().equals("ar"))
                        tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                                getString(R.string.military_status), parts[0]));
                    else if (database.getSettingsDao().getLanguage().equals("en")) {
                        // For "en", "X|Y" displays Y, while a status with no separator such as "X"
                        // falls back to X. Any other language adds no status row at all.
                        if (parts.length > 1)
                            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(),
                                    database, getString(R.string.military_status), parts[1]));
                        else
                            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(),
                                    database, getString(R.string.military_status), parts[0]));
                    }
                } else {
                    tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                            getString(R.string.military_status), data.getMilitaryStatus()));
                }

                // These three fields are shown unsplit, whatever the language.
                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.military_code), data.getMilitaryCode()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.military_date), data.getMilitaryDate()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.military_num), data.getMilitaryNum()));


                // Hiding the error text first clears any earlier no-data or load error.
                errorView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Checks if the fragment is inactive.
     *
     * @return true if the fragment is inactive.
     */

    private boolean isFragmentInactive() {
        // True if any lifecycle check fails, and the null check short-circuits before
        // getActivity().isFinishing().
        return getActivity() == null || getActivity().isFinishing() || isRemoving() ||
                isDetached() || !isAdded();
    }
}
