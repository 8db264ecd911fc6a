/*
 * Turns a game role event into an HTTP post: sendData2 builds a flat string parameter map from the
 * user data plus the user id, then picks the role endpoint "add", "login" or "level" by event type
 * and passes it with the channel to PolymerApiUtil. Any other event type builds the map but sends
 * nothing. The free-form spare map travels as a single JSON string field.
 */
package fusion.lm.communal.primary;

import android.text.TextUtils;

import fusion.lm.communal.urlRequest.PolymerApiUtil;
import fusion.lm.communal.urlRequest.PolymerUrls;
import fusion.lm.means.module.CommonInterface;
import fusion.lm.means.proxy.FusionUserExtraData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DataDispatcher {

    public static void sendData2(CommonInterface channel, FusionUserExtraData data, String user_id, int data_type) {

        // The map is built before the switch, so it is assembled even for event types that match
        // no case.
        Map<String, String> mapParam = getBaseParam(data);
        mapParam.put("user_id", user_id);//需要添加user_id字段

        switch (data_type) {

            case FusionUserExtraData.TYPE_CREATE_ROLE:// 创建角色
                PolymerApiUtil.postNafDataApi(channel, PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_FUSION, "role", "add"), mapParam);
                break;
            case FusionUserExtraData.TYPE_ENTER_GAME:// 角色登录
                PolymerApiUtil.postNafDataApi(channel, PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_FUSION, "role", "login"), mapParam);
                break;
            case FusionUserExtraData.TYPE_LEVEL_UP:// 等级变化，提交数据
                PolymerApiUtil.postNafDataApi(channel, PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_FUSION, "role", "level"), mapParam);
                break;
        }
    }


    /**
     * Numeric getters are turned into strings by appending ""; string getters are stored as
     * returned, so a null name stays null in the map.
     */
    private static Map<String, String> getBaseParam(FusionUserExtraData userData) {
        String spareStr = getMapToString(userData.getSpare());
        Map<String, String> mapParam = new HashMap<String, String>();
        mapParam.put("role_id", userData.getRoleId());//角色id
        mapParam.put("role_name", userData.getRoleName());//角色名称
        mapParam.put("role_level", userData.getRoleLevel() + "");//单次登录角色等级
        mapParam.put("server_id", userData.getServerId() + "");//区服编号
        mapParam.put("server_name", userData.getServerName());//服务器名称（注解:参数含义保持不变）
        mapParam.put("vip_level", userData.getVip() + "");//vip 等级
        mapParam.put("balance", userData.getRemainCoinNum() + "");//当前账户游戏币
        mapParam.put("guild_name", userData.getPartyName());//公会名称
        mapParam.put("guild_id", userData.getPartyId() + "");//公会id
        mapParam.put("fighting", userData.getPower() + "");//战力值

        mapParam.put("spare", spareStr);

        return mapParam;
    }

    /**
     * Returns "" for a null map. Otherwise it copies a non-empty "reincamation" value to
     * "transform_level", writing into the caller's own map, and serialises the whole map, so
     * {"reincamation":"3"} yields JSON holding both keys with value "3".
     */
    private static String getMapToString(HashMap<String, String> map) {
        String resultStr = "";
        if (map != null) {

            if (!TextUtils.isEmpty(map.get("reincamation"))) {
                map.put("transform_level", map.get("reincamation"));
            }

            JSONObject jsonObject = new JSONObject(map);
            resultStr = jsonObject.toString();
        }
        return resultStr;
    }
}
