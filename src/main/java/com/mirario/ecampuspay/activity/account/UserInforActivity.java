/*
 * Fills seven fields from the local store at once, keeping each stored value in an old field and
 * each view in a field. It then posts gid and the stored userid to getuserinfo. The reply goes to
 * a UserInfoLoadCallback holding this activity. destroyed becomes true in onDestroy for code that
 * outlives the screen.
 */
package com.mirario.ecampuspay.activity.account;

import android.os.Bundle;
import android.widget.TextView;

import com.mirario.ecampuspay.BaseActivity;
import com.mirario.yau.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import keys.KeyValueKeys.CardDataKey;
import keys.KeyValueKeys.UserProfileKey;
import util.AppConfig;

/**
 * 个人信息：先显示本地保存的信息，再向服务器更新
 */
public class UserInforActivity extends BaseActivity {

    boolean destroyed = false;
    String oldAccname;
    String oldSex;
    String oldSchoolcollege;
    String oldSchoolprofessional;
    String oldSchoolclass;
    String oldEmail;
    String oldMobile;
    TextView accnameView;
    TextView sexView;
    TextView collegeView;
    TextView professionView;
    TextView classView;
    TextView emailView;
    TextView mobileView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfor);
        // Name and phone use CardDataKey, the keys LoginActivity writes from the login reply; the
        // other five use UserProfileKey.
        oldAccname = keyValueMapDao.getString(CardDataKey.username.toString());
        oldSex = keyValueMapDao.getString(UserProfileKey.sex.toString());
        oldSchoolcollege = keyValueMapDao.getString(UserProfileKey.schoolcollege.toString());
        oldSchoolprofessional = keyValueMapDao.getString(UserProfileKey.schoolprofessional.toString());
        oldSchoolclass = keyValueMapDao.getString(UserProfileKey.schoolclass.toString());
        oldEmail = keyValueMapDao.getString(UserProfileKey.email.toString());
        oldMobile = keyValueMapDao.getString(CardDataKey.phone.toString());
        accnameView = show(R.id.accname_txt, oldAccname);
        sexView = show(R.id.sex_txt, oldSex);
        collegeView = show(R.id.college_txt, oldSchoolcollege);
        professionView = show(R.id.profession_txt, oldSchoolprofessional);
        classView = show(R.id.class_txt, oldSchoolclass);
        emailView = show(R.id.email_txt, oldEmail);
        mobileView = show(R.id.mobile_txt, oldMobile);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("gid", AppConfig.gid));
        // userid is the value written to the store at login.
        params.add(new BasicNameValuePair("userid", keyValueMapDao.getString(CardDataKey.userid.toString())));
        httpClient.post(AppConfig.serverUrl + "/account/getuserinfo", params, 15, new UserInfoLoadCallback(this));
    }

    /**
     * Fills the view and returns it, so a single call both shows the text and keeps the view.
     */
    private TextView show(int id, String text) {
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        return view;
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so it is already true while the activity is torn down.
        destroyed = true;
        super.onDestroy();
    }
}
