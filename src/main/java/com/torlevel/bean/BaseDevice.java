/*
 * Holds one process-wide record of device facts (identifiers, SIM details, hardware, display) and
 * the logged-in user, reached through getInstance. The instance is built when the class loads, so
 * every caller reads and writes the same fields. Setters replace values in place, with no checks
 * and no synchronization, so values set on one thread carry no visibility guarantee for another.
 */
package com.torlevel.bean;

import com.torlevel.androidtools.login.bean.User;

/**
 * 设备与当前用户信息（单例），由 NineYouSDK.init 填写
 */
public class BaseDevice {
	/**
	 * Built eagerly at class initialization, so getInstance needs no null check or locking.
	 */
	private static final BaseDevice instance = new BaseDevice();

	private String clientId;
	private String channelNo;
	private String iMei;
	private String iccid;
	private String imsi;
	private String model;
	private String os;
	private String cpu;
	private String hz;
	private String ram;
	private String rom;
	private String gpuRenderer;
	private String gpuVendor;
	private String providersName;
	private String phoneNum;
	private String made;
	private String root;
	private String display;
	/** 当前登录的用户 */
	private User user;

	/**
	 * Private, so the eager instance is the only one there can be.
	 */
	private BaseDevice() {
	}

	public static BaseDevice getInstance() {
		return instance;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(String channelNo) {
		this.channelNo = channelNo;
	}

	public String getiMei() {
		return iMei;
	}

	public void setiMei(String iMei) {
		this.iMei = iMei;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public void setHz(String hz) {
		this.hz = hz;
	}

	public void setRam(String ram) {
		this.ram = ram;
	}

	public void setRom(String rom) {
		this.rom = rom;
	}

	public void setGpuRenderer(String gpuRenderer) {
		this.gpuRenderer = gpuRenderer;
	}

	public void setGpuVendor(String gpuVendor) {
		this.gpuVendor = gpuVendor;
	}

	public String getProvidersName() {
		return providersName;
	}

	public void setProvidersName(String providersName) {
		this.providersName = providersName;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setMade(String made) {
		this.made = made;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public User getUser() {
		return user;
	}

	/**
	 * Accepts null; getUser then returns null until a later call sets a user.
	 */
	public void setUser(User user) {
		this.user = user;
	}
}
