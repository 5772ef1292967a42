// Stand-in for the WeChat open SDK: an image to share. Only the image's size
// is kept, taken when the object is made, since the caller may recycle the
// bitmap before the message is sent.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public int imageWidth;
	public int imageHeight;

	public WXImageObject(Bitmap bitmap) {
		if (bitmap != null) {
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
		}
	}
}
