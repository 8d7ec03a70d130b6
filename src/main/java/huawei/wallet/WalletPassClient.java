package huawei.wallet;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.wallet.hmspass.service.IHwWalletHmsPassAidlInterface;
import com.huawei.wallet.hmspass.service.WalletPassApiResponse;

public class WalletPassClient {

    static final String TAG = WalletPassClient.class.getName();

    private static final String PACKAGE_NAME = "";

    private static final String ACTION_CALL_AIDL_SERVICE = "com.huawei.wallet.hmspass.action.CALL_AIDL_SERVICE";

    static Object LOCK = new Object();

    private Context context;

    private ServiceConnection serviceConnection = new HmsServiceConnection(this);

    IHwWalletHmsPassAidlInterface aidlService;

    boolean connected = false;

    public WalletPassClient(Context context) {
        this.context = context.getApplicationContext();
    }

    private void bindHmsPassService2() {
        synchronized (LOCK) {
            if (aidlService == null) {
                Log.i(TAG, "begin to bind HmsPass service");
                Intent intent = new Intent();
                intent.setAction(ACTION_CALL_AIDL_SERVICE);
                intent.setPackage(PACKAGE_NAME);
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }

            // block until the service connection delivers the interface
            while (aidlService == null) {
                try {
                    Log.i(TAG, "iHwWalletHmsPassAidlInterface is null, lock.wait()");
                    LOCK.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "bindHmsPassService() InterruptedException");
                }
            }
        }
    }

    public void disconnectHmsPassService() {
        if (connected) {
            Log.i(TAG, "disconnectHmsPassService");
            context.unbindService(serviceConnection);
            connected = false;
        }
    }

    public WalletPassApiResponse canAddPass(String productId, String sign) {
        WalletPassApiResponse response = checkWalletInstalled();
        if (HmsPassConstants.SUCCESS_CODE == response.a()) {
            bindHmsPassService2();
            response = null;
            try {
                response = aidlService.a(productId, sign);
            } catch (RemoteException e) {
                Log.e(TAG, "canAddPass RemoteException");
            }
        }
        return response;
    }

    public WalletPassApiResponse addPass(String passInstanceId) {
        WalletPassApiResponse response = checkWalletInstalled();
        if (HmsPassConstants.SUCCESS_CODE == response.a()) {
            bindHmsPassService2();
            response = null;
            try {
                response = aidlService.a(passInstanceId);
            } catch (RemoteException e) {
                Log.e(TAG, "addPass RemoteException");
            }
        }
        return response;
    }

    public WalletPassApiResponse requireAccessToken(String passTokenId) {
        WalletPassApiResponse response = checkWalletInstalled();
        if (HmsPassConstants.SUCCESS_CODE == response.a()) {
            bindHmsPassService2();
            response = null;
            try {
                response = aidlService.b(passTokenId);
            } catch (RemoteException e) {
                Log.e(TAG, "requireAccessToken RemoteException");
            }
        }
        return response;
    }

    public WalletPassApiResponse requireAccessCardSec(String passTokenId, String appPackage, String tokenInfo) {
        WalletPassApiResponse response = checkWalletInstalled();
        if (HmsPassConstants.SUCCESS_CODE == response.a()) {
            bindHmsPassService2();
            response = null;
            try {
                response = aidlService.a(passTokenId, appPackage, tokenInfo);
            } catch (RemoteException e) {
                Log.e(TAG, "requireAccessCardSec RemoteException");
            }
        }
        return response;
    }

    public WalletPassApiResponse modifyNFCCard(String passInstanceId, String appPackage,
            String cardNumberIsSuffix, String defaultCard, String nfcCardNumber) {
        WalletPassApiResponse response = checkWalletInstalled();
        if (HmsPassConstants.SUCCESS_CODE == response.a()) {
            bindHmsPassService2();
            try {
                response = aidlService.a(passInstanceId, appPackage, cardNumberIsSuffix, defaultCard,
                        nfcCardNumber);
            } catch (RemoteException e) {
                Log.e(TAG, "modifyNFCCard RemoteException");
                response = null;
            }
        }

        return response;
    }

    private WalletPassApiResponse checkWalletInstalled() {
        WalletPassApiResponse response = new WalletPassApiResponse();
        if (!WalletUtils.isAppInstalled(context, PACKAGE_NAME)) {
            response.a(HmsPassConstants.FAILURE_CODE);
            response.b("Please install wallet app");
        } else {
            response.a(HmsPassConstants.SUCCESS_CODE);
        }
        return response;
    }

}
