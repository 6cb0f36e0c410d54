/*
 * Carries a string message together with the webViewId it belongs to, both read from JSON keys of
 * the same names.
 */
package com.unionpay.emopsdk.emop.webmodel;

import com.unionpay.emopsdk.emop.json.JsonKey;

import java.io.Serializable;

public class WebMessage implements Serializable {

  private static final long serialVersionUID = -3321387386755632391L;

  @JsonKey("message")
  public String message;

  @JsonKey("webViewId")
  public String webViewId;

  public WebMessage() {
  }
}
