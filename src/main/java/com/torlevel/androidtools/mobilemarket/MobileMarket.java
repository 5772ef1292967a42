/*
 * Singleton that reads the China Mobile app id, key and goods list from the global config and
 * initialises the SDK's Purchase with an MMIAPListener. Its results sit in public static fields,
 * so goodsList, mListener and purchase are set only once getInstance has run.
 */
package com.torlevel.androidtools.mobilemarket;

import android.app.Activity;
import android.util.Log;

import com.torlevel.androidtools.config.China_mobile;
import com.torlevel.androidtools.config.Globe;
import com.torlevel.androidtools.config.GlobeConfig;
import com.torlevel.androidtools.config.Goods;

import java.util.List;

import mm.purchasesdk.Purchase;

public class MobileMarket {
	public  static String TAG = "MobileMarket";
	private static String APPID = "";
	private static String APPKEY = "";
	public static List<Goods> goodsList = null;
	private static MobileMarket _this = null;
	public static MMIAPListener mListener = null;
	public static Purchase purchase = null;
	private MobileMarket(){}
	private MobileMarket(Activity context){
		try{
			Globe globeConfig = GlobeConfig.getInstance(context).getGlobe();
			China_mobile china_mobile = globeConfig.getChina_mobile();
			APPID = china_mobile.getSoft_code();
			APPKEY = china_mobile.getSoft_key();
			goodsList = china_mobile.getGoods_list();
	
			//注册回调监听器
			mListener = new MMIAPListener(context);
			//获取purchase对象
			purchase = Purchase.getInstance();
			//设置appId,appKey
			purchase.setAppInfo(APPID, APPKEY);
			//初始化purchase对象
			purchase.init(context, mListener);
		}catch(Exception ex){
			// An exception is logged, and any fields set before the failing step keep their
			// values.
			Log.e(TAG, "移动MM应用内支付组件初始化失败", ex);	
			_this = null;
		}
	}

	public static MobileMarket getInstance(Activity context){
		// Creation is locked on the class, so one instance is built; later calls ignore the
		// activity passed in.
		synchronized(MobileMarket.class){
			if(_this == null){
				_this = new MobileMarket(context);
			}
		}
		return _this;
		
	}
}
