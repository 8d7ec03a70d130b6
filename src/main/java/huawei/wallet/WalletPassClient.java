/*
 * Client for a wallet app's pass service, reached over an AIDL binding. Each public operation
 * first builds an install-check response through WalletUtils for PACKAGE_NAME. When that
 * response's a() equals SUCCESS_CODE, it calls bindHmsPassService, which binds on demand and waits
 * on LOCK until HmsServiceConnection stores the interface or BIND_TIMEOUT passes, and then runs
 * the request on the returned interface. Otherwise the check's response is returned unchanged. A
 * RemoteException becomes a FAILURE_CODE response, so callers always get a response object.
 * disconnectHmsPassService unbinds and clears the cached interface, so the next call binds again.
 */
package huawei.wallet;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.wallet.hmspass.service.IHwWalletHmsPassAidlInterface;
import com.huawei.wallet.hmspass.service.WalletPassApiResponse;

public class WalletPassClient {

    /**
     * The class's full name, also used by HmsServiceConnection so that both log under one tag.
     */
    static final String TAG = WalletPassClient.class.getName();

    private static final String PACKAGE_NAME = "";

    /**
     * Intent action for the bind; together with setPackage(PACKAGE_NAME) it makes an explicit
     * intent.
     */
    private static final String ACTION_CALL_AIDL_SERVICE = "com.huawei.wallet.hmspass.action.CALL_AIDL_SERVICE";

    /**
     * How long a call waits for the wallet's service to connect, in milliseconds.
     */
    private static final long BIND_TIMEOUT = 10000;

    /**
     * A static monitor shared by every client instance and its connection callback. The bind path
     * reads aidlService under it, and threads wait and are notified on it. A notifyAll from any
     * client's connection wakes waiters of all clients, and each one rechecks its own interface.
     */
    static Object LOCK = new Object();

    private Context context;

    /**
     * A single connection object per client, so unbindService undoes the same binding that
     * bindService made.
     */
    private ServiceConnection serviceConnection = new HmsServiceConnection(this);

    /**
     * Non-null only between onServiceConnected and a disconnect; a non-null value lets
     * bindHmsPassService return without binding.
     */
    IHwWalletHmsPassAidlInterface aidlService;

    /**
     * Set by the connection callback; disconnectHmsPassService unbinds only while this is true.
     */
    boolean connected = false;

    public WalletPassClient(Context context) {
        // Keeps the application context, so the binding is not tied to the lifetime of an activity
        // passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * The connected service interface; a RemoteException when the bind fails, or the service does
     * not connect within BIND_TIMEOUT, or the thread is interrupted while waiting.
     */
    private IHwWalletHmsPassAidlInterface bindHmsPassService() throws RemoteException {
        // The whole bind-and-wait runs under LOCK; LOCK.wait releases it, which lets
        // onServiceConnected take the lock, store the interface and notify.
        synchronized (LOCK) {
            if (aidlService == null) {
                Log.i(TAG, "begin to bind HmsPass service");
                Intent intent = new Intent();
                intent.setAction(ACTION_CALL_AIDL_SERVICE);
                intent.setPackage(PACKAGE_NAME);
                // bindService returns false when the system finds nothing to bind to. That
                // surfaces as a RemoteException, which each public method turns into a failure
                // response.
                if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                    throw new RemoteException("bind HmsPass service failed");
                }
            }

            // block until the service connection delivers the interface, or the time is up
            long deadline = System.currentTimeMillis() + BIND_TIMEOUT;
            long left;
            // The condition is rechecked after every wake-up, because notifyAll on the shared lock
            // can come from another client or from a disconnect, and wait may also wake without
            // cause. The remaining time is recomputed on each pass, so the total wait stays within
            // BIND_TIMEOUT. Example: woken after 3000 ms with no interface, the next wait is about
            // 7000 ms.
            while (aidlService == null && (left = deadline - System.currentTimeMillis()) > 0) {
                try {
                    Log.i(TAG, "iHwWalletHmsPassAidlInterface is null, lock.wait()");
                    // left is always positive here, which matters because wait(0) would block with
                    // no time limit.
                    LOCK.wait(left);
                } catch (InterruptedException e) {
                    Log.e(TAG, "bindHmsPassService() InterruptedException");
                    // Restores the interrupt flag so the caller can still see it; the check below
                    // then reports the service as not connected.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // One exit for a timeout, an interrupt, and a disconnect that happens during the wait.
            if (aidlService == null) {
                throw new RemoteException("HmsPass service not connected");
            }
            return aidlService;
        }
    }

    /**
     * Does nothing unless connected is true, so calling it twice, or before any connection, has no
     * effect.
     */
    public void disconnectHmsPassService() {
        if (connected) {
            Log.i(TAG, "disconnectHmsPassService");
            context.unbindService(serviceConnection);
            connected = false;
            aidlService = null;
        }
    }

    /**
     * Every public operation follows this pattern. If the install check fails, its response is
     * returned as it is. If the check passes, the response is replaced by the service's answer, or
     * by failure(e) when a RemoteException is thrown.
     */
    public WalletPassApiResponse canAddPass(String productId, String sign) {
        WalletPassApiResponse response = checkWalletInstalled();
        if (HmsPassConstants.SUCCESS_CODE.equals(response.a())) {
            try {
                // Blocks the calling thread for up to BIND_TIMEOUT when the service is not yet
                // connected.
                response = bindHmsPassService().a(productId, sign);
            } catch (RemoteException e) {
                Log.e(TAG, "canAddPass RemoteException");
                response = failure(e);
            }
        }
        return response;
    }

    public WalletPassApiResponse addPass(String passInstanceId) {
        WalletPassApiResponse response = checkWalletInstalled();
        if (HmsPassConstants.SUCCESS_CODE.equals(response.a())) {
            try {
                response = bindHmsPassService().a(passInstanceId);
            } catch (RemoteException e) {
                Log.e(TAG, "addPass RemoteException");
                response = failure(e);
            }
        }
        return response;
    }

    public WalletPassApiResponse requireAccessToken(String passTokenId) {
        WalletPassApiResponse response = checkWalletInstalled();
        if (HmsPassConstants.SUCCESS_CODE.equals(response.a())) {
            try {
                // Calls the interface's b method; the error handling around it is the same as in
                // canAddPass.
                response = bindHmsPassService().b(passTokenId);
            } catch (RemoteException e) {
                Log.e(TAG, "requireAccessToken RemoteException");
                response = failure(e);
            }
        }
        return response;
    }

    public WalletPassApiResponse requireAccessCardSec(String passTokenId, String appPackage, String tokenInfo) {
        WalletPassApiResponse response = checkWalletInstalled();
        if (HmsPassConstants.SUCCESS_CODE.equals(response.a())) {
            try {
                response = bindHmsPassService().a(passTokenId, appPackage, tokenInfo);
            } catch (RemoteException e) {
                Log.e(TAG, "requireAccessCardSec RemoteException");
                response = failure(e);
            }
        }
        return response;
    }

    public WalletPassApiResponse modifyNFCCard(String passInstanceId, String appPackage,
            String cardNumberIsSuffix, String defaultCard, String nfcCardNumber) {
        WalletPassApiResponse response = checkWalletInstalled();
        if (HmsPassConstants.SUCCESS_CODE.equals(response.a())) {
            try {
                // Passes all five arguments through to the five-argument a overload, in the order
                // given.
                response = bindHmsPassService().a(passInstanceId, appPackage, cardNumberIsSuffix, defaultCard,
                        nfcCardNumber);
            } catch (RemoteException e) {
                Log.e(TAG, "modifyNFCCard RemoteException");
                response = failure(e);
            }
        }

        return response;
    }

    /**
     * Builds a response whose a() is set to FAILURE_CODE and whose b() is set to the exception
     * message; that message can be null if the RemoteException was created without one.
     */
    private static WalletPassApiResponse failure(RemoteException e) {
        WalletPassApiResponse response = new WalletPassApiResponse();
        response.a(HmsPassConstants.FAILURE_CODE);
        response.b(e.getMessage());
        return response;
    }

    /**
     * Runs before every operation, so a missing wallet app never leads to a bind attempt; in that
     * case the failure response carries a fixed install prompt through b().
     */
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
