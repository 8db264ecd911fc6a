/*
 * Channel subclass of GameSdk that changes only the payment notify URL; the other overrides just
 * call the parent.
 */
package fusion.sdk.channel.lm;

import android.app.Application;

import cn.lm.sdk.GameSdk;

public class Lm extends GameSdk {
	@Override
	public String getNotifyUrl() {
		// Joined without adding a separator, so any slash between the two parts must come from
		// getBaseUrl().
		return getBaseUrl() + "daqian_notify.php";
	}

	@Override
	public int getChannelId() {
		return super.getChannelId();
	}

	@Override
	public String getChannelName() {
		return super.getChannelName();
	}

	@Override
	public void onCreate(Application context) {
		super.onCreate(context);
	}
}
