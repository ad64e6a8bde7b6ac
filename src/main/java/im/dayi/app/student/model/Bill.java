/*
 * Serializable holder of one charge record, filled and read through plain getters and setters that
 * have no logic of their own.
 */
package im.dayi.app.student.model;

import java.io.Serializable;

/**
 * One charge record. pay_type 1: coins bought (count coins), 2: monthly plan (count months),
 * 3: other, described by desc. fee is in yuan.
 */
public class Bill implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every number is a boxed Integer, so any of them may be null when unset; callers must check
     * before unboxing.
     */
    private Integer pay_type;
    private Integer count;
    private String desc;
    /**
     * Whole yuan only, since the type holds no fractional amounts.
     */
    private Integer fee;
    /**
     * Kept as text; nothing here parses the time.
     */
    private String bill_time;

    public Integer getPay_type() {
        return pay_type;
    }

    public void setPay_type(Integer pay_type) {
        this.pay_type = pay_type;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getFee() {
        return fee;
    }

    public void setFee(Integer fee) {
        this.fee = fee;
    }

    public String getBill_time() {
        return bill_time;
    }

    public void setBill_time(String bill_time) {
        this.bill_time = bill_time;
    }
}
