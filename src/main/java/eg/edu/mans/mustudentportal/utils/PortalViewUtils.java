/*
 * Static helpers that start crash reporting, send analytics events, apply the stored interface
 * language, manage the soft keyboard and input errors, and build the TableRow widgets used in the
 * portal's tables. Every row builder follows one pattern. It makes a full-width row, adds one
 * TextView per column with zero width and a weight so the columns share the row by weight, pads
 * the row and each cell with the same dimension, and sets each cell's gravity from
 * getLayoutGravity, which reads the language saved in ApplicationDatabase's settings. Most
 * builders take an isHead flag: a header row shows localized column titles in bold with a shared
 * header color instead of the data strings. No state is kept between calls; everything is read
 * from the Context and the database each time.
 */
package eg.edu.mans.mustudentportal.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TableRow;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.activities.ActivitySplash;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

/**
 * Has no fields and is used only through its static methods, so callers never create an instance.
 */
public class PortalViewUtils {

    /**
     * Registers the Crashlytics kit with Fabric at most once. The isInitialized check turns later
     * calls into no-ops, so any entry point can call this without creating a second registration.
     */
    public static void initCrashlytics(Context context) {
        if (!Fabric.isInitialized()) {
            Fabric.with(context, new Crashlytics());
        }
    }

    /**
     * Sends one analytics event chosen by an exact match on the event string. event must not be
     * null, because a switch on a null String throws NullPointerException. successful is read only
     * by the login and sign-up cases, id only by the content-view case, and tag only when the name
     * is unknown.
     */
    public static void logFabricEvent(String event, String tag, boolean successful, String id) {
        switch (event) {
            case "FabricLogInEvent":
                Answers.getInstance().logLogin(new LoginEvent()
                        .putSuccess(successful));
                break;
            case "FabricSignUpEvent":
                Answers.getInstance().logSignUp(new SignUpEvent()
                        .putSuccess(successful));
                break;
            // A content-view event records only the id; the successful flag is ignored on this
            // path.
            case "FabricContentViewEvent":
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentId(id));
                break;
            // An unrecognized name is never sent to Answers. Instead it is logged locally and
            // reported as a non-fatal exception, so the bad name shows up in crash reports. For
            // example, "FabricLoginEvent" with a lowercase i lands here, because case labels match
            // character for character.
            default:
                Logger.logDebug(tag, String.format("Wrong fabric event: %s", event));
                Resources.NotFoundException ex = new Resources.NotFoundException(
                        String.format("Wrong fabric event: %s", event));
                Crashlytics.logException(ex);
        }
    }

    /**
     * Applies the language stored in the settings table to the activity's resources. If no
     * language is stored, it instead blocks the screen with a dialog that sends the user back to
     * ActivitySplash. Call it before the activity inflates its layout: only resources looked up
     * after updateConfiguration use the new locale and layout direction.
     */
    public static void applyUserLanguage(ApplicationDatabase db, String globalTag,
                                         final Context context, final Activity activity) {
        String lang = db.getSettingsDao().getLanguage();
        Logger.logWarning(globalTag, "User language", lang);

        // A null language means none has been chosen yet. In that case the dialog is the only way
        // forward, and the locale is left unchanged.
        if (lang == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                    R.style.lang_dialog);
            builder.setMessage(R.string.lang_not_set)
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(context, ActivitySplash.class);
                            context.startActivity(intent);
                            activity.finish();
                        }
                    })
                    .setCancelable(false);
            builder.create().show();
        } else {
            // Builds the Locale from the stored code, for example "ar". Also setting it as the JVM
            // default makes later locale-dependent formatting in this process use the same
            // language.
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            // API 24 and newer use setLocale; older releases assign the public locale field
            // instead. Both branches set the layout direction from the locale, so "ar" yields
            // right-to-left layouts and "en" yields left-to-right.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocale(locale);
                config.setLayoutDirection(locale);
            } else {
                config.locale = locale;
                config.setLayoutDirection(locale);
            }
            // Writes the new configuration into the base context's Resources and passes the
            // current display metrics, so density and screen size stay unchanged.
            activity.getBaseContext().getResources()
                    .updateConfiguration(config,
                            activity.getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Hides the soft keyboard of the window that holds view. The view must be attached to a
     * window: a detached view returns a null token, and then nothing is hidden. The null check
     * covers a Context that returns no input method service.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reverses showInputError. The message is removed first; then disabling the error releases the
     * space TextInputLayout keeps for it, so the field shrinks back to its normal height.
     */
    public static void clearInputError(TextInputLayout inputLayout) {
        inputLayout.setError(null);
        inputLayout.setErrorEnabled(false);
    }

    /**
     * Opens the portal's site in whatever app handles ACTION_VIEW for that URI. Any exception,
     * such as the ActivityNotFoundException thrown when no app can handle the URI, is caught and
     * only logged, so a tap on the footer never crashes the screen.
     */
    public static void openFooterLink(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://portal.example/"));
            context.startActivity(intent);
        } catch (Exception ignored) {
            // No browser error
            Logger.logDebug("FooterClick", "No browser error.");
        }
    }

    /**
     * Enables the error before setting its text so the layout's error view exists first.
     * clearInputError later undoes both steps in the reverse order.
     */
    public static void showInputError(TextInputLayout inputLayout, String error) {
        inputLayout.setErrorEnabled(true);
        inputLayout.setError(error);
    }

    /**
     * Parses an HTML fragment into styled text. On API 24 and newer, FROM_HTML_MODE_LEGACY gives
     * the same result as the one-argument form used on older releases, so tags render the same on
     * every version. createPaymentRow passes the fees type through here, so that column may hold
     * markup such as <b> or <br>.
     */
    public static Spanned toSpanned(String string) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY);
        else
            return Html.fromHtml(string);
    }

    /**
     * Returns the text gravity used by every table cell: RIGHT with CENTER_VERTICAL for "ar", LEFT
     * with CENTER_VERTICAL for "en". It queries the settings DAO on every call, so a language
     * change affects rows built afterwards. The absolute-direction lint warning is suppressed
     * because the side is picked from the stored language, not from the layout direction.
     */
    @SuppressLint("RtlHardcoded")
    public static int getLayoutGravity(ApplicationDatabase db) {
        if (db.getSettingsDao().getLanguage().equals("ar")) {
            return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        } else if (db.getSettingsDao().getLanguage().equals("en")) {
            return Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
        // Any other stored code, such as "fr", fails both comparisons and gets text centered both
        // horizontally and vertically.
        return Gravity.CENTER;
    }

    /**
     * Builds a two-column label/value row and has no header mode: the name is always bold in the
     * header color, and the value is white. Weights 1 and 2 give the name one third of the width
     * and the value two thirds, so 90 px of width splits into 30 and 60.
     */
    public static TableRow createNameValueRow(Context context, ApplicationDatabase db,
                                              String name, String value) {
        TableRow row = new TableRow(context);
        row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));
        // getDimension returns pixels as a float already scaled for screen density, and the int
        // cast truncates, so 10.75 becomes 10. The same value pads the row and every cell, so two
        // neighbouring texts are separated by twice the padding.
        row.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView nameCell = new TextView(context);
        // A zero width plus a weight makes this cell's width come from its weight rather than from
        // its text length, which keeps the columns proportional across rows with different
        // content.
        nameCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                1.0f));
        nameCell.setText(name);
        nameCell.setTypeface(null, Typeface.BOLD);
        // This is the same ARGB color literal the other builders use for header cells, so name
        // labels look like column titles.
        nameCell.setTextColor(0xffffdd00);
        nameCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView valueCell = new TextView(context);
        valueCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                2.0f));
        valueCell.setText(value);
        valueCell.setTextColor(Color.WHITE);
        valueCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        // Gravity only places the text inside each cell. It can be set before or after addView
        // with the same result.
        nameCell.setGravity(getLayoutGravity(db));
        valueCell.setGravity(getLayoutGravity(db));

        row.addView(nameCell);
        row.addView(valueCell);

        return row;
    }

    /**
     * Builds a fee row of type, amount and currency label, weighted 2, 1 and 1: the type takes
     * half the width and the other two cells a quarter each. There is no header mode, so all three
     * cells are plain white text.
     */
    public static TableRow createPriceRow(Context context, ApplicationDatabase db,
                                          String type, String price) {
        TableRow row = new TableRow(context);
        row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));
        row.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView typeCell = new TextView(context);
        typeCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                2.0f));
        typeCell.setText(type);
        typeCell.setTextColor(Color.WHITE);
        typeCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView priceCell = new TextView(context);
        priceCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                1.0f));
        priceCell.setText(price);
        priceCell.setTextColor(Color.WHITE);
        priceCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        // The currency label comes from resources rather than from an argument, so it follows the
        // applied language while price is shown exactly as given.
        TextView egpCell = new TextView(context);
        egpCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                1.0f));
        egpCell.setText(context.getString(R.string.egp));
        egpCell.setTextColor(Color.WHITE);
        egpCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        typeCell.setGravity(getLayoutGravity(db));
        priceCell.setGravity(getLayoutGravity(db));
        egpCell.setGravity(getLayoutGravity(db));

        row.addView(typeCell);
        row.addView(priceCell);
        row.addView(egpCell);
        return row;
    }

    /**
     * Builds one row of a course-results table with five columns weighted 1, 2, 1, 1 and 1. The
     * course name gets two sixths of the width and each other column one sixth. With isHead true,
     * every data argument is ignored and each cell shows a localized title in bold header color.
     */
    public static TableRow createCourseResultRow(Context context, ApplicationDatabase db,
                                                 String code, String name,
                                                 String hours, String type,
                                                 int passed, boolean isHead) {
        TableRow row = new TableRow(context);
        row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));
        row.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView codeCell = new TextView(context);
        codeCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                1.0f));
        if (isHead) {
            codeCell.setText(context.getString(R.string.code));
            codeCell.setTextColor(0xffffdd00);
            codeCell.setTypeface(null, Typeface.BOLD);
        } else {
            codeCell.setText(code);
            codeCell.setTextColor(Color.WHITE);
        }
        codeCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView nameCell = new TextView(context);
        nameCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                2.0f));
        if (isHead) {
            nameCell.setText(context.getString(R.string.course_name));
            nameCell.setTextColor(0xffffdd00);
            nameCell.setTypeface(null, Typeface.BOLD);
        } else {
            nameCell.setText(name);
            nameCell.setTextColor(Color.WHITE);
        }
        nameCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView hoursCell = new TextView(context);
        hoursCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                1.0f));
        if (isHead) {
            hoursCell.setText(context.getString(R.string.credit_hours));
            hoursCell.setTextColor(0xffffdd00);
            hoursCell.setTypeface(null, Typeface.BOLD);
        } else {
            hoursCell.setText(hours);
            hoursCell.setTextColor(Color.WHITE);
        }
        hoursCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView typeCell = new TextView(context);
        typeCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                1.0f));
        if (isHead) {
            typeCell.setText(context.getString(R.string.course_type));
            typeCell.setTextColor(0xffffdd00);
            typeCell.setTypeface(null, Typeface.BOLD);
        } else {
            typeCell.setText(type);
            typeCell.setTextColor(Color.WHITE);
        }
        typeCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView passedCell = new TextView(context);
        passedCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                1.0f));
        if (isHead) {
            passedCell.setText(context.getString(R.string.passed));
            passedCell.setTextColor(0xffffdd00);
            passedCell.setTypeface(null, Typeface.BOLD);
        } else {
            // The passed cell shows a fixed marker character only when passed equals 1. With 0 or
            // any other value the cell stays empty but is still added, so the columns of all rows
            // stay aligned.
            if (passed == 1) {
                passedCell.setText("\u2713");
            }
            passedCell.setTextColor(Color.WHITE);
        }
        passedCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        codeCell.setGravity(getLayoutGravity(db));
        nameCell.setGravity(getLayoutGravity(db));
        hoursCell.setGravity(getLayoutGravity(db));
        typeCell.setGravity(getLayoutGravity(db));
        passedCell.setGravity(getLayoutGravity(db));

        row.addView(codeCell);
        row.addView(nameCell);
        row.addView(hoursCell);
        row.addView(typeCell);
        row.addView(passedCell);

        return row;
    }

    /**
     * Builds a four-column row of course code, name, credit hours and grade, weighted 1, 2, 1 and
     * 1, so the name takes two of five shares. It mirrors createCourseResultRow but has a grade
     * string instead of the type and passed columns. Its header uses the course_code title instead
     * of code.
     */
    public static TableRow createCourseCodeRow(Context context, ApplicationDatabase db,
                                               String courseCode, String courseName,
                                               String courseCreditHours, String courseGrade,
                                               boolean isHead) {
        TableRow row = new TableRow(context);
        row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));
        row.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView codeCell = new TextView(context);
        codeCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                1.0f));
        if (isHead) {
            codeCell.setText(context.getString(R.string.course_code));
            codeCell.setTextColor(0xffffdd00);
            codeCell.setTypeface(null, Typeface.BOLD);
        } else {
            codeCell.setText(courseCode);
            codeCell.setTextColor(Color.WHITE);
        }
        codeCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView nameCell = new TextView(context);
        nameCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                2.0f));
        if (isHead) {
            nameCell.setText(context.getString(R.string.course_name));
            nameCell.setTextColor(0xffffdd00);
            nameCell.setTypeface(null, Typeface.BOLD);
        } else {
            nameCell.setText(courseName);
            nameCell.setTextColor(Color.WHITE);
        }
        nameCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView hoursCell = new TextView(context);
        hoursCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                1.0f));
        if (isHead) {
            hoursCell.setText(context.getString(R.string.credit_hours));
            hoursCell.setTextColor(0xffffdd00);
            hoursCell.setTypeface(null, Typeface.BOLD);
        } else {
            hoursCell.setText(courseCreditHours);
            hoursCell.setTextColor(Color.WHITE);
        }
        hoursCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView gradeCell = new TextView(context);
        gradeCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                1.0f));
        if (isHead) {
            gradeCell.setText(context.getString(R.string.grade));
            gradeCell.setTextColor(0xffffdd00);
            gradeCell.setTypeface(null, Typeface.BOLD);
        } else {
            gradeCell.setText(courseGrade);
            gradeCell.setTextColor(Color.WHITE);
        }
        gradeCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        codeCell.setGravity(getLayoutGravity(db));
        nameCell.setGravity(getLayoutGravity(db));
        hoursCell.setGravity(getLayoutGravity(db));
        gradeCell.setGravity(getLayoutGravity(db));

        row.addView(codeCell);
        row.addView(nameCell);
        row.addView(hoursCell);
        row.addView(gradeCell);

        return row;
    }

    /**
     * Builds one timetable row. Course (weight 2), from and to (weight 1 each) are always added.
     * When link is true, two more weight-2 columns follow, so the total rises from 4 shares to 8
     * and the course column drops from half to a quarter of the width. pos should be unique per
     * row because the link cells' ids are derived from it.
     */
    public static TableRow createScheduleRow(Context context, ApplicationDatabase db,
                                             String course, String lecFrom, String lecFromT,
                                             String lecTo, String lecToT, String course_link,
                                             boolean isHead, boolean link,int pos) {
        TableRow row = new TableRow(context);
        row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));
        row.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView courseCell = new TextView(context);
        courseCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                2.0f));
        if (isHead) {
            courseCell.setText(context.getString(R.string.course));
            courseCell.setTextColor(0xffffdd00);
            courseCell.setTypeface(null, Typeface.BOLD);
        } else {
            courseCell.setText(course);
            courseCell.setTextColor(Color.WHITE);
        }
        courseCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView fromCell = new TextView(context);
        fromCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                1.0f));
        if (isHead) {
            fromCell.setText(context.getString(R.string.from));
            fromCell.setTextColor(0xffffdd00);
            fromCell.setTypeface(null, Typeface.BOLD);
        } else {
            // Each time cell stacks two values on separate lines, and the two cells use different
            // orders. The from cell shows lecFromT first and lecFrom second; the to cell shows
            // lecTo first and lecToT second. The space before each line break is kept in the text.
            fromCell.setText(lecFromT + " \n" + lecFrom);
            fromCell.setTextColor(Color.WHITE);
        }
        fromCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView toCell = new TextView(context);
        toCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                1.0f));
        if (isHead) {
            toCell.setText(context.getString(R.string.to));
            toCell.setTextColor(0xffffdd00);
            toCell.setTypeface(null, Typeface.BOLD);
        } else {
            toCell.setText(lecTo + " \n" + lecToT);
            toCell.setTextColor(Color.WHITE);
        }
        toCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        // Both link cells are created even when link is false, but then they are never configured
        // or added, so the row has only three children.
        TextView linkCell = new TextView(context);
        TextView linkUpCell = new TextView(context);

        if (link) {
            linkCell.setLayoutParams(new TableRow
                    .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                    2.0f));
            if (isHead) {
                linkCell.setText(R.string.onLineExam);
                linkCell.setTextColor(0xffffdd00);
                linkCell.setTypeface(null, Typeface.BOLD);
            } else {
                linkCell.setTextColor(0xffffdd00);
                // Data link cells get ids derived from pos, so callers can find them with
                // findViewById and attach handlers. For pos 3, the link cell gets 1003 and the
                // upload cell 10003. The two id ranges stay apart while pos is below 9000. Header
                // link cells get no id.
                linkCell.setId(pos + 1000);
                // The UnderlineSpan covers the whole link text, from 0 to its length, so the link
                // shows as underlined header-colored text. The span only changes appearance and
                // adds no click behavior.
                SpannableString content = new SpannableString(course_link);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                linkCell.setText(content);
            }
            linkCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                    ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                    ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                    ((int) context.getResources().getDimension(R.dimen.notes_padding)));



            linkUpCell.setLayoutParams(new TableRow
                    .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                    2.0f));
            if (isHead) {
                linkUpCell.setText(R.string.uploadAns);
                linkUpCell.setTextColor(0xffffdd00);
                linkUpCell.setTypeface(null, Typeface.BOLD);
            } else {
                linkUpCell.setTextColor(0xffffdd00);
                linkUpCell.setId(pos + 10000);
                // The upload cell's text is a single underlined space, so the cell takes a
                // weight-2 column and carries an id while showing almost nothing.
                SpannableString content = new SpannableString(" ");
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                linkUpCell.setText(content);
            }
        }


        courseCell.setGravity(getLayoutGravity(db));
        fromCell.setGravity(getLayoutGravity(db));
        toCell.setGravity(getLayoutGravity(db));
        // The link cells' gravity and addView are tied to the same flag as their setup. Header and
        // data rows line up only when every row of a table is built with the same link value.
        if (link) {
            linkCell.setGravity(getLayoutGravity(db));
            linkUpCell.setGravity(getLayoutGravity(db));
        }

        row.addView(courseCell);
        row.addView(fromCell);
        row.addView(toCell);
        if (link) {
            row.addView(linkCell);
            row.addView(linkUpCell);
        }


        return row;
    }

    /**
     * Builds a grades row of course, grade and total, weighted 3, 2 and 1. In data rows, a pStatus
     * of exactly "1" makes all three cells white; any other value, including "0" or "", uses the
     * alternate color literal instead. pStatus is not read for header rows but must be non-null
     * for data rows.
     */
    public static TableRow createGradesRow(Context context, ApplicationDatabase db,
                                           String course, String grade,
                                           String total, String pStatus, boolean isHead) {
        TableRow row = new TableRow(context);
        row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));
        row.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView courseCell = new TextView(context);
        courseCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                3.0f));
        if (isHead) {
            courseCell.setText(context.getString(R.string.course));
            courseCell.setTextColor(0xffffdd00);
            courseCell.setTypeface(null, Typeface.BOLD);
        } else {
            courseCell.setText(course);
            if (pStatus.equals("1")) {
                courseCell.setTextColor(Color.WHITE);
            } else {
                courseCell.setTextColor(0xffe91e63);
            }
        }
        courseCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView gradeCell = new TextView(context);
        gradeCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                2.0f));
        if (isHead) {
            gradeCell.setText(context.getString(R.string.grade));
            gradeCell.setTextColor(0xffffdd00);
            gradeCell.setTypeface(null, Typeface.BOLD);
        } else {
            gradeCell.setText(grade);
            if (pStatus.equals("1")) {
                gradeCell.setTextColor(Color.WHITE);
            } else {
                gradeCell.setTextColor(0xffe91e63);
            }
        }
        gradeCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView totalCell = new TextView(context);
        totalCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                1.0f));
        if (isHead) {
            totalCell.setText(context.getString(R.string.total));
            totalCell.setTextColor(0xffffdd00);
            totalCell.setTypeface(null, Typeface.BOLD);
        } else {
            totalCell.setText(total);
            if (pStatus.equals("1")) {
                totalCell.setTextColor(Color.WHITE);
            } else {
                totalCell.setTextColor(0xffe91e63);
            }
        }
        totalCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        courseCell.setGravity(getLayoutGravity(db));
        gradeCell.setGravity(getLayoutGravity(db));
        totalCell.setGravity(getLayoutGravity(db));

        row.addView(courseCell);
        // The grade and total cells are added only when their strings are non-empty, and this
        // applies to header rows too, so a header needs non-empty grade and total arguments to
        // show those titles. With an empty grade, the weights become 3 and 1, and the course takes
        // three quarters of the width.
        if (!grade.isEmpty())
            row.addView(gradeCell);
        if (!total.isEmpty())
            row.addView(totalCell);
        return row;
    }

    /**
     * Builds a payment row of amount, fees type, receipt number and pay date, weighted 3, 2, 1 and
     * 1, so the first column takes three sevenths of the width. In header rows every data argument
     * is ignored and localized titles are shown.
     */
    public static TableRow createPaymentRow(Context context, ApplicationDatabase db,
                                            String paidFor, String feesType,
                                            String receiptNo, String payDate,
                                            boolean isHead) {
        TableRow row = new TableRow(context);
        row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));
        row.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView paidForCell = new TextView(context);
        paidForCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                3.0f));
        if (isHead) {
            paidForCell.setText(context.getString(R.string.money));
            paidForCell.setTextColor(0xffffdd00);
            paidForCell.setTypeface(null, Typeface.BOLD);
        } else {
            paidForCell.setText(paidFor);
            paidForCell.setTextColor(Color.WHITE);
        }
        paidForCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView feesTypeCell = new TextView(context);
        feesTypeCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                2.0f));
        if (isHead) {
            feesTypeCell.setText(context.getString(R.string.fees_type));
            feesTypeCell.setTextColor(0xffffdd00);
            feesTypeCell.setTypeface(null, Typeface.BOLD);
        } else {
            // Only the fees type goes through toSpanned, so HTML tags in it render as formatting;
            // the other data cells show their strings literally, tags included.
            feesTypeCell.setText(toSpanned(feesType));
            feesTypeCell.setTextColor(Color.WHITE);
        }
        feesTypeCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView receiptCell = new TextView(context);
        receiptCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                1.0f));
        if (isHead) {
            receiptCell.setText(context.getString(R.string.receipt_no));
            receiptCell.setTextColor(0xffffdd00);
            receiptCell.setTypeface(null, Typeface.BOLD);
        } else {
            receiptCell.setText(receiptNo);
            receiptCell.setTextColor(Color.WHITE);
        }
        receiptCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        TextView dateCell = new TextView(context);
        dateCell.setLayoutParams(new TableRow
                .LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                1.0f));
        if (isHead) {
            dateCell.setText(context.getString(R.string.pay_date));
            dateCell.setTextColor(0xffffdd00);
            dateCell.setTypeface(null, Typeface.BOLD);
        } else {
            dateCell.setText(payDate);
            dateCell.setTextColor(Color.WHITE);
        }
        dateCell.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)),
                ((int) context.getResources().getDimension(R.dimen.notes_padding)));

        paidForCell.setGravity(getLayoutGravity(db));
        feesTypeCell.setGravity(getLayoutGravity(db));
        receiptCell.setGravity(getLayoutGravity(db));
        dateCell.setGravity(getLayoutGravity(db));

        row.addView(paidForCell);
        row.addView(feesTypeCell);
        row.addView(receiptCell);
        row.addView(dateCell);
        return row;
    }
}
