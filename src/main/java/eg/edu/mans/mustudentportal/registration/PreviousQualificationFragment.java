/*
 * Shows the previous-qualification part of a student's academic record as a table of labelled
 * rows. onCreateView reads a JSON string from the fragment arguments under "BasicDataData". If
 * that string is missing, it shows the load-error text. Otherwise populateData parses it into
 * BasicDataAcademic. It then either builds five name/value rows or, when the record carries a
 * non-empty qualification message, shows that message instead. The scroll view holding the table
 * and the error text view are switched so that only one of them is visible.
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
 * this Fragment contain Data of Previous university or Faculty
 */

public class PreviousQualificationFragment extends Fragment {

    private static final String tag = "e";
    private ScrollView dataScrollView;
    private TableLayout table;
    /**
     * Raw JSON kept from the arguments; populateData parses it again on each call rather than
     * keeping the parsed object.
     */
    private String basicData;
    private Gson gson = new Gson();
    private TextView errorView;
    private ApplicationDatabase database;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_previous_qualification_data, container, false);
        // Without a context none of the views are looked up and the bare inflated layout is
        // returned. With no arguments, the views keep whatever visibility the layout gives them.
        if (getContext() != null) {
            database = ApplicationDatabase.getInstance(getContext().getApplicationContext());
            PortalViewUtils.initCrashlytics(getContext().getApplicationContext());
            PortalViewUtils.logFabricEvent("FabricContentViewEvent", tag, false, tag);
            errorView = view.findViewById(R.id.tv_error);
            dataScrollView = view.findViewById(R.id.scroll_data);
            table = view.findViewById(R.id.table);
            if (getArguments() != null) {
                basicData = getArguments().getString("BasicDataData");
                Logger.logWarning(tag, "Data from activity", basicData);
                // A null string here means the arguments carried no "BasicDataData" entry, so the
                // table is never built.
                if (basicData == null) {
                    Logger.logInfo(tag, "Data is null");
                    showError(getString(R.string.load_data_error));
                } else {
                    populateData();
                }
            }

        }
        return view;
    }

    private void showError(String errorMessage) {
        dataScrollView.setVisibility(View.GONE);
        errorView.setText(errorMessage);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Parsing runs before the attached check. The rows, which need getActivity and getString, are
     * built only while the fragment is still attached to a live activity.
     */
    private void populateData() {
        BasicDataAcademic basicDataAcademic = gson.fromJson(basicData, BasicDataAcademic.class);
        if (!isUnavailable()) {
            // An empty message means the qualification data is present. Any other text is taken as
            // the reason it isn't, and that text replaces the table.
            if (basicDataAcademic.getPrevQualificationMessage().isEmpty()) {
                // Cleared first so that a second call replaces the rows instead of appending a
                // second set of five.
                table.removeAllViews();
                //PrevQualification
                table.addView(PortalViewUtils.createNameValueRow(getActivity(), database, getString(R.string.prev_qualification), basicDataAcademic
                        .getPrevQualification()));
                //Institute
                table.addView(PortalViewUtils.createNameValueRow(getActivity(), database, getString(R.string.institute), basicDataAcademic
                        .getInstitute()));
                //GradYear
                table.addView(PortalViewUtils.createNameValueRow(getActivity(), database, getString(R.string.grad_year), basicDataAcademic
                        .getGradYear()));
                //Total
                table.addView(PortalViewUtils.createNameValueRow(getActivity(), database, getString(R.string.total), basicDataAcademic
                        .getTotal()));
                //Percent
                table.addView(PortalViewUtils.createNameValueRow(getActivity(), database, getString(R.string.percent), basicDataAcademic
                        .getPercent()));
                // Success path: the error view is hidden and the table's scroll view is shown, the
                // reverse of showError.
                errorView.setVisibility(View.GONE);
                dataScrollView.setVisibility(View.VISIBLE);
            } else {
                showError(basicDataAcademic.getPrevQualificationMessage());
            }
        }
    }

    /**
     * True when there is no activity, the activity is finishing, or the fragment is being removed,
     * is detached or is not added. In any of these cases populateData leaves the views untouched.
     */
    private boolean isUnavailable() {
        return getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached() || !isAdded();
    }
}
