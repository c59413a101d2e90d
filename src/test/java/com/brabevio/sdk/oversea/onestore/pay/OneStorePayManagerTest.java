/*
 * Tests OneStorePayManager's purchase listener by calling it directly, without the store, and
 * reading the SDK results reported back as code and message text. setUp gets the local SDK server,
 * initialises the SDK on a Robolectric activity, runs the posted init work and then clears
 * results, so only each test's own reports remain. The manager is a singleton and the verifier's
 * key is static, so anything a test changes there must be put back.
 */
package com.brabevio.sdk.oversea.onestore.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.brabevio.sdk.oversea.core.api.InternalAPI;
import com.brabevio.sdk.oversea.core.api.TSdkAPI;
import com.brabevio.sdk.oversea.onestore.purchase.PurchaseSignatureVerifier;
import com.onestore.iap.api.PurchaseData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import sdkserver.LocalSdkServer;

@RunWith(RobolectricTestRunner.class)
public class OneStorePayManagerTest {
    private final List<String> results = new ArrayList<>();
    private Activity activity;
    private OneStorePayManager manager;

    @Before
    public void setUp() {
        LocalSdkServer.get();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        TSdkAPI.getInstance().init(activity, 58, "android_ylhx", result -> results.add(result.code + " " + result.msg));
        // Init reports through the main looper, so idling it here lets that result arrive before
        // the clear.
        shadowOf(Looper.getMainLooper()).idle();
        results.clear();
        manager = OneStorePayManager.getInstance();
    }

    @Test
    public void storeErrorCodesGive5002WithTheirMessage() {
        // Each error is mapped under 5002: 1 gives a cancel message, 4 a failed message ending in
        // the code, and 40 passes through the store's own message.
        manager.purchaseListener.onError(1, "store says no");
        manager.purchaseListener.onError(4, "store says no");
        manager.purchaseListener.onError(40, "store says no");
        // 7 (already owned) delivers the owned purchases and 36 (no client) reconnects: no result.
        manager.purchaseListener.onError(7, "store says no");
        manager.purchaseListener.onError(36, "store says no");
        // Results are posted to the main looper, so results stays empty until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("5002 Payment cancelled", "5002 Payment failed :4", "5002 store says no"), results);
    }

    @Test
    public void purchaseWithAnotherPayloadOrABadSignatureIsNotDelivered() throws Exception {
        // The saved payload for gem_1 and the PAYLOAD preference p1 are what each purchase is
        // checked against.
        InternalAPI.savePayload(activity, "gem_1", "{\"order_id\":\"TR1\",\"amount\":\"0.99\",\"currency\":\"USD\"}");
        activity.getPreferences(Activity.MODE_PRIVATE).edit().putString("PAYLOAD", "p1").commit();

        // Each purchase first reports 5001 and then 5006 after the check. The first fails on
        // payload p2; the second matches p1, but its signature does not verify against the
        // configured key.
        manager.purchaseListener.onSuccess(new PurchaseData("S1", "gem_1", "x1", "p2", "{}", "c2ln"));
        manager.purchaseListener.onSuccess(new PurchaseData("S2", "gem_1", "x2", "p1", "{}", "c2ln"));

        assertEquals(List.of("5001 OneStore pay success", "5006 launchPurchaseFlowAsync onSuccess, Payload is not valid.",
                "5001 OneStore pay success", "5006 launchPurchaseFlowAsync onSuccess, Signature is not valid."), results);

        // A fresh RSA key pair shows that the verifier accepts a Base64 SHA256withRSA signature of
        // the exact JSON and rejects it for any other text.
        KeyPair store = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(store.getPrivate());
        signer.update("{\"productId\":\"gem_1\"}".getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        PurchaseSignatureVerifier.setPublicKey(Base64.encodeToString(store.getPublic().getEncoded(), Base64.NO_WRAP));
        assertTrue(PurchaseSignatureVerifier.verify("{\"productId\":\"gem_1\"}", signature));
        assertFalse(PurchaseSignatureVerifier.verify("{\"productId\":\"gem_2\"}", signature));
        // The verifier's key is static, so restoring the SDK's configured key keeps later tests
        // from seeing the generated one.
        PurchaseSignatureVerifier.setPublicKey(InternalAPI.getOneStoreKey());
    }
}
