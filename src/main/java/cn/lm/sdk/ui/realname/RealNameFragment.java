package cn.lm.sdk.ui.realname;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.ui.fragment.LoginFragment;

/**
 * Real-name form (layout lmsdk_fragment_real_name): name and id number, sent with
 * LoginPresenter.submitRealName. Opened by LoginActivity (type 2, from_type 0) for the game, or
 * after a login or register whose answer asks for it; after a login it ends the login, for the
 * game it reports the new status to the common callback and closes.
 */
public class RealNameFragment extends LoginFragment {

    /**
     * from_type: 游戏要求实名
     */
    public static final int FROM_GAME = 0;
    /**
     * from_type: 注册后实名
     */
    public static final int FROM_REGISTER = 1;
    /**
     * from_type: 登录补填实名
     */
    public static final int FROM_LOGIN = 2;

    private int mFromType;
    private EditText mRealNameEt;
    private EditText mIdNumberEt;
    private TextView mSubmitBtn;

    @Override
    protected void getExtraParams() {
        super.getExtraParams();
        mFromType = getArguments() == null ? FROM_GAME : getArguments().getInt("from_type", FROM_GAME);
    }

    @Override
    protected void loadViewLayout() {
        setContentView("lmsdk_fragment_real_name");
    }

    @Override
    protected void findViewById() {
        mRealNameEt = (EditText) findViewById("et_real_name");
        mIdNumberEt = (EditText) findViewById("et_id_number");
        mSubmitBtn = (TextView) findViewById("btn_submit_real_name");
    }

    @Override
    protected void processLogic() {
    }

    @Override
    protected void setListener() {
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mSubmitBtn) {
            mPresenter.submitRealName(mFromType, text(mRealNameEt), text(mIdNumberEt));
        }
    }

    @Override
    public void completeRealName() {
        if (mFromType != FROM_GAME) {
            super.completeRealName();
            return;
        }
        if (CallbackResultService.commonCallBack != null && CallbackResultService.mSession != null) {
            try {
                JSONObject data = new JSONObject();
                data.put("real_name_status", CallbackResultService.mSession.realNameStatus);
                data.put("age", CallbackResultService.mSession.age);
                CallbackResultService.commonCallBack.realNameOnFinish(data.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        finishFragment();
    }
}
