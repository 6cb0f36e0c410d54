/*
 * Request and response models for the cross-app authorization call EmopPlatformApi.oauth. Options
 * describes the requesting app and the scope it asks for. Result returns a StatusCode together
 * with the authorization info string. Every field is bound to a JSON key with @JsonKey.
 */
package com.unionpay.emopsdk.emop.model;

import com.unionpay.emopsdk.emop.json.JsonKey;

import java.io.Serializable;

public class OAuth {

	public static class Options implements Serializable {

		private static final long serialVersionUID = 5511889472803859050L;

		/**
		 * 请求授权范围
		 */
		@JsonKey("scope")
		public String scope;

		/**
		 * 请求授权方的AppId
		 */
		@JsonKey("appId")
		public String appId;

		/**
		 * 请求授权方的应用名称
		 */
		@JsonKey("appName")
		public String appName;
		
		/**
		 * 请求授权方的应用iconUrl
		 */
		@JsonKey("iconUrl")
		public String iconUrl;
		
		
		@JsonKey("requestId") 
		public String requestId;
	}
	
	public static class Result implements Serializable{
		
		private static final long serialVersionUID = 6269379220542527481L;

		/**
		 * 该次授权请求的结果
		 */
		@JsonKey("status")
		public StatusCode status;
		
		
		/**
		 * 该次授权请求的授权信息
		 */
		@JsonKey("authInfo")
		public String authInfo;
	}
}
