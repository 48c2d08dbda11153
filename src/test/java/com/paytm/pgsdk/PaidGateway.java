package com.paytm.pgsdk;

/** Test only: switches the Paytm stand-in between its unpaid answer (the default) and a paid one. */
public final class PaidGateway {

    private PaidGateway() {
    }

    public static void answerPaid(boolean paid) {
        PaytmPGService.transactionStatus = paid ? "TXN_SUCCESS" : "TXN_FAILURE";
    }
}
