/*
 * Shows the details of one restaurant that arrives as JSON from the restaurant list. It picks the
 * Arabic or English name, description and address by the stored language and fills the phone, mail
 * and address rows only when they have values. Picasso loads a header image plus any number of
 * pipe-separated extra images. All these loads share one loading indicator: each success callback
 * records its result in mainImageLoaded or imageLoadStates and calls checkAllImagesLoaded, which
 * hides the indicator only after the header and every extra image have loaded.
 */
package eg.edu.mans.mustudentportal.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.model.gson.Restaurant;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;
import eg.edu.mans.mustudentportal.utils.ServerUrls;

import java.util.ArrayList;
import java.util.Arrays;

public class ActivityRestaurantsDetails extends AppCompatActivity {

    private static final String TAG = ActivityRestaurantsDetails.class.getSimpleName();
    /**
     * Set true by the header image's success callback; it stays false on failure, and the loading
     * indicator then stays shown.
     */
    private boolean mainImageLoaded = false;
    /**
     * One entry per finished extra image, added in completion order: true for loaded, false for
     * failed. Its size is compared with extraImageCount to tell when all have finished.
     */
    private ArrayList<Boolean> imageLoadStates = new ArrayList<>();
    /**
     * Number of extra image paths after the split; it stays 0 when the restaurant has none, so
     * only the header image decides when the indicator hides.
     */
    private int extraImageCount;

    private Gson gson = new Gson();
    private AVLoadingIndicatorView loadingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ApplicationDatabase database = ApplicationDatabase.getInstance(getApplicationContext());

        // get user language and apply it
        PortalViewUtils.applyUserLanguage(database, TAG, this, ActivityRestaurantsDetails.this);
        setContentView(R.layout.activity_restaurants_details);

        // Init Crashlytics
        PortalViewUtils.initCrashlytics(getApplicationContext());
        PortalViewUtils.logFabricEvent("FabricContentViewEvent", TAG, false, TAG);

        TextView footerView = findViewById(R.id.footer);
        ScrollView scrollDataView = findViewById(R.id.scroll_data);
        TextView errorText = findViewById(R.id.tv_error);
        AppCompatImageView imageHeaderView = findViewById(R.id.image_view_header);
        AppCompatTextView textHeaderView = findViewById(R.id.text_view_header);
        AppCompatRatingBar ratingBar = findViewById(R.id.rating);
        AppCompatTextView descriptionView = findViewById(R.id.text_view_description);
        AppCompatTextView phoneTitleView = findViewById(R.id.text_view_phone_title);
        AppCompatTextView phoneTextView = findViewById(R.id.text_view_phone);
        AppCompatTextView addressTitleView = findViewById(R.id.text_view_address_title);
        AppCompatTextView addressTextView = findViewById(R.id.text_view_address);
        AppCompatTextView mailTitleView = findViewById(R.id.text_view_mail_title);
        AppCompatTextView mailTextView = findViewById(R.id.text_view_mail);
        LinearLayoutCompat layoutData = findViewById(R.id.layout_data);
        loadingIndicator = findViewById(R.id.loading);

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PortalViewUtils.openFooterLink(ActivityRestaurantsDetails.this);
            }
        });

        // Without extras there is no restaurant to show, so only the error text appears and the
        // loader is hidden.
        if (getIntent().getExtras() != null) {
            final Restaurant.Organizations.Restaurants restaurant = gson.fromJson(getIntent().getExtras().getString("RestaurantsRestaurant"), Restaurant.Organizations.Restaurants.class);
            Logger.logWarning(TAG, "Restaurant data", gson.toJson(restaurant));
            Logger.logWarning(TAG, "Restaurant main image", ServerUrls.getWebBaseUrl(database) + restaurant.getMainImage());

            // Display restaurant main image
            loadingIndicator.setVisibility(View.VISIBLE);
            // The URL is the web base URL with the restaurant's relative path appended. The logo
            // shows while loading and on failure, and fit() sizes the image to the header view's
            // measured bounds.
            Picasso.get().load(ServerUrls.getWebBaseUrl(database) + restaurant.getMainImage())
                    .placeholder(R.drawable.logo).error(R.drawable.logo).fit().into(imageHeaderView, new Callback() {
                @Override
                public void onSuccess() {
                    Logger.logInfo(TAG, "Restaurant main image loaded " + ServerUrls.getWebBaseUrl(database) + restaurant.getMainImage());
                    mainImageLoaded = true;
                    checkAllImagesLoaded();
                }

                @Override
                public void onError(Exception e) {
                    Logger.logDebug(TAG, "Restaurant main image not loaded " + ServerUrls.getWebBaseUrl(database) + restaurant.getMainImage());
                    mainImageLoaded = false;
                }
            });

            // view restaurant data
            Logger.logWarning(TAG, "Language", database.getSettingsDao().getLanguage());
            // The "ar" and "en" branches differ only in which name, description and address fields
            // they read. Any other language shows the error text, hides the loader and returns
            // before the rating, contact rows, extra images and scroll view are set, while the
            // header image request above is already running.
            switch (database.getSettingsDao().getLanguage()) {
                case "ar":
                    // view ar data
                    Logger.logWarning(TAG, "Restaurant name", restaurant.getName());
                    textHeaderView.setText(restaurant.getName());

                    Logger.logWarning(TAG, "Restaurant description", restaurant.getDescription());
                    descriptionView.setText(restaurant.getDescription());

                    Logger.logWarning(TAG, "Restaurant address", restaurant.getAddress());
                    // The address title and text are set only for a non-null, non-empty address;
                    // otherwise both views keep their layout state.
                    if (restaurant.getAddress() != null && !restaurant.getAddress().isEmpty()) {
                        addressTitleView.setVisibility(View.VISIBLE);
                        addressTextView.setText(restaurant.getAddress());
                    }
                    break;
                case "en":
                    Logger.logWarning(TAG, "Restaurant name", restaurant.getNameEn());
                    textHeaderView.setText(restaurant.getNameEn());

                    Logger.logWarning(TAG, "Restaurant description", restaurant.getDescriptionEn());
                    descriptionView.setText(restaurant.getDescriptionEn());

                    Logger.logWarning(TAG, "Restaurant address", restaurant.getAddress_en());
                    if (restaurant.getAddress_en() != null && !restaurant.getAddress_en().isEmpty()) {
                        addressTitleView.setVisibility(View.VISIBLE);
                        addressTextView.setText(restaurant.getAddress_en());
                    }
                    break;
                default:
                    Logger.logDebug(TAG, "Wrong language");
                    errorText.setVisibility(View.VISIBLE);
                    loadingIndicator.setVisibility(View.GONE);
                    return;
            }

            Logger.logWarning(TAG, "Restaurant rate", String.valueOf(restaurant.getRate()));
            ratingBar.setRating(restaurant.getRate());

            Logger.logWarning(TAG, "Restaurant phone", restaurant.getPhone());
            // Phone and mail follow the same rule as the address: a row is filled only for a
            // non-null, non-empty value.
            if (restaurant.getPhone() != null && !restaurant.getPhone().isEmpty()) {
                phoneTitleView.setVisibility(View.VISIBLE);
                phoneTextView.setText(restaurant.getPhone());
            }

            Logger.logWarning(TAG, "Restaurant email", restaurant.getEMail());
            if (restaurant.getEMail() != null && !restaurant.getEMail().isEmpty()) {
                mailTitleView.setVisibility(View.VISIBLE);
                mailTextView.setText(restaurant.getEMail());
            }

            Logger.logWarning(TAG, "Restaurant images", restaurant.getImages());
            // Display if needed
            if (restaurant.getImages() != null && !restaurant.getImages().isEmpty()) {
                String imagesToDisplay = restaurant.getImages();
                // split takes a regular expression, so the pipe is escaped; an unescaped "|" would
                // match the empty string and split between every character. For example,
                // "a.jpg|b.jpg" gives two paths, and split drops trailing empty parts such as the
                // one after "a.jpg|".
                String[] images = imagesToDisplay.split("\\|");
                Logger.logWarning(TAG, "Restaurant images parts after split", Arrays.toString(images));
                // A string such as "|" splits to an empty array, so this check skips the loop and
                // extraImageCount stays 0.
                if (images.length > 0) {
                    imageLoadStates.clear();
                    // Set before any load starts, so a fast callback already compares against this
                    // restaurant's image count.
                    extraImageCount = images.length;
                    // Create image view for each image to dynamically add to layout data
                    for (final String imageUrl : images) {
                        final AppCompatImageView imageView = new AppCompatImageView(ActivityRestaurantsDetails.this);
                        // Each extra image gets the full width, a fixed height of 2048 px and a
                        // top margin taken from a shared dimension.
                        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(
                                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                                2048
                        );
                        layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.login_layout_vertical_margin), 0, 0);
                        imageView.setLayoutParams(layoutParams);
                        // FIT_XY stretches the bitmap to fill that box without keeping its aspect
                        // ratio.
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                        Logger.logWarning(TAG, "Restaurant image", ServerUrls.getWebBaseUrl(database) + imageUrl);
                        // Display restaurant image
                        loadingIndicator.setVisibility(View.VISIBLE);
                        // Picasso delivers these callbacks on the main thread, so the list and the
                        // indicator are touched from one thread. Extra images have no placeholder
                        // or error drawable.
                        Picasso.get().load(ServerUrls.getWebBaseUrl(database) + imageUrl).fit().into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                Logger.logInfo(TAG, "Restaurant image loaded " + ServerUrls.getWebBaseUrl(database) + imageUrl);
                                imageLoadStates.add(true);
                                checkAllImagesLoaded();
                            }

                            @Override
                            public void onError(Exception e) {
                                Logger.logDebug(TAG, "Restaurant image not loaded " + ServerUrls.getWebBaseUrl(database) + imageUrl);
                                // A failed image is hidden and recorded as false without calling
                                // checkAllImagesLoaded; any later check then finds that false
                                // entry and leaves the indicator visible.
                                imageView.setVisibility(View.GONE);
                                imageLoadStates.add(false);
                            }
                        });
                        // Add image view to layout data
                        layoutData.addView(imageView);
                    }
                }
            }
            // The details show at once, and images fill in as their loads finish.
            scrollDataView.setVisibility(View.VISIBLE);
        } else {
            errorText.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Only success callbacks call this. With two extra images, after the header and one extra
     * succeed, the size 1 is below 2 and it returns; after the second succeeds, both entries are
     * true and mainImageLoaded is true, so the indicator hides. With no extra images,
     * extraImageCount is 0, so the header's success alone hides it.
     */
    private void checkAllImagesLoaded() {
        // Until every extra image has a result, nothing is hidden, even when the main image has
        // already loaded.
        if (imageLoadStates == null || imageLoadStates.size() < extraImageCount) {
            return;
        }

        boolean isDataImagesLoaded = true;
        // One false entry is enough to keep the indicator shown.
        for (boolean imageState : imageLoadStates) {
            if (!imageState) {
                isDataImagesLoaded = false;
                break;
            }
        }

        // if all images are loaded hide loading indicator
        if (mainImageLoaded && isDataImagesLoaded) {
            loadingIndicator.setVisibility(View.GONE);
        }
    }
}
