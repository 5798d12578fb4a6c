/*
 * Shared, mutable server addresses; LittleApiImp.getServerUrl picks one by debug mode.
 */
package com.norretia.juhesdk.middle.common;

/**
 * 聚合服务器地址，由ConfigManager按应用配置设置，JuheSDK.init时可被CDN缓存地址替换
 */
public class Constants {
    public static String SERVER_URL = "";
    public static String DEBUG_SERVER_URL = "";
}
