package com.dravirel.sdk;

/**
 * Handed to SySdkListener.onInitResult once the SDK and its channel have finished init.
 */
public class InitResult {
}
