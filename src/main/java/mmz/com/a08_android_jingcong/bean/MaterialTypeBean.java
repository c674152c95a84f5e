/*
 * An id and name pair for one material category, read-only.
 */
package mmz.com.a08_android_jingcong.bean;

/**
 * 材料类别
 */
public class MaterialTypeBean {
    private String id;// 类别id
    private String type;// 类别

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
