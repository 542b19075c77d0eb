package com.dravirel.sdk;

import java.util.Properties;

/**
 * The SDK's settings; a missing key reads as "".
 */
public class SDKParams {

	private final Properties properties;

	public SDKParams(Properties properties) {
		this.properties = properties;
	}

	public String getString(String key) {
		return properties.getProperty(key, "").trim();
	}
}
