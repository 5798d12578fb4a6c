/*
 * Serves game page resources to the X5 WebView from the app's assets or from an OkHttp disk cache,
 * and returns null to let the WebView fetch a resource itself. A Builder collects the settings,
 * and the constructor turns them into one OkHttp client over one disk cache. interceptRequest
 * first filters by file extension, then tries the asset index that initAssetsData builds once,
 * then makes a blocking call through the cache. loadUrl records the page address, which later
 * requests send as Referer and Origin. In FORCE mode a network interceptor rewrites the caching
 * headers before the cache stores a response.
 */
package com.talneto.mlbbgl.cachewebviewlib;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.talneto.mlbbgl.cachewebviewlib.config.CacheExtensionConfig;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 游戏页面资源缓存：配置的后缀先从assets目录取，再经磁盘缓存(文件为md5(url).0/.1)走网络
 */
public class WebViewCacheInterceptor {
    private static final String TAG = "WebViewCacheInterceptor";
    /**
     * 强制缓存的有效期，与游戏清理过期缓存的30天一致
     */
    private static final int FORCE_MAX_AGE_SECONDS = 30 * 24 * 60 * 60;

    private final Context context;
    private final File cachePath;
    private final CacheType cacheType;
    private final String assetsDir;
    private final boolean assetsSuffixMod;
    private final boolean debug;
    private final CacheExtensionConfig extensionConfig;
    private final Cache cache;
    private final OkHttpClient client;
    /**
     * initAssetsData builds these plain collections and fromAssets reads them; both methods are
     * synchronized on this object, and that is what guards the collections.
     */
    private final Set<String> assetPaths = new HashSet<>();
    /**
     * Maps a file name to its relative path for suffix mode; when two assets share a name, the one
     * indexed last wins.
     */
    private final Map<String, String> assetPathsByName = new HashMap<>();
    private boolean assetsIndexed;
    /**
     * volatile so that the address loadUrl writes is seen by whichever thread later calls
     * interceptRequest.
     */
    private volatile String pageUrl;

    WebViewCacheInterceptor(Builder builder) {
        // Keeps the application context rather than the one passed in, so a long-lived interceptor
        // does not hold an Activity.
        context = builder.context.getApplicationContext();
        cachePath = builder.cachePath;
        cacheType = builder.cacheType;
        assetsDir = builder.assetsDir;
        assetsSuffixMod = builder.assetsSuffixMod;
        debug = builder.debug;
        extensionConfig = builder.extensionConfig;
        // Caps disk use at cacheSize bytes, which is 104,857,600 (100 MB) unless the builder was
        // given more than 1024.
        cache = new Cache(cachePath, builder.cacheSize);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(builder.connectTimeoutSecond, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeoutSecond, TimeUnit.SECONDS);
        if (cacheType == CacheType.FORCE) {
            clientBuilder.addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Response response = chain.proceed(chain.request());
                    return response.newBuilder()
                            .removeHeader("Pragma")
                            .header("Cache-Control", "public, max-age=" + FORCE_MAX_AGE_SECONDS)
                            .build();
                }
            });
        }
        client = clientBuilder.build();
    }

    /**
     * 建立assets目录下的文件索引，只做一次
     */
    public synchronized void initAssetsData() {
        // A second call returns here; with no assets directory nothing is indexed, and fromAssets
        // finds no match.
        if (assetsIndexed || assetsDir == null) {
            return;
        }
        // Starts at the directory root with an empty prefix, so the stored paths are relative to
        // assetsDir.
        indexAssets(context.getAssets(), assetsDir, "");
        assetsIndexed = true;
        log("assets indexed: " + assetPaths.size());
    }

    /**
     * Example: with assetsDir game and a file at game/res/img/a.png, the walk recurses through
     * game/res and game/res/img, then stores res/img/a.png and maps a.png to it. An entry counts
     * as a directory only when listing it returns children; anything else, including an entry
     * whose listing fails, is stored as a file.
     */
    private void indexAssets(AssetManager am, String dir, String relative) {
        String[] names;
        try {
            names = am.list(dir);
        } catch (IOException e) {
            // A directory that cannot be listed is skipped without stopping the walk above it.
            return;
        }
        if (names == null) {
            return;
        }
        for (String name : names) {
            String path = relative.isEmpty() ? name : relative + "/" + name;
            String[] children = null;
            try {
                children = am.list(dir + "/" + name);
            } catch (IOException ignored) {
            }
            if (children != null && children.length > 0) {
                indexAssets(am, dir + "/" + name, path);
            } else {
                assetPaths.add(path);
                assetPathsByName.put(name, path);
            }
        }
    }

    /**
     * 记录页面地址作为资源请求的来源，并加载页面
     */
    public void loadUrl(WebView webView, String url) {
        // Set before loading, so the resource requests for this page already carry it.
        pageUrl = url;
        webView.loadUrl(url);
    }

    public WebResourceResponse interceptRequest(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        List<String> segments = httpUrl.pathSegments();
        String fileName = segments.get(segments.size() - 1);
        int dot = fileName.lastIndexOf('.');
        String extension = dot < 0 ? "" : fileName.substring(dot + 1);
        if (extension.isEmpty() || !extensionConfig.canCache(extension)) {
            return null;
        }
        // The lower-cased extension gives only a first MIME guess, and the lookup returns null for
        // an unknown extension; fromNetwork replaces the guess with the server's Content-Type when
        // one is present.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        WebResourceResponse fromAssets = fromAssets(httpUrl, fileName, mimeType);
        if (fromAssets != null) {
            return fromAssets;
        }
        return fromNetwork(httpUrl, mimeType);
    }

    private synchronized WebResourceResponse fromAssets(HttpUrl httpUrl, String fileName, String mimeType) {
        String relative = String.join("/", httpUrl.pathSegments());
        String path = assetsSuffixMod ? assetPathsByName.get(fileName) : (assetPaths.contains(relative) ? relative : null);
        if (path == null) {
            return null;
        }
        try {
            // The WebView reads the opened stream; if opening fails, the null return sends the
            // request on to fromNetwork.
            InputStream in = context.getAssets().open(assetsDir + "/" + path);
            log("from assets: " + httpUrl);
            return new WebResourceResponse(mimeType, "UTF-8", in);
        } catch (IOException e) {
            return null;
        }
    }

    private WebResourceResponse fromNetwork(HttpUrl httpUrl, String mimeType) {
        Request.Builder request = new Request.Builder().url(httpUrl);
        HttpUrl page = pageUrl == null ? null : HttpUrl.parse(pageUrl);
        if (page != null) {
            request.header("Referer", pageUrl);
            request.header("Origin", page.scheme() + "://" + page.host() + ":" + page.port());
        }
        try {
            // Blocks the calling thread until the headers arrive or a timeout expires.
            Response response = client.newCall(request.build()).execute();
            // A non-2xx response is closed and answered with null, which leaves the WebView to
            // request the resource itself.
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            // A null networkResponse means OkHttp answered from the disk cache alone.
            log((response.networkResponse() == null ? "from disk: " : "from network: ") + httpUrl);
            MediaType contentType = response.body().contentType();
            String encoding = "UTF-8";
            if (contentType != null) {
                // The server's type replaces the guess: text/javascript; charset=utf-8 gives the
                // MIME type text/javascript and the encoding UTF-8.
                mimeType = contentType.type() + "/" + contentType.subtype();
                if (contentType.charset() != null) {
                    encoding = contentType.charset().name();
                }
            }
            Map<String, String> headers = new HashMap<>();
            // Response.header returns the last value, so a repeated header such as Set-Cookie
            // reaches the WebView with only one value.
            for (String name : response.headers().names()) {
                headers.put(name, response.header(name));
            }
            // OkHttp gives HTTP/2 responses an empty message, which is replaced here with OK.
            String reason = response.message().isEmpty() ? "OK" : response.message();
            // The body stream goes to the WebView unclosed, because closing the response here
            // would cut it off.
            return new WebResourceResponse(mimeType, encoding, response.code(), reason, headers, response.body().byteStream());
        } catch (IOException e) {
            log("fetch failed: " + httpUrl + " " + e.getMessage());
            return null;
        }
    }

    public File getCachePath() {
        return cachePath;
    }

    /**
     * Removes every cached entry; an IO failure is only logged.
     */
    public void clearCache() {
        try {
            cache.evictAll();
        } catch (IOException e) {
            Log.e(TAG, "clearCache failed", e);
        }
    }

    /**
     * WebViewCacheInterceptorInst calls this just before it replaces this interceptor. The client
     * still refers to the closed cache afterwards.
     */
    void close() {
        try {
            cache.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
    }

    private void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Defaults: a webview_cache folder in the context's cache directory, 100 MB, 20-second
     * timeouts, NORMAL mode, no assets directory, and the default extensions. Each setter returns
     * the builder so calls can be chained.
     */
    public static class Builder {
        private final Context context;
        private File cachePath;
        private long cacheSize = 100 * 1024 * 1024;
        private long connectTimeoutSecond = 20;
        private long readTimeoutSecond = 20;
        private CacheType cacheType = CacheType.NORMAL;
        private String assetsDir;
        private boolean assetsSuffixMod;
        private boolean debug;
        private CacheExtensionConfig extensionConfig = new CacheExtensionConfig();

        public Builder(Context context) {
            this.context = context;
            cachePath = new File(context.getCacheDir(), "webview_cache");
        }

        public Builder isAssetsSuffixMod(boolean suffixMod) {
            assetsSuffixMod = suffixMod;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setCachePath(File cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        /**
         * 不足1KB的大小(如负数)不能作为缓存大小，保留默认值
         */
        public Builder setCacheSize(long cacheSize) {
            // Only a value above 1024 replaces the default: 1024 keeps 100 MB, while 1025 is
            // accepted.
            if (cacheSize > 1024) {
                this.cacheSize = cacheSize;
            }
            return this;
        }

        public Builder setConnectTimeoutSecond(long connectTimeoutSecond) {
            // Zero or a negative value keeps the 20-second default, and the same holds for the
            // read timeout.
            if (connectTimeoutSecond > 0) {
                this.connectTimeoutSecond = connectTimeoutSecond;
            }
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeoutSecond) {
            if (readTimeoutSecond > 0) {
                this.readTimeoutSecond = readTimeoutSecond;
            }
            return this;
        }

        public Builder setCacheType(CacheType cacheType) {
            this.cacheType = cacheType;
            return this;
        }

        public Builder setAssetsDir(String assetsDir) {
            this.assetsDir = assetsDir;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig extensionConfig) {
            this.extensionConfig = extensionConfig;
            return this;
        }
    }
}
