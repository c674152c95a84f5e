/*
 * Reply holding one project's diary entries and costs as two separate lists; either list stays
 * null when it is not filled.
 */
package mmz.com.a08_android_jingcong.bean;

import java.util.List;

/**
 * 项目日记和消费
 */
public class ResultProjectBean {
    private int code;// 状态码
    private List<DiaryBean> diaryList;// 日记列表
    private List<CostBean> costList;// 消费列表

    public int getCode() {
        return code;
    }

    public List<DiaryBean> getDiaryList() {
        return diaryList;
    }

    public List<CostBean> getCostList() {
        return costList;
    }
}
