/*
 * Request options and result for the identity safety check that EmopPlatformApi.identitySafeCheck
 * runs. Both nested types are Serializable and map each field to a JSON key with @JsonKey.
 */
package com.unionpay.emopsdk.emop.model;

import com.unionpay.emopsdk.emop.json.JsonKey;

import java.io.Serializable;
import java.util.HashMap;

public class IdentitySafeCheck {
	/**
	 * 回调
	 */
	public static class Result implements Serializable {

		private static final long serialVersionUID = 8741113328742113959L;

		@JsonKey("status")
		public StatusCode status;
		
		@JsonKey("extras")
		public HashMap<String,Object> extras;
		
	}

	/**
	 * Input given by the caller: bizType and bizId name the business operation, and extras carries
	 * any other key/value pairs.
	 */
	public static class Options implements Serializable {

		private static final long serialVersionUID = 2100519055446934253L;

		@JsonKey("bizType")
		public String bizType;
		
		@JsonKey("bizId")
		public String bizId;
		
		@JsonKey("extras")
		public HashMap<String,Object> extras;
	}
}
