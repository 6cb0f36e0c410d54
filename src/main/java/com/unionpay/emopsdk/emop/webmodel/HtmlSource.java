/*
 * Describes inline page content as three strings: the content itself, its character encoding and
 * its MIME type, each read from the JSON key of the same name.
 */
package com.unionpay.emopsdk.emop.webmodel;

import com.unionpay.emopsdk.emop.json.JsonKey;

import java.io.Serializable;

public class HtmlSource implements Serializable {

  private static final long serialVersionUID = -7125550534555548961L;

  @JsonKey("data")
  public String data;

  @JsonKey("encoding")
  public String encoding;

  @JsonKey("mimeType")
  public String mimeType;

  public HtmlSource() {
  }
}
