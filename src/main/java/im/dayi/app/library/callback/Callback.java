/*
 * Result callback whose two onComplete overloads do nothing unless overridden; only onError must
 * be implemented.
 */
package im.dayi.app.library.callback;

import java.util.Map;

public abstract class Callback {
	public void onComplete(Object result){
		
	}
	public void onComplete(Object result,Map<String,Object> params){
		
	}
	
	public abstract void onError(int errorCode);
	
}
