/*
 * Shows a news feed as a list of title-and-date rows and opens an item's link when it is tapped.
 * onCreate binds the views, sends one GET request through ServiceApiCall and registers
 * NewsReceiver on the shared API broadcast action. The receiver keeps the raw body in apiResponse
 * and calls showNews, which parses it into the list rows and the parallel newsLinks list. Every
 * failure ends in showError, which hides the spinner and the list. The toolbar button and the
 * system back key both go through goBack, which starts ActivityMain rather than returning through
 * the stack.
 */
package eg.edu.mans.mustudentportal.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;
import eg.edu.mans.mustudentportal.utils.ServerUrls;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the university news feed (RSS 2.0) of the user's language. The feed arrives as raw text
 * from ServiceApiCall by local broadcast; tapping an item opens its link.
 */
public class ActivityNews extends AppCompatActivity {
    //final Variables
    private static final String TAG = ActivityNews.class.getSimpleName();
    //Normal variables
    private BroadcastReceiver receiver;
    /**
     * Shared database instance, read for the language in onCreate and for the feed address in
     * requestNews.
     */
    private ApplicationDatabase database;

    //UI controllers
    private AVLoadingIndicatorView loadingIndicator;
    private TextView textError;
    private ListView listNews;
    //Variables
    private String apiResponse;
    /**
     * Link of each list row at the same index, filled in step with the row titles by showNews, so
     * a tapped position indexes it directly.
     */
    private List<String> newsLinks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = ApplicationDatabase.getInstance(getApplicationContext());
        // Starts empty; showNews only runs after the receiver replaces it with a response body.
        apiResponse = "";
        newsLinks = new ArrayList<>();
        //Apply layout language
        PortalViewUtils.applyUserLanguage(database, TAG, this, ActivityNews.this);
        setContentView(R.layout.activity_news);
        PortalViewUtils.initCrashlytics(getApplicationContext());
        PortalViewUtils.logFabricEvent("FabricContentViewEvent", TAG, false, TAG);

        //Bind UI controllers
        AppCompatImageView back = findViewById(R.id.actionbar_bt_start);
        TextView footer = findViewById(R.id.footer);
        loadingIndicator = findViewById(R.id.loading);
        textError = findViewById(R.id.tv_error);
        listNews = findViewById(R.id.lv_news);

        //Set back button icon according to the language
        Logger.logWarning(TAG, "Language", database.getSettingsDao().getLanguage());
        // A switch on a null String throws, so this relies on a language already being stored, as
        // ActivitySplash does at launch; "en" gets the back arrow and "ar" the forward arrow.
        switch (database.getSettingsDao().getLanguage()) {
            case "en":
                back.setImageResource(R.drawable.ic_arrow_back_black_24dp);
                break;
            case "ar":
                back.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
                break;
            default:
                Logger.logDebug(TAG, "Wrong language");
                return;
        }

        //Set footer link
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PortalViewUtils.openFooterLink(ActivityNews.this);
            }
        });

        //Set back button click listener
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        //Open the tapped item's link
        listNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // ActivityNotFoundException is thrown when no installed app handles
                    // ACTION_VIEW for this URI; it is only logged and the screen stays as it is.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newsLinks.get(position))));
                } catch (ActivityNotFoundException e) {
                    Logger.logError(TAG, "No browser", e);
                }
            }
        });

        //Request the news feed
        requestNews();

        //Register activity to the broadcast
        receiver = new NewsReceiver();
        // Every ServiceApiCall result is broadcast on this one action, so NewsReceiver checks
        // ServiceApiName to pick out its own.
        IntentFilter filter = new IntentFilter("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        LocalBroadcastManager.getInstance(ActivityNews.this).registerReceiver(receiver, filter);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onDestroy() {
        //Unregister activity from the broadcast
        if (receiver != null) {
            // Unregistered here because the receiver is an inner class that works on this
            // activity's views.
            LocalBroadcastManager.getInstance(ActivityNews.this).unregisterReceiver(receiver);
            Logger.logInfo(TAG, "Broadcast unregistered");
        }
        super.onDestroy();
    }

    /**
     * Go back to the {@link ActivityMain}
     */
    private void goBack() {
        Logger.logInfo(TAG, "Going back to main");
        // Finishing after starting ActivityMain keeps this screen off the back stack.
        startActivity(new Intent(ActivityNews.this, ActivityMain.class));
        finish();
    }

    /**
     * Intent to the service to request the news feed of the user's language
     */
    private void requestNews() {
        Intent apiIntent = new Intent(getApplicationContext(), ServiceApiCall.class);
        // ServiceApiName tags the request so its result broadcast can be told apart; an empty map
        // is passed as the parameters of this GET.
        apiIntent.putExtra("ServiceApiName", "ApiNews");
        apiIntent.putExtra("ServiceApiMethod", Request.Method.GET);
        apiIntent.putExtra("ServiceApiUrl", ServerUrls.getNewsFeedUrl(database));
        apiIntent.putExtra("ServiceApiParameters", new HashMap<String, String>());
        startService(apiIntent);
    }

    /**
     * Show error to the user in a Text view.
     *
     * @param error Error to show
     */
    private void showError(String error) {
        // Hides the list as well, so an error after a successful load replaces the rows already
        // shown.
        loadingIndicator.setVisibility(View.GONE);
        listNews.setVisibility(View.GONE);
        textError.setText(error);
        textError.setVisibility(View.VISIBLE);
    }

    /**
     * Show the feed's items (title and date) in the list
     */
    private void showNews() {
        List<String> newsTitles = new ArrayList<>();
        // Cleared first so a second response does not leave the previous feed's links ahead of the
        // new rows.
        newsLinks.clear();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null response makes the StringReader constructor throw, and the catch below turns
            // that into a load error.
            parser.setInput(new StringReader(apiResponse));
            // tag is the element whose text is being read; it is cleared at every END_TAG, so
            // whitespace between elements is not appended to the field that just closed.
            String title = "", date = "", link = "", tag = "";
            // Text is kept only inside an item, so the channel's own title and link never become a
            // row.
            boolean inItem = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if (tag.equals("item")) {
                        // Fields reset at each item start so an item missing, say, its pubDate
                        // does not inherit the previous item's date.
                        inItem = true;
                        title = "";
                        date = "";
                        link = "";
                    }
                } else if (event == XmlPullParser.TEXT && inItem) {
                    if (tag.equals("title")) {
                        // Appends rather than assigns, so a field whose text arrives in several
                        // TEXT events is joined; each piece is trimmed first.
                        title += parser.getText().trim();
                    } else if (tag.equals("pubDate")) {
                        date += parser.getText().trim();
                    } else if (tag.equals("link")) {
                        link += parser.getText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    tag = "";
                    // Each closing item yields one row and one link. Example:
                    // <item><title>Exams</title><pubDate>Mon</pubDate><link>L</link></item> adds
                    // the row "Exams\nMon" and the link "L"; an item with no link element adds an
                    // empty string.
                    if (parser.getName().equals("item")) {
                        inItem = false;
                        newsTitles.add(title + "\n" + date);
                        newsLinks.add(link);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as malformed XML or a null body, shows a load error; the adapter
            // is not replaced, so no partial feed appears.
            Logger.logError(TAG, "Feed parse error", e);
            showError(getString(R.string.load_data_error));
            return;
        }

        // A well-formed feed with no item elements reaches here with zero rows and shows the
        // no-data message.
        if (newsTitles.size() > 0) {
            // simple_list_item_1 shows the newline in each row as a second line.
            listNews.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, newsTitles));
            loadingIndicator.setVisibility(View.GONE);
            textError.setVisibility(View.GONE);
            listNews.setVisibility(View.VISIBLE);
        } else {
            showError(getString(R.string.no_data));
        }
    }

    /**
     * Reacts only to ApiNews results. A missing intent is shown as a load error.
     */
    public class NewsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo(TAG, "Received broadcast");
            if (intent != null) {
                Logger.logWarning(TAG, "API name", intent.getStringExtra("ServiceApiName"));
                if ("ApiNews".equals(intent.getStringExtra("ServiceApiName"))) {
                    // Missing flags read as failure: ServiceApiFail defaults to true, and a
                    // failure without ServiceApiNetworkError is also shown as a network error.
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {
                        if (intent.getBooleanExtra("ServiceApiNetworkError", true)) {
                            showError(getString(R.string.network_error));
                        } else {
                            showError(getString(R.string.load_data_error));
                        }
                    } else {
                        // Even with ServiceApiFail false, the body is used only when
                        // ServiceApiSuccess is explicitly true.
                        if (intent.getBooleanExtra("ServiceApiSuccess", false)) {
                            Logger.logInfo(TAG, "Get data success");
                            // Stored in the field because showNews takes no argument and parses
                            // apiResponse.
                            apiResponse = intent.getStringExtra("ServiceApiData");
                            showNews();
                        } else {
                            Logger.logInfo(TAG, "Get data failed");
                            showError(getString(R.string.load_data_error));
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
