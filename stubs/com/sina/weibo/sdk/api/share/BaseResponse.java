// Stand-in for the old Weibo share SDK's com.sina.weibo.sdk.api.share.BaseResponse (not served): the
// answer of Weibo to a share request, tagged with the request's transaction.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public String transaction;
}
