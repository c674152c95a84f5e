/*
 * One payment received from the client: its id, amount as a string, and time.
 */
package mmz.com.a08_android_jingcong.bean;

/**
 * 甲方汇款
 */
public class RemitBean {
    private String id;// 汇款id
    private String pay;// 金额
    private String createDate;// 时间

    public String getId() {
        return id;
    }

    public String getPay() {
        return pay;
    }

    public String getCreateDate() {
        return createDate;
    }
}
