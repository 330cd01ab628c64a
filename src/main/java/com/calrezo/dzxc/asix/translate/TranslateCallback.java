package com.calrezo.dzxc.asix.translate;

/**
 * Answer of a picture translation: the service's JSON reply, or why no reply came.
 */
public interface TranslateCallback {
    void onError(String msg);

    void onSuccess(String result);
}
