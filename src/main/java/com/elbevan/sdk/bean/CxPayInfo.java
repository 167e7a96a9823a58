/*
 * Order data handed back to the game with a payment result: the amount, the game's and the
 * platform's order ids, the pay method and the paying user. Setters store values as given, with no
 * checks.
 */
package com.elbevan.sdk.bean;

import com.elbevan.sdk.pay.CxPayManager;

/**
 * 支付订单信息，随支付结果返回给游戏
 */
public class CxPayInfo {

	/** 金额 */
	private int money;
	/** 游戏订单号 */
	private String orderId;
	/** 平台订单号 */
	private String platformOrderId;
	/** 支付方式 */
	private CxPayManager.PayType type;
	/** 用户ID */
	private String uid;
	/** 账号 */
	private String account;

	/**
	 * The amount carries no unit or range check here; it is returned exactly as set.
	 */
	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPlatformOrderId() {
		return platformOrderId;
	}

	public void setPlatformOrderId(String platformOrderId) {
		this.platformOrderId = platformOrderId;
	}

	public CxPayManager.PayType getType() {
		return type;
	}

	public void setType(CxPayManager.PayType type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
