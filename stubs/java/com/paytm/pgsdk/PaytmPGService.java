/*
 * Stand-in for the Paytm payment gateway SDK, which no registry serves. It takes no money: every
 * transaction answers unpaid (STATUS TXN_FAILURE) for the order it was given. Only test code, in
 * this package among the tests, may switch it to paid.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

    static String transactionStatus = "TXN_FAILURE";

    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order, Object clientCertificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        response.putString("STATUS", transactionStatus);
        response.putString("RESPMSG", "TXN_SUCCESS".equals(transactionStatus) ? "Txn Success" : "Payment not received");
        response.putString("MID", order.get("MID"));
        response.putString("ORDERID", order.get("ORDER_ID"));
        response.putString("TXNAMOUNT", order.get("TXN_AMOUNT"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
