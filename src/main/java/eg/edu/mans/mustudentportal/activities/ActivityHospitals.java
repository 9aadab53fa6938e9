package eg.edu.mans.mustudentportal.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.adapter.CreditPagerAdapter;
import eg.edu.mans.mustudentportal.clinicdates.ReservationRequestFragment;
import eg.edu.mans.mustudentportal.clinicdates.SelectDateFragment;
import eg.edu.mans.mustudentportal.customviews.NonSwipeableViewPager;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

/**
 * This activity is the container for the steps of clinic reservations, shown in a
 * {@link NonSwipeableViewPager}.
 *
 * @see SelectDateFragment
 * @see ReservationRequestFragment
 */
public class ActivityHospitals extends AppCompatActivity {
    /**
     * Tag for printing debugging messages
     */
    private final static String logTag = ActivityHospitals.class.getSimpleName();

    /** Container for the reservation step fragments */
    private NonSwipeableViewPager pager;

    /** Selected clinic scope */
    private String clinicScope = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationDatabase appDb = ApplicationDatabase.getInstance(getApplicationContext());
        // Called before setContentView, so whatever it applies is in place before the layout is
        // inflated.
        PortalViewUtils.applyUserLanguage(appDb, logTag, this, this);
        setContentView(R.layout.activity_hospitals);

        // Send analytics events to Fabric-Crashlytics
        PortalViewUtils.initCrashlytics(getApplicationContext());
        PortalViewUtils.logFabricEvent("FabricContentViewEvent", logTag, false, logTag);

        // Initialize UI elements
        AppCompatImageView startButton = findViewById(R.id.actionbar_bt_start);
        TextView footer = findViewById(R.id.footer);
        pager = findViewById(R.id.view_pager_reservation_steps);

        Logger.logWarning(logTag, "Language", appDb.getSettingsDao().getLanguage());
        // The back arrow follows reading direction: Arabic gets the forward-pointing icon and
        // English the backward one. Any other value returns here, so nothing below this switch
        // runs.
        switch (appDb.getSettingsDao().getLanguage()){
            case "ar":
                startButton.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
                break;
            case "en":
                startButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
                break;
            default:
                Logger.logDebug(logTag, "Wrong language");
                return;
        }

        /* Initialize listeners */

        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PortalViewUtils.openFooterLink(ActivityHospitals.this);
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });

        // Initialize the ViewPager containing the reservation steps
        CreditPagerAdapter creditPagerAdapter = new CreditPagerAdapter(getSupportFragmentManager());
        // The adapter is set before the saved page is restored, because ViewPager ignores
        // setCurrentItem while it has no adapter.
        pager.setAdapter(creditPagerAdapter);

        /** Restore state */

        if (savedInstanceState != null){
            // These keys must match the ones written in onSaveInstanceState. If "ClinicScope" is
            // absent, getString returns null and clinicScope becomes null.
            int currentItem = savedInstanceState.getInt("CurrentPage");
            Logger.logWarning(logTag, "Current page", String.valueOf(currentItem));
            pager.setCurrentItem(currentItem);
            clinicScope = savedInstanceState.getString("ClinicScope");
        }

    }

    /**
     * Method calls {@link #navigateBack()}
     */
    @Override
    public void onBackPressed() {navigateBack();}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the pager position and clinic scope under the keys onCreate reads back.
        super.onSaveInstanceState(outState);

        Logger.logInfo(logTag, "Saving current item");
        Logger.logWarning(logTag, "Current item", String.valueOf(pager.getCurrentItem()));
        // Save the index of the current item in the ViewPager's adapter PagerAdapter
        outState.putInt("CurrentPage", pager.getCurrentItem());

        Logger.logInfo(logTag, "Saving clinic scope");
        Logger.logWarning(logTag, "Clinic scope", clinicScope);
        outState.putString("ClinicScope", clinicScope);
    }

    /**
     * Go to {@link ActivityMain} when on the first or third step; otherwise go to the previous step
     */
    private void navigateBack(){
        // Pages 0 and 2 both leave the activity; only page 1 steps back, to page 0. The request
        // page therefore never returns to date selection.
        if (pager.getCurrentItem() == 0 || pager.getCurrentItem() == 2) {
            Logger.logInfo(logTag, "Going back to main");
            Intent mainIntent = new Intent(ActivityHospitals.this, ActivityMain.class);
            startActivity(mainIntent);
            // Finishing keeps this activity off the back stack under the new ActivityMain.
            finish();
        } else {
            previousPage();
        }
    }

    /**
     * Pass the clinic scope to {@link SelectDateFragment} and go to the second step
     * @param clinicScope clinic scope
     */
    public void showDateStep(String clinicScope) {
        this.clinicScope = clinicScope;
        // Set the clinic scope in the next fragment, SelectDateFragment
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        // Fragments are found by type in the fragment manager. Every attached SelectDateFragment
        // gets the scope. If none is attached, nothing is set, but the page still changes.
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof SelectDateFragment) {
                SelectDateFragment selectDateFragment = (SelectDateFragment) fragment;
                selectDateFragment.setClinicScope(clinicScope);
            }
        }

        // Go to the Date Selection fragment
        pager.setCurrentItem(1);
    }

    /**
     * Pass data to {@link ReservationRequestFragment} and go to the third step
     * @param clinicScope clinic scope
     * @param selectedDate the selected date
     */
    public void showReservationStep(String clinicScope, String selectedDate) {
        // Set the clinic scope and selected date in the next fragment, ReservationRequestFragment
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        // Same lookup by type: every attached ReservationRequestFragment receives both values, and
        // none being attached is silently skipped.
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof ReservationRequestFragment) {
                ReservationRequestFragment reservationRequestFragment = (ReservationRequestFragment) fragment;
                reservationRequestFragment.setClinicScope(clinicScope);
                reservationRequestFragment.setSelectedDate(selectedDate);
            }
        }

        // Go to the third step
        pager.setCurrentItem(2);
    }

    /**
     * Go to previous step
     */
    private void previousPage() {
        // Keeps the index from going below page 0.
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }
}
