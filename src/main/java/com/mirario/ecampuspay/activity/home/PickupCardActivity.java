/*
 * Lets someone who found a card report it. They give the card owner's number and name, their own
 * phone and a message. Send checks the inputs, then submitReport checks the network, shows a
 * loading dialog and posts the form to AppConfig.serverUrl + "/cardpickup/report", with the
 * response going to ReportCallback. The userId sent along is read from DataStore when the activity
 * is created. The activity registers with EventRegistry in onCreate and unregisters in onDestroy,
 * so the two calls stay paired.
 */
package com.mirario.ecampuspay.activity.home;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mirario.ecampuspay.BaseActivity;
import com.mirario.ecampuspay.adapter.TabItemAdapter;
import com.mirario.ecampuspay.domain.TabItem;
import com.mirario.ecampuspay.view.LoadingDialog;
import com.mirario.yau.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import store.DataStore;
import keys.KeyValueKeys;
import network.HttpClient;
import util.AppConfig;
import util.EventRegistry;
import util.StringUtils;

public class PickupCardActivity extends BaseActivity implements
		View.OnClickListener {
	private View backButton;
	private View clearButton;
	private TextView lostNoInput;
	private TextView lostNameInput;
	private TextView pickerPhoneInput;
	private TextView pickerWordsInput;
	private View sendButton;

	private String lostNo;
	private String lostName;
	private String pickerPhone;
	private String pickerMessage;
	private String userId;
	private List<TabItem> tabItems;
	private TabItemAdapter tabAdapter;
	private GridView tabGrid;
	LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickupcard);
		EventRegistry.register(this);

		bindViews();
		loadUserId();

	}

	/**
	 * keyValueMapDao is fetched lazily from DataStore only when still null, then read under the
	 * gid card-data key.
	 */
	private void loadUserId() {
		if (this.keyValueMapDao == null) {
			this.keyValueMapDao = DataStore.getInstance(this);
		}
		userId = this.keyValueMapDao.getString(KeyValueKeys.CardDataKey.gid
				.toString());

	}

	private void bindViews() {
		tabGrid = (GridView) findViewById(R.id.tab_grid);
		backButton = this.findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		clearButton = findViewById(R.id.clean_btn);
		clearButton.setOnClickListener(this);

		// The inputs are cast to EditText but stored as TextView; the code only calls TextView
		// methods on them (getText, setText, setError, requestFocus).
		lostNoInput = (EditText) findViewById(R.id.lostno_txt);
		lostNameInput = (EditText) findViewById(R.id.lostname_txt);
		pickerPhoneInput = (EditText) findViewById(R.id.pickerphone_txt);
		pickerWordsInput = (EditText) findViewById(R.id.pickerwords_txt);
		sendButton = this.findViewById(R.id.sendBtn);
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == this.backButton) {
			this.finish();
		} else if (view == clearButton) {
			// setText(null) empties each field.
			lostNoInput.setText(null);
			lostNameInput.setText(null);
			pickerPhoneInput.setText(null);
			pickerWordsInput.setText(null);
		}
		if (view == this.sendButton) {
			// Checks run in a fixed order, number first and then phone. The first empty one gets
			// an error and focus and stops the send. Name and message may be left empty.
			lostNo = lostNoInput.getText().toString();
			if (StringUtils.isEmpty(lostNo)) {
				this.lostNoInput.setError("请填写失卡者的学工号");
				this.lostNoInput.requestFocus();
				return;
			}
			lostName = lostNameInput.getText().toString();
			pickerPhone = pickerPhoneInput.getText().toString();
			if (StringUtils.isEmpty(pickerPhone)) {
				this.pickerPhoneInput.setError("您的电话对于失卡者非常重要!");
				this.pickerPhoneInput.requestFocus();
				return;
			}
			pickerMessage = pickerWordsInput.getText().toString();
			submitReport();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventRegistry.unregister(this);
	}

	private void submitReport() {
		if (!StringUtils.isNetworkAvailable(this)) {
			this.showSimpleMessageDialog("网络无法连接");
			return;
		}

		// One dialog is created and then shown again on later submissions.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, "", false);
		}

		loadingDialog.show();

		if (httpClient == null) {
			httpClient = HttpClient.getInstance();
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("", userId));		
		params.add(new BasicNameValuePair("stuempno", lostNo));		
		params.add(new BasicNameValuePair("name", lostName));		
		params.add(new BasicNameValuePair("phone", pickerPhone));
		params.add(new BasicNameValuePair("message", pickerMessage));	

		// The 15 is passed straight to HttpClient.post. ReportCallback receives this activity so
		// it can act on the result.
		httpClient.post(AppConfig.serverUrl + "/cardpickup/report",
				params, 15, new ReportCallback(this));

	}

	/**
	 * Shows a dialog with no title that cannot be cancelled, carrying the given message and one
	 * positive button handled by DialogClickListener.
	 */
	final void showMessageDialog(String message) {

		new AlertDialog.Builder(this).setTitle(null)
				.setPositiveButton("", new DialogClickListener(this))
				.setCancelable(false).setMessage(message).show();

	}

}
