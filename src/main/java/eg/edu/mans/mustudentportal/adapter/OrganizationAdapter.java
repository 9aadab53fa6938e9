/*
 * Lists organizations in a RecyclerView, each row a text view showing the Arabic or English name.
 * The language comes from the settings table and is read from the database on each bind.
 * setOrganizations swaps in the caller's list and rebinds all rows. A click on a row hands the
 * organization at its position to the listener set with setOnOrganizationClickListener, if one is
 * set.
 */
package eg.edu.mans.mustudentportal.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.model.gson.Restaurant;
import eg.edu.mans.mustudentportal.utils.Logger;

import java.util.ArrayList;

public class OrganizationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String logTag = OrganizationAdapter.class.getSimpleName();

    private OnOrganizationClickListener listener;

    private ArrayList<Restaurant.Organizations> organizations;

    private ApplicationDatabase database;

    public OrganizationAdapter(Context context) {
        this.organizations = new ArrayList<>();
        // Only the application context is passed on to the database, and the adapter keeps no
        // field for the given context.
        this.database = ApplicationDatabase.getInstance(context.getApplicationContext());
    }

    public void setOnOrganizationClickListener(OnOrganizationClickListener organizationClickListener) {
        this.listener = organizationClickListener;
    }

    /**
     * Keeps the given list by reference; notifyDataSetChanged then rebinds every visible row.
     */
    public void setOrganizations(ArrayList<Restaurant.Organizations> organizations) {
        this.organizations = organizations;
        notifyDataSetChanged();
    }

    public interface OnOrganizationClickListener {

        void onOrganizationClick(Restaurant.Organizations organization);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_organization, parent, false);
        return new OrganizationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Restaurant.Organizations organization = organizations.get(position);

        OrganizationViewHolder organizationViewHolder = (OrganizationViewHolder) holder;

        Logger.logWarning(logTag, "Language", database.getSettingsDao().getLanguage());

        // For a language other than "ar" or "en" the text is not set, so a recycled row keeps the
        // name from its earlier binding.
        switch (database.getSettingsDao().getLanguage()) {
            case "ar":
                organizationViewHolder.nameView.setText(organization.getOrganizationName());
                break;
            case "en":
                organizationViewHolder.nameView.setText(organization.getOrganizationNameEn());
                break;
            default:
                Logger.logDebug(logTag, "Wrong language");
                break;
        }
    }

    @Override
    public int getItemCount() {
        return this.organizations.size();
    }

    private class OrganizationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatTextView nameView;

        OrganizationViewHolder(View itemView) {
            super(itemView);
            // The root of the item layout must itself be an AppCompatTextView, since the whole row
            // is cast to it.
            this.nameView = (AppCompatTextView) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getLayoutPosition gives the row's position in the current layout, which indexes
                // the current list; with no listener set, the click does nothing.
                listener.onOrganizationClick(organizations.get(getLayoutPosition()));
            }
        }
    }
}
