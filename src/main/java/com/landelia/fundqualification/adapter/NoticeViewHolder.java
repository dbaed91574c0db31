package com.landelia.fundqualification.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通知列表 item 显示项
 */
final class NoticeViewHolder {
    /**
     * 未读标注
     */
    ImageView indicateIcon;
    /**
     * 通知内容
     */
    TextView noticeContent;
    /**
     * 时间
     */
    TextView noticeTime;
}
