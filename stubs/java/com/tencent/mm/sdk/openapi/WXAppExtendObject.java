// Stand-in for the WeChat open SDK: app data carried in a message that WeChat shows to the app.
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
}
