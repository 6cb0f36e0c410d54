// Stand-in for the payment wallet SDK: the sign-in parameters for opening the wallet.
package com.pingan.yqpay;

public class YQPParamsBean {
    public final String ticket;
    public final String certNO;
    public final String platformId;

    public YQPParamsBean(String ticket, String certNO, String platformId) {
        this.ticket = ticket;
        this.certNO = certNO;
        this.platformId = platformId;
    }
}
