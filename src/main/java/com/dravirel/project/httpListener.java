/*
 * Callback for one outcome: success with a result text, or fail with an error text.
 */
package com.dravirel.project;

public interface httpListener {

	void success(String result);

	void fail(String error);
}
