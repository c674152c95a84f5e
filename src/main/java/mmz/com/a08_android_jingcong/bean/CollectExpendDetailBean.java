/*
 * Describes one expense line of an expenditure breakdown; all seven fields are Strings with
 * getters only.
 */
package mmz.com.a08_android_jingcong.bean;

/**
 * 支出明细
 */
public class CollectExpendDetailBean {
    private String id;// 消费id
    private String name;// 名称
    private String count;// 数量
    private String unit;// 单位
    private String price;// 单价
    /**
     * Kept as loaded; this class never computes it from count and price.
     */
    private String allPrice;// 总价
    private String diaryDate;// 日期

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }

    public String getUnit() {
        return unit;
    }

    public String getPrice() {
        return price;
    }

    public String getAllPrice() {
        return allPrice;
    }

    public String getDiaryDate() {
        return diaryDate;
    }
}
