// Stand-in for the WeChat open SDK: makes the IWXAPI handle. WeChat cannot be
// reached here, so the handle writes to the Android log (tag "WeChat") what
// it would share.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WXAPIFactory {
	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new LogWXAPI(appId);
	}

	private static class LogWXAPI implements IWXAPI {
		private static final String TAG = "WeChat";
		private String appId;

		LogWXAPI(String appId) {
			this.appId = appId;
		}

		public boolean registerApp(String appId) {
			this.appId = appId;
			Log.i(TAG, "registerApp " + appId);
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			// No intent here ever comes from WeChat.
			return false;
		}

		public boolean sendReq(BaseReq req) {
			if (req == null) {
				Log.i(TAG, "sendReq null request");
				return false;
			}
			StringBuilder sb = new StringBuilder();
			sb.append("sendReq transaction=").append(req.transaction);
			if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				sb.append(" scene=").append(send.scene);
				describe(sb, send.message);
			} else {
				sb.append(" type=").append(req.getType());
			}
			Log.i(TAG, sb.toString());
			return true;
		}

		private static void describe(StringBuilder sb, WXMediaMessage message) {
			if (message == null) {
				sb.append(" no message");
				return;
			}
			WXMediaMessage.IMediaObject media = message.mediaObject;
			if (media instanceof WXTextObject) {
				sb.append(" text=").append(((WXTextObject) media).text);
			} else if (media instanceof WXImageObject) {
				WXImageObject image = (WXImageObject) media;
				sb.append(" image ").append(image.imageWidth).append("x").append(image.imageHeight);
				int thumb = message.thumbData == null ? 0 : message.thumbData.length;
				sb.append(" thumb ").append(thumb).append(" bytes");
			} else if (media == null) {
				sb.append(" no media");
			} else {
				sb.append(" media ").append(media.getClass().getSimpleName());
			}
		}
	}
}
