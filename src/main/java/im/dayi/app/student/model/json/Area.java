/*
 * Keeps a fixed table of area names keyed by integer id, filled once in a static initializer, and
 * turns it into Area objects. getAreas copies the table into a list sorted by id. The constructors
 * build single entries, either from JSON or from an id and a name.
 */
package im.dayi.app.student.model.json;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Area implements Serializable{
	
	private static final long serialVersionUID = -7176403439241865284L;
	
	/**
	 * This is a HashMap, so iterating it gives no particular order; getAreas sorts its result to
	 * make the list order stable.
	 */
	public static final Map<Integer, String> AREA_NAME_MAP  = new HashMap<Integer, String>();
	
	static {
		AREA_NAME_MAP.put(1, "北京");
		AREA_NAME_MAP.put(21, "天津");
		AREA_NAME_MAP.put(41, "上海");
		AREA_NAME_MAP.put(62, "重庆");
		AREA_NAME_MAP.put(104, "河北");
		AREA_NAME_MAP.put(288, "山西");
		AREA_NAME_MAP.put(419, "内蒙古");
		AREA_NAME_MAP.put(533, "辽宁");
		AREA_NAME_MAP.put(648, "吉林");
		AREA_NAME_MAP.put(718, "黑龙江");
		AREA_NAME_MAP.put(864, "江苏");
		AREA_NAME_MAP.put(984, "浙江");
		AREA_NAME_MAP.put(1086, "安徽");
		AREA_NAME_MAP.put(1209, "福建");
		AREA_NAME_MAP.put(1304, "江西");
		AREA_NAME_MAP.put(1415, "山东");
		AREA_NAME_MAP.put(1573, "河南");
		AREA_NAME_MAP.put(1750, "湖北");
		AREA_NAME_MAP.put(1867, "湖南");
		AREA_NAME_MAP.put(2004, "广东");
		AREA_NAME_MAP.put(2149, "广西");
		AREA_NAME_MAP.put(2273, "海南");
		AREA_NAME_MAP.put(2300, "四川");
		AREA_NAME_MAP.put(2503, "贵州");
		AREA_NAME_MAP.put(2601, "云南");
		AREA_NAME_MAP.put(2747, "西藏");
		AREA_NAME_MAP.put(2828, "陕西");
		AREA_NAME_MAP.put(2946, "甘肃");
		AREA_NAME_MAP.put(3047, "青海");
		AREA_NAME_MAP.put(3099, "宁夏");
		AREA_NAME_MAP.put(3126, "新疆");
		AREA_NAME_MAP.put(3240, "台湾");
		AREA_NAME_MAP.put(3258, "香港");
		AREA_NAME_MAP.put(3262, "澳门");
		AREA_NAME_MAP.put(3267, "国外");
	}
	
	
	private Integer id;
	private String name;
	private List<Area> Areas = new ArrayList<Area>();

	public Area(){
		
	}
	
	/**
	 * getIntValue turns a missing "id" into 0, so id is not null after this constructor even
	 * though the field is an Integer.
	 */
	public Area(JSONObject json){
		id = json.getIntValue("id");
		name = json.getString("name");
	}
	
    public Area(Integer id, String name){
        this.id = id;
        this.name = name;
    }
    
    /**
     * Builds a new list on each call, one Area per map entry, then sorts it ascending by id. For
     * example, keys 41, 1 and 21 come out as 1, 21, 41.
     */
    public static List<Area> getAreas(){
    	List<Area> liAreas = new ArrayList<Area>();
    	Iterator itAreas = AREA_NAME_MAP.entrySet().iterator();
        while (itAreas.hasNext()) {//如果有下一个元素
            Map.Entry<Integer,String> pairs = (Map.Entry<Integer,String>)itAreas.next();//获取下一个元素
            Area area = new Area(pairs.getKey(),pairs.getValue());
            liAreas.add(area);
        }
        
        Collections.sort(liAreas, new Comparator<Area>() {
			@Override
			public int compare(Area lhs, Area rhs) {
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

	public void setAreas(List<Area> areaList) {
		this.Areas = areaList;
	}
	
}
