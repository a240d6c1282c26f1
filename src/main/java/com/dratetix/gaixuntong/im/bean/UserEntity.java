/*
 * Serializable profile bean that xUtils DbUtils maps to a table. userId carries @Id and
 * @NoAutoIncrement, so it is the primary key and its value has to be supplied by the caller rather
 * than generated by the database. Everything else is an unchecked String, int or boolean, and
 * validate() is the one rule the class enforces itself. The int id is a separate field from the
 * key. registerDateTime is reached through getRegisterDate/setRegisterDate, so its field name and
 * accessor name differ.
 */
package com.dratetix.gaixuntong.im.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;

/**
 * A user's profile. The logged-in user is kept with xUtils' DbUtils under its userId; the field names
 * are the column names that Utils.inFlaterDate2Db updates.
 */
public class UserEntity implements Serializable {
	/**
	 * Fixed at 1, so a serialized copy still reads back after compatible field changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Not the table key; only the five-argument constructor or setId sets it, and otherwise it
	 * stays 0.
	 */
	private int id;
	/**
	 * The key column: because auto-increment is off, the value set here is written as given, so it
	 * must be set before saving and be unique per stored row.
	 */
	@Id
	@NoAutoIncrement
	private String userId;
	private String userName;
	private String userNickname;
	private String userHead;
	private String userDescription;
	private String userPassword;
	private String userPassword2;
	private String userSex;
	private String userAge;
	private String userBirthday;
	private String userBg;
	private String userPhone;
	private String userQq;
	private String userState;
	private String signName;
	private String city;
	private String province;
	private String addr;
	private String gaiNumber;
	private String job;
	private String company;
	private String school;
	private String email;
	private String constellation;
	private String specialSign;
	private String remarks;
	private String isSimple;
	private String apiKey;
	/**
	 * The accessors keep the underscore (getIs_login_check / setIs_login_check), so any mapping by
	 * property name sees exactly that spelling.
	 */
	private String is_login_check;
	/**
	 * Read and written through getRegisterDate/setRegisterDate; code that goes by field name, such
	 * as a column update, must use registerDateTime instead.
	 */
	private String registerDateTime;
	private String latitude;
	private String longitude;
	private String salt;
	private String mobile;
	/**
	 * systemBg and starFriend are ints, so an unset value reads back as 0 rather than null.
	 */
	private int systemBg;
	private int starFriend;
	/**
	 * Defaults to false; its getter is getIsFriend, not isFriend.
	 */
	private boolean isFriend;

	/**
	 * Leaves every field null, 0 or false, so validate() returns false until setUserId is given a
	 * non-empty value.
	 */
	public UserEntity() {
	}

	/**
	 * Fills only id, the key and the display fields; the rest stay null, and validate() still
	 * fails when the userId passed is null or has no characters.
	 */
	public UserEntity(int id, String userId, String userName, String userNickname, String userHead) {
		this.id = id;
		this.userId = userId;
		this.userName = userName;
		this.userNickname = userNickname;
		this.userHead = userHead;
	}

	/**
	 * A profile without a userId cannot be stored or logged in.
	 */
	public boolean validate() {
		// The null test runs first so length() is never called on null; a zero-length id is
		// rejected as well. Example: null gives false, a zero-length id gives false, "12" gives
		// true.
		return userId != null && userId.length() > 0;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public String getUserDescription() {
		return userDescription;
	}

	public void setUserDescription(String userDescription) {
		this.userDescription = userDescription;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserPassword2() {
		return userPassword2;
	}

	public void setUserPassword2(String userPassword2) {
		this.userPassword2 = userPassword2;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getUserAge() {
		return userAge;
	}

	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}

	public String getUserBirthday() {
		return userBirthday;
	}

	public void setUserBirthday(String userBirthday) {
		this.userBirthday = userBirthday;
	}

	public String getUserBg() {
		return userBg;
	}

	public void setUserBg(String userBg) {
		this.userBg = userBg;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserQq() {
		return userQq;
	}

	public void setUserQq(String userQq) {
		this.userQq = userQq;
	}

	public String getUserState() {
		return userState;
	}

	public void setUserState(String userState) {
		this.userState = userState;
	}

	public String getSignName() {
		return signName;
	}

	public void setSignName(String signName) {
		this.signName = signName;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getGaiNumber() {
		return gaiNumber;
	}

	public void setGaiNumber(String gaiNumber) {
		this.gaiNumber = gaiNumber;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getSpecialSign() {
		return specialSign;
	}

	public void setSpecialSign(String specialSign) {
		this.specialSign = specialSign;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getIsSimple() {
		return isSimple;
	}

	public void setIsSimple(String isSimple) {
		this.isSimple = isSimple;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getIs_login_check() {
		return is_login_check;
	}

	public void setIs_login_check(String is_login_check) {
		this.is_login_check = is_login_check;
	}

	public String getRegisterDate() {
		return registerDateTime;
	}

	public void setRegisterDate(String registerDateTime) {
		this.registerDateTime = registerDateTime;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getSalt() {
		return salt;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getSystemBg() {
		return systemBg;
	}

	public void setSystemBg(int systemBg) {
		this.systemBg = systemBg;
	}

	public int getStarFriend() {
		return starFriend;
	}

	public void setStarFriend(int starFriend) {
		this.starFriend = starFriend;
	}

	/**
	 * A boolean read through a get-prefixed name, so property-based tools see it as isFriend.
	 */
	public boolean getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}
}
