/*
 * Response holding the device setup, all as strings: locale, name, output type, level, software
 * version, model, destination, LAN speed and enc_lvl. The constants give the allowed words for
 * output type and LAN speed, the LED targets, and LED levels 0 to 9. The nine-argument constructor
 * fills every field at once. With the empty constructor the fields stay null until they are set.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

public class G30Response_GetSetup extends G30Res_Base {

	private static final long serialVersionUID = 7244557488571882319L;
	
	public static final String OUTPUT_TYPE_PCM = "pcm";
	public static final String OUTPUT_TYPE_DSD = "dsd";
	
	/**
	 * Compare lan_speed with these using equals; a value other than auto, high or low matches none
	 * of them.
	 */
	public static final String LAN_SPEED_AUTO = "auto";
	public static final String LAN_SPEED_HIGH = "high";
	public static final String LAN_SPEED_LOW = "low";
	
	public static final String LED_TARGET_MAIN = "main";
	public static final String LED_TARGET_LAN = "lan";
	
	/**
	 * LED_LEVEL_n equals n for n from 0 to 9. Every field in this class is a String, so a field
	 * must be parsed before it is compared with these, for example Integer.parseInt("3") ==
	 * LED_LEVEL_3.
	 */
	public static final int LED_LEVEL_0 = 0;
	public static final int LED_LEVEL_1 = 1;
	public static final int LED_LEVEL_2 = 2;
	public static final int LED_LEVEL_3 = 3;
	public static final int LED_LEVEL_4 = 4;
	public static final int LED_LEVEL_5 = 5;
	public static final int LED_LEVEL_6 = 6;
	public static final int LED_LEVEL_7 = 7;
	public static final int LED_LEVEL_8 = 8;
	public static final int LED_LEVEL_9 = 9;
	
	/**
	 * Fields
	 */
	private String locale;
	private String name;
	private String output_type;
	private String level;
	private String sw_version;
	private String model;
	private String destination;
	private String lan_speed;
	private String enc_lvl;
	
	/**
	 * Constructors
	 */
	public G30Response_GetSetup() {
	}
	
	/**
	 * Constructors
	 * @param locale
	 * @param name
	 * @param output_type
	 * @param level
	 * @param sw_version
	 * @param model
	 * @param destination
	 * @param lan_speed
	 * @param enc_lvl
	 */
	public G30Response_GetSetup(String locale, String name, String output_type,
			String level, String sw_version, String model,
			String destination, String lan_speed, String enc_lvl) {
		// Parameter order matters, and all nine are Strings, so swapped arguments compile without
		// error; sw_version comes fifth and enc_lvl comes last.
		this.locale = locale;
		this.name = name;
		this.output_type = output_type;
		this.level = level;
		this.sw_version = sw_version;
		this.model = model;
		this.destination = destination;
		this.lan_speed = lan_speed;
		this.enc_lvl = enc_lvl;
	}

	/**
	 * Operation to retrieve info of each field
	 */
	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOutput_type() {
		return output_type;
	}

	public void setOutput_type(String output_type) {
		this.output_type = output_type;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getSw_version() {
		return sw_version;
	}

	public void setSw_version(String sw_version) {
		this.sw_version = sw_version;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getLan_speed() {
		return lan_speed;
	}

	public void setLan_speed(String lan_speed) {
		this.lan_speed = lan_speed;
	}

	public String getEnc_lvl() {
		return enc_lvl;
	}

	public void setEnc_lvl(String enc_lvl) {
		this.enc_lvl = enc_lvl;
	}
	
	
}
