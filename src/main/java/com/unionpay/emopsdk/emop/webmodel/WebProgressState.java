/*
 * Reports a web view's progress state: page title, whether it can go back or forward, a progress
 * number and a navPopOverstep flag. These primitive fields keep false or 0 when their key is
 * absent.
 */
package com.unionpay.emopsdk.emop.webmodel;

import com.unionpay.emopsdk.emop.json.JsonKey;

import java.io.Serializable;

public class WebProgressState implements Serializable {

  private static final long serialVersionUID = 9098982631423335658L;

  @JsonKey("title")
  public String title;

  @JsonKey("canGoBack")
  public boolean canGoBack;

  @JsonKey("canGoForward")
  public boolean canGoForward;

  @JsonKey("newProgress")
  public int newProgress;

  @JsonKey("navPopOverstep")
  public boolean navPopOverstep;
}
