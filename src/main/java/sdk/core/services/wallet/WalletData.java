/*
 * Holds one wallet's ids, balance and transaction counter as plain fields; nothing here changes
 * the balance or counter on its own.
 */
package sdk.core.services.wallet;

/**
 * A user's wallet in one ad network.
 */
public class WalletData {

	private int id;
	private int userId;
	/**
	 * A double starting at 0.0, so arithmetic on it picks up floating-point rounding.
	 */
	private double balance;
	private int transactionCounter;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public int getTransactionCounter() {
		return transactionCounter;
	}

	public void setTransactionCounter(int transactionCounter) {
		this.transactionCounter = transactionCounter;
	}

}
