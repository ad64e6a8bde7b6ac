package im.dayi.app.student.module.im.provider;

import com.minevia.android.common.util.IMUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * Gives RongIM the name and portrait that IMUtils.cacheUserInfo stored for an IM user id.
 */
public class RongUserInfoProvider implements RongIM.UserInfoProvider {

    @Override
    public UserInfo getUserInfo(String userId) {
        return IMUtils.generateRongIMUserInfo(IMUtils.getUserInfo(userId));
    }

}
