/*
 * Builds the account tab. It reads the user's cached fields from DataStore, shows them along with
 * bank card, school card, new-version and header-photo hints, and opens a detail screen for each
 * tapped row. onCreateView must run first: it sets up the store, loads the fields, installs the
 * static handler and binds the views. refreshViews then asks the server for account info through
 * requestAccountInfo. onResume reloads everything when AppConfig.gid names a different account;
 * otherwise it asks again after 30 seconds, and each time it rechecks the bank card hint, the
 * version hint and the header image from the store. Fields without a modifier can be read or set
 * by other code in this package.
 */
package com.mirario.ecampuspay.frame;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirario.ecampuspay.LoginActivity;
import com.mirario.ecampuspay.activity.account.AboutActivity;
import com.mirario.ecampuspay.activity.account.AccountSecurity;
import com.mirario.ecampuspay.activity.account.AmountActivity;
import com.mirario.ecampuspay.activity.account.BindBankCardActivity;
import com.mirario.ecampuspay.activity.account.IdPhotoActivity;
import com.mirario.ecampuspay.activity.account.MessageMngActivity;
import com.mirario.ecampuspay.activity.account.MyBankCardActivity;
import com.mirario.ecampuspay.activity.account.SchoolCardActivity;
import com.mirario.ecampuspay.activity.account.UserInforActivity;
import com.mirario.ecampuspay.activity.account.WebviewActivity;
import com.mirario.yau.R;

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

public class AccountFrame extends Fragment implements View.OnClickListener {
	
	/**
	 * Taken from the inflated root view in onCreateView and used for store access, intents, toasts
	 * and package manager lookups.
	 */
	private Context context;
	
	private View aboutLay;
	private View securityLay;
	private View userInforLay;
	private View bankCardLay;
	private View schoolCardLay;
	private View amountLay;
	View accountHint;
	private View msgSetLay;
	View bankCardHint;
	private View newVersionHint;
	private View idCardLay;
	private View otherLay;
	private View rootView;

	TextView usernameText;
	private TextView userIdText;
	TextView balanceText;
	TextView bankCardsText;
	private TextView schoolCardsText;
	
	/**
	 * Kept as a string from the store and shown with the 张 suffix when it is not empty.
	 */
	private String schoolCardCount;
	
	private String userId;
	private String gid;
	
	private ImageView headerImage;
	private File headerFile;
	/**
	 * Both bank card values stay strings. The count is parsed with Integer.valueOf only after an
	 * emptiness check, and a flag of "1" is the state in which the card list opens instead of the
	 * binding screen.
	 */
	String bankCardCount;
	String bankCardFlag;
	/**
	 * Filled by loadVersionName. It stays null if the lookup fails, and then no version hint is
	 * shown.
	 */
	private String appVersionName;
	private String remoteVersion;
	
	String username;
	DataStore userStore;
	private HttpClient httpClient;
	/**
	 * Static, so one handler is shared by every AccountFrame. Each onCreateView that gets past the
	 * store check replaces it with one bound to the newest fragment.
	 */
	public static Handler handler;
	/**
	 * While true, requestAccountInfo sends nothing. This class only ever sets it to true, but it
	 * is package-visible.
	 */
	boolean infoRequested = false;
	/**
	 * Time in milliseconds of the last request sent. onResume asks again once more than 30000 ms
	 * have passed, so a return after 31 s tries again and a return after 29 s does not.
	 */
	private long lastRequestTime = 0;
	String accountFlag;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.tab_account, viewGroup, false);
		context = rootView.getContext();
		// 获取用户数据对象
		userStore = DataStore.getInstance(context);
		// A null store triggers gid generation and one retry. If that also fails, login is started
		// and the view is returned as it is inflated.
		if (userStore == null) {
			// 初始化用户数据对象
			AppConfig.gid = new IdGenerator(context).getGid();
			userStore = DataStore.getInstance(context);
			if (userStore == null) {
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("need_finish_to_back", true);
				startActivity(intent);
				return rootView;
			}
		}
		httpClient = HttpClient.getInstance();
		// The order matters: loadUserInfo fills the fields and headerFile that initViews and its
		// refreshViews call read.
		loadUserInfo();
		initHandler();
		initViews();
		return rootView;
	}
	
	/**
	 * Copies each cached user field from the store into this fragment; refreshViews treats any
	 * missing value through StringUtils.isEmpty. The header file name is built from gid, so a null
	 * gid gives the name "null_header.jpg".
	 */
	private void loadUserInfo() {
		username = userStore.getString(CardDataKey.username.toString());
		userId = userStore.getString(CardDataKey.userid.toString());
		gid = userStore.getString(CardDataKey.gid.toString());
		bankCardCount = userStore.getString(CardDataKey.bankcardcnt.toString());
		bankCardFlag = userStore.getString(CardDataKey.bankcardflag.toString());
		schoolCardCount = userStore.getString(CardDataKey.schoolcardcnt.toString());
		remoteVersion = userStore.getString(AppDataKey.remoteVersion.toString());
		headerFile = AppFiles.getFile(gid + "_header.jpg");
	}
	
	private void initHandler() {
		handler = new AccountHandler(this);
	}
	
	/**
	 * Looks up every row and registers this fragment as click listener on the tappable ones. It
	 * sets the starting states: empty balance, hidden version hint, and the header photo only if
	 * its file exists (otherwise the layout's image stays). It ends with loadVersionName and then
	 * refreshViews, which needs the version name for its comparison.
	 */
	private void initViews() {
		aboutLay = rootView.findViewById(R.id.about_lay);
		aboutLay.setOnClickListener(this);
		securityLay = rootView.findViewById(R.id.account_security_lay);
		securityLay.setOnClickListener(this);
		usernameText = (TextView) rootView.findViewById(R.id.account_username);
		userIdText = (TextView) rootView.findViewById(R.id.account_userid);
		balanceText = (TextView) rootView.findViewById(R.id.account_balance);
		balanceText.setText(null);
		bankCardsText = (TextView) rootView.findViewById(R.id.account_bankcards);
		
		schoolCardsText = (TextView) rootView.findViewById(R.id.account_schoolcards);
		
		userInforLay = rootView.findViewById(R.id.account_userinfor);
		userInforLay.setOnClickListener(this);
		bankCardLay = rootView.findViewById(R.id.account_bankcard_lay);
		bankCardLay.setOnClickListener(this);
		bankCardHint = rootView.findViewById(R.id.bankcard_hint);
		schoolCardLay = rootView.findViewById(R.id.account_schoolcard_lay);
		schoolCardLay.setOnClickListener(this);
		amountLay = rootView.findViewById(R.id.account_amount_lay);
		amountLay.setOnClickListener(this);
		accountHint = rootView.findViewById(R.id.account_hint);
		msgSetLay = rootView.findViewById(R.id.account_msg_set);
		msgSetLay.setOnClickListener(this);
		newVersionHint = rootView.findViewById(R.id.new_version_hint);
		newVersionHint.setVisibility(View.INVISIBLE);
		idCardLay = rootView.findViewById(R.id.account_idcard_lay);
		idCardLay.setOnClickListener(this);
		headerImage = (ImageView) rootView.findViewById(R.id.header_img);
		if (headerFile != null && headerFile.exists()) {
			headerImage.setImageURI(Uri.fromFile(headerFile));
		}
		otherLay = rootView.findViewById(R.id.other_lay);
		otherLay.setOnClickListener(this);
		loadVersionName();
		refreshViews();
	} 
	
	/**
	 * Reads versionName from this app's own package. On any exception the stack trace is printed
	 * and appVersionName keeps its previous value.
	 */
	public void loadVersionName() {
		try {
			appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pushes the loaded fields into the views, clearing each text whose value is empty. It then
	 * sends the account request.
	 */
	private void refreshViews() {
		if(StringUtils.isEmpty(username)) {
			usernameText.setText(null);
		} else {
			usernameText.setText(username);
		}
		if (StringUtils.isEmpty(userId)) {
			userIdText.setText(null);
		} else  {
			userIdText.setText(userId);
		}
		if (StringUtils.isEmpty(bankCardCount) || StringUtils.isEmpty(bankCardFlag)) {
			bankCardsText.setText(null);
			bankCardHint.setVisibility(View.GONE);
		} else {
			// For example, count "2" with flag "0" turns the text to a grey 前去激活 and shows the
			// hint. Flag "1" with count "2", or any flag with count "0", shows a black "2张" or
			// "0张" and hides the hint.
			if (!bankCardFlag.equals("1") && (Integer.valueOf(bankCardCount) != 0)) {
				bankCardsText.setTextColor(0xffa2a2a2);
				bankCardsText.setText("前去激活");
				bankCardHint.setVisibility(View.VISIBLE);
			} else {
				bankCardsText.setTextColor(Color.BLACK);
				bankCardsText.setText(bankCardCount + "张");
				bankCardHint.setVisibility(View.GONE);
			}
		}
		if (StringUtils.isEmpty(schoolCardCount)) {
			schoolCardsText.setText(null);
		} else {
			schoolCardsText.setText(schoolCardCount + "张");
		}
		// Versions are compared numerically, part by part: "1.10" is newer than "1.9".
		if (StringUtils.isEmpty(appVersionName) || StringUtils.isEmpty(remoteVersion)) {
			
		} else if (StringUtils.compareVersion(appVersionName, remoteVersion) < 0) {
			// Only ever shown here, never hidden: initViews has just made it INVISIBLE, and
			// onResume hides it again when the versions match.
			newVersionHint.setVisibility(View.VISIBLE);
		}
		// Runs on every refresh. The infoRequested guard keeps a second request from being sent.
		requestAccountInfo();
	}

	/**
	 * Matches the tapped view by identity against the stored rows. A view that matches none does
	 * nothing, and the empty Intent is dropped.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (v == aboutLay) {
			intent.setClass(context, AboutActivity.class);
			startActivity(intent);
		} else if (v == securityLay) {
			intent.setClass(context, AccountSecurity.class);
			startActivity(intent);
		} else if (v == userInforLay) {
			intent.setClass(context, UserInforActivity.class);
			startActivity(intent);
		} else if (v == bankCardLay) {
			// The same rule as the hint in refreshViews: an empty flag, or a nonzero count with
			// flag not "1", opens binding or activation. Otherwise (an empty count too) the card list opens.
			if (StringUtils.isEmpty(bankCardFlag) || (!bankCardFlag.equals("1") && !StringUtils.isEmpty(bankCardCount) && (Integer.valueOf(bankCardCount) != 0))) {
				intent = new Intent(context, BindBankCardActivity.class);
				intent.putExtra("gid", gid);
				intent.putExtra("bankcardflag", bankCardFlag);
				startActivity(intent);
			} else {
				intent = new Intent(context, MyBankCardActivity.class);
				intent.putExtra("gid", gid);
				intent.putExtra("paytype", "1");
				intent.putExtra("noneedback", true);
				startActivity(intent);
			}
		} else if (v == schoolCardLay) {
			intent.setClass(context, SchoolCardActivity.class);
			startActivity(intent);
		} else if (v == amountLay) {
			intent.setClass(context, AmountActivity.class);
			startActivity(intent);
		} else if (v == msgSetLay) {
			intent.setClass(context, MessageMngActivity.class);
			startActivity(intent);
		} else if (v == idCardLay) {
			intent.setClass(context, IdPhotoActivity.class);
			startActivity(intent);
		} else if (v == otherLay) {
			intent.setClass(context, WebviewActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Starts the launcher activity of another installed package. It returns quietly when the
	 * package is not found; otherwise it queries that package's launcher activities and starts the
	 * first result through an explicit ComponentName.
	 */
	private void launchApp(String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 判断是否安装了应用
		if (packageInfo == null) {
			return;
		}
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageInfo.packageName);
		// 通过getPackageManager()的queryIntentActivities方法遍历 
		List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
		ResolveInfo resolveinfo = resolveinfoList.iterator().next();
		if (resolveinfo != null) { 
		    // packagename = 参数packname 
		    String launcherPackageName = resolveinfo.activityInfo.packageName; 
		    // 这个就是我们要找的该app的LAUNCHER的Activity[组织形式：packagename.mainActivityname] 
		    String className = resolveinfo.activityInfo.name; 
		    // LAUNCHER Intent 
		    Intent intent = new Intent(Intent.ACTION_MAIN); 
		    intent.addCategory(Intent.CATEGORY_LAUNCHER); 
		    // 设置ComponentName参数1:packagename参数2:MainActivity路径 
		    ComponentName component = new ComponentName(launcherPackageName, className); 
		    intent.setComponent(component); 
		    startActivity(intent); 
		} 
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Posts gid and userid to /account/getaccountinfo, with the reply going to an
	 * AccountInfoCallback built with this fragment. It only posts when no request was sent before,
	 * the network is up and both ids are present. The flag and time are set before posting, so a
	 * call made while the reply is pending is ignored.
	 */
	final void requestAccountInfo() {
		if (!infoRequested && StringUtils.isNetworkAvailable(context) && !StringUtils.isEmpty(userId) &&
				!StringUtils.isEmpty(gid)) {
			infoRequested = true;
			lastRequestTime = System.currentTimeMillis();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("gid", gid));
			nameValuePairs.add(new BasicNameValuePair("userid", userId));
			httpClient.post(AppConfig.serverUrl + "/account/getaccountinfo", nameValuePairs, 15, new AccountInfoCallback(this));
		} 
	}

	/**
	 * Shows a toast that the login has expired, writes null over the stored deviceToken, then
	 * opens LoginActivity with the need_finish_to_back extra.
	 */
	protected void showLoginExpired() {
		Toast.makeText(context, "用户认证已过期，请重新登录", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("need_finish_to_back", true);
		userStore.putString(AppDataKey.deviceToken.toString(), null);
		startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// No store: login was started from onCreateView and nothing is shown yet.
		if (userStore == null) {
			return;
		}
		// AppConfig.gid is the active account. A mismatch means the user switched accounts, so the
		// store is reopened and every field is reloaded; a store with no gid is reloaded the same way.
		if (!AppConfig.gid.equals(gid)) {
			userStore = DataStore.getInstance(context, true);
			gid = userStore.getString(CardDataKey.gid.toString());
			// Balance, name and bank card texts are blanked before reloading, so the old account's
			// values are not left on screen while the new request runs.
			balanceText.setText(null);
			usernameText.setText(null);
			bankCardsText.setText(null);
			loadUserInfo();
			refreshViews();
		} else if (System.currentTimeMillis() - lastRequestTime > 30000) {
			requestAccountInfo();
		}
		// Bank card values are read again on every resume, so changes written to the store while
		// the tab was away show up. The hint follows the refreshViews rule, but an empty flag
		// leaves the hint as it was.
		bankCardFlag = userStore.getString(CardDataKey.bankcardflag.toString());
		bankCardCount = userStore.getString(CardDataKey.bankcardcnt.toString());
		if (!StringUtils.isEmpty(bankCardFlag)) {
			if (!bankCardFlag.equals("1") && !StringUtils.isEmpty(bankCardCount) && (Integer.valueOf(bankCardCount) != 0)) {
				bankCardHint.setVisibility(View.VISIBLE);
			} else {
				bankCardHint.setVisibility(View.GONE);
			}
		} 
		// Unlike refreshViews, every branch here sets the hint, so it also hides once the versions
		// match.
		remoteVersion = userStore.getString(AppDataKey.remoteVersion.toString());
		if (StringUtils.isEmpty(appVersionName) || StringUtils.isEmpty(remoteVersion)) {
			newVersionHint.setVisibility(View.GONE);
		} else if (StringUtils.compareVersion(appVersionName, remoteVersion) < 0) {
			newVersionHint.setVisibility(View.VISIBLE);
		} else {
			newVersionHint.setVisibility(View.GONE);
		}
		// Rebuilt on every resume. It falls back to the ic_head drawable when the file is missing,
		// so a removed photo or a switched account does not keep the old image.
		headerFile = AppFiles.getFile(gid + "_header.jpg");
		if (headerFile != null && headerFile.exists()) {
			headerImage.setImageURI(Uri.fromFile(headerFile));
		} else {
			headerImage.setImageResource(R.drawable.ic_head);
		}
	}
}
