/*
 * Retained fragment for the page that sends the collected data: it inflates its layout and binds a
 * loading indicator and an error text, and setLocation stores and logs a location string.
 * onDestroyView unregisters receiver from the local broadcast manager when one is set.
 */
package eg.edu.mans.mustudentportal.registration2;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

public class SendDataFragment extends Fragment {

    private static final String TAG = "g";

    private String location = "";

    private AVLoadingIndicatorView loadingIndicator;
    private AppCompatTextView errorText;

    private BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.i("FragmentSendDataCreate ", "in");

        // Keeps location and the other fields across configuration changes while the view is
        // rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_send_data, container, false);

        if (getContext() != null) {

            PortalViewUtils.initCrashlytics(getContext().getApplicationContext());
            PortalViewUtils.logFabricEvent("FabricContentViewEvent", TAG, false, TAG);

            loadingIndicator = view.findViewById(R.id.loading);
            errorText = view.findViewById(R.id.tv_error);
        }

        return view;
    }

    @Override
    public void onDestroyView() {

        // Nothing is unregistered when receiver is null or the fragment has no context.
        if (receiver != null && getContext() != null) {

            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(receiver);

            Logger.logInfo(TAG, "Broadcast unregistered");
        }

        super.onDestroyView();
    }

    /**
     * Replaces the stored location and writes it to the log.
     */
    public void setLocation(String location) {

        this.location = location;

        Log.i("FragmentSendData ", location);
    }

}
