/*
 * Holds the order's amount and number as given to the constructor; password stays null until
 * setPassword is called.
 */
package unnamed;

/**
 * A payment of an order from the wallet's balance; the password sheet adds the payment password.
 */
public class WalletPayRequest {

    String amount;
    String orderNo;
    String password;

    public WalletPayRequest(String amount, String orderNo) {
        this.amount = amount;
        this.orderNo = orderNo;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
