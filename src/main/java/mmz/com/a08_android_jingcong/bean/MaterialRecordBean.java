/*
 * One material purchase record: which project and material, its price, unit and specification, the
 * supplier with contact details, and when it was recorded. Fragment_Record_Material_Provider
 * parses a JSON array into a list of these with Gson, which fills the private fields directly
 * since there are no setters.
 */
package mmz.com.a08_android_jingcong.bean;

/**
 * 材料记录
 */
public class MaterialRecordBean {
    private String project;// 项目
    private String material;// 材料
    private String price;// 价格
    private String unit;// 单位
    private String parameter;// 参数
    private String provider;// 供应商
    private String address;// 地址
    private String mobile;// 电话
    private String createDate;// 时间
    private String remark;// 备注

    public String getProject() {
        return project;
    }

    public String getMaterial() {
        return material;
    }

    public String getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public String getParameter() {
        return parameter;
    }

    public String getProvider() {
        return provider;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getRemark() {
        return remark;
    }
}
