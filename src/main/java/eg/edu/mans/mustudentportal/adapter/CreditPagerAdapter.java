/*
 * Supplies the three pages of a clinic reservation pager in order: the clinics list, date
 * selection and the reservation request, each built new by getItem. A position outside 0 to 2 gets
 * null, so getCount must stay in step with the cases in the switch.
 */
package eg.edu.mans.mustudentportal.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import eg.edu.mans.mustudentportal.clinicdates.ClinicsFragment;
import eg.edu.mans.mustudentportal.clinicdates.ReservationRequestFragment;
import eg.edu.mans.mustudentportal.clinicdates.SelectDateFragment;

public class CreditPagerAdapter extends FragmentPagerAdapter {

    public CreditPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ClinicsFragment();
            case 1:
                return new SelectDateFragment();
            case 2:
                return new ReservationRequestFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
