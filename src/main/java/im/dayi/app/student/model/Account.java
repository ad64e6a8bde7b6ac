/*
 * Holds a student's account figures read from a fastjson object: wallet, bonus, paid amount,
 * monthly days, a check tip, one-to-one time and a list of bills. The constructor is the only
 * parsing step; the remaining members are plain getters and setters. Because the class is
 * Serializable, serializing an instance with a non-null bill list also requires Bill to be
 * serializable.
 */
package im.dayi.app.student.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.minevia.android.common.c.i;

import im.dayi.app.student.exception.AppException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Account implements Serializable {

    private Long id;
    private Integer wallet;
    private Integer bonus;
    private Float paied;
    private Integer monthly_days;
    private List<Bill> bills;
    private String check_tip;
    private String onetoone;

    /**
     * A null jsonObj leaves every field null, and missing keys also read as null through the boxed
     * getters.
     */
    public Account(JSONObject jsonObj) {
        if (jsonObj != null) {
            this.id = jsonObj.getLong("id");
            this.wallet = jsonObj.getInteger("wallet");
            this.bonus = jsonObj.getInteger("bonus");
            this.paied = jsonObj.getFloat("paied");
            this.monthly_days = jsonObj.getInteger(
                    "monthly_days");
            this.check_tip = jsonObj.getString("check_tip");
            // The onetoone field is filled from the "o2o_time" key, not a key of the same name.
            this.onetoone = jsonObj.getString(
                    "o2o_time");


            String billsStr = jsonObj.getString("bills");
            // A missing or empty "bills" string leaves bills null rather than an empty list, so
            // getBills can return null.
            if (billsStr != null && !billsStr.equals("")) {

                JSONArray jsonArray;
                try {
                    // bills is assigned only after i.a returns, so an AppException from it leaves
                    // bills null.
                    jsonArray = i.a(billsStr);

                    bills = new ArrayList<Bill>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // 解析账单
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        Bill bill = new Bill(jsonObject);
                        bills.add(bill);
                    }
                } catch (AppException e1) {
                    e1.printStackTrace();
                }

            }

        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }


    public Integer getWallet() {
        return wallet;
    }

    public void setWallet(Integer wallet) {
        this.wallet = wallet;
    }

    public Integer getBonus() {
        return bonus;
    }

    public void setBonus(Integer bonus) {
        this.bonus = bonus;
    }

    public Float getPaied() {
        return paied;
    }

    public void setPaied(Float paied) {
        this.paied = paied;
    }

    public Integer getMonthly_days() {
        return monthly_days;
    }

    public void setMonthly_days(Integer monthly_days) {
        this.monthly_days = monthly_days;
    }


    public List<Bill> getBills() {
        return bills;
    }

    public void setBills(List<Bill> bills) {
        this.bills = bills;
    }

    public String getCheck_tip() {
        return check_tip;
    }

    public void setCheck_tip(String check_tip) {
        this.check_tip = check_tip;
    }

    public String getOnetoone() {
        return onetoone;
    }

    public void setOnetoone(String onetoone) {
        this.onetoone = onetoone;
    }
}
