package fusion.lm.communal.bean;

/**
 * Code and message of a backend answer; the beans of each call add their data fields.
 */
public class BaseResultInfo implements IResponse {
	protected int code = -1;
	protected String msg = "";

	@Override
	public int getCode() {
		return code;
	}

	@Override
	public void setCode(int code) {
		this.code = code;
	}

	@Override
	public String getMsg() {
		return msg;
	}

	@Override
	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "BaseResultInfo [code=" + code + ", msg=" + msg + "]";
	}
}
