/*
 * Exercises HostCardService's APDU replies in Robolectric. setUp fixes gid g1 in both IdGenerator
 * and AppConfig, opens DataStore and makes a 2048-bit RSA pair whose public half putCard stores as
 * the rsapbulic value; the private half lets the test decrypt what the service sends. One test
 * plays a reader through SELECT and chained GET RESPONSE commands, the other checks the one-byte
 * refusals.
 */
package com.mirario.ecampuspay.service;

import static org.junit.Assert.*;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import store.DataStore;
import store.IdGenerator;
import util.AppConfig;
import util.HexUtil;

@RunWith(RobolectricTestRunner.class)
public class HostCardServiceTest {

    private DataStore store;
    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        new IdGenerator(RuntimeEnvironment.getApplication()).setGid("g1");
        AppConfig.gid = "g1";
        store = DataStore.getInstance(RuntimeEnvironment.getApplication());
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        keys = g.generateKeyPair();
    }

    private void putCard() {
        store.putString("userid", "u100");
        store.putString("uid", "9001");
        store.putString("secretkey", "k1");
        store.putString("rsapbulic", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
        store.putString("schoolcode", "10086");
    }

    @Test
    public void readerGetsSignedEncryptedPayloadInChunks() throws Exception {
        putCard();
        store.putString("deviceToken", "t1");
        HostCardService s = Robolectric.setupService(HostCardService.class);
        // ISO 7816 SELECT by name: CLA 00, INS A4, P1 04, P2 00, Lc 7 and then seven name bytes.
        byte[] r = s.processCommandApdu(new byte[] {0x00, (byte) 0xA4, 0x04, 0x00, 0x07, (byte) 0xF0, 1, 2, 3, 4, 5, 6}, null);
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Status 61 xx means xx more bytes are waiting; the test answers with GET RESPONSE (INS
        // C0) using xx as Le, keeps at most 200 data bytes per reply, and if that reply also ends
        // in 61 keeps only its two status bytes for the next round.
        while (r.length == 2 && r[0] == 0x61) {
            r = s.processCommandApdu(new byte[] {0x00, (byte) 0xC0, 0x00, 0x00, r[1]}, null);
            assertTrue(r.length - 2 <= 200);
            got.write(r, 0, r.length - 2);
            if (r[r.length - 2] == 0x61) r = Arrays.copyOfRange(r, r.length - 2, r.length);
        }
        assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, Arrays.copyOfRange(r, r.length - 2, r.length));
        String payload = got.toString("UTF-8");
        assertTrue(payload.length() > 200 && payload.startsWith("1"));

        // Dropping the leading 1 leaves Base64 of the RSA ciphertext; with a 2048-bit key each
        // PKCS#1 block is 256 bytes and is decrypted on its own.
        byte[] enc = Base64.decode(payload.substring(1), Base64.DEFAULT);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int i = 0; i < enc.length; i += 256) plain.write(c.doFinal(enc, i, 256));
        String text = plain.toString("UTF-8");
        // The plaintext reads schoolcode|gid|userid|uid|…|signature, where the part after the last
        // bar is the hex HMAC-SHA256 of everything before it, keyed with the secretkey k1.
        int cut = text.lastIndexOf('|');
        assertTrue(text, text.startsWith("10086|g1|u100|9001|"));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("k1".getBytes("UTF-8"), "HmacSHA256"));
        assertEquals(HexUtil.toHexString(mac.doFinal(text.substring(0, cut).getBytes("UTF-8"))), text.substring(cut + 1));
    }

    @Test
    public void refusesWithoutCardDataThenWithoutDeviceToken() {
        HostCardService s = Robolectric.setupService(HostCardService.class);
        byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00};
        assertArrayEquals(new byte[] {1}, s.processCommandApdu(select, null));
        putCard();
        assertArrayEquals(new byte[] {3}, s.processCommandApdu(select, null));
    }
}
