/*
 * Base for web view events tied to a webViewId, with a nested JS call request model and static
 * factories for event maps. Each factory builds a new HashMap that holds one of the EVENT_
 * constants under "event", the webViewId, and the payload for that event. Subclasses supply toMap.
 */
package com.unionpay.emopsdk.emop.webmodel;

import com.unionpay.emopsdk.emop.json.JsonKey;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class WebEventBase implements Serializable {
  private static final long serialVersionUID = 4297634724821340955L;

  /**
   * The factories below write these strings under the "event" key.
   */
  public static final String EVENT_MESSAGE = "message";
  public static final String EVENT_SCHEME_OPEN = "scheme-open";
  public static final String EVENT_WINDOW_CLOSE = "window-close";
  public static final String EVENT_URL_LOAD_CHECK = "url-load-check";

  public final String webViewId;

  /**
   * A non-static inner class, so each instance belongs to an enclosing WebEventBase; cbid,
   * funcName and args come from the JSON keys of the same names.
   */
  public class JsCallRequest implements Serializable {

    private static final long serialVersionUID = 4658382017257481673L;

    @JsonKey("cbid")
    public String cbid;

    @JsonKey("funcName")
    public String funcName;

    @JsonKey("args")
    public Object[] args;

    public JsCallRequest() {
    }
  }

  public WebEventBase(String webViewId) {
    this.webViewId = webViewId;
  }

  /**
   * Raw Map return type; each subclass decides its own entries.
   */
  public abstract Map toMap();

  public static HashMap<String, Object> newMessageEvent(
      String webViewId, String message) {
    HashMap<String, Object> event = new HashMap<>();
    event.put("event", EVENT_MESSAGE);
    event.put("webViewId", webViewId);
    event.put("message", message);
    return event;
  }

  public static HashMap<String, Object> newWindowCloseEvent(
      String webViewId, HashMap windowResult) {
    HashMap<String, Object> event = new HashMap<>();
    event.put("event", EVENT_WINDOW_CLOSE);
    // When no result is given, the windowResult key is left out entirely rather than stored as
    // null.
    if (windowResult != null) {
      event.put("windowResult", windowResult);
    }
    event.put("webViewId", webViewId);
    return event;
  }


  public static HashMap<String, Object> newUrlLoadCheckEvent(
      String webViewId, String url) {
    HashMap<String, Object> event = new HashMap<>();
    event.put("event", EVENT_URL_LOAD_CHECK);
    event.put("webViewId", webViewId);
    event.put("url", url);
    return event;
  }

  public static HashMap<String, Object> newSchemeOpenEvent(String webViewId,
      String launchUrl) {
    HashMap<String, Object> event = new HashMap<>();
    event.put("event", EVENT_SCHEME_OPEN);
    event.put("webViewId", webViewId);
    event.put("launchUrl", launchUrl);
    return event;
  }

}
