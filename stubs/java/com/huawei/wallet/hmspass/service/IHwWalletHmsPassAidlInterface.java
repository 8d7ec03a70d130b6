package com.huawei.wallet.hmspass.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the wallet app's pass service interface: in-process, no parcelling. */
public interface IHwWalletHmsPassAidlInterface extends IInterface {

    /** Can a pass be added. */
    WalletPassApiResponse a(String productId, String sign) throws RemoteException;

    /** Add a pass. */
    WalletPassApiResponse a(String passInstanceId) throws RemoteException;

    /** Token for a pass type. */
    WalletPassApiResponse b(String passTokenId) throws RemoteException;

    /** Temporary card secret. */
    WalletPassApiResponse a(String passTokenId, String appPackage, String tokenInfo) throws RemoteException;

    /** Write the NFC card. */
    WalletPassApiResponse a(String passInstanceId, String appPackage, String cardNumberIsSuffix,
            String defaultCard, String nfcCardNumber) throws RemoteException;

    abstract class Stub extends Binder implements IHwWalletHmsPassAidlInterface {

        private static final String DESCRIPTOR = "com.huawei.wallet.hmspass.service.IHwWalletHmsPassAidlInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHwWalletHmsPassAidlInterface asInterface(IBinder binder) {
            // Remote binders give null here; generated AIDL stubs wrap them in a proxy instead.
            return binder == null ? null : (IHwWalletHmsPassAidlInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
