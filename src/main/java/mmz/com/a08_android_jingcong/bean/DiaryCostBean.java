/*
 * Flattens either a diary entry or a cost entry into one row type so both can sit in a single
 * list. Its field names mirror DiaryBean (diaryId, diary, diaryDate) and CostBean (costId, type,
 * name, count, unit, price, allPrice, file, remark), and projectId ties the row to its project.
 * Unlike the other beans it has setters, so rows are built field by field by the code that merges
 * the two lists.
 */
package mmz.com.a08_android_jingcong.bean;

/**
 * 日记与消费(列表用)
 */
public class DiaryCostBean {
    /**
     * Read this before the other fields: a diary row leaves the cost fields null unless they are
     * set, and a cost row leaves the diary fields null; the int defaults to 0, so a row whose
     * group is never set counts as a diary.
     */
    private int group;// 0日记 1消费
    private String projectId;// 项目id
    private String diaryId;// 日记id
    private String diary;// 日记内容
    /**
     * Shared by both kinds of row, since DiaryBean and CostBean each carry a diaryDate.
     */
    private String diaryDate;// 日期
    private String costId;// 消费id
    private String type;// 类别
    private String name;// 名称
    private String count;// 数量
    private String unit;// 单位
    private String price;// 单价
    private String allPrice;// 总价
    private String file;// 附件
    private String remark;// 备注

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getDiaryId() {
        return diaryId;
    }

    public void setDiaryId(String diaryId) {
        this.diaryId = diaryId;
    }

    public String getDiary() {
        return diary;
    }

    public void setDiary(String diary) {
        this.diary = diary;
    }

    public String getDiaryDate() {
        return diaryDate;
    }

    public void setDiaryDate(String diaryDate) {
        this.diaryDate = diaryDate;
    }

    public String getCostId() {
        return costId;
    }

    public void setCostId(String costId) {
        this.costId = costId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAllPrice() {
        return allPrice;
    }

    public void setAllPrice(String allPrice) {
        this.allPrice = allPrice;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
