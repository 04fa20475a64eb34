/*
 * Holds only a bank name; a different class from BankcardListInfo's nested card type.
 */
package com.jalsatro.masterclient.model;

public class BankCardInfo {

    private String bankName;

    public String getBankName() {
        return bankName;
    }
}
