/*
 * Upload outcome callbacks: success with image and audio file arrays, failure, or prestore
 * failure.
 */
package im.dayi.app.library.upload;

import com.alibaba.fastjson.JSONArray;

public interface UploadListener {
	public void onUploadComplete(JSONArray uploadImageFiles,JSONArray uploadAudioFiles);//正常上传
	public void onUploadFail(); //上传失败
	public void onUploadPrestoreFail();
}
