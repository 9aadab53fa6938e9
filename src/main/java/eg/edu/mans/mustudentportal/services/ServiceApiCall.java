package eg.edu.mans.mustudentportal.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.network.ByteArrayRequest;
import eg.edu.mans.mustudentportal.network.GsonBodyRequest;
import eg.edu.mans.mustudentportal.network.GsonRequest;
import eg.edu.mans.mustudentportal.network.VolleySingleton;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.database.entity.UserRow;
import eg.edu.mans.mustudentportal.model.gson.BasicDataAcademic;
import eg.edu.mans.mustudentportal.model.gson.BasicDataCredit;
import eg.edu.mans.mustudentportal.model.gson.CoursesGrades;
import eg.edu.mans.mustudentportal.model.gson.ExamPortal;
import eg.edu.mans.mustudentportal.model.gson.ExamTimetableAcademic;
import eg.edu.mans.mustudentportal.model.gson.ExamTimetableCredit;
import eg.edu.mans.mustudentportal.model.gson.ExamTimetablePortal;
import eg.edu.mans.mustudentportal.model.gson.FcmToken;
import eg.edu.mans.mustudentportal.model.gson.InBoxCredit;
import eg.edu.mans.mustudentportal.model.gson.LatestResult;
import eg.edu.mans.mustudentportal.model.gson.LoginAcademic;
import eg.edu.mans.mustudentportal.model.gson.LoginCredit;
import eg.edu.mans.mustudentportal.model.gson.Organization;
import eg.edu.mans.mustudentportal.model.gson.PreviousYearsResults;
import eg.edu.mans.mustudentportal.model.gson.ProgramCourses;
import eg.edu.mans.mustudentportal.model.gson.Register;
import eg.edu.mans.mustudentportal.model.gson.RegistrationFeesAcademic;
import eg.edu.mans.mustudentportal.model.gson.RegistrationFeesCredit;
import eg.edu.mans.mustudentportal.model.gson.Restaurant;
import eg.edu.mans.mustudentportal.model.gson.SaveInboxStatusChange;
import eg.edu.mans.mustudentportal.model.gson.StudyTimetableAcademic;
import eg.edu.mans.mustudentportal.model.gson.StudyTimetableCredit;
import eg.edu.mans.mustudentportal.model.gson.cities.CitiesData;
import eg.edu.mans.mustudentportal.model.gson.cities.FoundationChildren;
import eg.edu.mans.mustudentportal.model.gson.cities.HousingTypes;
import eg.edu.mans.mustudentportal.model.gson.cities.RegionChildren;
import eg.edu.mans.mustudentportal.model.gson.cities.SendData;
import eg.edu.mans.mustudentportal.model.gson.hospitals.Clinics;
import eg.edu.mans.mustudentportal.model.gson.hospitals.Dates;
import eg.edu.mans.mustudentportal.model.gson.hospitals.SaveVisitResponse;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;
import eg.edu.mans.mustudentportal.utils.ServerUrls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceApiCall extends IntentService {
    /**
     * Serves three roles at once: the IntentService worker thread name, the log tag, and the
     * Volley tag set on every request this service queues.
     */
    private static final String logTag = ServiceApiCall.class.getSimpleName();

    /**
     * Shared queue taken from VolleySingleton in onCreate. It is null until then, so nothing may
     * queue requests before the service has been created.
     */
    private RequestQueue requestQueue;
    /**
     * Holds only the most recent ApiDownloadExam request; each new download intent replaces the
     * reference.
     */
    private ByteArrayRequest downloadExamRequest;

    /**
     * Every request uses this policy: a 60000 ms initial socket timeout with Volley's default
     * retry count and backoff multiplier. With the library defaults of one retry and a multiplier
     * of 1, the first attempt may wait 60 s, and the single retry then waits 60000 + 60000 × 1 =
     * 120000 ms before the error listener is called.
     */
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    /**
     * Used to log responses, to turn the data-API parameter map into a JSON request body, and to
     * turn parsed model objects back into JSON strings for broadcast extras, because the
     * broadcasts carry strings rather than model objects.
     */
    private final Gson gson = new Gson();
    // The API of the intent being handled. The next intent may change it before a reply arrives, so
    // each listener keeps its own copy (name) and broadcasts under it.
    private String apiName;
    /**
     * Room-style database singleton set in onCreate. The login listeners write the signed-in
     * user's details into its user table through getUserDao.
     */
    private ApplicationDatabase database;


    /**
     * Android creates services through a public no-argument constructor. The name passed to
     * IntentService becomes the name of its worker thread.
     */
    public ServiceApiCall() {
        super(logTag);
    }

    /**
     * Runs once per service instance, before the first onHandleIntent. Every intent handled by
     * this instance reuses the queue and database fetched here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logInfo(logTag, "Service onCreate method");
        // Both singletons are obtained from the application context, so they are not tied to this
        // service's lifetime and are shared with the rest of the app.
        requestQueue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
        PortalViewUtils.initCrashlytics(getApplicationContext());
        database = ApplicationDatabase.getInstance(getApplicationContext());
    }

    /**
     * IntentService calls this on its worker thread, one intent at a time, in arrival order. The
     * method only validates the intent and queues a Volley request, then returns. The reply comes
     * back later through the listeners, possibly after later intents have already changed apiName.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // apiName is stored before any validation, so every failure broadcast below can carry the
        // name the caller asked for, even when the URL or parameters are rejected.
        if (intent != null) {
            Logger.logInfo(logTag, "Intent available");
            //Get api name
            apiName = intent.getStringExtra("ServiceApiName");
            Logger.logWarning(logTag, "API Name", apiName);
            //Get api method
            int method = intent.getIntExtra("ServiceApiMethod", Request.Method.POST);
            Logger.logWarning(logTag, "Method", String.valueOf(method));
            //Get api link
            String apiUrl = intent.getStringExtra("ServiceApiUrl");
            Logger.logWarning(logTag, "URL", apiUrl);
            // These five APIs send their parameters as a JSON body, so their map values may be any
            // serializable object rather than only strings. For example, a map holding cityId → 3
            // becomes the body {"cityId":3}, whereas the other APIs would need the value as the
            // string "3".
            if (apiName != null && (apiName.equals("ApiCitiesData")
                    || apiName.equals("ApiRegionChildren")
                    || apiName.equals("ApiFoundationChildren")
                    || apiName.equals("ApiAccommodationTypes")
                    || apiName.equals("ApiSendCitiesData"))) {
                //Get api parameters
                HashMap<String, Object> apiParameters;
                // A missing parameter extra becomes an empty map rather than null. The empty map
                // is then rejected by the check below, because every data API needs at least one
                // parameter.
                if (intent.getSerializableExtra("ServiceApiParameters") != null) {
                    // The extra is cast to a raw HashMap without any type check, so an extra
                    // holding any other Serializable type would throw ClassCastException on the
                    // worker thread.
                    apiParameters = (HashMap) intent.getSerializableExtra("ServiceApiParameters");
                } else {
                    apiParameters = new HashMap<>();
                }
                Logger.logWarning(logTag, "Params", gson.toJson(apiParameters));

                // Both a non-empty URL and a non-empty parameter map are required. Unlike the
                // branch below, none of these five APIs may be called without parameters.
                if (apiUrl != null && !apiUrl.isEmpty() &&
                        !apiParameters.isEmpty()) {
                    // The whole map is serialised to one JSON string here, and executeDataRequest
                    // sends that string unchanged as the request body.
                    executeDataRequest(method, apiUrl, gson.toJson(apiParameters));
                } else {
                    Logger.logDebug(logTag, "Intent data is not correct");
                    // Validation failures for these five APIs go out on the general API action,
                    // even though their Volley errors may use the accommodation or send-data
                    // actions.
                    broadcastFailure(new Exception("Intent data is not correct"), apiName);
                }
            } else {
                //Get api parameters
                HashMap<String, String> apiParameters;
                if (intent.getSerializableExtra("ServiceApiParameters") != null) {
                    // In this branch the values are treated as strings: they are URL-encoded or
                    // passed to GsonRequest as its parameter map, depending on the API.
                    apiParameters = (HashMap) intent.getSerializableExtra("ServiceApiParameters");
                } else {
                    apiParameters = new HashMap<>();
                }
                Logger.logWarning(logTag, "Params", apiParameters.toString());

                // All three of name, URL and parameters must be present. The one exception is that
                // ApiOrganizations, ApiRestaurant and ApiNews may also run with an empty map. For
                // example, ApiNews with no parameters is queued, while ApiRegister with no
                // parameters is rejected with "Intent data is not correct".
                if (apiName != null && !apiName.isEmpty() &&
                        apiUrl != null && !apiUrl.isEmpty() &&
                        (!apiParameters.isEmpty() || apiName.equals("ApiOrganizations")
                                || apiName.equals("ApiRestaurant")
                                || apiName.equals("ApiNews"))) {
                    // The only checked exception executeRequest declares comes from
                    // URLEncoder.encode with the "UTF-8" charset name. Runtime exceptions are not
                    // caught here and propagate out of onHandleIntent.
                    try {
                        executeRequest(method, apiUrl, apiParameters);
                    } catch (UnsupportedEncodingException e) {
                        Logger.logError(logTag, "Encoding exception", e);
                        broadcastFailure(e, apiName);
                    }
                } else {
                    Logger.logDebug(logTag, "Intent data is not correct");
                    broadcastFailure(new Exception("Intent data is not correct"), apiName);
                }
            }
        } else {
            Logger.logDebug(logTag, "Intent is null");
            // The broadcast carries whatever apiName the previous intent left behind, or null if
            // this instance has not yet handled an intent.
            broadcastFailure(new Exception("Intent is null"), apiName);
        }

    }

    /**
     * Ensures the single user row with id 1 exists before the login listeners write fields into
     * it. The insert result is read as a row id, and -1 is taken to mean a row with that id was
     * already present.
     */
    private void addUserRow() {
        UserRow row = new UserRow();
        row.setId(1);
        // Runs synchronously on whatever thread delivers the Volley response, and completes before
        // the DAO setter calls that follow it in the login listeners.
        long result = database.getUserDao().insert(row);
        Logger.logWarning(logTag, "User ID", String.valueOf(result));
        if (result == -1) {
            Logger.logInfo(logTag, "User row exists");
        } else {
            Logger.logInfo(logTag, "User row added");
        }
    }

    /**
     * Only NoConnectionError and TimeoutError count as network errors. Such errors set the
     * ServiceApiNetworkError flag and are not sent to Crashlytics. Everything else is reported,
     * including the plain Exceptions this class creates for bad intents, unknown names or "Wrong
     * response.". For example, an HTTP 500 reaches here as a Volley ServerError, so it is reported
     * and the network flag stays false.
     */
    private void broadcastFailure(Throwable error, String apiName) {
        boolean isNetworkError = false;
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            isNetworkError = true;
        } else {
            Crashlytics.logException(error);
        }
        // The intent names no component, so LocalBroadcastManager delivers it inside this app
        // process to every receiver registered for the action. Those receivers must check
        // ServiceApiName to know which call failed.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        broadcastIntent.putExtra("ServiceApiFail", true);
        broadcastIntent.putExtra("ServiceApiNetworkError", isNetworkError);
        broadcastIntent.putExtra("ServiceApiName", apiName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Same classification as broadcastFailure, but sent on the accommodation action; only Volley
     * errors for ApiAccommodationTypes arrive here.
     */
    private void broadcastAccommodationFailure(Throwable error, String apiName) {
        boolean isNetworkError = false;
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            isNetworkError = true;
        } else {
            Crashlytics.logException(error);
        }
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("eg.edu.mans.mustudentportal.API_ACCOMMODATION_BROADCAST_ACTION");
        broadcastIntent.putExtra("ServiceApiFail", true);
        broadcastIntent.putExtra("ServiceApiNetworkError", isNetworkError);
        broadcastIntent.putExtra("ServiceApiName", apiName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Same classification as broadcastFailure, but sent on the send-data action. Volley errors for
     * both ApiSendCitiesData and ApiSaveClinicVisit arrive here, so receivers of this action need
     * ServiceApiName to tell them apart.
     */
    private void broadcastSendDataFailure(Throwable error, String apiName) {
        boolean isNetworkError = false;
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            isNetworkError = true;
        } else {
            Crashlytics.logException(error);
        }
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("eg.edu.mans.mustudentportal.API_SEND_DATA_BROADCAST_ACTION");
        broadcastIntent.putExtra("ServiceApiFail", true);
        broadcastIntent.putExtra("ServiceApiNetworkError", isNetworkError);
        broadcastIntent.putExtra("ServiceApiName", apiName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Same classification as broadcastFailure, but sent on the clinics action, for Volley errors
     * of ApiGetClinics only.
     */
    private void broadcastClinicsFailure(Throwable error, String apiName) {
        boolean isNetworkError = false;
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            isNetworkError = true;
        } else {
            Crashlytics.logException(error);
        }
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("eg.edu.mans.mustudentportal.API_GET_CLINICS_BROADCAST_ACTION");
        broadcastIntent.putExtra("ServiceApiFail", true);
        broadcastIntent.putExtra("ServiceApiNetworkError", isNetworkError);
        broadcastIntent.putExtra("ServiceApiName", apiName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Same classification as broadcastFailure, but sent on the clinic-dates action, for Volley
     * errors of ApiGetClinicDates only.
     */
    private void broadcastClinicDatesFailure(Throwable error, String apiName) {
        boolean isNetworkError = false;
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            isNetworkError = true;
        } else {
            Crashlytics.logException(error);
        }
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("eg.edu.mans.mustudentportal.API_GET_CLINIC_DATES_BROADCAST_ACTION");
        broadcastIntent.putExtra("ServiceApiFail", true);
        broadcastIntent.putExtra("ServiceApiNetworkError", isNetworkError);
        broadcastIntent.putExtra("ServiceApiName", apiName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Used by the login and register listeners. It carries the ServiceApiNew extra instead of
     * ServiceApiData. ServiceApiFail is false whenever the HTTP call and parsing worked;
     * ServiceApiSuccess then holds the server's own verdict, so a rejected login arrives as
     * Fail=false with Success=false.
     */
    private void broadcastSuccessNew(boolean isSuccess, String message, String newStudent, String apiName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        broadcastIntent.putExtra("ServiceApiFail", false);
        broadcastIntent.putExtra("ServiceApiSuccess", isSuccess);
        broadcastIntent.putExtra("ServiceApiMessage", message);
        broadcastIntent.putExtra("ServiceApiName", apiName);
        broadcastIntent.putExtra("ServiceApiNew", newStudent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * The common success path for most endpoints. data is the parsed response re-serialised to
     * JSON, or the raw body for ApiNews, and receivers parse it back into the model type they
     * expect for the given ServiceApiName.
     */
    private void broadcastSuccessData(boolean isSuccess, String message, String data, String apiName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        broadcastIntent.putExtra("ServiceApiFail", false);
        broadcastIntent.putExtra("ServiceApiSuccess", isSuccess);
        broadcastIntent.putExtra("ServiceApiMessage", message);
        broadcastIntent.putExtra("ServiceApiName", apiName);
        broadcastIntent.putExtra("ServiceApiData", data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Success counterpart of broadcastAccommodationFailure, used only by the ApiAccommodationTypes
     * listener, so both outcomes of that call share one action.
     */
    private void broadcastAccommodationSuccess(boolean isSuccess, String message, String data, String apiName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("eg.edu.mans.mustudentportal.API_ACCOMMODATION_BROADCAST_ACTION");
        broadcastIntent.putExtra("ServiceApiFail", false);
        broadcastIntent.putExtra("ServiceApiSuccess", isSuccess);
        broadcastIntent.putExtra("ServiceApiMessage", message);
        broadcastIntent.putExtra("ServiceApiName", apiName);
        broadcastIntent.putExtra("ServiceApiData", data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Success counterpart of broadcastSendDataFailure, used by ApiSendCitiesData and
     * ApiSaveClinicVisit.
     */
    private void broadcastSendDataSuccess(boolean isSuccess, String message, String data, String apiName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("eg.edu.mans.mustudentportal.API_SEND_DATA_BROADCAST_ACTION");
        broadcastIntent.putExtra("ServiceApiFail", false);
        broadcastIntent.putExtra("ServiceApiSuccess", isSuccess);
        broadcastIntent.putExtra("ServiceApiMessage", message);
        broadcastIntent.putExtra("ServiceApiName", apiName);
        broadcastIntent.putExtra("ServiceApiData", data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Unlike the general success broadcast, this sends no ServiceApiMessage extra, so receivers on
     * the clinics action get only the success flag and the JSON data.
     */
    private void broadcastClinicsSuccess(boolean isSuccess, String data, String apiName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("eg.edu.mans.mustudentportal.API_GET_CLINICS_BROADCAST_ACTION");
        broadcastIntent.putExtra("ServiceApiFail", false);
        broadcastIntent.putExtra("ServiceApiSuccess", isSuccess);
        broadcastIntent.putExtra("ServiceApiName", apiName);
        broadcastIntent.putExtra("ServiceApiData", data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Like broadcastClinicsSuccess, this sends no message extra, only the success flag and the
     * JSON data.
     */
    private void broadcastClinicDatesSuccess(boolean isSuccess, String data, String apiName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("eg.edu.mans.mustudentportal.API_GET_CLINIC_DATES_BROADCAST_ACTION");
        broadcastIntent.putExtra("ServiceApiFail", false);
        broadcastIntent.putExtra("ServiceApiSuccess", isSuccess);
        broadcastIntent.putExtra("ServiceApiName", apiName);
        broadcastIntent.putExtra("ServiceApiData", data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Chooses the request shape for every non-JSON-body API by apiName. The caller has already
     * ensured apiName is non-null and non-empty; a switch on a null String would throw.
     * Academic-style cases hand the map to GsonRequest and keep the URL as given. Credit-style
     * cases append the map to the URL and pass a null map. Portal-style cases add their own '?'
     * before the first pair.
     */
    private void executeRequest(int requestMode, String url, final Map<String, String> parameters) throws UnsupportedEncodingException {
        switch (apiName) {
            case "ApiLoginAcademic":
                // The null argument is the headers slot, and the parameter map travels inside
                // GsonRequest while the URL stays unchanged.
                GsonRequest<LoginAcademic> loginAcademicRequest = new GsonRequest<>(requestMode, url, LoginAcademic.class, null, parameters, loginAcademicListener(), createErrorListener());
                loginAcademicRequest.setRetryPolicy(retryPolicy);
                // Every request gets the same tag, so a single cancelAll(logTag) on the shared
                // queue would cancel all requests from this service together.
                loginAcademicRequest.setTag(logTag);
                requestQueue.add(loginAcademicRequest);
                break;
            case "ApiLoginCredit":
                // Each pair is written as "&key=value", so the caller's URL must already contain a
                // query string. For example, a URL ending in "?op=x" with un → "a b" becomes
                // "…?op=x&un=a+b", since URLEncoder writes a space as '+'. The map is a HashMap,
                // so the order of the appended pairs is not fixed.
                String urlCredit = url;
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    urlCredit = urlCredit + String.format("&%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                // The server answers these credit endpoints with a JSON array. The listener reads
                // the login status from its first element.
                GsonRequest<LoginCredit[]> loginCreditRequest = new GsonRequest<>(requestMode, urlCredit, LoginCredit[].class, null, null, loginCreditListener(), createErrorListener());
                loginCreditRequest.setRetryPolicy(retryPolicy);
                loginCreditRequest.setTag(logTag);
                requestQueue.add(loginCreditRequest);
                break;
            case "ApiRegister":
                GsonRequest<Register> registerRequest = new GsonRequest<>(requestMode, url, Register.class, null, parameters, registerListener(), createErrorListener());
                registerRequest.setRetryPolicy(retryPolicy);
                registerRequest.setTag(logTag);
                requestQueue.add(registerRequest);
                break;

            case "ApiBasicDataAcademic":
                GsonRequest<BasicDataAcademic> basicDataAcademicRequest = new GsonRequest<>(requestMode, url, BasicDataAcademic.class, null, parameters, basicDataAcademicListener(), createErrorListener());
                basicDataAcademicRequest.setRetryPolicy(retryPolicy);
                basicDataAcademicRequest.setTag(logTag);
                requestQueue.add(basicDataAcademicRequest);
                break;

            case "ApiBasicDataCredit":
                String urlBasicCredit = url;
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    urlBasicCredit = urlBasicCredit + String.format("&%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                GsonRequest<BasicDataCredit[]> basicDataCreditRequest = new GsonRequest<>(requestMode, urlBasicCredit, BasicDataCredit[].class, null, null, basicDataCreditListener(), createErrorListener());
                basicDataCreditRequest.setRetryPolicy(retryPolicy);
                basicDataCreditRequest.setTag(logTag);
                requestQueue.add(basicDataCreditRequest);
                break;

            case "ApiRegistrationFeesCredit":
                String urlRegCredit = url;
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    urlRegCredit = urlRegCredit + String.format("&%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                GsonRequest<RegistrationFeesCredit[]> registrationFeesCreditRequest = new GsonRequest<>(requestMode, urlRegCredit, RegistrationFeesCredit[].class, null, null, registrationFeesCreditListener(), createErrorListener());
                registrationFeesCreditRequest.setRetryPolicy(retryPolicy);
                registrationFeesCreditRequest.setTag(logTag);
                requestQueue.add(registrationFeesCreditRequest);
                break;

            case "ApiProgramCourses":
                String urlProgcourses = url;
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    urlProgcourses = urlProgcourses + String.format("&%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                GsonRequest<ProgramCourses[]> programCoursesRequest = new GsonRequest<>(requestMode, urlProgcourses, ProgramCourses[].class, null, null, programCoursesListener(), createErrorListener());
                programCoursesRequest.setRetryPolicy(retryPolicy);
                programCoursesRequest.setTag(logTag);
                requestQueue.add(programCoursesRequest);
                break;

            case "ApiCoursesGrades":
                String urlCoursesGrades = url;
                // count is declared in this case but is visible to the whole switch block, which
                // is why later cases reset it to 0 instead of declaring their own.
                int count = 0;
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    // These URLs carry no query string yet, so the first pair starts with '?' and
                    // the rest with '&'. Values are trimmed first: a base URL with {id → " 12 "}
                    // becomes "…?id=12".
                    urlCoursesGrades = urlCoursesGrades + String.format((count == 0 ? "?" : "&") + "%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue().trim(), "UTF-8"));
                    count++;
                }
                Logger.logWarning(logTag, "url", urlCoursesGrades);
                GsonRequest<CoursesGrades[]> coursesGradesRequest = new GsonRequest<>(requestMode, urlCoursesGrades, CoursesGrades[].class, null, null, coursesGradesListener(), createErrorListener());
                coursesGradesRequest.setRetryPolicy(retryPolicy);
                coursesGradesRequest.setTag(logTag);
                requestQueue.add(coursesGradesRequest);
                break;

            case "ApiExamTimetableAcademic":
                GsonRequest<ExamTimetableAcademic> examTimetableAcademicRequest = new GsonRequest<>(requestMode, url, ExamTimetableAcademic.class, null, parameters, examTimetableAcademicListener(), createErrorListener());
                examTimetableAcademicRequest.setRetryPolicy(retryPolicy);
                examTimetableAcademicRequest.setTag(logTag);
                requestQueue.add(examTimetableAcademicRequest);
                break;
            case "ApiExamTimetableCredit":
                String apiExamTimetableCredit = url;
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    apiExamTimetableCredit = apiExamTimetableCredit + String.format("&%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                GsonRequest<ExamTimetableCredit[]> examTimetableCreditRequest = new GsonRequest<>(requestMode, apiExamTimetableCredit, ExamTimetableCredit[].class, null, null, examTimetableCreditListener(), createErrorListener());
                examTimetableCreditRequest.setRetryPolicy(retryPolicy);
                examTimetableCreditRequest.setTag(logTag);
                requestQueue.add(examTimetableCreditRequest);
                break;
            case "ApiLatestResult":
                GsonRequest<LatestResult> latestResultRequest = new GsonRequest<>(requestMode, url, LatestResult.class, null, parameters, latestResultListener(), createErrorListener());
                latestResultRequest.setRetryPolicy(retryPolicy);
                latestResultRequest.setTag(logTag);
                requestQueue.add(latestResultRequest);
                break;

            case "ApiStudyTimetableAcademic":
                GsonRequest<StudyTimetableAcademic> studyTimetableAcademicRequest = new GsonRequest<>(requestMode, url, StudyTimetableAcademic.class, null, parameters, studyTimetableAcademicListener(), createErrorListener());
                studyTimetableAcademicRequest.setRetryPolicy(retryPolicy);
                studyTimetableAcademicRequest.setTag(logTag);
                requestQueue.add(studyTimetableAcademicRequest);
                break;

            case "ApiStudyTimetableCredit":
                String apiStudyTimeCredit = url;
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    apiStudyTimeCredit = apiStudyTimeCredit + String.format("&%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                GsonRequest<StudyTimetableCredit[]> studyTimetableCreditRequest = new GsonRequest<StudyTimetableCredit[]>(requestMode, apiStudyTimeCredit, StudyTimetableCredit[].class, null, null, studyTimetableCreditListener(), createErrorListener());
                studyTimetableCreditRequest.setRetryPolicy(retryPolicy);
                studyTimetableCreditRequest.setTag(logTag);
                requestQueue.add(studyTimetableCreditRequest);
                break;

            case "ApiPreviousYearsResults":
                String apiPreviousYearsResults = url;
                // Reset because count still holds the value left from an earlier case's scope, and
                // '?' must be chosen for the first pair of this URL.
                count = 0;
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    apiPreviousYearsResults = apiPreviousYearsResults + String.format((count == 0 ? "?" : "&") + "%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue().trim(), "UTF-8"));
                    count++;
                }
                Logger.logWarning(logTag, "url", apiPreviousYearsResults);
                // Unlike the other array-based credit endpoints, this one parses a single
                // PreviousYearsResults object, and its listener judges success by whether the
                // years list is present.
                GsonRequest<PreviousYearsResults> previousYearsResults = new GsonRequest<>(requestMode, apiPreviousYearsResults, PreviousYearsResults.class, null, null, previousYearsResultsListener(), createErrorListener());
                previousYearsResults.setRetryPolicy(retryPolicy);
                previousYearsResults.setTag(logTag);
                requestQueue.add(previousYearsResults);
                break;

            case "ApiFcmTokenAcademic":
                // Both token APIs share fcmTokenListener, which never broadcasts. A caller only
                // hears back if the request fails, through the general error listener.
                GsonRequest<FcmToken> fcmTokenAcademicRequest = new GsonRequest<>(requestMode, url, FcmToken.class, null, parameters, fcmTokenListener(), createErrorListener());
                fcmTokenAcademicRequest.setRetryPolicy(retryPolicy);
                fcmTokenAcademicRequest.setTag(logTag);
                requestQueue.add(fcmTokenAcademicRequest);
                break;

            case "ApiFcmTokenCredit":
                String apiFcmTokenCredit = url;
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    apiFcmTokenCredit = apiFcmTokenCredit + String.format("&%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                GsonRequest<FcmToken> fcmTokenCreditRequest = new GsonRequest<>(requestMode, apiFcmTokenCredit, FcmToken.class, null, null, fcmTokenListener(), createErrorListener());
                fcmTokenCreditRequest.setRetryPolicy(retryPolicy);
                fcmTokenCreditRequest.setTag(logTag);
                requestQueue.add(fcmTokenCreditRequest);

                break;
            case "ApiOrganizations":
                // One of the three APIs allowed through with an empty parameter map; GsonRequest
                // receives that empty map.
                GsonRequest<Organization> organizationsRequest = new GsonRequest<>(requestMode, url, Organization.class, null, parameters, organizationListener(), createErrorListener());
                organizationsRequest.setRetryPolicy(retryPolicy);
                organizationsRequest.setTag(logTag);
                requestQueue.add(organizationsRequest);
                break;
            case "ApiRestaurant":
                GsonRequest<Restaurant> restaurantRequest = new GsonRequest<>(requestMode, url, Restaurant.class, null, parameters, restaurantListener(), createErrorListener());
                restaurantRequest.setRetryPolicy(retryPolicy);
                restaurantRequest.setTag(logTag);
                requestQueue.add(restaurantRequest);
                break;
            case "ApiRegistrationFeesAcademic":
                GsonRequest<RegistrationFeesAcademic> regAcademic = new GsonRequest<>(requestMode, url, RegistrationFeesAcademic.class, null, parameters, registrationFeesAcademicListener(), createErrorListener());
                regAcademic.setRetryPolicy(retryPolicy);
                regAcademic.setTag(logTag);
                requestQueue.add(regAcademic);
                break;
            case "ApiNews":
                // The news body is not parsed here. It is forwarded as the raw response string,
                // and the listener always reports success.
                StringRequest news = new StringRequest(requestMode, url, newsListener(), createErrorListener());
                news.setRetryPolicy(retryPolicy);
                news.setTag(logTag);
                requestQueue.add(news);
                break;
            case "ApiGetClinics":
                // Uses its own error listener, so both success and failure for clinics arrive on
                // the clinics action rather than the general one.
                GsonRequest<Clinics> apiGetClinics = new GsonRequest<>(requestMode, url, Clinics.class, null, parameters, clinicsListener(), createClinicsErrorListener());
                apiGetClinics.setRetryPolicy(retryPolicy);
                apiGetClinics.setTag(logTag);
                requestQueue.add(apiGetClinics);
                break;
            case "ApiGetClinicDates":
                // Uses its own error listener, so both outcomes for clinic dates arrive on the
                // clinic-dates action.
                GsonRequest<Dates> apiGetClinicDates = new GsonRequest<>(requestMode, url, Dates.class, null, parameters, clinicDatesListener(), createClinicDatesErrorListener());
                apiGetClinicDates.setRetryPolicy(retryPolicy);
                apiGetClinicDates.setTag(logTag);
                requestQueue.add(apiGetClinicDates);
                break;
            case "ApiSaveClinicVisit":
                // Shares the send-data error listener with ApiSendCitiesData, and its success also
                // goes out on the send-data action.
                GsonRequest<SaveVisitResponse> saveVisit = new GsonRequest<>(requestMode, url, SaveVisitResponse.class, null, parameters, saveVisitListener(), createSendDataErrorListener());
                saveVisit.setRetryPolicy(retryPolicy);
                saveVisit.setTag(logTag);
                requestQueue.add(saveVisit);
                break;
            case "ApiStudentInboxCredit":
                String urlStudentInboxCredit = url;
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    urlStudentInboxCredit = urlStudentInboxCredit + String.format("&%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                // The parameters are appended to the URL with '&' and are also handed to
                // GsonRequest as its map, so they appear in both places.
                GsonRequest<InBoxCredit> inboxCreditRequest = new GsonRequest<>(requestMode, urlStudentInboxCredit, InBoxCredit.class, null, parameters, inboxCreditListener(), createErrorListener());
                inboxCreditRequest.setRetryPolicy(retryPolicy);
                inboxCreditRequest.setTag(logTag);
                requestQueue.add(inboxCreditRequest);
                break;
            case "ApiStudentInboxStstusChangeCredit":
                String urlStudentInboxStatusCredit = url;
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    urlStudentInboxStatusCredit = urlStudentInboxStatusCredit + String.format("&%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                GsonRequest<SaveInboxStatusChange> inboxStatusChangeRequest = new GsonRequest<>(requestMode, urlStudentInboxStatusCredit, SaveInboxStatusChange.class, null, parameters, saveInboxStatusListener(), createErrorListener());
                inboxStatusChangeRequest.setRetryPolicy(retryPolicy);
                inboxStatusChangeRequest.setTag(logTag);
                requestQueue.add(inboxStatusChangeRequest);
                break;
            case "ApiExamTimetable":
                String urlExamTimetable = url;
                count = 0;
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    // Same '?'/'&' scheme as ApiCoursesGrades, but values are not trimmed, and the
                    // map is also passed to GsonRequest below.
                    urlExamTimetable = urlExamTimetable + String.format((count == 0 ? "?" : "&") + "%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                    count++;
                }
                Logger.logWarning(logTag, "url", urlExamTimetable);
                GsonRequest<ExamTimetablePortal> exmt = new GsonRequest<>(requestMode, urlExamTimetable, ExamTimetablePortal.class, null, parameters, examTimetablePortalListener(), createErrorListener());
                exmt.setRetryPolicy(retryPolicy);
                exmt.setTag(logTag);
                requestQueue.add(exmt);
                break;
            case "ApiExam":
                String urlExam = url;
                count = 0;
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    urlExam = urlExam + String.format((count == 0 ? "?" : "&") + "%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                    count++;
                }
                Logger.logWarning(logTag, "url", urlExam);
                GsonRequest<ExamPortal> exm = new GsonRequest<>(requestMode, urlExam, ExamPortal.class, null, parameters, examPortalListener(), createErrorListener());
                exm.setRetryPolicy(retryPolicy);
                exm.setTag(logTag);
                requestQueue.add(exm);
                break;
            case "ApiDownloadExam":
                // The fixed strings here are only log output.
                Logger.logWarning(logTag, "in", "in");

                String urlDownloadExam = url;
                count = 0;
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    urlDownloadExam = urlDownloadExam + String.format((count == 0 ? "?" : "&") + "%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                    count++;
                }
                Logger.logWarning(logTag, "url", urlDownloadExam);
                // The constructor takes the listener before the error listener, with null as the
                // last argument. The request is also kept in the downloadExamRequest field.
                downloadExamRequest = new ByteArrayRequest(requestMode, urlDownloadExam, downloadExamListener(), createErrorListener(), null);
                downloadExamRequest.setRetryPolicy(retryPolicy);
                downloadExamRequest.setTag(logTag);
                requestQueue.add(downloadExamRequest);
                break;
            default:
                // Any name not listed above, including the five data APIs if they ever reach this
                // method, produces a general failure broadcast. Since that is not a network error,
                // it is reported to Crashlytics.
                Logger.logDebug(logTag, "Wrong API name");
                broadcastFailure(new Exception("Wrong API name"), apiName);
                break;
        }
    }

    /**
     * Handles only the five APIs filtered in onHandleIntent. data is the JSON body already built
     * from the parameter map, and GsonBodyRequest is used as a raw type, with the response class
     * chosen per case.
     */
    private void executeDataRequest(int requestMode, String url, String data) {
        switch (apiName) {
            case "ApiCitiesData":
                // Cities, region children and foundation children report errors on the general
                // action, while their successes use the general data broadcast.
                GsonBodyRequest citiesData = new GsonBodyRequest<>(requestMode, url, CitiesData.class, data, citiesDataListener(), createErrorListener());
                citiesData.setRetryPolicy(retryPolicy);
                citiesData.setTag(logTag);
                requestQueue.add(citiesData);
                break;
            case "ApiRegionChildren":
                GsonBodyRequest regionChildren = new GsonBodyRequest<>(requestMode, url, RegionChildren.class, data, regionChildrenListener(), createErrorListener());
                regionChildren.setRetryPolicy(retryPolicy);
                regionChildren.setTag(logTag);
                requestQueue.add(regionChildren);
                break;
            case "ApiFoundationChildren":
                GsonBodyRequest foundationChildren = new GsonBodyRequest<>(requestMode, url, FoundationChildren.class, data, foundationChildrenListener(), createErrorListener());
                foundationChildren.setRetryPolicy(retryPolicy);
                foundationChildren.setTag(logTag);
                requestQueue.add(foundationChildren);
                break;
            case "ApiAccommodationTypes":
                // The accommodation types call is routed to the accommodation error listener,
                // matching its accommodation success broadcast.
                GsonBodyRequest accommodationTypes = new GsonBodyRequest<>(requestMode, url, HousingTypes.class, data, housingTypesListener(), createAccommodationErrorListener());
                accommodationTypes.setRetryPolicy(retryPolicy);
                accommodationTypes.setTag(logTag);
                requestQueue.add(accommodationTypes);
                break;
            case "ApiSendCitiesData":
                // The submission is routed to the send-data listeners, so a receiver of that
                // action sees both outcomes.
                GsonBodyRequest sendData = new GsonBodyRequest<>(requestMode, url, SendData.class, data, sendDataListener(), createSendDataErrorListener());
                sendData.setRetryPolicy(retryPolicy);
                sendData.setTag(logTag);
                requestQueue.add(sendData);
                break;
            default:
                Logger.logDebug(logTag, "Wrong API name");
                broadcastFailure(new Exception("Wrong API name"), apiName);
                break;
        }
    }

    /**
     * name is copied when the request is built. For example, if an ApiLoginAcademic request is
     * queued and the next intent sets apiName to ApiRegister before the login reply arrives, a
     * failed login is still broadcast as ApiLoginAcademic.
     */
    private Response.ErrorListener createErrorListener() {
        final String name = apiName;
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logInfo(logTag, "API call failed");
                Logger.logError(logTag, error.getMessage(), error);
                // Every Volley error ends in a broadcast on the general action, carrying the
                // network flag worked out in broadcastFailure.
                broadcastFailure(error, name);
            }
        };
    }


    /**
     * Same shape as createErrorListener, but it sends the failure on the accommodation action.
     */
    private Response.ErrorListener createAccommodationErrorListener() {
        final String name = apiName;
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logInfo(logTag, "API call failed");
                Logger.logError(logTag, error.getMessage(), error);
                broadcastAccommodationFailure(error, name);
            }
        };
    }

    /**
     * Same shape as createErrorListener, but it sends the failure on the send-data action.
     */
    private Response.ErrorListener createSendDataErrorListener() {
        final String name = apiName;
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logInfo(logTag, "API call failed");
                Logger.logError(logTag, error.getMessage(), error);
                broadcastSendDataFailure(error, name);
            }
        };
    }

    /**
     * Same shape as createErrorListener, but it sends the failure on the clinics action.
     */
    private Response.ErrorListener createClinicsErrorListener() {
        final String name = apiName;
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logInfo(logTag, "API call failed");
                Logger.logError(logTag, error.getMessage(), error);
                broadcastClinicsFailure(error, name);
            }
        };
    }

    /**
     * Same shape as createErrorListener, but it sends the failure on the clinic-dates action.
     */
    private Response.ErrorListener createClinicDatesErrorListener() {
        final String name = apiName;
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logInfo(logTag, "API call failed");
                Logger.logError(logTag, error.getMessage(), error);
                broadcastClinicDatesFailure(error, name);
            }
        };
    }

    /**
     * On a successful academic login, stores the user's identifiers, name, image path, year and
     * scope in the single user row, tags Crashlytics with the user, and then broadcasts. A failed
     * login skips the database entirely but still broadcasts, with Success false.
     */
    private Response.Listener<LoginAcademic> loginAcademicListener() {
        final String name = apiName;
        return new Response.Listener<LoginAcademic>() {
            @Override
            public void onResponse(LoginAcademic response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = false;
                // The academic server reports success as the string "1", not a number; any other
                // value, such as "0", leaves isSuccess false.
                if (response.getSuccess().equals("1")) {
                    isSuccess = true;
                    // The row with id 1 is created first if needed, so the setter calls that
                    // follow have a row to update.
                    addUserRow();
                    database.getUserDao().setUuid(response.getUUID());
                    database.getUserDao().setScopeUuid(response.getScopeUUID());
                    database.getUserDao().setUserName(response.getName());
                    // The stored image path is the server base URL read from the database through
                    // ServerUrls, joined directly to the relative path from the response with no
                    // separator added.
                    database.getUserDao().setUserImagePath(ServerUrls.getServerBaseUrl(database) + response.getPath());
                    database.getUserDao().setYear(response.getYear());
                    database.getUserDao().setScopeName(response.getScopeName());
                    // Cleared to an empty string so a faculty id left over from an earlier credit
                    // login does not remain on an academic user.
                    database.getUserDao().setFacultyId("");
                    Crashlytics.setUserIdentifier(response.getUUID());
                    Crashlytics.setUserName(response.getName());
                }
                // The server message and its New field are broadcast whether or not the login
                // succeeded, so the UI can show a rejection message.
                broadcastSuccessNew(isSuccess, response.getMessage(), response.getNew(), name);
            }
        };
    }

    /**
     * The credit login returns an array whose first element decides the outcome. On "OK" it stores
     * the credentials, ids, status, name, program and photo path in user row 1, then broadcasts.
     * Other array elements are ignored.
     */
    private Response.Listener<LoginCredit[]> loginCreditListener() {
        final String name = apiName;
        return new Response.Listener<LoginCredit[]>() {
            @Override
            public void onResponse(LoginCredit[] response) {
                Logger.logInfo(logTag, "API call succeed");
                List<LoginCredit> list = Arrays.asList(response);
                // An empty array is not a login rejection. It becomes a "Wrong response." failure,
                // which broadcastFailure also reports to Crashlytics.
                if (list.size() > 0) {
                    LoginCredit loginCredit = list.get(0);
                    // The response carries the password, so only the login status is logged
                    Logger.logWarning(logTag, "Response first item status", loginCredit.getLoginStatus());
                    boolean isSuccess = false;
                    // The comparison is exact and case-sensitive against "OK"; any other status
                    // leaves the database untouched and broadcasts Success false.
                    if (loginCredit.getLoginStatus().equals("OK")) {
                        addUserRow();
                        database.getUserDao().setUn(loginCredit.getUn());
                        database.getUserDao().setPw(loginCredit.getPw());
                        database.getUserDao().setUserId(loginCredit.getId());
                        database.getUserDao().setFacultyId(loginCredit.getFacID());
                        database.getUserDao().setUserStatus(loginCredit.getGraduateCheck());
                        // getEname is preferred, and getAname is used only when getEname is an
                        // empty string. The program name below follows the same rule.
                        if (loginCredit.getEname().isEmpty()) {
                            database.getUserDao().setUserName(loginCredit.getAname());
                        } else {
                            database.getUserDao().setUserName(loginCredit.getEname());
                        }
                        if (loginCredit.getEprogName().isEmpty()) {
                            database.getUserDao().setUserProgram(loginCredit.getAprogName());
                        } else {
                            database.getUserDao().setUserProgram(loginCredit.getEprogName());
                        }
                        database.getUserDao().setUserImagePath(ServerUrls.getServerBaseUrl(database) + loginCredit.getStuPhoto());
                        Crashlytics.setUserIdentifier(loginCredit.getId());
                        // Both name fields are joined with '|'. For example, ename "X" with an
                        // empty aname gives "X|".
                        Crashlytics.setUserName(String.format("%s|%s", loginCredit.getEname(), loginCredit.getAname()));
                        isSuccess = true;
                    }
                    // Credit logins send no message and no New value, so receivers get empty
                    // strings for both.
                    broadcastSuccessNew(isSuccess, "", "", name);
                } else {
                    broadcastFailure(new Exception("Wrong response."), name);
                }
            }
        };
    }

    /**
     * Broadcasts the register outcome through broadcastSuccessNew without touching the database.
     */
    private Response.Listener<Register> registerListener() {
        final String name = apiName;
        return new Response.Listener<Register>() {
            @Override
            public void onResponse(Register response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = false;
                // Register reports success as the integer 1, unlike the string "1" checked by the
                // other academic listeners.
                if (response.getSuccess() == 1) {
                    isSuccess = true;
                }
                broadcastSuccessNew(isSuccess, response.getMessage(), "", name);
            }
        };
    }

    /**
     * Success is the string "1". The whole response, message included, is sent as JSON data, and
     * the message is also sent separately.
     */
    private Response.Listener<BasicDataAcademic> basicDataAcademicListener() {
        final String name = apiName;
        return new Response.Listener<BasicDataAcademic>() {
            @Override
            public void onResponse(BasicDataAcademic response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = false;
                if (response.getSuccess().equals("1")) {
                    isSuccess = true;
                }
                broadcastSuccessData(isSuccess, response.getMessage(), gson.toJson(response), name);
            }
        };
    }

    /**
     * Expects at least two array elements: the first carries the login status, and the second
     * holds the data that is broadcast.
     */
    private Response.Listener<BasicDataCredit[]> basicDataCreditListener() {
        final String name = apiName;
        return new Response.Listener<BasicDataCredit[]>() {
            @Override
            public void onResponse(BasicDataCredit[] response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                List<BasicDataCredit> list = Arrays.asList(response);
                // Fewer than two elements is treated as a malformed reply. For example, [ {status}
                // ] alone fails, while [ {status OK}, {data} ] succeeds and broadcasts only the
                // second object.
                if (list.size() < 2) {
                    broadcastFailure(new Exception("Wrong response."), name);
                } else {
                    BasicDataCredit basicDataCredit = list.get(0);
                    Logger.logWarning(logTag, "Response first item", gson.toJson(basicDataCredit));
                    BasicDataCredit basicDataCreditSecond = list.get(1);
                    Logger.logWarning(logTag, "Response second item", gson.toJson(basicDataCreditSecond));
                    boolean isSuccess = false;
                    if (basicDataCredit.getLoginStatus().equals("OK")) {
                        isSuccess = true;
                    }
                    broadcastSuccessData(isSuccess, "", gson.toJson(basicDataCreditSecond), name);
                }
            }
        };
    }

    /**
     * Status comes from the first element, but the whole array is broadcast, so receivers get the
     * status element along with the fee entries.
     */
    private Response.Listener<RegistrationFeesCredit[]> registrationFeesCreditListener() {
        final String name = apiName;
        return new Response.Listener<RegistrationFeesCredit[]>() {
            @Override
            public void onResponse(RegistrationFeesCredit[] response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                List<RegistrationFeesCredit> list = Arrays.asList(response);
                if (list.size() > 0) {
                    RegistrationFeesCredit registrationFeesCredit = list.get(0);
                    Logger.logWarning(logTag, "Response first item", gson.toJson(registrationFeesCredit));
                    boolean isSuccess = false;
                    if (registrationFeesCredit.getLoginStatus().equals("OK")) {
                        isSuccess = true;
                    }
                    broadcastSuccessData(isSuccess, "", gson.toJson(response), name);
                } else {
                    broadcastFailure(new Exception("Wrong response."), name);
                }
            }
        };
    }

    /**
     * Same first-element status rule as the other credit arrays: "OK" means success, the full
     * array is broadcast, and an empty array is a failure.
     */
    private Response.Listener<ProgramCourses[]> programCoursesListener() {
        final String name = apiName;
        return new Response.Listener<ProgramCourses[]>() {
            @Override
            public void onResponse(ProgramCourses[] response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                List<ProgramCourses> list = Arrays.asList(response);
                if (list.size() > 0) {
                    ProgramCourses programCourses = list.get(0);
                    Logger.logWarning(logTag, "Response first item", gson.toJson(programCourses));
                    boolean isSuccess = false;
                    if (programCourses.getLoginStatus().equals("OK")) {
                        isSuccess = true;
                    }
                    broadcastSuccessData(isSuccess, "", gson.toJson(response), name);
                } else {
                    broadcastFailure(new Exception("Wrong response."), name);
                }
            }
        };
    }

    /**
     * Follows the first-element "OK" rule. The full array of grade entries is sent as data.
     */
    private Response.Listener<CoursesGrades[]> coursesGradesListener() {
        final String name = apiName;
        return new Response.Listener<CoursesGrades[]>() {
            @Override
            public void onResponse(CoursesGrades[] response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                List<CoursesGrades> list = Arrays.asList(response);
                if (list.size() > 0) {
                    CoursesGrades coursesGrades = list.get(0);
                    Logger.logWarning(logTag, "Response first item", gson.toJson(coursesGrades));
                    boolean isSuccess = false;
                    if (coursesGrades.getLoginStatus().equals("OK")) {
                        isSuccess = true;
                    }
                    broadcastSuccessData(isSuccess, "", gson.toJson(response), name);
                } else {
                    broadcastFailure(new Exception("Wrong response."), name);
                }
            }
        };
    }

    /**
     * Success is the string "1". The timetable goes to receivers as the full response JSON.
     */
    private Response.Listener<ExamTimetableAcademic> examTimetableAcademicListener() {
        final String name = apiName;
        return new Response.Listener<ExamTimetableAcademic>() {
            @Override
            public void onResponse(ExamTimetableAcademic response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = false;
                if (response.getSuccess().equals("1")) {
                    isSuccess = true;
                }
                broadcastSuccessData(isSuccess, response.getMessage(), gson.toJson(response), name);
            }
        };
    }

    /**
     * Follows the first-element "OK" rule, and an empty array is broadcast as a general failure.
     */
    private Response.Listener<ExamTimetableCredit[]> examTimetableCreditListener() {
        final String name = apiName;
        return new Response.Listener<ExamTimetableCredit[]>() {
            @Override
            public void onResponse(ExamTimetableCredit[] response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                List<ExamTimetableCredit> list = Arrays.asList(response);
                if (list.size() > 0) {
                    ExamTimetableCredit examTimetableCredit = list.get(0);
                    Logger.logWarning(logTag, "Response first item", gson.toJson(examTimetableCredit));
                    boolean isSuccess = false;
                    if (examTimetableCredit.getLoginStatus().equals("OK")) {
                        isSuccess = true;
                    }
                    broadcastSuccessData(isSuccess, "", gson.toJson(response), name);
                } else {
                    broadcastFailure(new Exception("Wrong response."), name);
                }
            }
        };
    }

    /**
     * Success depends on getShowResult equal to "1", not on a success field. A result the server
     * chooses not to show arrives as Success false, with the server's message.
     */
    private Response.Listener<LatestResult> latestResultListener() {
        final String name = apiName;
        return new Response.Listener<LatestResult>() {
            @Override
            public void onResponse(LatestResult response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = false;
                if (response.getShowResult().equals("1")) {
                    isSuccess = true;
                }
                broadcastSuccessData(isSuccess, response.getMessage(), gson.toJson(response), name);
            }
        };
    }

    private Response.Listener<StudyTimetableAcademic> studyTimetableAcademicListener() {
        final String name = apiName;
        return new Response.Listener<StudyTimetableAcademic>() {
            @Override
            public void onResponse(StudyTimetableAcademic response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = false;
                if (response.getSuccess().equals("1")) {
                    isSuccess = true;
                }
                broadcastSuccessData(isSuccess, response.getMessage(), gson.toJson(response), name);
            }
        };
    }

    /**
     * Follows the first-element "OK" rule. The message is null rather than the empty string the
     * other credit listeners send.
     */
    private Response.Listener<StudyTimetableCredit[]> studyTimetableCreditListener() {
        final String name = apiName;
        return new Response.Listener<StudyTimetableCredit[]>() {
            @Override
            public void onResponse(StudyTimetableCredit[] response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                List<StudyTimetableCredit> list = Arrays.asList(response);
                if (list.size() > 0) {
                    StudyTimetableCredit studyTimetableCredit = list.get(0);
                    Logger.logWarning(logTag, "Response first item", gson.toJson(studyTimetableCredit));
                    boolean isSuccess = false;
                    if (studyTimetableCredit.getLoginStatus().equals("OK")) {
                        isSuccess = true;
                    }
                    broadcastSuccessData(isSuccess, null, gson.toJson(response), name);
                } else {
                    broadcastFailure(new Exception("Wrong response."), name);
                }
            }
        };
    }

    /**
     * Success only means the years list came back at all. An empty list still counts as success
     * but carries a no-data message for the UI.
     */
    private Response.Listener<PreviousYearsResults> previousYearsResultsListener() {
        final String name = apiName;
        return new Response.Listener<PreviousYearsResults>() {
            @Override
            public void onResponse(PreviousYearsResults response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = response.getYears() != null;
                // null years → load_data_error with Success false; an empty list → no_data with
                // Success true; one or more years → an empty message. For example, a reply whose
                // years list is empty gives Success true plus the no_data text.
                String message = response.getYears() == null ? getString(R.string.load_data_error) :
                        response.getYears().size() > 0 ? "" : getString(R.string.no_data);
                broadcastSuccessData(isSuccess, message, gson.toJson(response), name);
            }
        };
    }

    /**
     * Logs the token registration reply and sends no broadcast. Callers of the token APIs only
     * receive failure broadcasts.
     */
    private Response.Listener<FcmToken> fcmTokenListener() {
        return new Response.Listener<FcmToken>() {
            @Override
            public void onResponse(FcmToken response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
            }
        };
    }

    /**
     * Same rule as previous years: success means the universities list is present, an empty list
     * yields the no_data message, and a missing list yields load_data_error.
     */
    private Response.Listener<Organization> organizationListener() {
        final String name = apiName;
        return new Response.Listener<Organization>() {
            @Override
            public void onResponse(Organization response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = (response.getUniversities() != null);
                String message = response.getUniversities() == null ? getString(R.string.load_data_error) :
                        response.getUniversities().size() > 0 ? "" : getString(R.string.no_data);
                broadcastSuccessData(isSuccess, message, gson.toJson(response), name);
            }
        };
    }

    /**
     * Success is the string "1". The whole response is broadcast, and the server message is also
     * sent separately.
     */
    private Response.Listener<Restaurant> restaurantListener() {
        final String name = apiName;
        return new Response.Listener<Restaurant>() {
            @Override
            public void onResponse(Restaurant response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = false;
                if (response.getSuccess().equals("1")) {
                    isSuccess = true;
                }
                broadcastSuccessData(isSuccess, response.getMessage(), gson.toJson(response), name);
            }
        };
    }

    /**
     * Academic fees use the success "1" rule, unlike the credit fees array, which uses the
     * first-element status.
     */
    private Response.Listener<RegistrationFeesAcademic> registrationFeesAcademicListener() {
        final String name = apiName;
        return new Response.Listener<RegistrationFeesAcademic>() {
            @Override
            public void onResponse(RegistrationFeesAcademic response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = false;
                if (response.getSuccess().equals("1")) {
                    isSuccess = true;
                }
                broadcastSuccessData(isSuccess, response.getMessage(), gson.toJson(response), name);
            }
        };
    }

    /**
     * The raw body is passed on unparsed and always marked successful. Only a Volley error
     * produces a failure broadcast for news.
     */
    private Response.Listener<String> newsListener() {
        final String name = apiName;
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", response);
                broadcastSuccessData(true, "", response, name);
            }
        };
    }

    /**
     * The server marks problems with a hasError flag, so success is its negation. errMsg becomes
     * the broadcast message either way.
     */
    private Response.Listener<CitiesData> citiesDataListener() {
        final String name = apiName;
        return new Response.Listener<CitiesData>() {
            @Override
            public void onResponse(CitiesData response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = false;
                if (!response.isHasError()) {
                    isSuccess = true;
                }
                broadcastSuccessData(isSuccess, response.getErrMsg(), gson.toJson(response), name);
            }
        };
    }

    /**
     * Success only means the regions list is present; an empty list still counts as success with
     * an empty message.
     */
    private Response.Listener<RegionChildren> regionChildrenListener() {
        final String name = apiName;
        return new Response.Listener<RegionChildren>() {
            @Override
            public void onResponse(RegionChildren response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = false;
                if (response.getRegions() != null) {
                    isSuccess = true;
                }
                broadcastSuccessData(isSuccess, "", gson.toJson(response), name);
            }
        };
    }

    /**
     * Success only means the foundations list is present, following the same rule as region
     * children.
     */
    private Response.Listener<FoundationChildren> foundationChildrenListener() {
        final String name = apiName;
        return new Response.Listener<FoundationChildren>() {
            @Override
            public void onResponse(FoundationChildren response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = false;
                if (response.getFoundations() != null) {
                    isSuccess = true;
                }
                broadcastSuccessData(isSuccess, "", gson.toJson(response), name);
            }
        };
    }

    /**
     * Uses the hasError flag like cities data, but broadcasts on the accommodation action so that
     * it pairs with createAccommodationErrorListener.
     */
    private Response.Listener<HousingTypes> housingTypesListener() {
        final String name = apiName;
        return new Response.Listener<HousingTypes>() {
            @Override
            public void onResponse(HousingTypes response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = false;
                if (!response.isHasError()) {
                    isSuccess = true;
                }
                broadcastAccommodationSuccess(isSuccess, response.getErrMsg(), gson.toJson(response), name);
            }
        };
    }

    /**
     * Uses the hasError flag and broadcasts on the send-data action, so the result of the
     * submission arrives where its failures do.
     */
    private Response.Listener<SendData> sendDataListener() {
        final String name = apiName;
        return new Response.Listener<SendData>() {
            @Override
            public void onResponse(SendData response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = false;
                if (!response.isHasError()) {
                    isSuccess = true;
                }
                broadcastSendDataSuccess(isSuccess, response.getErrMsg(), gson.toJson(response), name);
            }
        };
    }

    /**
     * The only listener that guards against a null response. A null reply is broadcast as failure,
     * and its data becomes Gson's rendering of null.
     */
    private Response.Listener<Clinics> clinicsListener() {
        final String name = apiName;
        return new Response.Listener<Clinics>() {
            @Override
            public void onResponse(Clinics response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = response != null && response.isSuccess();
                broadcastClinicsSuccess(isSuccess, gson.toJson(response), name);
            }
        };
    }

    /**
     * Counts as success when any one of the four date lists is present. It fails only when all
     * four are null.
     */
    private Response.Listener<Dates> clinicDatesListener() {
        final String name = apiName;
        return new Response.Listener<Dates>() {
            @Override
            public void onResponse(Dates response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = response.getDyVacDates() != null || response.getStVacDates() != null ||
                        response.getCompleteDates() != null || response.getWeekWorkDays() != null;
                broadcastClinicDatesSuccess(isSuccess, gson.toJson(response), name);
            }
        };
    }

    /**
     * Broadcasts on the send-data action with an empty message. The server message goes in the
     * data slot instead, replaced by an empty string when absent.
     */
    private Response.Listener<SaveVisitResponse> saveVisitListener() {
        final String name = apiName;
        return new Response.Listener<SaveVisitResponse>() {
            @Override
            public void onResponse(SaveVisitResponse response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = response.isSuccess();
                broadcastSendDataSuccess(isSuccess, "", response.getMessage() != null ? response.getMessage() : "", name);
            }
        };
    }

    /**
     * isSuccess is fixed to true. The payload is only inspected to log its message count, and the
     * full inbox is broadcast as JSON.
     */
    private Response.Listener<InBoxCredit> inboxCreditListener() {
        final String name = apiName;
        return new Response.Listener<InBoxCredit>() {
            @Override
            public void onResponse(InBoxCredit response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = true;
                Logger.logInfo(logTag, String.valueOf(response.getMessages().size()));
                broadcastSuccessData(isSuccess, "", gson.toJson(response), name);
            }
        };
    }

    /**
     * Success requires the status to equal exactly "Success", case-sensitive; any other value is
     * broadcast as Success false with the full response.
     */
    private Response.Listener<SaveInboxStatusChange> saveInboxStatusListener() {
        final String name = apiName;
        return new Response.Listener<SaveInboxStatusChange>() {
            @Override
            public void onResponse(SaveInboxStatusChange response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = false;
                if (response.getStatus().equals("Success")) {
                    isSuccess = true;
                }
                broadcastSuccessData(isSuccess, "", gson.toJson(response), name);
            }
        };
    }

    /**
     * Always reports success after logging the course count. Receivers judge the timetable content
     * from the JSON themselves.
     */
    private Response.Listener<ExamTimetablePortal> examTimetablePortalListener() {
        final String name = apiName;
        return new Response.Listener<ExamTimetablePortal>() {
            @Override
            public void onResponse(ExamTimetablePortal response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = true;
                Logger.logInfo(logTag, String.valueOf(response.getCourses().size()));
                broadcastSuccessData(isSuccess, "", gson.toJson(response), name);
            }
        };
    }

    /**
     * Same fixed-success behaviour as the exam timetable listener, with the ExamPortal response
     * sent as JSON.
     */
    private Response.Listener<ExamPortal> examPortalListener() {
        final String name = apiName;
        return new Response.Listener<ExamPortal>() {
            @Override
            public void onResponse(ExamPortal response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", gson.toJson(response));
                boolean isSuccess = true;
                Logger.logInfo(logTag, String.valueOf(response.getCourses().size()));
                broadcastSuccessData(isSuccess, "", gson.toJson(response), name);
            }
        };
    }

    /**
     * The downloaded bytes are sent through the string data extra. Gson renders the byte array as
     * a JSON number array, so bytes {1, 2} become "[1,2]", and receivers must parse that array
     * back into bytes.
     */
    private Response.Listener<byte[]> downloadExamListener() {
        final String name = apiName;
        return new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                Logger.logInfo(logTag, "API call succeed");
                Logger.logWarning(logTag, "Response", "lll");
                boolean isSuccess = true;
                broadcastSuccessData(isSuccess, "", gson.toJson(response), name);
            }
        };
    }
}
