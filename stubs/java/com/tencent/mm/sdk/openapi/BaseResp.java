// Stand-in for the WeChat open SDK: a response from WeChat; errCode 0 means success.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public int errCode;
}
