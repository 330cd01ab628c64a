package com.calrezo.dzxc.asix.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One bubble of the voice chat: what was said and its translation. The item type is the bubble's
 * layout (left or right).
 */
public class TranslateVoiceModel implements MultiItemEntity {
    private final int layoutRes;
    private String content;
    private String translation;

    public TranslateVoiceModel(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    @Override
    public int getItemType() {
        return layoutRes;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }
}
