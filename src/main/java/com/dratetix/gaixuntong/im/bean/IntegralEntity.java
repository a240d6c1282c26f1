/*
 * Holds four double values: consume, discount and freeze integrals plus a money value, each 0.0
 * until its setter runs.
 */
package com.dratetix.gaixuntong.im.bean;

public class IntegralEntity {
	/**
	 * Package-private, so same-package code can read these directly.
	 */
	double consumIntegral;
	double discountIntegral;
	double freezeIntegral;
	double money;
	public double getDiscountIntegral() {
		return discountIntegral;
	}
	public void setDiscountIntegral(double dis) {
		this.discountIntegral = dis;
	}
	public double getFreezeIntegral() {
		return freezeIntegral;
	}
	public void setFreezeIntegral(double free) {
		this.freezeIntegral = free;
	}
	public double getMoney() {
		return money;
	}
	public void setMoney(double mon) {
		this.money = mon;
	}
	public double getConsumIntegral() {
		return consumIntegral;
	}
	public void setConsumIntegral(double Cons) {
		this.consumIntegral = Cons;
	}
	
}
