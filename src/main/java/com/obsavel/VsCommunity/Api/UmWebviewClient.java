/*
 * Forwards WebView navigation to the app's hybrid bridge and signals each finished page.
 * Navigation URLs are URL-decoded and passed to UMHybrid.execute, and the WebView still loads them
 * itself.
 */
package com.obsavel.VsCommunity.Api;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.UMHybrid;
import com.obsavel.videoeditor.tool.LogUtil;

import java.net.URLDecoder;

public class UmWebviewClient extends WebViewClient {

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		view.loadUrl("javascript:setWebViewFlag()");
		if(url!=null && url.endsWith("/index.html")){
			MobclickAgent.onPageStart("index.html");
		}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			LogUtil.debug("UMHybrid", "shouldOverrideUrlLoading url:" + url);
			
			// Decoding runs before execute, so an escape such as %20 reaches the bridge as a
			// space, and a malformed escape throws and skips execute.
			url=URLDecoder.decode(url, "UTF-8");
			
			UMHybrid.getInstance(VideoEditorApplication.getInstance())
					.execute(url, view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Returning false lets the WebView load the URL even when decoding or execute failed.
		return false;
	}
	
}
