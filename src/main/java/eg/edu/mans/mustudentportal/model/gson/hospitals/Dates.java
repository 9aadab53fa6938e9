/*
 * Holds five lists of date strings behind plain getters; the class neither assigns nor parses
 * them, so a getter returns null until its field is filled from outside, and CompleteDates keeps
 * its capital initial.
 */
package eg.edu.mans.mustudentportal.model.gson.hospitals;

import java.util.ArrayList;

public class Dates {

    private ArrayList<String> CompleteDates;
    private ArrayList<String> dyVacDates;
    private ArrayList<String> stVacDates;
    private ArrayList<String> weekWorkDays;
    private ArrayList<String> firstDate;

    public ArrayList<String> getDyVacDates() {
        return dyVacDates;
    }

    public ArrayList<String> getCompleteDates() {
        return CompleteDates;
    }

    public ArrayList<String> getStVacDates() {
        return stVacDates;
    }

    public ArrayList<String> getWeekWorkDays() {
        return weekWorkDays;
    }

    public ArrayList<String> getFirstDate() {
        return firstDate;
    }

}
