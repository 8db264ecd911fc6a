/*
 * Contract for responses that carry an order id, an order signature and a boolean flag.
 */
package fusion.lm.communal.bean;

public interface IOrder extends IResponse {
	public String getOrder_id();
	public void setOrder_id(String orderId);
	
	public String getOrder_sign();
	public void setOrder_sign(String orderSign);
	
	public void setChapy(boolean chapy);
	public boolean isChapy();
}
