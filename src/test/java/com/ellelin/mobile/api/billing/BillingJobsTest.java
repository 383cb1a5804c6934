/*
 * Exercises the Android billing protocol against BillingClient's static product, purchase and
 * response-code collections, reading each listener line the protocol reports. Tests seed PRODUCTS,
 * SKUS, PURCHASES and FLOW_PURCHASES, and force a status code for a named call through
 * RESPONSE_CODES. Each then makes a protocol call with two ids that come back first on the
 * listener line, and decodes the line's binary arguments. Arguments go in as byte arrays in the
 * null-flag-then-value layout that skus() and mode() write, and are read back by error(),
 * purchaseInfo() and plain DataInputStream steps. emptyTheStore() clears all five collections and
 * unlinks the handle, since the collections are static and outlive a test.
 */
package com.ellelin.mobile.api.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.welvarel.meq.Host;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {
    private static final String P = "AndroidBillingProtocol.";
    /**
     * One in-app product priced at 1990000 micros, which the details reply turns into the amount
     * 199 and the text $1.99.
     */
    private static final ProductDetails GEMS = new ProductDetails("gems", "inapp", "Gems", "A bag",
            new ProductDetails.OneTimePurchaseOfferDetails("$1.99", 1990000, "USD"), null);

    /**
     * Linked in startAndLink() before each test and unlinked after it.
     */
    private int handle;

    @Before
    public void startAndLink() {
        Host.start();
        handle = AndroidBillingProtocol.link();
    }

    @After
    public void emptyTheStore() {
        BillingClient.PRODUCTS.clear();
        BillingClient.SKUS.clear();
        BillingClient.PURCHASES.clear();
        BillingClient.FLOW_PURCHASES.clear();
        BillingClient.RESPONSE_CODES.clear();
        AndroidBillingProtocol.unlink(handle);
    }

    @Test
    public void connects() {
        AndroidBillingProtocol.initialize(handle, 11, 12);
        Host.await(P + "InitializationListener_onSuccess(11, 12)");
    }

    @Test
    public void aClientThatCannotConnectFailsWithTheMappedCode() throws IOException {
        // Keyed by call name, a forced code of 3 makes the connection fail; the test expects it
        // mapped to BILLING_UNAVAILABLE.
        BillingClient.RESPONSE_CODES.put("startConnection", 3);
        AndroidBillingProtocol.initialize(handle, 13, 14);
        String line = Host.await(P + "InitializationListener_onFail(13, 14, ");
        assertTrue(line.contains("\"Initialization error: Status code: 3, message: \""));
        assertEquals(BillingErrorCode.BILLING_UNAVAILABLE, error(Host.bytes(line)));
    }

    @Test
    public void getsTheDetailsOfInAppsAndSubscriptionsMerged() throws IOException {
        BillingClient.PRODUCTS.add(GEMS);
        BillingClient.PRODUCTS.add(subscription("gold"));
        // The request is made without initialize() and is still answered; the unknown id none
        // yields no entry, so two entries come back.
        AndroidBillingProtocol.getProductsDetails(handle, skus("gems", "gold", "none"), 21, 22);
        DataInputStream in = Host.bytes(Host.await(P + "ProductsDetailsListener_onSuccess(21, 22, "));
        assertFalse(in.readBoolean());
        assertEquals(2, in.readInt());
        // The test does not rely on the entries' order, so they are keyed by sku.
        Map<String, String> prices = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            assertFalse(in.readBoolean());
            // The amount is the micros divided by 10000: 1990000 gives 199 and 4990000 gives 499.
            long amount = in.readLong();
            long micros = in.readLong();
            String sku = Host.string(in);
            // The title lowercased equals the sku for both products: Gems gives gems and GOLD
            // gives gold.
            assertEquals(sku, Host.string(in).toLowerCase());
            Host.string(in);
            String type = Host.string(in);
            prices.put(sku, type + " " + amount + " " + micros + " " + Host.string(in) + " " + Host.string(in));
            Host.string(in);
            in.readInt();
            Host.string(in);
            // This string is the product object's own text form, which starts with its product id.
            assertTrue(Host.string(in).startsWith("ProductDetails{productId='" + sku));
            Host.string(in);
            assertTrue(in.readBoolean());
        }
        assertEquals("inapp 199 1990000 $1.99 USD", prices.get("gems"));
        assertEquals("subs 499 4990000 $4.99 USD", prices.get("gold"));
    }

    @Test
    public void aFailureOfEitherHalfOfTheDetailsReachesTheCaller() throws IOException {
        // Failing only the subscription query still fails the whole request, with the
        // subscriptions message.
        BillingClient.RESPONSE_CODES.put("queryProductDetailsAsync subs", 3);
        AndroidBillingProtocol.getProductsDetails(handle, skus("gems"), 23, 24);
        String line = Host.await(P + "ProductsDetailsListener_onFailure(23, 24, ");
        assertTrue(line.contains("\"Subscriptions details retrieving failed: Status code: 3"));
        // The in-app half fails last, in its sync of pending purchases, after the other succeeded.
        BillingClient.RESPONSE_CODES.clear();
        BillingClient.RESPONSE_CODES.put("queryPurchasesAsync inapp", 12);
        AndroidBillingProtocol.getProductsDetails(handle, skus("gems"), 25, 26);
        line = Host.await(P + "ProductsDetailsListener_onFailure(25, 26, ");
        assertTrue(line.contains("\"An error occurred while querying purchases\""));
        assertEquals(BillingErrorCode.NO_INTERNET_CONNECTION, error(Host.bytes(line)));
    }

    @Test
    public void aServiceErrorIsRetried() throws InterruptedException {
        BillingClient.PRODUCTS.add(GEMS);
        AndroidBillingProtocol.initialize(handle, 27, 28);
        Host.await(P + "InitializationListener_onSuccess(27, 28)");
        // Code 6 on the in-app query makes the protocol retry instead of answering.
        BillingClient.RESPONSE_CODES.put("queryProductDetailsAsync inapp", 6);
        AndroidBillingProtocol.getProductsDetails(handle, skus("gems"), 29, 30);
        // idle() runs only tasks already due, and the sleeps give work off the main thread time to
        // finish; no details line may appear meanwhile.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        assertTrue(Host.lines(P + "ProductsDetailsListener_").isEmpty());
        // Clearing the code before the clock moves lets the retried query succeed once idleFor
        // releases it.
        BillingClient.RESPONSE_CODES.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Host.await(P + "ProductsDetailsListener_onSuccess(29, 30, ");
    }

    @Test
    public void legacyBillingUsesSkuDetailsWhenProductDetailsAreNotSupported() throws Exception {
        // A negative answer to this feature check makes the protocol fall back to the SkuDetails
        // in SKUS.
        BillingClient.RESPONSE_CODES.put("isFeatureSupported fff", -2);
        String json = "{\"productId\":\"gems\",\"type\":\"inapp\",\"price\":\"$1.99\","
                + "\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\",\"title\":\"Gems\"}";
        BillingClient.SKUS.add(new SkuDetails(json));
        BillingClient.FLOW_PURCHASES.add(purchase("gems", "t1", 1));
        // The payment runs first and the details are asked for after it, both on the SkuDetails
        // path.
        AndroidBillingProtocol.makePayment(handle, "gems", "payload", 31, 32);
        Host.await(P + "PaymentListener_onSuccess(31, 32, ");
        AndroidBillingProtocol.getProductsDetails(handle, skus("gems"), 33, 34);
        DataInputStream in = Host.bytes(Host.await(P + "ProductsDetailsListener_onSuccess(33, 34, "));
        // Skips the list null flag, the count, the entry null flag and two longs to reach the sku.
        in.skipBytes(1 + 4 + 1 + 16);
        assertEquals("gems", Host.string(in));
        assertEquals("Gems", Host.string(in));
        for (int i = 0; i < 5; i++) {
            Host.string(in);
        }
        in.readInt();
        Host.string(in);
        // The entry carries the SkuDetails JSON unchanged.
        assertEquals(json, Host.string(in));
    }

    @Test
    public void buysAProduct() throws Exception {
        BillingClient.PRODUCTS.add(GEMS);
        BillingClient.FLOW_PURCHASES.add(purchase("gems", "t1", 1));
        AndroidBillingProtocol.makePayment(handle, "gems", "payload", 35, 36);
        String line = Host.await(P + "PaymentListener_onSuccess(35, 36, ");
        // The last argument of a successful payment line is null.
        assertTrue(line.endsWith(", null)"));
        // Piece 2 of the split line is the first argument after the two ids: a null flag, then a
        // PaymentOperation ordinal.
        DataInputStream operation = arg(line, 2);
        assertFalse(operation.readBoolean());
        assertEquals(PaymentOperation.PURCHASE.ordinal(), operation.readInt());
        // From purchase("gems", "t1", 1): sku, sig-t1, not pending, order id o-t1, a null, false
        // and the token.
        assertEquals("gems|sig-t1|false|o-t1|null|false|t1", purchaseInfo(arg(line, 3)));
    }

    @Test
    public void aCancelledOrUnknownPaymentFails() throws IOException {
        BillingClient.PRODUCTS.add(GEMS);
        // With FLOW_PURCHASES empty, the flow reports status 1, mapped to USER_CANCELED. The
        // failure still carries a purchase with the sku, the payload and empty strings elsewhere.
        AndroidBillingProtocol.makePayment(handle, "gems", "payload", 37, 38);
        String line = Host.await(P + "PaymentListener_onFailure(37, 38, ");
        assertTrue(line.contains("\"Purchase failed: Status code: 1, message: \""));
        assertEquals(BillingErrorCode.USER_CANCELED, error(Host.bytes(line)));
        assertEquals("gems|payload|false|||false|", purchaseInfo(arg(line, 3)));
        // An id missing from PRODUCTS fails with IN_APP_UNAVAILABLE.
        AndroidBillingProtocol.makePayment(handle, "none", "payload", 39, 40);
        line = Host.await(P + "PaymentListener_onFailure(39, 40, ");
        assertTrue(line.contains("\"There is no in-app with id = none\""));
        assertEquals(BillingErrorCode.IN_APP_UNAVAILABLE, error(Host.bytes(line)));
    }

    @Test
    public void switchesASubscription() throws Exception {
        BillingClient.PRODUCTS.add(subscription("gold"));
        BillingClient.PRODUCTS.add(subscription("platinum"));
        // The old subscription must be among PURCHASES and the new one in PRODUCTS; the flow then
        // returns the platinum purchase.
        BillingClient.PURCHASES.add(purchase("gold", "tg", 1));
        BillingClient.FLOW_PURCHASES.add(purchase("platinum", "tp", 1));
        AndroidBillingProtocol.updateSubscription(handle, "gold", "platinum",
                mode(SubscriptionProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE), "payload", 41, 42);
        String line = Host.await(P + "PaymentListener_onSuccess(41, 42, ");
        // The second-last field is true for this subscription purchase, where in-app purchases
        // show false.
        assertEquals("platinum|sig-tp|false|o-tp|null|true|tp", purchaseInfo(arg(line, 3)));
    }

    @Test
    public void aSwitchFailsWithoutTheOldSubscriptionOrTheNewOnSale() throws Exception {
        BillingClient.PRODUCTS.add(subscription("platinum"));
        // No gold purchase exists, so the switch fails with OLD_SUBSCRIPTION_SKU_ERROR.
        AndroidBillingProtocol.updateSubscription(handle, "gold", "platinum",
                mode(SubscriptionProrationMode.DEFERRED), "payload", 43, 44);
        String line = Host.await(P + "PaymentListener_onFailure(43, 44, ");
        assertTrue(line.contains("\"Active subscription with gold SKU not found\""));
        assertEquals(BillingErrorCode.OLD_SUBSCRIPTION_SKU_ERROR, error(Host.bytes(line)));
        BillingClient.PURCHASES.add(purchase("platinum", "tp", 1));
        // Now the old subscription exists but diamond is not in PRODUCTS, and the failure carries
        // a purchase for the new id.
        AndroidBillingProtocol.updateSubscription(handle, "platinum", "diamond",
                mode(SubscriptionProrationMode.DEFERRED), "payload", 45, 46);
        line = Host.await(P + "PaymentListener_onFailure(45, 46, ");
        assertTrue(line.contains("\"There is no subscription with id = diamond\""));
        assertEquals("diamond|payload|false|||false|", purchaseInfo(arg(line, 3)));
    }

    @Test
    public void completesAPurchase() throws Exception {
        BillingClient.PRODUCTS.add(GEMS);
        BillingClient.PURCHASES.add(purchase("gems", "t1", 1));
        // Details are fetched before completing; completing then removes the purchase from
        // PURCHASES.
        AndroidBillingProtocol.getProductsDetails(handle, skus("gems"), 51, 52);
        Host.await(P + "ProductsDetailsListener_onSuccess(51, 52, ");
        AndroidBillingProtocol.completePayment(handle, "gems", 53, 54);
        Host.await(P + "BillingOperationHandler_onSuccess(53, 54)");
        assertTrue(BillingClient.PURCHASES.isEmpty());
    }

    @Test
    public void completingFailsWithoutDetailsOrWhenTheStoreRefuses() throws Exception {
        BillingClient.PRODUCTS.add(subscription("gold"));
        BillingClient.PURCHASES.add(purchase("gold", "tg", 1));
        BillingClient.RESPONSE_CODES.put("acknowledgePurchase", 6);
        // Without a details request first, completing fails with BILLING_OPERATION_FAILED rather
        // than with the acknowledge error.
        AndroidBillingProtocol.completePayment(handle, "gold", 55, 56);
        String line = Host.await(P + "BillingOperationHandler_onFailure(55, 56, ");
        assertEquals(BillingErrorCode.BILLING_OPERATION_FAILED, error(Host.bytes(line)));
        AndroidBillingProtocol.getProductsDetails(handle, skus("gold"), 57, 58);
        Host.await(P + "ProductsDetailsListener_onSuccess(57, 58, ");
        // After details, the subscription reaches acknowledgePurchase, whose forced code 6 comes
        // back in the message and as ERROR.
        AndroidBillingProtocol.completePayment(handle, "gold", 59, 60);
        line = Host.await(P + "BillingOperationHandler_onFailure(59, 60, ");
        assertTrue(line.contains("\"Acknowledge error: Status code: 6, message: \""));
        assertEquals(BillingErrorCode.ERROR, error(Host.bytes(line)));
    }

    @Test
    public void listsPurchasesNotYetValidated() throws Exception {
        BillingClient.PRODUCTS.add(GEMS);
        BillingClient.PRODUCTS.add(subscription("gold"));
        BillingClient.PURCHASES.add(purchase("gems", "t1", 1));
        BillingClient.PURCHASES.add(purchase("gold", "tg", 1));
        // Purchases come back in the order they were added to PURCHASES.
        AndroidBillingProtocol.requestNotValidatedPurchases(handle, 61, 62);
        DataInputStream in = Host.bytes(Host.await(P + "NotValidatedPurchasesListener_onSuccess(61, 62, "));
        assertFalse(in.readBoolean());
        assertEquals(2, in.readInt());
        assertEquals("gems|sig-t1|false|o-t1|null|false|t1", purchaseInfo(in));
        assertEquals("gold|sig-tg|false|o-tg|null|true|tg", purchaseInfo(in));
    }

    @Test
    public void reportsActiveSubscriptions() throws Exception {
        BillingClient.PRODUCTS.add(subscription("gold"));
        BillingClient.PURCHASES.add(purchase("gold", "tg", 1));
        AndroidBillingProtocol.getActiveSubscriptions(handle, 0, skus("gold"), 63, 64);
        DataInputStream in = Host.bytes(Host.await(P + "ActiveSubscriptionsListener_onSuccess(63, 64, "));
        assertFalse(in.readBoolean());
        assertEquals(1, in.readInt());
        // The sku comes first, then an entry in the details reply's layout: a null flag, two
        // longs, then the sku again.
        assertEquals("gold", Host.string(in));
        in.skipBytes(1 + 16);
        assertEquals("gold", Host.string(in));
    }

    @Test
    public void aPendingPurchaseReachesThePaymentAndThePendingListener() throws Exception {
        BillingClient.PRODUCTS.add(GEMS);
        BillingClient.FLOW_PURCHASES.add(purchase("gems", "t2", 2));
        // Registered before the payment, so the purchase in state 2 is also sent to this listener.
        AndroidBillingProtocol.setPendingPurchaseStatusListener(handle, 65, 66);
        AndroidBillingProtocol.makePayment(handle, "gems", "payload", 67, 68);
        String line = Host.await(P + "PaymentListener_onSuccess(67, 68, ");
        assertEquals("gems|sig-t2|true|o-t2|null|false|t2", purchaseInfo(arg(line, 3)));
        DataInputStream in = Host.bytes(Host.await(P + "PendingPurchasesStatusListener_onStatusUpdated(65, 66, "));
        assertFalse(in.readBoolean());
        assertEquals(1, in.readInt());
        assertEquals("gems|sig-t2|true|o-t2|null|false|t2", purchaseInfo(in));
    }

    @Test
    public void restoreRefundAndTheStoreKeyAreNotOnAndroid() throws IOException {
        assertFalse(AndroidBillingProtocol.isRestorePaymentsAvailable(handle));
        // All three calls fail on Android with FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM; their lines
        // are awaited after all three are made.
        AndroidBillingProtocol.restorePayments(handle, 71, 72);
        AndroidBillingProtocol.beginRefundProcess(handle, "t1", 73, 74);
        AndroidBillingProtocol.requestMicrosoftStoreIdKey(handle, "tenant", "store", 75, 76);
        String[] lines = {Host.await(P + "PaymentsRestoreListener_onFailure(71, 72, \"Feature is not"),
                Host.await(P + "RefundRequestListener_onFailure(73, 74, \"Refund operation is only"),
                Host.await(P + "MicrosoftStoreIdKeyRequestHandler_onFailure(75, 76, \"Feature is not")};
        for (String line : lines) {
            assertEquals(BillingErrorCode.FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM, error(Host.bytes(line)));
        }
    }

    @Test
    public void formatsMicrosInTheCurrency() {
        // Micros are divided by 1000000: 1990000 is 1.99.
        assertEquals("$1.99", AndroidBillingProtocol.formatPrice(handle, 1990000, "USD", "en"));
        // German formatting puts a no-break space before the euro sign, replaced here so the
        // literal can use a plain space.
        assertEquals("4,99 €", AndroidBillingProtocol.formatPrice(handle, 4990000, "EUR", "de")
                .replace('\u00a0', ' '));
        // No currency code: the locale's currency, then US dollars.
        assertEquals("$1.99", AndroidBillingProtocol.formatPrice(handle, 1990000, null, "en"));
    }

    @Test
    public void aSecondRequestWhileConnectingWaitsForTheConnection() {
        BillingClient.PRODUCTS.add(GEMS);
        // Details are asked for while the connection started by initialize() is still pending;
        // both answers must arrive.
        AndroidBillingProtocol.initialize(handle, 81, 82);
        AndroidBillingProtocol.getProductsDetails(handle, skus("gems"), 83, 84);
        Host.await(P + "InitializationListener_onSuccess(81, 82)");
        Host.await(P + "ProductsDetailsListener_onSuccess(83, 84, ");
    }

    @Test
    public void aFailedConnectionAnswersEveryWaitingRequest() throws IOException {
        BillingClient.RESPONSE_CODES.put("startConnection", 3);
        // Both requests are made before initialize(), and the single failed connection must answer
        // all three calls.
        AndroidBillingProtocol.getProductsDetails(handle, skus("gems"), 85, 86);
        AndroidBillingProtocol.makePayment(handle, "gems", "payload", 87, 88);
        AndroidBillingProtocol.initialize(handle, 89, 90);
        String line = Host.await(P + "ProductsDetailsListener_onFailure(85, 86, \"Billing is not supported\"");
        assertEquals(BillingErrorCode.BILLING_UNAVAILABLE, error(Host.bytes(line)));
        Host.await(P + "PaymentListener_onFailure(87, 88, ");
        assertTrue(Host.await(P + "InitializationListener_onFail(89, 90, ").contains("Status code: 3,"));
    }

    /**
     * Each subscription has one offer with one pricing phase at 4990000 micros in USD, and its
     * title is the id in upper case.
     */
    private static ProductDetails subscription(String id) {
        return new ProductDetails(id, "subs", id.toUpperCase(), "Monthly", null, Collections.singletonList(
                new ProductDetails.SubscriptionOfferDetails("offer-" + id, Collections.singletonList(
                        new ProductDetails.PricingPhase("$4.99", 4990000, "USD")))));
    }

    /**
     * The order id is o- plus the token and the signature is sig- plus the token; state 1 reads
     * back as not pending and state 2 as pending.
     */
    private static Purchase purchase(String productId, String token, int state) throws JSONException {
        return new Purchase("{\"orderId\":\"o-" + token + "\",\"productId\":\"" + productId
                + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":" + state + "}", "sig-" + token);
    }

    /** The engine's String[] as ObjectMapper reads it. */
    private static byte[] skus(String... ids) {
        // Layout: a false null flag and the count, then for each id a false null flag, its length
        // in chars and two bytes per char, so skus("gems") is 1+4+1+4+8 = 18 bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeBoolean(false);
            out.writeInt(ids.length);
            for (String id : ids) {
                out.writeBoolean(false);
                out.writeInt(id.length());
                out.writeChars(id);
            }
        } catch (IOException e) {
            // A ByteArrayOutputStream does not throw here, so the checked exception becomes an
            // AssertionError instead of being declared.
            throw new AssertionError(e);
        }
        return bytes.toByteArray();
    }

    private static byte[] mode(SubscriptionProrationMode mode) {
        // Only the low byte of the ordinal is written, so this holds for ordinals 0 to 127.
        return new byte[] {0, 0, 0, 0, (byte) mode.ordinal()};
    }

    private static DataInputStream arg(String line, int index) {
        // For onSuccess(35, 36, A, B, null), splitting on comma-space makes index 2 A and index 3
        // B. The piece is wrapped in comma-space and a closing parenthesis before Host.bytes
        // decodes it, and any comma-space inside an earlier argument shifts the indexes.
        return Host.bytes(", " + line.split(", ")[index] + ")");
    }

    private static BillingErrorCode error(DataInputStream in) throws IOException {
        // Reads the error as a false null flag and a BillingErrorCode ordinal.
        assertFalse(in.readBoolean());
        return BillingErrorCode.values()[in.readInt()];
    }

    /** A PurchaseInfo's fields but the json, joined by |. */
    private static String purchaseInfo(DataInputStream in) throws IOException {
        // Reads a null flag, two strings and the pending flag, skips one string, then reads two
        // strings, a boolean and the token.
        assertFalse(in.readBoolean());
        String sku = Host.string(in);
        String extra = Host.string(in);
        boolean pending = in.readBoolean();
        Host.string(in);
        return sku + "|" + extra + "|" + pending + "|" + Host.string(in) + "|" + Host.string(in)
                + "|" + in.readBoolean() + "|" + Host.string(in);
    }
}
