/*
 * Holds page presentation models: PageOptions carries a title and two optional flags, while
 * PageTitle carries only a title.
 */
package com.unionpay.emopsdk.emop.webmodel;

import com.unionpay.emopsdk.emop.json.JsonKey;

import java.io.Serializable;

public class PageModels {

  public static class PageOptions implements Serializable {

    private static final long serialVersionUID = 8343848841228353601L;

    @JsonKey("title")
    public String title;

    /**
     * The boxed Boolean lets an absent key stay null, distinct from an explicit false, because
     * ObjectAdapter assigns only keys that are present and non-null.
     */
    @JsonKey("noNavBack")
    public Boolean noNavBack;

    @JsonKey("quickClose")
    public Boolean quickClose;

    public PageOptions() {
    }
  }

  public static class PageTitle implements Serializable {

    private static final long serialVersionUID = -654936655251486651L;

    @JsonKey("title")
    public String title;

    public PageTitle() {
    }
  }

}
