/*
 * Serializable model of the environment values that EmopPlatformApi.getEnvironments resolves with.
 * Each field is bound through @JsonKey to the JSON key of the same name.
 */
package com.unionpay.emopsdk.emop.model;

import com.unionpay.emopsdk.emop.json.JsonKey;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 环境变量
 */
public class Environments implements Serializable {
	
	@JsonKey("userAuthSign")
	private String userAuthSign;
	
	/**
	 * Free-form extra values. This stays null until setExtras is called.
	 */
	@JsonKey("extras")
	private HashMap<String,Object> extras;
	

	public HashMap<String, Object> getExtras() {
		return extras;
	}

	public String getUserAuthSign() {
		return userAuthSign;
	}

	public void setExtras(HashMap<String, Object> extras) {
		this.extras = extras;
	}

	public void setUserAuthSign(String userAuthSign) {
		this.userAuthSign = userAuthSign;
	}
}
