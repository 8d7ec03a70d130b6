/*
 * Emulates a contactless card over NFC and opens PhoneCardActivity when the service is created.
 * When a reader sends a SELECT command, the service builds a payload from stored card data and
 * replies with a 61xx status. It then serves that payload in chunks through successive GET
 * RESPONSE commands. The card fields are cached in instance fields, loaded from DataStore, and
 * reloaded when AppConfig.gid differs from the cached gid. responseData and responseOffset carry
 * the pending payload between calls, so a GET RESPONSE relies on an earlier SELECT having filled
 * them.
 */
package com.mirario.ecampuspay.service;

import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mirario.ecampuspay.activity.home.PhoneCardActivity;

import java.util.Arrays;

import payload.PayloadBuilder;
import payloadimpl.DefaultPayloadBuilder;
import keys.KeyValueKeys;
import store.DataStore;
import store.IdGenerator;
import util.AppConfig;
import util.HexUtil;
import util.StringUtils;

public class HostCardService extends HostApduService {

    private String TAG = "HostCardService";

    // 在onCreate()时进行初始化
    private DataStore dataStore;

    // 初始化时需要加载的数据
    private String gid;
    private String userId;
    private String uid;
    private String secretKey;
    private String rsaPublicKey;
    private String schoolCode;

    // APDU 构建器接口实现
    private PayloadBuilder payloadBuilder;

    // APDU 返回数据
    private byte[] responseData;
    /**
     * Index of the next unsent byte in responseData; each SELECT resets it to 0 and each GET
     * RESPONSE advances it by the chunk sent.
     */
    private int responseOffset;
    /**
     * Upper bound for the length announced in a 61xx status; 200 fits in the single length byte
     * (0xC8).
     */
    static final int MAX_CHUNK_LENGTH = 200;

    /**
     * Publishes the device id into AppConfig.gid before card data is loaded, so the gid comparison
     * in isCardDataReady starts from the current value.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.gid = new IdGenerator(this).getGid();
        dataStore = DataStore.getInstance(this);
        isCardDataReady();
        startPhoneCardActivity();
    }

    private void startPhoneCardActivity() {
        Intent intent = new Intent();
        // NEW_TASK is required because the activity is started from a service context rather than
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(this, PhoneCardActivity.class);
        startActivity(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky: the system does not recreate this service on its own after killing it.
        return HostApduService.START_NOT_STICKY;
    }

    /**
     * Returns true only when all six card fields are non-empty, loading them from DataStore first
     * if any is missing; a false result makes processCommandApdu answer {1}.
     */
    private boolean isCardDataReady() {

        if (dataStore == null) {
            dataStore = DataStore.getInstance(this);
        }

        if (dataStore == null) {
            return false;
        }

        if (StringUtils.isEmpty(gid) || StringUtils.isEmpty(userId)
                || StringUtils.isEmpty(uid) || StringUtils.isEmpty(secretKey)
                || StringUtils.isEmpty(rsaPublicKey) || StringUtils.isEmpty(schoolCode)) {
            loadCardData();
        }

        if (StringUtils.isEmpty(gid) || StringUtils.isEmpty(userId)
                || StringUtils.isEmpty(uid) || StringUtils.isEmpty(secretKey)
                || StringUtils.isEmpty(rsaPublicKey) || StringUtils.isEmpty(schoolCode)) {
            return false;
        } else {
            // The cached fields belong to a different gid than the global one, so they are
            // reloaded; the result is still true without rechecking the reloaded values.
            if (!gid.equals(AppConfig.gid)) {
                loadCardData();
            }
            return true;
        }
    }

    /**
     * Takes gid from AppConfig first and falls back to the stored gid only when the global one is
     * empty; the other five fields always come from DataStore.
     */
    private void loadCardData() {
        gid = AppConfig.gid;

        if (StringUtils.isEmpty(gid)) {
            gid = dataStore.getString(KeyValueKeys.CardDataKey.gid.toString());
        }

        userId = dataStore.getString(KeyValueKeys.CardDataKey.userid.toString());
        uid = dataStore.getString(KeyValueKeys.CardDataKey.uid.toString());
        secretKey = dataStore.getString(KeyValueKeys.CardDataKey.secretkey.toString());
        rsaPublicKey = dataStore.getString(KeyValueKeys.CardDataKey.rsapbulic.toString());
        schoolCode = dataStore.getString(KeyValueKeys.CardDataKey.schoolcode.toString());
    }

    /**
     * A device token counts as present when the stored string is non-empty.
     */
    private boolean hasDeviceToken() {

        return !StringUtils.isEmpty(dataStore.getString(KeyValueKeys.AppDataKey.deviceToken.toString()));
    }

    /**
     * Dispatches on the first two bytes (CLA, INS): 00 A4 prepares the payload and 00 C0 returns
     * the next chunk. Any other command, or an exception while encoding the payload, yields the
     * empty array.
     */
    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle bundle) {
        Log.e(TAG, "processCommandApdu commandApdu=" + HexUtil.toHexString(commandApdu));
        byte[] apduResponse = new byte[0];

        if (payloadBuilder == null) {
            payloadBuilder = new DefaultPayloadBuilder();
        }

        // Readiness errors are one-byte replies: {1} when card data is incomplete and {3} (plus a
        // toast) when no device token is stored. Both are checked before the command bytes are
        // examined.
        if (!isCardDataReady()) {
            Log.e(TAG, "");
            return new byte[] {1};
        }

        if (!hasDeviceToken()) {
            Log.e(TAG, "");
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            return new byte[] {3};
        }

        Log.e(TAG, "" + gid);

        // 判断请求的APDU
        // 1. read required
        if (Arrays.equals(new byte[] {0x00, (byte) 0xA4}, Arrays.copyOfRange(commandApdu, 0, 2))) {
            // The leading "1" is prepended to the builder's output before UTF-8 encoding.
            String signQRPayload = "1"
                    + payloadBuilder.build(
                            schoolCode,
                            gid,
                            userId,
                            uid,
                            secretKey,
                            rsaPublicKey);

            byte[] bresponse;
            try {
                bresponse = signQRPayload.getBytes("utf-8");
                // aid is empty, so responseData ends up as an exact copy of the payload bytes.
                byte[] aid = new byte[0];
                responseData = new byte[aid.length + bresponse.length];
                System.arraycopy(aid, 0, responseData, 0, aid.length);
                System.arraycopy(bresponse, 0, responseData, aid.length, bresponse.length);
                responseOffset = 0;
                // Announces how many bytes the reader may fetch next, capped at 200; for a
                // 450-byte payload the reply is 61 C8.
                if (responseData.length > MAX_CHUNK_LENGTH)
                    return new byte[] {
                            (byte) 0x61, // More data
                            (byte) MAX_CHUNK_LENGTH
                    };
                else
                    return new byte[] {
                            (byte) 0x61, // More data
                            (byte) (responseData.length & 0xFF)
                    };
            } catch (Exception e) {
            }
        } else if (Arrays.equals(new byte[] {0x00, (byte) 0xC0}, Arrays.copyOfRange(commandApdu, 0, 2))) {
            // 2. C0 + length
            int expectedLength = commandApdu[4] & 0xff;
            Log.e(TAG, "c0 lenght=" + expectedLength);
            Log.e(TAG, "aid lenght=" + responseData.length);

            // Reads Le from byte 4 and sends min(Le, remaining bytes). For 450 bytes with Le 200
            // each time: bytes 0..199 then 61 C8 (250 left, capped), bytes 200..399 then 61 32 (50
            // left), then bytes 400..449 with 90 00.
            int chunkLen = expectedLength > responseData.length - responseOffset ?
                    responseData.length - responseOffset : expectedLength;
            apduResponse = new byte[chunkLen + 2];
            System.arraycopy(responseData, responseOffset, apduResponse, 0, chunkLen);

            if (responseOffset + chunkLen < responseData.length) {
                apduResponse[chunkLen] = (byte) 0x61; // More data

                int remain = responseData.length - responseOffset - chunkLen;
                if (remain > MAX_CHUNK_LENGTH)
                    apduResponse[chunkLen + 1] = (byte) MAX_CHUNK_LENGTH;
                else
                    apduResponse[chunkLen + 1] = (byte) remain;
            } else {
                // 90 00 marks the final chunk. The offset then equals responseData.length, so a
                // further GET RESPONSE returns only 90 00 with no data.
                apduResponse[chunkLen] = (byte) 0x90;
                apduResponse[chunkLen + 1] = (byte) 0x00; // Successful
            }
            responseOffset += chunkLen;
            return apduResponse;
        }

        return apduResponse;
    }

    @Override
    public void onDeactivated(int reason) {
        Log.e(TAG, "onDeactivated =" + reason);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.i(TAG, "BindService-->onStart()");
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "BindService-->onDestroy()");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "BindService-->onUnbind()");
        return super.onUnbind(intent);
    }
}
