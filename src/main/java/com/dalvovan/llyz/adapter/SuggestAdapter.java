/*
 * Lists feedback messages, each showing its content and creation time plus a reply block with
 * staff name and reply content. getView takes a reused or newly inflated row and hides the reply
 * block when isReply is "0", showing it otherwise. setValue then fills every text field, including
 * the reply fields of a hidden block.
 */
package com.dalvovan.llyz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvovan.llyz.R;
import com.dalvovan.llyz.entity.SuggestEntity;

import java.util.List;

/**
 * 类描述: 意见
 */
public class SuggestAdapter extends BaseAdapter {

    /**
     * This is the caller's list, read directly by getCount and getView.
     */
    private List <SuggestEntity> suggestEntities = null;

    private Context context = null;

    public SuggestAdapter(List <SuggestEntity> list, Context context){
        this.suggestEntities = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return suggestEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SuggestEntity suggestEntity = suggestEntities.get(position);
        // A reused row keeps its last visibility, so both branches set it explicitly on every
        // call.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_suggest, null);
        }

        // Any isReply other than "0", such as "1" or an empty string, shows the reply; equals is
        // called on the value, so it must not be null.
        if (suggestEntity.getIsReply().equals("0")){
            convertView.findViewById(R.id.reply_view).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.reply_view).setVisibility(View.VISIBLE);
        }
        setValue(convertView, suggestEntity);
        return convertView;
    }

    /**
     * 填充控件的值
     * @param convertView
     * @param suggestEntity
     */
    public void setValue(View convertView, SuggestEntity suggestEntity) {
        TextView suggestContent = (TextView) convertView.findViewById(R.id.suggest_content);
        suggestContent.setText(suggestEntity.getMessageContent());

        TextView suggestDate = (TextView) convertView.findViewById(R.id.suggest_date);
        suggestDate.setText(suggestEntity.getCreateTime());

        TextView replyName = (TextView) convertView.findViewById(R.id.reply_name);
        // The staff name is followed by the label " 回复：" so the line reads as name plus a reply
        // marker.
        replyName.setText(suggestEntity.getStaffName() + " 回复：");

        TextView replyContent = (TextView) convertView.findViewById(R.id.reply_content);
        replyContent.setText(suggestEntity.getReplyContent());
    }
}
