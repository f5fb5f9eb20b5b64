/*
 * Runs a single in-app purchase that removes ads, using a billing client built on the activity's
 * application context. Every billing action goes through connectThen, which either runs the action
 * at once or binds the Play billing service and passes the outcome to a BillingSetupListener.
 * launchPurchaseFlow validates the product, builds the buy request and opens the purchase screen.
 * Purchase updates end in setAdsRemoved, which stores the flag. The helper registers itself as a
 * lifecycle observer when constructed, and onDestroy tears the client down, after which the
 * client's a field holds 3 and later connections are refused.
 */
package com.android.vending;

import analytics.EventLogger;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import billing.AcknowledgeCall;
import billing.AcknowledgeParams;
import billing.AcknowledgeTimeout;
import billing.BillingServiceConnection;
import billing.BuyIntentCall;
import billing.PurchaseReceiver;
import billing.PurchaseUpdateListener;
import billing.QueryTimeout;
import billing.ServiceCall;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams;
import com.android.billingclient.api.BillingFlowParams.SubscriptionUpdateParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.f_2;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzm;
import com.google.android.gms.internal.play_billing.zzu;
import com.google.android.gms.internal.play_billing.zzz;

import common.Utils;

import compat.ReceiverCompat;

import events.AppEventBus;

import functions.Function0;

import internal.Intrinsics;
import internal.Lambda;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lang.Unit;

import purchase.AcknowledgeListener;
import purchase.AdsRemovedEvent;
import purchase.PurchasePreferences;
import purchase.PurchasesQueryListener;

import support.BillingSupport;

import ui.BaseActivity;

import util.ToastHelper;

public final class BillingHelper implements PurchaseUpdateListener, LifecycleObserver {
    public final BaseActivity activity;
    public final a_2 billingClient;
    /**
     * Checked against each updated purchase's product list in onPurchasesUpdated; only purchases
     * that contain this id change the ads flag.
     */
    public final String productId = "android.remove_ads";
    public ProductDetails productDetails;

    /**
     * Appends a suffix of the form "(code: 3 msg)" to the generic error string; for a null result
     * both parts print as "null", giving "(code: null null)".
     */
    public final void showBillingError(BillingResult billingResult) {
        StringBuilder details = new StringBuilder("(code: ");
        details.append(billingResult != null ? Integer.valueOf(billingResult.a) : null);
        details.append(' ');
        details.append(billingResult != null ? billingResult.b : null);
        details.append(')');
        // The 0 and false arguments are passed straight to ToastHelper unchanged.
        ToastHelper.show(this.activity.getString(com.draroza.screenshot.R.string.error_unknown) + " " + details.toString(), 0, false);
    }

    /**
     * When a is 2 the callback runs at once and showErrors has no effect. Every other path reports
     * to the BillingSetupListener, which runs the callback only for result code 0.
     */
    public final void connectThen(boolean showErrors, Function0<Unit> onConnected) {
        if (this.billingClient.a == 2) {
            onConnected.invoke();
            return;
        }
        a_2 client = this.billingClient;
        BillingSetupListener listener = new BillingSetupListener(onConnected, showErrors, this);
        // client.g() being true short-circuits the bind: the listener gets f_2.i without a new
        // connection.
        if (client.g()) {
            zzb.zzi("BillingClient", "Service connection is valid. No need to re-initialize.");
            client.f.logSuccess(Utils.successLog(6));
            listener.onBillingSetupFinished(f_2.i);
        } else {
            // Failure reason for the log. It keeps 1 if the resolved entry has no serviceInfo and
            // becomes 39, 40 or 41 for a refused bind, a wrong package and no service found.
            int reason = 1;
            // A value of 1 is set just below while binding, so a second call made during that
            // window lands here and gets f_2.d instead of binding twice.
            if (client.a == 1) {
                zzb.zzj("BillingClient", "Client is already in the process of connecting to billing service.");
                BillingResult result = f_2.d;
                client.f.logFailure(Utils.failureLog(37, 6, result));
                listener.onBillingSetupFinished(result);
            } else if (client.a == 3) {
                zzb.zzj("BillingClient",
                        "Client was already closed and can't be reused. Please create another instance.");
                BillingResult result = f_2.j;
                client.f.logFailure(Utils.failureLog(38, 6, result));
                listener.onBillingSetupFinished(result);
            } else {
                // Marked before registering and binding so that overlapping calls take the branch
                // above.
                client.a = 1;
                BillingSupport support = client.d;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
                PurchaseReceiver receiver = (PurchaseReceiver) support.receiver;
                Context context = (Context) support.context;
                // The registered flag keeps reconnects from registering the same receiver twice
                // for the purchase-update and alternative-billing actions.
                if (!receiver.registered) {
                    // On API 33 and up the registration goes through ReceiverCompat; older
                    // versions call Context.registerReceiver directly.
                    if (Build.VERSION.SDK_INT >= 33) {
                        ReceiverCompat.registerReceiver(context, (PurchaseReceiver) receiver.owner.receiver, filter);
                    } else {
                        context.registerReceiver((PurchaseReceiver) receiver.owner.receiver, filter);
                    }
                    receiver.registered = true;
                }
                zzb.zzi("BillingClient", "Starting in-app billing setup.");
                // The listener is handed to the connection. When binding succeeds this method
                // returns without calling the listener itself, so the setup result has to arrive
                // from the connection.
                client.h = new BillingServiceConnection(client, listener);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                // Only the first resolved service is considered, and it is used only if it belongs
                // to com.android.vending and has a class name.
                List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
                if (services != null && !services.isEmpty()) {
                    ServiceInfo serviceInfo = services.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String name = serviceInfo.name;
                        if ("com.android.vending".equals(packageName) && name != null) {
                            ComponentName component = new ComponentName(packageName, name);
                            Intent bindIntent = new Intent(intent);
                            bindIntent.setComponent(component);
                            bindIntent.putExtra("playBillingLibraryVersion", client.b);
                            // Flag 1 is Context.BIND_AUTO_CREATE.
                            if (client.e.bindService(bindIntent, client.h, 1)) {
                                zzb.zzi("BillingClient", "Service was bonded successfully.");
                                return;
                            }
                            zzb.zzj("BillingClient", "Connection to Billing service is blocked.");
                            reason = 39;
                        } else {
                            zzb.zzj("BillingClient", "The device doesn't have valid Play Store.");
                            reason = 40;
                        }
                    }
                } else {
                    reason = 41;
                }
                // Reached by every failed bind path. Resetting a to 0 lets a later connectThen try
                // again instead of hitting the in-progress branch.
                client.a = 0;
                zzb.zzi("BillingClient", "Billing service unavailable on device.");
                BillingResult result = f_2.c;
                client.f.logFailure(Utils.failureLog(reason, 6, result));
                listener.onBillingSetupFinished(result);
            }
        }
    }

    /**
     * A null argument returns without any message. Otherwise the product and the token from
     * details.a() go into a one-item parameter list.
     */
    public final void launchPurchaseFlow(ProductDetails details) {
        if (details == null) {
            return;
        }
        ProductDetailsParams.Builder paramsBuilder = new ProductDetailsParams.Builder();
        paramsBuilder.a = details;
        if (details.a() != null) {
            paramsBuilder.b = details.a().a;
        }
        zzm.zzc(paramsBuilder.a, "ProductDetails is required for constructing ProductDetailsParams.");
        zzm.zzc(paramsBuilder.b, "offerToken is required for constructing ProductDetailsParams.");
        List singletonList = Utils.listOf(new ProductDetailsParams(paramsBuilder));
        ArrayList paramsList = new ArrayList(singletonList);
        boolean hasProducts = !paramsList.isEmpty();
        if (!hasProducts) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        ProductDetailsParams firstParams = (ProductDetailsParams) paramsList.get(0);
        int index = 0;
        // Every product must share the first product's type unless its type is "play_pass_subs".
        // Index 0 always passes.
        while (index < paramsList.size()) {
            ProductDetailsParams params = (ProductDetailsParams) paramsList.get(index);
            if (params == null) {
                throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
            } else if (index == 0 || params.a.d.equals(firstParams.a.d) || params.a.d.equals("play_pass_subs")) {
                index++;
            } else {
                throw new IllegalArgumentException("All products should have same ProductType.");
            }
        }
        // packageName comes from optString, so a missing key gives an empty string. The names must
        // still match unless either product is "play_pass_subs".
        String packageName = firstParams.a.b.optString("packageName");
        Iterator it = paramsList.iterator();
        while (it.hasNext()) {
            ProductDetailsParams params = (ProductDetailsParams) it.next();
            if (!firstParams.a.d.equals("play_pass_subs") && !params.a.d.equals("play_pass_subs") && !packageName.equals(params.a.b.optString("packageName"))) {
                throw new IllegalArgumentException("All products must have the same package name.");
            }
        }
        BillingFlowParams flowParams = new BillingFlowParams();
        // True only when the first product's JSON has a non-empty packageName. Example:
        // packageName "x" makes it true, which later counts as an extra parameter and requires
        // client.k.
        flowParams.a = hasProducts && !((ProductDetailsParams) paramsList.get(0)).a.b.optString("packageName").isEmpty();
        flowParams.b = null;
        flowParams.c = null;
        boolean hasOldPurchase = (TextUtils.isEmpty(null) && TextUtils.isEmpty(null)) ? false : true;
        boolean hasExternalTransactionId = true ^ TextUtils.isEmpty(null);
        if (hasOldPurchase && hasExternalTransactionId) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
        // No subscription replacement is requested. The token and id are null and both modes are
        // 0, so none of the matching bundle keys are written later.
        SubscriptionUpdateParams updateParams = new SubscriptionUpdateParams();
        updateParams.a = null;
        updateParams.c = 0;
        updateParams.d = 0;
        updateParams.b = null;
        flowParams.d = updateParams;
        flowParams.f = new ArrayList();
        flowParams.g = false;
        flowParams.e = zzu.zzj(paramsList);
        a_2 client = this.billingClient;
        Activity activity = this.activity;
        BillingResult result;
        // Each failure stores its result and leaves the block early.
        launch:
        {
            // Each check below records a failure reason in the log (2, 9, 18, 19, 20) and passes
            // the same result to client.i before leaving the block.
            if (!client.g()) {
                result = f_2.j;
                client.f.logFailure(Utils.failureLog(2, 2, result));
                client.i(result);
                break launch;
            }
            ArrayList skuList = new ArrayList();
            skuList.addAll(flowParams.f);
            List productParams = flowParams.e;
            SkuDetails skuDetails = (SkuDetails) zzz.zza(skuList, null);
            ProductDetailsParams selectedParams = (ProductDetailsParams) zzz.zza(productParams, null);
            if (skuDetails != null) {
                throw null;
            }
            String sku = selectedParams.a.c;
            String skuType = selectedParams.a.d;
            // A "subs" product needs client.i to be true.
            if (skuType.equals("subs") && !client.i) {
                zzb.zzj("BillingClient", "Current client doesn't support subscriptions.");
                result = f_2.l;
                client.f.logFailure(Utils.failureLog(9, 2, result));
                client.i(result);
                break launch;
            }
            SubscriptionUpdateParams currentUpdate = flowParams.d;
            // True as soon as any flow option is set. With the fields cleared above, only
            // flowParams.a, taken from the product's packageName, can make it true.
            boolean needsExtraParams = !(flowParams.b == null && flowParams.c == null && currentUpdate.b == null
                    && currentUpdate.c == 0 && currentUpdate.d == 0 && !flowParams.a && !flowParams.g);
            if (needsExtraParams && !client.k) {
                zzb.zzj("BillingClient", "Current client doesn't support extra params for buy intent.");
                result = f_2.f;
                client.f.logFailure(Utils.failureLog(18, 2, result));
                client.i(result);
                break launch;
            }
            if (skuList.size() > 1 && !client.o) {
                zzb.zzj("BillingClient", "Current client doesn't support multi-item purchases.");
                result = f_2.m;
                client.f.logFailure(Utils.failureLog(19, 2, result));
                client.i(result);
                break launch;
            }
            if (!productParams.isEmpty() && !client.p) {
                zzb.zzj("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                result = f_2.o;
                client.f.logFailure(Utils.failureLog(20, 2, result));
                client.i(result);
                break launch;
            }
            Future future;
            // With client.k the request carries a full extras bundle. Otherwise a ServiceCall with
            // mode 0 sends only the sku and its type.
            if (client.k) {
                boolean pendingPurchases = client.l;
                boolean alternativeBilling = client.s;
                String libraryVersion = client.b;
                Bundle bundle = new Bundle();
                bundle.putString("playBillingLibraryVersion", libraryVersion);
                SubscriptionUpdateParams update = flowParams.d;
                int replacementMode = update.d;
                // A non-zero replacement mode takes precedence over the proration mode under the
                // same "prorationMode" key. Both are 0 here, so the key is left out.
                if (replacementMode != 0) {
                    bundle.putInt("prorationMode", replacementMode);
                } else {
                    int prorationMode = update.c;
                    if (prorationMode != 0) {
                        bundle.putInt("prorationMode", prorationMode);
                    }
                }
                if (!TextUtils.isEmpty(flowParams.b)) {
                    bundle.putString("accountId", flowParams.b);
                }
                if (!TextUtils.isEmpty(flowParams.c)) {
                    bundle.putString("obfuscatedProfileId", flowParams.c);
                }
                if (flowParams.g) {
                    bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                }
                if (!TextUtils.isEmpty(null)) {
                    bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                }
                if (!TextUtils.isEmpty(flowParams.d.a)) {
                    bundle.putString("oldSkuPurchaseToken", flowParams.d.a);
                }
                if (!TextUtils.isEmpty(null)) {
                    bundle.putString("oldSkuPurchaseId", null);
                }
                if (!TextUtils.isEmpty(flowParams.d.b)) {
                    bundle.putString("originalExternalTransactionId", flowParams.d.b);
                }
                if (!TextUtils.isEmpty(null)) {
                    bundle.putString("paymentsPurchaseParams", null);
                }
                if (pendingPurchases) {
                    bundle.putBoolean("enablePendingPurchases", true);
                }
                if (alternativeBilling) {
                    bundle.putBoolean("enableAlternativeBilling", true);
                }
                if (!skuList.isEmpty()) {
                    ArrayList<String> skuDetailsTokens = new ArrayList<>();
                    new ArrayList<>();
                    new ArrayList<>();
                    new ArrayList<>();
                    new ArrayList<>();
                    Iterator iterator = skuList.iterator();
                    if (iterator.hasNext()) {
                        ((SkuDetails) iterator.next()).getClass();
                        throw null;
                    }
                    if (!skuDetailsTokens.isEmpty()) {
                        bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                    }
                    if (skuList.size() > 1) {
                        ArrayList<String> additionalSkus = new ArrayList<>(skuList.size() - 1);
                        ArrayList<String> additionalSkuTypes = new ArrayList<>(skuList.size() - 1);
                        if (1 < skuList.size()) {
                            ((SkuDetails) skuList.get(1)).getClass();
                            throw null;
                        }
                        bundle.putStringArrayList("additionalSkus", additionalSkus);
                        bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                    }
                } else {
                    // The first product is passed separately as sku, so only later products go
                    // into the additional lists. Example: three products give additionalSkus with
                    // two entries, for indexes 1 and 2.
                    ArrayList<String> additionalSkus = new ArrayList<>(productParams.size() - 1);
                    ArrayList<String> additionalSkuTypes = new ArrayList<>(productParams.size() - 1);
                    ArrayList<String> skuDetailsTokens = new ArrayList<>();
                    ArrayList<String> offerIdTokens = new ArrayList<>();
                    ArrayList<String> serializedDocIds = new ArrayList<>();
                    for (int i = 0; i < productParams.size(); i++) {
                        ProductDetailsParams params = (ProductDetailsParams) productParams.get(i);
                        ProductDetails product = params.a;
                        if (!product.f.isEmpty()) {
                            skuDetailsTokens.add(product.f);
                        }
                        // Offer tokens are added for every product, so this list always matches
                        // productParams in size and order.
                        offerIdTokens.add(params.b);
                        if (!TextUtils.isEmpty(product.g)) {
                            serializedDocIds.add(product.g);
                        }
                        if (i > 0) {
                            additionalSkus.add(((ProductDetailsParams) productParams.get(i)).a.c);
                            additionalSkuTypes.add(((ProductDetailsParams) productParams.get(i)).a.d);
                        }
                    }
                    bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                    if (!skuDetailsTokens.isEmpty()) {
                        bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                    }
                    if (!serializedDocIds.isEmpty()) {
                        bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                    }
                    if (!additionalSkus.isEmpty()) {
                        bundle.putStringArrayList("additionalSkus", additionalSkus);
                        bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                    }
                }
                // The product path always writes SKU_OFFER_ID_TOKEN_LIST, so buying with
                // ProductDetails also needs client.m, otherwise the result is f_2.n with reason
                // 21.
                if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.m) {
                    result = f_2.n;
                    client.f.logFailure(Utils.failureLog(21, 2, result));
                    client.i(result);
                    break launch;
                }
                if (skuDetails != null) {
                    throw null;
                }
                boolean hasSkuPackage;
                // The package name from the product JSON also decides below whether the version 15
                // request can be used.
                if (!TextUtils.isEmpty(selectedParams.a.b.optString("packageName"))) {
                    bundle.putString("skuPackageName", selectedParams.a.b.optString("packageName"));
                    hasSkuPackage = true;
                } else {
                    hasSkuPackage = false;
                }
                if (!TextUtils.isEmpty(null)) {
                    bundle.putString("accountName", null);
                }
                // A PROXY_PACKAGE extra on the activity's launch intent is forwarded with that
                // package's version name, or "package not found" when the package manager cannot
                // find it.
                Intent intent = activity.getIntent();
                if (intent == null) {
                    zzb.zzj("BillingClient", "Activity's intent is null.");
                } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                    String stringExtra = intent.getStringExtra("PROXY_PACKAGE");
                    bundle.putString("proxyPackage", stringExtra);
                    try {
                        bundle.putString("proxyPackageVersion", client.e.getPackageManager().getPackageInfo(stringExtra, 0).versionName);
                    } catch (PackageManager.NameNotFoundException unused) {
                        bundle.putString("proxyPackageVersion", "package not found");
                    }
                }
                // Version 17 when client.p is set and products were given, otherwise 15 when
                // client.n is set and a package name was sent, otherwise 9 when client.l is set,
                // otherwise 6. Example: p true with one product gives 17.
                int apiVersion = client.p && !productParams.isEmpty() ? 17 : client.n && hasSkuPackage ? 15 : client.l ? 9 : 6;
                BuyIntentCall call = new BuyIntentCall(client, apiVersion, sku, skuType, flowParams, bundle);
                Handler handler = client.c;
                future = client.l(call, 5000L, null, handler);
            } else {
                future = client.l(new ServiceCall(client, sku, skuType, 0), 5000L, null, client.c);
            }
            try {
                // Waits at most 5000 ms. A timeout or cancellation gives f_2.k (reason 4), and any
                // other exception gives f_2.j (reason 5).
                Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                int responseCode = zzb.zzb(response, "BillingClient");
                String debugMessage = zzb.zzf(response, "BillingClient");
                // A non-zero code from the service becomes a new result carrying that code and the
                // service's debug message, logged with reason 3.
                if (responseCode != 0) {
                    zzb.zzj("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                    BillingResult errorResult = new BillingResult();
                    errorResult.a = responseCode;
                    errorResult.b = debugMessage;
                    client.f.logFailure(Utils.failureLog(3, 2, errorResult));
                    client.i(errorResult);
                    result = errorResult;
                    break launch;
                }
                // On success the buy PendingIntent is handed to ProxyBillingActivity and the
                // result is f_2.i. The purchase itself is not reported here.
                Intent buyIntent = new Intent(activity, ProxyBillingActivity.class);
                buyIntent.putExtra("BUY_INTENT", (PendingIntent) response.getParcelable("BUY_INTENT"));
                activity.startActivity(buyIntent);
            } catch (TimeoutException | CancellationException e2) {
                zzb.zzk("BillingClient", "Time out while launching billing flow. Try to reconnect", e2);
                result = f_2.k;
                client.f.logFailure(Utils.failureLog(4, 2, result));
                client.i(result);
                break launch;
            } catch (Exception e3) {
                zzb.zzk("BillingClient", "Exception while launching billing flow. Try to reconnect", e3);
                result = f_2.j;
                client.f.logFailure(Utils.failureLog(5, 2, result));
                client.i(result);
                break launch;
            }
            result = f_2.i;
        }
        Intrinsics.checkNotNullExpressionValue(result, "billingClient.launchBill\u2026ivity, billingFlowParams)");
        int responseCode = result.a;
        // Code 0 needs nothing more here. Code 7 refreshes purchases with a silent query instead
        // of showing an error, and any other code shows the error toast.
        if (responseCode != 0) {
            if (responseCode == 7) {
                queryPurchases(true);
                return;
            }
            showBillingError(result);
        }
    }

    /**
     * Acts only when a is 2; in any other state the client is left as it is.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onDestroy() {
        if (this.billingClient.a == 2) {
            a_2 client = this.billingClient;
            client.f.logSuccess(Utils.successLog(12));
            try {
                try {
                    client.d.unregisterReceiver();
                    if (client.h != null) {
                        BillingServiceConnection connection = client.h;
                        // The listener is cleared and the connection is marked disconnected under
                        // the connection's lock, so a late callback finds no listener to notify.
                        synchronized (connection.lock) {
                            connection.listener = null;
                            connection.disconnected = true;
                        }
                    }
                    // Unbinding happens only if both the connection and client.g exist. The
                    // connection reference is cleared afterwards so the unbind cannot run twice.
                    if (client.h != null && client.g != null) {
                        zzb.zzi("BillingClient", "Unbinding from service.");
                        client.e.unbindService(client.h);
                        client.h = null;
                    }
                    client.g = null;
                    ExecutorService executorService = client.t;
                    if (executorService != null) {
                        executorService.shutdownNow();
                        client.t = null;
                    }
                } catch (Exception e2) {
                    zzb.zzk("BillingClient", "There was an exception while ending connection!", e2);
                }
            } finally {
                // In the finally block so that the closed state 3 is set even if teardown throws,
                // which makes connectThen refuse any reuse.
                client.a = 3;
            }
        }
    }

    /**
     * Code 7 triggers a silent re-query. Code 0 with a non-null list updates the ads flag for
     * matching purchases. Other codes and a null list are ignored.
     */
    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        int responseCode = billingResult.a;
        if (responseCode == 7) {
            queryPurchases(true);
        } else if (responseCode == 0) {
            if (list != null) {
                for (Purchase purchase : list) {
                    if (purchase.a().contains(this.productId)) {
                        // A missing purchaseState reads as 1. Any state other than 4 counts as
                        // purchased. Example: state 1 acknowledges, logs and sets the flag to
                        // true, while state 4 sets it to false.
                        boolean purchased = purchase.c.optInt("purchaseState", 1) != 4;
                        if (purchased) {
                            acknowledgePurchase(purchase);
                            EventLogger.logEvent(this.activity, "inapp_purchase_done");
                        }
                        setAdsRemoved(purchased);
                    }
                }
            }
        }
    }

    /**
     * Connects with error toasts turned off and then runs the query. The silent flag is passed on
     * to PurchasesQueryListener.
     */
    public final void queryPurchases(boolean silent) {
        EventLogger.logEvent(this.activity, "inapp_purchase_check");
        connectThen(false, new QueryPurchasesAction(silent));
    }

    /**
     * The stored flag is written on every call, but AdsRemovedEvent is posted only when ads become
     * removed. Clearing the flag posts nothing.
     */
    public static void setAdsRemoved(boolean removed) {
        PurchasePreferences.INSTANCE.setAdsRemoved(removed);
        if (removed) {
            AppEventBus.INSTANCE.post(new AdsRemovedEvent());
        }
    }

    /**
     * Rejects a null application context. The client keeps only the application context with this
     * helper as its update listener, and adding the lifecycle observer is what makes onDestroy
     * run.
     */
    public BillingHelper(BaseActivity baseActivity) {
        Intrinsics.checkNotNullParameter(baseActivity, "activity");
        this.activity = baseActivity;
        Context applicationContext = baseActivity.getApplicationContext();
        if (applicationContext == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        this.billingClient = new a_2(applicationContext, this);
        baseActivity.mLifecycleRegistry.addObserver(this);
    }

    /**
     * Runs after connectThen succeeds and queries "inapp" purchases with a 30000 ms limit and a
     * QueryTimeout fallback. Every early failure calls the listener with zzu.zzk() as the purchase
     * list.
     */
    private final class QueryPurchasesAction extends Lambda implements Function0<Unit> {
        private final boolean silent;

        QueryPurchasesAction(boolean silent) {
            super(0);
            this.silent = silent;
        }

        @Override
        public final Unit invoke() {
            BillingHelper helper = BillingHelper.this;
            a_2 client = helper.billingClient;
            PurchasesQueryListener listener = new PurchasesQueryListener(helper, this.silent);
            if (!client.g()) {
                BillingResult result = f_2.j;
                client.f.logFailure(Utils.failureLog(2, 9, result));
                listener.onPurchasesResponse(result, zzu.zzk());
            } else if (TextUtils.isEmpty("inapp")) {
                zzb.zzj("BillingClient", "Please provide a valid product type.");
                BillingResult result = f_2.e;
                client.f.logFailure(Utils.failureLog(50, 9, result));
                listener.onPurchasesResponse(result, zzu.zzk());
            } else if (client.l(new ServiceCall(client, "inapp", listener, 1), 30000L, new QueryTimeout(client, listener, 0), client.h()) == null) {
                BillingResult result = client.j();
                client.f.logFailure(Utils.failureLog(25, 9, result));
                listener.onPurchasesResponse(result, zzu.zzk());
            }
            return Unit.INSTANCE;
        }
    }

    /**
     * A missing "acknowledged" key reads as true, so only purchases that explicitly carry false
     * are acknowledged. A null token throws IllegalArgumentException.
     */
    public final void acknowledgePurchase(Purchase purchase) {
        if (!purchase.c.optBoolean("acknowledged", true)) {
            String token = purchase.b();
            if (token != null) {
                AcknowledgeParams params = new AcknowledgeParams();
                params.purchaseToken = token;
                a_2 client = this.billingClient;
                AcknowledgeListener listener = new AcknowledgeListener(0);
                if (!client.g()) {
                    BillingResult result = f_2.j;
                    client.f.logFailure(Utils.failureLog(2, 3, result));
                    AcknowledgeListener.onAcknowledged(result);
                } else if (TextUtils.isEmpty(params.purchaseToken)) {
                    zzb.zzj("BillingClient", "Please provide a valid purchase token.");
                    BillingResult result = f_2.g;
                    client.f.logFailure(Utils.failureLog(26, 3, result));
                    AcknowledgeListener.onAcknowledged(result);
                } else if (!client.l) {
                    BillingResult result = f_2.b;
                    client.f.logFailure(Utils.failureLog(27, 3, result));
                    AcknowledgeListener.onAcknowledged(result);
                } else if (client.l(new AcknowledgeCall(client, params, listener, 2), 30000L, new AcknowledgeTimeout(client, listener, 1), client.h()) == null) {
                    BillingResult result = client.j();
                    client.f.logFailure(Utils.failureLog(25, 3, result));
                    AcknowledgeListener.onAcknowledged(result);
                }
            } else {
                throw new IllegalArgumentException("Purchase token must be set");
            }
        }
    }
}
