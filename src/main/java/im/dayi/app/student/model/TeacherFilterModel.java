package im.dayi.app.student.model;

/**
 * The teacher filter chosen in the filter dialog: one id per option group, and the chosen college
 * names (null when none is chosen).
 */
public class TeacherFilterModel {

    private int gender;
    private int status;
    private int type;
    private int branch;
    private int experience;
    private int province;
    private String colleges;

    public TeacherFilterModel(int gender, int status, int type, int branch, int experience, int province,
                              String colleges) {
        this.gender = gender;
        this.status = status;
        this.type = type;
        this.branch = branch;
        this.experience = experience;
        this.province = province;
        this.colleges = colleges;
    }

    public int getGender() {
        return gender;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public int getBranch() {
        return branch;
    }

    public int getExperience() {
        return experience;
    }

    public int getProvince() {
        return province;
    }

    public String getColleges() {
        return colleges;
    }
}
