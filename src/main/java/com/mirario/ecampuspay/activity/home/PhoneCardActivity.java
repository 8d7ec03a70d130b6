/*
 * Shows the signed-in user's virtual campus card and prepares the device to act as that card over
 * NFC. onCreate reads the cached card fields from DataStore, writes them into the card views,
 * checks host card emulation support (starting HostCardService and prompting for NFC where
 * needed), then posts the gid and userid to the server's getuserinfo endpoint. The HTTP result
 * goes to a UserInfoCallback holding this activity, and refreshCardView redraws the limits and
 * photo from whatever the fields currently hold. The activity registers with EventRegistry for its
 * lifetime.
 */
package com.mirario.ecampuspay.activity.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirario.ecampuspay.BaseActivity;
import com.mirario.ecampuspay.service.HostCardService;
import com.mirario.yau.R;

import store.DataStore;
import keys.KeyValueKeys;
import network.HttpClient;
import util.AppConfig;
import util.AppFiles;
import util.EventRegistry;
import util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhoneCardActivity extends BaseActivity implements View.OnClickListener {
    TextView cardUserTypeView;
    TextView cardNameView;
    TextView cardPropView;
    private View backButton;
    private View addVirtualCardButton;
    private TextView cardStuEmpNoView;
    /**
     * Filled from the key-value store by loadUserInfo. All except cardImageFile are replaced with
     * defaults when empty, so the views never print a missing value.
     */
    String userName;
    private String userId;
    String schoolCollege;
    String timeLimit;
    String dayLimit;
    String custType;
    File cardImageFile;
    private TextView onceLimitView;
    private TextView dayLimitView;
    private ImageView cardHeaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_card);
        // Balanced by EventRegistry.unregister in onDestroy, so the activity stays registered only
        // while it exists.
        EventRegistry.register(this);
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        // loadUserInfo must come first: initViews prints these fields, and fetchUserInfo reads
        // gid, userId and keyValueMapDao.
        loadUserInfo();
        initViews();
        checkNfcSupport();

        fetchUserInfo();
        Log.e("PhoneCardActivity", "oncreate");
    }

    private void loadUserInfo() {
        // Lazily obtains the shared store so loadUserInfo works even if the base class has not set
        // it yet.
        if (keyValueMapDao == null) {
            keyValueMapDao = DataStore.getInstance(this);
        }

        gid = keyValueMapDao.getString(KeyValueKeys.CardDataKey.gid.toString());
        userId = keyValueMapDao.getString(KeyValueKeys.CardDataKey.userid.toString());

        userName = keyValueMapDao.getString(KeyValueKeys.CardDataKey.username.toString());
        schoolCollege = keyValueMapDao.getString(KeyValueKeys.CardPropKey.schoolcollege.toString());
        // An empty value becomes "" so the labels show just their prefix, e.g. "学号：".
        if (StringUtils.isEmpty(userName)) {
            userName = "";
        }
        if (StringUtils.isEmpty(userId)) {
            userId = "";
        }
        if (StringUtils.isEmpty(schoolCollege)) {
            schoolCollege = "";
        }
        timeLimit = keyValueMapDao.getString(KeyValueKeys.CardPropKey.timelimit.toString());
        dayLimit = keyValueMapDao.getString(KeyValueKeys.CardPropKey.daylimit.toString());
        // Without stored limits the labels fall back to fixed values: a missing timelimit shows
        // "单次消费限额 30.0元 ".
        if (StringUtils.isEmpty(timeLimit)) {
            timeLimit = "30.0";
        }
        if (StringUtils.isEmpty(dayLimit)) {
            dayLimit = "50.0";
        }
        custType = keyValueMapDao.getString(KeyValueKeys.CardPropKey.custtype.toString());
        if (StringUtils.isEmpty(custType)) {
            custType = "";
        }
        // The card photo is keyed by gid. The file may not exist yet, so refreshCardView checks
        // before loading it.
        cardImageFile = AppFiles.getFile(gid + "_card.jpg");
    }

    private void checkNfcSupport() {
        PackageManager pkgManager = getPackageManager();
        // Without host card emulation the activity only shows a toast and starts no service.
        if (!pkgManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
            Toast.makeText(this, "该设备不支持虚拟校园卡", Toast.LENGTH_SHORT).show();
        } else {
            NfcManager nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
            NfcAdapter adapter = nfcManager.getDefaultAdapter();
            // A null adapter is skipped silently; the dialog appears only when NFC exists but is
            // switched off.
            if (adapter != null && !adapter.isEnabled()) {
                showSimpleMessageDialog("请先打开NFC功能");
            }
            // Checking by class name first keeps the service from being started again while it
            // already runs.
            if (!StringUtils.isServiceRunning(this, HostCardService.class.getName())) {
                startService(new Intent(this, HostCardService.class));
            }
            // Runtime permission checks exist only from API 23 (M) on; 123 is the request code
            // returned to the permission-result callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && PackageManager.PERMISSION_GRANTED != this.checkSelfPermission(Manifest.permission.NFC)) {
                ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.NFC }, 123);
            }
        }
    }

    private void initViews() {
        cardUserTypeView = (TextView) findViewById(R.id.card_usertype);
        cardNameView = (TextView) findViewById(R.id.card_name);
        cardPropView = (TextView) findViewById(R.id.card_prop);
        cardStuEmpNoView = (TextView) findViewById(R.id.card_stuempno);
        onceLimitView = (TextView) findViewById(R.id.oncelimit);
        dayLimitView = (TextView) findViewById(R.id.daylimit);

        cardHeaderView = (ImageView) findViewById(R.id.card_header);
        cardNameView.setText("姓名：" + userName);
        cardPropView.setText("学院：" + schoolCollege);
        cardStuEmpNoView.setText("学号：" + userId);
        cardUserTypeView.setText(custType);

        addVirtualCardButton = findViewById(R.id.addvirturecard);
        addVirtualCardButton.setOnClickListener(this);

        // Called last because it needs onceLimitView, dayLimitView and cardHeaderView bound above.
        refreshCardView();
    }

    /**
     * Reads the fields at call time, so calling it again after timeLimit, dayLimit or
     * cardImageFile change redraws the view.
     */
    final void refreshCardView() {
        onceLimitView.setText("单次消费限额 " + timeLimit + "元 ");
        dayLimitView.setText("日累计消费限额 " + dayLimit + "元 ");
        if (cardImageFile != null && cardImageFile.exists()) {
            cardHeaderView.setImageURI(Uri.fromFile(cardImageFile));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing against the stored view references.
        if (v == backButton) {
            finish();
        } else if (v == addVirtualCardButton) {
            startActivity(new Intent(this, PhoneCardOpenActivity.class));
        }
    }

    private void fetchUserInfo() {
        // Without a network connection, or with gid or userId missing, no request is made and the
        // cached values stay on screen.
        if (!StringUtils.isNetworkAvailable(this) || StringUtils.isEmpty(gid)
            || StringUtils.isEmpty(userId)) {
            return;
        }

        if (httpClient == null) {
            httpClient = HttpClient.getInstance();
        }
        // Falls back to the stored school URL when the global server URL is unset. This relies on
        // keyValueMapDao having been set by loadUserInfo.
        if (StringUtils.isEmpty(AppConfig.serverUrl)) {
            AppConfig.serverUrl = keyValueMapDao.getString(KeyValueKeys.AppDataKey.schoolURL.toString());
        }
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("gid", gid));
        pairs.add(new BasicNameValuePair("userid", userId));
        // Posts gid and userid as form pairs. The response is handled asynchronously by
        // UserInfoCallback, which is given this activity.
        httpClient.post(AppConfig.serverUrl + "/account/getuserinfo",
            pairs, 15, new UserInfoCallback(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventRegistry.unregister(this);
    }
}
