/*
 * Amount owed and amount already paid, held as ints unlike the string prices elsewhere; no pending
 * amount is stored, so callers take the difference, e.g. 130 − 20 = 110.
 */
package mmz.com.a08_android_jingcong.bean;

/**
 * 需支出和已支出金额
 */
public class WaitAndAllBean {
    private int code;// 状态码
    private String msg;// 提示信息
    private int allPay;// 需支出
    private int hasPay;// 已支出

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getAllPay() {
        return allPay;
    }

    public int getHasPay() {
        return hasPay;
    }
}
