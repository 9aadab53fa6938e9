/*
 * Lists restaurants in two levels. It asks ServiceApiCall for the restaurant data and waits for
 * the result on a local broadcast handled by ApiReceiver. It parses the JSON into organizations
 * and shows them in one recycler, and a tap on one swaps to a staggered grid of that
 * organization's restaurants. The two lists, responseData and the visibility of the two recyclers
 * form the shared screen state; goBack reads that visibility to decide whether back returns to the
 * organizations list or leaves for ActivityMain. Tapping a restaurant opens
 * ActivityRestaurantsDetails with that restaurant serialized as JSON.
 */
package eg.edu.mans.mustudentportal.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.adapter.OrganizationAdapter;
import eg.edu.mans.mustudentportal.adapter.RestaurantAdapter;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.model.gson.Restaurant;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;
import eg.edu.mans.mustudentportal.utils.ServerUrls;

import java.util.ArrayList;

public class ActivityRestaurants extends AppCompatActivity {
    private static final String TAG = ActivityRestaurants.class.getSimpleName();

    private ApplicationDatabase database;

    private BroadcastReceiver receiver;
    /**
     * Raw JSON body from the last successful broadcast; ApiReceiver sets it just before calling
     * showOrganizations, which parses it.
     */
    private String responseData = "";
    private TextView titleText;
    private TextView errorText;
    private AVLoadingIndicatorView loadingIndicator;
    private RecyclerView organizationsRecycler;
    private RecyclerView restaurantsRecycler;
    private RestaurantAdapter restaurantAdapter;
    private Gson gson = new Gson();

    /**
     * Backing list for the organization adapter; each parsed response is appended with addAll.
     */
    private ArrayList<Restaurant.Organizations> organizations = new ArrayList<>();
    /**
     * Filled in showRestaurants and emptied in goBack, so each opened organization starts from an
     * empty list.
     */
    private ArrayList<Restaurant.Organizations.Restaurants> restaurants = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get database instance
        database = ApplicationDatabase.getInstance(getApplicationContext());

        // get user language and apply it
        PortalViewUtils.applyUserLanguage(database, TAG, this, ActivityRestaurants.this);

        setContentView(R.layout.activity_restaurants);

        // Init Crashlytics
        PortalViewUtils.initCrashlytics(getApplicationContext());
        PortalViewUtils.logFabricEvent("FabricContentViewEvent", TAG, false, TAG);

        final AppCompatImageView backButton = findViewById(R.id.actionbar_bt_start);

        TextView footerView = findViewById(R.id.footer);
        loadingIndicator = findViewById(R.id.loading);
        errorText = findViewById(R.id.tv_error);
        titleText = findViewById(R.id.actionbar_title);
        organizationsRecycler = findViewById(R.id.recycler_organizations);
        restaurantsRecycler = findViewById(R.id.recycler_restaurants);
        final StaggeredGridLayoutManager layoutManager;

        Logger.logWarning(TAG, "Language", database.getSettingsDao().getLanguage());
        // Arabic gets a forward-pointing arrow and English a back-pointing one. Any other value
        // returns from onCreate at once, so no click listeners, adapter, data request or receiver
        // are set up and receiver stays null, which is why onDestroy checks it.
        switch (database.getSettingsDao().getLanguage()) {
            case "ar":
                backButton.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
                break;
            case "en":
                backButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
                break;
            default:
                Logger.logDebug(TAG, "Wrong language");
                return;
        }

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PortalViewUtils.openFooterLink(ActivityRestaurants.this);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        // Get spans and layout manager
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Width of one grid cell: the restaurant card width plus padding on both sides.
        float itemWidth = getResources().getDimension(R.dimen.restaurant_width) + getResources().getDimension(R.dimen.notes_padding) * 2;
        Logger.logWarning(TAG, "Item width px", String.valueOf(itemWidth));
        int screenWidth = displayMetrics.widthPixels;
        Logger.logWarning(TAG, "Total width px", String.valueOf(screenWidth));
        // Spans are the number of whole cells that fit across the screen, and there is always at
        // least one. For example, a 1080 px screen with a 300 px cell gives 3.6, which is cast
        // down to 3 spans; a screen narrower than one cell gives less than 1, which Math.max
        // raises to 1.
        int spanCount = (int) Math.max(1, screenWidth / itemWidth);
        Logger.logWarning(TAG, "Span count", String.valueOf(spanCount));
        layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        // Lets the staggered grid move items between columns to close gaps left by items of
        // different heights.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        restaurantsRecycler.setLayoutManager(layoutManager);

        // init adapter once
        restaurantAdapter = new RestaurantAdapter(ActivityRestaurants.this);
        // A tap passes the whole restaurant to the details screen as a JSON string under
        // "RestaurantsRestaurant", which ActivityRestaurantsDetails parses back with Gson.
        restaurantAdapter.setOnRestaurantClickListener(new RestaurantAdapter.OnRestaurantClickListener() {
            @Override
            public void onRestaurantClick(Restaurant.Organizations.Restaurants restaurantsRestaurant) {
                Intent intent = new Intent(ActivityRestaurants.this, ActivityRestaurantsDetails.class);
                intent.putExtra("RestaurantsRestaurant", gson.toJson(restaurantsRestaurant));
                startActivity(intent);
            }
        });
        // The adapter is attached empty here and filled later by showRestaurants; the same
        // instance serves every organization.
        restaurantsRecycler.setAdapter(restaurantAdapter);

        // request page data
        requestRestaurants();

        // register to api service updates
        receiver = new ApiReceiver();
        // Listens for ServiceApiCall's result broadcasts; registration goes through
        // LocalBroadcastManager, so only broadcasts sent inside this app through that manager
        // arrive.
        IntentFilter filter = new IntentFilter("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        filter.addAction("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onDestroy() {
        // receiver is null when onCreate returned early on an unknown language, so there is
        // nothing to unregister then.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            Logger.logInfo(TAG, "Broadcast unregistered");
        }
        super.onDestroy();
    }

    /**
     * Back works in two steps: from the restaurants grid it returns to the organizations list, and
     * from any other state it leaves. Leaving starts ActivityMain explicitly and finishes this
     * activity instead of relying on the back stack.
     */
    private void goBack() {
        if (restaurantsRecycler.getVisibility() == View.VISIBLE) {
            Logger.logInfo(TAG, "Restaurants recycler is visible");
            Logger.logInfo(TAG, "Hiding restaurants recycler and showing organizations recycler");
            restaurantsRecycler.setVisibility(View.GONE);
            // Clearing the shared list and notifying the adapter empties the grid, so the next
            // organization's restaurants are not appended after these.
            restaurants.clear();
            restaurantAdapter.notifyDataSetChanged();
            errorText.setVisibility(View.GONE);
            organizationsRecycler.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.select_university));
        }else {
            Logger.logInfo(TAG, "Going back to main");
            startActivity(new Intent(ActivityRestaurants.this, ActivityMain.class));
            ActivityRestaurants.this.finish();
        }
    }

    /**
     * Fires the request and returns at once; the response arrives later through ApiReceiver,
     * tagged with the "ApiRestaurant" name that is checked there.
     */
    private void requestRestaurants() {
        // request restaurants data from the api service
        Intent msgIntent = new Intent(getApplicationContext(), ServiceApiCall.class);
        msgIntent.putExtra("ServiceApiName", "ApiRestaurant");
        msgIntent.putExtra("ServiceApiMethod", Request.Method.POST);
        msgIntent.putExtra("ServiceApiUrl", ServerUrls.getRestaurantsUrl(database));
        startService(msgIntent);
    }

    /**
     * Hides the loader and organizations list but leaves restaurantsRecycler as it is, so an error
     * raised from showRestaurants appears with the grid still visible.
     */
    private void showError(String errorMessage) {
        loadingIndicator.setVisibility(View.GONE);
        organizationsRecycler.setVisibility(View.GONE);
        errorText.setText(errorMessage);
        errorText.setVisibility(View.VISIBLE);
    }

    private void showOrganizations() {
        // Expects responseData to hold the body ApiReceiver stored just before this call.
        Restaurant restaurant = gson.fromJson(responseData, Restaurant.class);
        Logger.logWarning(TAG, "Restaurant response", gson.toJson(restaurant));
        if (restaurant.getOrganizations().size() > 0) {

            // New organizations are appended to the existing list, and a new OrganizationAdapter
            // with a new LinearLayoutManager replaces whatever the recycler held.
            organizations.addAll(restaurant.getOrganizations());
            final OrganizationAdapter organizationAdapter = new OrganizationAdapter(this);
            organizationAdapter.setOrganizations(organizations);
            organizationAdapter.notifyDataSetChanged();

            organizationAdapter.setOnOrganizationClickListener(new OrganizationAdapter.OnOrganizationClickListener() {
                @Override
                public void onOrganizationClick(Restaurant.Organizations organization) {
                    showRestaurants(organization);
                }
            });
            LinearLayoutManager manager = new LinearLayoutManager(this);
            organizationsRecycler.setLayoutManager(manager);
            organizationsRecycler.setAdapter(organizationAdapter);

            // Show list and hide other views
            loadingIndicator.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            organizationsRecycler.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.select_university));
        } else {
            // Show error
            showError(getString(R.string.no_data));
        }
    }

    private void showRestaurants(Restaurant.Organizations organization) {
        // With restaurants, the grid gets them; with none, the error text shows. Either way the
        // organizations list is hidden and the restaurants recycler becomes visible, so goBack
        // sees the grid as visible and returns to the organizations list.
        if (organization.getRestaurants().size() > 0) {
            restaurants.addAll(organization.getRestaurants());
            restaurantAdapter.setRestaurants(restaurants);
            restaurantAdapter.notifyDataSetChanged();
        } else {
            // Show error
            showError(getString(R.string.no_data));
        }
        organizationsRecycler.setVisibility(View.GONE);
        restaurantsRecycler.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.select_restaurant));
    }

    /**
     * Receives every local broadcast with the registered action but acts only on those whose
     * "ServiceApiName" is "ApiRestaurant"; all others are ignored.
     */
    public class ApiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo(TAG, "Received broadcast");
            if (intent != null) {
                Logger.logInfo(TAG, "Intent available");
                Logger.logWarning(TAG, "API name", intent.getStringExtra("ServiceApiName"));
                if (intent.getStringExtra("ServiceApiName").equals("ApiRestaurant")) {
                    Logger.logWarning(TAG, "API fails", String.valueOf(intent.getBooleanExtra("ServiceApiFail", true)));
                    // Missing extras fall to the failing outcome: "ServiceApiFail" and
                    // "ServiceApiNetworkError" default to true and "ServiceApiSuccess" to false,
                    // so a broadcast without them shows an error instead of parsing data.
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {
                        // api fails
                        Logger.logWarning(TAG, "Network error", String.valueOf(intent.getBooleanExtra("ServiceApiNetworkError", true)));
                        if (intent.getBooleanExtra("ServiceApiNetworkError", true)) {
                            showError(getString(R.string.network_error));
                        } else {
                            showError(getString(R.string.load_data_error));
                        }
                    } else {
                        // A request that did not fail can still report no success; then the
                        // server's "ServiceApiMessage" is shown if present, or else the generic
                        // load error.
                        if (intent.getBooleanExtra("ServiceApiSuccess", false)) {
                            // get data success
                            Logger.logInfo(TAG, "Get data success");
                            responseData = intent.getStringExtra("ServiceApiData");
                            showOrganizations();
                        } else {
                            // get data failed
                            Logger.logInfo(TAG, "Get data failed");
                            showError(intent.getStringExtra("ServiceApiMessage") != null ? intent.getStringExtra("ServiceApiMessage") : getString(R.string.load_data_error));
                        }
                    }
                }
            } else {
                Logger.logDebug(TAG, "Intent is null");
                showError(getString(R.string.load_data_error));
            }
        }
    }
}
