/*
 * Name and download address of one project file, parsed from JSON by Fragment_File_Project.
 */
package mmz.com.a08_android_jingcong.bean;

/**
 * 文件
 */
public class FileBean {
    private String fileName;// 文件名
    private String fileUrl;// 文件地址

    public String getFileName() {
        return fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
