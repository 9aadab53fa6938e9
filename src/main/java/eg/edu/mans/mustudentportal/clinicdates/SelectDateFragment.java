/*
 * Shows a calendar for one clinic scope, disables the days that clinic cannot take, and hands the
 * picked day to the hosting hospitals activity. Dates are requested by starting an API service
 * with the scope ID. The answer comes back as a local broadcast whose JSON payload is cached in
 * datesString and turned into disabled days by applyDates. A fetch runs when the page becomes
 * visible with no cached JSON, or on recreation when none was saved. The scope should be set
 * through setClinicScope before then, because the request sends whatever clinicScope holds at that
 * moment.
 */
package eg.edu.mans.mustudentportal.clinicdates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.activities.ActivityHospitals;
import eg.edu.mans.mustudentportal.customviews.DisabledDaysDecorator;
import eg.edu.mans.mustudentportal.model.gson.hospitals.Dates;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static eg.edu.mans.mustudentportal.utils.PortalViewUtils.initCrashlytics;
import static eg.edu.mans.mustudentportal.utils.PortalViewUtils.logFabricEvent;
import static eg.edu.mans.mustudentportal.utils.Logger.logDebug;
import static eg.edu.mans.mustudentportal.utils.Logger.logInfo;
import static eg.edu.mans.mustudentportal.utils.Logger.logWarning;

/**
 * Serves as its own click listener for the confirm button and date listener for the calendar, so
 * both callbacks share the selectedDate and clinicScope fields.
 */
public class SelectDateFragment extends Fragment implements View.OnClickListener, OnDateSelectedListener {
	private static final String TAG = "c";
	
	private AVLoadingIndicatorView loadingIndicator;
	private AppCompatTextView errorText;
	private MaterialCalendarView calendarView;
	private AppCompatButton confirmButton;
	
	private BroadcastReceiver dateReceiver;
	/**
	 * Raw JSON of the last successful dates response. Empty means nothing has been fetched for the
	 * current scope, which is what setUserVisibleHint tests to choose between fetching and
	 * reusing.
	 */
	private String datesString = "";
	private String clinicScope = "";
	/**
	 * Mirrors the last visibility hint so onCreateView only starts a request when this page is
	 * actually showing.
	 */
	private boolean visibleToUser = false;
	private String selectedDate = ""; // To store it as state
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment object across configuration changes, so its fields keep their values
		// even apart from the saved bundle.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_select_date, container, false);
		
		if (getContext() != null) {
			/*Initialize Crashlytics*/
			initCrashlytics(getContext().getApplicationContext());
			/*Log event for reporting*/
			logFabricEvent("FabricContentViewEvent", TAG, false, TAG);
			/*Link views*/
			loadingIndicator = rootView.findViewById(R.id.loading);
			errorText = rootView.findViewById(R.id.tv_error);
			calendarView = rootView.findViewById(R.id.calendarView);
			confirmButton = rootView.findViewById(R.id.bt_confirm);
			calendarView.setOnDateChangedListener(this);
			// Today is the earliest selectable day, so past days cannot be picked whatever the
			// server returns.
			calendarView.state().edit().setMinimumDate(Calendar.getInstance()).commit();
			
			if (savedInstanceState != null) {
				// Saved JSON takes priority and is reapplied without a network call; only an empty
				// cache on a visible page leads to a new request.
				if (!savedInstanceState.getString("DatesString", "").isEmpty()) {
					datesString = savedInstanceState.getString("DatesString");
					applyDates();
				} else if (visibleToUser) {
					fetchClinicDates();
				}
				
				if (savedInstanceState.getString("ClinicScope") != null) {
					this.clinicScope = savedInstanceState.getString("ClinicScope");
				}
				
				if (savedInstanceState.getString("SelectedDate") != null) {
					this.selectedDate = savedInstanceState.getString("SelectedDate");
				}
			} else if (visibleToUser) {
				fetchClinicDates();
			}
			/*Register local broadcast*/
			dateReceiver = new ApiResultReceiver();
			// The receiver is registered on each view creation and unregistered in onDestroyView,
			// so each live view has exactly one registration.
			IntentFilter datesIntentFilter = new IntentFilter("eg.edu.mans.mustudentportal.API_GET_CLINIC_DATES_BROADCAST_ACTION");
			datesIntentFilter.addAction("eg.edu.mans.mustudentportal.API_GET_CLINIC_DATES_BROADCAST_ACTION");
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(dateReceiver, datesIntentFilter);
			/*Set click listener*/
			confirmButton.setOnClickListener(this);
		}
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		// dateReceiver stays null when onCreateView ran without a context, and then there is
		// nothing to unregister.
		if (dateReceiver != null) {
			if (getContext() != null) {
				LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dateReceiver);
				logInfo(TAG, "Broadcast unregistered");
			}
		}
		super.onDestroyView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		logInfo(TAG, "Saving dates string");
		logWarning(TAG, "Dates string", datesString);
		outState.putString("DatesString", datesString);
		logInfo(TAG, "Saving clinic scope");
		logWarning(TAG, "Clinic scope", clinicScope);
		outState.putString("ClinicScope", clinicScope);
		logInfo(TAG, "Saving selected date");
		logWarning(TAG, "Selected date", selectedDate);
		outState.putString("SelectedDate", selectedDate);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visibleToUser = isVisibleToUser;
		logWarning(TAG, "isVisibleToUser", String.valueOf(isVisibleToUser));
		// On becoming visible, an empty cache triggers a request while cached JSON is reapplied
		// directly, so returning to this page does not refetch the dates.
		if (isVisibleToUser) {
			logWarning(TAG, "datesString", datesString);
			if (datesString.isEmpty()) {
				fetchClinicDates();
			} else {
				applyDates();
			}
		}
	}
	
	@Override
	public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
		Calendar calendar = date.getCalendar();
		// Day, month and four-digit year with zero padding, the same pattern applyDates uses to
		// parse full dates.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
		selectedDate = dateFormat.format(calendar.getTime());
		logWarning(TAG, "Selected date", selectedDate);
		// The confirm button appears only after a day is picked; showError hides it again.
		confirmButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View view) {
		logInfo(TAG, "Confirm button clicked.");
		if (getContext() != null) {
			((ActivityHospitals) getContext()).showReservationStep(clinicScope, selectedDate);
		}
	}
	
	public void setClinicScope(String clinicScope) {
		this.clinicScope = clinicScope;
		// Another clinic's dates must be fetched for it.
		this.datesString = "";
	}
	
	/**
	 * Replaces the calendar and confirm button with the message and stops the loading indicator.
	 */
	private void showError(String message) {
		calendarView.setVisibility(View.GONE);
		confirmButton.setVisibility(View.GONE);
		errorText.setText(message);
		errorText.setVisibility(View.VISIBLE);
		loadingIndicator.setVisibility(View.GONE);
	}
	
	private void fetchClinicDates() {
		if (getContext() != null) {
			/*Start the API service to fetch the dates of the selected clinic scope*/
			Intent getClinicDatesIntent = new Intent(getContext(), ServiceApiCall.class);
			// The scope ID is the only request parameter. The name, method and URL extras tell the
			// service which call to make, and the name is echoed back in the broadcast so the
			// receiver can filter on it.
			Map<String, String> getDatesApiParameters = new HashMap<>();
			getDatesApiParameters.put("ScopeID", clinicScope);
			getClinicDatesIntent.putExtra("ServiceApiName", "ApiGetClinicDates");
			getClinicDatesIntent.putExtra("ServiceApiMethod", Request.Method.POST);
			getClinicDatesIntent.putExtra("ServiceApiUrl", "http://portal.example/WebServices/PortalWS.py/disabledDate");
			// The cast gives putExtra a HashMap, which is Serializable, so the parameters can
			// travel in the intent.
			getClinicDatesIntent.putExtra("ServiceApiParameters", (HashMap<String, String>) getDatesApiParameters);
			getContext().startService(getClinicDatesIntent);
		}
	}
	
	/**
	 * This method applies clinic dates to the material calendar view.
	 * */
	private void applyDates() {
		if (getContext() != null) {
			/*Parse dates string*/
			Gson gson = new Gson();
			// The parsed model supplies four lists: dated vacations, fully booked days, yearless
			// vacations and working weekdays.
			Dates dates = gson.fromJson(datesString, Dates.class);
			Collection<CalendarDay> calendarDays = new ArrayList<>();
			/*Convert string dates to calendar objects*/
			
			if (dates.getDyVacDates() != null && dates.getDyVacDates().size() > 0) {
				for (String dateString : dates.getDyVacDates()) {
					try {
						Calendar calendar = Calendar.getInstance();
						SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
						Date date = dateFormat.parse(dateString);
						calendar.setTime(date);
						calendarDays.add(CalendarDay.from(calendar));
					} catch (ParseException pe) {
						logDebug(TAG, "Cannot parse date from string: "+dateString);
					}
				}
			}
			
			if (dates.getCompleteDates() != null && dates.getCompleteDates().size() > 0) {
				for (String dateString : dates.getCompleteDates()) {
					try {
						Calendar calendar = Calendar.getInstance();
						SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
						Date date = dateFormat.parse(dateString);
						calendar.setTime(date);
						calendarDays.add(CalendarDay.from(calendar));
					} catch (ParseException pe) {
						logDebug(TAG, "Cannot parse date from string: "+dateString);
					}
				}
			}
			
			// These entries carry no year, so each one gets the current year and the next two
			// appended. If the current year is Y, one entry yields three disabled days, in Y, Y+1
			// and Y+2. A parse failure skips the remaining years for that entry.
			if (dates.getStVacDates() != null && dates.getStVacDates().size() > 0) {
				for (String dateString : dates.getStVacDates()) {
					try {
						Calendar calendar = Calendar.getInstance();
						SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
						int[] years = {calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR)+1, calendar.get(Calendar.YEAR)+2};
						for (int year: years) {
							Date date = dateFormat.parse(dateString+"/"+year);
							calendar.setTime(date);
							calendarDays.add(CalendarDay.from(calendar));
						}
					} catch (ParseException pe) {
						logDebug(TAG, "Cannot parse date from string: "+dateString);
					}
				}
			}
			logInfo("calendarDaysBefore", String.valueOf(calendarDays.size()));
			/*Disable week days that are not work days*/
			if (dates.getWeekWorkDays() != null && dates.getWeekWorkDays().size() > 0) {
				// Working weekdays are digit strings "0" to "6", mapped here to SUNDAY through
				// SATURDAY. Each missing digit marks that weekday as closed, so every date on it
				// over three years is disabled. A null or empty list disables no weekdays.
				if (!dates.getWeekWorkDays().contains("0")) {
					logInfo("0", String.valueOf(Calendar.SUNDAY));
					calendarDays = addWeekdayDates(calendarDays, Calendar.SUNDAY);
				}
				if (!dates.getWeekWorkDays().contains("1")) {
					logInfo("1", String.valueOf(Calendar.MONDAY));
					calendarDays = addWeekdayDates(calendarDays, Calendar.MONDAY);
				}
				if (!dates.getWeekWorkDays().contains("2")) {
					logInfo("2", String.valueOf(Calendar.TUESDAY));
					calendarDays = addWeekdayDates(calendarDays, Calendar.TUESDAY);
				}
				if (!dates.getWeekWorkDays().contains("3")) {
					logInfo("3", String.valueOf(Calendar.WEDNESDAY));
					calendarDays = addWeekdayDates(calendarDays, Calendar.WEDNESDAY);
				}
				if (!dates.getWeekWorkDays().contains("4")) {
					logInfo("4", String.valueOf(Calendar.THURSDAY));
					calendarDays = addWeekdayDates(calendarDays, Calendar.THURSDAY);
				}
				if (!dates.getWeekWorkDays().contains("5")) {
					logInfo("5", String.valueOf(Calendar.FRIDAY));
					calendarDays = addWeekdayDates(calendarDays, Calendar.FRIDAY);
				}
				if (!dates.getWeekWorkDays().contains("6")) {
					logInfo("6", String.valueOf(Calendar.SATURDAY));
					calendarDays = addWeekdayDates(calendarDays, Calendar.SATURDAY);
				}
			}
			logInfo("calendarDays", String.valueOf(calendarDays.size()));
			
			/*Apply dates*/
			calendarView.removeDecorators();
			calendarView.addDecorator(new DisabledDaysDecorator(calendarDays));
			
			/*Set visibility for calendar view*/
			errorText.setVisibility(View.GONE);
			calendarView.setVisibility(View.VISIBLE);
			loadingIndicator.setVisibility(View.GONE);
		}
	}
	
	/**
	 * This class listens for the clinic dates API response and prepares the UI accordingly.
	 * */
	public class ApiResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			logInfo(TAG, "Received broadcast");
			if (intent != null)
			{
				logInfo(TAG, "Intent available");
				logWarning(TAG, "API name", intent.getStringExtra("ServiceApiName"));
				// Other API names are ignored, since only the dates call is handled here.
				if (intent.getStringExtra("ServiceApiName").equals("ApiGetClinicDates")) {
					logWarning(TAG, "API fails", String.valueOf(intent.getBooleanExtra("ServiceApiFail", true)));
					// Both flags default to true, so a missing failure flag counts as a failure
					// and a missing network flag counts as a network error.
					if (intent.getBooleanExtra("ServiceApiFail", true)) {
						logWarning(TAG, "Network error", String.valueOf(intent.getBooleanExtra("ServiceApiNetworkError", true)));
						if (intent.getBooleanExtra("ServiceApiNetworkError", true)) {
							showError(getString(R.string.network_error));
						} else {
							showError(getString(R.string.load_data_error));
						}
					} else {
						// The JSON is cached before it is applied so later visibility changes and
						// saved state can reuse it without refetching.
						datesString = intent.getStringExtra("ServiceApiData");
						applyDates();
					}
				}
			} else {
				logDebug(TAG, "Intent is null");
				showError(getString(R.string.load_data_error));
			}
		}
	}
	
	/**
	 * This method used to add new dates to the Collection. This method depends on the weekday and the results are dates on the same weekday for the current year and the two following years.
	 * @param datesCollection The (non-final) collection where you want to add the dates to.
	 * @param weekday The weekday of the dates you want to add. (e.g. Calendar.MONDAY)
	 * @return The same Collection passed as an input but with new added dates.
	 * */
	private Collection<CalendarDay> addWeekdayDates(Collection<CalendarDay> datesCollection, int weekday) {
		// Current year and the two following years
		Calendar cal = Calendar.getInstance();
		// The window spans the current year and the next two, matching the yearless vacation dates
		// in applyDates.
		int[] years = {cal.get(Calendar.YEAR), cal.get(Calendar.YEAR)+1, cal.get(Calendar.YEAR)+2};
		for (int year: years) {
			for (int month = 0; month < 12; month++) {
				// Setting day 1 first lets getActualMaximum report the real length of the month,
				// for example 29 for February in a leap year. Then each day of that month is
				// tested for the weekday.
				cal.set(year, month, 1); // To get the number of month days
				int monthDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				for (int day = 1; day <= monthDays; day++) {
					cal.set(year, month, day);
					// Each weekday matches about 52 days a year, so one call adds roughly 156 days
					// to the collection.
					if (cal.get(Calendar.DAY_OF_WEEK) == weekday) {
						// Add this date to the collection
						datesCollection.add(CalendarDay.from(cal));
					}
				}
			}
		}
		// The same collection is filled in place and returned, so callers may ignore the return
		// value or reassign it as applyDates does.
		return datesCollection;
	}
}
