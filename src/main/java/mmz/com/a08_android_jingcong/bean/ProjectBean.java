/*
 * One project as returned by the project list request, parsed by Gson in Fragment_Project_List.
 * Its id, name and contract price are forwarded as intent extras when a row is opened.
 */
package mmz.com.a08_android_jingcong.bean;

/**
 * 项目
 */
public class ProjectBean {
    private String id;// 项目id
    private String project;// 项目名称
    private String price;// 合同金额
    private String start;// 开始时间
    private String end;// 结束时间
    private String remark;// 备注

    public String getId() {
        return id;
    }

    public String getProject() {
        return project;
    }

    public String getPrice() {
        return price;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getRemark() {
        return remark;
    }
}
