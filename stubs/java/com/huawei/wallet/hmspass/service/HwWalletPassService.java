/*
 * Answers each binder call from in-memory state, with code "0" on success or "1" plus a message. A
 * pass id can be added only once, and a token needs some pass added. A card secret needs a known
 * token and non-empty token info. Writing a card needs only a non-empty NFC number, and it stores
 * cardNumberIsSuffix by pass id.
 */
package com.huawei.wallet.hmspass.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Stand-in for the wallet app's pass service: keeps passes, tokens and written cards in memory. */
public class HwWalletPassService extends Service {

    private final Set<String> passes = new HashSet<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, String> cards = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return new IHwWalletHmsPassAidlInterface.Stub() {
            @Override
            public WalletPassApiResponse a(String productId, String sign) {
                return passes.contains(productId) ? fail("pass already added") : ok();
            }

            @Override
            public WalletPassApiResponse a(String passInstanceId) {
                return passes.add(passInstanceId) ? ok() : fail("pass already added");
            }

            @Override
            public WalletPassApiResponse b(String passTokenId) {
                if (passes.isEmpty()) {
                    return fail("no pass added");
                }
                WalletPassApiResponse r = ok();
                r.c(UUID.randomUUID().toString());
                tokens.put(passTokenId, r.c());
                return r;
            }

            @Override
            public WalletPassApiResponse a(String passTokenId, String appPackage, String tokenInfo) {
                if (!tokens.containsKey(passTokenId) || tokenInfo == null || tokenInfo.isEmpty()) {
                    return fail("sign check failed");
                }
                WalletPassApiResponse r = ok();
                r.d(UUID.randomUUID().toString());
                return r;
            }

            @Override
            public WalletPassApiResponse a(String passInstanceId, String appPackage, String cardNumberIsSuffix,
                    String defaultCard, String nfcCardNumber) {
                if (nfcCardNumber == null || nfcCardNumber.isEmpty()) {
                    return fail("sign check failed");
                }
                cards.put(passInstanceId, cardNumberIsSuffix);
                return ok();
            }
        };
    }

    private static WalletPassApiResponse ok() {
        WalletPassApiResponse r = new WalletPassApiResponse();
        r.a("0");
        r.b("success");
        return r;
    }

    private static WalletPassApiResponse fail(String message) {
        WalletPassApiResponse r = new WalletPassApiResponse();
        r.a("1");
        r.b(message);
        return r;
    }
}
