/*
 * One project-detail entry: description, unit price, unit, total and remark, all strings. The
 * total is stored as loaded, not derived from price here.
 */
package mmz.com.a08_android_jingcong.bean;

/**
 * 项目明细
 */
public class CollectProjectDetailBean {
    private String detail;// 描述
    private String price;// 单价
    private String unit;// 单位
    private String allPrice;// 总价
    private String remark;// 备注

    public String getDetail() {
        return detail;
    }

    public String getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public String getAllPrice() {
        return allPrice;
    }

    public String getRemark() {
        return remark;
    }
}
