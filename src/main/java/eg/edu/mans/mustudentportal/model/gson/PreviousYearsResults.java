/*
 * Wraps a list of past years, each shaped exactly like a LatestResult with its own course rows.
 */
package eg.edu.mans.mustudentportal.model.gson;

import java.util.ArrayList;

public class PreviousYearsResults {
    private ArrayList<LatestResult> Years;

    public ArrayList<LatestResult> getYears() {
        return Years;
    }
}
