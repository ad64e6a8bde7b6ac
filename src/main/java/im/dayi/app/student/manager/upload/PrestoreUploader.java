/*
 * Uploads up to three files in two stages. First it sends the files' names to the app server and
 * gets back an upload token and one storage key per name. Then it pushes the files to Qiniu one at
 * a time under those keys. Keys are also sorted into two static lists, A for the first two files
 * and B for the third, and the listener receives both lists on completion. If the server request
 * itself fails, the listener gets onUploadPrestoreFail; a rejected reply, a list mismatch or any
 * failed upload gives onUploadFail.
 */
package im.dayi.app.student.manager.upload;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.minevia.android.common.net.CommonResponse;
import com.minevia.android.common.net.CommonResponseHandler;

import im.dayi.app.library.upload.UploadListener;
import im.dayi.app.student.CoreApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrestoreUploader {
    private static JSONArray prestoreKeysA;
    private static JSONArray prestoreKeysB;

    public static void uploadPrestore(final File fileA, final File fileB, final File fileC, final UploadListener listener) {
        JSONArray fileNames = new JSONArray();
        if (fileA != null) {
            fileNames.add(fileA.getName());
        }
        if (fileB != null) {
            fileNames.add(fileB.getName());
        }
        if (fileC != null) {
            fileNames.add(fileC.getName());
        }
        // Null files are skipped, so the name list holds up to three entries in A, B, C order. For
        // example, passing only fileA and fileC gives a two-name array.
        CoreApplication.appServices.uploadPrestore(fileNames.toString(), new CommonResponseHandler("UploadPreStore", true) {
            @Override
            public void onSuccess(CommonResponse response) {
                if (response != null && response.isSucceed()) {
                    JSONObject responseJson = JSONObject.parseObject(response.getData());
                    String token = responseJson.getString("token");
                    JSONObject keysJson = JSONObject.parseObject(responseJson.getString("keys"));
                    if (keysJson != null) {
                        List<File> files = new ArrayList<File>();
                        List<String> keys = new ArrayList<String>();
                        // Clearing first keeps keys from a previous call out of this one. Keys are
                        // looked up by file name, so two files with the same name get the same
                        // key.
                        clearPrestoreKeys();
                        if (fileA != null) {
                            files.add(fileA);
                            String key = keysJson.getString(fileA.getName());
                            keys.add(key);
                            addPrestoreKeyA(key);
                        }
                        if (fileB != null) {
                            files.add(fileB);
                            String key = keysJson.getString(fileB.getName());
                            keys.add(key);
                            addPrestoreKeyA(key);
                        }
                        if (fileC != null) {
                            files.add(fileC);
                            String key = keysJson.getString(fileC.getName());
                            keys.add(key);
                            addPrestoreKeyB(key);
                        }
                        upload(files, keys, token, listener);
                    } else {
                        notifyUploadFail(listener);
                    }
                } else {
                    notifyUploadFail(listener);
                }
            }

            @Override
            public void onFailure() {
                notifyPrestoreFail(listener);
            }
        });
    }

    private static void clearPrestoreKeys() {
        prestoreKeysA = null;
        prestoreKeysB = null;
    }

    private static void addPrestoreKeyA(String key) {
        if (prestoreKeysA == null) {
            prestoreKeysA = new JSONArray();
        }
        prestoreKeysA.add(key);
    }

    private static void addPrestoreKeyB(String key) {
        if (prestoreKeysB == null) {
            prestoreKeysB = new JSONArray();
        }
        prestoreKeysB.add(key);
    }

    /**
     * files and keys are parallel lists, with file i stored under key i. Both must be non-null and
     * the same size; otherwise the listener gets onUploadFail and nothing is sent.
     */
    public static void upload(final List<File> files, final List<String> keys, final String token, final UploadListener listener) {
        if (files == null) {
            Logger.e("DYJ", "Upload Exception: files not exist");
            notifyUploadFail(listener);
            return;
        }
        if (keys == null) {
            Logger.e("DYJ", "Upload Exception: keys not exist");
            notifyUploadFail(listener);
            return;
        }
        final int count = files.size();
        if (count != keys.size()) {
            Logger.e("DYJ", "Upload Exception: files and keys count not equal");
            notifyUploadFail(listener);
            return;
        }
        Logger.d("DYJ", "Start Upload Files.");
        final UploadManager uploader = QiniuUploaderHolder.getInstance();
        // Files are uploaded one after another; the handler starts the next one until the last completes.
        final int[] index = {0};
        // The key lists are copied into locals now. The completion callback therefore reports the
        // lists as they stood when this upload began, even if a later prestore call replaces the
        // statics.
        final JSONArray keysA = prestoreKeysA;
        final JSONArray keysB = prestoreKeysB;
        UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, org.json.JSONObject jsonObject) {
                if (info.isOK()) {
                    // The index advances only after a success. With three files, successes at
                    // index 0 and 1 start files 1 and 2, and a success at index 2 reports
                    // completion. The first failure stops the chain.
                    if (index[0] == count - 1) {
                        notifyUploadComplete(listener, keysA, keysB);
                    } else {
                        index[0]++;
                        putFile(uploader, files.get(index[0]), keys.get(index[0]), token, this);
                    }
                } else {
                    notifyUploadFail(listener);
                }
            }
        };
        putFile(uploader, files.get(index[0]), keys.get(index[0]), token, upCompletionHandler);
    }

    private static void putFile(final UploadManager uploader, final File file, final String key, final String token, final UpCompletionHandler upCompletionHandler) {
        // The trailing null means no extra upload options are passed.
        uploader.put(file, key, token, upCompletionHandler, null);
    }

    private static void notifyUploadFail(final UploadListener listener) {
        if (listener != null) {
            listener.onUploadFail();
        }
    }

    private static void notifyUploadComplete(final UploadListener listener, JSONArray prestoreKeysA, JSONArray prestoreKeysB) {
        if (listener != null) {
            listener.onUploadComplete(prestoreKeysA, prestoreKeysB);
        }
    }

    private static void notifyPrestoreFail(final UploadListener listener) {
        if (listener != null) {
            listener.onUploadPrestoreFail();
        }
    }
}
