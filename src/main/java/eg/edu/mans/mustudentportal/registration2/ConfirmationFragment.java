/*
 * Final step of the city-housing registration. It sends every stored answer from the cities DAO to
 * ServiceApiCall as an insertData POST request. This happens only once the student ticks the
 * confirmation box and a non-empty password has been given through setPassword.
 * ConfirmationReceiver is registered at submission time and handles the local broadcast named
 * ApiSendCitiesData. It shows a network error, a generic send error, or the server's message
 * turned from markup into plain text. Each handled reply ends in showError, which also hides the
 * loading indicator, and nothing here moves to another page.
 */
package eg.edu.mans.mustudentportal.registration2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.activities.ActivityCities;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

import java.util.HashMap;

/**
 * This class to handle cities sent new student Data request
 */
public class ConfirmationFragment extends Fragment {
    private static final String tag = "b";
    private AVLoadingIndicatorView loadingView;
    private AppCompatTextView errorText;
    private BroadcastReceiver receiver;
    private ApplicationDatabase database;
    private AppCompatCheckBox confirmationCheckBox;
    /**
     * Starts empty, and submit does nothing until setPassword supplies a non-empty value. The
     * value is sent both as the password and as its repeat.
     */
    private String password = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, including the password and the registered receiver, across
        // configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirmation, container, false);
        if (getContext() != null) {
            PortalViewUtils.initCrashlytics(getContext().getApplicationContext());
            PortalViewUtils.logFabricEvent("FabricContentViewEvent", tag, false, tag);
            confirmationCheckBox = view.findViewById(R.id.confirmation);
            AppCompatButton recordApplyButton = view.findViewById(R.id.record_apply);
            loadingView = view.findViewById(R.id.loading);
            errorText = view.findViewById(R.id.tv_error);
            // Both start hidden. submit shows the loader, and showError swaps it for the message.
            loadingView.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            recordApplyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submit();
                }
            });
        }
        return view;
    }


    /**
     * Called by the host before submission. Only the fact that a password was set is logged, not
     * its value.
     */
    public void setPassword(String password) {
        this.password = password;
        Log.i("FragmentConfirmation ", "Password set");
    }

    @Override
    public void onDestroyView() {
        if (receiver != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            Logger.logInfo(tag, "Broadcast unregistered");
        }
        super.onDestroyView();
    }

    /**
     * Does nothing unless the box is checked and a password is set, and no message says which
     * condition is missing.
     */
    private void submit() {
        if (getContext() != null) {
            if (confirmationCheckBox.isChecked()) {
                if (!password.isEmpty()) {
                    loadingView.setVisibility(View.VISIBLE);
                    // The request is started first and the reply receiver is registered right
                    // after, in the same call.
                    sendRegistrationData();
                    // A receiver is registered with each submission, in place of the previous
                    // submission's one. onDestroyView unregisters the one held in the field.
                    if (receiver != null)
                        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
                    receiver = new ConfirmationReceiver();
                    IntentFilter filter = new IntentFilter("eg.edu.mans.mustudentportal.API_SEND_DATA_BROADCAST_ACTION");
                    filter.addAction("eg.edu.mans.mustudentportal.API_SEND_DATA_BROADCAST_ACTION");
                    LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
                }
            }
        }
    }

    /**
     * Identity fields depend on the stored nationality. "egyptian" sends the id number as txtStID
     * with the birth place and blanks the passport fields. "foreign" sends it as txtPassport with
     * issue place and nationality ids, and blanks txtStID and cmbBP. Any other value sends none of
     * these keys.
     */
    private void sendRegistrationData() {
        // Fetched on each submission from the application-wide instance rather than kept from
        // onCreateView.
        database = ApplicationDatabase.getInstance(getContext().getApplicationContext());
        if (getContext() != null) {
            Intent intent = new Intent(getContext().getApplicationContext(), ServiceApiCall.class);
            HashMap<String, Object> data = new HashMap<>();
            if (database.getCitiesDao().getNationality().equals("egyptian")) {
                data.put("radNationality", 1);
                data.put("txtPassport", "");
                data.put("cmbPassportLocation", "");
                data.put("txtStID", database.getCitiesDao().getIdNumber());
                data.put("cmbNationality", "1.");
                data.put("cmbBP", database.getCitiesDao().getBirthLocation());
            } else if (database.getCitiesDao().getNationality().equals("foreign")) {
                data.put("radNationality", 2);
                data.put("txtPassport", database.getCitiesDao().getIdNumber());
                data.put("cmbPassportLocation", database.getCitiesDao().getIssuePlaceId());
                data.put("txtStID", "");
                data.put("cmbNationality", database.getCitiesDao().getNationalityId());
                data.put("cmbBP", "");
            }
            data.put("txtStNo", database.getCitiesDao().getCode());
            data.put("txtStName", database.getCitiesDao().getName());
            data.put("txtBD", database.getCitiesDao().getBirthDate());
            // Same gender lookup as in the accommodation step: the last entry whose name contains
            // the fixed substring supplies cmbGender, and with no match the key is absent.
            if (database.getCitiesDao().getGender().equals("male")) {
                for (int i = 0; i < ((ActivityCities) getContext()).getGenders().length; i++) {
                    if (((ActivityCities) getContext()).getGenders()[i].getBaName().contains("ذكر")) {
                        data.put("cmbGender", ((ActivityCities) getContext()).getGenders()[i].getBaID());
                    }
                }
            } else if (database.getCitiesDao().getGender().equals("female")) {
                for (int i = 0; i < ((ActivityCities) getContext()).getGenders().length; i++) {
                    if (((ActivityCities) getContext()).getGenders()[i].getBaName().contains("نث")) {
                        data.put("cmbGender", ((ActivityCities) getContext()).getGenders()[i].getBaID());
                    }
                }
            }
            // Religion ids are found the same way from getReligions(). Only "muslim" and
            // "cristian" are mapped, and any other stored value leaves cmbReligion out.
            if (database.getCitiesDao().getReligion().equals("muslim")) {
                for (int i = 0; i < ((ActivityCities) getContext()).getReligions().length; i++) {
                    if (((ActivityCities) getContext()).getReligions()[i].getBaName().contains("مسلم")) {
                        data.put("cmbReligion", ((ActivityCities) getContext()).getReligions()[i].getBaID());
                    }
                }
            } else if (database.getCitiesDao().getReligion().equals("cristian")) {
                for (int i = 0; i < ((ActivityCities) getContext()).getReligions().length; i++) {
                    if (((ActivityCities) getContext()).getReligions()[i].getBaName().contains("مسي")) {
                        data.put("cmbReligion", ((ActivityCities) getContext()).getReligions()[i].getBaID());
                    }
                }
            }
            // The living place and faculty are stored as "id|label", and the part before the first "|"
            // is sent. A value without "|" is sent whole.
            data.put("cmbAddress", database.getCitiesDao().getLivingPlace().split("\\|")[0]);
            data.put("txtDetAddress", database.getCitiesDao().getAddress());
            data.put("txtEmail", database.getCitiesDao().getEmail());
            data.put("txtTeleNo", database.getCitiesDao().getPhone());
            data.put("txtMobileNo", database.getCitiesDao().getMobile());
            data.put("cmbFaculty", database.getCitiesDao().getFaculty().split("\\|")[0]);
            // Grade fields depend on the student type. "old" sends the last grade, percentage and
            // previous housing with newOrOld 1. "new" sends the secondary section, total and
            // percentage with newOrOld 0. The other type's keys go as empty strings, so the same
            // keys are present for both types.
            if (database.getCitiesDao().getStudentType().equals("old")) {
                data.put("cmbGrade", database.getCitiesDao().getLastGrade());
                data.put("txtGradePctg", database.getCitiesDao().getPercentage());
                data.put("cmbPrevHousing", database.getCitiesDao().getPreviousHousing());
                data.put("cmbSchoolSection", "");
                data.put("txtSchoolDegree", "");
                data.put("txtSchoolPctg", "");
                data.put("newOrOld", 1);
            } else if (database.getCitiesDao().getStudentType().equals("new")) {
                data.put("cmbGrade", "");
                data.put("txtGradePctg", "");
                data.put("cmbPrevHousing", "");
                data.put("cmbSchoolSection", database.getCitiesDao().getSecondaryType());
                data.put("txtSchoolDegree", database.getCitiesDao().getSecondaryTotal());
                data.put("txtSchoolPctg", database.getCitiesDao().getPercentage());
                data.put("newOrOld", 0);
            }
            // The housing type id stored by the accommodation step's saveSelections.
            data.put("cmbHousingType", database.getCitiesDao().getHousingType());
            data.put("txtPassword", password);
            data.put("txtRePassword", password);
            data.put("fnName", "insertData");
            data.put("isOnLine", "32.1.");
            data.put("fromMobile", true);
            // ApiSendCitiesData is the name that ConfirmationReceiver looks for in the reply.
            intent.putExtra("ServiceApiName", "ApiSendCitiesData");
            intent.putExtra("ServiceApiMethod", Request.Method.POST);
            intent.putExtra("ServiceApiUrl", "https://registration.example/registration");
            intent.putExtra("ServiceApiParameters", data);
            getContext().startService(intent);
        }
    }

    /**
     * Hides the loader and shows the text. The confirm button stays active, so the student can
     * submit again after any reply.
     */
    private void showError(String providedMessage) {

        loadingView.setVisibility(View.GONE);
        errorText.setText(providedMessage);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only on replies named ApiSendCitiesData; other broadcasts on the same action are
     * ignored.
     */
    public class ConfirmationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo(tag, "Received broadcast");
            if (intent != null) {
                Logger.logInfo(tag, "Intent available");
                Logger.logWarning(tag, "API name", intent.getStringExtra("ServiceApiName"));
                if (intent.getStringExtra("ServiceApiName").equals("ApiSendCitiesData")) {
                    Logger.logWarning(tag, "API fails", String.valueOf(intent.getBooleanExtra("ServiceApiFail", true)));
                    // A missing fail flag counts as a failure and a missing network flag counts as
                    // a network error. So a reply that sets neither flag is shown as a network
                    // error.
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {
                        Logger.logWarning(tag, "Network error", String.valueOf(intent.getBooleanExtra("ServiceApiNetworkError", true)));
                        if (intent.getBooleanExtra("ServiceApiNetworkError", true))
                            showError(getString(R.string.network_error));
                        else showError(getString(R.string.send_data_error));
                    } else {
                        // Any reply that did not fail is shown in the error view. That is the
                        // server message, converted through toSpanned so markup becomes plain
                        // text, or the send-error string when no message came.
                        String errorMessage;
                        if (intent.getStringExtra("ServiceApiMessage") != null) {
                            errorMessage = PortalViewUtils.toSpanned(intent.getStringExtra("ServiceApiMessage")).toString();
                            showError(errorMessage);
                        } else showError(getString(R.string.send_data_error));
                    }
                }
            } else {
                // A null intent is treated as a failed send and shown as the generic send error.
                Logger.logDebug(tag, "Intent is null");
                showError(getString(R.string.send_data_error));
            }
        }
    }
}
