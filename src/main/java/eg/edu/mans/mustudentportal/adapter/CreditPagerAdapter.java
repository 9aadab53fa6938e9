package eg.edu.mans.mustudentportal.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.l;
import android.support.v4.app.q;

import eg.edu.mans.mustudentportal.clinicdates.ClinicsFragment;
import eg.edu.mans.mustudentportal.clinicdates.ReservationRequestFragment;
import eg.edu.mans.mustudentportal.clinicdates.SelectDateFragment;

/**
 * Three clinic steps in order: clinics, date, then request.
 */
public class CreditPagerAdapter extends q {

    public CreditPagerAdapter(l fm) {
        super(fm);
    }

    @Override
    public Fragment a(int position) {
        // Positions other than 0, 1 or 2 return null.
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

    /**
     * Returns 3 to match the cases above.
     */
    @Override
    public int b() {
        return 3;
    }
}
