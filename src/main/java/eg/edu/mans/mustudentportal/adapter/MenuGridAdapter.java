/*
 * Builds the main menu grid. The constructor decides once which tiles exist, filling labels and
 * iconIds side by side so that index i of each describes tile i. getView turns each tile into a
 * square text view with its icon above the label. Which tiles appear depends on the study type,
 * whether a portal URL is given, a fixed school name and, for credit study, the user status stored
 * in the database. A study type other than "academic" or "credit" leaves both lists empty, so the
 * grid shows nothing.
 */
package eg.edu.mans.mustudentportal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;

import java.util.ArrayList;

public class MenuGridAdapter extends BaseAdapter {

    private Context context;

    private ApplicationDatabase database;

    /**
     * Labels and iconIds are parallel lists of the same length, because the constructor always
     * adds to both together.
     */
    private ArrayList<String> labels;

    private ArrayList<Integer> iconIds;

    private Integer[] backgroundColors = {Color.rgb(50, 161, 189), Color.WHITE};

    private Integer[] textColors = {Color.WHITE, Color.rgb(20, 33, 64)};

    /**
     * studyType is compared with equals, and schoolName is compared whenever its branch is
     * reached, so both must be non-null there; portalUrl may be null or empty.
     */
    public MenuGridAdapter(Context context, String studyType, String portalUrl, String schoolName) {
        this.context = context;
        this.labels = new ArrayList<>();
        this.iconIds = new ArrayList<>();
        this.database = ApplicationDatabase.getInstance(context);
        // The academic branch has five fixed tiles: basic data, study timetable, registration
        // fees, exam timetable and academic results. Restaurants follows when a portal URL is set,
        // and four more follow for the fixed school name, up to ten tiles in all.
        if (studyType.equals("academic")) {
            this.labels.add(context.getString(R.string.basic_data));
            this.iconIds.add(R.drawable.ic_data);
            this.labels.add(context.getString(R.string.study_timetable));
            this.iconIds.add(R.drawable.ic_write_board);
            this.labels.add(context.getString(R.string.registration_fees));
            this.iconIds.add(R.drawable.ic_money_bag);
            this.labels.add(context.getString(R.string.exam_timetable));
            this.iconIds.add(R.drawable.ic_date_range_black_24dp);
            this.labels.add(context.getString(R.string.academic_results));
            this.iconIds.add(R.drawable.ic_passed_exam);
            // The restaurant tile and the extra school tiles appear only when a portal URL is
            // present.
            if (portalUrl != null && !portalUrl.isEmpty()) {
                this.labels.add(context.getString(R.string.restaurants));
                this.iconIds.add(R.drawable.ic_restaurant_black_24dp);
                // Reached only for academic study with a portal URL. It adds news, cities apply,
                // hospitals reservation and online exam.
                if (schoolName.equals("جامعة المنصورة")) {
                    this.labels.add(context.getString(R.string.news));
                    this.iconIds.add(R.drawable.ic_newspaper);
                    this.labels.add(context.getString(R.string.cities_apply));
                    this.iconIds.add(R.drawable.ic_location_city_black_24dp);
                    this.labels.add(context.getString(R.string.hospitals_reservation));
                    this.iconIds.add(R.drawable.ic_local_hospital_black_24dp);
                    this.labels.add(context.getString(R.string.onLineExam));
                    this.iconIds.add(R.drawable.ic_assignment_black_24dp);
                }
            }
        } else if (studyType.equals("credit")) {
            // Credit study always starts with basic data; the user status read from the database
            // then chooses between two sets.
            this.labels.add(context.getString(R.string.basic_data));
            this.iconIds.add(R.drawable.ic_data);
            // Status "ok" gives four tiles in all: basic data, course grades, restaurants and
            // news. Any other status gives six tiles, and the fixed school name adds six more, for
            // twelve.
            if (database.getUserDao().getUserStatus().equals("ok")) {
                this.labels.add(context.getString(R.string.courses_grades));
                this.iconIds.add(R.drawable.ic_passed_exam);
                this.labels.add(context.getString(R.string.restaurants));
                this.iconIds.add(R.drawable.ic_restaurant_black_24dp);
                this.labels.add(context.getString(R.string.news));
                this.iconIds.add(R.drawable.ic_newspaper);
            } else {
                this.labels.add(context.getString(R.string.program_courses));
                this.iconIds.add(R.drawable.ic_write_board);
                this.labels.add(context.getString(R.string.study_timetable));
                this.iconIds.add(R.drawable.ic_date_range_black_24dp);
                this.labels.add(context.getString(R.string.registration_fees));
                this.iconIds.add(R.drawable.ic_money_bag);
                this.labels.add(context.getString(R.string.exam_timetable));
                this.iconIds.add(R.drawable.ic_date_range_black_24dp);
                this.labels.add(context.getString(R.string.courses_grades));
                this.iconIds.add(R.drawable.ic_passed_exam);
                // In this branch the restaurant tile depends on the school name rather than on the
                // portal URL. The mail tile appears only in this branch.
                if (schoolName.equals("جامعة المنصورة")) {
                    this.labels.add(context.getString(R.string.restaurants));
                    this.iconIds.add(R.drawable.ic_restaurant_black_24dp);
                    this.labels.add(context.getString(R.string.news));
                    this.iconIds.add(R.drawable.ic_newspaper);
                    this.labels.add(context.getString(R.string.cities_apply));
                    this.iconIds.add(R.drawable.ic_location_city_black_24dp);
                    this.labels.add(context.getString(R.string.hospitals_reservation));
                    this.iconIds.add(R.drawable.ic_local_hospital_black_24dp);
                    this.labels.add(context.getString(R.string.sysMail));
                    this.iconIds.add(R.drawable.ic_mail_black_24dp);
                    this.labels.add(context.getString(R.string.onLineExam));
                    this.iconIds.add(R.drawable.ic_assignment_black_24dp);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return this.labels.size();
    }

    @Override
    public Object getItem(int position) {
        // Tiles carry no item object and are identified by position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AppCompatTextView textView;
        // Everything in this branch runs only for a new view. A view is reused, unchanged, only for
        // the position it was made for; a recycled view of another tile is replaced by a new one.
        if (convertView == null || !Integer.valueOf(position).equals(convertView.getTag())) {
            textView = new AppCompatTextView(context);
            // The tag records the position, so a later call can tell whether convertView was built
            // for this same tile.
            textView.setTag(position);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams((int)
                    context.getResources().getDimension(R.dimen.grid_item),
                    (int) context.getResources().getDimension(R.dimen.grid_item));
            textView.setLayoutParams(params);
            textView.setPadding((int) context.getResources().getDimension(R.dimen.notes_padding),
                    (int) context.getResources().getDimension(R.dimen.notes_padding),
                    (int) context.getResources().getDimension(R.dimen.notes_padding),
                    (int) context.getResources().getDimension(R.dimen.notes_padding));
            // Since both lists have the same length, this holds for every position below getCount.
            if (this.iconIds.size() > position) {
                // The icon is set once the view has been laid out, and then the listener removes
                // itself. If the vector drawable cannot be created, the listener stays and tries
                // again on the next layout pass.
                textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Drawable icon = VectorDrawableCompat.create(context.getResources(),
                                iconIds.get(position), null);
                        if (icon != null) {
                            // The icon side is half the tile size minus twice the padding. For
                            // example, a 120 px tile with 8 px padding gives 60 - 16 = 44 px
                            // square.
                            icon.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.grid_item)/2 -
                                    (int) context.getResources().getDimension(R.dimen.notes_padding) *2,
                                    (int) context.getResources().getDimension(R.dimen.grid_item)/2 -
                                            (int) context.getResources().getDimension(R.dimen.notes_padding) * 2);
                            // The icon tint follows the tile's text color: white on even positions
                            // and dark on odd ones.
                            if (position % 2 == 0) {
                                android.support.v4.graphics.drawable.DrawableCompat.setTint(icon, textColors[0]);
                            } else {
                                android.support.v4.graphics.drawable.DrawableCompat.setTint(icon, textColors[1]);
                            }
                            textView.setCompoundDrawables(null, icon, null, null);
                            // Removing the listener here keeps the icon from being rebuilt on
                            // every later layout pass.
                            textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
                // Sets the gap between the top icon and the label.
                textView.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.notes_padding));
            }
            textView.setText(this.labels.get(position));
            if (position % 2 == 0) {
                textView.setBackgroundColor(backgroundColors[0]);
                textView.setTextColor(textColors[0]);
            } else {
                textView.setBackgroundColor(backgroundColors[1]);
                textView.setTextColor(textColors[1]);
            }
            // Bottom-centered, so the label sits under the icon that setCompoundDrawables places
            // on top.
            textView.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                    .getDimension(R.dimen.login_header_text));
        } else {
            textView = (AppCompatTextView) convertView;
        }
        return textView;
    }
}
