/*
 * Holds one row of the income summary, either a category title or a single income entry, as told
 * apart by group.
 */
package mmz.com.a08_android_jingcong.bean;

/**
 * 收入
 */
public class CollectBean {
    private int group;// 0类别标题 1收入
    private int typeId;// 类别id
    private String typeName;// 类别名称
    private String pay;// 金额
    private String remark;// 备注
    private String createDate;// 时间

    /**
     * Read by CollectIncomeAdapter.getItemViewType, where 0 gives a title row and any other value
     * an income row.
     */
    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getPay() {
        return pay;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreateDate() {
        return createDate;
    }
}
