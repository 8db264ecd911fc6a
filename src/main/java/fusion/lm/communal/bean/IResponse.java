package fusion.lm.communal.bean;

/**
 * The envelope every fusion backend answer carries: code 0 means success, msg tells why not.
 */
public interface IResponse {
	public int getCode();
	public void setCode(int code);

	public String getMsg();
	public void setMsg(String msg);
}
