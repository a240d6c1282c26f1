/*
 * Holds one entry of a red envelope list: a consume time as a long, an amount kept as text, the
 * consumer's name and head, and two flags, all reached through set_/get_ accessors.
 */
package com.dratetix.gaixuntong.im.bean;

//抢到红包列表的 bean  
public class GetRedEnvelopeListItem {  
	private long consumeTime;  
	private String amount;  
	private String consumeUserName;  
	private String consumeUserHead;  
	/**
	 * Both flags are false until set.
	 */
	private boolean isConsume;  
	private boolean isLucky;  


	public void set_consumeTime(long consumetime){  
		this.consumeTime = consumetime;  
	}  
	public long get_consumeTime(){  
		return this.consumeTime;  
	}  

	public void set_amount(String amount){  
		this.amount = amount;  
	}  
	public String get_amount(){  
		return this.amount;  
	} 
	/**
	 * Float.valueOf parses the stored text on every call, so "1.25" gives 1.25f. A null amount
	 * throws NullPointerException, and non-numeric text throws NumberFormatException.
	 */
	public float get_amount_float(){  
		float f = Float.valueOf(this.amount);
		return f;  
	} 
	public void set_consumeUserName(String consumeUserName){  
		this.consumeUserName = consumeUserName;  
	}  
	public String get_consumeUserName(){  
		return this.consumeUserName;  
	} 
	public void set_consumeUserHead(String consumeUserHead){  
		this.consumeUserHead = consumeUserHead;  
	}  
	public String get_consumeUserHead(){  
		return this.consumeUserHead;  
	}  

	public void set_isConsume(boolean isConsume){  
		this.isConsume = isConsume;  
	}  
	public boolean get_isConsume(){  
		return this.isConsume;  
	} 
	public void set_isLucky(boolean isLucky){  
		this.isLucky = isLucky;  
	}  
	public boolean get_isLucky(){  
		return this.isLucky;  
	}  
}
