/*
 * Holds one entry of a user's bill list: id, style, time text, amount, status and txFail text.
 * Each accessor reads or writes only its own field.
 */
package com.telnotix.yidaisong.Model;

public class UserBill {
    private int billId;
    private String billStyles;
    private String billTimes;
    /**
     * billNum is a boxed Double, so it is null until setBillNum is called, and unboxing that null,
     * as in double d = getBillNum(), throws NullPointerException.
     */
    private Double billNum;
    private String txFail;

    /**
     * billStatus is a String here but an int in Order, so comparing the two needs a conversion.
     */
    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    private String billStatus;

    public int getBillId() {
        return billId;
    }

    public void setBillId(int billId) {
        this.billId = billId;
    }

    public String getBillStyles() {
        return billStyles;
    }

    public void setBillStyles(String billStyles) {
        this.billStyles = billStyles;
    }

    public String getBillTimes() {
        return billTimes;
    }

    public void setBillTimes(String billTimes) {
        this.billTimes = billTimes;
    }

    public Double getBillNum() {
        return billNum;
    }

    public void setBillNum(Double billNum) {
        this.billNum = billNum;
    }

    public String getTxFail() {
        return txFail;
    }

    public void setTxFail(String txFail) {
        this.txFail = txFail;
    }
}
