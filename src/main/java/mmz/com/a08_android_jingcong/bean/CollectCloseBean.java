/*
 * Holds a settlement-price reply: a status code and message plus two amounts kept as strings,
 * which callers must parse before doing any arithmetic.
 */
package mmz.com.a08_android_jingcong.bean;

/**
 * 结算价
 */
public class CollectCloseBean {
    private int code;// 状态码
    private String msg;// 提示信息
    private String pactPrice;// 合同金额
    private String detailPrice;// 明细金额

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getPactPrice() {
        return pactPrice;
    }

    public String getDetailPrice() {
        return detailPrice;
    }
}
