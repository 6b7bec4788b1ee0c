/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush, not served on Maven Central): a push
 * service, so a plain stand-in. This is its answer to a register call.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
