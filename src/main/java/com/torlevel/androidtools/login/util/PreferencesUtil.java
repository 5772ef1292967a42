/*
 * Keeps login state in one private SharedPreferences file: a remember-account flag, the remembered
 * accounts as a Gson JSON list of User, and the last SMS send time. Account changes read the whole
 * list, edit it in memory and write it back whole with commit, which writes synchronously.
 */
package com.torlevel.androidtools.login.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlevel.androidtools.login.bean.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PreferencesUtil {
	
	private final String PREFERENCES_NAME = "com_9you_login_preferences";
	
	private SharedPreferences pref;
	private Gson gson;
	
	public PreferencesUtil(Context context){
		pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		gson = new Gson();
	}
	
	/**
	 * 是否记住了密码
	 */
	public boolean isRememberAccount(){
		return pref.getBoolean("remember_account",false);
	}
	/**
	 * 记住密码
	 */
	public void setRememberAccount(boolean remember){
		pref.edit().putBoolean("remember_account",remember).commit();
	}
	/**
	 * 获取帐号信息列表
	 */
	public List<User> getAccounts(){
		// Returns a fresh empty list when nothing has been stored, so callers can add to it
		// without a null check.
		List<User> list = null;
		String sUsers = pref.getString("remember_accounts", null);
		if(sUsers == null){
			list = new ArrayList<User>();
		}else{
			Type listType = new TypeToken<List<User>>() {}.getType();  
			list = gson.fromJson(sUsers, listType);			
		}
		return list;
	}
	/**
	 * 保存帐号信息
	 */
	public void saveAccounts(User u){
		// Any stored entry with the same username is dropped before appending, so an account
		// appears once and the newest save sits last. Stored users need a non-null username for
		// the equals call.
		List<User> users = getAccounts();
		Iterator<User> iterator = users.iterator();
		while(iterator.hasNext()){
			User user = iterator.next();
			if(user.getUsername().equals(u.getUsername())){
				iterator.remove();
			}
		}
		users.add(u);
		pref.edit().putString("remember_accounts",gson.toJson(users)).commit();
	}
	/**
	 * 保存最后一次短信发送时间
	 */
	public void saveSMSSendTime(long time){
		pref.edit().putLong("sms_send_time",time).commit();
	}
	/**
	 * 获取最后一次短信发送时间
	 */
	public long getSMSSendTime(){
		// Returns 0 when no send time was ever saved.
		return pref.getLong("sms_send_time",0);
	}
	public List<User> removeAccount(User u){
		List<User> users = getAccounts();
		Iterator<User> iterator = users.iterator();
		while(iterator.hasNext()){
			User user = iterator.next();
			if(user.getUsername().equals(u.getUsername())){
				iterator.remove();
			}
		}
		// Returns the list as written, so a caller can refresh its view without reading again.
		pref.edit().putString("remember_accounts",gson.toJson(users)).commit();		
		return users;
	}


}
