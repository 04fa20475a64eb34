// Stand-in for OkGo 3.x com.lzy.okgo.cache.CacheMode: the modes the app names (caching itself is not done).
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE,
    REQUEST_FAILED_READ_CACHE
}
