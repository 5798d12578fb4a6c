/*
 * Keeps one process-wide holder of the current interceptor and forwards calls to it. init must
 * come before initAssetsData, loadUrl, getCachePath and clearCache, because they use the
 * interceptor directly; only interceptRequest answers null until then.
 */
package com.talneto.mlbbgl.cachewebviewlib;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

/**
 * 全局唯一的资源缓存拦截器
 */
public class WebViewCacheInterceptorInst {
    private static WebViewCacheInterceptorInst instance;
    private WebViewCacheInterceptor interceptor;

    /**
     * Creates the instance on first use; being synchronized, two first callers share one instance.
     */
    public static synchronized WebViewCacheInterceptorInst getInstance() {
        if (instance == null) {
            instance = new WebViewCacheInterceptorInst();
        }
        return instance;
    }

    public synchronized void init(WebViewCacheInterceptor.Builder builder) {
        // Closes the old interceptor's disk cache before building the new one, which may open the
        // same directory.
        if (interceptor != null) {
            interceptor.close();
        }
        interceptor = new WebViewCacheInterceptor(builder);
    }

    public void initAssetsData() {
        interceptor.initAssetsData();
    }

    public void loadUrl(WebView webView, String url) {
        interceptor.loadUrl(webView, url);
    }

    /**
     * @return 缓存或资源目录中的响应；返回null时由WebView自己加载
     */
    public WebResourceResponse interceptRequest(String url) {
        return interceptor == null ? null : interceptor.interceptRequest(url);
    }

    public File getCachePath() {
        return interceptor.getCachePath();
    }

    public void clearCache() {
        interceptor.clearCache();
    }
}
