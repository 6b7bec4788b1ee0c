/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush, not served on Maven Central): a push
 * service, so a plain stand-in. The notification a user tapped to open a screen.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String customContent;

    XGPushClickedResult(String customContent) {
        this.customContent = customContent;
    }

    /** The message's custom content, a JSON object as text. */
    public String getCustomContent() {
        return customContent;
    }
}
