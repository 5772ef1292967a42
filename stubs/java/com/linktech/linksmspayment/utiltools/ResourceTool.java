// Stand-in for the China Unicom SMS billing SDK: the request code the app
// passes to startActivityForResult when it starts LinkSMSMainActivity.
package com.linktech.linksmspayment.utiltools;

public class ResourceTool {
	public static final int SDK_DATA_REQ = 1001;

	private ResourceTool() {
	}
}
