/*
 * Receives callbacks from the purchase SDK and passes their results on. The result of SDK
 * initialisation becomes a text message posted to IAPHandler. Billing results go to Unity's
 * "Device" object through UnitySendMessage: a success sends the order ID, paycode and trade ID as
 * three separate calls, and a failure sends one call carrying the SDK's reason text. The query and
 * unsubscribe callbacks build descriptive strings locally, and the download and apply hooks do
 * nothing.
 */
package com.brinevio.mimingchina;

import android.content.Context;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;
import mm.purchasesdk.PurchaseCode;

public class IAPListener
  implements OnPurchaseListener
{
  private final String TAG = "IAPListener";
  private MainActivity context;
  private IAPHandler iapHandler;

  public IAPListener(Context context, IAPHandler handler)
  {
	  // Both the context and the handler are fixed at construction, and this cast fails for any
	  // Context that is not a MainActivity.
	  this.context = (MainActivity)context;
    iapHandler = handler;
  }

  public void onAfterApply()
  {
  }

  public void onAfterDownload()
  {
  }

  public void onBeforeApply()
  {
  }

  public void onBeforeDownload()
  {
  }

  public void onInitFinish(int code)
  {
    // obtainMessage binds the message to iapHandler, so sendToTarget delivers it to
    // IAPHandler.handleMessage, which routes INIT_FINISH to initShow with text such as
    // "onInitFinish " followed by the SDK reason.
    Message message = iapHandler.obtainMessage(IAPHandler.INIT_FINISH);
    String str = "onInitFinish " + Purchase.getReason(code);
    message.obj = str;
    message.sendToTarget();
  }

  public void onBillingFinish(int code, HashMap info)
  {
    String str = "onBillingFinish ";
    String orderID = null;
    String Paycode = null;
    String tradeID = null;
    Message message = iapHandler.obtainMessage(IAPHandler.BILL_FINISH);
    
    // Both ORDER_OK and AUTH_OK are treated as success and take the same reporting path.
    if (code == PurchaseCode.ORDER_OK || code == PurchaseCode.AUTH_OK){
      // When info is null the three IDs stay null, and the Unity calls below still go out with
      // null parameters.
      if (info != null)
      {
        // Each field is appended only when it is non-blank; for example, OrderId "123" with a
        // blank Paycode yields "onBillingFinish ,OrderID:123".
        String LeftDay = (String)info.get("LeftDay");
        if ((LeftDay != null) && (LeftDay.trim().length() != 0))
          str += ",LeftDay:" + LeftDay;
        
        orderID = (String)info.get("OrderId");
        if ((orderID != null) && (orderID.trim().length() != 0))
          str += ",OrderID:" + orderID;
        
        Paycode = (String)info.get("Paycode");
        if ((Paycode != null) && (Paycode.trim().length() != 0))
          str += ",Paycode:" + Paycode;
        
        tradeID = (String)info.get("TradeID");
        if ((tradeID != null) && (tradeID.trim().length() != 0))
          str += ",tradeID:" + tradeID;
        
        String ORDERTYPE = (String)info.get("OrderType");
        if ((tradeID != null) && (tradeID.trim().length() != 0))
          str += ",ORDERTYPE:" + ORDERTYPE;
      }
      // Unity receives three separate calls in the order orderID, Paycode, tradeID, so a receiver
      // that needs all three has to collect them across calls.
      UnityPlayer.UnitySendMessage("Device", "ChinaMMPurchaseSucceed_orderID", orderID);
      UnityPlayer.UnitySendMessage("Device", "ChinaMMPurchaseSucceed_Paycode", Paycode);
      UnityPlayer.UnitySendMessage("Device", "ChinaMMPurchaseSucceed_tradeID", tradeID);

    }
    else{
	      // A failure discards the accumulated text, and the reason is appended directly after
	      // "IAP Failed" with no separator.
	      str = "IAP Failed";
	      str = str + Purchase.getReason(code);
	      UnityPlayer.UnitySendMessage("Device", "ChinaMMPurchaseFailed", str);
    }

  }

  public void onQueryFinish(int code, HashMap info)
  {
    Message message = iapHandler.obtainMessage(IAPHandler.QUERY_FINISH);
    String str = "onQueryFinish ";
    // On QUERY_OK the same key lookups as in the billing path build the string; any other code
    // replaces it with "IAPFailed" plus the reason.
    if (code == PurchaseCode.QUERY_OK)
    {
      String LeftDay = (String)info.get("LeftDay");
      if ((LeftDay != null) && (LeftDay.trim().length() != 0))
        str += ",LeftDay:" + LeftDay;
      String OrderId = (String)info.get("OrderId");
      if ((OrderId != null) && (OrderId.trim().length() != 0))
        str += ",OrderID:" + OrderId;
      String Paycode = (String)info.get("Paycode");
      if ((Paycode != null) && (Paycode.trim().length() != 0))
        str += ",Paycode:" + Paycode;
    }
    else
    {
      str = "IAPFailed";
      str = str + Purchase.getReason(code);
    }
  }

  public void onUnsubscribeFinish(int code)
  {
    String str = "onUnsubscribeFinish " + Purchase.getReason(code);
  }
}
