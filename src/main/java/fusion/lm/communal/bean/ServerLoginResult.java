package fusion.lm.communal.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The backend's answer to a login verification: the verified user, the sign and time the game
 * server checks, the guid, the game's pass-through text, and ext (for example type
 * "registerAndLogin" on the user's first login).
 */
public class ServerLoginResult extends BaseResultInfo {
	private String user_id = "";
	private String new_sign = "";
	private String timestamp = "";
	private String guid = "";
	private String cp_ext = "";
	private Map<String, String> ext = new HashMap<String, String>();

	public String getUser_id() {
		return user_id;
	}

	public String getNew_sign() {
		return new_sign;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getGuid() {
		return guid;
	}

	public String getCp_ext() {
		return cp_ext;
	}

	/**
	 * Never null: an answer without ext gives an empty map.
	 */
	public Map<String, String> getExt() {
		if (ext == null) {
			ext = new HashMap<String, String>();
		}
		return ext;
	}

	@Override
	public String toString() {
		return "ServerLoginResult [code=" + code + ", msg=" + msg + ", user_id=" + user_id + ", timestamp=" + timestamp + ", guid=" + guid + ", ext=" + ext + "]";
	}
}
