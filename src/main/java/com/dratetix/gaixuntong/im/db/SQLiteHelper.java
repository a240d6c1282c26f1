/*
 * Creates the local SQLite database with three fixed tables (friends, muc_members, notices) and
 * builds the per-user chat message table statement on demand. Android calls onCreate only when the
 * database file does not exist yet, and onUpgrade is empty, so a schema change needs
 * DATABASE_VERSION raised and matching upgrade steps written there. getCreateMsgTableString only
 * returns SQL; the caller chooses the table name and executes it.
 */
package com.dratetix.gaixuntong.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1; // 当数据库表结构有修改时，此数据必须增加，否则程序无法更新表结构
	private static final String DATABASE_NAME = "juyou.db";
	public static final String MSG_TAG = "msg";

	/**
	 * Opening is lazy: the file and onCreate run only when a readable or writable database is
	 * first requested from this helper.
	 */
	public SQLiteHelper(Context context) {
		// 数据库名字
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 当sqlitedatabase被创建时调用此方法
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 联系人表
		String sqlStr = "CREATE TABLE IF NOT EXISTS friends("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "ownerId VARCHAR NOT NULL,"
				+ // me，联系人的主人
				"timeCreate DATETIME,"
				+ // 创建时间
				"userId VARCHAR NOT NULL,"
				+ // 联系人的userId
				"userNickName VARCHAR," + "userDescription VARCHAR,"
				+ // 联系人的的描述Description
				"userHead VARCHAR,"
				+ // 联系人的头像
				"groupId INTEGER DEFAULT 0,"
				+ "roomFlag INTEGER DEFAULT 0,"
				+ // 是不是一个MUC房间，如果是，置为1
				"content VARCHAR,"
				+ // 联系人最后一条消息
				"type INTEGER,"
				+ // 联系人最后一条消息类型
				"timeSend DATETIME,"
				+ // 联系人最后一条消息时间
				"unReadNum Integer DEFAULT 0,"
				+ // 联系人消息未读数

				// friends
				" isSimple VARCHAR DEFAULT '0',"
				+ "userName VARCHAR,"
				+ " signName VARCHAR,"
				+ " userBirthday VARCHAR," +
				// 生日
				"userBg VARCHAR," + " city VARCHAR," + " province VARCHAR ,"
				+ " userSex VARCHAR DEFAULT '0'," + " userAge VARCHAR ,"
				+ " userQq VARCHAR," + " userPhone VARCHAR,"
				+ " userState VARCHAR,"
				+
				// room
				"action VARCHAR,"
				+ "timeStick DATETIME,"
				+ // 置顶时间
				"starFlag Integer DEFAULT 0,"
				+ "remarks VARCHAR,"
				+ // 好友备注

				"tip Integer DEFAULT 1"
				+ // 信息提示，默认是开
				")";
		// execSQL runs a single statement, so each table gets its own call; IF NOT EXISTS keeps it
		// from failing when the table is already there.
		db.execSQL(sqlStr);

		// 群成员
		sqlStr = "CREATE TABLE IF NOT EXISTS muc_members("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "ownerId VARCHAR NOT NULL," + "userId VARCHAR NOT NULL,"
				+ "userName VARCHAR," + "userDescription VARCHAR,"
				+ "userHead VARCHAR,"
				+ "affiliation INTEGER DEFAULT 0,"
				+ // 成员权限
				"status INTEGER DEFAULT 0,"
				+ // 成员状态
				" creatorName VARCHAR" + ")";
		// Member rows are scoped by ownerId; affiliation and status fall back to 0 when an insert
		// omits them.
		db.execSQL(sqlStr);

		// 消息通知
		sqlStr = "CREATE TABLE IF NOT EXISTS notices("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "toUserId VARCHAR NOT NULL,"
				+ "timeCreate DATETIME," // 创建时间
				+
				// from 一栏用于存放通知发出方，to存放通知接收方
				"fromUserSex INTEGER DEFAULT 0,"
				+ "toGaiNumber VARCHAR,"
				+ "groupName VARCHAR,"
				+ "fromGaiNumber VARCHAR,"
				+ "status INTEGER DEFAULT 0,"
				+ "remark VARCHAR,"
				+ // 别人求加你的备注消息
				"fromUserNickName VARCHAR," + "fromUserId VARCHAR,"
				+ "type INTEGER DEFAULT 0," +
				"fromSpecialSign VARCHAR,"
				+ "toUserSex INTEGER DEFAULT 0," + "toUserName VARCHAR,"
				+ "toSpecialSign VARCHAR," + "fromUserHead VARCHAR,"
				+ "fromUserName VARCHAR," + "toUserNickName VARCHAR,"
				+ "id INTEGER DEFAULT 0" + ")";
		// Notice rows fall back to 0 for type, status, id and both sex columns when an insert
		// omits them.
		db.execSQL(sqlStr);
	}

	/**
	 * 库表升级时调用此方法
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 每个人聊天消息记录表，共用的，但是使用者不同，所以表名不同
	 */
	public static String getCreateMsgTableString(String tableName) {
		// Unlike the fixed tables this has no IF NOT EXISTS, so executing it for an existing table
		// name raises an error; tableName is concatenated unquoted and must be a valid SQL
		// identifier.
		String sqlStr = "CREATE TABLE "
				+ tableName
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "fromUserId VARCHAR, toUserId VARCHAR,redRnvelopeId VARCHAR, "
				+ "content TEXT, timeSend VARCHAR, filePath VARCHAR, location_x VARCHAR, location_y VARCHAR,"
				+ "type INTEGER NOT NULL, fileSize INTEGER, timeLen INTEGER, "
				+ "timeReceive INTEGER,"
				+ "messageState INTEGER, isRead INTEGER,packetId VARCHAR, head VARCHAR,"
				+ "action VARCHAR,fromUserName VARCHAR,fromUserNickName VARCHAR,toUserName VARCHAR,toUserNickName VARCHAR);";
		return sqlStr;
	}
}
