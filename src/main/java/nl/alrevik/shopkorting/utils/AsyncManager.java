/*
 * Runs the app's account requests to the web service (login, loading and saving account data,
 * cashback, payment request, account creation) in the background, with one AsyncTask subclass per
 * request kind. Each public method stores its arguments and callbacks in the manager's fields,
 * fills the placeholders of a URL template from the string resources, and starts a new task only
 * when a network is up and no task of that kind is running. When offline, it shows a dialog whose
 * yes-callback calls the same method again. Each task copies the callbacks when it is built, does
 * its request through APIManager, and on the UI thread runs the finished callback before the
 * success or error handling, writing account flags to the shared preferences. cancelTask stops all
 * started tasks.
 */
package nl.alrevik.shopkorting.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import nl.alrevik.shopkorting.R;

/**
 * This class manages all asynchronous tasks and makes sure that tasks which need to run in the same
 * time, won't run multiple times. It holds all AsyncTasks in the class, because they can only
 * run once. When it's run multiple times it throws an exception. Also, it makes sure that tasks
 * don't run when the apps is not connected to a Wi-fi or mobile data network.
 */
public class AsyncManager {

	/**
	 * Used for resources, dialogs, toasts and the connectivity check; the inner tasks reach it
	 * through the outer instance.
	 */
	private final Activity activity;

	/**
	 * Preferences file named by Utils.getShared; written only by the login, account data and
	 * update tasks on success.
	 */
	private SharedPreferences shared;
	
	/**
	 * One reference per request kind, replaced by a new instance for each request because an
	 * AsyncTask can be executed only once.
	 */
	private LoginTask loginTask;
	private GetAccountDataTask accountDataTask;
	private UpdateAccountDataTask updateAccountDataTask;
	private GetAccountCashbackTask accountCashbackTask;
	private RequestPaymentTask requestPaymentTask;
	private CreateAccountTask createAccountTask;
	
	/**
	 * Callbacks of the latest public call; every call overwrites them, so each task copies them
	 * when it is constructed, and its constructor reads constructor directly.
	 */
	private CallBack constructor, finished, finishedSucces, finishedWrongData;
	
	/**
	 * Values of the latest call; voornaam, achternaam and betaalid are set only by
	 * updateAccountData.
	 */
	private String username, password, voornaam, achternaam, betaalid;
	
	public AsyncManager(Activity activity) {
		this.activity = activity;
		shared = activity.getSharedPreferences(Utils.getShared, Context.MODE_PRIVATE);
	}
	
	/**
	 * Cancels the running tasks. (for example when an activity is closed)
	 */
	public void cancelTask() {
		// cancel(true) also interrupts a background thread that is mid-request; a cancelled task
		// does not reach onPostExecute, so its finished callback is not run. On a finished task it
		// has no effect.
		if (loginTask != null) {
			loginTask.cancel(true);
		}
		if (accountDataTask != null) {
			accountDataTask.cancel(true);
		}
		if (updateAccountDataTask != null) {
			updateAccountDataTask.cancel(true);
		}
		if (accountCashbackTask != null) {
			accountCashbackTask.cancel(true);
		}
		if (requestPaymentTask != null) {
			requestPaymentTask.cancel(true);
		}
		if (createAccountTask != null) {
			createAccountTask.cancel(true);
		}
	}

	/**
	 * execute sets the status to RUNNING at once and it becomes FINISHED after onPostExecute or
	 * onCancelled, so a null or finished task lets the caller start a new one.
	 */
	private boolean checkIfRunning(AsyncTask<String, Void, Integer> task) {
		return task != null && task.getStatus() == AsyncTask.Status.RUNNING; 
	}
	
	/**
	 * This method checks the login and loads the account data. This
	 * class makes only a new AsyncTask when this is needed. Otherwise
	 * it will leave the current task running. When the Internet connection
	 * is not available, it shows a dialog and retries when they press "yes".
	 * 
	 * @param username 			Username
	 * @param password 			Password
	 * @param constructor		Is run before the task starts.
	 * @param finished 			Is run when the AsyncTask has finished (also when an error has
	 * 							occurred)
	 * @param finishedSucces	Is run when the task finished and when the login was successfully.
	 * @param finishedWrongData Is run when the username or password is incorrect. When this callback
	 * 							is null, it will show a dialog.
	 */
	public void login(final String username, final String password, final CallBack constructor, 
			final CallBack finished, final CallBack finishedSucces, final CallBack finishedWrongData) {
		// The fields must be written before a LoginTask is created, because its field initializers
		// copy them.
		this.username = username;
		this.password = password;
		this.constructor = constructor;
		this.finished = finished;
		this.finishedSucces = finishedSucces;
		this.finishedWrongData = finishedWrongData;
		
		// Uri.encode percent-escapes each value before it replaces its placeholder, so for example
		// the username "jan de" is inserted as "jan%20de" and characters such as & or = stay
		// inside the value.
		String loginUrl = activity.getResources().getString(R.string.check_login_url)
				.replace("[defusername]", Uri.encode(username))
				.replace("[defpassword]", Uri.encode(password));
		
		// Passed to LoginTask as the second parameter, so the account data is loaded in the same
		// background run as the login check.
		String accountUrl = activity.getResources().getString(R.string.get_account_data_url)
				.replace("[defusername]", Uri.encode(username))
				.replace("[defpassword]", Uri.encode(password));
		
		if (HttpUtils.checkInternetStatus(activity)) {
			// If a login is already running nothing new starts; that task keeps the callbacks it
			// copied, so the callbacks of this call are never run even though the fields were
			// overwritten.
			if (!checkIfRunning(loginTask)) {
				loginTask = new LoginTask();
				loginTask.execute(loginUrl, accountUrl); 
			}
		} else {
			// Choosing yes re-invokes login with the same arguments, which repeats the network
			// check, so staying offline just shows this dialog again.
			Utils.createDialog(activity, 
					activity.getResources().getString(R.string.no_internet_connection), 
					activity.getResources().getString(R.string.dialog_yes), 
					activity.getResources().getString(R.string.dialog_no), 
					new CallBack() {
						
						@Override
						public void callbackCall() {
							login(username, password, constructor, finished, finishedSucces, finishedWrongData);
						}
					}, true);
		}
	}
	
	/**
	 * Loads the account data and executes the callback when it's
	 * loaded.
	 * 
	 * @param username		Username
	 * @param password		Password
	 * @param finished		Runs when loading the account data has finished
	 * @param finishedSucces Runs when loading the account data was succesful
	 * @param constructor		Is run before the task starts.
	 */
	public void getAccountData(final String username, final String password, final CallBack constructor,
			final CallBack finished, final CallBack finishedSucces) {
		
		this.username = username;
		this.password = password;
		this.constructor = constructor;
		this.finished = finished;
		this.finishedSucces = finishedSucces;
		
		// Same template and filling as the second URL of login, but loaded on its own.
		String accountDataUrl = activity.getResources().getString(R.string.get_account_data_url)
				.replace("[defusername]", Uri.encode(username))
				.replace("[defpassword]", Uri.encode(password));
		
		if (HttpUtils.checkInternetStatus(activity)) {
			if (!checkIfRunning(accountDataTask)) {
				accountDataTask = new GetAccountDataTask();
				accountDataTask.execute(accountDataUrl);
			}
		} else {
			Utils.createDialog(activity, 
					activity.getResources().getString(R.string.no_internet_connection), 
					activity.getResources().getString(R.string.dialog_yes), 
					activity.getResources().getString(R.string.dialog_no), 
					new CallBack() {
						
						@Override
						public void callbackCall() {
							getAccountData(username, password, constructor, finished, finishedSucces);
						}
					}, true);
		}
	}
	
	/**
	 * Saves the five values through save_account_changes_url; they are also kept in fields so the
	 * task can store them in the preferences once the server accepts them.
	 */
	public void updateAccountData(final String username, final String password, final String voornaam,
			final String achternaam, final String betaalid, final CallBack constructor,
			final CallBack finished, final CallBack finishedSucces) {
		
		this.username = username;
		this.password = password;
		this.voornaam = voornaam;
		this.achternaam = achternaam;
		this.betaalid = betaalid;
		this.constructor = constructor;
		this.finished = finished;
		this.finishedSucces = finishedSucces;
		
		String updateAccountUrl = activity.getResources().getString(R.string.save_account_changes_url)
				.replace("[defusername]", Uri.encode(username))
				.replace("[defpassword]", Uri.encode(password))
				.replace("[defvoornaam]", Uri.encode(voornaam))
				.replace("[defachternaam]", Uri.encode(achternaam))
				.replace("[defbetaalid]", Uri.encode(betaalid));
		
		if (HttpUtils.checkInternetStatus(activity)) {
			if (!checkIfRunning(updateAccountDataTask)) {
				updateAccountDataTask = new UpdateAccountDataTask();
				updateAccountDataTask.execute(updateAccountUrl);
			}
		} else {
			Utils.createDialog(activity, 
					activity.getResources().getString(R.string.no_internet_connection), 
					activity.getResources().getString(R.string.dialog_yes), 
					activity.getResources().getString(R.string.dialog_no), 
					new CallBack() {
						
						@Override
						public void callbackCall() {
							updateAccountData(username, password, voornaam, achternaam, betaalid, 
									constructor, finished, finishedSucces);
						}
					}, true);
		}
	}
	
	public void getAccountCashback(final String username, final String password, final CallBack constructor,
			final CallBack finished, final CallBack finishedSucces) {
		
		this.username = username;
		this.password = password;
		this.constructor = constructor;
		this.finished = finished;
		this.finishedSucces = finishedSucces;
		
		String accountCashbackUrl = activity.getResources().getString(R.string.get_account_cashback_url)
				.replace("[defusername]", Uri.encode(username))
				.replace("[defpassword]", Uri.encode(password));
		
		if (HttpUtils.checkInternetStatus(activity)) {
			if (!checkIfRunning(accountCashbackTask)) {
				accountCashbackTask = new GetAccountCashbackTask();
				// Five URLs, each the same filled template plus the suffix from one cashback
				// string resource, passed in this order as the whole parameter array.
				accountCashbackTask.execute(
						accountCashbackUrl + activity.getString(R.string.account_cashback_open),
						accountCashbackUrl + activity.getString(R.string.account_cashback_agreed),
						accountCashbackUrl + activity.getString(R.string.account_cashback_requested),
						accountCashbackUrl + activity.getString(R.string.account_cashback_payed),
						accountCashbackUrl + activity.getString(R.string.account_cashback_denied));
			}
		} else {
			Utils.createDialog(activity, 
					activity.getResources().getString(R.string.no_internet_connection), 
					activity.getResources().getString(R.string.dialog_yes), 
					activity.getResources().getString(R.string.dialog_no), 
					new CallBack() {
						
						@Override
						public void callbackCall() {
							getAccountCashback(username, password, constructor, finished, finishedSucces);
						}
					}, true);
		}
	}
	
	/**
	 * Sends one filled request_payment_url and reports only success or a generic error.
	 */
	public void requestPayment(final String username, final String password, final CallBack constructor,
			final CallBack finished, final CallBack finishedSucces) {
		
		this.username = username;
		this.password = password;
		this.constructor = constructor;
		this.finished = finished;
		this.finishedSucces = finishedSucces;
		
		String requestPaymentUrl = activity.getResources().getString(R.string.request_payment_url)
				.replace("[defusername]", Uri.encode(username))
				.replace("[defpassword]", Uri.encode(password));
		
		if (HttpUtils.checkInternetStatus(activity)) {
			if (!checkIfRunning(requestPaymentTask)) {
				requestPaymentTask = new RequestPaymentTask();
				requestPaymentTask.execute(requestPaymentUrl);
			}
		} else {
			Utils.createDialog(activity, 
					activity.getResources().getString(R.string.no_internet_connection), 
					activity.getResources().getString(R.string.dialog_yes), 
					activity.getResources().getString(R.string.dialog_no), 
					new CallBack() {
						
						@Override
						public void callbackCall() {
							requestPayment(username, password, constructor, finished, finishedSucces);
						}
					}, true);
		}
	}

	/**
	 * The email is not stored in a field; only the URL and the retry callback use it.
	 */
	public void createAccount(final String username, final String password, final String email,
			final CallBack constructor, final CallBack finished, final CallBack finishedSucces) {
		
		this.username = username;
		this.password = password;
		this.constructor = constructor;
		this.finished = finished;
		this.finishedSucces = finishedSucces;
		
		String createAccountUrl = activity.getString(R.string.create_account_url)
				.replace("[defusername]", Uri.encode(username))
				.replace("[defpassword]", Uri.encode(password))
				.replace("[defemail]", Uri.encode(email));
		
		if (HttpUtils.checkInternetStatus(activity)) {
			if (!checkIfRunning(createAccountTask)) {
				createAccountTask = new CreateAccountTask();
				createAccountTask.execute(createAccountUrl);
			}
		} else {
			Utils.createDialog(activity, 
					activity.getResources().getString(R.string.no_internet_connection), 
					activity.getResources().getString(R.string.dialog_yes), 
					activity.getResources().getString(R.string.dialog_no), 
					new CallBack() {
						
						@Override
						public void callbackCall() {
							createAccount(username, password, email, constructor, finished, finishedSucces);
						}
					}, true);
		}
	}
	
	/**
	 * Runs the login check with params[0] and then the account data load with params[1].
	 */
	class LoginTask extends AsyncTask<String, Void, Integer> {

		// This task's own callbacks and credentials: a later call overwrites the manager's fields
		// before this task ends.
		private final CallBack finished = AsyncManager.this.finished, finishedSucces = AsyncManager.this.finishedSucces,
				finishedWrongData = AsyncManager.this.finishedWrongData;
		/**
		 * Copied so the credentials saved on success are the ones in this task's URL, even if
		 * another login call changed the fields meanwhile.
		 */
		private final String username = AsyncManager.this.username, password = AsyncManager.this.password;

		/**
		 * Runs on the calling thread before execute, using the constructor callback the public
		 * method has just set.
		 */
		public LoginTask() {
			constructor.callbackCall();
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			// Result codes as handled in onPostExecute: 0 success, 1 wrong username or password,
			// anything else including 2 and 90 a generic error.
			Integer result = null;
			try {
				APIManager api = new APIManager();
				// getAccountData is evaluated before the result == 0 test, so it runs even after a
				// failed login; for example checkLogin giving 0 and getAccountData giving 1 turns
				// the result into 2.
				result = api.checkLogin(params[0]);
				// account data that fails to load after a good login is an error, not a success
				if (api.getAccountData(params[1]) != 0 && result == 0)
					result = 2;
			} catch (Exception e) {
				// A set value, so onPostExecute never unboxes null after an exception and shows
				// the generic error.
				result = 90;
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Runs first for every outcome, before the success or error handling.
			finished.callbackCall();
			if (result == 0) {
				// Each value is its own edit, committed at once; the username and password go
				// through Utils.encodeString before they are stored.
				shared.edit().putString(Utils.usernameKey, Utils.encodeString(username)).commit();
				shared.edit().putString(Utils.passwordKey, Utils.encodeString(password)).commit();
				shared.edit().putBoolean(Utils.loggedInKey, true).commit();
				
				DataHolder data = DataHolder.getInstance();
				
				// Only whether each account field is empty is stored, as "" or a fixed non-empty
				// marker; the three fields of the held account data must be non-null or isEmpty
				// throws.
				shared.edit().putString(Utils.firstName, 
						data.getAccountData().voornaam.isEmpty() ? "" : "not empty").commit();
				shared.edit().putString(Utils.lastName,
						data.getAccountData().achternaam.isEmpty() ? "" : "not empty").commit();
				shared.edit().putString(Utils.accountNumber,
						data.getAccountData().betaalid.isEmpty() ? "" : "not empty").commit();
				
				// The success callback runs before the toast is shown.
				finishedSucces.callbackCall();
				Toast.makeText(activity, activity.getString(R.string.login_dialog_loggedin), Toast.LENGTH_SHORT).show();
			} else if (result == 1) {
				// A null wrong-data callback falls back to the standard wrong credentials dialog.
				if (finishedWrongData != null) {
					finishedWrongData.callbackCall();
				} else {
					Utils.createDialog(activity, activity.getString(R.string.login_dialog_wrong_username_or_password),
							activity.getString(R.string.dialog_ok));
				}
			} else {
				// Covers code 2 (account data failed after a good login), 90 (exception) and any
				// other code.
				Utils.createDialog(activity, activity.getString(R.string.error_receiving_data),
						activity.getString(R.string.dialog_ok));
			}
		}
		
	}
	
	/**
	 * Loads account data from params[0] and, on success, refreshes the three emptiness flags in
	 * the preferences.
	 */
	class GetAccountDataTask extends AsyncTask<String, Void, Integer> {

		// This task's own callbacks: a later call overwrites the manager's fields before this task ends.
		private final CallBack finished = AsyncManager.this.finished, finishedSucces = AsyncManager.this.finishedSucces;

		public GetAccountDataTask() {
			constructor.callbackCall();
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			// Stays null when the request throws, which onPostExecute treats as an error.
			Integer result = null;
			try {
				APIManager api = new APIManager();
				result = api.getAccountData(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			finished.callbackCall();
			// The null check must come first, since unboxing a null result would throw.
			if (result != null && result == 0) {
				DataHolder data = DataHolder.getInstance();
				
				shared.edit().putString(Utils.firstName,
						data.getAccountData().voornaam.isEmpty() ? "" : "not empty").commit();
				shared.edit().putString(Utils.lastName,
						data.getAccountData().achternaam.isEmpty() ? "" : "not empty").commit();
				shared.edit().putString(Utils.accountNumber,
						data.getAccountData().betaalid.isEmpty() ? "" : "not empty").commit();
				
				finishedSucces.callbackCall();
			} else {
				Utils.createDialog(activity, activity.getString(R.string.error_receiving_data),
						activity.getString(R.string.dialog_ok));
			}
		}
		
	}
	
	/**
	 * Sends the update and, on success, stores the new values in the preferences.
	 */
	class UpdateAccountDataTask extends AsyncTask<String, Void, Integer> {

		// This task's own callbacks and values: a later call overwrites the manager's fields before
		// this task ends.
		private final CallBack finished = AsyncManager.this.finished, finishedSucces = AsyncManager.this.finishedSucces;
		/**
		 * Copied so the values stored match the ones in this task's URL.
		 */
		private final String voornaam = AsyncManager.this.voornaam, achternaam = AsyncManager.this.achternaam,
				betaalid = AsyncManager.this.betaalid;

		public UpdateAccountDataTask() {
			constructor.callbackCall();
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			Integer result = null;
			try {
				APIManager api = new APIManager();
				result = api.saveAccountChanges(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			finished.callbackCall();
			if (result != null && result == 0) {
				Toast toast = Toast.makeText(activity, activity.getString(R.string.login_saved_account_changes), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
				// Stores the actual values, not the markers the other tasks write, so an empty
				// input still stores "" and the emptiness of each key matches the account.
				shared.edit().putString(Utils.firstName,
						voornaam).commit();
				shared.edit().putString(Utils.lastName,
						achternaam).commit();
				shared.edit().putString(Utils.accountNumber,
						betaalid).commit();
				
				finishedSucces.callbackCall();
			} else {
				Utils.createDialog(activity, activity.getString(R.string.error_receiving_data),
						activity.getString(R.string.dialog_ok));
			}
		}
		
	}
	
	/**
	 * Sends all five cashback URLs in one background run and reports only success or a generic
	 * error.
	 */
	class GetAccountCashbackTask extends AsyncTask<String, Void, Integer> {
		
		// This task's own callbacks: a later call overwrites the manager's fields before this task ends.
		private final CallBack finished = AsyncManager.this.finished, finishedSucces = AsyncManager.this.finishedSucces;

		public GetAccountCashbackTask() {
			constructor.callbackCall();
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			Integer result = null;
			try {
				APIManager api = new APIManager();
				// Unlike the other tasks, the whole parameter array is passed on.
				result = api.getAccountCashback(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			finished.callbackCall();
			if (result != null && result == 0) {
				finishedSucces.callbackCall();
			} else {
				Utils.createDialog(activity, activity.getString(R.string.error_receiving_data),
						activity.getString(R.string.dialog_ok));
			}
		}
		
	}
	
	/**
	 * Same flow as the cashback task with a single payment request URL.
	 */
	class RequestPaymentTask extends AsyncTask<String, Void, Integer> {
		
		// This task's own callbacks: a later call overwrites the manager's fields before this task ends.
		private final CallBack finished = AsyncManager.this.finished, finishedSucces = AsyncManager.this.finishedSucces;

		public RequestPaymentTask() {
			constructor.callbackCall();
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			Integer result = null;
			try {
				APIManager api = new APIManager();
				result = api.requestPayment(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			finished.callbackCall();
			if (result != null && result == 0) {
				finishedSucces.callbackCall();
			} else {
				Utils.createDialog(activity, activity.getString(R.string.error_receiving_data),
						activity.getString(R.string.dialog_ok));
			}
		}
		
	}
	
	/**
	 * Sends the account creation URL; code 1 gets its own message.
	 */
	class CreateAccountTask extends AsyncTask<String, Void, Integer> {
		
		// This task's own callbacks: a later call overwrites the manager's fields before this task ends.
		private final CallBack finished = AsyncManager.this.finished, finishedSucces = AsyncManager.this.finishedSucces;

		public CreateAccountTask() {
			constructor.callbackCall();
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			Integer result = null;
			try {
				APIManager api = new APIManager();
				result = api.createAccount(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			finished.callbackCall();
			if (result != null && result == 0) {
				finishedSucces.callbackCall();
			} else if (result != null && result == 1) {
				Utils.createDialog(activity, activity.getString(R.string.create_account_already_exists),
						activity.getString(R.string.dialog_ok));
			} else {
				Utils.createDialog(activity, activity.getString(R.string.error_receiving_data),
						activity.getString(R.string.dialog_ok));
			}
		}
		
	}
	
}
