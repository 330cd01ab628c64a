// Stand-in for the voice-translation SDK's language enum (Language): each language with its code.
package com.baidu.translate.asr.data;

public enum Language {
    Chinese("zh"), English("en"), Japanese("jp"), Korean("kor"), Thai("th"),
    German("de"), Russian("ru"), French("fra"), Spanish("spa");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
