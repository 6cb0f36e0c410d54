/*
 * Plain data holders for dialog exchanges, with fields tagged by JsonKey names. DialogContent
 * carries the title, body and button labels used to build a dialog. DialogResult carries the
 * outcome, and its two factories each set exactly one flag.
 */
package com.unionpay.emopsdk.emop.bridge.message;

import com.unionpay.emopsdk.emop.json.JsonKey;

import java.io.Serializable;

public class DialogMessages {
    /**
     * Both flags start false; ofOk and ofCancel set only their own flag, so a result built
     * directly with new has neither set.
     */
    public static class DialogResult implements Serializable {
        private static final long serialVersionUID = -8035690121369171916L;
        @JsonKey("isOk")
        public boolean ok;
        @JsonKey("isCancel")
        public boolean cancel;

        public static DialogResult ofCancel() {
            DialogResult ret = new DialogResult();
            ret.cancel = true;
            return ret;
        }

        public static DialogResult ofOk() {
            DialogResult ret = new DialogResult();
            ret.ok = true;
            return ret;
        }
    }

    public static class DialogContent implements Serializable {
        private static final long serialVersionUID = 6164394109622120238L;
        @JsonKey("title")
        public String title;
        @JsonKey("content")
        public String content;
        @JsonKey("labelOk")
        public String labelOk;
        @JsonKey("labelCancel")
        public String labelCancel;
    }
}
