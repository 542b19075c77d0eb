package com.dravirel.sdk;

/**
 * The type of SySdkListener.onPayResult; this channel reports no pay results through it.
 */
public class PayResult {
}
