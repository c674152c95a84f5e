/*
 * One payment made against an expense item: id, amount, remark and creation time, all as read-only
 * strings with no setters or constructor.
 */
package mmz.com.a08_android_jingcong.bean;

/**
 * 支付记录
 */
public class CollectExpendDetailPayBean {
    private String id;// 支付id
    private String cash;// 金额
    private String remark;// 备注
    private String createDate;// 时间

    public String getId() {
        return id;
    }

    public String getCash() {
        return cash;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreateDate() {
        return createDate;
    }
}
