/*
 * Id and title of one standards heading; the content itself is not held here.
 */
package mmz.com.a08_android_jingcong.bean;

/**
 * 规范标题
 */
public class NormBean {
    private String id;// 标题id
    private String title;// 标题

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
