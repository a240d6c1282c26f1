/*
 * Helpers for the login flow: two methods build red error text for input fields, and
 * saveUserEntity turns a server response into a UserEntity. It then inserts or updates that user
 * in the local database, stores the login state and an encrypted password in UserSp, and hides the
 * keyboard.
 */
package com.dratetix.gaixuntong.im.util;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.bean.UserEntity;
import com.dratetix.gaixuntong.im.db.XUtilsDb;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.xmpp.service.PreferenceUtils;

public class Utils {

	/**
	 * 给EdittText设置error提示信息的字体颜色
	 *
	 * @param context 上下文对象
	 * @param errorResId 字符串资源ID
	 * @return CharSequence转换后的值
	 */
	public static CharSequence editTextHtmlErrorTip(Context context, int errorResId) {
		// Wraps the text in a red font tag and parses it, so the returned text shows red wherever
		// styled text is shown.
		CharSequence ss= Html.fromHtml("<font color='red'>"+
				context.getString(errorResId)+"</font>");
		return ss;
	}

	/**
	 * 给EdittText设置error提示信息的字体颜色
	 *
	 * @param context 上下文
	 * @param errorResId 错误信息字符串
	 * @return CharSequence转换后的值
	 */
	public static CharSequence editTextHtmlErrorTip(Context context, String errorResId) {
		// Takes the message text itself rather than a resource id.
		CharSequence ss= Html.fromHtml("<font color='red'>"+
				errorResId+"</font>");
		return ss;
	}

	/**
	 * 保存实体类的信息 并且返回
	 */
	public static UserEntity saveUserEntity(Context context, String dataS) {
		UserQueryResultData data = new UserQueryResultData();
		data.parseData(dataS, 0);

		// If the parsed entity is null, none of the saving below runs and null is returned.
		UserEntity userEntity = data.getUserResultData().getUserEntity();

		if (userEntity != null) {
			try {
				UserEntity exsitUser = XUtilsDb.dbs.findById(UserEntity.class,
						userEntity.getUserId());
				if (exsitUser != null) {
					String lastId = exsitUser.getUserId();
					// When the ids match, only the listed columns are updated and the new avatar
					// is copied into preferences; database errors are printed and skipped, so
					// login still goes on.
					if (TextUtils.equals(lastId, userEntity.getUserId())) {
						String[] updateColumnNames = inFlaterDate2Db(userEntity);
						XUtilsDb.dbs.update(userEntity, updateColumnNames);
						PreferenceUtils.setPrefString(context, "userhead",
								userEntity.getUserHead());
					}
				} else {
					XUtilsDb.dbs.saveBindingId(userEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The login state changes only when the response carries a non-empty token.
			if (!TextUtils.isEmpty(data.getToken())) {
				MyApplication.getInstance().isLogined = UserSp.getInstance(
						context).setLoginUser(userEntity, data.getToken());
			}
			try {
				UserSp.getInstance(context).setUserPwd(
						DesUtil.encryptDES(userEntity.getUserPassword(),
								"YOUR_KEY"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The context must be an Activity, or this cast throws.
			SystemUtil.hideSoftKeyborad((Activity) context);
		}
		return userEntity;
	}

	// Columns updated when the user already exists in the database
	protected	static String[] inFlaterDate2Db(UserEntity userEntity) {
		// Every column named here is overwritten on update; an entity field left out of this list
		// keeps its old value.
		String[] sqlColumns = {"userId", "userName", "constellation",
				"userPassword2", "userNickname", "addr", "userHead",
				"userDescription", "registerDateTime", "longitude",
				"latitude", "userBirthday", "userBg", "signName",
				"city", "province", "userSex", "userAge", "userQq",
				"userPhone", "userState", "isSimple", "apiKey",
				"is_login_check", "job", "gaiNumber", "school", "email",
				"company", "specialSign", "salt", "mobile",
				"userPassword"};
		return sqlColumns;
	}
}
