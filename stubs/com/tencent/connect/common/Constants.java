// Stand-in for the QQ open SDK's com.tencent.connect.common.Constants (the SDK is not served): the
// request codes of a QQ and a QZone share.
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
}
