/*
 * Shows the student's contact details as name/value rows in a table, parsed from a JSON string
 * passed in the fragment arguments under "BasicDataData". onCreateView first resolves the database
 * and the three views, and then hands off to loadContent. loadContent reads the stored login type
 * and picks the model: "academic" parses BasicDataAcademic, and "credit" parses BasicDataCredit.
 * Each show method clears the table, adds rows, hides the error text and reveals the scroll view.
 * A null payload, an unknown login type or a non-empty academic contact message shows error text
 * and hides the scroll view.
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
import eg.edu.mans.mustudentportal.model.gson.BasicDataCredit;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

/**
 * Fragment displays student contact data.
 */

public class ContactDataFragment extends Fragment {

    /**
     * Application database.
     */

    private ApplicationDatabase database;

    /**
     * Kept as raw text and parsed only once the login type has chosen the model class.
     */
    private String dataJson;

    private Gson gson = new Gson();

    /**
     * Toggled together with errorView: after showError or a successful show, exactly one of the
     * two is visible.
     */
    private ScrollView scrollView;

    private TableLayout tableView;

    private TextView errorView;

    /**
     * Used both as the Logger tag and as two of the arguments to the content-view event.
     */
    private static final String logTag = "a";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_contact_data, container, false);
        // Without a context the inflated layout is returned as is, with database and view fields
        // left null, so no show or error method may run.
        if (getContext() != null) {

            database = ApplicationDatabase.getInstance(getContext().getApplicationContext());
            PortalViewUtils.initCrashlytics(getContext().getApplicationContext());
            PortalViewUtils.logFabricEvent("FabricContentViewEvent", logTag, false, logTag);

            // These lookups must come before showError or loadContent, since both dereference the
            // view fields.
            errorView = view.findViewById(R.id.tv_error);
            scrollView = view.findViewById(R.id.scroll_data);
            tableView = view.findViewById(R.id.table);

            // With no arguments nothing is toggled, and the layout keeps its default visibility.
            if (getArguments() != null) {

                dataJson = getArguments().getString("BasicDataData");

                Logger.logInfo(logTag, "Data from activity", dataJson);

                // getString returns null when the key is absent, and that case gets the generic
                // load error.
                if (dataJson == null) {
                    Logger.logInfo(logTag, "Data is null");
                    showError(getString(R.string.load_data_error));
                } else {
                    loadContent();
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

    /**
     * Loads content of the fragment.
     */

    private void loadContent() {
        Logger.logInfo(logTag, "Login type", database.getSettingsDao().getLoginType());
        // A switch on a String throws NullPointerException if getLoginType returns null, so the
        // settings must already hold a login type.
        switch (database.getSettingsDao().getLoginType()) {
            case "academic":
                showAcademicData();
                break;
            case "credit":
                showCreditData();
                break;
            default:
                // Any value other than the two known types, for example an empty string, falls
                // through to the generic error.
                Logger.logDebug(logTag, "Wrong login type");
                showError(getString(R.string.load_data_error));
                break;
        }
    }

    private void showAcademicData() {
        // Parsing happens before the activity check, so a malformed payload fails here even when
        // the fragment is leaving.
        final BasicDataAcademic data = gson.fromJson(dataJson, BasicDataAcademic.class);
        if (isFragmentActive()) {
            // An empty contact message means the data is usable; any other text is shown as the
            // error instead of the table.
            if (data.getContactMessage().isEmpty()) {
                // Clearing first keeps a repeated call from adding a second set of rows.
                tableView.removeAllViews();

                // Rows appear in the order they are added, starting with city and ending with mail
                // code.
                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.city), data.getCity()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.address), data.getAddress()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.home_tel), data.getHomeTel()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.mobile), data.getMobile()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.email), data.getEMail()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.fax), data.getFax()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.building_num), data.getBuildingNum()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.apartment_num), data.getApartmentNum()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.mail_box), data.getMailBox()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.mail_code), data.getMailCode()));

                // The error text is hidden before the table is revealed, so a previous showError
                // does not stay on screen.
                errorView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            } else {
                showError(data.getContactMessage());
            }
        }
    }

    private void showCreditData() {
        // The credit model has no contact message, so the rows are always built once the fragment
        // is active.
        final BasicDataCredit data = gson.fromJson(dataJson, BasicDataCredit.class);
        if (isFragmentActive()) {
            tableView.removeAllViews();

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.address), data.getAddr()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.home_tel), data.getTel()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.mobile), data.getMobile()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.email), data.getEmail()));

            errorView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks if the fragment is active.
     *
     * @return true if the fragment is active.
     */

    private boolean isFragmentActive() {
        // All five conditions must hold: an attached, non-finishing activity and a fragment that
        // is added, not removing and not detached.
        return (getActivity() != null && !getActivity().isFinishing() && !isRemoving() &&
                !isDetached() && isAdded());
    }

}
