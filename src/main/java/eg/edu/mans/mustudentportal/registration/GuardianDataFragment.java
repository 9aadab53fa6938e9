/*
 * Shows the student's guardian details as name/value rows, parsed from the "BasicDataData"
 * argument JSON as BasicDataAcademic, whatever the stored login type. onCreateView resolves the
 * database and views, then calls showGuardianData unless the payload is missing. The guardian
 * message in the parsed data decides the outcome. When it is empty, the table is rebuilt with
 * eleven rows and the scroll view is shown. When it holds text, that text is shown as an error
 * instead.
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
import eg.edu.mans.mustudentportal.model.gson.BasicDataAcademic;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

/**
 * Fragment displays student guardian data.
 */

public class GuardianDataFragment extends Fragment {
    /**
     * Application database.
     */

    private ApplicationDatabase database;

    /**
     * Raw JSON from the arguments, parsed in showGuardianData.
     */
    private String dataJson;

    private Gson gson = new Gson();

    /**
     * Only one of scrollView and errorView is visible after any show call.
     */
    private ScrollView scrollView;

    private TableLayout tableView;

    private TextView errorView;

    /**
     * Used as the Logger tag and in the content-view event.
     */
    private static final String logTag = "b";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guardian_data, container, false);

        // Without a context no fields are set, and the bare layout is returned.
        if (getContext() != null) {

            database = ApplicationDatabase.getInstance(getContext().getApplicationContext());
            PortalViewUtils.initCrashlytics(getContext().getApplicationContext());
            PortalViewUtils.logFabricEvent("FabricContentViewEvent", logTag, false, logTag);

            // The views are looked up before any show or error call, because those methods
            // dereference them.
            errorView = view.findViewById(R.id.tv_error);
            scrollView = view.findViewById(R.id.scroll_data);
            tableView = view.findViewById(R.id.table);

            // Missing arguments leave the layout in its default state.
            if (getArguments() != null) {

                dataJson = getArguments().getString("BasicDataData");

                Logger.logInfo(logTag, "Data from activity", dataJson);

                // An absent "BasicDataData" key yields null and shows the generic load error.
                if (dataJson == null) {
                    Logger.logInfo(logTag, "Data is null");
                    showError(getString(R.string.load_data_error));
                } else {
                    showGuardianData();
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

    private void showGuardianData() {
        // The payload is parsed before the lifecycle check, so a parse failure surfaces even when
        // the fragment is going away.
        final BasicDataAcademic data = gson.fromJson(dataJson, BasicDataAcademic.class);
        // Negating isFragmentInactive gives the same condition as requiring every active check to
        // pass.
        if (!isFragmentInactive()) {
            // An empty guardian message means the server returned usable data; otherwise the
            // message replaces the table.
            if (data.getGuardianMessage().isEmpty()) {
                // Clearing keeps repeated calls from duplicating the rows.
                tableView.removeAllViews();

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.name), data.getGuardianName()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.nationality), data.getGuardianNationality()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.city), data.getGuardianCity()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.address), data.getGuardianAddress()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.job_title), data.getJobTitle()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.work_place), data.getWorkPlace()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.relation), data.getRelation()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.home_tel), data.getGuardianHomeTel()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.mobile), data.getGuardianMobile()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.email), data.getGuardianEMail()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.fax), data.getGuardianFax()));

                // The error text is hidden before the table is revealed, so stale error text does
                // not remain.
                errorView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            } else {
                showError(data.getGuardianMessage());
            }
        }
    }

    /**
     * Checks if the fragment is inactive.
     *
     * @return true if the fragment is inactive.
     */

    private boolean isFragmentInactive() {
        // Returns true as soon as any one check fails, so it short-circuits before calling
        // getActivity a second time when the activity is null.
        return getActivity() == null || getActivity().isFinishing() || isRemoving() ||
                isDetached() || !isAdded();
    }
}
