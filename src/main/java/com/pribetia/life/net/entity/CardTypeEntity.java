package com.pribetia.life.net.entity;

/**
 * One certificate type of the register form: its code and its name.
 */
public class CardTypeEntity {

    private String cardType;
    private String cardName;

    public CardTypeEntity(String cardType, String cardName) {
        this.cardType = cardType;
        this.cardName = cardName;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardName() {
        return cardName;
    }
}
