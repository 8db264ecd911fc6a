package fusion.lm.communal.bean;

/**
 * A real name and ID card number that the game collected itself and asks the backend to check.
 */
public class CheckRealNameInfo {
	private String realName;
	private String idCard;

	public CheckRealNameInfo() {
	}

	public CheckRealNameInfo(String realName, String idCard) {
		this.realName = realName;
		this.idCard = idCard;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
}
