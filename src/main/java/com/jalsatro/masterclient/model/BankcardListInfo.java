/*
 * Wraps a list of bank cards; the outer class is not Serializable, only its nested card class is.
 */
package com.jalsatro.masterclient.model;

import java.io.Serializable;
import java.util.List;

public class BankcardListInfo {

    private List<BankCardInfo> bankCardList;

    public List<BankCardInfo> getBankCardList() {
        return bankCardList;
    }

    /**
     * Inside this file BankCardInfo names this nested class, which shadows the top-level
     * BankCardInfo of the same package.
     */
    public static class BankCardInfo implements Serializable {

        private int id;
        private String cardType;
        private String cardNo;

        public int getId() {
            return id;
        }

        public String getCardType() {
            return cardType;
        }

        public String getCardNo() {
            return cardNo;
        }
    }
}
