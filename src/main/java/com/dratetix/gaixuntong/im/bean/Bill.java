/*
 * Holds one bill row: a date and an amount as longs, a sign flag that defaults to plus, a
 * transaction type and an intro text.
 */
package com.dratetix.gaixuntong.im.bean;

public class Bill {
	private long date;
	private long amount;
	private boolean plusMinus = true;
	
	private int transactionType;
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public long getAmount() {
		return amount;
	}
	public void setAmount(long amount) {
		this.amount = amount;
	}
	/** amount is in cents; the bill row shows it in yuan, signed. */
	public String getYuan() {
		// BigDecimal.valueOf(amount, 2) moves the decimal point two places, so 12345 with
		// plusMinus false gives "-123.45". The prefix comes only from plusMinus.
		return (plusMinus ? "+" : "-") + java.math.BigDecimal.valueOf(amount, 2).toPlainString();
	}
	public boolean isPlusMinus() {
		return plusMinus;
	}
	public void setPlusMinus(boolean plusMinus) {
		this.plusMinus = plusMinus;
	}
	public int getTransactionType() {
		return transactionType;
	}
	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}
	
	private String transactionIntro;
	public String getTransactionIntro() {
		return transactionIntro;
	}
	public void setTransactionIntro(String iString) {
		this.transactionIntro = iString;
	}
}
