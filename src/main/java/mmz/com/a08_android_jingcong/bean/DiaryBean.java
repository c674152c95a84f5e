/*
 * One diary entry with text, a date and up to two image references held in fixed fields;
 * ResultProjectBean returns a list of these beside the cost list.
 */
package mmz.com.a08_android_jingcong.bean;

/**
 * 日记
 */
public class DiaryBean {
    private String id;// 日记id
    private String content;// 内容
    private String diaryDate;// 日期
    private String image1;// 图片1
    private String image2;// 图片2

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getDiaryDate() {
        return diaryDate;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }
}
