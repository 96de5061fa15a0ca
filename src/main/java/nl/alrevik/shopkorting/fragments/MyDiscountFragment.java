/*
 * Shows the signed-in user's cashback in five lists picked by a segmented control, or a login form
 * when the logged-in flag in shared preferences is false. onActivityCreated reads the preferences,
 * builds the AsyncManager, finds the views and wires the listeners, then calls updateUI. When
 * logged in, updateUI builds a fresh list and adapter and asks AsyncManager for the cashback. The
 * cashback lists live in the DataHolder singleton, and the segment listener, the pay button and
 * the fetch callbacks all copy from it into the shared items list. Login, fetch and payment each
 * pass AsyncManager three callbacks: one shows progress, one clears it, and one handles the
 * result.
 */
package nl.alrevik.shopkorting.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import nl.alrevik.shopkorting.R;
import nl.alrevik.shopkorting.activities.CreateAccountActivity;
import nl.alrevik.shopkorting.adapters.MyDiscountItemsAdapter;
import nl.alrevik.shopkorting.customclasses.SegmentedRadioGroup;
import nl.alrevik.shopkorting.holders.AccountCashbackHolder;
import nl.alrevik.shopkorting.utils.AsyncManager;
import nl.alrevik.shopkorting.utils.CallBack;
import nl.alrevik.shopkorting.utils.DataHolder;
import nl.alrevik.shopkorting.utils.Utils;

public class MyDiscountFragment extends BaseFragment {

	/**
	 * Stays null until updateUI runs while logged in; the pay and segment handlers read it, so
	 * they depend on that having happened first.
	 */
	private DataHolder data;

	private SegmentedRadioGroup segmentControl;
	private ListView listView;
	private ProgressBar progress;
	private LinearLayout loggedIn, notLoggedIn;
	private EditText username, password;
	private Button loginBtn, createAccountBtn, payDiscountBtn;

	/**
	 * Backing list of the adapter; handlers clear and refill it in place and then notify, so the
	 * adapter shows the new rows. updateUI replaces both this list and the adapter each time it
	 * runs while logged in.
	 */
	private List<AccountCashbackHolder> items;
	private MyDiscountItemsAdapter adapter;

	private AsyncManager asyncManager;

	private SharedPreferences shared;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_discount_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must be set before updateUI, which reads the logged-in flag, and before any click
		// handler reads the stored credentials.
		shared = getActivity().getSharedPreferences(Utils.getShared, Context.MODE_PRIVATE);

		asyncManager = new AsyncManager(getActivity());

		// linkUI has to run before setListeners, because the listeners are attached to the views
		// it finds.
		linkUI();
		setListeners();

		updateUI();
	}

	private void linkUI() {
		segmentControl = (SegmentedRadioGroup) findViewById(R.id.discount_segmented_control);
		listView = (ListView) findViewById(R.id.discount_listview);
		progress = (ProgressBar) findViewById(R.id.discount_progressbar);

		loggedIn = (LinearLayout) findViewById(R.id.discount_linear_loggedin);
		notLoggedIn = (LinearLayout) findViewById(R.id.discount_linear_not_loggedin);

		username = (EditText) findViewById(R.id.discount_username);
		password = (EditText) findViewById(R.id.discount_password);

		loginBtn = (Button) findViewById(R.id.discount_button_login);
		createAccountBtn = (Button) findViewById(R.id.discount_button_make_account);

		payDiscountBtn = (Button) findViewById(R.id.discount_pay_discount_btn);
	}

	private void setListeners() {

		payDiscountBtn.setOnClickListener(new View.OnClickListener() {

			// Sums the agreed cashback and requests a payment when the account is complete
			@Override
			public void onClick(View v) {
				float totalAmount = 0f;

				// Sums the list at index 1, the same list the second segment button shows.
				ArrayList<AccountCashbackHolder> cashbacks = data.getAccountCashback().get(1);
				for (int i = 0; i < cashbacks.size(); i++) {
					totalAmount += Float.parseFloat(cashbacks.get(i).cashback.replace("\ufffd", ""));
				}

				// First name, last name and account number must all be non-empty in preferences; a
				// missing key reads as "" and counts as incomplete.
				if (!shared.getString(Utils.firstName, "").isEmpty() && !shared.getString(Utils.lastName, "").isEmpty() && !shared.getString(Utils.accountNumber, "").isEmpty()) {
					// The check is strictly above 10: a total of exactly 10.0 gets the not-paid
					// dialog, while 10.5 goes on to the request.
					if (totalAmount > 10) {
						// The credentials are stored encoded, so they are decoded before being
						// sent. The first callback shows progress and disables the button against
						// a second request; the second callback undoes that.
						asyncManager.requestPayment(Utils.decodeString(shared.getString(Utils.usernameKey, "")), Utils.decodeString(shared.getString(Utils.passwordKey, "")), new CallBack() {

							@Override
							public void callbackCall() {
								progress.setVisibility(View.VISIBLE);
								payDiscountBtn.setEnabled(false);
							}
						}, new CallBack() {

							@Override
							public void callbackCall() {
								progress.setVisibility(View.GONE);
								payDiscountBtn.setEnabled(true);
							}
						}, new CallBack() {

							@Override
							public void callbackCall() {
								// Shows the success dialog only when the cashback data is present.
								if (data.getAccountCashback() != null) {
									Utils.createDialog(getActivity(), getString(R.string.discount_payed), getString(R.string.dialog_ok), getString(R.string.discount_payed_title));
								}
							}
						});
					} else {
						Utils.createDialog(getActivity(), getString(R.string.discount_not_payed), getString(R.string.dialog_ok), getString(R.string.discount_wrong_title));
					}
				} else {
					Utils.createDialog(getActivity(), getString(R.string.discount_account_not_complete), getString(R.string.dialog_ok), getString(R.string.discount_wrong_title));
				}
			}
		});

		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkAccount();
			}
		});

		createAccountBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CreateAccountActivity.class);
				startActivity(intent);
			}
		});

		segmentControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Nothing changes while no cashback has been loaded. Segments one to five map to
				// list indexes 0 to 4, and an id outside these five leaves the list as it was.
				if (data.getAccountCashback() != null) {
					switch (checkedId) {
						case R.id.discount_button_one:
							items.clear();
							items.addAll(data.getAccountCashback().get(0));
							adapter.notifyDataSetChanged();
						break;
						case R.id.discount_button_two:
							items.clear();
							items.addAll(data.getAccountCashback().get(1));
							adapter.notifyDataSetChanged();
						break;
						case R.id.discount_button_three:
							items.clear();
							items.addAll(data.getAccountCashback().get(2));
							adapter.notifyDataSetChanged();
						break;
						case R.id.discount_button_four:
							items.clear();
							items.addAll(data.getAccountCashback().get(3));
							adapter.notifyDataSetChanged();
						break;
						case R.id.discount_button_five:
							items.clear();
							items.addAll(data.getAccountCashback().get(4));
							adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		});

	}

	/**
	 * Logs in with the typed credentials; the fourth argument is passed as null.
	 */
	private void checkAccount() {
		asyncManager.login(username.getText().toString(), password.getText().toString(), new CallBack() {

			@Override
			public void callbackCall() {
				progress.setVisibility(View.VISIBLE);

				// Disables every child of the login layout, fields and buttons alike, so a second
				// login can't start while this one runs.
				for (int i = 0; i < notLoggedIn.getChildCount(); i++) {
					View view = notLoggedIn.getChildAt(i);
					view.setEnabled(false);
				}
			}
		}, new CallBack() {

			@Override
			public void callbackCall() {
				progress.setVisibility(View.GONE);

				for (int i = 0; i < notLoggedIn.getChildCount(); i++) {
					View view = notLoggedIn.getChildAt(i);
					view.setEnabled(true);
				}
			}
		}, new CallBack() {

			@Override
			public void callbackCall() {
				// updateUI reads the logged-in flag again and switches to the cashback layout when
				// it is set; the typed credentials are then cleared.
				updateUI();
				username.setText("");
				password.setText("");
			}
		}, null);
	}

	private void getAccountCashback(String... url) {
		asyncManager.getAccountCashback(Utils.decodeString(shared.getString(Utils.usernameKey, "")), Utils.decodeString(shared.getString(Utils.passwordKey, "")), new CallBack() {

			@Override
			public void callbackCall() {
				progress.setVisibility(View.VISIBLE);
				// The pay button stays disabled until the third callback finds data. The second
				// callback only hides progress, so when no data arrives the button remains
				// disabled.
				payDiscountBtn.setEnabled(false);
			}
		}, new CallBack() {

			@Override
			public void callbackCall() {
				progress.setVisibility(View.GONE);
			}
		}, new CallBack() {

			@Override
			public void callbackCall() {
				if (data.getAccountCashback() != null) {
					items.clear();
					// Fills the view with list 0, the one the first segment shows, and only then
					// re-enables paying.
					items.addAll(data.getAccountCashback().get(0));
					adapter.notifyDataSetChanged();
					payDiscountBtn.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();

		asyncManager.cancelTask();
	}

	/**
	 * Picks the layout from the logged-in flag. When logged in, it recreates the list and adapter
	 * on every call, so rows shown before are dropped until the new fetch fills them.
	 */
	public void updateUI() {
		if (!shared.getBoolean(Utils.loggedInKey, false)) {
			loggedIn.setVisibility(View.GONE);
			notLoggedIn.setVisibility(View.VISIBLE);
		} else {
			loggedIn.setVisibility(View.VISIBLE);
			notLoggedIn.setVisibility(View.GONE);

			// Init the data variable after logged in
			if (data == null) {
				data = DataHolder.getInstance();
			}

			// Get the cashback items

			// Init the variables
			items = new ArrayList<AccountCashbackHolder>();
			adapter = new MyDiscountItemsAdapter(getActivity(), R.layout.my_discount_item, items);

			listView.setAdapter(adapter);
			listView.setEmptyView(findViewById(R.id.discount_listview_empty));

			// Fills the [defusername] and [defpassword] placeholders with the decoded stored
			// credentials.
			String url = getResources().getString(R.string.get_account_cashback_url).replace("[defusername]", Utils.decodeString(shared.getString(Utils.usernameKey, null))).replace("[defpassword]", Utils.decodeString(shared.getString(Utils.passwordKey, null)));
			// Appends each of the five list suffixes to that base URL.
			getAccountCashback(url + getString(R.string.account_cashback_open), url + getString(R.string.account_cashback_agreed), url + getString(R.string.account_cashback_requested), url + getString(R.string.account_cashback_payed), url + getString(R.string.account_cashback_denied));
		}
	}
}
