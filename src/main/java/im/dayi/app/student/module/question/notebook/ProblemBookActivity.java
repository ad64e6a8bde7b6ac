/*
 * Shows a grid of subjects with per-subject counts fetched from the server, plus a button that
 * opens PopAddProblemBookAct. initData starts the count request, makes sure
 * CoreApplication.subjects is loaded, and binds an adapter that shares the subjectList map. It
 * then registers a broadcast receiver. When the request succeeds, the callback refills subjectList
 * in place and posts message 17 to mHandler, which refreshes the adapter. A broadcast with
 * isRefresh true repeats the request.
 */
package im.dayi.app.student.module.question.notebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevia.android.common.b.g;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.adapter.ProblemBookSubjectGridAdapter;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.UserUtils;

import java.util.HashMap;
import java.util.Map;

public class ProblemBookActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code (0x14 is 20) used when opening the add chooser.
     */
    private final static int REQUESTCODE_PROBLEM_BOOK = 0x14;
    private RelativeLayout mSubmitBtn;
    public ProblemBookIndexActBroadcast problemBookIndexActBroadcast;
    ProblemBookSubjectGridAdapter problemBookSubjectGridAdapter;
    /**
     * This same map instance is handed to the adapter, so it must be changed in place, never
     * reassigned, for notifyDataSetChanged to show new counts.
     */
    Map<Integer, HashMap> subjectList=new HashMap<Integer, HashMap>();
    private GridView problemBookGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.problem_book_index);
        initView();
        initData();
    }

    private void initView() {
        mAbBackView = (ImageView) findViewById(R.id.public_ab_general_backicon);
        mAbTitleView = (TextView) findViewById(R.id.public_ab_general_title);
        initMenuActionbar("错题本");
        problemBookGrid=(GridView)findViewById(R.id.problem_book_gridview);
        problemBookGrid.setSelection(0);
        mSubmitBtn=(RelativeLayout)findViewById(R.id.problem_book_add_submit);
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view==mSubmitBtn) {
            startActivityForResult(new Intent(this, PopAddProblemBookAct.class), REQUESTCODE_PROBLEM_BOOK);
        }
    }

    private  void initData() {
        // The request is asynchronous; its result comes back through the callback built in
        // getProblemSubjectStat.
        getProblemSubjectStat();
        // Loads subjects only when the list is null or empty, so the adapter gets a filled list
        // without reloading it on every visit.
        if (CoreApplication.subjects == null || CoreApplication.subjects.size()==0) {
            CoreApplication.initSubjects();
        }
        problemBookSubjectGridAdapter = new ProblemBookSubjectGridAdapter(this, CoreApplication.subjects, subjectList);
        problemBookGrid.setAdapter(problemBookSubjectGridAdapter);
        registerProblemBookIndexReceiver();

    }

    /**
     * Only message 17 triggers work; failure posts 16, which has no case and is ignored.
     */
    Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 17:
                    Log.w("载入信息4","错题本信息读取");
                    problemBookSubjectGridAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 获取各科目错题数目统计
     */
    private void getProblemSubjectStat(){
        g callback=new g() {
            @Override
            public void onStart() {
            }
            @Override
            public void onError(int errorCode) {
            }
            @Override
            public void onComplete(Object rs) {
                // The check is equals(1), so retcode must be the Integer 1; a Long 1 or the String
                // "1" takes the failure branch and posts 16.
                Map map=(Map) rs;
                Message message=new Message();
                if (map!=null&&map.get("retcode")!=null && map.get("retcode").equals(1)) {
                    Map subject_stat=(Map)map.get("subject_stat");
                    // Clear first, so subjects missing from a later response do not keep their
                    // earlier counts.
                    subjectList.clear();
                    subjectList.putAll(subject_stat);
                    message.what=17;
                }
                else{
                    message.what=16;
                }
                message.obj=map;
                // The adapter refresh runs on mHandler's thread, not on whatever thread invoked
                // the callback.
                mHandler.sendMessage(message);
            }
        };
        CoreApplication.apiCenter.problemSubjectStat(callback, UserUtils.getInstance().getUserToken());
    }

    private void registerProblemBookIndexReceiver() {
        problemBookIndexActBroadcast = new ProblemBookIndexActBroadcast();
        // This action string must match the one the senders broadcast, or refresh requests never
        // arrive.
        IntentFilter intentFilter = new IntentFilter("im.dayi.student.action.ProblemBookIndexAct");
        registerReceiver(problemBookIndexActBroadcast, intentFilter);
    }

    public class ProblemBookIndexActBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to false, so no refresh happens.
            Boolean isRefresh = intent.getBooleanExtra("isRefresh", false);
            if (isRefresh) {
                getProblemSubjectStat();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check avoids unregistering when initData never reached registration.
        if (problemBookIndexActBroadcast != null)
            unregisterReceiver(problemBookIndexActBroadcast);
    }

}
