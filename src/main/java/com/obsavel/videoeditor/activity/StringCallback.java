/*
 * Callback that receives a result string named json and a file path.
 */
package com.obsavel.videoeditor.activity;

public interface StringCallback {
	void onResult(String json,String filepath);
}
