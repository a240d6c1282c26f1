/*
 * Adds the app's default friends for a user. find goes through the configured default names,
 * skipping one given name, and starts an asynchronous lookup by name for each of them through
 * Netroid.saveEntity. Each response is parsed with UserQueryResultData, and a returned user is
 * stored in the local database as a friend of the current user only when that friendship is not
 * already there.
 */
package com.dratetix.gaixuntong.im.network.nettask;

import android.content.Context;

import com.duowan.mobile.netroid.Listener;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.Constant;
import com.dratetix.gaixuntong.im.bean.UserEntity;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;

import java.util.HashMap;
import java.util.Map;

public class CommonNetTask {

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    static CommonNetTask commonNetTask = new CommonNetTask();

    private CommonNetTask() {
    }

    public static CommonNetTask getInstance() {
        return commonNetTask;
    }

    /**
     * 添加默认的好友
     */
    public void find(Context context,
                     String currentUserId,
                     String kuohao) {
        for (int i = 0; i < Constant.COMMON_FRIENDS.length; i++) {
            // The name equal to kuohao is skipped; a null kuohao matches nothing, so every default
            // name is looked up.
            if (!Constant.COMMON_FRIENDS[i].equals(kuohao)) {
                findByName(context, currentUserId, Constant.COMMON_FRIENDS[i]);
            }
        }
    }

    /**
     * 添加默认的好友
     */
    public void findByName(final Context context,
                           final String currentUserId,
                           String useName) {
        Map<String, String> params = new HashMap<>();
        params.put("userName", useName);
        // Only a success listener is passed, so a failed request adds nobody.
        Netroid.saveEntity(Config.JSON_USER_BYNAME_PATH, params, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                UserQueryResultData userQueryResultData = new UserQueryResultData();
                // The return code of parseData is ignored; the null check on the parsed entity
                // below decides whether anything is stored.
                userQueryResultData.parseData(response, 1002);
                if (userQueryResultData.getUserResultData().getUserEntity() != null) {
                    UserEntity userEntity = userQueryResultData.getUserResultData().getUserEntity();
                    userEntity.setIsSimple("0");
                    // Checking first keeps repeated calls, or duplicate default names, from
                    // inserting the same friend twice.
                    if (!SQLiteDataController.isFriendExist(currentUserId, userEntity.getUserId())) {
                        SQLiteDataController.addFriend(currentUserId, userEntity);
                    }
                }
            }
        });
    }

}
