/*
 * Shows a bundled HTML page for one camera, chosen by the intent extras, in a WebView with
 * JavaScript turned on. The camera is taken from MainActivity.cameraList by position. Its
 * connection details are copied into a WebAppInterface, which the pages reach under two names,
 * client and jscalljava. Links inside the asset folder stay in the WebView, while any other link
 * goes to an outside app. A progress callback updates the title and hides the spinner when loading
 * ends, and Back first walks the page history, then may stop the camera connection and close the
 * screen.
 */
package com.braletor.wificam;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solbevex.camlib.Ipcamera;
import com.solbevex.log.MyLog;

import java.util.Locale;

/**
 * Activity showing a camera's web pages in a WebView.
 */
public class MyWebView extends Activity {
    
	String URL_HEAD ="file:///android_asset/app/";
	String url;
     private WebView mwebView;
     ProgressBar progressBar;

     int desIntent;
     int camPos;
     Ipcamera cam;

     @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.webview);
        // The position must be a valid index into MainActivity.cameraList.
        desIntent = getIntent().getExtras().getInt("intent");
        camPos = getIntent().getExtras().getInt("position");
        cam = MainActivity.cameraList.get(camPos);
        Log.e("maverick", "web: "+cam.host);
        MyLog.p("language ------->"+cam);
        // CAM_SET_ID opens the settings page and CAM_GUARD_ID the alarming page. Any other value leaves url null.
        switch(desIntent){
        case CamListActivity.CAM_SET_ID:
        	url = URL_HEAD+"setting.html";
            break;
        case CamListActivity.CAM_GUARD_ID:
        	url = URL_HEAD+"alarming.html";
            break;
        }
        MyLog.p("url ------->"+url);
        this.mwebView = (WebView)findViewById(R.id.wv);
        progressBar = (ProgressBar)findViewById(R.id.progressBar1);
        mwebView.getSettings().setJavaScriptEnabled(true);
        
        // The bridge keeps its own copies of the camera's login values; afterwards only changePwd
        // updates both it and cam.
        WebAppInterface jsPara = new WebAppInterface( cam.user, cam.pwd, cam.ssl,
        		cam.host,cam.port);
        mwebView.addJavascriptInterface(jsPara, "client");
        mwebView.addJavascriptInterface(jsPara, "jscalljava");

        // 不加上一句，打开链接时用的是系统的浏览器
          mwebView.setWebViewClient(new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
              // Both branches return true, so the WebView never navigates on its own. Asset pages
              // are loaded explicitly, other links go to Intent.ACTION_VIEW, and a link no app can
              // open is only logged.
              if (url != null && url.startsWith(URL_HEAD)) {
                  view.loadUrl(url);
                  return true;
              }
              try {
                  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
              } catch (ActivityNotFoundException e) {
                  MyLog.p("no activity for url ------->" + url);
              }
              return true;
          }
      });

        // 进度条设置
         mwebView.setWebChromeClient(new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            MyWebView.this.setTitle("页面加载中，请稍候..." + progress + "%");
                // Window progress runs from 0 to 10000, so the WebView's 0–100 value is scaled by
                // 100; for example, 45 percent becomes 4500.
                MyWebView.this.setProgress(progress*100);
                if (progress == 100) {
                    MyWebView.this.setTitle(R.string.app_name);
                    progressBar.setVisibility(android.view.View.GONE);
                }
            }
          
          });
        Log.e("uccam sdk", "------url------>>>-----"+url);
          mwebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	MyLog.p(event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mwebView.canGoBack()) {
            	mwebView.goBack();
                return true;
            }
            MainActivity main = MainActivity.getMainActivityCtx();
            // When MainActivity's recontable flag is off, leaving the page also ends this camera's
            // connection.
            if(!main.recontable){
                cam.stopConnect();	
	        }
            finish();
        }
        // After finish, the key event still passes on to super.onKeyDown.
        return super.onKeyDown(keyCode, event);
    }
    
    public class WebAppInterface {
    	
    	public  String user;
    	public  String pwd;
    	public  int port;
    	public int ssl;
    	public String host;

		public WebAppInterface(String user, String pwd,int ssl,String host,int port) {
			this.user= user;
			this.pwd = pwd;
			this.ssl= ssl;
			this.host= host;
			this.port = port;

		}
		@JavascriptInterface
		public void exitWeb(){
			MyWebView.this.finish();
		}


		/**
		 * Sets the new password on the shared camera object and on this bridge, and hands that
		 * camera to MainActivity.editCam.
		 */
		@JavascriptInterface
		public void changePwd(String str){
			MyWebView.this.cam.pwd=str;
			pwd = str;
			 Log.e("wificam","-------------web_pwd-------");
			 MainActivity main = MainActivity.getMainActivityCtx();
			 main.editCam(MyWebView.this.cam);

		}
		/**
		 * Builds the query string the pages read, e.g.
		 * "?user=u&pwd=p&ssl=0&host=h&port=80&sys=0&lng=en". User and password are URL-encoded, and
		 * sys is always 0.
		 */
		@JavascriptInterface
		public String getQueryString() {
			String str = "?user="+Uri.encode(user)+
					"&pwd=" +Uri.encode(pwd) +
					"&ssl="+ssl+
					"&host="+host+
					"&port=" +port+
					"&sys=0"+
					"&lng="+check_language();
			return str;
		}
		public String check_language()
		{
			// Example: a German locale gives "de", and Japanese "ja" is sent as "jp". Any language
			// not matched, such as "es", falls back to "en".
			String lan = Locale.getDefault().getLanguage();
			
			if(lan.equals("zh") || lan.equals("zh_CN"))
			{
				lan = "zh";
			}
	        else if(lan.equals("de") || lan.equals("DE") || lan.equals("De") || lan.equals("dE"))
			{	 
	        	lan = "de";
			}
			else if(lan.equals("FR") || lan.equals("fr") || lan.equals("Fr") || lan.equals("fR"))
		    {
				lan = "fr";
			}
			else if(lan.equals("ja") || lan.equals("JA") || lan.equals("jA") || lan.equals("Ja"))
			{	 
				lan = "jp";
			}
			else
			{
				lan = "en";
			}
			return lan;
		}

    }

}
