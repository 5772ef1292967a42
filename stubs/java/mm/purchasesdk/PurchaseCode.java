// Stand-in for the China Mobile MM billing SDK: the result codes the stand-in
// Purchase answers with, and a short text for each.
package mm.purchasesdk;

/**
 * Only a few of the real SDK's codes.
 */
public class PurchaseCode {
	public static final int INIT_OK = 100;
	public static final int QUERY_OK = 101;
	public static final int ORDER_OK = 102;
	public static final int AUTH_OK = 104;
	public static final int ORDER_NOT_PAID = 401;

	private PurchaseCode() {
	}

	public static String getDescription(int code) {
		switch (code) {
		case INIT_OK:
			return "init ok";
		case QUERY_OK:
			return "query ok";
		case ORDER_OK:
			return "order paid";
		case AUTH_OK:
			return "order already authorized";
		case ORDER_NOT_PAID:
			return "order not paid";
		default:
			return "unknown code " + code;
		}
	}
}
