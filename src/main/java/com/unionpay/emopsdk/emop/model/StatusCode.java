/*
 * Outcome codes shared by the result models. Through ValueHolder.getValue each constant exposes
 * its lowercase string, for example OK gives "ok".
 */
package com.unionpay.emopsdk.emop.model;

import com.unionpay.emopsdk.emop.json.ValueHolder;

public enum StatusCode implements ValueHolder {

	OK("ok"),
	FAILED("failed"),
	CANCELED("canceled")
	;
	
	public final String value;
	
	private StatusCode(String value) {
		this.value = value;
	}
	
	@Override
	public Object getValue() {
		return value;
	}

}
