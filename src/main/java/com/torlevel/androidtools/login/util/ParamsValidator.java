/*
 * Input checks for the login and registration forms. Each method returns normally on valid input
 * and otherwise throws IllegalArgumentException carrying the message to show the user.
 */
package com.torlevel.androidtools.login.util;

public class ParamsValidator {
	public static void checkUsername(String username)throws IllegalArgumentException{
	    // The blank-or-null test runs first, so the pattern step never sees null.
	    if (MyUtil.isBlankOrNull(username)) {
			throw new IllegalArgumentException("请输入用户名");
		}
	    if(!MyUtil.doRegularExpression("^[a-zA-Z0-9]{6,12}$", username)){
		  throw new IllegalArgumentException("6-12位字母和数字，首位不能为数字");			
	    }
	}
	public static void checkPwd(String password){
		if (MyUtil.isBlankOrNull(password)) {
			throw new IllegalArgumentException("请输入密码");
		}
		if(!MyUtil.doRegularExpression("[^\\s]{6,20}", password)){
         throw new IllegalArgumentException("6-20位任意字符(不含空格)，不和蓝鲸通行证相同");	
		}
	}
	public static void checkTelphone(String telphone){
		if(MyUtil.isBlankOrNull(telphone)){
			throw new IllegalArgumentException("请输入手机号");
		}
		if(!MyUtil.doRegularExpression("[0-9]{11}", telphone)){
           throw new IllegalArgumentException("手机号码为11位纯数字");
		}
	}
	public static void checkRegUsername(String username){
		 // Runs the shared checks first, and the anchored 6-12 character pattern guarantees at
		 // least one character for substring(0, 1). So "a12345" passes, and "1abcde" fails only at
		 // this step.
		 checkUsername(username);
		 if(MyUtil.doRegularExpression("[0-9]{1}",username.substring(0, 1))){
	         throw new IllegalArgumentException("6-12位字母和数字，首位不能为数字");			
		 }
	}
	public static void checkVcode(String vCode){
		if(MyUtil.isBlankOrNull(vCode)){
			throw new IllegalArgumentException("请输入手机 验证码");
		}
		if(!MyUtil.doRegularExpression("[0-9]{6}", vCode)){
           throw new IllegalArgumentException("验证码为6位纯数字");
		}
	}
}
