/*
 * Identifies a web view by its webViewId alone, read from the JSON key of the same name.
 */
package com.unionpay.emopsdk.emop.webmodel;

import com.unionpay.emopsdk.emop.json.JsonKey;

import java.io.Serializable;

public class WebViewRef implements Serializable {

  private static final long serialVersionUID = -2663197551552841821L;

  @JsonKey("webViewId")
  public String webViewId;

  public WebViewRef() {
  }
}
