/*
 * Handles the messages that IAPListener posts through this Handler, on the thread whose Looper the
 * Handler was created on. Four message codes are defined, but only INIT_FINISH is dispatched: its
 * string payload goes to initShow, which has an empty body. All other codes are ignored.
 */
package com.brinevio.mimingchina;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class IAPHandler extends Handler
{
  public static final int INIT_FINISH = 10000;
  public static final int BILL_FINISH = 10001;
  public static final int QUERY_FINISH = 10002;
  public static final int UNSUB_FINISH = 10003;
  private MainActivity context;

  public IAPHandler(Activity activity)
  {
	  // The cast means passing any activity other than MainActivity throws ClassCastException
	  // here, at construction.
	  context = (MainActivity)activity;
  }

  public void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    switch (msg.what)
    {
    case INIT_FINISH:
    	String str = (String)msg.obj;
    	initShow(str);
    	break;
    }
  }

  private void initShow(String message)
  {
  }

  public void showDialog(String title, String message)
  {
  }
}
