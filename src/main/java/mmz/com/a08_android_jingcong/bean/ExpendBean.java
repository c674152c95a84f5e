/*
 * An expenditure total for one category of a project, identified by typeId and name; the amount is
 * a string the caller must parse.
 */
package mmz.com.a08_android_jingcong.bean;

/**
 * 支出类别
 */
public class ExpendBean {
    private String id;// 消费id
    private String typeId;// 类别id
    private String typeName;// 类别名称
    private String allPrice;// 金额

    public String getId() {
        return id;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getAllPrice() {
        return allPrice;
    }
}
