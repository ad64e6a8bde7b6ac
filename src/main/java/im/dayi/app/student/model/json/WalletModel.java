/*
 * Holds a wallet's figures and related links as plain strings behind getter/setter pairs, one pair
 * per field named after that field. No value is parsed, checked or defaulted: amounts stay strings
 * exactly as set, and every field is null until it is set.
 */
package im.dayi.app.student.model.json;

import java.io.Serializable;

public class WalletModel implements Serializable {

    /**
     * Pinned so that instances written with Java serialization still read back while the class
     * stays compatible; changing it makes earlier serialized instances fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 8005316197970540974L;

    private String balance; // 余额

    private String coin;

    private String monthly;

    private String online;

    private String voucher; // 代金券

    /**
     * These values are stored exactly as given; nothing here checks that the *_url fields hold
     * URLs or that the other fields hold numbers.
     */
    private String balance_charge_url;
    private String coin_charge_url;
    private String duiba_valid_credits;
    private String o2o_package_charge_url;
    private String point;
    private String cosume_dayipoint;

    /**
     * Each getter returns null for a field that was never set, so callers that convert amounts to
     * numbers must handle null first.
     */
    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getMonthly() {
        return monthly;
    }

    public void setMonthly(String monthly) {
        this.monthly = monthly;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getVoucher() {
        return voucher;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public String getBalance_charge_url() {
        return balance_charge_url;
    }

    public void setBalance_charge_url(String balance_charge_url) {
        this.balance_charge_url = balance_charge_url;
    }

    public String getCoin_charge_url() {
        return coin_charge_url;
    }

    public void setCoin_charge_url(String coin_charge_url) {
        this.coin_charge_url = coin_charge_url;
    }

    public String getDuiba_valid_credits() {
        return duiba_valid_credits;
    }

    public void setDuiba_valid_credits(String duiba_valid_credits) {
        this.duiba_valid_credits = duiba_valid_credits;
    }

    public String getO2o_package_charge_url() {
        return o2o_package_charge_url;
    }

    public void setO2o_package_charge_url(String o2o_package_charge_url) {
        this.o2o_package_charge_url = o2o_package_charge_url;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getCosume_dayipoint() {
        return cosume_dayipoint;
    }

    public void setCosume_dayipoint(String cosume_dayipoint) {
        this.cosume_dayipoint = cosume_dayipoint;
    }
}
