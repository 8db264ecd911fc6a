/*
 * Holds the order id and order signature returned for an order, plus a boolean flag that IOrder
 * exposes as setChapy and isChapy. It extends BaseResultInfo, and toString prints all three
 * values.
 */
package fusion.lm.communal.bean;

public class BaseOrderId extends BaseResultInfo implements IOrder {
	protected String  order_id;
	protected String  order_sign;
	/**
	 * Stored as chmethod but read and written only through setChapy and isChapy, so the field name
	 * and the accessor names differ.
	 */
	protected boolean chmethod;

	@Override
	public String getOrder_id() {
		return order_id;
	}

	@Override
	public void setOrder_id(String order_id) {
		this.order_id = order_id;

	}

	@Override
	public String getOrder_sign() {
		return order_sign;
	}

	@Override
	public void setOrder_sign(String order_sign) {
		this.order_sign = order_sign;
	}

	@Override
	public void setChapy(boolean chapy) {
		this.chmethod = chapy;
	}

	@Override
	public boolean isChapy() {
		return chmethod;
	}

	@Override
	public String toString() {
		return "BaseOrderId [chapy=" + chmethod + ", order_id=" + order_id + ", order_sign=" + order_sign + "]";
	}
}
