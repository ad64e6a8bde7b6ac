/*
 * A coin-balance panel for the logged-in user, built as a view inside a host activity rather than
 * started as an activity of its own. The constructor inflates the layout, wires the click
 * handlers, starts the first load and registers a broadcast receiver on the host activity. A load
 * runs from initData, which shows a spinner, to getCoinInfo, whose API callback posts
 * STATUS_SUCCESS or STATUS_END to mHandler. The handler then fills the views through updateinfo or
 * shows an error toast. Either way it restores the refresh text. The refresh button, the broadcast
 * and loadData all start that same load path again.
 */
package im.dayi.app.student.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.minevia.android.common.b.e;
import com.minevia.android.common.view.d_2;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseHomeActivity;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.manager.webapi.BaseApi;

import java.util.Map;

public class MyCoinInfoAct extends BaseHomeActivity {

    /**
     * Used only as Message.what codes between the API callback and mHandler.
     */
    final int STATUS_SUCCESS = 1;
    final int STATUS_END = -1;

    private View myCoinInfo;
    private TextView days;
    private TextView wallet;
    private TextView redpacket;
    private LinearLayout billlist_layout;
    private Button submit_button;
    CoreApplication mApplication;
    Context mContext;
    private Activity mActivity;
    private UserUtils mUserUtils;
    private ImageView mFlip;
    private LinearLayout root_layout;
    private TextView checkTip;
    private TextView mTitle;
    private LinearLayout myBouns_layout;
    private TextView reload_text;
    private LinearLayout reload_layout;
    private ProgressBar reload_progressBar;
    private TextView mycoininfo_ontoone;
    private ImageView mFlipNewIcon;

    /**
     * May stay null, so the flip click checks it before calling onOpen.
     */
    d_2.b_2 mOnOpenListener;

    private MyCoinInfoBroadcast myCoinInfoBroadcast;
    String mCheckTip;

    /**
     * The order matters: initView must run first, because setListener and initData dereference the
     * views it looks up. mHandler is already set here, since field initializers run before this
     * constructor body continues past super.
     */
    public MyCoinInfoAct(CoreApplication app, Context context, Activity activity, int position) {
        super(position);
        this.mApplication = app;
        this.mContext = context;
        this.mActivity = activity;
        mUserUtils = UserUtils.getInstance();
        initView(context);
        setListener();
        initData();
        registReceiver();
    }

    /**
     * initialize the view and widget
     */
    private void initView(Context context) {
        myCoinInfo = LayoutInflater.from(context).inflate(R.layout.activity_mycoininfo, null);
        mTitle = (TextView) myCoinInfo.findViewById(R.id.tv_head_center_title);
        days = (TextView) myCoinInfo.findViewById(R.id.mycoininfo_days);
        wallet = (TextView) myCoinInfo.findViewById(R.id.mycoininfo_wallet);
        redpacket = (TextView) myCoinInfo.findViewById(R.id.mycoininfo_redpacket);
        billlist_layout = (LinearLayout) myCoinInfo.findViewById(R.id.mycoininfo_billlist);
        submit_button = (Button) myCoinInfo.findViewById(R.id.register_submit_button);
        mFlip = (ImageView) myCoinInfo.findViewById(R.id.iv_flip);
        mFlipNewIcon = (ImageView) myCoinInfo.findViewById(R.id.iv_flip_new);
        // mMsgUnreadCount comes from the base class. The icon is set up right after mFlipNewIcon
        // is found, so the panel starts with the current unread state.
        setNewIconVisibility(mMsgUnreadCount);
        root_layout = (LinearLayout) myCoinInfo.findViewById(R.id.mycoininfo_root);
        checkTip = (TextView) myCoinInfo.findViewById(R.id.mycoininfo_check_tip);
        myBouns_layout = (LinearLayout) myCoinInfo.findViewById(R.id.mycoininfo_bouns);
        reload_text = (TextView) myCoinInfo.findViewById(R.id.tv_head_question_fav_text);
        reload_layout = (LinearLayout) myCoinInfo.findViewById(R.id.tv_head_question_fav_layout);
        reload_progressBar = (ProgressBar) myCoinInfo.findViewById(R.id.tv_head_question_fav_progress_bar);
        mycoininfo_ontoone = (TextView) myCoinInfo.findViewById(R.id.mycoininfo_ontoone);
    }

    private void setListener(){
        //充值的点击事件
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the recharge page in WebActivity, passing its address and title as "url"
                // and "title" extras.
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", "https://coins.example/bill/plan");
                intent.putExtra("title", "充值");
                mContext.startActivity(intent);
            }
        });
        //查看账单列表事件
        billlist_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, MyBillsAct.class));
            }
        });

        //滑动流向的点击事件
        mFlip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mOnOpenListener != null){
                    mOnOpenListener.onOpen();
                }
            }
        });

        //领取奖金事件
        myBouns_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, BounsAct.class));
            }
        });

        //onclick事件的消费事件，空事件
        root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //重新加载数据事件
        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap restarts the spinner and sends a new request. Nothing stops a second
                // request while one is still pending.
                initData();
            }
        });
    }

    /*
     * 初始化数据
     */
    final void initData(){
        // When the user is logged out, nothing happens, and the views keep whatever they showed
        // before.
        if(mUserUtils.isLogin()){
            mTitle.setText(mApplication.getString(R.string.mycoininfoact_title));
            reload_text.setText(mApplication.getString(R.string.refresh));
            reload_layout.setVisibility(View.VISIBLE);
            // The refresh text is swapped for the spinner here. It is swapped back when the load ends.
            reload_text.setVisibility(View.GONE);
            reload_progressBar.setVisibility(View.VISIBLE);
            getCoinInfo();
        }
    }

    /**
     * 刷新数据
     */
    public void loadData() {
        initData();
    }

    private void registReceiver() {
        myCoinInfoBroadcast = new MyCoinInfoBroadcast();
        // The receiver is registered on mActivity, so it receives broadcasts sent with this action
        // string for as long as that registration lasts.
        IntentFilter intentFilter = new IntentFilter("im.dayi.student.action.MyCoinInfoAct");
        mActivity.registerReceiver(myCoinInfoBroadcast, intentFilter);
    }


    public class MyCoinInfoBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent i) {
            // A missing "isRefresh" extra reads as false, so broadcasts without it are ignored.
            Boolean isRefresh = Boolean.valueOf(i.getBooleanExtra("isRefresh", false));
            if (isRefresh) {
                initData();
            }
        }
    }
    /**
     * 获取用户余额信息
     *
     */
    public void getCoinInfo(){
        // The callback never touches views itself. It only posts a message code, and mHandler does
        // the view work.
        e callback = new e(){
            @Override
            public void onStart() {}
            @Override
            public void onError(int code) {
                mHandler.sendEmptyMessage(STATUS_END);
            }
            @Override
            public void onComplete(Object result, Map<String, Object> data) {
                // The string form of result is parsed as an int and compared with RETCODE_SUCCESS.
                // Any other code takes the same error path as onError.
                if(Integer.parseInt(result.toString()) == BaseApi.RETCODE_SUCCESS){
                    // check_tip is the only value read from the response map. The balances shown
                    // later come from UserUtils.
                    mCheckTip = (String)data.get("check_tip");
                    mHandler.sendEmptyMessage(STATUS_SUCCESS);
                }else{
                    mHandler.sendEmptyMessage(STATUS_END);
                }
            }
        };
        // Checks the login state again, because getCoinInfo is public and can be called without
        // going through initData.
        if(mUserUtils.isLogin()){
            CoreApplication.apiCenter.getCoinInfo(callback);
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds this object. View updates therefore
     * run on that thread even when the callback fires on another one.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case STATUS_SUCCESS:
                    updateinfo();
                break;
                case STATUS_END:
                    Toast.makeText(mApplication,mApplication.getString(R.string.personal_information_read_error), Toast.LENGTH_SHORT).show();
                    // This undoes the spinner swap made in initData, so the refresh text can be
                    // tapped again.
                    reload_text.setVisibility(View.VISIBLE);
                    reload_progressBar.setVisibility(View.GONE);
                break;
            }
        };
    };
    /**
     * 更新钱包余额信息
     */
    final void updateinfo(){
        int userMonthlyDaysLeft = mUserUtils.getUserMonthlyDaysLeft();
        // When 0 days are left, the "none" string is shown. For 12, the surplus string, then 12,
        // then the days string are joined into one text.
        if(userMonthlyDaysLeft == 0){
            days.setText(mApplication.getString(R.string.none));
        }
        else{
            days.setText(mApplication.getString(R.string.surplus) + userMonthlyDaysLeft + mApplication.getString(R.string.days));
        }
        // The coin and bonus values are each followed by the coin unit string.
        wallet.setText(mUserUtils.getUserCoin()+ mApplication.getString(R.string.coin));
        redpacket.setText(mUserUtils.getUserBonus() + mApplication.getString(R.string.coin));
        mycoininfo_ontoone.setText(mUserUtils.getUserTeachTimeLeft());
        checkTip.setText(mCheckTip);
        // Like the error path, this ends the load by swapping the spinner back to the refresh
        // text.
        reload_text.setVisibility(View.VISIBLE);
        reload_progressBar.setVisibility(View.GONE);
    }

    public void setOnOpenListener(d_2.b_2 listener) {
        mOnOpenListener = listener;
    }

    /**
     * Returns the inflated root, which the host must attach itself. It has no parent when it is
     * inflated.
     */
    public View getView(){
        return myCoinInfo;
    }

    public void setNewIconVisibility(int count){
        if(mFlipNewIcon != null){
            // A count above 0 shows the icon. A count of 0 or less hides it. The null check covers
            // calls made before initView has found the icon.
            mFlipNewIcon.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
