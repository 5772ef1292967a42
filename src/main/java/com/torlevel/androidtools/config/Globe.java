/*
 * Groups the three parsed sections of globe_config.xml. GlobeConfig builds a single instance, and
 * each getter returns the same section object on every call.
 */
package com.torlevel.androidtools.config;

/**
 * globe_config.xml 的内容
 */
public class Globe {
	private Constants constants;
	private China_mobile china_mobile;
	private China_unicom china_unicom;

	Globe(Constants constants, China_mobile china_mobile, China_unicom china_unicom) {
		this.constants = constants;
		this.china_mobile = china_mobile;
		this.china_unicom = china_unicom;
	}

	public Constants getConstants() {
		return constants;
	}

	public China_mobile getChina_mobile() {
		return china_mobile;
	}

	public China_unicom getChina_unicom() {
		return china_unicom;
	}
}
