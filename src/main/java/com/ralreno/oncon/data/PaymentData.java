/*
 * Plain holder for the card's bank number, account and token fields.
 */
package com.ralreno.oncon.data;

/**
 * The bank card a payment is made with (pay mode "0").
 */
public class PaymentData {

    public String bankNo;
    public String bankAccount;
    public String bankCardToken;
}
