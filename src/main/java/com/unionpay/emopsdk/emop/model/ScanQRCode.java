/*
 * Result of a QR code scan: a StatusCode plus the scanned text in qrCode, both bound to JSON keys.
 */
package com.unionpay.emopsdk.emop.model;

import com.unionpay.emopsdk.emop.json.JsonKey;

import java.io.Serializable;

public class ScanQRCode {

	public static class Result implements Serializable {

		private static final long serialVersionUID = 434145792849944923L;

		@JsonKey("status")
		public StatusCode status;
		
		@JsonKey("qrCode")
		public String qrCode;
	}
}
