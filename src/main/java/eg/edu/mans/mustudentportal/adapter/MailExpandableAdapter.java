/*
 * Backs an expandable list whose groups are title strings and whose children are strings. Children
 * are found by using a group's title as the key into the map, so every title in groupTitles needs
 * a list in the map. Group rows are drawn bold, with yellow text on navy when expanded and white
 * text on a transparent background when collapsed.
 */
package eg.edu.mans.mustudentportal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import eg.edu.mans.mustudentportal.R;

import java.util.HashMap;
import java.util.List;

public class MailExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;

    private List<String> groupTitles;

    /**
     * Keyed by group title, not by position, so two groups with equal titles share one child list.
     */
    private HashMap<String, List<String>> childrenByGroup;

    public MailExpandableAdapter(Context context, List<String> groupTitles,
                                 HashMap<String, List<String>> childrenByGroup) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.childrenByGroup = childrenByGroup;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Takes the title at groupPosition, looks up that title's child list, then indexes it by
        // childPosition.
        return this.childrenByGroup.get(this.groupTitles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String child = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root layout parameters declared in the layout file
            // are not applied.
            convertView = inflater.inflate(R.layout.list_row_child, null);
        }

        // Looked up on every call, because a reused row still needs the current child's text.
        TextView txtListChild = convertView.findViewById(R.id.textViewChild);

        txtListChild.setText(child);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.childrenByGroup.get(this.groupTitles.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_row_group, null);
        }

        TextView lblListHeader = convertView
                .findViewById(R.id.textViewGroupMail);
        // Style, text and colors are set on every call, because a recycled row may come from a
        // group in the other expansion state.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        if (isExpanded) {
            lblListHeader.setTextColor(Color.parseColor("#FFFF00"));
            convertView.setBackgroundColor(Color.parseColor("#000080"));
        } else  {
            lblListHeader.setTextColor(Color.parseColor("#FFFFFF"));
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False tells the list that an id may not name the same item after the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
