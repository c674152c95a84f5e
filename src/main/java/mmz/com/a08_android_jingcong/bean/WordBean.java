/*
 * One glossary entry with id, title and full content text, each read-only after parsing.
 */
package mmz.com.a08_android_jingcong.bean;

/**
 * 词条
 */
public class WordBean {
    private String id;// 词条id
    private String title;// 标题
    private String content;// 内容

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
