/*
 * An id and unit-name pair for one unit of measure, read-only.
 */
package mmz.com.a08_android_jingcong.bean;

/**
 * 材料单位
 */
public class MaterialUnitBean {
    private String id;// 单位id
    private String unit;// 单位

    public String getId() {
        return id;
    }

    public String getUnit() {
        return unit;
    }
}
