package com.calrezo.dzxc.asix.adapter;

import com.calrezo.dzxc.asix.entity.TranslateVoiceModel;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zhima.yingshi.asix.R;

import java.util.ArrayList;

/**
 * Voice chat bubbles: Chinese speech on the left, the other language on the right (the item type
 * is the bubble layout).
 */
public class VoiceAdapter extends BaseMultiItemQuickAdapter<TranslateVoiceModel, BaseViewHolder> {

    public VoiceAdapter(ArrayList<TranslateVoiceModel> data) {
        super(data);
        addItemType(R.layout.item_translate_voice_left, R.layout.item_translate_voice_left);
        addItemType(R.layout.item_translate_voice_right, R.layout.item_translate_voice_right);
    }

    @Override
    protected void convert(BaseViewHolder holder, TranslateVoiceModel item) {
        holder.setText(R.id.tv_content, item.getContent());
        holder.setText(R.id.tv_translation, item.getTranslation());
    }
}
