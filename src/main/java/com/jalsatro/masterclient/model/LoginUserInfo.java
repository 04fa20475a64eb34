/*
 * Mutable record of a signed-in user's account: session token, user id, phone, name, picture,
 * score, two balances, a cut amount, a guarantee value and several int status flags. Each getter
 * and setter stores or returns its field as it is, with no checks, so nulls and any number pass
 * through.
 */
package com.jalsatro.masterclient.model;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances go through Java object serialization, which works only
 * while every field stays a primitive or a serializable type such as String.
 */
public class LoginUserInfo implements Serializable {
    private float cutMoney;


    private int guarantee;

    /**
     * Both balances are held as String, while cutMoney is a float and score a double, so any sum
     * or comparison on balances needs parsing first.
     */
    private String totalBalance;
    private String useBalance;

    private String token;
    private int userId;
    /**
     * These status fields are plain ints with no constants or checks, so any value is accepted and
     * an unset one reads 0.
     */
    private int isValidate;
    private int isImprove;
    private String tel;
    private String userName;
    private String userPic;
    private double score;

    /**
     * Like the flags above, hasMoneyPwd and hasBankCard are ints rather than booleans and read 0
     * until set.
     */
    private int hasMoneyPwd;

    private int hasBankCard;

    public float getCutMoney() {
        return cutMoney;
    }

    public void setCutMoney(float cutMoney) {
        this.cutMoney = cutMoney;
    }

    public int getGuarantee() {
        return guarantee;
    }

    public void setGuarantee(int guarantee) {
        this.guarantee = guarantee;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUseBalance() {
        return useBalance;
    }

    public void setUseBalance(String useBalance) {
        this.useBalance = useBalance;
    }

    public String getTotalBalance() {
        return totalBalance;
    }

    public void setTotalBalance(String totalBalance) {
        this.totalBalance = totalBalance;
    }

    public int getUserId() {
        return userId;
    }

    public int getIsValidate() {
        return isValidate;
    }

    public int getIsImprove() {
        return isImprove;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setIsImprove(int isImprove) {
        this.isImprove = isImprove;
    }

    public void setIsValidate(int isValidate) {
        this.isValidate = isValidate;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getHasMoneyPwd() {
        return hasMoneyPwd;
    }

    public void setHasMoneyPwd(int hasMoneyPwd) {
        this.hasMoneyPwd = hasMoneyPwd;
    }

    public int getHasBankCard() {
        return hasBankCard;
    }

    public void setHasBankCard(int hasBankCard) {
        this.hasBankCard = hasBankCard;
    }
}
