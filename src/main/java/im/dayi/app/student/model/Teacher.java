/*
 * Holds one teacher's profile, read from fastjson data, and exposes each value through plain
 * getters and setters. Four JSON entry points build an instance from differently shaped payloads.
 * getFromJSONString maps a whole JSON text onto the bean properties. getBriefFromJSONObject reads
 * a short card, forListTeacher reads a list row, and the JSONObject constructor reads the full
 * profile. Each path fills its own subset of fields and leaves the rest at 0 or null, so a caller
 * can rely only on the fields its source set; get_college_major then combines two of them.
 */
package im.dayi.app.student.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.minevia.android.common.util.StringUtils;

import im.dayi.app.student.base.model.BaseModel;

import java.io.Serializable;
import java.util.Map;

public class Teacher extends BaseModel implements Serializable {

	/**
	 * Set by forListTeacher and the JSONObject constructor only when the "userId" string is
	 * present and non-empty; getBriefFromJSONObject never sets it, so it stays 0 there.
	 */
	private int userId;
	private String fullname;
	private String engname;
	private String headimg;
	private String phone;
	private String province;
	private String city;
	private String hometown;
	private String juniorschool;
	private String seniorschool;
	private String junior_school_major;
	private String college;
	private String major;
	private String group;
	private String subjects;
	private String info;
	private int experience_year;
	private String awards;
	private String description;
	/**
	 * Int count from the "answercount" key, set only by the JSONObject constructor; answer_count
	 * below is a separate String filled from the "answer_count" key.
	 */
	private int answercount;
	private int stucount;
	private int is_follow;
	private int is_online;
	private int score_from_student;
	private String avg_score;
	private int follow_count;
	
	/**
	 * Separate from userId and read from the "id" key by getBriefFromJSONObject and
	 * forListTeacher; the JSONObject constructor never sets it, so it stays 0 on that path.
	 */
	private int id;
	
	public Teacher() {
	}
	
	/**
	 * Delegates entirely to fastjson, which fills whichever properties it can match from the JSON
	 * keys; none of the key-specific handling in the other builders, such as the follow_count
	 * check, applies here.
	 */
	public static Teacher getFromJSONString(String json) {
		return JSON.parseObject(json, Teacher.class);
	}

	private String comefrom;
	private String headimgThumb;
	private String answer_count;
	private String online_fee;
	private String online_fee_new;

	/**
	 * Returns null for a null input; otherwise returns a new Teacher with only the short-card
	 * fields set. id comes from getIntValue, so a missing "id" gives 0.
	 */
	public static Teacher getBriefFromJSONObject(JSONObject json) {
		Teacher teacher = null;
		
		if(json == null) {
			return teacher;
		}
		
		teacher = new Teacher();
		
		teacher.setId(json.getIntValue("id"));
		teacher.setFullname(json.getString("fullname"));
		// headimg, comefrom, college, major and description are set only when their key holds a
		// value; a new Teacher starts with them null, so a missing key leaves null either way.
		if (json.getString("headimg") != null) {
			teacher.setHeadimg(json.getString("headimg"));
		}
		// This payload names the thumbnail key "headimg_thumb", unlike the "headimgThumb" key that
		// forListTeacher and the JSONObject constructor read.
		teacher.setHeadimgThumb(json.getString("headimg_thumb"));
		if (json.getString("comefrom") != null) {
			teacher.setComefrom(json.getString("comefrom"));
		}
		if (json.getString("college") != null) {
			teacher.setCollege(json.getString("college"));
		}
		if (json.getString("major") != null) {
			teacher.setMajor(json.getString("major"));
		}
		if (json.getString("description") != null) {
			teacher.setDescription(json.getString("description"));
		}
		
		return teacher;
	}
	
	/**
	 * Builds a list-row Teacher. json must be non-null, because it is dereferenced with no check.
	 * Missing int keys read through getIntValue become 0, and missing string keys leave null.
	 */
	public static Teacher forListTeacher(JSONObject json){
		Teacher teacher = new Teacher();
		// userId is read only when its string form is present and non-empty: an absent key or ""
		// both leave it at 0.
		if (json.getString("userId") != null
				&& !json.getString("userId").equals("")) {
			teacher.userId = json.getIntValue("userId");
		}

		// json.getInteger returns a reference, since it is compared with null. The null check keeps a
		// missing "id" from being unboxed into the int field, so id stays 0 instead of throwing
		// NullPointerException.
		if (json.getInteger("id") != null
				&& !json.getInteger("id").equals("")) {
			teacher.id = json.getInteger("id");
		}
		teacher.is_follow = json.getIntValue("is_follow");
		teacher.is_online = json.getIntValue("is_online");
		teacher.description = json.getString("description");
		teacher.awards = json.getString("awards");
		teacher.college = json.getString("college");
		teacher.major = json.getString("major");
		teacher.fullname = json.getString("fullname");
		// Reads the camel-case "headimgThumb" key and sets no full-size headimg.
		teacher.headimgThumb = json.getString("headimgThumb");
		teacher.avg_score = json.getString("avg_score");
		teacher.answer_count = json.getString("answer_count");
		
		// getInteger returns null for a missing key, and unboxing that null into the int field
		// would throw NullPointerException; the check leaves experience_year at 0 instead.
		if (json.getInteger("experience_year") != null) {
			teacher.experience_year = json.getInteger("experience_year");
		}
		return teacher;
	}
	
	/**
	 * Reads the full profile, and json must be non-null. Unlike forListTeacher, experience_year
	 * and the counts go through getIntValue, so a missing key simply yields 0. id and comefrom are
	 * never set here.
	 */
	public Teacher(JSONObject json) {
		if (json.getString("userId") != null
				&& !json.getString("userId").equals("")) {
			
			userId = json.getIntValue("userId");
		}
		
		fullname = json.getString("fullname");
		engname = json.getString("engname");
		headimg = json.getString("headimg");
		phone = json.getString("phone");
		province = json.getString("province");
		city = json.getString("city");
		hometown = json.getString("hometown");
		juniorschool = json.getString("juniorschool");
		seniorschool = json.getString("seniorschool");
		junior_school_major = json.getString("junior_school_major");
		college = json.getString("college");
		major = json.getString("major");
		group = json.getString("group");
		subjects = json.getString("subjects");
		info = json.getString("info");
		experience_year = json.getIntValue("experience_year");
		awards = json.getString("awards");
		description = json.getString("description");
		answercount = json.getIntValue("answercount");
		stucount = json.getIntValue("stucount");
		is_follow = json.getIntValue("is_follow");
		is_online = json.getIntValue("is_online");
		score_from_student = json.getIntValue("score_from_student");
		avg_score = json.getString("avg_score");
		// Only a positive count is stored. A value of 0 or a negative one such as -3 leaves
		// follow_count at its default 0, so this constructor never leaves it negative.
		if (json.getIntValue("follow_count") > 0) {
			follow_count = json.getIntValue("follow_count");
		}
		
		// These four keys are read only as Strings, so a numeric "answer_count" is kept as text
		// rather than parsed.
		headimgThumb = json.getString("headimgThumb");
		answer_count = json.getString("answer_count");
		online_fee = json.getString("online_fee");
		online_fee_new = json.getString("online_fee_new");
	}
	public String getOnline_fee_new() {
		return online_fee_new;
	}

	public void setOnline_fee_new(String online_fee_new) {
		this.online_fee_new = online_fee_new;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}
	
	public String getEngname() {
		return engname;
	}

	public void setEngname(String engname) {
		this.engname = engname;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}
	
	public int getFollow_count() {
		return follow_count;
	}
	
	public void setFollow_count(int follow_count) {
		this.follow_count = follow_count;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getJuniorschool() {
		return juniorschool;
	}

	public void setJuniorschool(String juniorschool) {
		this.juniorschool = juniorschool;
	}

	public String getSeniorschool() {
		return seniorschool;
	}

	public void setSeniorschool(String seniorschool) {
		this.seniorschool = seniorschool;
	}

	public String getJunior_school_major() {
		return junior_school_major;
	}

	public void setJunior_school_major(String junior_school_major) {
		this.junior_school_major = junior_school_major;
	}

	public String getCollege() {
		return college;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getSubjects() {
		return subjects;
	}

	public void setSubjects(String subjects) {
		this.subjects = subjects;
	}

	public int getExperience_year() {
		return experience_year;
	}

	public void setExperience_year(int experience_year) {
		this.experience_year = experience_year;
	}

	public String getAwards() {
		return awards;
	}

	public void setAwards(String awards) {
		this.awards = awards;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getAnswercount() {
		return answercount;
	}

	public void setAnswercount(int answercount) {
		this.answercount = answercount;
	}

	public int getStucount() {
		return stucount;
	}

	public void setStucount(int stucount) {
		this.stucount = stucount;
	}

	public String getComefrom() {
		return comefrom;
	}

	public void setComefrom(String comefrom) {
		this.comefrom = comefrom;
	}

	public String getHeadimgThumb() {
		return headimgThumb;
	}

	public void setHeadimgThumb(String headimgThumb) {
		this.headimgThumb = headimgThumb;
	}

	public int getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(int is_follow) {
		this.is_follow = is_follow;
	}

	public int getScore_from_student() {
		return score_from_student;
	}

	public void setScore_from_student(int score_from_student) {
		this.score_from_student = score_from_student;
	}

	public int getIs_online() {
		return is_online;
	}

	public void setIs_online(int is_online) {
		this.is_online = is_online;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getAvg_score() {
		return avg_score;
	}

	public void setAvg_score(String avg_score) {
		this.avg_score = avg_score;
	}
	
	public String getOnline_fee() {
		return online_fee;
	}

	public void setOnline_fee(String online_fee) {
		this.online_fee = online_fee;
	}

	public String getAnswer_count() {
		return answer_count;
	}

	public void setAnswer_count(String answer_count) {
		this.answer_count = answer_count;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	/**
	 * Joins college and major with " / " when StringUtils.isEmpty is false for both, for example "X" and "Y" give
	 * "X / Y". When StringUtils.isEmpty is false for only one of them, that one is returned alone; when it holds
	 * for both, the result is "".
	 */
	public String get_college_major(){
		String _college_major = "";
		if(!StringUtils.isEmpty(college) && !StringUtils.isEmpty(major)){
			_college_major = college + " / " + major;
		}else if(!StringUtils.isEmpty(college) && StringUtils.isEmpty(major)){
			_college_major = college;
		}else if(StringUtils.isEmpty(college) && !StringUtils.isEmpty(major)){
			_college_major = major;
		}
		return _college_major;
	}

	public Map<String, String> getParams() {
		
		return null;
	}
}
