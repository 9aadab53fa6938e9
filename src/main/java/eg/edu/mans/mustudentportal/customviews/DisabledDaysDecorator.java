/*
 * Lets a calendar grey out a fixed set of days: shouldDecorate matches a day against the set, and
 * decorate disables each match.
 */
package eg.edu.mans.mustudentportal.customviews;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

/**
 * Calendar decorator that disables every day it is given.
 */
public class DisabledDaysDecorator implements DayViewDecorator {

    private HashSet<CalendarDay> days;

    public DisabledDaysDecorator(Collection<CalendarDay> days) {
        // Copied into a HashSet, so lookups stay quick and later changes to the caller's
        // collection have no effect.
        this.days = new HashSet<>(days);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return days.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setDaysDisabled(true);
    }
}
