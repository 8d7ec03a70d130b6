/*
 * ServiceConnection callback for WalletPassClient. On connect it stores the binder as the wallet
 * AIDL interface and marks the client connected; on disconnect it clears both. Both updates are
 * made while holding the static WalletPassClient.LOCK and end with notifyAll. That wakes any
 * thread blocked in the client's bind loop, so it can recheck the interface at once instead of
 * waiting out the timeout.
 */
package huawei.wallet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.huawei.wallet.hmspass.service.IHwWalletHmsPassAidlInterface;

class HmsServiceConnection implements ServiceConnection {

    final WalletPassClient owner;

    HmsServiceConnection(WalletPassClient owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(WalletPassClient.TAG, "onServiceConnected");
        synchronized (WalletPassClient.LOCK) {
            // Stub.asInterface wraps the binder as the AIDL interface: a local object if the
            // service runs in the same process, otherwise a proxy.
            owner.aidlService = IHwWalletHmsPassAidlInterface.Stub.asInterface(service);
            owner.connected = true;
            WalletPassClient.LOCK.notifyAll();
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.i(WalletPassClient.TAG, "onServiceDisconnected");
        synchronized (WalletPassClient.LOCK) {
            // Clearing the cached interface makes the next client call go through bindService
            // again.
            owner.aidlService = null;
            owner.connected = false;
            WalletPassClient.LOCK.notifyAll();
        }
    }

}
