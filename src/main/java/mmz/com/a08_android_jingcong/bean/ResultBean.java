/*
 * Generic reply with a status code and message; Fragment_Project_List treats code 200 as allowed.
 */
package mmz.com.a08_android_jingcong.bean;

/**
 * 通用返回结果
 */
public class ResultBean {
    private int code;// 状态码
    private String msg;// 提示信息

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
