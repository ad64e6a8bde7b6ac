/*
 * Static helpers over fastjson that convert between strings and JSONArray or JSONObject. Any
 * failure, including a null argument to the toJSONString methods, is replaced with a plain
 * Exception carrying the message "JSON Exception." and no cause.
 */
package im.dayi.app.library.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class JsonUtils {
	
	public static String toJSONString(JSONArray array) throws Exception  {
		try{
			return array.toString();
		}catch(Exception e){
			throw new Exception("JSON Exception.");			
		}
	}

	public static String toJSONString(JSONObject object) throws Exception {
		try{
			return object.toString();
		}catch(Exception e){
			throw new Exception("JSON Exception.");
		}
	}
	
	public static JSONArray toJSONArray(String json) throws Exception {
		try{
			return JSONArray.parseArray(json);
		}catch(Exception e){
			throw new Exception("JSON Exception.");
		}
	}

	public static JSONObject toJSONObject(String json) throws Exception {
		try{
			JSONObject result = JSONObject.parseObject(json);
			
			// A parse that yields null becomes an empty object, so callers get a non-null result
			// whenever no exception is thrown.
			if(result == null){
				result = new JSONObject();
			}
			
			return result;
		}catch(Exception e){
			throw new Exception("JSON Exception.");			
		}
	}
	
	public static boolean isEmpty(JSONArray array){
		return array == null || array.size() == 0;
	}
	
}
