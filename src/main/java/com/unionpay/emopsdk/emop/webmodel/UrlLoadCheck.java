/*
 * Holds include and exclude lists of strings for checking URL loads; a missing key leaves its list
 * null rather than empty.
 */
package com.unionpay.emopsdk.emop.webmodel;

import com.unionpay.emopsdk.emop.json.JsonKey;

import java.io.Serializable;
import java.util.List;

public class UrlLoadCheck implements Serializable {

  private static final long serialVersionUID = -229666115270491203L;

  @JsonKey("include")
  public List<String> include;

  @JsonKey("exclude")
  public List<String> exclude;

  public UrlLoadCheck() {
  }
}
