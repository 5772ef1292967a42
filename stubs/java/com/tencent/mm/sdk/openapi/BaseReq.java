// Stand-in for the WeChat open SDK: a request sent to or received from WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
