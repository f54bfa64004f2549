// Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (the SDK is not served): the app only
// holds listeners of this type and hands them to Tencent.onActivityResultData.
package com.tencent.tauth;

public interface IUiListener {
}
