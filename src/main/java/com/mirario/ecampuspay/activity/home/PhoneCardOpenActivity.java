/*
 * Opens a virtual campus card in the phone's wallet. A click on the next-step button shows a
 * loading dialog and starts OpenCardTask, which runs a chain of wallet client calls off the main
 * thread: canAddPass, addPass, requireAccessToken, requireAccessCardSec and modifyNFCCard. Each of
 * the first four stops the chain when its a() does not equal SUCCESS_CODE. Two steps need a
 * signature, which requestSign fetches from the signing server. The dialog is dismissed in
 * onPostExecute whatever the outcome, because every path returns null.
 */
package com.mirario.ecampuspay.activity.home;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.mirario.ecampuspay.BaseActivity;
import com.mirario.ecampuspay.bean.CardParam;
import com.mirario.ecampuspay.bean.DataSignBean;
import com.mirario.ecampuspay.bean.RetCodeMsgBean;
import com.mirario.ecampuspay.view.LoadingDialog;
import com.mirario.yau.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import huawei.wallet.HmsPassConstants;
import huawei.wallet.WalletPassClient;
import util.AppConfig;
import util.SslConfig;
import util.StringUtils;

//手机虚拟卡开通
public class PhoneCardOpenActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed as the first argument to both canAddPass and addPass.
     */
    public static final String EMPTY_TEXT = "";
    /**
     * 卡种的passtype
     */
    public static final String PASS_TYPE = "hwpass.com.mirario.campus.yktapp";
    /**
     * 日志标签
     */
    private static final String TAG = "PhoneCardOpenActivity";
    private View backButton;
    private View nextStepButton;

    /**
     * Fills the second argument of requireAccessCardSec and modifyNFCCard, and is also joined into
     * the text of the second signature.
     */
    private static final String BLANK_TEXT = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_card_open);
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        nextStepButton = findViewById(R.id.next_step);
        nextStepButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
       // Comparing references works because the fields hold the exact view instances looked up in
       // onCreate.
       if(v == backButton){
           finish();
       } else if(v == nextStepButton){
            //do open card
           openCard();
       }
    }

    //下一步按钮，开启手机卡
    private void openCard() {
       //创建等待对话框
        try {
            // The dialog is created on the first click and reused on later clicks, so repeated
            // attempts share one dialog.
            if (progressDialog == null) {
                progressDialog = LoadingDialog.create(this, "", true);
            } else {
                progressDialog.show();
            }
            // A new task is built on every click because an AsyncTask instance can be executed
            // only once.
            new OpenCardTask().execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    //手机卡模拟开通
    class OpenCardTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            // One response variable is overwritten by each step, so c() and d() must be read right
            // after the call that produced them.
            WalletPassApiResponse walletPassApiResponse;
            //实例化walletclient对象
            WalletPassClient walletPassClient = new WalletPassClient(getApplicationContext());
            //1.查询有无已经开通的虚拟卡
            walletPassApiResponse = walletPassClient.canAddPass(EMPTY_TEXT, PASS_TYPE);
            //处理查询结果
            if (HmsPassConstants.SUCCESS_CODE.equals(walletPassApiResponse.a())) {
                Log.e(TAG, "check success,retcode=" + walletPassApiResponse.a() + ",retmsg=" + walletPassApiResponse.b());
            } else {
                Log.e(TAG, "check fail,retcode=" + walletPassApiResponse.a() + ",retmsg=" + walletPassApiResponse.b());
                //不继续
                return null;
            }
            //2.添加卡片到用户钱包
            walletPassApiResponse = walletPassClient.addPass(EMPTY_TEXT);

            if (HmsPassConstants.SUCCESS_CODE.equals(walletPassApiResponse.a())) {
                Log.e(TAG, "add pass success,retcode=" + walletPassApiResponse.a() + ",retmsg=" + walletPassApiResponse.b());
            } else {
                Log.e(TAG, "add fail,retcode=" + walletPassApiResponse.a() + ",retmsg=" + walletPassApiResponse.b());
                return null;
            }
            //3.获取token
            walletPassApiResponse = walletPassClient.requireAccessToken(PASS_TYPE);
            if (HmsPassConstants.SUCCESS_CODE.equals(walletPassApiResponse.a())) {
                Log.e(TAG, "get token  success,retcode=" + walletPassApiResponse.a() + ",retmsg=" + walletPassApiResponse.b());
            } else {
                Log.e(TAG, "get token fail,retcode=" + walletPassApiResponse.a() + ",retmsg=" + walletPassApiResponse.b());
                return null;
            }
            //4.调用getCardSecret，获取临时accessSecret
            String token = walletPassApiResponse.c();
            if (StringUtils.isEmpty(token)) {
                Log.e(TAG, "token  is null ");
            }
            Log.e(TAG, "token received");
            // first signature
            //签名原文为：passTypeIdentifier+"100417287"+token
            String dataStr = PASS_TYPE + "10041" + "7287" + token;
            // One DataSignBean carries both signing requests: here it holds the pass type plus two
            // fixed digit strings plus the token, and its data is overwritten for the second
            // signature.
            DataSignBean sign = new DataSignBean();
            sign.setData(dataStr);
            sign.setPasstype(PASS_TYPE);
            // requestSign blocks on a network call; doInBackground keeps that wait off the main
            // thread.
            String signStr = requestSign(sign);
            if (null == signStr) {

                Log.e(TAG, "can not get sign from server");

            }
            Log.e(TAG, "sign1=" + signStr);
            // The first signature is exchanged here, and on success d() is taken as tempAccessSec
            // for the second signature.
            walletPassApiResponse = walletPassClient.requireAccessCardSec(PASS_TYPE, BLANK_TEXT, signStr);//get the temp access cardSec
            if (HmsPassConstants.SUCCESS_CODE.equals(walletPassApiResponse.a())) {
                Log.e(TAG, "get cardsec  success,retcode=" + walletPassApiResponse.a() + ",retmsg=" + walletPassApiResponse.b());
            } else {
                Log.e(TAG, "get cardsec fail,retcode=" + walletPassApiResponse.a() + ",retmsg=" + walletPassApiResponse.b());
                return null;
            }
            String tempAccessSec = walletPassApiResponse.d();
            Log.e(TAG, "tempAccessSec received");
            // second signature,签名原文为：passTypeIdentifier+"100417287"+标签数据的json数组+tempAccessSec
            Gson gson = new Gson();
            // Three key/value CardParam entries (stuempno, cardno, name) are serialised by Gson
            // into one JSON array in the order they are added.
            List<CardParam> secretsParams=new ArrayList<>();
            CardParam stuempnoParam=new CardParam();
            stuempnoParam.setKey("stuempno");
            stuempnoParam.setValue("YKTTEST01");
            CardParam cardnoParam=new CardParam();
            cardnoParam.setKey("cardno");
            cardnoParam.setValue("80");
            CardParam nameParam=new CardParam();
            nameParam.setKey("name");
            nameParam.setValue("");

            secretsParams.add(stuempnoParam);
            secretsParams.add(cardnoParam);
            secretsParams.add(nameParam);
            String cardParams=  gson.toJson(secretsParams);
            // The same cardParams string is both signed here and sent to modifyNFCCard, so the two
            // must stay identical.
            dataStr = PASS_TYPE + "10041" + "7287" + cardParams + BLANK_TEXT + tempAccessSec;
            sign.setData(dataStr);
            sign.setPasstype(PASS_TYPE);
            signStr = requestSign(sign);
            Log.e(TAG, "sign2=" + signStr);
            // The final step's result is only logged; the task ends the same way on success or
            // failure.
            walletPassApiResponse = walletPassClient.modifyNFCCard(PASS_TYPE, BLANK_TEXT, cardParams, BLANK_TEXT, signStr);
            if (HmsPassConstants.SUCCESS_CODE.equals(walletPassApiResponse.a())) {
                Log.e(TAG, "get cardsec  success,retcode=" + walletPassApiResponse.a() + ",retmsg=" + walletPassApiResponse.b());
            } else {
                Log.e(TAG, "get cardsec fail,retcode=" + walletPassApiResponse.a() + ",retmsg=" + walletPassApiResponse.b());
            }
            return null;
        }


        /**
         * 向服务器请求签名
         *
         * @param dataSignBean 签名所需数据
         * @return 签名信息
         */
        private String requestSign(DataSignBean dataSignBean) {
            // Posts the bean as JSON to AppConfig.signUrl. FORCE_NETWORK bypasses any cached
            // response. A fresh client is built on each call, using the SslConfig socket factory
            // and hostname verifier, 60-second timeouts and no retry. The result field is returned
            // only when the HTTP status is successful and retcode is "0". A non-2xx status, any
            // other retcode or an IOException gives null.
            Gson gson = new Gson();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            //签名服务器地址
            String url = AppConfig.signUrl;
            RequestBody body = RequestBody.create(JSON, gson.toJson(dataSignBean));
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();
            String json = "";
            try {
                Response response = new OkHttpClient().newBuilder()
                        .sslSocketFactory(SslConfig.getSocketFactory())
                        .hostnameVerifier(SslConfig.getHostnameVerifier())
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .build().newCall(request).execute();
                // The body is read before the status check, so error bodies reach the log too.
                json = response.body().string();
                Log.e(TAG, json);
                if (response.isSuccessful()) {
                    RetCodeMsgBean retCodeMsgBean = gson.fromJson(json, RetCodeMsgBean.class);
                    // Putting "0" first makes a null retcode count as a failure.
                    if ("0".equals(retCodeMsgBean.getRetcode())) {
                        return retCodeMsgBean.getResult();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread; progressDialog was set in openCard before the task was
            // started.
            progressDialog.dismiss();
        }
    }

}
