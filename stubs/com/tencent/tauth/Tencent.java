// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (the SDK is not served). QQ is not on
// this machine, so no QQ result ever arrives: no result is taken.
package com.tencent.tauth;

import android.content.Intent;

public class Tencent {
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
