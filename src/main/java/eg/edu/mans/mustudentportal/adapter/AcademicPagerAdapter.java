/*
 * Supplies the pages of an eight-step registration pager, building a new fragment for each
 * position from 0 to 7. The order is student type, unique data, personal data, contact data,
 * education, accommodation, password and confirmation. getCount and the switch in getItem must
 * change together, because a position the switch lacks gets null.
 */
package eg.edu.mans.mustudentportal.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import eg.edu.mans.mustudentportal.registration2.AccommodationFragment;
import eg.edu.mans.mustudentportal.registration2.ConfirmationFragment;
import eg.edu.mans.mustudentportal.registration2.ContactDataFragment;
import eg.edu.mans.mustudentportal.registration2.EducationFragment;
import eg.edu.mans.mustudentportal.registration2.PasswordFragment;
import eg.edu.mans.mustudentportal.registration2.PersonalDataFragment;
import eg.edu.mans.mustudentportal.registration2.StudentTypeFragment;
import eg.edu.mans.mustudentportal.registration2.UniqueDataFragment;

public class AcademicPagerAdapter extends FragmentPagerAdapter {

    public AcademicPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the fragment manager holds no fragment for the
        // position, so each case builds a new instance rather than returning a kept one.
        switch (position) {
            case 0:
                return new StudentTypeFragment();
            case 1:
                return new UniqueDataFragment();
            case 2:
                return new PersonalDataFragment();
            case 3:
                return new ContactDataFragment();
            case 4:
                return new EducationFragment();
            case 5:
                return new AccommodationFragment();
            case 6:
                return new PasswordFragment();
            case 7:
                return new ConfirmationFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        // Eight pages, matching cases 0 through 7 in getItem.
        return 8;
    }
}
