// Stand-in for the Google Play Billing Library (not served by the registry): a local Play
// Store. Products come from the catalogue products.json beside this class; a purchase flow is
// cancelled by the user unless a test has switched the private static field "paid" on (by
// reflection; nothing else sets it), in which case it buys the product. Owned purchases are
// process-wide, as the store's are. Every call is logged under "stub.BillingClient" and every
// asynchronous answer is posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's connection to the store.
 */
public class BillingClient {
    private static final String TAG = "stub.BillingClient";

    /** The store's product catalogue, a class-path resource beside this class: {"products": [SkuDetails JSON...]}. */
    private static final String CATALOGUE = "products.json";

    /**
     * Whether a purchase flow pays; false makes the user cancel every flow. Only a test sets it,
     * by reflection.
     */
    private static boolean paid;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The products on sale, read once from the catalogue; null until then. */
    private static List<SkuDetails> catalogue;
    /** Purchases owned and not yet consumed, by purchase token, in the order made. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    /** Every purchase made, in the order made. */
    private static final List<PurchaseHistoryRecord> history = new ArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    /**
     * Response codes of the billing calls.
     */
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /**
     * Product types.
     */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * Features that isFeatureSupported answers for.
     */
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        Log.i(TAG, "newBuilder(" + context + ")");
        return new Builder(context);
    }

    /**
     * Builds a client; it needs a listener and pending purchases enabled.
     */
    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            Log.i(TAG, "setListener(" + listener + ")");
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            Log.i(TAG, "enablePendingPurchases()");
            pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            Log.i(TAG, "build()");
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(context, listener);
        }
    }

    /**
     * Connects to the store; the listener hears OK, posted.
     */
    public void startConnection(final BillingClientStateListener listener) {
        Log.i(TAG, "startConnection(" + listener + ")");
        final BillingResult result = result(BillingResponseCode.OK, "");
        deliver("onBillingSetupFinished(" + result + ")", () -> {
            ready = true;
            listener.onBillingSetupFinished(result);
        });
    }

    public void endConnection() {
        Log.i(TAG, "endConnection()");
        ready = false;
    }

    public boolean isReady() {
        Log.i(TAG, "isReady() = " + ready);
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        Log.i(TAG, "isFeatureSupported(" + feature + ")");
        if (!ready) {
            return notConnected();
        }
        if (FeatureType.SUBSCRIPTIONS.equals(feature)) {
            return result(BillingResponseCode.OK, "");
        }
        return result(BillingResponseCode.DEVELOPER_ERROR, "Unknown feature: " + feature);
    }

    /**
     * Answers, posted, with the catalogue's products among those asked for, of the type asked for,
     * in the order asked.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        Log.i(TAG, "querySkuDetailsAsync(skus=" + params.getSkusList() + ", type=" + params.getSkuType() + ")");
        final BillingResult result;
        final List<SkuDetails> found = new ArrayList<>();
        List<SkuDetails> products = loadCatalogue();
        if (!ready) {
            result = notConnected();
        } else if (params.getSkuType() == null || params.getSkusList() == null) {
            result = result(BillingResponseCode.DEVELOPER_ERROR, "SKU type and SKU list must be set.");
        } else if (products == null) {
            result = result(BillingResponseCode.ERROR, "The store's catalogue " + CATALOGUE + " is missing or unreadable.");
        } else {
            for (String sku : params.getSkusList()) {
                for (SkuDetails details : products) {
                    if (details.getSku().equals(sku) && details.getType().equals(params.getSkuType())) {
                        found.add(details);
                    }
                }
            }
            result = result(BillingResponseCode.OK, "");
        }
        deliver("onSkuDetailsResponse(" + result + ", " + found + ")", () -> listener.onSkuDetailsResponse(result, found));
    }

    /**
     * Starts the purchase of the product; the client's PurchasesUpdatedListener hears, posted,
     * USER_CANCELED, or, when paid, OK with the new purchase (ITEM_ALREADY_OWNED when an
     * unconsumed purchase of it is owned). Returns whether the flow started.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails details = params == null ? null : params.getSkuDetails();
        Log.i(TAG, "launchBillingFlow(" + activity + ", " + details + ")");
        if (!ready) {
            return notConnected();
        }
        if (details == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "SkuDetails must be set.");
        }
        if (!onSale(details)) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase: " + details.getSku());
        }
        final String sku = details.getSku();
        final BillingResult answer;
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            if (ownsUnconsumed(sku)) {
                answer = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
                purchases = null;
            } else if (!paid) {
                answer = result(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
                purchases = null;
            } else {
                Purchase purchase = newPurchase(sku);
                owned.put(purchase.getPurchaseToken(), purchase);
                history.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
                answer = result(BillingResponseCode.OK, "");
                purchases = new ArrayList<>(Collections.singletonList(purchase));
            }
        }
        deliver("onPurchasesUpdated(" + answer + ", " + purchases + ")",
                () -> purchasesUpdatedListener.onPurchasesUpdated(answer, purchases));
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Answers, posted, with OK and the token when the purchase was owned and is now consumed,
     * ITEM_NOT_OWNED otherwise.
     */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        Log.i(TAG, "consumeAsync(purchaseToken=" + token + ")");
        final BillingResult result;
        if (!ready) {
            result = notConnected();
        } else if (token == null || token.isEmpty()) {
            result = result(BillingResponseCode.DEVELOPER_ERROR, "Purchase token must be set.");
        } else {
            synchronized (BillingClient.class) {
                result = owned.remove(token) != null
                        ? result(BillingResponseCode.OK, "")
                        : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
            }
        }
        deliver("onConsumeResponse(" + result + ", " + token + ")", () -> listener.onConsumeResponse(result, token));
    }

    /**
     * The purchases owned and not consumed, answered at once; none for subscriptions.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        Log.i(TAG, "queryPurchases(" + skuType + ")");
        if (!ready) {
            return new Purchase.PurchasesResult(notConnected(), new ArrayList<Purchase>());
        }
        if (SkuType.INAPP.equals(skuType)) {
            synchronized (BillingClient.class) {
                return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), new ArrayList<>(owned.values()));
            }
        }
        if (SkuType.SUBS.equals(skuType)) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), new ArrayList<Purchase>());
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.DEVELOPER_ERROR, "Unknown SKU type: " + skuType),
                new ArrayList<Purchase>());
    }

    /**
     * Answers, posted, with the records of every purchase made, consumed or not; none for
     * subscriptions.
     */
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        Log.i(TAG, "queryPurchaseHistoryAsync(" + skuType + ")");
        final BillingResult result;
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        if (!ready) {
            result = notConnected();
        } else if (SkuType.INAPP.equals(skuType)) {
            synchronized (BillingClient.class) {
                records.addAll(history);
            }
            result = result(BillingResponseCode.OK, "");
        } else if (SkuType.SUBS.equals(skuType)) {
            result = result(BillingResponseCode.OK, "");
        } else {
            result = result(BillingResponseCode.DEVELOPER_ERROR, "Unknown SKU type: " + skuType);
        }
        deliver("onPurchaseHistoryResponse(" + result + ", " + records + ")",
                () -> listener.onPurchaseHistoryResponse(result, records));
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    private static BillingResult notConnected() {
        return result(BillingResponseCode.SERVICE_UNAVAILABLE, "Billing service is not connected; call startConnection first.");
    }

    private static boolean onSale(SkuDetails details) {
        List<SkuDetails> products = loadCatalogue();
        if (products != null) {
            for (SkuDetails product : products) {
                if (product.getSku().equals(details.getSku()) && product.getType().equals(details.getType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Call holding the class lock. */
    private static boolean ownsUnconsumed(String sku) {
        for (Purchase purchase : owned.values()) {
            if (purchase.getSkus().contains(sku)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new purchased, unacknowledged purchase of the product, signed with a digest of its JSON.
     */
    private Purchase newPurchase(String sku) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", newOrderId());
            json.put("packageName", context.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", newToken());
            json.put("acknowledged", false);
            json.put("developerPayload", "");
            String originalJson = json.toString();
            return new Purchase(originalJson, sign(originalJson));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "GPA." and four groups of random digits, e.g. GPA.1234-5678-9012-34567. */
    private static String newOrderId() {
        return "GPA." + digits(4) + "-" + digits(4) + "-" + digits(4) + "-" + digits(5);
    }

    private static String digits(int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    private static String newToken() {
        byte[] bytes = new byte[48];
        RANDOM.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** Base64 of the SHA-256 of the JSON. */
    private static String sign(String originalJson) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the catalogue once; null when it is missing or unreadable.
     */
    private static synchronized List<SkuDetails> loadCatalogue() {
        if (catalogue != null) {
            return catalogue;
        }
        try (InputStream in = BillingClient.class.getResourceAsStream(CATALOGUE)) {
            if (in == null) {
                Log.e(TAG, "catalogue " + CATALOGUE + " not found on the class path");
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            JSONArray products = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).getJSONArray("products");
            List<SkuDetails> list = new ArrayList<>();
            for (int i = 0; i < products.length(); i++) {
                list.add(new SkuDetails(products.getJSONObject(i).toString()));
            }
            catalogue = Collections.unmodifiableList(list);
            return catalogue;
        } catch (IOException | JSONException e) {
            Log.e(TAG, "catalogue " + CATALOGUE + " unreadable", e);
            return null;
        }
    }

    /**
     * Posts an answer to the main looper and logs it when it is delivered.
     */
    private static void deliver(final String what, final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i(TAG, "-> " + what);
            callback.run();
        });
    }
}
