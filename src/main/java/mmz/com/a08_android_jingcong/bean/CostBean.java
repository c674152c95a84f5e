/*
 * Full record of one project expense, adding attachment, category and remark to the fields of
 * CollectExpendDetailBean. Fields are private with getters only and no constructor, so they can be
 * filled only reflectively, as a JSON parser does; ResultProjectBean carries a list of these.
 */
package mmz.com.a08_android_jingcong.bean;

/**
 * 消费
 */
public class CostBean {
    private String id;// 消费id
    private String name;// 名称
    private String file;// 附件
    private String price;// 单价
    private String allPrice;// 总价
    private String count;// 数量
    private String type;// 类别
    private String unit;// 单位
    private String remark;// 备注
    private String diaryDate;// 日期

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }

    public String getPrice() {
        return price;
    }

    public String getAllPrice() {
        return allPrice;
    }

    public String getCount() {
        return count;
    }

    public String getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public String getRemark() {
        return remark;
    }

    public String getDiaryDate() {
        return diaryDate;
    }
}
