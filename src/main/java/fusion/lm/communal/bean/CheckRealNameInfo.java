package fusion.lm.communal.bean;

/**
 * A real name and ID card number that the game collected itself and asks the backend to check.
 */
public class CheckRealNameInfo {
	private final String realName;
	private final String idCard;

	public CheckRealNameInfo(String realName, String idCard) {
		this.realName = realName;
		this.idCard = idCard;
	}

	public String getRealName() {
		return realName;
	}

	public String getIdCard() {
		return idCard;
	}
}
