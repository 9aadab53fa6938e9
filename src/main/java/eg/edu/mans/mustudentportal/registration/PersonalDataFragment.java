/*
 * Shows the student's personal data as name/value rows, parsed from the "BasicDataData" argument
 * JSON. onCreateView resolves the database and views, then loadContent chooses the model by the
 * stored login type. The "academic" type parses BasicDataAcademic and fills twenty-two rows. The
 * "credit" type parses BasicDataCredit and shows only the names, national or passport ID and
 * email. In the credit path, the name may hold two names joined by "|", with the stored user name
 * filling in for a missing part. Both paths clear the table before adding rows, and finish by
 * hiding the error text and showing the scroll view.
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

import java.util.Arrays;

/**
 * Fragment displays student personal data.
 */

public class PersonalDataFragment extends Fragment {

    /**
     * Application database.
     */

    private ApplicationDatabase database;

    /**
     * Raw JSON kept until the login type decides which model class it is parsed into.
     */
    private String dataJson;

    private Gson gson = new Gson();

    /**
     * scrollView and errorView are toggled as a pair, so one hides whenever the other shows.
     */
    private ScrollView scrollView;

    private TableLayout tableView;

    private TextView errorView;

    /**
     * Used as the Logger tag and in the content-view event.
     */
    private static final String logTag = "d";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_personal_data, container, false);

        // Without a context, database and view fields stay null and the raw layout is returned.
        if (getContext() != null) {

            database = ApplicationDatabase.getInstance(getContext().getApplicationContext());
            PortalViewUtils.initCrashlytics(getContext().getApplicationContext());
            PortalViewUtils.logFabricEvent("FabricContentViewEvent", logTag, false, logTag);

            // The lookups precede loadContent and showError, both of which use these fields.
            errorView = view.findViewById(R.id.tv_error);
            scrollView = view.findViewById(R.id.scroll_data);
            tableView = view.findViewById(R.id.table);

            // With no arguments, nothing is shown or hidden.
            if (getArguments() != null) {

                dataJson = getArguments().getString("BasicDataData");

                Logger.logInfo(logTag, "Data from activity", dataJson);

                // getString returns null for an absent key, and that case gets the generic load
                // error.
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
        // A null login type would make this String switch throw NullPointerException, so the
        // settings must hold a value.
        switch (database.getSettingsDao().getLoginType()) {
            case "academic":
                showAcademicData();
                break;
            case "credit":
                showCreditData();
                break;
            default:
                // Unknown types, for example an empty string, are logged and shown as the generic
                // load error.
                Logger.logDebug(logTag, "Wrong login type");
                showError(getString(R.string.load_data_error));
                break;
        }
    }

    private void showAcademicData() {
        // Parsing runs before the lifecycle check, so malformed JSON fails here whatever the
        // fragment's state.
        final BasicDataAcademic data = gson.fromJson(dataJson, BasicDataAcademic.class);
        // Unlike the contact and guardian screens, no message field is checked, and the rows are
        // always built when active.
        if (isFragmentActive()) {
            // Clearing prevents duplicate rows if the method runs again.
            tableView.removeAllViews();

            // Both the Arabic and English names come from separate fields, so no splitting is
            // needed on this path.
            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.name), data.getArabicName()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.name_english), data.getEnglishName()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.code), data.getCode()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.religion), data.getRelegion()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.gender), data.getGender()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.nationality), data.getNationality()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.birth_date), data.getBirthDate()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.birth_place_name), data.getBirthPalceName()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.relationship), data.getRelationship()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.id_type_name), data.getID_TypeName()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.national_id), data.getNationalID()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.id_date), data.getID_Date()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.id_place), data.getID_Place()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.father_name), data.getFather_Name()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.mother_name), data.getMother_Name()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.status), data.getStatus()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.acceptance_type), data.getAcceptanceType()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.enter_year), data.getEnterYear()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.sports), data.getSports()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.medical_examination), data.getMedicalExamination()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.blood_type), data.getBloodType()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.student_affairs_notes), data.getNotes()));

            // The error text is hidden before the scroll view is shown, replacing any earlier
            // error.
            errorView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    private void showCreditData() {
        // The credit model carries a single combined name field, which is split below.
        final BasicDataCredit data = gson.fromJson(dataJson, BasicDataCredit.class);
        if (isFragmentActive()) {
            tableView.removeAllViews();

            Logger.logInfo(logTag, "Name before split", data.getName());
            // Name holds the Arabic and English names separated by "|"
            final String[] parts = data.getName().split("\\|");
            // Logging the parts makes it visible which branch below was taken.
            Logger.logInfo(logTag, "Name parts after split", Arrays.toString(parts));

            // "A|B" shows A as the Arabic name and B as the English one. "A" shows A, with the
            // English name taken from the stored user name. An empty name gives an empty Arabic
            // row.
            if (parts.length > 0) {
                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.arabic_name), parts[0]));

                if (parts.length > 1)
                    tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                            getString(R.string.english_name), parts[1]));
                else
                    tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                            getString(R.string.english_name), database.getUserDao().getUserName()));
            } else {
                // Reached when the name is a bare "|", which splits to an empty array, so both
                // rows use the stored user name.
                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.arabic_name), database.getUserDao().getUserName()));

                tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                        getString(R.string.english_name), database.getUserDao().getUserName()));
            }

            // The credit data's ID field is labelled as ID or passport.
            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.id_passport), data.getNID()));

            tableView.addView(PortalViewUtils.createNameValueRow(getActivity(), database,
                    getString(R.string.email), data.getEmail()));

            // The table is only revealed after all rows are added, with the error text hidden
            // first.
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
        // All five lifecycle conditions must pass before the views are touched; the null check
        // comes first so that getActivity().isFinishing() cannot throw.
        return (getActivity() != null && !getActivity().isFinishing() && !isRemoving() &&
                !isDetached() && isAdded());
    }
}
