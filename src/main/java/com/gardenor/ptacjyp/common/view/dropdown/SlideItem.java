/*
 * Plain data holder for one row of a chat list. Every field is public and mutable. toString prints
 * every field in declaration order, including the attached SlideView.
 */
package com.gardenor.ptacjyp.common.view.dropdown;

import com.gardenor.ptacjyp.common.view.SlideView;

public class SlideItem {

    public String iconRes; //显示聊天头像

    public String title; // 显示聊天用户名称

    public String msg; // 显示的最后一条聊天消息

    public String time; // 显示时间
    public SlideView slideView;
    public String currentClientId;
    public String fromClintId;
    public int unReadCount; //未读或预约成功 数量
    public String parties;
    public int position; //下标
    public String teacherId;


    @Override
    public String toString() {
        // Null fields print as the text null rather than throwing, because string concatenation
        // converts a null reference to that text.
        return "SlideItem [iconRes=" + iconRes + ", title=" + title + ", msg="
                + msg + ", time=" + time + ", slideView=" + slideView
                + ", currentClientId=" + currentClientId + ", fromClintId="
                + fromClintId + ", unReadCount=" + unReadCount + ", parties="
                + parties + ", position=" + position + ", teacherId="
                + teacherId + "]";
    }


}
