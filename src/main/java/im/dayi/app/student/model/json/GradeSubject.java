/*
 * Models a grade or subject entry with an id, a name and a list of child entries, and maps subject
 * ids to drawable resource ids. Four static lookups share one shape: a switch over the id
 * overwrites a fallback drawable and returns it, so any unmatched id yields that fallback.
 * getSubejcts turns Question.SUBJECT_NAME_MAP into GradeSubject objects sorted by id, the same way
 * Area builds its list.
 */
package im.dayi.app.student.model.json;

import com.alibaba.fastjson.JSONObject;

import im.dayi.app.student.R;
import im.dayi.app.student.model.Question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GradeSubject implements Serializable {
	
	private static final long serialVersionUID = -7176403439241865284L;
	
	
	public static int TYPE_GRDE = 1;
	public static int TYPE_SUBJECT = 2;
	/**
	 * 20 is also the id that getSubjectIconById maps to the consult icon, but that switch uses the
	 * literal, so the two must change together.
	 */
	public static int SUBJECT_CONSULT = 20;
	
	private Integer id;
	private String name;
	/**
	 * Starts as an empty list, so getSubjects does not return null unless setSubjects is given
	 * null.
	 */
	private List<GradeSubject> subjects = new ArrayList<GradeSubject>();


	public GradeSubject(){
		
	}
	
	/**
	 * getIntValue turns a missing "id" into 0 rather than null.
	 */
	public GradeSubject(JSONObject json){
		id = json.getIntValue("id");
		name = json.getString("name");
	}
	
    public GradeSubject(Integer id, String name){
        this.id = id;
        this.name = name;
    }
    
    /**
     * Ids 1 to 9 and 20 each have their own icon; any other id, such as 0 or 15, returns
     * subject_none_ico.
     */
    public static int getSubjectIconById(int id) {
		int iconId = R.drawable.subject_none_ico;
		
		switch (id) {
		case 1:
			iconId = R.drawable.subject_chinese_ico;
			break;
		case 2:
			iconId = R.drawable.subject_math_ico;
			break;
		case 3:
			iconId = R.drawable.subject_english_ico;
			break;
		case 4:
			iconId = R.drawable.subject_physical_ico;
			break;
		case 5:
			iconId = R.drawable.subject_chemistry_ico;
			break;
		case 6:
			iconId = R.drawable.subject_geography_ico;
			break;
		case 7:
			iconId = R.drawable.subject_biology_ico;
			break;
		case 8:
			iconId = R.drawable.subject_history_ico;
			break;
		case 9:
			iconId = R.drawable.subject_political_ico;
			break;
		case 20:
			iconId = R.drawable.subject_consult_ico;
			break;
		}
		return iconId;
	}
    
    /**
     * Falls back to subject_consult_bg. 0 has its own subject_all_bg, while 20 has no case and
     * gets the fallback, so 20 and 42 both return subject_consult_bg.
     */
    public static int getSubjectDrawableBgById(int id) {
    int drawableId = R.drawable.subject_consult_bg;
    	
    	switch (id) {
		case 0:
			drawableId = R.drawable.subject_all_bg;
			break;
		case 1:
			drawableId = R.drawable.subject_chinese_bg;
			break;
		case 2:
			drawableId = R.drawable.subject_math_bg;
			break;
		case 3:
			drawableId = R.drawable.subject_english_bg;
			break;
		case 4:
			drawableId = R.drawable.subject_physics_bg;
			break;
		case 5:
			drawableId = R.drawable.subject_chemistry_bg;
			break;
		case 6:
			drawableId = R.drawable.subject_geography_bg;
			break;
		case 7:
			drawableId = R.drawable.subject_biology_bg;
			break;
		case 8:
			drawableId = R.drawable.subject_history_bg;
			break;
		case 9:
			drawableId = R.drawable.subject_political_bg;
			break;
		default:
			break;
		}
		return drawableId;
	}
    
    /**
     * Ids 1 to 9 map to the small subject icons; every other id, including 0 and 20, returns the
     * same subject_consult_bg fallback as the background lookup.
     */
    public static int getProblemBookSubjectDrawableBgById(int id) {
        int drawableId = R.drawable.subject_consult_bg;
            switch (id) {
    			case 1:
    				drawableId = R.drawable.subject_chinese_ico_min;
    				break;
    			case 2:
    				drawableId = R.drawable.subject_math_ico_min;
    				break;
    			case 3:
    				drawableId = R.drawable.subject_english_ico_min;
    				break;
    			case 4:
    				drawableId = R.drawable.subject_physical_ico_min;
    				break;
    			case 5:
    				drawableId = R.drawable.subject_chemistry_ico_min;
    				break;
    			case 6:
    				drawableId = R.drawable.subject_geography_ico_min;
    				break;
    			case 7:
    				drawableId = R.drawable.subject_biology_ico_min;
    				break;
    			case 8:
    				drawableId = R.drawable.subject_history_ico_min;
    				break;
    			case 9:
    				drawableId = R.drawable.subject_political_ico_min;
    				break;
    	    		
    			default:
    				break;
    		}
            return drawableId;
	}
    
    /**
     * Has the same id cases as getProblemBookSubjectDrawableBgById but returns the v2 drawables.
     * getProblemBookSubjectDrawableHoverBgV2ById mirrors it with hover variants, so these three
     * switches need the same ids to stay in step.
     */
    public static int getProblemBookSubjectDrawableBgV2ById(int id) {
        int drawableId = R.drawable.subject_consult_bg;
            switch (id) {
    			case 1:
    				drawableId = R.drawable.subject_chinese_ico_min_v2;
    				break;
    			case 2:
    				drawableId = R.drawable.subject_math_ico_min_v2;
    				break;
    			case 3:
    				drawableId = R.drawable.subject_english_ico_min_v2;
    				break;
    			case 4:
    				drawableId = R.drawable.subject_physical_ico_min_v2;
    				break;
    			case 5:
    				drawableId = R.drawable.subject_chemistry_ico_min_v2;
    				break;
    			case 6:
    				drawableId = R.drawable.subject_geography_ico_min_v2;
    				break;
    			case 7:
    				drawableId = R.drawable.subject_biology_ico_min_v2;
    				break;
    			case 8:
    				drawableId = R.drawable.subject_history_ico_min_v2;
    				break;
    			case 9:
    				drawableId = R.drawable.subject_political_ico_min_v2;
    				break;
    	    		
    			default:
    				break;
    		}
            return drawableId;
	}
    /**
     * Hover counterpart of the v2 lookup: each id returns its matching hover drawable, and
     * unmatched ids share the subject_consult_bg fallback.
     */
    public static int getProblemBookSubjectDrawableHoverBgV2ById(int id) {
        int drawableId = R.drawable.subject_consult_bg;
            switch (id) {
    			case 1:
    				drawableId = R.drawable.subject_chinese_ico_min_hover_v2;
    				break;
    			case 2:
    				drawableId = R.drawable.subject_math_ico_min_hover_v2;
    				break;
    			case 3:
    				drawableId = R.drawable.subject_english_ico_min_hover_v2;
    				break;
    			case 4:
    				drawableId = R.drawable.subject_physical_ico_min_hover_v2;
    				break;
    			case 5:
    				drawableId = R.drawable.subject_chemistry_ico_min_hover_v2;
    				break;
    			case 6:
    				drawableId = R.drawable.subject_geography_ico_min_hover_v2;
    				break;
    			case 7:
    				drawableId = R.drawable.subject_biology_ico_min_hover_v2;
    				break;
    			case 8:
    				drawableId = R.drawable.subject_history_ico_min_hover_v2;
    				break;
    			case 9:
    				drawableId = R.drawable.subject_political_ico_min_hover_v2;
    				break;
    	    		
    			default:
    				break;
    		}
            return drawableId;
	}
    
    
    /**
     * Each entry is cast to Map.Entry<Integer,String> without a check, so
     * Question.SUBJECT_NAME_MAP must hold Integer keys and String values. The list is new on each
     * call and sorted ascending by id; for example, keys 3, 1 and 2 come out as 1, 2, 3.
     */
    public static List<GradeSubject> getSubejcts(){
	 	List<GradeSubject> liAreas = new ArrayList<GradeSubject>();
	 	Iterator itAreas = Question.SUBJECT_NAME_MAP.entrySet().iterator();
	    while (itAreas.hasNext()) {//如果有下一个元素
	        Map.Entry<Integer,String> pairs = (Map.Entry<Integer,String>)itAreas.next();//获取下一个元素
	        GradeSubject area = new GradeSubject(pairs.getKey(),pairs.getValue());
	        liAreas.add(area);
	    }
	    
	    Collections.sort(liAreas, new Comparator<GradeSubject>() {
			@Override
			public int compare(GradeSubject lhs, GradeSubject rhs) {
				return lhs.getId().compareTo(rhs.getId());
			}
		});
	    
	    
	    return liAreas;
	 }

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSubjects(List<GradeSubject> subjectList) {
		this.subjects = subjectList;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this object.
	 */
	public List<GradeSubject> getSubjects() {
		return subjects;
	}
	
}
