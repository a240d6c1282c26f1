/*
 * Plain holder for a wallet's money balance and discountIntegral value; both are boxed Doubles, so
 * either reads back null until set.
 */
package com.dratetix.gaixuntong.im.bean;

public class WalletBean {
    private Double money;
    private Double discountIntegral;

    public WalletBean() {
        super();
    }

    public Double getDiscountIntegral() {
        return discountIntegral;
    }

    public void setDiscountIntegral(Double discountIntegral) {
        this.discountIntegral = discountIntegral;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }
}
