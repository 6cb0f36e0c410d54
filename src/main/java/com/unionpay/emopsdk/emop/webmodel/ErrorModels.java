/*
 * Groups the JSON models for error reporting: a URL wrapper, a result that pairs a StatusCode with
 * an ErrorCode, and the ErrorCode enum. The outer class holds no data of its own and only groups
 * the nested types.
 */
package com.unionpay.emopsdk.emop.webmodel;

import com.unionpay.emopsdk.emop.json.JsonKey;
import com.unionpay.emopsdk.emop.json.ValueHolder;
import com.unionpay.emopsdk.emop.model.StatusCode;

import java.io.Serializable;

public class ErrorModels implements Serializable {

  private static final long serialVersionUID = 8368691559452986964L;

  public static class ErrorUrl implements Serializable {
    private static final long serialVersionUID = 8318576588446937818L;

    @JsonKey("url")
    public String url;

    public ErrorUrl() {
    }
  }

  public static class ErrorResult implements Serializable {
    private static final long serialVersionUID = 8318576588446937818L;

    @JsonKey("status")
    public StatusCode status;

    @JsonKey("errorCode")
    public ErrorCode errorCode;

    public ErrorResult() {
    }
  }

  /**
   * Each constant's value is the same text as its name, so LAUNCH_FAILED carries "LAUNCH_FAILED".
   * getValue exposes that string through ValueHolder.
   */
  public enum ErrorCode implements ValueHolder {
    APP_NOT_FOUND("APP_NOT_FOUND"),
    LAUNCH_FAILED("LAUNCH_FAILED"),
    URL_PARSE_ERROR("URL_PARSE_ERROR");

    public final String value;

    ErrorCode(String value) {
      this.value = value;
    }

    @Override
    public Object getValue() {
      return value;
    }
  }
}
