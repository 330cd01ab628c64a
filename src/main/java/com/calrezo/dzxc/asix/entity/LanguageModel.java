package com.calrezo.dzxc.asix.entity;

/**
 * One language of the translation pickers: the service's language code and the title shown.
 */
public class LanguageModel {
    private final String code;
    private final String title;

    public LanguageModel(String code, String title) {
        this.code = code;
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }
}
