/*
 * Flattens universities and their study systems into one RecyclerView list: a header row per
 * university, followed by its system rows only while that university is open. locate maps a flat
 * position to a group index and an item index. The view type, binding and click handling all go
 * through locate, so it has to agree with getItemCount. A header tap flips that group's flag in
 * expanded and rebinds every row.
 */
package eg.edu.mans.mustudentportal.customviews.organization;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eg.edu.mans.mustudentportal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Universities as groups that open on a tap to show their study systems. Tapping a system hands
 * it to the registered listener. The open groups are kept through onSaveInstanceState.
 */
public class OrganizationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Bundle key for the open flags; a second adapter saving into the same Bundle would overwrite
     * the first one's flags.
     */
    private static final String EXPANDED_GROUPS = "OrganizationAdapterExpandedGroups";

    private static final int TYPE_GROUP = 0;

    private static final int TYPE_ITEM = 1;

    private List<OrganizationGroup> groups;

    /**
     * Open flag per university, at the same index as groups; its length is fixed in the
     * constructor, so the group list must keep its size afterwards.
     */
    private boolean[] expanded;

    private OnOrganizationClickListener listener;

    public OrganizationAdapter(List<OrganizationGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    public void setOnOrganizationClickListener(OnOrganizationClickListener organizationClickListener) {
        this.listener = organizationClickListener;
    }

    public interface OnOrganizationClickListener {

        void onOrganizationClick(OrganizationItem organizationItem);
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBooleanArray(EXPANDED_GROUPS, expanded);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        boolean[] saved = savedInstanceState.getBooleanArray(EXPANDED_GROUPS);
        // Saved flags are used only when their count matches the current group count, since flags
        // saved for another list would open the wrong groups.
        if (saved != null && saved.length == expanded.length) {
            expanded = saved;
            notifyDataSetChanged();
        }
    }

    /**
     * Group index and item index (-1 for the group row) of a list position.
     */
    private int[] locate(int position) {
        // Example: with A open holding 2 systems and B closed, position 0 is A's header, 1 and 2
        // are A's systems, 3 is B's header, and position 4 falls past the end.
        for (int g = 0; g < groups.size(); g++) {
            if (position == 0) {
                return new int[]{g, -1};
            }
            position--;
            int count = expanded[g] ? groups.get(g).getItems().size() : 0;
            if (position < count) {
                return new int[]{g, position};
            }
            position -= count;
        }
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        // Headers always count, systems only under open groups, so the example above counts 2 + 2
        // = 4.
        int count = groups.size();
        for (int g = 0; g < groups.size(); g++) {
            if (expanded[g]) {
                count += groups.get(g).getItems().size();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] == -1 ? TYPE_GROUP : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == TYPE_GROUP
                ? R.layout.item_organization_group : R.layout.item_organization_system, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] location = locate(position);
        AppCompatTextView textView = ((RowViewHolder) holder).textView;
        if (location[1] == -1) {
            textView.setText(groups.get(location[0]).getName());
        } else {
            // A login type of "academic" shows the academic-year label, and any other value shows
            // the credit-hours label.
            textView.setText(groups.get(location[0]).getItems().get(location[1]).getLoginType().equals("academic")
                    ? R.string.academic_year : R.string.credit_hours);
        }
    }

    private class RowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatTextView textView;

        RowViewHolder(View itemView) {
            super(itemView);
            // Both row layouts must have an AppCompatTextView as their root, or this cast throws.
            this.textView = (AppCompatTextView) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int[] location = locate(getAdapterPosition());
            if (location[0] == -1) {
                return;
            }
            if (location[1] == -1) {
                //Open or close the university
                expanded[location[0]] = !expanded[location[0]];
                // Opening or closing a group adds or removes rows after its header, so the whole
                // list is rebound.
                notifyDataSetChanged();
            } else if (listener != null) {
                listener.onOrganizationClick(groups.get(location[0]).getItems().get(location[1]));
            }
        }
    }
}
