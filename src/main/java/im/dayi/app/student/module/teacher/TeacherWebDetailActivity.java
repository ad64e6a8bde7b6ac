/*
 * Shows a teacher's detail page inside WebActivity and adds a share icon to the title bar; tapping
 * the icon fetches the teacher's share info and opens the share platform window. The teacher id
 * arrives as an intent extra set by gotoTeacherDetailActivity, which also puts the page address
 * and title into the intent. The share request reports back to handler with MSG_SHARE_READY or
 * MSG_SHARE_FAILED, and a ready message that carries no object is turned into a failure.
 */
package im.dayi.app.student.module.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.model.ShareModel;
import im.dayi.app.student.module.popup.ShareHelper;
import im.dayi.app.student.module.web.WebActivity;

public class TeacherWebDetailActivity extends WebActivity implements View.OnClickListener {
    /**
     * 接口KEY
     */
    public static final String KEY_TEACHER_ID = "teacher_id";
    
    /**
     * 分享相关
     */
    private final int MSG_SHARE_FAILED = 1;
    /**
     * Passed to getTeacherShareInfo so that its result is routed to the right case in handler.
     */
    private final int MSG_SHARE_READY = 2;
    
    /**
     * @data 变量
     */
    private int teacherId;

    /**
     * The share info from the most recent successful request.
     */
    private ShareModel shareModel;
    

    //***************************************************************************************
    //****************************** Create Methods *****************************************
    //***************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The menu text becomes an icon button: the text is emptied, the share drawable sits on
        // the right, and the margins are zeroed.
        menuText.setVisibility(View.VISIBLE);
        menuText.setText("");
        menuText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ab_icon_share, 0);
        
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)menuText.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        menuText.setLayoutParams(lp);
        menuText.setOnClickListener(this);
        
        // Defaults to 0 when the extra is missing, and the share request is then sent with id 0.
        teacherId = getIntent().getIntExtra(KEY_TEACHER_ID, 0);
    }
    
    @Override
    public void onClick(View v) {
        if (v == menuText){
            // Each tap starts a fresh request; an earlier shareModel is not reused.
            registerTeacherAskReceiver(); 
        }
    }
    
    //***************************************************************************************
    //***************************** Share Getter Methods ************************************
    //***************************************************************************************
    
    /**
     * 获取老师的分享信息
     */
    private void registerTeacherAskReceiver() {
        ProgressDialogs.showProgressDialog(TeacherWebDetailActivity.this, false, "正在加载");// 显示等待
        // Success arrives as MSG_SHARE_READY with the share model in msg.obj.
        CoreApplication.appServices.getTeacherShareInfo(teacherId, handler, MSG_SHARE_READY, MSG_SHARE_FAILED);
    }
    
    /*********************************************************************************************************************/
    /*********************************************************************************************************************/
    /***************************************************** Handlers ******************************************************/
    /*********************************************************************************************************************/
    /*********************************************************************************************************************/
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Hides the dialog for every message, including the failure message re-posted from the
            // ready case.
            ProgressDialogs.hideProgressDialog();
            switch (msg.what) {
            case MSG_SHARE_READY:
                // A null result is re-posted as MSG_SHARE_FAILED with no object, so the generic
                // failure text is shown.
                if (msg.obj == null) {
                    handler.sendEmptyMessage(MSG_SHARE_FAILED);
                    break;
                }
                shareModel = (ShareModel) msg.obj;
                // Passes no callback, so this screen takes no action on share start or share
                // success.
                ShareHelper.showCustomSharePlatformWindow(TeacherWebDetailActivity.this, socialService, webView, shareModel, null);
                break;
                
            case MSG_SHARE_FAILED:
                // Shows the text carried in msg.obj when there is one, otherwise a generic failure
                // message.
                Toaster.show(msg.obj == null ? "获取分享信息失败，请稍后再试" : msg.obj.toString());
                break;
                
            default:
                break;
            }
            return false;
        }
    });

    private void sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }
    
    /*********************************************************************************************************************/
    /*********************************************************************************************************************/
    /********************************************* static gotoPage method ************************************************/
    /*********************************************************************************************************************/
    /*********************************************************************************************************************/
    public static void gotoTeacherDetailActivity(Activity activity, int teacherId, String title){
        if (activity != null) {
            Intent intent = new Intent(activity, TeacherWebDetailActivity.class);
            // The page address ends with the teacher id followed by a slash.
            intent.putExtra("url", "https://app.example/teacher/wap/new_detail/android/"+teacherId+"/");
            intent.putExtra("title", title);
            // The same id as in the address, kept for the share info request.
            intent.putExtra(KEY_TEACHER_ID, teacherId);
            activity.startActivity(intent);
        }
    }
    
}
