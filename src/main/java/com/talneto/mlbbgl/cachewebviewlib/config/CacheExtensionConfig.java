/*
 * Holds the file extensions that may be cached, starting from 15 static-resource types; page HTML
 * is not among them, and nothing removes an entry.
 */
package com.talneto.mlbbgl.cachewebviewlib.config;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 需要缓存的资源后缀：默认的静态资源加上游戏添加的
 */
public class CacheExtensionConfig {
    private final Set<String> extensions = new HashSet<>();

    public CacheExtensionConfig() {
        String[] defaults = {"js", "css", "png", "jpg", "jpeg", "gif", "webp", "bmp", "ico", "svg",
                "woff", "woff2", "ttf", "otf", "eot"};
        for (String extension : defaults) {
            extensions.add(extension);
        }
    }

    public CacheExtensionConfig addExtension(String extension) {
        extensions.add(normalize(extension));
        return this;
    }

    public boolean canCache(String extension) {
        return extensions.contains(normalize(extension));
    }

    /**
     * Trims, lower-cases with Locale.ROOT and drops one leading dot, so " .PNG " and png match the
     * same entry.
     */
    private static String normalize(String extension) {
        String e = extension.trim().toLowerCase(Locale.ROOT);
        return e.startsWith(".") ? e.substring(1) : e;
    }
}
