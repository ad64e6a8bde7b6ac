/*
 * Shows a list of teachers as rows with a portrait, name, status flag, optional college and
 * subject line, and optional chat and ask buttons. Tapping a row either opens a teacher detail
 * page or posts the teacher on EventBus, and for teacher types 1 and 2 a long press opens a popup
 * to pin, unpin or delete the teacher through a server call. Server and chat-connection replies
 * come back as Messages to one Handler. It hides the progress dialog, shows a toast, and on
 * success reorders or removes the row in the backing list and refreshes it. The field
 * currentTeacher is the shared state that ties each reply to its row.
 */
package im.dayi.app.student.module.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import de.greenrobot.event.EventBus;
import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseListAdapter;
import im.dayi.app.student.manager.params.TeacherHolder;
import im.dayi.app.student.model.ChatUserInfo;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.module.question.ask.AskEntryHelper;
import im.dayi.app.student.module.teacher.TeacherWebDetailActivity;
import com.minevia.android.common.util.IMUtils;
import com.minevia.android.common.util.ImageUtils;
import com.minevia.android.common.util.PopupUtils;

import java.util.List;

public class TeacherListAdapter2 extends BaseListAdapter<TeacherModel> implements IMUtils.ConnectionListener
{
    /**
     * Values for clickAction, the last constructor argument; they pick what onItemClick does with
     * a tapped row.
     */
    public static final int MODE_NORMAL = 1;
    public static final int MODE_SPECIAL = 2;

    /**
     * Message codes read by the shared handler's switch. The pin, unpin and delete pairs are
     * handed to opeTeacher as its success and failure codes, so each value must stay distinct.
     */
    final int MSG_INIT_CHAT_FAIL = 1;
    final int MSG_CONNECT_OK = 2;
    final int MSG_PIN_SUCCESS = 11;
    final int MSG_PIN_FAIL = 12;
    final int MSG_UNPIN_SUCCESS = 13;
    final int MSG_UNPIN_FAIL = 14;
    final int MSG_DELETE_SUCCESS = 15;
    final int MSG_DELETE_FAIL = 16;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private View parentView;

    /**
     * Set on each chat, ask, pin or delete action. A chat reply acts on whatever teacher this
     * holds when it arrives; pin and delete replies first restore the teacher they were sent for.
     */
    private TeacherModel currentTeacher;

    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that constructs the
     * adapter. Chat-connection callbacks from any thread are therefore handled on that thread,
     * where the list and the views can be touched.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Runs for every message, success or failure, so any progress dialog opened by a chat,
            // pin, unpin or delete request is closed however the request ends.
            ProgressDialogs.hideProgressDialog();

            switch (msg.what)
            {
                case MSG_INIT_CHAT_FAIL:
                    showMessageToast(msg, "初始化聊天失败");
                    break;
                case MSG_CONNECT_OK:
                    // 连接聊天成功
                    openChat(currentTeacher);
                    break;
                case MSG_PIN_SUCCESS:
                    // 置顶成功
                    Toaster.show("置顶成功！");
                    pinToTop();
                    break;
                case MSG_PIN_FAIL:
                    showMessageToast(msg, "置顶失败");
                    break;
                case MSG_UNPIN_SUCCESS:
                    // 取消置顶成功
                    Toaster.show("取消置顶成功！");
                    unpinFromTop();
                    break;
                case MSG_UNPIN_FAIL:
                    showMessageToast(msg, "取消置顶失败");
                    break;
                case MSG_DELETE_SUCCESS:
                    // 删除成功
                    Toaster.show("删除成功！");
                    removeTeacher();
                    break;
                case MSG_DELETE_FAIL:
                    showMessageToast(msg, "删除失败");
                    break;
                default:
                    break;
            }

            // Returning false lets the Handler's own handleMessage run afterwards; that method is
            // not overridden here, so nothing more happens.
            return false;
        }
    });

    private boolean showOperations;
    private boolean showCollege;
    private AskEntryHelper askHelper;
    /**
     * Value 2 puts a prefix on the subject line in each row. Values 1 and 2 turn on long-press
     * operations and choose which operation code opeTeacher is sent.
     */
    private int teacherType;

    private int clickAction = MODE_NORMAL;

    public TeacherListAdapter2(Context context, List<TeacherModel> list, boolean showOperations,
                               boolean showCollege, View parentView, int teacherType, int clickAction)
    {
        super(context, list);
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = ImageUtils.getDisplayImageOptions
                (R.drawable.default_user_image, 25 * 6);

        this.showOperations = showOperations;
        this.showCollege = showCollege;
        this.parentView = parentView;

        this.askHelper = new AskEntryHelper(context);
        this.teacherType = teacherType;
        this.clickAction = clickAction;
    }

    @Override
    public void onGetTokenFail(String rspData)
    {
        // Both failure callbacks share MSG_INIT_CHAT_FAIL and pass the server text or error code
        // along, so the handler can show it in place of the default toast text.
        sendHandlerMessage(handler, MSG_INIT_CHAT_FAIL, rspData);
    }

    @Override
    public void onConnectSuccess()
    {
        handler.sendEmptyMessage(MSG_CONNECT_OK);
    }

    @Override
    public void onConnectFail(String errorCode)
    {
        sendHandlerMessage(handler, MSG_INIT_CHAT_FAIL, errorCode);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final TeacherModel teacher = getItem(position);
        ViewHolder holder;

        // Rows are recycled: a new row is inflated and its child views are looked up once, then a
        // reused row gets its cached ViewHolder back from the tag.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.teacher_list_simple, null);

            holder = new ViewHolder();

            holder.layout = (RelativeLayout) convertView.findViewById(R.id.teacher_list_simple_parent);
            holder.portrait = (ImageView) convertView.findViewById(R.id.teacher_list_simple_portrait);
            holder.nameText = (TextView) convertView.findViewById(R.id.teacher_list_simple_name);
            holder.flagOnline = (ImageView) convertView.findViewById(R.id.teacher_list_simple_flag_online);
            holder.collegeText = (TextView) convertView.findViewById(R.id.teacher_list_simple_college);
            holder.descText = (TextView) convertView.findViewById(R.id.teacher_list_simple_desc);
            holder.operationLayout = (LinearLayout) convertView.findViewById(R.id.teacher_list_simple_ope_layout);
            holder.chatButton = (ImageView) convertView.findViewById(R.id.teacher_list_simple_ope_chat);
            holder.askButton = (ImageView) convertView.findViewById(R.id.teacher_list_simple_ope_ask);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set image
        imageLoader.displayImage(teacher.getPortrait(),
                new ImageViewAware(holder.portrait, false),
                displayOptions);

        // Set name
        holder.nameText.setText(teacher.getName());

        // Every visibility and listener below is set in both branches, because a recycled row
        // still carries whatever the previous teacher left on it.
        TeacherModel.setStatusFlagImage(teacher.getStatus(), holder.flagOnline);

        // Set desc
        String desc = teacher.getSubjects();

        if (TextUtils.isEmpty(desc))
        {
            holder.descText.setVisibility(View.GONE);
        }
        else
        {
            holder.descText.setVisibility(View.VISIBLE);

            if (this.teacherType == 2)
            {
                holder.descText.setText("辅导过我：" + desc);
            }
            else
            {
                holder.descText.setText(desc);
            }
        }

        if (showCollege && !TextUtils.isEmpty(teacher.getCollege()))
        {
            holder.collegeText.setVisibility(View.VISIBLE);
            holder.collegeText.setText(teacher.getCollege());
        }
        else
        {
            holder.collegeText.setVisibility(View.GONE);
        }

        if (showOperations)
        {
            holder.operationLayout.setVisibility(View.VISIBLE);
            holder.chatButton.setOnClickListener(v -> onChatClick(teacher, v));
            holder.askButton.setOnClickListener(v -> onAskClick(teacher, v));
        }
        else
        {
            holder.operationLayout.setVisibility(View.GONE);
        }

        // item click
        holder.layout.setOnClickListener(v -> onItemClick(teacher, v));

        // Clearing the long-click listener matters when a recycled row from an adapter with
        // operations is reused here; a stale listener would still open the popup.
        if (canShowOperations())
        {
            holder.layout.setOnLongClickListener(v -> onItemLongClick(teacher, v));
        }
        else
        {
            holder.layout.setOnLongClickListener(null);
        }

        return convertView;
    }

    /**
     * In debug builds the chat opens at once. Otherwise a progress dialog is shown and the IM
     * connection is started with this adapter as listener, and onConnectSuccess later opens the
     * chat for currentTeacher.
     */
    final void onChatClick(TeacherModel teacher, View view)
    {
        currentTeacher = teacher;

        if (CoreApplication.debugEnabled)
        {
            openChat(teacher);
        }
        else
        {
            ProgressDialogs.showProgressDialog(context, false, "初始化聊天");
            IMUtils.connectRongIMServer(this);
        }
    }

    final void onAskClick(TeacherModel teacher, View view)
    {
        currentTeacher = teacher;
        openAskEntry(teacher);
    }

    /**
     * The cast needs the adapter to have been built with an Activity context. For MODE_SPECIAL the
     * teacher is wrapped in a TeacherHolder event for whichever subscriber is registered. Any
     * other clickAction value makes a tap do nothing.
     */
    final void onItemClick(TeacherModel teacher, View view)
    {
        if (clickAction == MODE_NORMAL)
        {
            TeacherWebDetailActivity.gotoTeacherDetailActivity((Activity) context,
                    teacher.getId(), teacher.getName());
        }
        else if (clickAction == MODE_SPECIAL)
        {
            EventBus.getDefault().post(new TeacherHolder(teacher));
        }
    }

    /**
     * The popup is only attached for teacher types 1 and 2 (see canShowOperations), so one of the
     * type branches below always sends a request. Each request uses handlerFor, so its reply is
     * handled for the teacher that was pressed.
     */
    private boolean onItemLongClick(TeacherModel teacher, View view)
    {
        PopupUtils.popTeacherOpeWindow(context, view, !teacher.isOnTop(),
                new PopupUtils.TeacherOpeListener()

                {
                    @Override
                    public void onTop()
                    {
                        currentTeacher = teacher;

                        // Pinning toggles: a pinned teacher gets an unpin request and an unpinned
                        // one gets a pin request, each with its own codes for types 1 and 2.
                        if (teacher.isOnTop())
                        {
                            ProgressDialogs.showProgressDialog(context, true, "取消置顶");

                            if (teacherType == 1)
                            {
                                CoreApplication.appServices.opeTeacher(teacher.getId(),
                                        4, handlerFor(teacher), MSG_UNPIN_SUCCESS, MSG_UNPIN_FAIL);
                            }
                            else if (teacherType == 2)
                            {
                                CoreApplication.appServices.opeTeacher(teacher.getId(),
                                        8, handlerFor(teacher), MSG_UNPIN_SUCCESS, MSG_UNPIN_FAIL);
                            }
                        }
                        else
                        {
                            ProgressDialogs.showProgressDialog(context, true, "正在置顶");

                            if (teacherType == 1)
                            {
                                CoreApplication.appServices.opeTeacher(teacher.getId(),
                                        3, handlerFor(teacher), MSG_PIN_SUCCESS, MSG_PIN_FAIL);
                            }
                            else if (teacherType == 2)
                            {
                                CoreApplication.appServices.opeTeacher(teacher.getId(),
                                        7, handlerFor(teacher), MSG_PIN_SUCCESS, MSG_PIN_FAIL);
                            }
                        }
                    }

                    @Override
                    public void onDelete()
                    {

                        currentTeacher = teacher;
                        ProgressDialogs.showProgressDialog(context, true, "正在删除");

                        if (teacherType == 1)
                        {
                            CoreApplication.appServices.opeTeacher(teacher.getId(),
                                    2, handlerFor(teacher), MSG_DELETE_SUCCESS, MSG_DELETE_FAIL);
                        }
                        else if (teacherType == 2)
                        {
                            CoreApplication.appServices.opeTeacher(teacher.getId(),
                                    6, handlerFor(teacher), MSG_DELETE_SUCCESS, MSG_DELETE_FAIL);
                        }
                    }
                });

        // Returning true consumes the long press, so the row's click listener does not run when
        // the finger lifts.
        return true;
    }

    /**
     * Moves the pinned teacher to the head of the list and marks it. For example, pinning C in [A,
     * B, C] gives [C, A, B]. With one row only the flag changes, and an empty list is left alone.
     */
    private void pinToTop()
    {
        if (getCount() > 1)
        {
            dataList.remove(currentTeacher);
            dataList.add(0, currentTeacher);
            currentTeacher.setIsOnTop(true);
            this.notifyDataSetChanged();
        }
        else if (getCount() == 1)
        {
            currentTeacher.setIsOnTop(true);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Puts the teacher back just after the pinned rows. For example, unpinning P1 in [P1*, P2*, X,
     * Y] removes it to give [P2*, X, Y], finds X as the first unpinned row at index 1, and gives
     * [P2*, P1, X, Y].
     */
    private void unpinFromTop()
    {
        if (getCount() > 1)
        {
            dataList.remove(currentTeacher);

            boolean inserted = false;
            for (int i = 0; i < getCount(); i++)
            {
                if (!getItem(i).isOnTop())
                {
                    dataList.add(i, currentTeacher);
                    currentTeacher.setIsOnTop(false);
                    inserted = true;
                    break;
                }
            }

            // all remaining teachers are pinned: put it after them
            if (!inserted)
            {
                dataList.add(currentTeacher);
                currentTeacher.setIsOnTop(false);
            }

            this.notifyDataSetChanged();
        }
        else if (getCount() == 1)
        {
            currentTeacher.setIsOnTop(false);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Removal goes by object equality against currentTeacher, which handlerFor has already reset
     * to the deleted teacher.
     */
    private void removeTeacher()
    {
        dataList.remove(currentTeacher);
        this.notifyDataSetChanged();
    }

    /**
     * The teacher's details are cached under the IM id made from the teacher id before the
     * conversation screen opens, and that same id is the targetId in the URI.
     */
    private void openChat(TeacherModel teacher)
    {
        ChatUserInfo user = new ChatUserInfo(IMUtils.generateIMTeacherId(teacher.getId()));
        user.setName(teacher.getName());
        user.setPortrait(teacher.getPortrait());
        IMUtils.cacheUserInfo(user);

        String title = "和" + user.getName() + "老师对话中";
        // The title is passed through Uri.encode so that spaces, non-ASCII text or an ampersand in
        // a name cannot break the query string.
        Uri uri = Uri.parse("rong://im.dayi.app.student/conversation/private?targetId="
                + user.getUserId() + "&title=" + Uri.encode(title));

        // The intent names no component. It only starts if some activity declares an intent filter
        // for this scheme and path; otherwise startActivity throws.
        Intent intent = new Intent();
        intent.setData(uri);
        context.startActivity(intent);
    }

    private void openAskEntry(TeacherModel teacher)
    {
        int teacherId = teacher.getId();
        String teacherName = teacher.getName();

        askHelper.displayAskEntry((Activity) context, parentView,
                1, 2,
                true, teacherId, teacherName);
    }

    /**
     * Each request gets its own Handler that first sets currentTeacher back to the teacher the
     * request was made for, then runs the shared callback on the same message. A later tap on
     * another row therefore cannot redirect the reply. Returning true stops the wrapper from
     * handling the message again.
     */
    private Handler handlerFor(final TeacherModel teacher)
    {
        return new Handler(msg ->
        {
            currentTeacher = teacher;
            handler.dispatchMessage(msg);
            return true;
        });
    }

    /**
     * Long-press pin and delete are offered only for these two types, because opeTeacher codes
     * exist only for them.
     */
    private boolean canShowOperations()
    {
        return (teacherType == 1) ||
                (teacherType == 2);
    }

    /**
     * Holds the looked-up child views of one row; getView stores it as the row's tag so that a
     * recycled row skips findViewById.
     */
    class ViewHolder
    {
        RelativeLayout layout;
        ImageView portrait;
        TextView nameText;
        TextView collegeText;
        ImageView flagOnline;
        TextView descText;
        LinearLayout operationLayout;
        ImageView chatButton;
        ImageView askButton;
    }
}
