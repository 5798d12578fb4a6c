/*
 * Lazily creates and caches, in a single shared instance, the two channel objects the rest of the
 * SDK forwards to: the channel SDK, whose class name comes from ConfigManager, and an app-level
 * object chosen by channel id. Both are built by reflection through a no-argument constructor, so
 * each named class must exist and have an accessible one. A failed creation only prints the
 * exception and returns null, and because the cached field stays null, the next call tries the
 * load again.
 */
package com.norretia.juhesdk.sdk;

import com.norretia.juhesdk.interfaces.IAppApi;
import com.norretia.juhesdk.interfaces.ISDKApi;
import com.norretia.juhesdk.middle.manager.ConfigManager;

public class SDKLoader {
    /**
     * Created on the first instance call and shared from then on.
     */
    private static SDKLoader imp = null;

    /**
     * Set only by getSDK and stays null until a load succeeds.
     */
    private ISDKApi sdk = null;
    /**
     * Set by the first successful getApp call and then returned for every later call, whatever
     * channelId is passed.
     */
    private IAppApi appApi = null;

    public static SDKLoader instance() {
        if (imp == null) {
            imp = new SDKLoader();
        }
        return imp;
    }

    public ISDKApi getSDK() {
        if (sdk == null) {
            try {
                // A missing class, a class that does not implement ISDKApi, or a constructor that
                // throws all end in the catch below.
                sdk = (ISDKApi) Class.forName(ConfigManager.instance().getChannelClassName()).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // null here means the load failed; the callers in JuheSDK check for it before every use.
        return sdk;
    }

    /**
     * channelId only counts on the first successful call; for example getApp(9) followed by
     * getApp(4) returns the same object both times.
     */
    public IAppApi getApp(int channelId) {
        if (appApi == null) {
            try {

                // A fixed table maps channel ids to classes in the app.channel package, and any id
                // not listed, such as 0, 7 or 36, falls back to DefaultApp, while 35 loads BwhApp;
                // a new channel needs its own branch placed before the DefaultApp fallback.
                appApi = (IAppApi) (
                        channelId == 1 ? Class.forName("com.norretia.juhesdk.app.channel.YoFiApp") :
                                channelId == 4 ? Class.forName("com.norretia.juhesdk.app.channel.ViVoApp") :
                                        channelId == 5 ? Class.forName("com.norretia.juhesdk.app.channel.CoolPayApp") :
                                                channelId == 9 ? Class.forName("com.norretia.juhesdk.app.channel.HuaWeiApp") :
                                                        channelId == 12 ? Class.forName("com.norretia.juhesdk.app.channel.G360App") :
                                                                channelId == 13 ? Class.forName("com.norretia.juhesdk.app.channel.BaiDuApp") :
                                                                        channelId == 15 ? Class.forName("com.norretia.juhesdk.app.channel.BiLiBiLiApp") :
                                                                                channelId == 17 ? Class.forName("com.norretia.juhesdk.app.channel.HeiShaApp") :
                                                                                        channelId == 18 ? Class.forName("com.norretia.juhesdk.app.channel.NubiaApp") :
                                                                                                channelId == 19 ? Class.forName("com.norretia.juhesdk.app.channel.MuMuApp") :
                                                                                                        channelId == 21 ? Class.forName("com.norretia.juhesdk.app.channel.GBApp") :
                                                                                                                channelId == 22 ? Class.forName("com.norretia.juhesdk.app.channel.YuMingApp") :
                                                                                                                        channelId == 23 ? Class.forName("com.norretia.juhesdk.app.channel.ZhongChenApp") :
                                                                                                                                channelId == 26 ? Class.forName("com.norretia.juhesdk.app.channel.YouXiFanApp") :
                                                                                                                                        channelId == 30 ? Class.forName("com.norretia.juhesdk.app.channel.UmarkApp") :
                                                                                                                                                channelId == 31 ? Class.forName("com.norretia.juhesdk.app.channel.QidianApp") :
                                                                                                                                                        channelId == 32 ? Class.forName("com.norretia.juhesdk.app.channel.UmarkSdkApp") :
                                                                                                                                                                channelId == 35 ? Class.forName("com.norretia.juhesdk.app.channel.BwhApp") :
                                                                                                                                                                        channelId == 38 ? Class.forName("com.norretia.juhesdk.app.channel.HonorApp") :
                                                                                                                                                                                channelId == 39 ? Class.forName("com.norretia.juhesdk.app.channel.TTsdkApp") :
                                                                                                                                                                                        channelId == 42 ? Class.forName("com.norretia.juhesdk.app.channel.DownJoyApp") :
                                                                                                                                                                                                channelId == 65 ? Class.forName("com.norretia.juhesdk.app.channel.QimengApp") :

                                                                                                                                                                                                        Class.forName("com.norretia.juhesdk.app.channel.DefaultApp")
                ).newInstance();
            } catch (Exception e) {
                // A failed load leaves appApi null, so this call returns null and the next call
                // tries again, possibly with a different channelId.
                e.printStackTrace();
            }
        }
        return appApi;
    }
}
