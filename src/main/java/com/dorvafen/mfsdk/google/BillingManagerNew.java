/*
 * Runs Play Billing purchases as one shared manager tied to the first activity passed to
 * getInstance, then verifies each purchase with a backend and consumes it. googleBilling stores
 * the caller's extra data under the sku key in the default preferences, looks the sku up as an
 * in-app product and then as a subscription, and launches the billing flow. Results come back
 * through onPurchasesUpdated, which sends each purchased, unacknowledged item to
 * ApiService.notifyGp2 with an order id. A reply of "ok" consumes the item and raises a success
 * PAY event; other outcomes upload a log. Client requests are wrapped as Runnables for
 * executeServiceRequest, which reconnects first if needed. A listener must be set before setup
 * finishes or a purchase callback arrives, since it is called with no null check.
 */
package com.dorvafen.mfsdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dorvafen.mfsdk.base.ApiService;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.client.ApiCallback;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.event.EventInApp;
import com.dorvafen.mfsdk.tools.MLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles many of the complexities of interacting with the Play Billing library so clients can
 * focus on their core domain.
 *
 * Encapsulates all the communication with Play Billing and the lifecycle of the BillingClient
 * instance per activity.
 */
public class BillingManagerNew implements PurchasesUpdatedListener {

    /**
     * getBillingClientResponseCode returns this until the first setup callback stores a real code.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    private static final String TAG = "BillingManager";

    /**
     * A reference to BillingClient
     **/
    private BillingClient mBillingClient;

    /**
     * True if billing service is connected now.
     */
    private boolean mIsServiceConnected;

    private BillingUpdatesListener mBillingUpdatesListener;

    /**
     * Holds purchases from successful updates, with no duplicates by equals. It is cleared only
     * when a full inventory query finishes, so purchases from several flows pile up, and the
     * listener always gets the whole list.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();

    /**
     * Holds tokens whose consume succeeded. It is created on the first consumeAsync call.
     */
    private Set<String> mTokensToBeConsumed;

    /**
     * Used to launch billing flows, to open the default preferences and as the context for pay
     * events.
     */
    private final Activity mActivity;

    private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        /**
         * Called once the first connection succeeds, before the first inventory query.
         */
        void onBillingClientSetupFinished();
        /**
         * Called only after a successful consume, with the token and the OK code.
         */
        void onConsumeFinished(String token, int result);
        /**
         * Gets the whole accumulated mPurchases list, not just the purchases in the current
         * update.
         */
        void onPurchasesUpdated(List<Purchase> purchases);
        /**
         * Gets the raw Billing response code and debug message, for user cancel and for codes not
         * handled elsewhere.
         */
        void onError(int responseCode, String debugMessage);
    }

    /**
     * Listener for the Billing client state to become connected
     */
    public interface ServiceConnectedListener {
        void onServiceConnected(int resultCode);
    }

    /**
     * Called by the Billing library when purchases were updated; handles each purchase and
     * reports the result to the listener.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The same handling also runs for inventory queries through onQueryPurchasesFinished and
        // for history through queryPurchasesHistory.
        int responseCode = billingResult.getResponseCode();

        // An OK result with a null list does not match here. It falls through to the last branch
        // and reaches onError with code OK.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            // Sends the accumulated list. For example, after two separate flows both purchases are
            // present.
            mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            mBillingUpdatesListener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
            MLog.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Re-queries the inventory so an owned but unconsumed item goes through handlePurchase
            // again and can be consumed. onError is not called.
            queryPurchases();
        }
        else {
            MLog.i(TAG, "onPurchasesUpdated() got unknown responseCode: " + responseCode);
            mBillingUpdatesListener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }


    /**
     * Registers this object as the purchases listener. The library needs enablePendingPurchases
     * before build succeeds.
     */
    public BillingManagerNew(Activity activity) {
        MLog.d(TAG, "Creating Billing client.");
        mActivity = activity;
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        MLog.d(TAG, "Starting setup.");
        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                mBillingUpdatesListener.onBillingClientSetupFinished();
                MLog.d(TAG, "Setup successful. Querying inventory.");
                // The first inventory query picks up purchases left unconsumed from earlier
                // sessions.
                queryPurchases();
            }
        });
    }

    /**
     * Shared instance; the first activity passed in stays bound to it.
     */
    private static BillingManagerNew mBillingManager;

    /**
     * Later calls return the existing manager and ignore their activity argument. destroy does not
     * reset this field.
     */
    public static BillingManagerNew getInstance(Activity activity) {
        if (mBillingManager == null) {
            mBillingManager = new BillingManagerNew(activity);
        }
        return mBillingManager;
    }

    /**
     * Returns null until getInstance has run; GPBridgeActivity checks for that.
     */
    public static BillingManagerNew getManager() {
        return mBillingManager;
    }

    /**
     * Set the updates listener and return the shared manager
     */
    public BillingManagerNew setBillingUpdatesListener(BillingUpdatesListener listener) {
        mBillingUpdatesListener = listener;
        // Returns the static instance, not this; the two are the same object when the manager was
        // made through getInstance.
        return mBillingManager;
    }

    public void googleBilling(final String sku, final String extraData) {
        // Stores extraData under the sku as key. For example, googleBilling("gem_100", "A1")
        // stores gem_100 → A1. dealPaySuccess reads it back as the order id when the payload is
        // empty, and a successful consume clears it.
        saveOrderId(sku, extraData);
        final List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // The sku is tried as an in-app product first, then as a subscription,
                        // before failure is reported as a failed PAY event.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !skuDetailsList.isEmpty()) {
                            // Successfully get a INAPP purchase list.
                            for (SkuDetails skuDetails : skuDetailsList) {
                                // The query holds a single sku, so normally one flow starts.
                                initiatePurchaseFlow(skuDetails, skuDetails.getType());
                            }
                        } else {
                            querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList,
                                    (subsBillingResult, subsSkuDetailsList) -> {
                                        if (subsBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !subsSkuDetailsList.isEmpty()) {
                                            // Successfully get a SUBS sku details list.
                                            for (SkuDetails skuDetails : subsSkuDetailsList) {
                                                initiatePurchaseFlow(skuDetails, skuDetails.getType());
                                            }
                                        } else {
                                            // Failed to get sku details as INAPP or SUBS.
                                            if (MF.eventListener != null) {
                                                // The failure carries the subscription query's code
                                                // and message; the in-app result is not reported.
                                                MF.eventListener.onEvent(MF.PAY, MF.FAILED, subsBillingResult.getResponseCode(), subsBillingResult.getDebugMessage());
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Start a purchase or subscription replace flow
     *
     * @param skuDetails The product to buy.
     * @param itemType BillingClient.SkuType.SUBS / BillingClient.SkuType.INAPP
     */
    public void initiatePurchaseFlow(final SkuDetails skuDetails, final String itemType) {
        // With null oldSkus the log line says no old SKU is being replaced.
        initiatePurchaseFlow(skuDetails, null, itemType);
    }

    /**
     * Start a purchase or subscription replace flow
     *
     * @param skuDetails The product to buy.
     * @param oldSkus Only logged; not passed to the billing flow.
     * @param itemType BillingClient.SkuType.SUBS / BillingClient.SkuType.INAPP
     */
    public void initiatePurchaseFlow(final SkuDetails skuDetails, final ArrayList<String> oldSkus, final String itemType) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                MLog.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                // Only skuDetails is set, so itemType and oldSkus have no effect on the flow.
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails).build();
                // The launch result is not checked; the outcome arrives later through
                // onPurchasesUpdated.
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        };
        executeServiceRequest(purchaseFlowRequest);
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Clean up billing manager
     */
    public void destroy() {
        MLog.d(TAG, "Destroying the manager.");
        // The client is closed and nulled only when it is ready. onQueryPurchasesFinished checks
        // for null so a query that finishes after this stops.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                // The caller's listener gets the library's result and list unchanged.
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
                                // Process the result.
                                listener.onSkuDetailsResponse(billingResult, skuDetails);
                            }
                        });
            }
        };
        executeServiceRequest(queryRequest);
    }

    public void consumeAsync(final ConsumeParams consumeParams, final String purchaseId) {
        // A token is recorded only after its consume succeeds. So a second request while the first
        // is pending still goes ahead, but one for an already consumed token is skipped.
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(consumeParams.getPurchaseToken())) {
            MLog.i(TAG, "ConsumeAsync : Token was already scheduled to be consumed - skipping...");
            return;
        }

        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // A failed consume is neither recorded nor reported, so a later attempt can retry
                // it.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    mTokensToBeConsumed.add(consumeParams.getPurchaseToken());
                    // Callers pass the sku as purchaseId. That matches the key googleBilling
                    // saved, so the stored order id is cleared.
                    saveOrderId(purchaseId, ""); // consume success, clear cache data.
                    mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());
                }
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        };
        executeServiceRequest(consumeRequest);
    }

    /**
     * 得到当前服务器的状态码.
     */
    public int getBillingClientResponseCode() {
        // Returns the code from the most recent setup callback; disconnects do not change it.
        return mBillingClientResponseCode;
    }

    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    /**
     * If a state change (connect or disconnect) occurs then mBillingClient will not be ready and
     * its methods should not be called. This method can be called to check if service is
     * connected and if not, attempt to reconnect it.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                MLog.d(TAG, "Setup finished. Response code: " + billingResponseCode);

                // The runnable runs only when setup returns OK. On any other code it is dropped,
                // not retried.
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // Assigned after the runnable runs, so the runnable still sees the previous code.
                mBillingClientResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag; the next executeServiceRequest starts a new connection.
                mIsServiceConnected = false;
            }
        });
    }

    private void executeServiceRequest(Runnable runnable) {
        // When disconnected, the runnable is handed to startServiceConnection and runs only if
        // that setup returns OK.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            MLog.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        // mPurchases is cleared before the replay, so afterwards it holds only what this query
        // returned.
        MLog.d(TAG, "Query inventory was successful.");
        // Update the UI and purchases inventory with new list of purchases
        mPurchases.clear();
        // Replays the inventory through onPurchasesUpdated. Owned, unacknowledged items are
        // verified again, and the listener gets the fresh list.
        onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
    }

    /**
     * Checks support for subscriptions.
     */
    public boolean areSubscriptionsSupported() {
        // Calls the client directly, not through executeServiceRequest; it is used inside
        // queryPurchases' runnable.
        int responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            MLog.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // queryPurchases returns at once from the library's cache, so both queries run in
                // this runnable.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                MLog.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                        + "ms");
                int purchaseCount = purchasesResult.getPurchasesList() == null ? 0 : purchasesResult.getPurchasesList().size();
                MLog.i(TAG,"Querying purchasesResult code: " + purchasesResult.getResponseCode() + " res: " + purchaseCount);
                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subscriptionResult
                            = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    MLog.i(TAG, "Querying purchases and subscriptions elapsed time: "
                            + (System.currentTimeMillis() - time) + "ms");
                    int subscriptionCount = subscriptionResult.getPurchasesList() == null ? 0 : subscriptionResult.getPurchasesList().size();
                    MLog.i(TAG,"Querying subscriptions result code: "
                            + subscriptionResult.getResponseCode() + " res: " + subscriptionCount);

                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Subscriptions are appended to the in-app result's list, so the combined
                        // list travels under the in-app code. If that code is not OK,
                        // onQueryPurchasesFinished drops subscriptions too.
                        purchasesResult.getPurchasesList().addAll(
                                subscriptionResult.getPurchasesList());
                    } else {
                        MLog.e(TAG,"Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    MLog.i(TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    MLog.w(TAG,"queryPurchases() got an error response code: "
                            + purchasesResult.getResponseCode());
                }
                // Always handed on; errors are filtered in onQueryPurchasesFinished.
                onQueryPurchasesFinished(purchasesResult);
            }
        };

        executeServiceRequest(queryToExecute);
    }

    /**
     * Rebuilds in-app history records as Purchase objects from their JSON and signature. Records
     * that fail to parse are skipped. The rest go through onPurchasesUpdated without clearing
     * mPurchases.
     */
    public void queryPurchasesHistory() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                        new PurchaseHistoryResponseListener() {
                            @Override
                            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList != null)
                                {
                                    List<Purchase> itemsList = new ArrayList<>();
                                    for (PurchaseHistoryRecord purchaseRecord : purchaseHistoryRecordList) {
                                        try {
                                            Purchase pc = new Purchase(purchaseRecord.getOriginalJson(), purchaseRecord.getSignature());
                                            itemsList.add(pc);
                                        } catch (JSONException e) {
                                            MLog.e("Purchase JSONException", e.getMessage());
                                        }
                                    }
                                    onPurchasesUpdated(billingResult, itemsList);
                                }
                            }
                        });
            }
        };

        executeServiceRequest(queryToExecute);
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    private void handlePurchase(Purchase purchase) {
        MLog.d(TAG, "HandlePurchase : Got a purchase: " + purchase);
        // Duplicates are judged by Purchase.equals. Verification below still runs for a purchase
        // already in the list.
        if (!mPurchases.contains(purchase)) {
            mPurchases.add(purchase);
        }
        verifyValidDate(purchase);
    }

    private void verifyValidDate(Purchase purchase) {
        // Pending and unspecified purchases stop here; only PURCHASED ones go on to verification.
        if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;

        MLog.i(TAG, "chaseTime: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(purchase.getPurchaseTime())));
        MLog.i(TAG, "Start deal pay success");
        dealPaySuccess(purchase);
    }

    private void dealPaySuccess(final Purchase purchase) {
        // Acknowledged purchases are skipped, and consuming also acknowledges them, so a consumed
        // purchase seen again is not sent twice.
        if (purchase.isAcknowledged()) {
            MLog.i(TAG, "Purchase was already scheduled to be consumed...");
            return;
        }

        // The developer payload is tried first. When it is empty, the id googleBilling stored
        // under the first sku is used: payload "" and gem_100 → A1 gives A1.
        String orderId = purchase.getDeveloperPayload();
        if (orderId.isEmpty()) {
            orderId = loadOrderId(purchase.getSkus().get(0), "");
        }

        // With no order id the backend check is skipped, and only a log is uploaded.
        if (orderId == null || orderId.isEmpty()) {
            uploadLog(purchase, "Order id do not exist");
            return;
        }

        final String finalOrderId = orderId;
        // The backend gets the purchase's original JSON, its signature and the order id.
        ApiService.notifyGp2(purchase.getOriginalJson(), purchase.getSignature(), orderId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure raises no PAY event; it only uploads a log.
                MLog.e(TAG, "DealPayFailed message: "+e.getMessage());
                uploadLog(purchase, "Deal pay result is not ok");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the exact body "ok" counts as verified; any other body reports a failed
                // PAY event and uploads a log.
                if(response.body().string().equals("ok")) {
                    // Consumes with the sku as purchaseId, so the stored order id is cleared on
                    // success.
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build();
                    consumeAsync(consumeParams, purchase.getSkus().get(0));
                    // The price comes from the shared MFAppInfo.PRODUCT_PRICE string, not the
                    // purchase, and must parse as a double.
                    double price = Double.parseDouble(MFAppInfo.PRODUCT_PRICE);
                    EventInApp.payEvent(getContext(), finalOrderId, purchase, price);
                    MLog.i(TAG,"DealPaySuccess");
                    // notify the game that the purchase succeeded.
                    if (MF.eventListener != null) {
                        // Success carries code 1 and the purchased sku.
                        MF.eventListener.onEvent(MF.PAY, MF.SUCCESS, 1, purchase.getSkus().get(0));
                    }
                }else{
                    if (MF.eventListener != null) {
                        MF.eventListener.onEvent(MF.PAY, MF.FAILED, -1, "Verify order fail:" + purchase.getSkus().get(0));
                    }
                    uploadLog(purchase, "Deal pay result is not ok");
                }
            }
        });
    }

    /**
     * 把订单号作为 developerPayload 写入购买 JSON
     */
    private String addPayload(String originalJson, String orderId) {
        try {
            JSONObject jsonObject = new JSONObject(originalJson);
            jsonObject.put("developerPayload", orderId);
            originalJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return originalJson;
    }

    private void uploadLog(final Purchase purchase, String errMsg) {
        // Reads the stored order id again, so it is empty when none was saved.
        String orderId = loadOrderId(purchase.getSkus().get(0), "");
        ApiService.uploadLog(purchase.getOriginalJson(), purchase.getSignature(), orderId,
                purchase.getPurchaseTime(), errMsg, new ApiCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(retrofit2.Response<BaseResponse> response) {
                        try {
                            // Only message code 10770 leads to a consume. Any other code, or an
                            // exception such as a null body, is only logged.
                            if(response.body().getMessageCode() == 10770){
                                MLog.i(TAG, "Upload log success");
                                // Skips the consume when the purchase is already acknowledged.
                                if (!purchase.isAcknowledged()) {
                                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken()).build();
                                    consumeAsync(consumeParams, purchase.getSkus().get(0));
                                }
                            }
                        }catch (Exception ex){
                            MLog.e(TAG,ex.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(retrofit2.Call call, Throwable throwable) {
                        MLog.e(TAG,throwable.getMessage());
                    }
                });
    }

    private boolean saveOrderId(final String key, final String orderId) {
        // Order ids share the app's default preferences, keyed by sku. apply writes in the
        // background, and the method returns true whenever an editor was obtained.
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(key, orderId);
            editor.apply();
            return true;
        }

        return false;
    }

    private String loadOrderId(final String key, final String defaultValue) {
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        if (mSharedPreferences != null) {
            // Returns defaultValue when the key was never stored.
            return mSharedPreferences.getString(key, defaultValue);
        }

        return defaultValue;
    }
}
