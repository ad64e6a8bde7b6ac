/*
 * Holds four strings for one record: a duration description, a category name, course information
 * and a creation time. Each has a getter and setter with no conversion or validation, and the
 * class has no database annotations, unlike the table-backed models beside it.
 */
package im.dayi.app.student.model;

public class RunningRecordsModel {

    private String time_length_desc;
    private String category_name;
    private String course_info_str;
    private String create_time;

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCourse_info_str() {
        return course_info_str;
    }

    public void setCourse_info_str(String course_info_str) {
        this.course_info_str = course_info_str;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getTime_length_desc() {
        return time_length_desc;
    }

    public void setTime_length_desc(String time_length_desc) {
        this.time_length_desc = time_length_desc;
    }

}
