/*
 * Holds the amount, card token and password that CardPayTask reads straight from its fields;
 * password stays null until setPassword is called.
 */
package unnamed;

/**
 * A payment of an amount with a bound bank card; the password sheet adds the payment password.
 */
public class CardPayRequest {

    String amount;
    String bankCardToken;
    String password;

    public CardPayRequest(String amount, String bankCardToken) {
        this.amount = amount;
        this.bankCardToken = bankCardToken;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
