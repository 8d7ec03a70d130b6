/*
 * Builds the home tab: a grid of service rows that each open their own activity when tapped, plus
 * a top logo loaded from a cached file. On creation, initViews binds every row, shows the logo if
 * top_img.png exists, and sends two server requests, one for school pictures and one for account
 * info. Their replies go to callbacks built with this fragment. Apart from the views and the logo
 * file, no state is kept between calls: account ids are read from DataStore at request time and
 * not stored.
 */
package com.mirario.ecampuspay.frame;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.mirario.ecampuspay.LoginActivity;
import com.mirario.ecampuspay.activity.account.AmountActivity;
import com.mirario.ecampuspay.activity.account.IdPhotoActivity;
import com.mirario.ecampuspay.activity.home.EleBillRechargeActivity;
import com.mirario.ecampuspay.activity.home.LostCardActivity;
import com.mirario.ecampuspay.activity.home.NetBillActivity;
import com.mirario.ecampuspay.activity.home.PayActivity;
import com.mirario.ecampuspay.activity.home.PhoneCardActivity;
import com.mirario.ecampuspay.activity.home.PickupCardActivity;
import com.mirario.ecampuspay.activity.home.QRCameraActivity;
import com.mirario.ecampuspay.activity.home.QRCodeActivity;
import com.mirario.ecampuspay.activity.home.RechargeActivity;
import com.mirario.ecampuspay.activity.home.SubsidyActivity;
import com.mirario.ecampuspay.activity.home.WaterFeeActivity;
import com.mirario.yau.R;
import com.visionsmarts.pic2shop.activity.ScannerActivity;

import network.HttpClient;
import store.DataStore;
import store.IdGenerator;
import keys.KeyValueKeys.AppDataKey;
import keys.KeyValueKeys.CardDataKey;
import util.AppConfig;
import util.AppFiles;
import util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomeFrame extends Fragment implements View.OnClickListener {
	
	private Context context;
	
	private View scanLay;
	private View qrCameraLay;
	private View netBillLay;
	private View eleBillLay;
	private View pickupLay;
	private View lostCardLay;
	private View rechargeLay;
	private View payLay;
	private View idCardLay;
	private View balanceLay;
	private View attendanceLay;
	private View subsidyLay;
	private View waterFeeLay;
	private View phoneCardLay;
	private View rootView;
	
	private ImageView topLogo;
	/**
	 * Set each time loadTopImage runs. Both are package-visible, so code in this package can
	 * reload the logo after the file changes.
	 */
	File topImageFile;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		// Inflated without attaching; the fragment manager adds the returned view to the
		// container.
		rootView = inflater.inflate(R.layout.tab_home_ver8, viewGroup, false);
		context = rootView.getContext();
		initViews();
		return rootView;
	}

	/**
	 * Looks up each row and registers this fragment as its click listener; topLogo is only looked
	 * up, not made clickable. The three loads run last because loadTopImage writes into topLogo
	 * and the requests hand this fragment to their callbacks.
	 */
	private void initViews() {
		scanLay = rootView.findViewById(R.id.saoma_lay);
		scanLay.setOnClickListener(this);
		qrCameraLay = rootView.findViewById(R.id.qr_camera_lay);
		qrCameraLay.setOnClickListener(this);
		
		netBillLay = rootView.findViewById(R.id.net_bill_lay);
		netBillLay.setOnClickListener(this);
		
		eleBillLay = rootView.findViewById(R.id.elebill_linear);
		eleBillLay.setOnClickListener(this);
		
		pickupLay = rootView.findViewById(R.id.pickupcard);
		pickupLay.setOnClickListener(this);
		
		lostCardLay = rootView.findViewById(R.id.lost_card_lay);
		lostCardLay.setOnClickListener(this);
		
		rechargeLay = rootView.findViewById(R.id.recharge_lineay);
		rechargeLay.setOnClickListener(this);
		
		payLay = rootView.findViewById(R.id.pay_lay);
		payLay.setOnClickListener(this);
		
		idCardLay = rootView.findViewById(R.id.account_idcard_lay);
		idCardLay.setOnClickListener(this);
		
		balanceLay = rootView.findViewById(R.id.account_balance_lay);
		balanceLay.setOnClickListener(this);
		
		attendanceLay = rootView.findViewById(R.id.attendance_lay);
		attendanceLay.setOnClickListener(this);
		
		subsidyLay = rootView.findViewById(R.id.subsidy_lay);
		subsidyLay.setOnClickListener(this);
		
		waterFeeLay = rootView.findViewById(R.id.water_fee_lay);
		waterFeeLay.setOnClickListener(this);
		
		topLogo = (ImageView) rootView.findViewById(R.id.top_logo);
		phoneCardLay = rootView.findViewById(R.id.phone_card_lay);
		phoneCardLay.setOnClickListener(this);
		
		loadTopImage();
		loadSchoolPictures();
		loadAccountInfo();
	} 
	
	/**
	 * Shows the cached top_img.png when it exists. If the file is missing, the logo keeps whatever
	 * image it already has.
	 */
	final void loadTopImage() {
		topImageFile = AppFiles.getFile("top_img.png");
		if (topImageFile != null && topImageFile.exists()) {
			topLogo.setImageURI(Uri.fromFile(topImageFile));
		}
	}

	/**
	 * Matches the tapped view by identity; any other view does nothing. The first eight rows
	 * launch through the root view's context, the rest through Fragment.startActivity, and either
	 * way the named activity opens.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (v == scanLay) {
			intent.setClass(context, QRCodeActivity.class);
			context.startActivity(intent);
		} else if (v == qrCameraLay) {
			intent.setClass(context, QRCameraActivity.class);
			context.startActivity(intent);
		} else if (v == netBillLay) {
			intent.setClass(context, NetBillActivity.class);
			context.startActivity(intent);
		} else if (v == eleBillLay) {
			intent.setClass(context, EleBillRechargeActivity.class);
			context.startActivity(intent);
		} else if (v == pickupLay) {
			intent.setClass(context, PickupCardActivity.class);
			context.startActivity(intent);
		} else if (v == lostCardLay) {
			intent.setClass(context, LostCardActivity.class);
			context.startActivity(intent);
		} else if (v == rechargeLay) {
			intent.setClass(context, RechargeActivity.class);
			context.startActivity(intent);
		} else if (v == payLay) {
			intent.setClass(context, PayActivity.class);
			context.startActivity(intent);
		} else if (v == idCardLay) {
			intent.setClass(context, IdPhotoActivity.class);
			startActivity(intent);
		} else if (v == balanceLay) {
			intent.setClass(context, AmountActivity.class);
			startActivity(intent);
		} else if (v == attendanceLay) {
			// The attendance row opens the pic2shop ScannerActivity.
			intent.setClass(context, ScannerActivity.class);
			startActivity(intent);
		} else if (v == subsidyLay) {
			intent.setClass(context, SubsidyActivity.class);
			startActivity(intent);
		} else if (v == waterFeeLay) {
			intent.setClass(context, WaterFeeActivity.class);
			startActivity(intent);
		} else if (v == phoneCardLay) {
			intent.setClass(context, PhoneCardActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Sent once per view creation, and unlike loadAccountInfo it makes no network check first.
	 */
	private void loadSchoolPictures() {
		// Sent with null parameters, which relies on HttpClient accepting a null list.
		HttpClient.getInstance().post(AppConfig.serverUrl + "/oauth2/queryschoolpictures", null, 15, new SchoolPicturesCallback(this));
	}
	
	/**
	 * Same flow as the account tab's version. Because this fragment holds no store field, it
	 * fetches the store with getInstance(context, true) to clear deviceToken.
	 */
	protected void showLoginExpired() {
		Toast.makeText(context, "用户认证已过期，请重新登录", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("need_finish_to_back", true);
		DataStore.getInstance(context, true).putString(AppDataKey.deviceToken.toString(), null);
		startActivity(intent);
	}
	
	/**
	 * Does nothing while offline. Otherwise it gets the store; if that is null, it generates the
	 * gid into AppConfig.gid and retries once, opening LoginActivity if the store is still null.
	 * The request goes out only when both userid and gid are stored. It uses the same endpoint and
	 * parameters as AccountFrame.requestAccountInfo, but replies go to a HomeAccountInfoCallback
	 * and no flag limits repeats.
	 */
	private void loadAccountInfo() {
		if (StringUtils.isNetworkAvailable(context)) {
			// 获取用户数据对象
			DataStore userStore = DataStore.getInstance(context);
			if (userStore == null) {
				// 初始化用户数据对象
				AppConfig.gid = new IdGenerator(context).getGid();
				userStore = DataStore.getInstance(context);
				if (userStore == null) {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("need_finish_to_back", true);
					startActivity(intent);
					return;
				}
			}
			String userId = userStore.getString(CardDataKey.userid.toString());
			String gid = userStore.getString(CardDataKey.gid.toString());
			if (!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(gid)) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("gid", gid));
				nameValuePairs.add(new BasicNameValuePair("userid", userId));
				HttpClient.getInstance().post(AppConfig.serverUrl + "/account/getaccountinfo", nameValuePairs, 15, new HomeAccountInfoCallback(this));
			}
		} 
	}
}
