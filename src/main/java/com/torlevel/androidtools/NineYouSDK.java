/*
 * Loads the global configuration once through GlobeConfig, then fills the shared BaseDevice
 * singleton. It stores the game and channel numbers, telephony identifiers, hardware and OS facts,
 * carrier name, phone number, root flag and screen size. The Activity supplies the telephony
 * service and the window metrics. Other code that reads BaseDevice sees these values only after
 * init has run.
 */
package com.torlevel.androidtools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.torlevel.androidtools.config.GlobeConfig;
import com.torlevel.androidtools.util.AndroidUtil;
import com.torlevel.androidtools.util.Constants;
import com.torlevel.bean.BaseDevice;

/**
 * SDK 初始化：读取 globe_config.xml，并从手机填写 BaseDevice
 */
public class NineYouSDK {

    public static void init(Activity activity){
    	// Reading the config first means a missing or malformed globe_config.xml stops init here
    	// with IllegalStateException, before any device field is set.
    	GlobeConfig.getInstance(activity);
    	
    	BaseDevice baseDevice=BaseDevice.getInstance();
		baseDevice.setClientId(Constants.CLIENTID);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		String phoneNumber = tm.getLine1Number();
		String imei = tm.getDeviceId();
		baseDevice.setiMei(imei);
		String iccid = tm.getSimSerialNumber();
		baseDevice.setIccid(iccid);
		baseDevice.setImsi(imsi);
		String model = Build.MODEL;
		baseDevice.setModel(model);
		String os = Build.VERSION.RELEASE;
		baseDevice.setOs(os);
		String cpu = AndroidUtil.getCpuName();
		baseDevice.setCpu(cpu);
		String hz = AndroidUtil.getMaxCpuFreq();
		baseDevice.setHz(hz);
		String ram = AndroidUtil.formatSize(AndroidUtil.getTotalMemory());
		baseDevice.setRam(ram);
		String rom = AndroidUtil.formatSize(AndroidUtil.getTotalInternalMemorySize());
		baseDevice.setRom(rom);
		String providersName = "";
		// The carrier name comes from the IMSI prefix. For example, an IMSI starting with 46001
		// gives China Unicom, 46000 or 46002 gives China Mobile, 46003 gives China Telecom, and
		// any other prefix leaves the empty string.
		if (imsi.startsWith("46000")
				|| imsi.startsWith("46002")) {
			providersName = "中国移动";
		} else if (imsi.startsWith("46001")) {
			providersName = "中国联通";
		} else if (imsi.startsWith("46003")) {
			providersName = "中国电信";
		}
		baseDevice.setProvidersName(providersName);
		baseDevice.setChannelNo(Constants.CHANNELID);
		// Drops the first three characters when the number contains +86, so "+8613900000000" is
		// stored as "13900000000".
		if(!AndroidUtil.isBlankOrNull(phoneNumber) && phoneNumber.contains("+86")){
			phoneNumber = phoneNumber.substring(3); 
		}
		baseDevice.setPhoneNum(phoneNumber);
		baseDevice.setMade(Build.MANUFACTURER);
		// Root is stored as the string "1" or "0", based on getRootAuth's check for an su binary.
		boolean roots = AndroidUtil.getRootAuth();
		if(roots){
			baseDevice.setRoot("1");
		}else{
			baseDevice.setRoot("0");
		}
	
		// The display is stored as "width,height" in pixels, for example "1080,1920", as the
		// current default display reports it.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels; 
		int screenHeight = dm.heightPixels;
		baseDevice.setDisplay(new StringBuilder().append(screenWidth).append(",").
				append(screenHeight).toString());
    }
}
