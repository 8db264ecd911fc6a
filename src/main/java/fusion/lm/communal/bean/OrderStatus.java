package fusion.lm.communal.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The backend's answer to an order check. status is true only for a paid order; a failed check
 * leaves it false, so the order counts as unpaid.
 */
public class OrderStatus extends BaseResultInfo {
	@SerializedName("status")
	private boolean stauts;
	private String amount = "0";
	private int type;
	private String equal_date = "";
	private String money = "0";

	public boolean isStauts() {
		return stauts;
	}

	public String getAmount() {
		return amount;
	}

	public int gettype() {
		return type;
	}

	public String getEqual_date() {
		return equal_date;
	}

	public String getMoney() {
		return money;
	}

	@Override
	public String toString() {
		return "OrderStatus [code=" + code + ", msg=" + msg + ", status=" + stauts + ", amount=" + amount + ", type=" + type + ", equal_date=" + equal_date + ", money=" + money + "]";
	}
}
