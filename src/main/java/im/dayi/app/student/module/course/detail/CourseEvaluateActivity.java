/*
 * Lets the student rate a course: pick one of three levels, write up to 50 characters, choose at
 * most two tags from six random suggestions or type one, then submit. The launching intent seeds
 * the course id and type, the level, the text and up to two tags. Selected tags live in
 * selectedTags, and every change to that list goes through refreshSelectedTagViews, which mirrors
 * its entries into two fixed slots. Submitting sends level, text and joined tag names through
 * appServices. The reply arrives at handler, and on success a broadcast carries the course id and
 * type before the screen closes.
 */
package im.dayi.app.student.module.course.detail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevia.android.common.util.StringUtils;
import com.minevia.android.common.util.ViewUtils;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.base.idname.IdNameModel;
import im.dayi.app.student.module.teacher.filter.RandomTagProvider;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class CourseEvaluateActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Extra keys private to this class, shared by gotoCourseEvaluateActivity, readIntent and
     * broadcastSuccess.
     */
    private static final String EXTRA_COURSE_ID = "course_id";
    private static final String EXTRA_COURSE_TYPE = "course_type";
    private static final String EXTRA_COURSE_LEVEL = "course_level";
    private static final String EXTRA_COURSE_CONTENT = "course_content";
    private static final String EXTRA_COURSE_TAGS = "course_tags";

    private int courseId;
    private int courseType;
    /**
     * Current rating, set to 3, 2 or 1 by the three face views; starts at 3 and is overwritten
     * from the intent.
     */
    private int level = 3;
    private String courseContent;

    private EditText contentEdit;
    private TextView levelGoodView;
    private TextView levelSosoView;
    private TextView levelBadView;
    private RelativeLayout tag1Layout;
    private RelativeLayout tag2Layout;
    private TextView tag1Text;
    private TextView tag2Text;
    private EditText addTagEdit;
    private TextView addTagButton;
    private FlowLayout tagsFlow;
    private TextView refreshTagsView;

    private Resources resources;
    /**
     * Tag spacing and padding in pixels, computed once in initViews and needed before readIntent
     * builds any tag views.
     */
    private int tagMarginPx;
    private int tagPaddingH;
    private int tagPaddingV;

    private final int TAG_MARGIN_DP = 5;
    private final int MAX_CONTENT_LENGTH = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_evaluate);
        // initViews must run first, because readIntent immediately draws icons and tags, which
        // need the views, resources and pixel sizes set up there.
        initViews();
        readIntent();
    }

    private void initViews() {
        resources = getResources();
        tagMarginPx = ViewUtils.dp2px(this, TAG_MARGIN_DP);
        tagPaddingH = ViewUtils.dp2px(this, 7);
        tagPaddingV = ViewUtils.dp2px(this, 2);
        initTitleBar();
        // The title-bar action registered here with this as listener arrives in onClick as
        // menuText and triggers submit.
        setupTitleBar("课程评价", true, "发送", this);

        levelGoodView = (TextView) findViewById(R.id.course_evaluate_level_good);
        levelSosoView = (TextView) findViewById(R.id.course_evaluate_level_soso);
        levelBadView = (TextView) findViewById(R.id.course_evaluate_level_bad);
        contentEdit = (EditText) findViewById(R.id.course_evaluate_content);

        tag1Layout = (RelativeLayout) findViewById(R.id.course_evaluate_tip_1_layout);
        tag2Layout = (RelativeLayout) findViewById(R.id.course_evaluate_tip_2_layout);
        tag1Text = (TextView) findViewById(R.id.course_evaluate_tip_1_text);
        tag2Text = (TextView) findViewById(R.id.course_evaluate_tip_2_text);

        addTagEdit = (EditText) findViewById(R.id.course_evaluate_tip_add_text);
        addTagButton = (TextView) findViewById(R.id.course_evaluate_tip_add);
        tagsFlow = (FlowLayout) findViewById(R.id.course_evaluate_tips);
        refreshTagsView = (TextView) findViewById(R.id.course_evaluate_tips_refresh);

        levelGoodView.setOnClickListener(this);
        levelSosoView.setOnClickListener(this);
        levelBadView.setOnClickListener(this);
        tag1Layout.setOnClickListener(this);
        tag2Layout.setOnClickListener(this);
        addTagButton.setOnClickListener(this);
        refreshTagsView.setOnClickListener(this);
    }

    private void readIntent() {
        Intent intent = getIntent();
        courseId = intent.getIntExtra(EXTRA_COURSE_ID, 0);
        courseType = intent.getIntExtra(EXTRA_COURSE_TYPE, 0);
        // A missing level falls back to 3, matching the field default.
        level = intent.getIntExtra(EXTRA_COURSE_LEVEL, 3);
        courseContent = intent.getStringExtra(EXTRA_COURSE_CONTENT);
        ArrayList<String> selectedTags = intent
                .getStringArrayListExtra(EXTRA_COURSE_TAGS);
        updateLevelIcons();
        loadRandomTags();
        contentEdit.setText(courseContent);
        initSelectedTags(selectedTags);
    }

    /**
     * Chosen tags; each IdNameModel holds a background drawable resource as its id and the tag
     * text as its name. addSelectedTag and initSelectedTags keep the size at most 2.
     */
    private List<IdNameModel> selectedTags = new ArrayList<IdNameModel>();

    private void initSelectedTags(List<String> tagNames) {
        if (tagNames != null && tagNames.size() > 0) {
            // Only the first two incoming names are kept, so a list of three fills both slots and
            // drops the third; each kept tag gets a fresh random background.
            int size = Math.min(2, tagNames.size());
            for (int i = 0; i < size; i++) {
                String name = tagNames.get(i);
                int randomBgRes = RandomTagProvider.generateRandomBg();
                IdNameModel tag = new IdNameModel(randomBgRes, name);
                selectedTags.add(tag);
            }
            refreshSelectedTagViews();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == levelGoodView) {
            setLevel(3);
        } else if (v == levelSosoView) {
            setLevel(2);
        } else if (v == levelBadView) {
            setLevel(1);
        } else if (v == tag1Layout) {
            removeSelectedTag(0);
        } else if (v == tag2Layout) {
            removeSelectedTag(1);
        } else if (v == addTagButton) {
            addCustomTag();
        } else if (v == refreshTagsView) {
            loadRandomTags();
        } else if (v == menuText) {
            submitEvaluate();
        }
    }

    private void setLevel(int level) {
        this.level = level;
        updateLevelIcons();
    }

    /**
     * Each face shows its colored drawable when it matches level and the gray one otherwise, so
     * exactly one face is colored for levels 1 to 3 and none for any other value.
     */
    private void updateLevelIcons() {
        levelGoodView
                .setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        level == 3 ? resources
                                .getDrawable(R.drawable.course_face_good)
                                : resources
                                        .getDrawable(R.drawable.course_face_good_gray),
                        null, null);
        levelSosoView
                .setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        level == 2 ? resources
                                .getDrawable(R.drawable.course_face_soso)
                                : resources
                                        .getDrawable(R.drawable.course_face_soso_gray),
                        null, null);
        levelBadView
                .setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        level == 1 ? resources
                                .getDrawable(R.drawable.course_face_bad)
                                : resources
                                        .getDrawable(R.drawable.course_face_bad_gray),
                        null, null);
    }

    /**
     * Replaces the suggestions with a new random set; tags already selected stay selected even if
     * they no longer appear.
     */
    private void loadRandomTags() {
        final List<IdNameModel> tags = RandomTagProvider
                .generateSixRandomTags();
        tagsFlow.removeAllViews();
        for (final IdNameModel tag : tags) {
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
                    FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = tagMarginPx;
            final TextView tv = new TextView(this);
            tv.setLayoutParams(lp);
            tv.setText(tag.getName());
            tv.setTextColor(resources.getColor(R.color.white));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // The tag's id is used directly as its background resource.
            tv.setBackgroundResource(tag.getId());
            tv.setPadding(tagPaddingH, tagPaddingV, tagPaddingH,
                    tagPaddingV);

            tv.setOnClickListener(new TagClickListener(tag));
            tagsFlow.addView(tv);
        }
    }

    /**
     * Toggles a suggestion: a selected tag with the same name is removed, otherwise the tag is
     * added, subject to the two-tag limit.
     */
    class TagClickListener implements View.OnClickListener {

        private IdNameModel tag;

        public TagClickListener(IdNameModel tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            // Matching is by name, so a typed tag equal to a suggestion is also removed by tapping
            // that suggestion.
            for (IdNameModel selected : selectedTags) {
                if (selected.getName().equals(tag.getName())) {
                    selectedTags.remove(selectedTags.indexOf(selected));
                    refreshSelectedTagViews();
                    // Returning right after removal keeps the for-each loop from advancing over
                    // the changed list, which would throw ConcurrentModificationException.
                    return;
                }
            }
            addSelectedTag(tag);
        }

    }

    private void removeSelectedTag(int index) {
        // Out-of-range indexes are ignored, for example removing slot 2 when only one tag is
        // chosen.
        if (index >= 0 && index < selectedTags.size()) {
            selectedTags.remove(index);
            refreshSelectedTagViews();
        }
    }

    private void addCustomTag() {
        // The text is trimmed, so surrounding spaces don't count toward the five-character limit;
        // length is counted in UTF-16 units.
        String customTag = addTagEdit.getText().toString().trim();
        if (TextUtils.isEmpty(customTag)) {
            Toaster.show("请填写要增加的标签");
            return;
        }
        if (customTag.length() > 5) {
            Toaster.show("请填写5个字以内的标签");
            return;
        }
        int randomBgRes = RandomTagProvider.generateRandomBg();
        addSelectedTag(new IdNameModel(randomBgRes, customTag));
    }

    private void addSelectedTag(IdNameModel tag) {
        // At size 2 the new tag is refused with a toast, and no existing tag is replaced.
        if (selectedTags.size() >= 2) {
            Toaster.show("最多选择两个标签");
        } else {
            selectedTags.add(tag);
            refreshSelectedTagViews();
        }
    }

    /**
     * Both slots are hidden first and shown again by size, so after removing the first of two tags
     * the second moves into slot 1 and slot 2 disappears.
     */
    private void refreshSelectedTagViews() {
        tag1Layout.setVisibility(View.GONE);
        tag2Layout.setVisibility(View.GONE);
        int size = selectedTags.size();
        if (size >= 1) {
            tag1Layout.setVisibility(View.VISIBLE);
            IdNameModel iTag = selectedTags.get(0);
            tag1Text.setText(iTag.getName());
            tag1Text.setBackgroundResource(iTag.getId());
        }
        if (size >= 2) {
            tag2Layout.setVisibility(View.VISIBLE);
            IdNameModel iTag = selectedTags.get(1);
            tag2Text.setText(iTag.getName());
            tag2Text.setBackgroundResource(iTag.getId());
        }
    }

    private void submitEvaluate() {
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toaster.show("请输入您的评价");
            return;
        }
        // The text is not trimmed, so spaces count toward the 50-character limit.
        if (content.length() > MAX_CONTENT_LENGTH) {
            Toaster.show("请输入" + MAX_CONTENT_LENGTH + "字以内的评价");
            return;
        }
        // The dialog cannot be cancelled and stays until onHandlerMessage hides it on either
        // reply.
        ProgressDialogs.showProgressDialog(this, false, "提交评价");
        List<String> tags = new ArrayList<String>();
        for (IdNameModel tag : selectedTags) {
            tags.add(tag.getName());
        }
        // StringUtils.listToStr joins the tag names into one string for the request.
        CoreApplication.appServices.evaluateCourse(courseId, courseType, level,
                content, StringUtils.listToStr(tags), handler, MSG_SUCCESS,
                MSG_FAILED);
    }

    private final int MSG_FAILED = 1;
    private final int MSG_SUCCESS = 2;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return onHandlerMessage(msg);
        }
    });

    /**
     * Returns false so Handler still reaches its default handleMessage.
     */
    boolean onHandlerMessage(Message msg) {
        ProgressDialogs.hideProgressDialog();
        switch (msg.what) {
            case MSG_FAILED:
                String msgError = (String) msg.obj;
                Toaster.show(TextUtils.isEmpty(msgError) ? "评价失败" : msgError);
                break;
            case MSG_SUCCESS:
                Toaster.show("评价成功！");
                // Success shows a toast, broadcasts the course id and type, then closes the
                // screen; failure keeps the screen open and shows the server text or a default.
                broadcastSuccess();
                finish();
                break;
        }
        return false;
    }

    /**
     * The intent names no target component, so any receiver registered for this action gets it,
     * with the same extra keys used for the launch intent.
     */
    private void broadcastSuccess() {
        Intent intent = new Intent();
        intent.setAction("action_evaluate_course_success");
        intent.putExtra(EXTRA_COURSE_ID, courseId);
        intent.putExtra(EXTRA_COURSE_TYPE, courseType);
        this.sendBroadcast(intent);
    }

    /**
     * Does nothing when from is null; tags may be null, in which case readIntent finds no preset
     * tags.
     */
    public static void gotoCourseEvaluateActivity(Context from, int courseId,
            int courseType, int level, String content, ArrayList<String> tags) {
        if (from != null) {
            Intent intent = new Intent(from, CourseEvaluateActivity.class);
            intent.putExtra(EXTRA_COURSE_ID, courseId);
            intent.putExtra(EXTRA_COURSE_TYPE, courseType);
            intent.putExtra(EXTRA_COURSE_LEVEL, level);
            intent.putExtra(EXTRA_COURSE_CONTENT, content);
            intent.putStringArrayListExtra(EXTRA_COURSE_TAGS, tags);
            from.startActivity(intent);
        }
    }

}
