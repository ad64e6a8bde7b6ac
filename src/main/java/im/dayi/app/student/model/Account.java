package im.dayi.app.student.model;

import com.a.a.b_2;
import com.a.a.e_2;
import com.minevia.android.common.c.i;

import im.dayi.app.student.exception.AppException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Account snapshot built from a JSON object. With a null object every field stays null.
 */
public class Account implements Serializable {

    private Long id;
    private Integer wallet;
    private Integer bonus;
    private Float paied;
    private Integer monthly_days;
    private List<Bill> bills;
    private String check_tip;
    private String onetoone;

    public Account(e_2 jsonObj) {
        if (jsonObj != null) {
            this.id = jsonObj.o("id");
            this.wallet = jsonObj.m("wallet");
            this.bonus = jsonObj.m("bonus");
            this.paied = jsonObj.q("paied");
            this.monthly_days = jsonObj.m(
                    "monthly_days");
            // The onetoone field is read from the key "o2o_time".
            this.check_tip = jsonObj.w("check_tip");
            this.onetoone = jsonObj.w(
                    "o2o_time");


            // Bills stay null when the key is absent or empty. They also stay null when i.a throws
            // AppException, because the list is created only after parsing succeeds.
            String billsStr = jsonObj.w("bills");
            if (billsStr != null && !billsStr.equals("")) {

                b_2 jsonArray;
                try {
                    jsonArray = i.a(billsStr);

                    bills = new ArrayList<Bill>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // 解析账单
                        e_2 jsonObject = (e_2) jsonArray.get(i);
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
