/*
 * Lists restaurants in a RecyclerView, each row an image with a localized name. On each bind the
 * image is loaded with Picasso from the web base URL, which ServerUrls reads through the database,
 * joined with the restaurant's main image path. The logo is shown while the image loads and when
 * it fails. The name comes from the Arabic or English field according to the stored language.
 * setRestaurants replaces the list and rebinds all rows, and a row click passes the restaurant at
 * that position to the registered listener.
 */
package eg.edu.mans.mustudentportal.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.model.gson.Restaurant;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.ServerUrls;

import java.util.ArrayList;

public class RestaurantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String logTag = RestaurantAdapter.class.getSimpleName();

    private OnRestaurantClickListener listener;

    private ArrayList<Restaurant.Organizations.Restaurants> restaurants;

    private ApplicationDatabase database;

    public RestaurantAdapter(Context context) {
        this.restaurants = new ArrayList<>();
        // Only the application context is passed on to the database, and the adapter keeps no
        // field for the given context.
        this.database = ApplicationDatabase.getInstance(context.getApplicationContext());
    }

    public void setOnRestaurantClickListener(OnRestaurantClickListener restaurantClickListener) {
        this.listener = restaurantClickListener;
    }

    /**
     * Keeps the caller's list by reference; notifyDataSetChanged rebinds every visible row.
     */
    public void setRestaurants(ArrayList<Restaurant.Organizations.Restaurants> restaurants) {
        this.restaurants = restaurants;
        notifyDataSetChanged();
    }

    public interface OnRestaurantClickListener {

        void onRestaurantClick(Restaurant.Organizations.Restaurants restaurant);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_restaurant, parent, false);
        return new RestaurantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Declared final so the Picasso callback below can read it for its log lines.
        final Restaurant.Organizations.Restaurants restaurant = restaurants.get(position);

        RestaurantViewHolder restaurantViewHolder = (RestaurantViewHolder) holder;

        Logger.logWarning(logTag, "Image URL",
                ServerUrls.getWebBaseUrl(database)+restaurant.getMainImage());

        // The URL is the base URL with the image path appended directly, so any separator between
        // them must come from one of the two strings. fit() scales the image to the image view's
        // measured size and waits until the view has been measured. Loading into the same image
        // view replaces any earlier request for it, so a recycled row does not show a previous
        // restaurant's image.
        Picasso.get()
                .load(ServerUrls.getWebBaseUrl(database)+restaurant.getMainImage())
                .placeholder(R.drawable.logo)
                .error(R.drawable.logo)
                .fit()
                .into(restaurantViewHolder.imageView, new com.squareup.picasso.Callback() {
                    // The callback only logs; the placeholder and error drawables already cover
                    // what is displayed.
                    @Override
                    public void onSuccess() {
                        Logger.logInfo(logTag, "Restaurant image loaded "
                                +ServerUrls.getWebBaseUrl(database)+restaurant.getMainImage());
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.logDebug(logTag, "Restaurant image not loaded "
                                +ServerUrls.getWebBaseUrl(database)+restaurant.getMainImage());
                    }
                });

        Logger.logWarning(logTag, "Language", database.getSettingsDao().getLanguage());

        // For a language other than "ar" or "en" the name is not set, so a recycled row keeps the
        // name from its earlier binding.
        switch (database.getSettingsDao().getLanguage()) {
            case "ar":
                restaurantViewHolder.nameView.setText(restaurant.getName());
                break;
            case "en":
                restaurantViewHolder.nameView.setText(restaurant.getNameEn());
                break;
            default:
                Logger.logDebug(logTag, "Wrong language");
                break;
        }
    }

    @Override
    public int getItemCount() {
        return this.restaurants.size();
    }

    private class RestaurantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView imageView;

        private AppCompatTextView nameView;

        RestaurantViewHolder(View itemView) {
            super(itemView);
            // Both views are found once per holder and reused on every later bind.
            this.imageView = itemView.findViewById(R.id.image_view_restaurant);
            this.nameView = itemView.findViewById(R.id.text_view_restaurant);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getLayoutPosition gives the row's position in the current layout, which indexes
                // the current list; with no listener set, the click does nothing.
                listener.onRestaurantClick(restaurants.get(getLayoutPosition()));
            }
        }
    }
}
