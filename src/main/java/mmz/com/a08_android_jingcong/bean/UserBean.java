/*
 * One member of a project with their role, name, profit share and how that share is computed, all
 * as strings.
 */
package mmz.com.a08_android_jingcong.bean;

/**
 * 项目人员
 */
public class UserBean {
    private String typeName;// 身份
    private String username;// 用户名
    private String profit;// 分成
    private String profitType;// 分成方式

    public String getTypeName() {
        return typeName;
    }

    public String getUsername() {
        return username;
    }

    public String getProfit() {
        return profit;
    }

    public String getProfitType() {
        return profitType;
    }
}
