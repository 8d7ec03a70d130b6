package com.huawei.wallet.hmspass.service;

/** Stand-in for the wallet app's answer: a/b code and message, c token, d card secret. */
public class WalletPassApiResponse {

    private String code, message, token, cardSecret;

    public String a() { return code; }

    public void a(String code) { this.code = code; }

    public String b() { return message; }

    public void b(String message) { this.message = message; }

    public String c() { return token; }

    public void c(String token) { this.token = token; }

    public String d() { return cardSecret; }

    public void d(String cardSecret) { this.cardSecret = cardSecret; }
}
