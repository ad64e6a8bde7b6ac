/*
 * Serializable bean whose fields fastjson fills from JSON keys named in the annotations: whether a
 * call may be placed, the rule version and detail text, a max_duration limit and a text shown
 * before the call.
 */
package im.dayi.app.student.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class AVChatConditionModel implements Serializable {

    /**
     * A fixed value keeps serialized instances readable after the class changes.
     */
    private static final long serialVersionUID = -8626361759305406641L;

    @JSONField(name = "can_call")
    private boolean canCall;

    @JSONField(name = "rule_version")
    private String ruleVersion;

    @JSONField(name = "rule_detail")
    private String ruleDetail;

    @JSONField(name = "max_duration")
    private int maxDuration;

    /**
     * Despite the Java name, this field is filled from the before_call_desc key; the annotation,
     * not the field name, decides the binding.
     */
    @JSONField(name = "before_call_desc")
    private String maxDurationDesc;

    public boolean isCanCall() {
        return canCall;
    }

    public void setCanCall(boolean canCall) {
        this.canCall = canCall;
    }

    public String getRuleVersion() {
        return ruleVersion;
    }

    public void setRuleVersion(String ruleVersion) {
        this.ruleVersion = ruleVersion;
    }

    public String getRuleDetail() {
        return ruleDetail;
    }

    public void setRuleDetail(String ruleDetail) {
        this.ruleDetail = ruleDetail;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public String getMaxDurationDesc() {
        return maxDurationDesc;
    }

    public void setMaxDurationDesc(String maxDurationDesc) {
        this.maxDurationDesc = maxDurationDesc;
    }
}
