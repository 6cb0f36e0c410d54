/*
 * Configures a web view: tag, size and gravity strings, flags, URL load checking, app bar options,
 * the source to load, the user agent and scheme watching. Its nested models are mapped by their
 * own adapters.
 */
package com.unionpay.emopsdk.emop.webmodel;

import com.unionpay.emopsdk.emop.json.JsonKey;

import java.io.Serializable;

public class WebViewConfig implements Serializable {

  private static final long serialVersionUID = -3773371447921732070L;

  @JsonKey("tag")
  public String tag;

  @JsonKey("closeable")
  public Boolean closeable;

  @JsonKey("width")
  public String width;

  @JsonKey("height")
  public String height;

  @JsonKey("gravity")
  public String gravity;

  /**
   * It is private but still mapped, because ObjectAdapter makes annotated fields accessible; read
   * it through getAllowHistoryPop.
   */
  @JsonKey("allowHistoryPop")
  private Boolean allowHistoryPop;

  @JsonKey("urlLoadCheck")
  public UrlLoadCheck urlLoadCheck;

  @JsonKey("appBar")
  public PageModels.PageOptions appBar;

  @JsonKey("urlSource")
  public UrlSource urlSource;

  @JsonKey("userAgent")
  public String userAgent;

  @JsonKey("schemeWatch")
  public SchemeWatch schemeWatch;

  // Unset flags default to true
  public boolean getAllowHistoryPop() {
    // Example: JSON without "allowHistoryPop" leaves the field null, so this returns true, while
    // an explicit false returns false.
    return allowHistoryPop == null ? true : allowHistoryPop;
  }

  public boolean getCloseable() {
    return closeable == null ? true : closeable;
  }
}
