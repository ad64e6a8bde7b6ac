package im.dayi.app.student.module.question.ask;

import com.minevia.android.common.util.PopupUtils;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Checkbox popup listener that passes only the checked state to AskActivity.onCheckResult.
 */
final class AskBooleanTrigger implements PopupUtils.CheckListener {
    private final AskActivity activity;

    private AskBooleanTrigger(AskActivity askActivity) {
        this.activity = askActivity;
    }

    private static PopupUtils.CheckListener create(AskActivity askActivity) {
        return new AskBooleanTrigger(askActivity);
    }

    /**
     * Does the same as create and returns a new instance on each call.
     */
    public static PopupUtils.CheckListener lambdaFactory$(AskActivity askActivity) {
        return new AskBooleanTrigger(askActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void onTrigger(boolean checked) {
        this.activity.onCheckResult(checked);
    }
}
