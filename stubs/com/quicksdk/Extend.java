package com.quicksdk;

/**
 * Stand-in for the Quick SDK's channel information.
 */
public class Extend {

	/** The channel type the stand-in reports. */
	public static final int CHANNEL_TYPE = 1;

	private static final Extend instance = new Extend();

	public static Extend getInstance() {
		return instance;
	}

	public int getChannelType() {
		return CHANNEL_TYPE;
	}
}
