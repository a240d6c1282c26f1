/*
 * Keeps the signed-in user's profile, credentials, token and a few app settings under fixed keys
 * in one named store, reached through the inherited getValue and setValue. Callers get the one
 * shared instance through getInstance: the first call's Context builds it, and later calls reuse
 * it. Most members are thin get/set pairs, and the type of the default argument picks the int,
 * String or boolean overload. setLoginUser copies a validated UserEntity into these keys and
 * clearUserInfo blanks most of them, so a new user key usually belongs in both.
 */
package com.dratetix.gaixuntong.im.sp;

import android.content.Context;

import com.dratetix.gaixuntong.im.bean.UserEntity;

public class UserSp extends CommonSp {
    /**
     * Numeric id stored as an int, separate from the string user id under KEY_USER_ID;
     * clearUserInfo writes 0 here rather than removing it.
     */
    public static final String KEY_ID = "id";
    //用户的ID
    public static final String KEY_USER_ID = "user_id";
    //用户的GID
    public static final String KEY_USER_GAINUMBER = "user_gaiNumber";
    //令牌
    public static final String KEY_USER_TOKEN = "user_token";
    //名字
    public static final String KEY_USER_NAME = "user_name";
    //密码
    public static final String KEY_USER_PASSWORD = "user_password";
    //支付密码
    public static final String KEY_USER_PASSWORD_2 = "user_password_2";
    //昵称
    public static final String KEY_USER_NICK_NAME = "user_nick_name";
    //头像
    public static final String KEY_USER_HEAD = "user_head";
    //背景
    public static final String KEY_USER_BG = "user_bg";
    //系统背景
    public static final String KEY_USER_SYSTEMBG = "user_systembg";
    public static final String KEY_USER_DESCRIPTION = "user_description";
    public static final String KEY_USER_SIGNNAME = "user_signname";
    //apiKey
    public static final String KEY_USER_APIKEY = "user_apikey";
    //是否登录
    public static final String  KEY_USER_LOGINOUT = "user_loginout";
    //用户的常量字段
    public static final String KEY_USER_MOBILE = "user_mobile";
    /**
     * These profile keys, together with email, job, position and age below, mostly have no
     * instance getter or setter and are exposed only as key names through the static getKeyUser*
     * methods, yet clearUserInfo still blanks each of them.
     */
    public static final String KEY_USER_QQ ="user_qq";
    public static final String KEY_USER_REGISTERDATE ="user_registerDate";
    public static final String KEY_USER_SALT ="user_salt";
    public static final String KEY_USER_SCHOOL ="user_school";
    public static final String KEY_USER_SEX ="user_sex";
    public static final String KEY_USER_SPECIALSIGN ="user_special_sign";
    public static final String KEY_USER_ADDR = "user_addr";
    public static final String KEY_USER_BIRTHDAY = "user_birthday";
    public static final String KEY_USER_COMPANY = "user_company";
    public static final String KEY_USER_CONSTELLATION = "user_constellation";
    //邮箱
    public static final String KEY_USER_EMAIL ="user_email";
    /**
     * clearUserInfo resets this key to an empty string, so it is written as a string value.
     */
    public static final String KEY_USER_IS_LOGIN_CHECK = "user_is_login_check";
    public static final String KEY_USER_JOB ="user_job";
    public static final String KEY_USER_LATITUDE = "user_latitude";
    public static final String KEY_USER_LONGITUDE ="user_longitude";
    public static final String KEY_USER_AGE ="user_age";
    // 第一次运行
    public static final String KEY_USER_FIRSTTIME = "is_firsttime";
    //设置的
    public static final String KEY_SET_SOUND = "sound";
    /**
     * The sound, dong and soundnumber settings are read and written as ints by their accessors,
     * and clearUserInfo leaves them untouched, so they survive a user reset.
     */
    public static final String KEY_SET_DONG = "dong";
    /**
     * This entry is separate from KEY_USER_PASSWORD, and neither setLoginUser nor clearUserInfo
     * touches it.
     */
    public static final String KEY_SET_PWD = "userPwd";
    public static final String KEY_SET_SOUND_NUMBER = "soundnumber";
    /**
     * Name handed to the parent constructor; every key of this class lives in the store it names.
     */
    private static final String SP_NAME = "UserInfo";

    /**
     * Built lazily by getInstance and never reset here, so it keeps whatever Context the first
     * caller passed.
     */
    private static UserSp instance;

    /**
     * The outer null test skips locking once the instance exists, and the inner test stops two
     * threads that both saw null from each building one. The context argument only matters on the
     * very first call.
     */
    public final static UserSp getInstance(Context context) {
        if (instance == null) {
            synchronized (UserSp.class) {
                if (instance == null)
                    instance = new UserSp(context);
            }
        }

        return instance;
    }

    private UserSp(Context context) {
        super(context, SP_NAME);
    }

    /**
     * The int default selects the int overload of getValue.
     */
    public int getId(int def) {
        return getValue(KEY_ID, def);
    }

    public void setId(int iD) {
        setValue(KEY_ID, iD);
    }

    public String getUserId(String def) {
        return getValue(KEY_USER_ID, def);
    }

    public void setUserId(String userId) {
        setValue(KEY_USER_ID, userId);
    }

    public String getToken(String def) {
        return getValue(KEY_USER_TOKEN, def);
    }

    public void setToken(String token) {
        setValue(KEY_USER_TOKEN, token);
    }

    public String getUserName(String def) {
        return getValue(KEY_USER_NAME, def);
    }

    public void setUserName(String name) {
        setValue(KEY_USER_NAME, name);
    }

    public String getUserPassword(String def) {
        return getValue(KEY_USER_PASSWORD, def);
    }

    public void setUserPassword(String password) {
        setValue(KEY_USER_PASSWORD, password);
    }

    public String getUserPassword2(String def) {
        return getValue(KEY_USER_PASSWORD_2, def);
    }

    public void setUserPassword2(String password) {
        setValue(KEY_USER_PASSWORD_2, password);
    }

    public String getUserHead(String def) {
        return getValue(KEY_USER_HEAD, def);
    }

    public void setUserHead(String head) {
        setValue(KEY_USER_HEAD, head);
    }

    public String getUserBg(String def) {
        return getValue(KEY_USER_BG, def);
    }

    public void setUserBg(String bg) {
        setValue(KEY_USER_BG, bg);
    }

    /**
     * Stored as an int, unlike the string background under KEY_USER_BG; clearUserInfo resets
     * neither.
     */
    public int getUserSYSTEMBg(int def) {
        return getValue(KEY_USER_SYSTEMBG, def);
    }

    public void setUserSYSTEMBg(int bg) {
        setValue(KEY_USER_SYSTEMBG, bg);
    }

     /**
      * Uses KEY_SET_PWD, a different entry from setUserPassword's KEY_USER_PASSWORD.
      */
     public void setUserPwd(String userPwd){
        setValue(KEY_SET_PWD, userPwd);
    }
    public String getUserPwd(String def){
        return getValue(KEY_SET_PWD, def);
    }

    public String getUserNickName(String def) {
        return getValue(KEY_USER_NICK_NAME, def);
    }

    public void setUserNickName(String username) {
        setValue(KEY_USER_NICK_NAME, username);
    }

    /**
     * Kept as a string rather than a boolean; clearUserInfo sets it to an empty string.
     */
    public void setFirstTime(String isFirstTime) {
        setValue(KEY_USER_FIRSTTIME, isFirstTime);
    }

    public String getFirstTime(String def) {
        return getValue(KEY_USER_FIRSTTIME, def);
    }

    public void setUserMobile(String mobile) {
        setValue(KEY_USER_MOBILE, mobile);
    }

    public String getUserMobile(String def) {
        return getValue(KEY_USER_MOBILE, def);
    }

    public String getUserDescription(String def) {
        return getValue(KEY_USER_DESCRIPTION, def);
    }

    public void setUserDescription(String userDescription) {
        setValue(KEY_USER_DESCRIPTION, userDescription);
    }

    public String getUserSignName(String def) {
        return getValue(KEY_USER_SIGNNAME, def);
    }

    public void setUserSignName(String sign) {
        setValue(KEY_USER_SIGNNAME, sign);
    }

    public String getUserApikey(String def) {
        return getValue(KEY_USER_APIKEY, def);
    }

    public void setUserApikey(String apikey) {
        setValue(KEY_USER_APIKEY, apikey);
    }

    public String getKeyUserConstellation(String def) {
        return getValue(KEY_USER_CONSTELLATION, def);
    }

    public void setKeyUserConstellation(String constellation) {
        setValue(KEY_USER_CONSTELLATION, constellation);
    }

    /**
     * This method and the other static getKeyUser* methods return the key constant itself, not
     * anything read from the store.
     */
    public static String getKeyUserRegisterdate() {
        return KEY_USER_REGISTERDATE;
    }

    public static String getKeyUserQq() {
        return KEY_USER_QQ;
    }

    public static String getKeyUserAddr() {
        return KEY_USER_ADDR;
    }

    public static String getKeyUserBirthday() {
        return KEY_USER_BIRTHDAY;
    }

    public static String getKeyUserIsLoginCheck() {
        return KEY_USER_IS_LOGIN_CHECK;
    }

    public static String getKeyUserLongitude() {
        return KEY_USER_LONGITUDE;
    }

    public static String getKeyUserLatitude() {
        return KEY_USER_LATITUDE;
    }

    public static String getKeyUserJob() {
        return KEY_USER_JOB;
    }

    /**
     * Despite the getKey prefix, this pair and the sex and constellation pairs read and write
     * stored values like the other instance accessors.
     */
    public void setKeyUserGainumber(String gainumber) {
        setValue(KEY_USER_GAINUMBER, gainumber);
    }
    public String getKeyUserGainumber(String def) {
        return getValue(KEY_USER_GAINUMBER, def);
    }

    public static String getKeyUserSchool() {
        return KEY_USER_SCHOOL;
    }

    public static String getKeyUserEmail() {
        return KEY_USER_EMAIL;
    }

    public static String getKeyUserCompany() {
        return KEY_USER_COMPANY;
    }

    public String getKeyUserSex(String def) {
        return getValue(KEY_USER_SEX, def);
    }

    public void setKeyUserSex(String sex) {
        setValue(KEY_USER_SEX, sex);
    }
    public static String getKeyUserAge() {
        return KEY_USER_AGE;
    }

    public static String getKeyUserSpecialsign() {
        return KEY_USER_SPECIALSIGN;
    }

    public static String getKeyUserSalt() {
        return KEY_USER_SALT;
    }

    public static String getKeyUserMobile() {
        return KEY_USER_MOBILE;
    }

    /**
     * The parameter named key is the default handed to getValue, not a key; its int type selects
     * the int overload, as in the other settings accessors below.
     */
    public int getKeySetSound(int key) {
        return getValue(KEY_SET_SOUND, key);
    }

    public void setKeySetSound(int key) {
        setValue(KEY_SET_SOUND, key);
    }
    public int getKeySetSoundNumber(int key) {
        return getValue(KEY_SET_SOUND_NUMBER, key);
    }

    public void setKeySetSoundNumber(int key) {
        setValue(KEY_SET_SOUND_NUMBER, key);
    }

    public int getKeyDong(int key) {
        return getValue(KEY_SET_DONG, key);
    }

    public void setKeyDong(int key) {
        setValue(KEY_SET_DONG, key);
    }
    /**
     * Boolean flag that setLoginUser sets to true and clearUserInfo sets to false; the argument is
     * only the default.
     */
    public boolean getLoginSatat(boolean is){
        return  getValue(KEY_USER_LOGINOUT, is);
    }
    public void setLoginSatat(boolean is){
        setValue(KEY_USER_LOGINOUT, is);
    }

    /**
     * Overwrites each listed key instead of removing it: strings become empty, KEY_ID becomes 0
     * and the login flag becomes false. The two backgrounds, KEY_SET_PWD and the sound and dong
     * settings are not listed, so they keep their values.
     */
    public void clearUserInfo() {
        setValue(KEY_ID, 0);
        setValue(KEY_USER_ID, "");
        setValue(KEY_USER_TOKEN, "");
        setValue(KEY_USER_NAME, "");
        setValue(KEY_USER_PASSWORD, "");
        setValue(KEY_USER_PASSWORD_2, "");
        setValue(KEY_USER_NICK_NAME, "");
        setValue(KEY_USER_HEAD, "");
        setValue(KEY_USER_DESCRIPTION, "");
        setValue(KEY_USER_SIGNNAME, "");
        setValue(KEY_USER_APIKEY, "");
        setValue(KEY_USER_ADDR, "");
        setValue(KEY_USER_AGE, "");
        setValue(KEY_USER_BIRTHDAY, "");
        setValue(KEY_USER_COMPANY, "");
        setValue(KEY_USER_CONSTELLATION, "");
        setValue(KEY_USER_EMAIL, "");
        setValue(KEY_USER_GAINUMBER, "");
        setValue(KEY_USER_IS_LOGIN_CHECK, "");
        setValue(KEY_USER_JOB, "");
        setValue(KEY_USER_LATITUDE, "");
        setValue(KEY_USER_LONGITUDE, "");
        setValue(KEY_USER_MOBILE, "");
        setValue(KEY_USER_QQ, "");
        setValue(KEY_USER_REGISTERDATE, "");
        setValue(KEY_USER_SALT, "");
        setValue(KEY_USER_SCHOOL, "");
        setValue(KEY_USER_SEX, "");
        setValue(KEY_USER_SPECIALSIGN, "");
        setValue(KEY_USER_FIRSTTIME,"");
        // The login flag is written last, as false, the counterpart of the true that setLoginUser
        // writes.
        setValue(KEY_USER_LOGINOUT,false);

    }

    /**
     * 根据服务器返回的用户信息，保存登陆的用户信息
     * 前后相同的用户则不更新头像
     *
     * @param loginUser 用户信息
     * @param token 令牌
     * @return 成功/失败
     */
    public boolean setLoginUser(UserEntity loginUser,String token) {
        // A null entity, or one whose validate fails, returns false before any key is written, so
        // the previously stored user stays as it was.
        if (loginUser == null || !loginUser.validate()) {
            return false;
        }
        // This must be read before setUserId below overwrites it, because it is the only record of
        // which user was stored before this call; after clearUserInfo it is the empty string.
        String beforLoginUserId = getUserId("");
        setId(loginUser.getId());
        setUserId(loginUser.getUserId());
        setUserName(loginUser.getUserName());
        setUserPassword(loginUser.getUserPassword());
        setUserPassword2(loginUser.getUserPassword2());
        setUserNickName(loginUser.getUserNickname());
        setUserSignName(loginUser.getSignName());
        setKeyUserGainumber(loginUser.getGaiNumber());
        setUserApikey(loginUser.getApiKey());

        setKeyUserSex(loginUser.getUserSex());
        setKeyUserConstellation(loginUser.getConstellation());
        setUserBg(loginUser.getUserBg());
        // The system background goes through the int accessor, while the user background above is
        // stored as a string.
        setUserSYSTEMBg(loginUser.getSystemBg());


        // The token comes from the caller, not from the entity.
        setToken(token);
        setUserMobile(loginUser.getMobile());
        setLoginSatat(true);
        // 前后ID相同的用户，无需保存新头像.
        if (!loginUser.getUserId().equals(beforLoginUserId)) {
            // Example: a stored id of "" after clearUserInfo and a new id "42" differ, so the head
            // is saved; logging in as "42" again keeps the head already stored.
            setUserHead(loginUser.getUserHead());
        }
        setUserDescription(loginUser.getUserDescription());
        // true only means the keys were written from a valid entity; it does not report whether
        // the head was updated.
        return true;
    }
}
