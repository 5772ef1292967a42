/*
 * Acts as the Unity host activity and bridges calls from Unity to Android services: the purchase
 * SDK, WeChat sharing, the 9You login dialog, contacts, vibration, SMS and the device's own phone
 * number. onCreate sets the static instance and context and creates the WeChat and purchase
 * objects, and the static methods Unity calls depend on these, so they work only after onCreate
 * has run. Purchases, WeChat sends and the login dialog are posted as Handler messages and carried
 * out in handleMessage. Results return to Unity's "Device" object through UnitySendMessage, either
 * directly or through IAPListener.
 */
package com.brinevio.mimingchina;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.torlevel.androidtools.NineYouSDK;
import com.torlevel.androidtools.device.GPUInfo;
import com.torlevel.androidtools.login.bean.User;
import com.torlevel.androidtools.login.dialog.LoginDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import mm.purchasesdk.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MainActivity extends UnityPlayerActivity implements IWXAPIEventHandler {
	
	static final String TAG = "MainActivity";
	/**
	 * Set to true only after a contacts query completes without an exception; isPhoneListInited
	 * reports it.
	 */
	static boolean phoneNumberLoadCompleted = false;
	static int testsleep = 0;
	/**
	 * Both are assigned in onCreate, and static helpers such as vibrate or init9YouLogin
	 * dereference them, so calling those helpers earlier throws NullPointerException.
	 */
	public static Context context;
	public static MainActivity instance; 
	private static final String APPID = "YOUR_MM_APP_ID";
	private static final String APPKEY = "YOUR_MM_APP_KEY";
	private static final String LEASE_PAYCODE ="000000000" ;
	public IAPListener mListener;
	/**
	 * Passed as the quantity to purchase.order, so each buyIAB call orders one unit.
	 */
	private static final int PRODUCT_NUM = 1;
	public static Purchase purchase;
	
	/**
	 * These two lists run in parallel: index n in each holds one phone number and its contact's
	 * name, so a contact with two numbers appears twice.
	 */
	static ArrayList<String> PhoneNumberList = new ArrayList<String>();
	static ArrayList<String> PhoneNameList = new ArrayList<String>();

	
	public static final String WeChat_APP_ID = "YOUR_WECHAT_APP_ID";



    private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;


	public static IWXAPI api;

	/**
	 * Code 1 shares the text in msg.obj, and code 2 shares the drawable "wechatsendimg". Other
	 * codes are ignored, and nothing is sent while api is still null.
	 */
	public static Handler handler_WeChat = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

            switch (msg.what){
                case 1:
			    		try {
							if (api != null) {
								String chatMsg =  (String)msg.obj;
								WXTextObject textObj = new WXTextObject();
								textObj.text = chatMsg;

								WXMediaMessage textMsg = new WXMediaMessage();
								textMsg.mediaObject = textObj;
								textMsg.description = chatMsg;

								SendMessageToWX.Req req = new SendMessageToWX.Req();
								// The transaction is the type prefix followed by the current
								// millisecond clock, for example "text" plus that number.
								req.transaction = buildTransaction("text");
								req.message = textMsg;
								req.scene = SendMessageToWX.Req.WXSceneSession;
								api.sendReq(req);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
                    break;
                case 2:
			    		try {
							if (api != null) {
								// The drawable is resolved by name at runtime in this package, so
								// it must exist under exactly that name.
								Bitmap bmpWechatImg = BitmapFactory.decodeResource(context.getResources(),context.getResources().getIdentifier("wechatsendimg", "drawable", "com.brinevio.mimingchina"));
																
								WXImageObject imgobj = new WXImageObject(bmpWechatImg);
								WXMediaMessage imgMsg = new WXMediaMessage();
								imgMsg.mediaObject = imgobj;

								// The image object is built from the full bitmap before that
								// bitmap is recycled. The 100x100 thumbnail is recycled inside
								// bmpToByteArray after it is PNG-encoded.
								Bitmap bmp = Bitmap.createScaledBitmap(bmpWechatImg, 100, 100, true);
								bmpWechatImg.recycle();
								imgMsg.thumbData = bmpToByteArray(bmp, true);

								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("img");
								req.message = imgMsg;
								req.scene = SendMessageToWX.Req.WXSceneSession;
								api.sendReq(req);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
                    break;
            }
		}

	};
	
	public static LoginDialog loginDialog_9You;
	public Intent intent_9you = new Intent();

	/**
	 * Code 1 builds a new LoginDialog on the shared context each time, and a successful login
	 * reaches listener_9You.
	 */
	public static Handler handler_9you = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
			    		try {

							loginDialog_9You = new LoginDialog((Activity) context);
							loginDialog_9You.setOnLoginSuccessListener(listener_9You);
							if(loginDialog_9You != null)
								loginDialog_9You.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
			    	
				

            }
		}
	};
	
	/**
	 * A successful login is reported as three Unity calls in the order ID, name, user key; a null
	 * user sends nothing.
	 */
	static LoginDialog.OnLoginSuccessListener listener_9You = new LoginDialog.OnLoginSuccessListener() {
		@Override
		public void onLoginSuccess(User user) {
			if (user != null) {
                UnityPlayer.UnitySendMessage("Device", "Call9YouLoginSucceed_ID", user.getId());
			    UnityPlayer.UnitySendMessage("Device", "Call9YouLoginSucceed_Name", user.getUsername());
			    UnityPlayer.UnitySendMessage("Device", "Call9YouLoginSucceed_UserKey", user.getUserKey());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// instance is set before super.onCreate and context only after it, so code running during
		// super.onCreate sees instance while context may still be null.
		instance = this;
		super.onCreate(savedInstanceState);
		context = this;

	  	IAPHandler iapHandler = new IAPHandler(this);
		// The API is created and registered before handleIntent, so a launch intent from WeChat is
		// dispatched to onReq or onResp.
		api = WXAPIFactory.createWXAPI(this, WeChat_APP_ID, true);
		api.registerApp(WeChat_APP_ID);
		api.handleIntent(getIntent(), this);
		
		
        this.mListener = new IAPListener(this, iapHandler);
		// setAppInfo is wrapped separately from init, so a failure in setAppInfo is only logged
		// and init still runs with mListener, whose onInitFinish later posts to iapHandler.
		purchase = Purchase.getInstance();
		try {
			purchase.setAppInfo(APPID, APPKEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			purchase.init(context, mListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		NineYouSDK.init(this);
			
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	public void onInitFinish(int code) {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only this result code, together with non-null data, forwards the serialized user to the
		// login listener; every other result is ignored.
		if(resultCode==52194 && data!=null){
			User user = (User) data.getSerializableExtra("user");
			listener_9You.onLoginSuccess(user);
		}
	}

	
	
	
	public static void onGCMMessage(int msgtype,String title,String msg){
		
		// The fields are packed as JSON, for example {"type":1,"title":"Hi","msg":"text"}. A
		// JSONException is only logged, and then nothing is sent to Unity.
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", msgtype);
			obj.put("title", title);
			obj.put("msg", msg);
			
			String jsonstring = obj.toString();
			
		    UnityPlayer.UnitySendMessage("Device", "onGCMMessage", jsonstring);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    public void sendMessage(String target,String method,String params){
    	UnityPlayer.UnitySendMessage(target, method, params);
    }



	public static void vibrate(int ms){
	     Vibrator vibe = (Vibrator)instance.getSystemService(VIBRATOR_SERVICE) ;
	     vibe.vibrate(ms) ;
	}
	
	/**
	 * The contacts query runs synchronously on the calling thread, and the _testsleep value is
	 * only stored.
	 */
	public static void initPhoneList(boolean fromWindow, int _testsleep){
		testsleep = _testsleep;
		instance.doUpdatePhoneList(fromWindow);
	}
	
	private void doUpdatePhoneList(boolean fromWindow){
		
		// An already-filled list skips the query. A null list, left by an earlier failure, or an
		// empty one triggers a fresh query.
		if(PhoneNumberList != null && PhoneNumberList.size()>0) return;
		
		try{
			PhoneNumberList = new ArrayList<String>();
			
			ContentResolver cr = instance.getContentResolver();
			Cursor cur = cr.query(Contacts.CONTENT_URI,
			        null, null, null, null);
			
			// With zero contacts the load still completes with an empty list and the flag set, so
			// a later call queries again.
			if (cur.getCount() > 0) {
				ArrayList<String> phoneNameList = new ArrayList<String>(cur.getCount());
				int id_contract = cur.getColumnIndex(Contacts._ID);				
			    int id_dispname = cur.getColumnIndex(Contacts.DISPLAY_NAME);
			    int id_hasphonenumber = cur.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
			    int id_phonenumber, id_dispname2;
			    
			    while (cur.moveToNext()) {
			            String id = cur.getString(id_contract);
			            String name = cur.getString(id_dispname);			
			            // HAS_PHONE_NUMBER is parsed from its string form. Only contacts with a
			            // value above zero trigger a second query of the Phone table, filtered by
			            // CONTACT_ID.
			            if (Integer.parseInt(cur.getString(id_hasphonenumber)) > 0) {
			            	phoneNameList.add(name);
			            	
			                Cursor pCur = cr.query(CommonDataKinds.Phone.CONTENT_URI,
			                		null, CommonDataKinds.Phone.CONTACT_ID + " = ?",new String[]{id}, null);
			                
			                id_phonenumber = pCur.getColumnIndex(CommonDataKinds.Phone.NUMBER);
			                id_dispname2 = pCur.getColumnIndex(Contacts.DISPLAY_NAME);
			                while (pCur.moveToNext()) {
			                    PhoneNumberList.add(pCur.getString(id_phonenumber));
			                    PhoneNameList.add(pCur.getString(id_dispname2));
			                }
			                pCur.close();
			            }
			    }
			}
			cur.close();
			phoneNumberLoadCompleted = true;
		}catch(Exception e){
			e.printStackTrace();
			PhoneNumberList.clear();
			PhoneNameList.clear();
			PhoneNumberList = null;
		}
	}

	public static boolean isPhoneListInited(){
		return phoneNumberLoadCompleted;
	}
	
	boolean verifyDeveloperPayload(Purchase p) {
	    return true;
	}
	
	public static void	initIAB(String str){}
	
	/**
	 * The sku is posted as code 1 to handler, which calls purchase.order, and the outcome arrives
	 * in IAPListener.onBillingFinish.
	 */
	public void buyIAB( String sku, String payload) {		
		setWaitScreen(true);

		Message msg = new Message();
		msg.what = 1;
		msg.obj = sku;
		handler.sendMessage(msg);
		
        
		
	}
    /**
     * Code 0 shows a short test toast, and code 1 orders the sku in msg.obj; exceptions are only
     * logged.
     */
    public Handler handler=new Handler(){
	            @Override
	            public void handleMessage(Message msg) {
	                switch (msg.what) {
	                case 0:
	                	try {	            		
			    		Toast toast=  Toast.makeText(getApplicationContext(),  
			    				"test", Toast.LENGTH_SHORT);
			    			    		toast.show();
	                	
	                	} catch (Exception e) {
	    					e.printStackTrace();
	    				}
			    		
			    		break;
	                case 1:
	                		try {
	                			String t_sku = (String)msg.obj;
	                			purchase.order(context,  t_sku, PRODUCT_NUM, mListener);
				 	} catch (Exception e) {
							e.printStackTrace();
						}
	                    break;
	                }
	            }
	        };

	void setWaitScreen(boolean set) {
	}

	void complain(String message) {

		Log.e(TAG, message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle("Error");
		bld.setMessage(message);
		bld.setPositiveButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}
	
	public static String getMyPhoneNumber(){
		String phonenumber;
		try{
		    TelephonyManager telmgr = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
		    // If getLine1Number returns null, startsWith throws and the catch returns an empty
		    // string. Otherwise "+821012345678" becomes "01012345678".
		    phonenumber = telmgr.getLine1Number();
		    // Turn the +82 international prefix into the local leading zero
		    if(phonenumber.startsWith("+82")){
		    	phonenumber = "0" + phonenumber.substring(3);
		    }
		}catch(Exception e){
			e.printStackTrace();
			phonenumber ="";
		}
		return phonenumber;
	}
	public static int getPhoneNumberCount(){
		if (PhoneNumberList == null) return 0;
		return PhoneNumberList.size();
	}
	/**
	 * n must be below getPhoneNumberCount, and getPhoneName with the same n gives the matching
	 * contact name.
	 */
	public static String getPhoneNumber(int n){
		return PhoneNumberList.get(n);
	}
	
    public static String getPhoneName(int n){
		return PhoneNameList.get(n);
	}
	
	/**
	 * Opens the messaging app with the body prefilled. The result is true once startActivity
	 * returns and false if it throws, for example ActivityNotFoundException.
	 */
	public static boolean sendSMS(String msg){
		try{
			
			Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);  
            smsIntent.putExtra("sms_body",msg);
            smsIntent.setType("vnd.android-dir/mms-sms");  
            instance.startActivity(smsIntent); 
        	return true;
		
		}catch(Exception e){}
		return false;
	}
	

    public static void onLaunchWeChat(String chatMsg){

        Message msg = new Message();
           msg.what = 1;
           msg.obj = chatMsg;
           handler_WeChat.sendMessage(msg);
    }

    public static void onLaunchWeChatWithImg(){


        Message msg = new Message();
        msg.what = 2;
        handler_WeChat.sendMessage(msg);
	}



    /**
     * PNG is lossless, so the quality value of 100 has no effect on the output. The input bitmap
     * is recycled only after it has been compressed.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();		
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
    
    
    public static String buildTransaction(final String type) {
    	// A null type yields just the millisecond value as a string.
    	return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    @Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this newest intent, which is then handed to the WeChat
		// API for dispatch.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
    
	@Override
	public void onReq(BaseReq req) {
		// Requests of type 4 are cast to ShowMessageFromWX.Req and shown, type 3 goes to
		// goToGetMsg, and all other types are ignored.
		switch (req.getType()) {
		case 3:
			goToGetMsg();		
			break;
		case 4:
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResp(BaseResp resp) {
		// Every response code falls to the default branch, so responses are ignored.
		switch (resp.errCode) {
		default:
			break;
		}
		
	}
	
    private void goToGetMsg() {
	}
    
    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;
		// A message whose media object is not a WXAppExtendObject throws ClassCastException here.
		WXAppExtendObject mediaObject = (WXAppExtendObject) wxMsg.mediaObject;
	}
	
    

		
    public static void init9YouLogin(){
    	// A new local Intent is used here rather than the intent_9you field; it starts GPUInfo
    	// from the static context.
    	Intent intent_9you = new Intent();
	    intent_9you.setClass(context, GPUInfo.class);       
	    context.startActivity(intent_9you);
    }
    
    public static void onlogin_9You(){
    	// Posts code 1 to handler_9you, which creates and shows the login dialog.
    	Message msg = new Message();
 	    msg.what = 1;
 	    handler_9you.sendMessage(msg);
    }


}
