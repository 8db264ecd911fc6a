package fusion.lm.communal.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Tells the player why the game asks for the phone state permission before the system asks.
 */
public class PermissionDialog extends AlertDialog {

    public PermissionDialog(Context context) {
        super(context);
        setTitle("权限说明");
        setMessage("为保障账号安全和防沉迷，游戏需要读取设备信息（电话状态权限），仅用于识别设备。");
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "知道了", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
