/*
 * Holds an order's display text and amount; the money text prefixes the amount with a yuan sign.
 */
package unnamed;

/**
 * An order paid with a bank card: the text shown above the password and the amount.
 */
public class PayInfo {

    public String infoText;
    public String amount;

    public CharSequence getMoneyText() {
        return "¥" + amount;
    }
}
