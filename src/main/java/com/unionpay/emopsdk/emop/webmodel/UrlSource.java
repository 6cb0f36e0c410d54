/*
 * Describes what a web view should load: a URL, optional inline HTML as an HtmlSource, and a map
 * of request headers, with each nested value mapped by its own adapter.
 */
package com.unionpay.emopsdk.emop.webmodel;

import com.unionpay.emopsdk.emop.json.JsonKey;

import java.io.Serializable;
import java.util.Map;

public class UrlSource implements Serializable {

  private static final long serialVersionUID = -3637513317776357045L;

  @JsonKey("url")
  public String url;

  @JsonKey("html")
  public HtmlSource html;

  @JsonKey("headers")
  public Map<String, String> headers;

  public UrlSource() {
  }
}
