/*
 * Lists URL schemes to watch and schemes to exclude, each as a list of strings; the implicit
 * public constructor lets ObjectAdapter create it.
 */
package com.unionpay.emopsdk.emop.webmodel;

import com.unionpay.emopsdk.emop.json.JsonKey;

import java.io.Serializable;
import java.util.List;

public class SchemeWatch implements Serializable {

  private static final long serialVersionUID = 6999151607608442039L;

  @JsonKey("schemes")
  public List<String> schemes;

  @JsonKey("exclude")
  public List<String> exclude;
}
