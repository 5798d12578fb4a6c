/*
 * Hosts an HTML5 game in a WebView and connects the page to JuheSDK for login, payment, reporting
 * and account screens. onCreate shows a background image chosen by the stored orientation and
 * starts JuheSDK; init() runs only from JuheSDK's success callback. init() sets up the WebView,
 * the cache interceptor and the JavaScript bridge, then loads the game URL from manifest meta-data
 * with channel, timestamp and orientation parameters. The page calls the @JavascriptInterface
 * methods through the object named "yofi", mostly passing JSON with an optional "callback"
 * function name. Replies are posted to the WebView as "javascript:" URLs whose first argument is a
 * status code, usually 0 for success and 1 for failure.
 */
package com.talneto.mlbbgl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norretia.juhesdk.middle.data.GameData;
import com.norretia.juhesdk.middle.data.PayInfo;
import com.norretia.juhesdk.notchlib.NotchScreenManager;
import com.norretia.juhesdk.sdk.IFlashCallback;
import com.norretia.juhesdk.sdk.JuheSDK;
import com.norretia.juhesdk.sdk.OnLoginCallback;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.talneto.mlbbgl.cachewebviewlib.CacheType;
import com.talneto.mlbbgl.cachewebviewlib.WebViewCacheInterceptor;
import com.talneto.mlbbgl.cachewebviewlib.WebViewCacheInterceptorInst;
import com.talneto.mlbbgl.cachewebviewlib.config.CacheExtensionConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity lifecycle, activity results and permission results are all forwarded to JuheSDK.
 * webView and progressLabel stay null until init() runs. The bridge methods that use them can only
 * be reached after init() registers the "yofi" interface, so they always see both views set.
 */
public class Html5WebViewActivity extends Activity {

    private WebView webView;
    private TextView progressLabel;
    private ImageView bgImageView;
    Bitmap bitmapPortrait; //竖屏背景
    Bitmap bitmapLandscape; //横屏背景
    /**
     * Holds 0 or 1 once onCreate has normalised the stored value. init() sends it to the page as
     * the "orientation" query parameter.
     */
    int mOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ); //全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //禁止屏幕自动休眠
        setContentView(R.layout.yofi_html5_webview);

        // getOriention returns 2 when nothing has been saved. That value, and any other value
        // outside 0 and 1, becomes 0, so a first launch uses the portrait background and sends
        // orientation=0.
        int orientation = getOriention(this);
        if(orientation!=0 && orientation!=1) {
            orientation = 0;
        }
        mOrientation = orientation;

        //加载背景
        try {
            // Both images are decoded in one try block. If the first asset is missing, the
            // exception skips the second as well, and setBitmap then hands a null bitmap to the
            // ImageView.
            AssetManager am = getAssets();
            InputStream is;
            is = am.open("bg_server_part.jpg");
            bitmapPortrait = BitmapFactory.decodeStream(is);
            is.close();

            is = am.open("bg_server_land.jpg");
            bitmapLandscape = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        bgImageView = findViewById(R.id.bgImageView);
        // setBitmap shows the portrait image for 0 and the landscape image for anything else.
        setBitmap(orientation);

        // Everything that needs the SDK, including the WebView setup in init(), waits for this
        // callback. onFailed only logs, so when initialisation fails no page is ever loaded.
        JuheSDK.init(this,new IFlashCallback(){
            @Override
            public void onSuccess(String msg) {
                Log.d("init success",msg);
                init();
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.d("init onFailed",""+code);
            }
        }, savedInstanceState);
    }

    @SuppressLint("JavascriptInterface")
    private void init() {
        //腾讯bugly错误监控
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // The cast requires the manifest's application class to be MyApplication; any other
        // Application subclass throws ClassCastException here.
        MyApplication myApplication = (MyApplication)getApplication();
        myApplication.initSDK();

        webView = findViewById(R.id.wv_pay);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Cache, history and form data are wiped before any page loads, so each launch starts
        // without the WebView's own leftovers. Game assets persist in the interceptor's separate
        // cache directory.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        progressLabel = findViewById(R.id.progress_label);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("JuheSdk","setWebViewClient onPageFinished");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
                return super.shouldOverrideKeyEvent(webView, keyEvent);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只有游戏地址同源的页面在此加载（页面可调用yofi），其他地址交给系统打开
                Uri game = Uri.parse(String.valueOf(getMetaDataFromAppication(Html5WebViewActivity.this, "YOFI_GAME_URL")));
                Uri link = Uri.parse(url);
                if (game.getScheme() != null && game.getScheme().equalsIgnoreCase(link.getScheme())
                        && game.getHost() != null && game.getHost().equalsIgnoreCase(link.getHost()) && game.getPort() == link.getPort()) {
                    // Same-origin pages load through the interceptor rather than view.loadUrl, so
                    // their resources can come from its cache.
                    WebViewCacheInterceptorInst.getInstance().loadUrl(webView,url);
                } else if (checkAppInstalled(Html5WebViewActivity.this, url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, link));
                }
                // Returning true in every case stops the WebView from navigating by itself. A link
                // that is not same-origin and has no activity to handle it is dropped silently.
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Both shouldInterceptRequest overloads hand the URL to the same interceptor, so
                // requests are routed identically whichever variant the WebView calls.
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.i("JuheSdk","setWebChromeClient onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                // Only logs and does not call super, so this method attaches nothing for a page's
                // full-screen custom view.
                Log.i("JuheSdk","setWebChromeClient onShowCustomView");
            }

            @Override
            public void onHideCustomView() {
                Log.i("JuheSdk","setWebChromeClient onHideCustomView");
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.i("JuheSdk","setWebChromeClient onJsAlert");
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        WebSettings webSetting = webView.getSettings();

        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        //支持应用缓存
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        //定位
        webSetting.setGeolocationEnabled(true);
        // getDir creates an "app_appcache" directory in private storage if it does not exist and
        // returns it.
        final String cacheDir = this.getDir("appcache", MODE_PRIVATE).getPath();
        webSetting.setAppCachePath(cacheDir);
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", MODE_PRIVATE) .getPath());
        // LOAD_NO_CACHE keeps the WebView from answering requests from its own HTTP cache, which
        // leaves persistent caching to the interceptor set up below.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Exposes every @JavascriptInterface method of this activity to page script as
        // window.yofi, for example yofi.login('{"callback":"onLogin"}'). Those methods run off the
        // UI thread, which is why they touch views only through runOnUiThread or webView.post.
        webView.addJavascriptInterface(this, "yofi");

        //缓存
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(this);
        builder.isAssetsSuffixMod(false);
        builder.setDebug(false);
        // Cached responses are stored under the app cache directory in "cache_path_name", with
        // 30-second connect and read timeouts. scanAndDeleteCacheFile and deleteFile later read
        // this same directory back through getCachePath.
        builder.setCachePath(new File(getCacheDir(), "cache_path_name")).setCacheSize(Integer.MIN_VALUE).setConnectTimeoutSecond(30).setReadTimeoutSecond(30).setCacheType(CacheType.FORCE);
        CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
        cacheExtensionConfig.addExtension("json").addExtension("wave").addExtension("ttf").addExtension("bin").addExtension("atlas").addExtension("mp3").addExtension("ogg").addExtension("zip").addExtension("mem");
        // Points the interceptor at the "cache" folder inside the APK assets; getAssetsImage reads
        // from the same folder.
        builder.setAssetsDir("cache");
        builder.setCacheExtensionConfig(cacheExtensionConfig);
        // The shared interceptor has to be initialised here before initAssetsData, loadUrl or
        // getCachePath are used on it.
        WebViewCacheInterceptorInst.getInstance().init(builder);

        WebViewCacheInterceptorInst.getInstance().initAssetsData();

        // 加载游戏地址
        if(getIntent()!=null) {
            // Launch time in seconds is appended as "round", so every launch requests a different
            // URL.
            long currentTime = System.currentTimeMillis()/1000;
            String gameurl = getMetaDataFromAppication(this, "YOFI_GAME_URL");
            // Requires a string resource named "channel". getIdentifier returns 0 when it is
            // absent, and getString(0) then throws Resources.NotFoundException.
            String channelname = this.getResources().getString(this.getResources().getIdentifier("channel", "string", this.getPackageName()));
            String urlstring = gameurl+(gameurl!=null && gameurl.indexOf("?")!=-1 ? "&" : "?")+"channelid="+channelname;
            Log.v("gameurl",urlstring);
            if(gameurl!=null) {
                if(urlstring.indexOf("?")!=-1){
                    urlstring = urlstring+"&round="+currentTime+"&"+"orientation="+mOrientation;
                } else {
                    urlstring = urlstring+"?round="+currentTime+"&"+"orientation="+mOrientation;
                }
                WebViewCacheInterceptorInst.getInstance().loadUrl(webView,urlstring);
                Log.v("游戏地址=",urlstring);
            } else {
                // Shown when the manifest has no YOFI_GAME_URL meta-data.
                Toast.makeText(this, "配置错误!", Toast.LENGTH_SHORT).show();
            }
        }

        //解决刘海屏
        NotchScreenManager.getInstance().setDisplayInNotch(this);

        //删除过期缓存
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                scanAndDeleteCacheFile();
            }
        });
        // Pruning runs on a separate thread so the file scan stays off the UI thread. It starts
        // after the interceptor is initialised, so getCachePath already has a value.
        t.start();
    }

    //删除1个月前的缓存
    private void scanAndDeleteCacheFile(){
        // Compares times in whole seconds. Only the top level of the cache directory is scanned.
        long currentTime = System.currentTimeMillis()/1000;

        //指定的目录路径
        File cachePath = WebViewCacheInterceptorInst.getInstance().getCachePath();
        // listFiles returns null when the path is not a directory or cannot be read, and the loop
        // is skipped in that case.
        File array[] = cachePath.listFiles();
        if(array != null){
            for ( File f : array) {
                long fileTime = f.lastModified()/1000;
                long offsetTime = currentTime - fileTime;
                // 30*1*24*60*60 is 2,592,000 seconds, i.e. 30 days. A file last modified 31 days
                // ago has an offset of 2,678,400, which exceeds the limit, so it is deleted.
                // File.delete fails on a non-empty directory, so such entries remain.
                if( offsetTime > 30*1*24*60*60 ){
                    //删除
                    f.delete();
                }
            }
        }
    }

    /**
     * 检查是否有应用能打开该地址
     */
    public static boolean checkAppInstalled(Context context, String uriString) {
        // Returns true when any activity resolves a VIEW intent for the URI, a browser included.
        // It does not check for one particular app.
        boolean isInstalled = false;
        Intent localIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(uriString));
        if (localIntent.resolveActivity(context.getPackageManager()) != null) {
            isInstalled = true;
        }
        return isInstalled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        JuheSDK.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JuheSDK.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // System bars can come back while the activity is in the background, so the immersive
        // flags are reapplied on every resume.
        hideBottomUIMenu();
        JuheSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JuheSDK.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JuheSDK.onDestroy(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JuheSDK.onStop(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG","调用了onActivityResult:requestCode= "+requestCode+"resultCode="+resultCode);
        JuheSDK.onActivityResult(this,requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JuheSDK.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            // super.onKeyDown is skipped for Back, so the activity's default back handling does
            // not run from this key. Leaving the game is handed to JuheSDK.exitGame instead.
            case KeyEvent.KEYCODE_BACK:
                JuheSDK.exitGame();
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Only writes the page's string to the log.
     */
    @JavascriptInterface
    public void yofi(final String content) {
        Log.d("string",content);
    }

    /**
     * The page calls this once the game is ready; it hides the loading label and the background
     * image. With an argument such as '{"callback":"cb"}' it replies with javascript:cb(0).
     */
    @JavascriptInterface
    public void startGame(final String arr) {

        runOnUiThread(new Runnable() {
            public void run() {
                progressLabel.setVisibility(View.GONE);
                bgImageView.setVisibility(View.GONE);
            }
        });

        String jsCallback = null;
        try{
            JSONObject obj = new JSONObject(arr);
            // getString throws JSONException when "callback" is missing. The empty catch then
            // leaves jsCallback null, it becomes "" below, and no reply is sent.
            if(obj.getString("callback")!=null && obj.getString("callback").length()>0){
                jsCallback = obj.getString("callback");
            }
        }catch(JSONException e){
        }
        if(jsCallback==null || jsCallback.length()<=0){
            jsCallback = "";
        }
        if(jsCallback!=null  && jsCallback.length()>0){
            final String finalJsCallback = jsCallback;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    final String script = "javascript:"+finalJsCallback+"(0)";
                    webView.loadUrl(script);

                }
            });

        }
    }

    /**
     * Waits 3000 ms and then calls JuheSDK.login. The callback name captured from this call is
     * also used for later SDK events delivered to the same OnLoginCallback: logout success sends 4
     * and new messages send 5.
     */
    @JavascriptInterface
    public void login(final String arg){

        Log.d("h5login","h5调用了登录");

        String jsCallback = null;
        try{
            JSONObject obj = new JSONObject(arg);
            if(obj.getString("callback")!=null && obj.getString("callback").length()>0){
                jsCallback = obj.getString("callback");
            }
        }catch(JSONException e){
        }
        if(jsCallback==null || jsCallback.length()<=0){
            jsCallback = "";
        }
        final String finalJsCallback = jsCallback;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                System.out.println("---------->我是handler的延迟操作");
                JuheSDK.login(Html5WebViewActivity.this,new OnLoginCallback() {
                    @Override
                    public void onLoginSuccess(String userInfo) {
                        try {
                            JSONObject obj=new JSONObject(userInfo);
                            // A response needs "code", "accessToken" and "msg". Any of them
                            // missing throws JSONException, and the catch below replies with code
                            // 1.
                            int code=obj.getInt("code");
                            // accessToken 为必需字段，但不写入日志
                            obj.getString("accessToken");
                            String msg=obj.getString("msg");
                            Log.d("LittleDemo","code:"+code+" | msg:"+msg);
                            if(finalJsCallback!=null  && finalJsCallback.length()>0){
                                // Code 0 forwards the whole response as a JavaScript object
                                // literal, e.g. cb(0,{"code":0,"msg":"ok",...}). Any other code
                                // sends only cb(1).
                                if(code==0) {
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            final String script = "javascript:"+finalJsCallback+"(0,"+obj.toString()+")";
                                            webView.loadUrl(script);

                                        }
                                    });
                                } else {
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            final String script = "javascript:"+ finalJsCallback +"(1)";
                                            webView.loadUrl(script);

                                        }
                                    });
                                }
                            }
                            // Sent whenever the response parses, whether or not a callback was
                            // given. The page must define a global deviceName function, which
                            // receives the device model inside single quotes.
                            String modelStr = Build.MODEL;
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    final String script = "javascript:deviceName('"+modelStr+"')";
                                    webView.loadUrl(script);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();

                            if(finalJsCallback!=null  && finalJsCallback.length()>0){
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        final String script = "javascript:"+finalJsCallback+"(1)";
                                        webView.loadUrl(script);

                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onLoginFailed(int code, String msg) {
                        if(finalJsCallback!=null  && finalJsCallback.length()>0){

                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    final String script = "javascript:"+finalJsCallback+"(1)";
                                    webView.loadUrl(script);

                                }
                            });
                        }
                    }
                    // Replies with 4 to the callback name that was passed to login.
                    public void onLogoutSuccess(String result){

                        if(finalJsCallback!=null  && finalJsCallback.length()>0){

                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    final String script = "javascript:"+finalJsCallback+"(4)";
                                    webView.loadUrl(script);

                                }
                            });
                        }
                    }
                    // Replies with 5 to the same login callback name.
                    public void onHaveNewMessages(){
                        if(finalJsCallback!=null  && finalJsCallback.length()>0){

                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    final String script = "javascript:"+finalJsCallback+"(5)";
                                    webView.loadUrl(script);

                                }
                            });
                        }
                    }
                });
            }
        }, 3000);
    }

    /**
     * The callback name is parsed but not used. No reply is posted from this method;
     * onLogoutSuccess in the login callback is the only shown code that sends 4.
     */
    @JavascriptInterface
    public void logout(final String arg){

        String jsCallback = null;
        try{
            JSONObject obj = new JSONObject(arg);
            if(obj.getString("callback")!=null && obj.getString("callback").length()>0){
                jsCallback = obj.getString("callback");
            }
        }catch(JSONException e){
        }
        JuheSDK.logout();
    }

    /**
     * Builds a PayInfo from "param" and always calls JuheSDK.pay, replying 0 on success and 1 on
     * failure. Fields are read in order and the first missing one throws, so earlier fields stay
     * set and later ones stay unset. If "param" is missing entirely, pay receives an empty
     * PayInfo.
     */
    @JavascriptInterface
    public void pay(final String arg){

        PayInfo payInfo = new PayInfo();

        String jsCallback = null;
        try{
            JSONObject obj = new JSONObject(arg);
            if(obj.getString("callback")!=null && obj.getString("callback").length()>0){
                jsCallback = obj.getString("callback");
            }
            if(obj.getJSONObject("param")!=null && obj.getJSONObject("param").length()>0){
                JSONObject param = obj.getJSONObject("param");
                payInfo.setCpOrderId(param.getString("cpOrderId"));
                payInfo.setAmount(param.getString("amount"));
                payInfo.setProductId(param.getString("productId"));
                payInfo.setProductName(param.getString("productName"));
                payInfo.setServerId(param.getString("serverId"));
                payInfo.setServerName(param.getString("serverName"));
                payInfo.setRoleId(param.getString("roleId"));
                payInfo.setRoleName(param.getString("roleName"));
                // org.json's getInt also accepts a numeric string, so both "roleLevel":10 and
                // "roleLevel":"10" work.
                payInfo.setRoleLevel(param.getInt("roleLevel"));
                payInfo.setExtraParam(param.getString("extraParam"));

            }
        } catch(JSONException e){}

        if(jsCallback==null || jsCallback.length()<=0){
            jsCallback = "";
        }
        final String finalJsCallback = jsCallback;
        JuheSDK.pay(Html5WebViewActivity.this, payInfo, new IFlashCallback(){
            public void onSuccess(String result){

                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        final String script = "javascript:"+ finalJsCallback +"(0)";
                        webView.loadUrl(script);

                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {

                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        final String script = "javascript:"+ finalJsCallback +"(1)";
                        webView.loadUrl(script);

                    }
                });
            }

        });
    }

    /**
     * Reports role data to JuheSDK using the submitType given by the page. Nothing is sent back to
     * the page.
     */
    @JavascriptInterface
    public void submitGameData(final String arg){

        Log.d("submitGameData",arg);

        GameData gameData = new GameData();

        try{
            JSONObject obj = new JSONObject(arg);
            // getString here returns the JSON text of a nested object, so this check passes
            // whenever "param" is present and not empty.
            if(obj.getString("param")!=null && obj.getString("param").length()>0){
                JSONObject param = obj.getJSONObject("param");

                gameData.setRoleId(param.getString("roleId"));
                gameData.setRoleName(param.getString("roleName"));
                gameData.setRoleLevel(param.getInt("roleLevel"));
                gameData.setRoleCreateTime(Long.valueOf(param.getString("roleCreateTime")));
                gameData.setServerId(param.getString("serverId"));
                gameData.setServerName(param.getString("serverName"));
                gameData.setBattlePoint(param.getInt("battlePoint"));
                gameData.setVipLevel(param.getInt("vipLevel"));

                // submitType is read last, so the SDK only receives the data after every earlier
                // field has parsed.
                JuheSDK.submitGameData(gameData,param.getInt("submitType"));
            }
        } catch(JSONException e){}
    }

    /**
     * Passes "param" to JuheSDK.gameStage as a string. If the page sends an object, its JSON text
     * is passed.
     */
    @JavascriptInterface
    public void gameStage(final String arg) {
         try {
             JSONObject obj=new JSONObject(arg);
             if(obj.getString("param")!=null && obj.getString("param").length()>0) {
                 JuheSDK.gameStage(obj.getString("param"));
             }
         }catch(JSONException e) {

         }
    }

    /**
     * Replies only when a callback name is given, with status 0.
     */
    @JavascriptInterface
    public void getSDKName(final String arg){
        String jsCallback = null;
        try{
            JSONObject obj = new JSONObject(arg);
            if(obj.getString("callback")!=null && obj.getString("callback").length()>0){
                jsCallback = obj.getString("callback");
            }
        }catch(JSONException e){
        }
        if(jsCallback==null || jsCallback.length()<=0){
            jsCallback = "";
        }
        if(jsCallback!=null  && jsCallback.length()>0){
            final String finalJsCallback = jsCallback;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    final String script = "javascript:"+ finalJsCallback +"(0,YoFiSDK)";
                    webView.loadUrl(script);

                }
            });

        }

    }

    /**
     * Asks JuheSDK for the server state. A result with an integer "state" is forwarded whole as
     * cb(0,{...}); a result that cannot be parsed, or an SDK failure, replies cb(1).
     */
    @JavascriptInterface
    public void getServerState(final String arg){
        String jsCallback = null;
        try{
            JSONObject obj = new JSONObject(arg);
            if(obj.getString("callback")!=null && obj.getString("callback").length()>0){
                jsCallback = obj.getString("callback");
            }
        }catch(JSONException e){
        }
        if(jsCallback==null || jsCallback.length()<=0){
            jsCallback = "";
        }
        final String finalJsCallback = jsCallback;
        JuheSDK.getServerState(this, new IFlashCallback(){

            public void onSuccess(String result){
                try {
                    JSONObject obj = new JSONObject(result);
                    final int state = obj.getInt("state");

                    if(finalJsCallback !=null  && finalJsCallback.length()>0){
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                final String script = "javascript:"+ finalJsCallback +"(0,"+String.valueOf(obj)+")";
                                webView.loadUrl(script);

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(finalJsCallback !=null  && finalJsCallback.length()>0){
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                final String script = "javascript:"+ finalJsCallback +"(1)";
                                webView.loadUrl(script);

                            }
                        });
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if(finalJsCallback !=null  && finalJsCallback.length()>0){
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            final String script = "javascript:"+ finalJsCallback +"(1)";
                            webView.loadUrl(script);

                        }
                    });
                }
            }


        });

    }

    /**
     * Splits "param" into an event name and a Bundle of the remaining keys, with every value
     * stored as a string. {"name":"lvl","level":5} becomes name "lvl" and data level="5". Without
     * a "name" key, null is passed as the name.
     */
    @JavascriptInterface
    public void eventRecord(final String arg){

        Bundle data = new Bundle();

        try{
            JSONObject obj = new JSONObject(arg);
            if(obj.getJSONObject("param")!=null && obj.getJSONObject("param").length()>0){
                JSONObject param = obj.getJSONObject("param");
                String name = null;

                Iterator<String> keys=param.keys();

                while(keys.hasNext()) {
                    String key=keys.next();
                    if(key.equals("name")){
                        name=param.getString("name");
                    }
                    else {
                        data.putString(key,param.getString(key));
                    }
                }
                JuheSDK.eventRecord(name, data);
            }
        } catch(JSONException e){}

    }

    /**
     * Replies with status 0 when a callback name is given; no SDK query is made here.
     */
    @JavascriptInterface
    public void getPhoneNum(final String arg){

        String jsCallback = null;
        try{
            JSONObject obj = new JSONObject(arg);
            if(obj.getString("callback")!=null && obj.getString("callback").length()>0){
                jsCallback = obj.getString("callback");
            }
        }catch(JSONException e){
        }
        if(jsCallback==null || jsCallback.length()<=0){
            jsCallback = "";
        }
        if(jsCallback!=null  && jsCallback.length()>0){
            final String finalJsCallback= jsCallback;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    final String script = "javascript:"+ finalJsCallback +"(0,)";
                    webView.loadUrl(script);

                }
            });
        }
    }

    /**
     * Replies with the fixed values cb(0,0) without querying the SDK.
     */
    @JavascriptInterface
    public void getAge(final String arg){
        String jsCallback = null;
        try{
            JSONObject obj = new JSONObject(arg);
            if(obj.getString("callback")!=null && obj.getString("callback").length()>0){
                jsCallback = obj.getString("callback");
            }
        }catch(JSONException e){
        }
        if(jsCallback==null || jsCallback.length()<=0){
            jsCallback = "";
        }
        if(jsCallback!=null  && jsCallback.length()>0){
            final String finalJsCallback= jsCallback;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    final String script = "javascript:"+ finalJsCallback +"(0,0)";
                    webView.loadUrl(script);

                }
            });
        }
    }

    /**
     * The argument is ignored; the call goes straight to JuheSDK.
     */
    @JavascriptInterface
    public void showUserCenter(final String arg){

        JuheSDK.showUserCenter();

    }


    /**
     * Reverses startGame: shows the game_loading text and the background image again, then replies
     * with status 0 when a callback is given.
     */
    @JavascriptInterface
    public void showStartBGImage(final String arg){


        runOnUiThread(new Runnable() {
            public void run() {
                progressLabel.setText(getString(R.string.game_loading));
                progressLabel.setVisibility(View.VISIBLE);
                bgImageView.setVisibility(View.VISIBLE);
            }
        });

        String jsCallback = null;
        try{
            JSONObject obj = new JSONObject(arg);
            if(obj.getString("callback")!=null && obj.getString("callback").length()>0){
                jsCallback = obj.getString("callback");
            }
        }catch(JSONException e){
        }
        if(jsCallback==null || jsCallback.length()<=0){
            jsCallback = "";
        }
        if(jsCallback!=null  && jsCallback.length()>0){
            final String finalJsCallback = jsCallback;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    final String script = "javascript:"+ finalJsCallback +"(0)";
                    webView.loadUrl(script);

                }
            });

        }
        
    }


    /**
     * "param" is read before "callback", so when "param" is missing the method stops before the
     * callback is looked up. The SDK is called only when roleId, roleName, serverId and serverName
     * are all present and non-empty.
     */
    @JavascriptInterface
    public void showContact(final String arg){

        String jsCallback = null;
        String roleId = null;
        String roleName = null;
        String serverId = null;
        String serverName = null;
        try{
            JSONObject obj = new JSONObject(arg);
            JSONObject param = obj.getJSONObject("param");
            if(obj.getString("callback")!=null && obj.getString("callback").length()>0){
                jsCallback = obj.getString("callback");
            }
            if(param.getString("roleId")!=null && param.getString("roleId").length()>0){
                roleId = param.getString("roleId");
            }
            if(param.getString("roleName")!=null && param.getString("roleName").length()>0){
                roleName = param.getString("roleName");
            }
            if(param.getString("serverId")!=null && param.getString("serverId").length()>0){
                serverId = param.getString("serverId");
            }
            if(param.getString("serverName")!=null && param.getString("serverName").length()>0) {
                serverName = param.getString("serverName");
            }
        }catch(JSONException e){
        }

        if(roleId!=null && roleName!=null && serverId!=null &&serverName!=null){
            JuheSDK.showContact(roleId,roleName,serverId,serverName);
        }
    }
    /**
     * isTourist is false and never changes, so every reply is cb(0,0).
     */
    @JavascriptInterface
    public void isTourist(final String arg) {
        Boolean isTourist = false;

        String jsCallback = null;
        try{
            JSONObject obj = new JSONObject(arg);
            if(obj.getString("callback")!=null && obj.getString("callback").length()>0){
                jsCallback = obj.getString("callback");
            }
        }catch(JSONException e){
        }
        if(jsCallback==null || jsCallback.length()<=0){
            jsCallback = "";
        }

        if(jsCallback!=null  && jsCallback.length()>0){
            final String finalJsCallback = jsCallback;
            Boolean finalIsTourist = isTourist;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    final String isTourist = (finalIsTourist) ? "1" : "0";
                    final String script = "javascript:"+ finalJsCallback +"(0,"+ isTourist +")";
                    webView.loadUrl(script);
                }
            });

        }
    }

    /**
     * The version is read on the bridge thread before parsing. A non-empty version name replies
     * cb(0,'1.2.3'); an empty one replies cb(1).
     */
    @JavascriptInterface
    public void getVersion(final String arg) {

        String jsCallback = null;
        String version = getAppVersionName(this);
        try{
            JSONObject obj = new JSONObject(arg);
            if(obj.getString("callback")!=null && obj.getString("callback").length()>0){
                jsCallback = obj.getString("callback");
            }
        }catch(JSONException e){
        }
        if(jsCallback==null || jsCallback.length()<=0){
            jsCallback = "";
        }

        if(jsCallback!=null  && jsCallback.length()>0){
            final String finalJsCallback = jsCallback;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if(version!=null && version.length()>0) {
                        final String script = "javascript:"+ finalJsCallback +"(0,'" + version + "')";
                        webView.loadUrl(script);
                    } else {
                        final String script = "javascript:"+ finalJsCallback +"(1)";
                        webView.loadUrl(script);
                    }
                }
            });

        }


    }

    /**
     * A missing or empty "param" leaves the text as "", which clears the label.
     */
    @JavascriptInterface
    public void showLoadingLog(final String arg) {
        String text = "";
        try{
            JSONObject obj = new JSONObject(arg);
            if(obj.getString("param")!=null && obj.getString("param").length()>0){
                text = obj.getString("param");
            }
        }catch(JSONException e){
        }
        final String finalText = text;
        runOnUiThread(new Runnable() {
            public void run() {
                progressLabel.setText(finalText);
            }
        });
    }

    /**
     * Clears the whole interceptor cache on a worker thread. It then messages a Handler created on
     * the calling thread, which parses the callback and replies with status 0. The reply is
     * therefore sent only after clearing has finished.
     */
    @JavascriptInterface
    public void clearCache(final String arg) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                String jsCallback = null;
                try {
                    JSONObject obj = new JSONObject(arg);
                    if (obj.getString("callback") != null && obj.getString("callback").length() > 0) {
                        jsCallback = obj.getString("callback");
                    }
                } catch (JSONException e) {
                }
                if (jsCallback == null || jsCallback.length() <= 0) {
                    jsCallback = "";
                }
                if (jsCallback != null && jsCallback.length() > 0) {
                    final String finalJsCallback = jsCallback;
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            final String script = "javascript:" + finalJsCallback + "(0)";
                            webView.loadUrl(script);
                        }
                    });
                }
            }
        };

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                deleteDirectory();
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        });
        t.start();
    }

    /**
     * Stores the orientation under "orientien" in the "YoFiSdk" preferences. commit writes
     * synchronously, so the value is on disk before this returns and getOriention can read it in
     * the next onCreate.
     */
    @JavascriptInterface
    public static void saveOrientation(int orientation, Activity act) {
        SharedPreferences preferences = act.getSharedPreferences("YoFiSdk", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("orientien",orientation);
        editor.commit();
    }

    /**
     * Returns 2 when nothing has been saved; onCreate maps that to 0.
     */
    public static int getOriention(Activity act) {
        SharedPreferences preferences = act.getSharedPreferences("YoFiSdk", Context.MODE_PRIVATE);
        return preferences.getInt("orientien", 2);
    }


    /**
     * Any value other than 0 selects the landscape bitmap.
     */
    private void setBitmap(int orientation) {
        if (orientation == 0) {
            bgImageView.setImageBitmap(bitmapPortrait);
        } else {
            bgImageView.setImageBitmap(bitmapLandscape);
        }
    }

    /**
     * Returns the 32-character lowercase hex MD5 of a fixed prefix joined to the current time in
     * milliseconds, or null if md5 fails.
     */
    private String createOrderId() {
        GregorianCalendar ca = new GregorianCalendar();
        String sOrderId = "abced"+Long.toString(ca.getTimeInMillis());
        sOrderId = md5(sOrderId);
        return sOrderId;
    }

    private String md5(String string) {
        char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        String retStr = null;
        try
        {
            // 创建具有指定算法名称的信息摘要
            MessageDigest md =
                    MessageDigest.getInstance("MD5");
            // 使用指定的字节数组对摘要进行最后更新，然后完成摘要计算
            md.update(string.getBytes());
            // MD5 always yields 16 bytes, which is why the loop count and the 32-character buffer
            // are fixed.
            byte tmp[] = md.digest();          //md5字节数组
            char str[] = new char[16 * 2];   //每个字节用16进制，这样每个字节就是2位
            int k = 0;                                         //表示转换结果中对应字符的位置
            for (int i = 0; i < 16; i ++)      //从第一个字节开始，对md5的每一个字节转换成16进制字符的转换
            {
                byte byte0 = tmp[i];                        //取第i个字节

                // The byte is widened to a signed int before shifting, and the mask keeps only the
                // high nibble. For 0xA7 (-89), 0xFFFFFFA7 >>> 4 is 0x0FFFFFFA, and & 0xf gives
                // 0xA, i.e. 'a'; the next line gives '7'.
                str[k ++] = hexDigits[byte0 >>> 4 & 0xf];    //取字节中高4位的数字转换
                str[k ++] = hexDigits[byte0 & 0xf];           //取字节中低4位的数字转换
            }
            retStr = new String(str);
        }
        catch (Exception e)
        {
            // On any exception retStr stays null, so callers must handle a null result.
            e.printStackTrace();
        }
        return retStr;
    }



    /**
     * Decodes a background image from the assets "cache" folder. It returns null when the asset
     * cannot be opened.
     */
    private Bitmap getAssetsImage() {
        AssetManager am = getAssets();
        InputStream is;
        Bitmap bitmap = null;
        try {
            is = am.open("cache/atlas/ui/init/bg_server.jpg");
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 判断文件是否存在
     */
    public  boolean fileIsExists(String strFile)
    {
        // Returns false both when the file is missing and when checking it throws.
        try
        {
            File f=new File(strFile);
            if(!f.exists())
            {
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * Android 3.1 to 4.3 can only hide the navigation bar. From 4.4, immersive mode also hides it,
     * lays the content out underneath it, and makes it translucent. Without the sticky flag the
     * bars stay visible after a swipe until these flags are set again, which onResume does.
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }



    /**
     * Overrides Context.deleteFile for this activity. The path is hashed with md5, and the cache
     * entries "<hash>.0" and "<hash>.1" are removed from the interceptor's cache directory.
     */
    @Override
    public boolean deleteFile(String filePath) {
        String hashKey = md5(filePath);
        File cachePath = WebViewCacheInterceptorInst.getInstance().getCachePath();
        File file_0 = new File(cachePath, hashKey + ".0");
        Boolean flag = false;
        if (file_0.isFile() && file_0.exists()) {
            flag = file_0.delete();
        }

        File file_1 = new File(cachePath, hashKey + ".1");
        if (file_1.isFile() && file_1.exists()) {
            // The non-short-circuit & deletes ".1" even when ".0" is still there. The result is
            // true only if ".0" is gone and ".1" was deleted; when only ".0" existed, its own
            // delete result is returned.
            flag = !file_0.exists() & file_1.delete();
        }

        String log = flag ? "true" : "false   filePath:" + filePath;
        Log.d("deleteFile:",log);
        return flag;
    }

    /** 清除全部缓存 **/
    public void deleteDirectory() {
        // Delegates clearing of the entire cache to the interceptor.
        WebViewCacheInterceptorInst.getInstance().clearCache();
    }

    /** 获取APPVERSION **/
    public static String getAppVersionName(Context context) {
        //版本名
        String versionName  = "";
        // Never returns null: a null or empty version name, or a failed package lookup, yields "".
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if(versionName == null || versionName.length()<= 0){
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * Returns null when the package has no meta-data Bundle (the NullPointerException is caught)
     * or when the name is absent. Bundle.getString also returns null when the stored value is not
     * a string.
     */
    public static String getMetaDataFromAppication(Activity activity, String metaDataName){
        ApplicationInfo appInfo;
        String msg=null;
        try {
            appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(),
                            PackageManager.GET_META_DATA);
            msg = appInfo.metaData.getString(metaDataName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }catch(Exception e){
            e.printStackTrace();
        }
        return msg;
    }
}
