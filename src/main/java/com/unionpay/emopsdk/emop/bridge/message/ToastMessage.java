/*
 * Toast request holding the text and a duration word, which is turned into an Android Toast length
 * code.
 */
package com.unionpay.emopsdk.emop.bridge.message;

import android.widget.Toast;

import com.unionpay.emopsdk.emop.json.JsonKey;

import java.io.Serializable;

public class ToastMessage implements Serializable {
    private static final long serialVersionUID = 6376938182573380721L;
    @JsonKey("content")
    public String content;
    @JsonKey("duration")
    public String duration;

    /**
     * Only the exact string "long" gives LENGTH_LONG; null, "LONG" or any other value falls back
     * to LENGTH_SHORT.
     */
    public int getDurationCode() {
        return "long".equals(duration) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }
}
