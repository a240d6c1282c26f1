/*
 * Static helpers that read and write the app's local SQLite chat data through the shared
 * SQLiteOperater instance. They cover a friends table (people, groups and roomFlag -1 rows), a
 * notices table, a muc_members table, and one message table per conversation named "msg" + owner
 * id + peer id. Saving a chat message follows a fixed order: resolve the peer, create that
 * conversation's table if it is missing, skip a packetId that is already stored, insert the row,
 * then copy a preview into the peer's friends row. Some reads also change the schema first, adding
 * the redRnvelopeId or timeStick column when it is missing. Unread counts, pin times and
 * last-message previews all live on friends rows, keyed by ownerId and userId.
 */
package com.dratetix.gaixuntong.im.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.dratetix.gaixuntong.im.bean.ContactsBean;
import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.bean.NoticeEntity;
import com.dratetix.gaixuntong.im.bean.UserEntity;
import com.dratetix.gaixuntong.im.util.TimeUtils;
import com.dratetix.gaixuntong.im.xmpp.MChatMessage;

import java.util.ArrayList;
import java.util.List;

public class SQLiteDataController {
	private static final String TAG="SQLiteDataController";
	
	//表名作为 SQL 标识符加引号
	private static String quoteIdentifier(String name){
		// Wraps a name in double quotes and doubles any embedded quote, so per-conversation table
		// names built from ids can be spliced into SQL as identifiers. For example, msg1a"b
		// becomes "msg1a""b". A null name becomes the quoted text "null" through String.valueOf.
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}
	
	
	//验证是否已经添加
		public static boolean isFriendExist(String ownerId,String userId){
			// True as soon as the cursor yields a row. That row is a friends entry for this owner
			// and user, whatever its roomFlag or isSimple value.
			boolean result=false;
			String findSql="select _id from friends where ownerId=? and userId=?";//判断单人聊天
			Cursor cursor=SQLiteOperater.getInstance().queryBySql(findSql, new String[]{ownerId,userId});
			if(cursor!=null&&cursor.moveToNext()){
				result=true;
			}
			if(cursor!=null){
				cursor.close();
			}
			return result;
		}
		//验证是否已经添加
				public static boolean isNoticeExist(String ownerId,String userId){
					// ownerId is bound to toUserId and userId to fromUserId, so this asks whether
					// the user has already sent the owner a notice.
					boolean result=false;
					String findSql="select _id from notices where toUserId=? and fromUserId=?";//判断单人聊天
					Cursor cursor=SQLiteOperater.getInstance().queryBySql(findSql, new String[]{ownerId,userId});
					if(cursor!=null&&cursor.moveToNext()){
						result=true;
					}
					if(cursor!=null){
						cursor.close();
					}
					return result;
				}
		
		//取消关注
			public static boolean delFriend(String ownerId,String userId){
		       
				// Starts as true and becomes false only when an exception is thrown. Deleting zero
				// rows still counts as success.
				boolean result=true;
			   try {
				    String delSql="delete from friends where ownerId=? and userId=?";
				    SQLiteOperater.getInstance().deleteBySql(delSql, new String[]{ownerId,userId});
				   // 同时删除聊天记录
				    String tableName="msg"+ownerId+userId;
				    // The statement is built before the existence check, but it only runs when the
				    // table exists. It empties the conversation table and leaves it in place.
				    String msgSql="delete from "+quoteIdentifier(tableName);
				    // isTableExist also adds the redRnvelopeId column to an existing table before
				    // the rows are deleted.
				    if(isTableExist(tableName))
					SQLiteOperater.getInstance().deleteBySql(msgSql);
				} catch (Exception e) {
					e.printStackTrace();
					result=false;
				}
			
			   return result;
		    }
			
			//删除好友
			public static boolean delFriendByName(String ownerId,String userNickName){
			       
				// Matches the friends row by nickname, not by id. The message table name is
				// therefore also built from the nickname, so it only matches a table that was
				// named with that same text.
				boolean result=true;
			   try {
				    String delSql="delete from friends where ownerId=? and userNickName=?";
				    SQLiteOperater.getInstance().deleteBySql(delSql, new String[]{ownerId,userNickName});
				   // 同时删除聊天记录
				    String tableName="msg"+ownerId+userNickName;
				    String msgSql="delete from "+quoteIdentifier(tableName);
				    if(isTableExist(tableName))
					SQLiteOperater.getInstance().deleteBySql(msgSql);
				} catch (Exception e) {
					e.printStackTrace();
					result=false;
				}
			
			   return result;
		    }
				
			
			/**
			 * Returns null when no row matches or an exception is thrown. If several rows match,
			 * the loop overwrites the entity, so the last row wins.
			 */
			public static FriendEntity getFriendById(String ownerId,String userId){
				FriendEntity entity=null;
				String findSql="select * from friends where ownerId=? and userId=?";
				try {
					
					Cursor c=SQLiteOperater.getInstance().queryBySql(findSql, new String[]{ownerId,userId});
					while(c!=null&& c.moveToNext()){
						entity=new FriendEntity();
						entity.setId(c.getInt(c.getColumnIndex("_id")));
						entity.setUserId(c.getString(c.getColumnIndex("userId")));
						entity.setUserNickname(c.getString(c.getColumnIndex("userNickName")));
						entity.setUserDescription(c.getString(c.getColumnIndex("userDescription")));
						entity.setUserHead(c.getString(c.getColumnIndex("userHead")));
						entity.setRoomFlag(c.getInt(c.getColumnIndex("roomFlag")));
						entity.setTimeCreate(c.getString(c.getColumnIndex("timeCreate")));
						entity.setUserName(c.getString(c.getColumnIndex("userName")));
						entity.setSignName(c.getString(c.getColumnIndex("signName")));
						entity.setUserBg(c.getString(c.getColumnIndex("userBg")));
						entity.setUserBirthday(c.getString(c.getColumnIndex("userBirthday")));
						entity.setUserAge(c.getString(c.getColumnIndex("userAge")));
						entity.setUserSex(c.getString(c.getColumnIndex("userSex")));
						entity.setCity(c.getString(c.getColumnIndex("city")));
						entity.setProvince(c.getString(c.getColumnIndex("province")));
						entity.setUserState(c.getString(c.getColumnIndex("userState")));
						entity.setUserPhone(c.getString(c.getColumnIndex("userPhone")));
						entity.setUserQq(c.getString(c.getColumnIndex("userQq")));
						entity.setIsSimple(c.getString(c.getColumnIndex("isSimple")));
						entity.setTimeSend(c.getString(c.getColumnIndex("timeSend")));
					}
					if(c!=null)
					{
						c.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return entity;
			}
			//查找通知
			public static NoticeEntity getNoticeById(String ownerId,String userId){
				// Only the type column is read into the entity. As in getFriendById, the last
				// matching row wins and null means no match.
				NoticeEntity entity=null;
				String findSql="select * from notices where toUserId=? and fromUserId=?";
				try {
					Cursor c=SQLiteOperater.getInstance().queryBySql(findSql, new String[]{ownerId,userId});
					while(c!=null&& c.moveToNext()){
						entity=new NoticeEntity();
						entity.setType(c.getInt(c.getColumnIndex("type")));
					}
					if(c!=null)
					{
						c.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return entity;
			}
			/**
			 * Same mapping as getFriendById, with a lookup by userName. It also reads action,
			 * while leaving timeSend unset.
			 */
			public static FriendEntity getFriendByName(String ownerId,String userName){
				FriendEntity entity=null;
				String findSql="select * from friends where ownerId=? and userName=?";
				try {
					
					Cursor c=SQLiteOperater.getInstance().queryBySql(findSql, new String[]{ownerId,userName});
					while(c!=null&& c.moveToNext()){
						entity=new FriendEntity();
						entity.setId(c.getInt(c.getColumnIndex("_id")));
						entity.setUserId(c.getString(c.getColumnIndex("userId")));
						entity.setUserNickname(c.getString(c.getColumnIndex("userNickName")));
						entity.setUserDescription(c.getString(c.getColumnIndex("userDescription")));
						entity.setUserHead(c.getString(c.getColumnIndex("userHead")));
						entity.setRoomFlag(c.getInt(c.getColumnIndex("roomFlag")));
						entity.setTimeCreate(c.getString(c.getColumnIndex("timeCreate")));
						entity.setUserName(c.getString(c.getColumnIndex("userName")));
						entity.setSignName(c.getString(c.getColumnIndex("signName")));
						entity.setUserBg(c.getString(c.getColumnIndex("userBg")));
						entity.setUserBirthday(c.getString(c.getColumnIndex("userBirthday")));
						entity.setUserAge(c.getString(c.getColumnIndex("userAge")));
						entity.setUserSex(c.getString(c.getColumnIndex("userSex")));
						entity.setCity(c.getString(c.getColumnIndex("city")));
						entity.setProvince(c.getString(c.getColumnIndex("province")));
						entity.setUserState(c.getString(c.getColumnIndex("userState")));
						entity.setUserPhone(c.getString(c.getColumnIndex("userPhone")));
						entity.setUserQq(c.getString(c.getColumnIndex("userQq")));
						entity.setIsSimple(c.getString(c.getColumnIndex("isSimple")));
						entity.setAction(c.getString(c.getColumnIndex("action")));
					}
					if(c!=null)
					{
						c.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return entity;
			}
			
			
			/**
			 * Writes 24 columns. timeCreate is the local time at insert. groupId, roomFlag and the
			 * star flag are numeric and are turned into strings with +"" for binding.
			 */
			public static void addFriend(String ownerId,FriendEntity friends){
				System.out.println("SQLiteDataController.addFriend()");
				String sql="insert into friends(ownerId,timeCreate,userId,userNickName,userDescription," +
						"userHead,groupId,roomFlag, isSimple,userName, signName,userBirthday ,userBg , city , province , userSex , " +
						"userAge , userQq , userPhone, userState ,action,starFlag,remarks,content)" +
						" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				String timeCreate=TimeUtils.getCurrentTime();
				SQLiteOperater.getInstance().insertBySql(sql, new String[]{ownerId,timeCreate,friends.getUserId(),friends.getUserNickname(),friends.getUserDescription(), friends.getUserHead(),
						friends.getGroupId()+"",friends.getRoomFlag()+"", friends.getIsSimple(),friends.getUserName(), friends.getSignName(), friends.getUserBirthday() ,friends.getUserBg(), friends.getCity() , friends.getProvince() , friends.getUserSex() , 
						friends.getUserAge() , friends.getUserQq() , friends.getUserPhone(), friends.getUserState() ,friends.getAction(),friends.getStarFriend()+"",friends.getRemarks(),friends.getContent()});
			}
			/**
			 * timeCreate comes from the entity's own time, not from the clock. The entity's
			 * getSpecialSign value is stored in the fromSpecialSign column.
			 */
			public static void addNotice(NoticeEntity entity){
				String sql="insert into notices(toUserId,timeCreate,fromUserSex,toGaiNumber,groupName," +
						"fromGaiNumber,status, remark, fromUserNickName,fromUserId ,type , fromSpecialSign , toUserSex , " +
						"toUserName , toSpecialSign , fromUserHead , fromUserName, toUserNickName ,id)" +
						" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				SQLiteOperater.getInstance().insertBySql(sql, new String[]{entity.getToUserId(),entity.getTime(),entity.getFromUserSex()+"",entity.getToGaiNumber(),entity.getGroupName(),
						entity.getFromGaiNumber(),entity.getStatus()+"", entity.getRemark(),entity.getFromUserNickName(), entity.getFromUserId(), entity.getType()+"" ,
						entity.getSpecialSign() , entity.getToUserSex()+"" , 
						entity.getToUserName() , entity.getToSpecialSign() , entity.getFromUserHead() , 
						entity.getFromUserName() , entity.getToUserNickName() ,entity.getId()+""});
			}
			/**
			 * Rewrites every column, including toUserId itself. The row is found with the toUserId
			 * argument and the entity's fromUserId, so passing the old toUserId lets the stored
			 * recipient change.
			 */
			public static void updateNotice(String toUserId,NoticeEntity entity){
				String updateSql="update notices set toUserId=?,timeCreate=?,fromUserSex=?,toGaiNumber=?,groupName=?," +
						"fromGaiNumber=?,status=?,remark=?,fromUserNickName=?,fromUserId=?,type=?,fromSpecialSign=?," +
						"toUserSex=?,toUserName=?,toSpecialSign=?,fromUserHead=?,fromUserName=?,toUserNickName=?,id=? where toUserId=? and fromUserId=?";//判断单人聊天
				SQLiteOperater.getInstance().updateBySql(updateSql, new String[]{entity.getToUserId(),entity.getTime(),entity.getFromUserSex()+"",entity.getToGaiNumber(),entity.getGroupName(),
						entity.getFromGaiNumber(),entity.getStatus()+"", entity.getRemark(),entity.getFromUserNickName(), entity.getFromUserId(), entity.getType()+"" ,
						entity.getSpecialSign() , entity.getToUserSex()+"" , 
						entity.getToUserName() , entity.getToSpecialSign() , entity.getFromUserHead() , 
						entity.getFromUserName() , entity.getToUserNickName() ,entity.getId()+"",toUserId,entity.getFromUserId()});
			}
			//更新通知
						public static void updateSimpleNotice(String ownerId,String userId,String status,String remark){
							// Only status and remark change. The unread bump afterwards goes to
							// the friends row for the same owner and user, not to the notice.
							String updateSql="update notices set status=?,remark=? where toUserId=? and fromUserId=?";
							SQLiteOperater.getInstance().updateBySql(updateSql, new String[]{status,remark,ownerId,userId});
							//判断未读状态
							markUserMessageUnRead(ownerId,userId);
						}
			//加好友时，添加好友
			public static void addFriend(String ownerId,UserEntity user){
				String sql="insert into friends(ownerId,timeCreate,userId,userNickName,userDescription," +
						"userHead, userName, signName,userBirthday ,userBg , city , province , userSex , " +
						"userAge , userQq , userPhone, userState,action )" +
						" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// As in the other inserts, timeCreate is the device's current time from TimeUtils.
				String timeCreate=TimeUtils.getCurrentTime();
				SQLiteOperater.getInstance().insertBySql(sql, new String[]{ownerId,timeCreate,user.getUserId(),user.getUserNickname(),user.getUserDescription(), user.getUserHead(),
						user.getUserName(), user.getSignName(), user.getUserBirthday() ,user.getUserBg(), user.getCity() , user.getProvince() , user.getUserSex() , 
						user.getUserAge() , user.getUserQq() , user.getUserPhone(), user.getUserState()});
			}
			//添加自己到朋友关系表
			public static void addMySelf(String ownerId,FriendEntity user){
				// Inserts roomFlag and isSimple, but not groupId, action or content. getNoteFriend
				// later reads the row whose ownerId equals its userId.
				String sql="insert into friends(ownerId,timeCreate,userId,userNickName,userDescription," +
						"userHead,roomFlag, userName, signName,userBirthday ,userBg , city , province , userSex , " +
						"userAge , userQq , userPhone, userState, isSimple )" +
						" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				String timeCreate=TimeUtils.getCurrentTime();
				SQLiteOperater.getInstance().insertBySql(sql, new String[]{ownerId,timeCreate,user.getUserId(),user.getUserNickname(),user.getUserDescription(), user.getUserHead(),
						user.getRoomFlag()+"",user.getUserName(), user.getSignName(), user.getUserBirthday() ,user.getUserBg(), user.getCity() , user.getProvince() , user.getUserSex() , 
						user.getUserAge() , user.getUserQq() , user.getUserPhone(), user.getUserState(),user.getIsSimple()});
			}
			
			/**
			 * Rewrites the profile fields, groupId, roomFlag, isSimple, starFlag and remarks for
			 * one owner and user pair. It leaves content, action, timeCreate and the unread count
			 * as they were.
			 */
			public static void updateFriend(String ownerId,FriendEntity friends){//好友详情
				System.out.println("SQLiteDataController.updateFriend()"+friends.getContent());
			
				String updateSql="update friends set username=?,userNickName=?,userDescription=?,userHead=?," +
						"signName=?,userBirthday=?,userBg=?,city=?,province=?,userSex=?,userAge=?,userQq=?," +
						"userPhone=?,userState=?,groupId=?,roomFlag=?,isSimple=?,userHead=?,starFlag=?,remarks=?" +
						" where ownerId=? and userId=?";//判断单人聊天
				SQLiteOperater.getInstance().updateBySql(updateSql, new String[]{friends.getUserName(),
						friends.getUserNickname(),friends.getUserDescription(),friends.getUserHead(), friends.getSignName(), friends.getUserBirthday() ,friends.getUserBg(), friends.getCity() , 
						friends.getProvince() , friends.getUserSex() , 
						friends.getUserAge() , friends.getUserQq() , friends.getUserPhone(), 
						friends.getUserState() ,friends.getGroupId()+"",friends.getRoomFlag()+"",friends.getIsSimple(),friends.getUserHead(),friends.getStarFriend()+"",friends.getRemarks(),ownerId,friends.getUserId()});
			}
			//更新我的好友信息
			public static void updateOfficialFriend(String ownerId,FriendEntity friends){//好友详情
				// Same update as updateFriend, plus the content column, so the stored last-message
				// preview is replaced as well.
				System.out.println("SQLiteDataController.updateFriend()"+friends.getContent());
			
				String updateSql="update friends set username=?,userNickName=?,userDescription=?,userHead=?," +
						"signName=?,userBirthday=?,userBg=?,city=?,province=?,userSex=?,userAge=?,userQq=?," +
						"userPhone=?,userState=?,groupId=?,roomFlag=?,isSimple=?,userHead=?,starFlag=?,remarks=?,content=?" +
						" where ownerId=? and userId=?";//判断单人聊天
				SQLiteOperater.getInstance().updateBySql(updateSql, new String[]{friends.getUserName(),
						friends.getUserNickname(),friends.getUserDescription(),friends.getUserHead(), friends.getSignName(), friends.getUserBirthday() ,friends.getUserBg(), friends.getCity() , 
						friends.getProvince() , friends.getUserSex() , 
						friends.getUserAge() , friends.getUserQq() , friends.getUserPhone(), 
						friends.getUserState() ,friends.getGroupId()+"",friends.getRoomFlag()+"",friends.getIsSimple(),friends.getUserHead(),friends.getStarFriend()+"",friends.getRemarks(),friends.getContent(),ownerId,friends.getUserId()});
			}
			//添加一个好友，添加用户id，用户名，高佬号
					public static void addFriendSimple(String ownerId,String userId,String userName,String userNickName,String content,String userHead){
						//写入表
						String timeCreate=TimeUtils.getCurrentTime();
						// isSimple is fixed to '1'. getPageingFriend and getFriends only list
						// isSimple=0, so these rows stay out of them, while getAllFriends still
						// includes them.
						String sql="insert into friends(ownerId,timeCreate,userId,userName,userNickName,content,userHead, isSimple)" +
								" values(?,?,?,?,?,?,?,'1')";
						SQLiteOperater.getInstance().insertBySql(sql, new String[]{ownerId,timeCreate,userId,userName,userNickName,content,userHead});
					}
					//写入通知中心
					public static void addNoticeMsg(String ownerId,String userId,String userName,String userNickName,String userHead){
						//写入表
						String timeCreate=TimeUtils.getCurrentTime();
						// Same pattern as addFriendSimple, writing to the notices table with
						// isSimple fixed to '1' and the current time as timeCreate.
						String sql="insert into notices(ownerId,timeCreate,userId,userName,userNickName,userHead, isSimple)" +
								" values(?,?,?,?,?,?,'1')";
						SQLiteOperater.getInstance().insertBySql(sql, new String[]{ownerId,timeCreate,userId,userName,userNickName,userHead});
					}
					//分页查询好友，排除添加好友时的临时数据
					public static List<FriendEntity> getPageingFriend(String ownerId,int pageIndex,int pageSize,int roomflag){
						// Reads one page of regular rows (isSimple 0) with the given roomflag,
						// newest _id first. For example, pageIndex 2 with pageSize 10 binds limit
						// 10 and offset 20, which gives the 21st to 30th rows.
						List<FriendEntity> friends=new ArrayList<FriendEntity>();
						String isSimple="0";
						 // isSimple is concatenated as the literal 0. The other values go in as
						 // bound string parameters.
						 String findSql="select * from friends where roomflag=? and ownerId=? and isSimple="+isSimple+" order by _id desc limit ? offset ?";
						 Cursor c= SQLiteOperater.getInstance().queryBySql(findSql, new String[]{roomflag+"",ownerId+"",pageSize+"",pageSize*pageIndex+""});
						 while(c!=null&& c.moveToNext()){
							 FriendEntity entity=new FriendEntity();
								entity.setId(c.getInt(c.getColumnIndex("_id")));
								entity.setUserId(c.getString(c.getColumnIndex("userId")));
								entity.setUserNickname(c.getString(c.getColumnIndex("userNickName")));
								entity.setUserDescription(c.getString(c.getColumnIndex("userDescription")));
								entity.setUserHead(c.getString(c.getColumnIndex("userHead")));
								entity.setRoomFlag(c.getInt(c.getColumnIndex("roomFlag")));
								entity.setTimeCreate(c.getString(c.getColumnIndex("timeCreate")));
								entity.setUserName(c.getString(c.getColumnIndex("userName")));
								entity.setSignName(c.getString(c.getColumnIndex("signName")));
								entity.setUserBg(c.getString(c.getColumnIndex("userBg")));
								entity.setUserBirthday(c.getString(c.getColumnIndex("userBirthday")));
								entity.setUserAge(c.getString(c.getColumnIndex("userAge")));
								entity.setUserSex(c.getString(c.getColumnIndex("userSex")));
								entity.setCity(c.getString(c.getColumnIndex("city")));
								entity.setProvince(c.getString(c.getColumnIndex("province")));
								entity.setUserState(c.getString(c.getColumnIndex("userState")));
								entity.setUserPhone(c.getString(c.getColumnIndex("userPhone")));
								entity.setUserQq(c.getString(c.getColumnIndex("userQq")));
								entity.setIsSimple(c.getString(c.getColumnIndex("isSimple")));
								entity.setAction(c.getString(c.getColumnIndex("action")));
							 friends.add(entity);
						 }
						 if(c!=null)
						 {
							 c.close();
						 }
						 return friends;
					}
				
					//删除最近一条消息时
					public static void clearNearlyFriendMsgById(String ownerId,String userId){
						//写入表
						String sql="update friends set content='' where ownerId=? and userId=? and isSimple<>'-1'";
						// An empty content makes length(content)>0 false, which removes the row
						// from getNearlyFriendMsg. Rows with isSimple '-1' are left alone.
						SQLiteOperater.getInstance().updateBySql(sql, new String[]{ownerId,userId});
					}
					public static void updatenotice(String content,String userid){
						//写入表
						String sql="update friends set content=? where ownerId=? and userId=? and isSimple<>'-1'";
						// userid is bound to both ownerId and userId, so only a row whose owner
						// and user ids are equal is updated.
						SQLiteOperater.getInstance().updateBySql(sql, new String[]{content,userid,userid});
					}
				
					//判断是否存在数据
					public static boolean hsaData(String ownerId){
						// The row cap is 100 and the offset is 1, which skips the first matching
						// row. result is therefore true only when at least two friends, group or
						// roomFlag -1 rows exist for the owner.
						boolean result=true;
						String findSql="select * from friends where (roomflag =0 or roomflag=1 or roomflag=-1) and ownerId=? limit ? offset ?";
						Cursor cursor=SQLiteOperater.getInstance().queryBySql(findSql, new String[]{ownerId,"100","1"});
						if(cursor!=null&&cursor.moveToNext()){
							if(cursor!=null)
							{
								cursor.close();
							}
						}else
						{
							result=false;
							if(cursor!=null)
							{
								cursor.close();
							}
						}
						return result;
					}
					//分页取得最近好友，置顶的排在前面
					public static List<FriendEntity> getNearlyFriendMsg(String ownerId,int pageIndex,int pageSize){
						// The timeStick column must exist before the first query below filters and
						// sorts on it.
						checkcolumn();
						List<FriendEntity> friends=new ArrayList<FriendEntity>();
						 // First pass: pinned conversations with a non-empty preview, most
						 // recently pinned first.
						 String findSql_timeStick="select * from friends where (roomflag =0 or roomflag=1 or roomflag=-1) and ownerId=? and length(content)>0 and timeStick is not null order by timeStick desc limit ? offset ?";
						 // Both passes get the same limit and offset. For example, pageIndex 0 and
						 // pageSize 20 can return up to 20 pinned rows followed by up to 20
						 // unpinned rows, so a page can hold twice pageSize entries.
						 Cursor c_timeStick= SQLiteOperater.getInstance().queryBySql(findSql_timeStick, new String[]{ownerId,pageSize+"",pageSize*pageIndex+""});
						 while(c_timeStick!=null&& c_timeStick.moveToNext()){
							 FriendEntity entity=new FriendEntity();
								entity.setId(c_timeStick.getInt(c_timeStick.getColumnIndex("_id")));
								entity.setUserId(c_timeStick.getString(c_timeStick.getColumnIndex("userId")));
								entity.setUserNickname(c_timeStick.getString(c_timeStick.getColumnIndex("userNickName")));
								entity.setUserDescription(c_timeStick.getString(c_timeStick.getColumnIndex("userDescription")));
								entity.setUserHead(c_timeStick.getString(c_timeStick.getColumnIndex("userHead")));
								entity.setRoomFlag(c_timeStick.getInt(c_timeStick.getColumnIndex("roomFlag")));
								entity.setContent(c_timeStick.getString(c_timeStick.getColumnIndex("content")));
								entity.setType(c_timeStick.getInt(c_timeStick.getColumnIndex("type")));
								entity.setTimeSend(c_timeStick.getString(c_timeStick.getColumnIndex("timeSend")));
								
								entity.setUserName(c_timeStick.getString(c_timeStick.getColumnIndex("userName")));
								entity.setSignName(c_timeStick.getString(c_timeStick.getColumnIndex("signName")));
								entity.setUserBg(c_timeStick.getString(c_timeStick.getColumnIndex("userBg")));
								entity.setUserBirthday(c_timeStick.getString(c_timeStick.getColumnIndex("userBirthday")));
								entity.setUserAge(c_timeStick.getString(c_timeStick.getColumnIndex("userAge")));
								entity.setUserSex(c_timeStick.getString(c_timeStick.getColumnIndex("userSex")));
								entity.setCity(c_timeStick.getString(c_timeStick.getColumnIndex("city")));
								entity.setProvince(c_timeStick.getString(c_timeStick.getColumnIndex("province")));
								entity.setUserState(c_timeStick.getString(c_timeStick.getColumnIndex("userState")));
								entity.setUserPhone(c_timeStick.getString(c_timeStick.getColumnIndex("userPhone")));
								entity.setUserQq(c_timeStick.getString(c_timeStick.getColumnIndex("userQq")));
								entity.setIsSimple(c_timeStick.getString(c_timeStick.getColumnIndex("isSimple")));
								entity.setAction(c_timeStick.getString(c_timeStick.getColumnIndex("action")));
								entity.setGroupId(c_timeStick.getInt(c_timeStick.getColumnIndex("groupId")));
								entity.setRemarks(c_timeStick.getString(c_timeStick.getColumnIndex("remarks")));
								// Marks the entry as pinned for the caller. Entities from the
								// second pass keep their default value.
								entity.setStick(true);
								
								entity.setUnReadNum(c_timeStick.getInt(c_timeStick.getColumnIndex("unReadNum")));
							 friends.add(entity);
						 }
						 if(c_timeStick!=null)
						 {
							 c_timeStick.close();
						 }
						 // Second pass: unpinned conversations with a non-empty preview, newest
						 // timeSend first. Because the pinned list is added first, pinned entries
						 // always come before these.
						 String findSql="select * from friends where (roomflag =0 or roomflag=1 or roomflag=-1) and ownerId=? and length(content)>0 and timeStick is null order by timeSend desc limit ? offset ?";
						 Cursor c= SQLiteOperater.getInstance().queryBySql(findSql, new String[]{ownerId+"",pageSize+"",pageSize*pageIndex+""});
						 while(c!=null&& c.moveToNext()){
							 FriendEntity entity=new FriendEntity();
								entity.setId(c.getInt(c.getColumnIndex("_id")));
								entity.setUserId(c.getString(c.getColumnIndex("userId")));
								entity.setUserNickname(c.getString(c.getColumnIndex("userNickName")));
								entity.setUserDescription(c.getString(c.getColumnIndex("userDescription")));
								entity.setUserHead(c.getString(c.getColumnIndex("userHead")));
								entity.setRoomFlag(c.getInt(c.getColumnIndex("roomFlag")));
								entity.setContent(c.getString(c.getColumnIndex("content")));
								entity.setType(c.getInt(c.getColumnIndex("type")));
								entity.setTimeSend(c.getString(c.getColumnIndex("timeSend")));
								
								entity.setUserName(c.getString(c.getColumnIndex("userName")));
								entity.setSignName(c.getString(c.getColumnIndex("signName")));
								entity.setUserBg(c.getString(c.getColumnIndex("userBg")));
								entity.setUserBirthday(c.getString(c.getColumnIndex("userBirthday")));
								entity.setUserAge(c.getString(c.getColumnIndex("userAge")));
								entity.setUserSex(c.getString(c.getColumnIndex("userSex")));
								entity.setCity(c.getString(c.getColumnIndex("city")));
								entity.setProvince(c.getString(c.getColumnIndex("province")));
								entity.setUserState(c.getString(c.getColumnIndex("userState")));
								entity.setUserPhone(c.getString(c.getColumnIndex("userPhone")));
								entity.setUserQq(c.getString(c.getColumnIndex("userQq")));
								entity.setIsSimple(c.getString(c.getColumnIndex("isSimple")));
								entity.setAction(c.getString(c.getColumnIndex("action")));
								entity.setGroupId(c.getInt(c.getColumnIndex("groupId")));
								entity.setRemarks(c.getString(c.getColumnIndex("remarks")));
								
								entity.setUnReadNum(c.getInt(c.getColumnIndex("unReadNum")));
							 friends.add(entity);
						 }
						 if(c!=null)
						 {
							 c.close();
						 }
						 return friends;
					}
					
					
					   //friends 表缺少置顶时间列时补上
					   private static void checkcolumn() {
				            // Adds the timeStick DATETIME column to friends when it is missing.
				            // Failures are printed and not rethrown.
				            Cursor cursor = null;
				            try {
				            	 String colname = "timeStick";
				            	 boolean result = false;
				            	 
				            	 // With limit 0 the query returns no rows but still exposes the
				            	 // column names, and getColumnIndex returns -1 for a missing
				            	 // column.
				            	 String findsql_col = "select * from friends limit 0";
				            	 cursor = SQLiteOperater.getInstance().queryBySql(findsql_col,null);
								  if (cursor != null && cursor.getColumnIndex(colname) != -1)
					                    result = true;
								  else
					                    result = false;
				            	 if(!result)
				            	 {
				            		 String sql_insert_col = "alter table friends add column "+colname+" DATETIME";
				            		 SQLiteOperater.getInstance().updateBySql(sql_insert_col);
				            		 System.out.println("插入置顶时间列");
				            	 }
							} catch (Exception e) {
								e.printStackTrace();
							} finally{
								if(cursor != null && !cursor.isClosed() ){
									cursor.close();
								}	       
				            }

				            return;
				    }
					
					
					//获取关注号
					public static FriendEntity getNoteFriend(String ownerId){
						// Looks for the row whose userId equals ownerId, which is the shape
						// addMySelf writes. The entity is created up front, so a miss returns an
						// empty entity, never null.
						FriendEntity entity=new FriendEntity();
						String findSql="select * from friends where (roomflag =0 or roomflag=1) and ownerId=? and userId=?  ";//获取关注号
						Cursor c= SQLiteOperater.getInstance().queryBySql(findSql, new String[]{ownerId+"",ownerId+""});
						 while(c!=null&& c.moveToNext()){
								entity.setId(c.getInt(c.getColumnIndex("_id")));
								entity.setUserId(c.getString(c.getColumnIndex("userId")));
								entity.setUserNickname(c.getString(c.getColumnIndex("userNickName")));
								entity.setUserDescription(c.getString(c.getColumnIndex("userDescription")));
								entity.setUserHead(c.getString(c.getColumnIndex("userHead")));
								entity.setRoomFlag(c.getInt(c.getColumnIndex("roomFlag")));
								entity.setContent(c.getString(c.getColumnIndex("content")));
								entity.setType(c.getInt(c.getColumnIndex("type")));
								entity.setTimeSend(c.getString(c.getColumnIndex("timeSend")));
								entity.setUserName(c.getString(c.getColumnIndex("userName")));
								entity.setSignName(c.getString(c.getColumnIndex("signName")));
								entity.setUserBg(c.getString(c.getColumnIndex("userBg")));
								entity.setUserBirthday(c.getString(c.getColumnIndex("userBirthday")));
								entity.setUserAge(c.getString(c.getColumnIndex("userAge")));
								entity.setUserSex(c.getString(c.getColumnIndex("userSex")));
								entity.setCity(c.getString(c.getColumnIndex("city")));
								entity.setProvince(c.getString(c.getColumnIndex("province")));
								entity.setUserState(c.getString(c.getColumnIndex("userState")));
								entity.setUserPhone(c.getString(c.getColumnIndex("userPhone")));
								entity.setUserQq(c.getString(c.getColumnIndex("userQq")));
								entity.setIsSimple(c.getString(c.getColumnIndex("isSimple")));
								entity.setAction(c.getString(c.getColumnIndex("action")));
								entity.setGroupId(c.getInt(c.getColumnIndex("groupId")));
								entity.setUnReadNum(c.getInt(c.getColumnIndex("unReadNum")));
						 }
						 if(c!=null)
						 {
							 c.close();
						 }
						 return entity;
					}
					
					//判断是否为公众号
					public static boolean getPublicFriend(String ownerId){
						// The argument is compared with userId, not ownerId, so any owner's
						// roomFlag -1 row with this user id makes the result true.
						// updateLastMessageInFriends uses this to skip the preview update for such
						// peers.
						boolean result=true;
						String findSql="select * from friends where roomflag=-1 and userId=?";
						Cursor cursor=SQLiteOperater.getInstance().queryBySql(findSql, new String[]{ownerId+""});
						if(cursor==null||!cursor.moveToNext()){
							result=false;
						}
						if(cursor!=null)
						{
							cursor.close();
						}
						 return result;
					}
					//获取公众号
					public static FriendEntity getPublicFriend_(String ownerId){
						// Returns the owner's roomFlag -1 row, or an empty entity when there is
						// none. With several matches, the last one overwrites the earlier ones.
						FriendEntity entity=new FriendEntity();
						String findSql="select * from friends where roomflag=-1 and ownerId=?";
						Cursor c= SQLiteOperater.getInstance().queryBySql(findSql, new String[]{ownerId+""});
						 while(c!=null&& c.moveToNext()){
								entity.setId(c.getInt(c.getColumnIndex("_id")));
								entity.setUserId(c.getString(c.getColumnIndex("userId")));
								entity.setUserNickname(c.getString(c.getColumnIndex("userNickName")));
								entity.setUserDescription(c.getString(c.getColumnIndex("userDescription")));
								entity.setUserHead(c.getString(c.getColumnIndex("userHead")));
								entity.setRoomFlag(c.getInt(c.getColumnIndex("roomFlag")));
								entity.setContent(c.getString(c.getColumnIndex("content")));
								entity.setType(c.getInt(c.getColumnIndex("type")));
								entity.setTimeSend(c.getString(c.getColumnIndex("timeSend")));
								entity.setUserName(c.getString(c.getColumnIndex("userName")));
								entity.setSignName(c.getString(c.getColumnIndex("signName")));
								entity.setUserBg(c.getString(c.getColumnIndex("userBg")));
								entity.setUserBirthday(c.getString(c.getColumnIndex("userBirthday")));
								entity.setUserAge(c.getString(c.getColumnIndex("userAge")));
								entity.setUserSex(c.getString(c.getColumnIndex("userSex")));
								entity.setCity(c.getString(c.getColumnIndex("city")));
								entity.setProvince(c.getString(c.getColumnIndex("province")));
								entity.setUserState(c.getString(c.getColumnIndex("userState")));
								entity.setUserPhone(c.getString(c.getColumnIndex("userPhone")));
								entity.setUserQq(c.getString(c.getColumnIndex("userQq")));
								entity.setIsSimple(c.getString(c.getColumnIndex("isSimple")));
								entity.setAction(c.getString(c.getColumnIndex("action")));
								entity.setGroupId(c.getInt(c.getColumnIndex("groupId")));
								entity.setUnReadNum(c.getInt(c.getColumnIndex("unReadNum")));
						 }
						 if(c!=null)
						 {
							 c.close();
						 }
						 return entity;
					}
					//获取公众号id
					public static String getPublicFriendID(String ownerId){
						// Returns the userId of the last roomFlag -1 row for the owner, or an
						// empty string when none exists.
						String userId="";
						
						String findSql="select * from friends where roomflag=-1 and ownerId=?";
						Cursor c= SQLiteOperater.getInstance().queryBySql(findSql, new String[]{ownerId+""});
						 while(c!=null&& c.moveToNext()){
							 userId=c.getString(c.getColumnIndex("userId"));
						 }
						 if(c!=null)
						 {
							 c.close();
						 }
						 return userId;
					}
					/**
					 * One page of the owner's received notices, newest timeCreate first, with
					 * offset pageSize*pageIndex. The entity id comes from the id column, not _id.
					 */
					public static List<NoticeEntity> getNearlyNoticeMsg(String ownerId,int pageIndex,int pageSize){
						List<NoticeEntity> notices=new ArrayList<NoticeEntity>();
						 String findSql="select * from notices where toUserId=? order by timeCreate desc limit ? offset ?";
						 Cursor c= SQLiteOperater.getInstance().queryBySql(findSql, new String[]{ownerId,pageSize+"",pageSize*pageIndex+""});
						 while(c!=null&& c.moveToNext()){
							 NoticeEntity entity=new NoticeEntity();
								entity.setId(c.getInt(c.getColumnIndex("id")));
								entity.setToUserId(c.getString(c.getColumnIndex("toUserId")));
								entity.setTime(c.getString(c.getColumnIndex("timeCreate")));
								entity.setFromUserSex(c.getInt(c.getColumnIndex("fromUserSex")));
								entity.setToGaiNumber(c.getString(c.getColumnIndex("toGaiNumber")));
								entity.setGroupName(c.getString(c.getColumnIndex("groupName")));
								entity.setFromGaiNumber(c.getString(c.getColumnIndex("fromGaiNumber")));
								entity.setStatus(c.getInt(c.getColumnIndex("status")));
								entity.setRemark(c.getString(c.getColumnIndex("remark")));
								entity.setFromUserNickName(c.getString(c.getColumnIndex("fromUserNickName")));
								entity.setFromUserId(c.getString(c.getColumnIndex("fromUserId")));
								entity.setType(c.getInt(c.getColumnIndex("type")));
								entity.setFromSpecialSign(c.getString(c.getColumnIndex("fromSpecialSign")));
								entity.setToUserSex(c.getInt(c.getColumnIndex("toUserSex")));
								entity.setToUserName(c.getString(c.getColumnIndex("toUserName")));
								entity.setToSpecialSign(c.getString(c.getColumnIndex("toSpecialSign")));
								entity.setFromUserHead(c.getString(c.getColumnIndex("fromUserHead")));
								entity.setFromUserName(c.getString(c.getColumnIndex("fromUserName")));
								entity.setToUserNickName(c.getString(c.getColumnIndex("toUserNickName")));
							 notices.add(entity);
						 }
						 if(c!=null)
						 {
							 c.close();
						 }
						 return notices;
					}
					

					//获取所有群聊
					public static List<FriendEntity> getAllRoom(String ownerId){
						// Groups are the rows with roomFlag 1. The display nickname is read from
						// the userName column.
						String findSql="select * from friends where roomFlag=1 and ownerId=?";
						Cursor c= SQLiteOperater.getInstance().queryBySql(findSql, new String[]{ownerId});
						List<FriendEntity> list=new ArrayList<FriendEntity>();
						while(c!=null&&c.moveToNext()){
							FriendEntity friend=new FriendEntity();
							friend.setId(c.getInt(c.getColumnIndex("_id")));
							friend.setUserId(c.getString(c.getColumnIndex("userId")));
							friend.setUserNickname(c.getString(c.getColumnIndex("userName")));
							list.add(friend);
						}
						if(c!=null)
						{
							c.close();
						}
						return list;
					}
					//获取所有好友
					public static List<FriendEntity> getAllFriends(String ownerId){
						// Friends and groups together (roomFlag 0 or 1), excluding isSimple '-1'.
						// As in getAllRoom, the nickname comes from userName.
						String findSql="select * from friends where (roomFlag=0 or roomFlag=1) and  ownerId=? and isSimple<>'-1'";
						Cursor c= SQLiteOperater.getInstance().queryBySql(findSql, new String[]{ownerId});
						List<FriendEntity> list=new ArrayList<FriendEntity>();
						while(c!=null&&c.moveToNext()){
							FriendEntity friend=new FriendEntity();
							friend.setId(c.getInt(c.getColumnIndex("_id")));
							friend.setUserId(c.getString(c.getColumnIndex("userId")));
							friend.setUserNickname(c.getString(c.getColumnIndex("userName")));
							friend.setUserHead(c.getString(c.getColumnIndex("userHead")));
							friend.setUnReadNum(c.getInt(c.getColumnIndex("unReadNum")));
							list.add(friend);
						}
						if(c!=null)
						{
							c.close();
						}
						return list;
					}
					//获取所有好友,此处是查找所有的人和群的id
					public static List<FriendEntity> getAllUnRead(String ownerId){
						// Like getAllFriends but with no isSimple filter, and the nickname comes
						// from the userNickName column. It exists to collect ids and unread
						// counts.
						String findSql="select * from friends where (roomFlag=0 or roomFlag=1) and  ownerId=?";
						Cursor c= SQLiteOperater.getInstance().queryBySql(findSql, new String[]{ownerId});
						List<FriendEntity> list=new ArrayList<FriendEntity>();
						while(c!=null&&c.moveToNext()){
							FriendEntity friend=new FriendEntity();
							friend.setId(c.getInt(c.getColumnIndex("_id")));
							friend.setUserId(c.getString(c.getColumnIndex("userId")));
							friend.setUserNickname(c.getString(c.getColumnIndex("userNickName")));
							friend.setUnReadNum(c.getInt(c.getColumnIndex("unReadNum")));
							list.add(friend);
						}
						if(c!=null)
						{
							c.close();
						}
						return list;
					}
					//获取所有单聊好友
					public static List<FriendEntity> getAllFriend(String ownerId){
						// Only one-to-one contacts (roomFlag 0), excluding isSimple '-1'.
						String findSql="select * from friends where roomFlag=0 and  ownerId=? and isSimple<>'-1'";
						Cursor c= SQLiteOperater.getInstance().queryBySql(findSql, new String[]{ownerId});
						List<FriendEntity> list=new ArrayList<FriendEntity>();
						while(c!=null&&c.moveToNext()){
							FriendEntity friend=new FriendEntity();
							friend.setId(c.getInt(c.getColumnIndex("_id")));
							friend.setUserId(c.getString(c.getColumnIndex("userId")));
							friend.setUserNickname(c.getString(c.getColumnIndex("userName")));
							friend.setUserHead(c.getString(c.getColumnIndex("userHead")));
							friend.setUnReadNum(c.getInt(c.getColumnIndex("unReadNum")));
							list.add(friend);
						}
						if(c!=null)
						{
							c.close();
						}
						return list;
					}
					//查找自己在群里的昵称
					public static String getMyNickNameInRoom(String myUserId,String roomJid){
						// myUserId is bound to ownerId and roomJid to userId. Returns the first
						// row's userName, or null when there is no row.
						String findSql="select userName from muc_members where ownerId=? and userId=?";
						Cursor c= SQLiteOperater.getInstance().queryBySql(findSql, new String[]{myUserId,roomJid});
						String userName=null;
						if(c!=null&&c.moveToNext()){
							userName=c.getString(c.getColumnIndex("userName"));
						}
						if(c!=null)
						{
							c.close();
						}
						return userName;
					}
					
					
					//获取当前相关群的人
					public static List<FriendEntity> getRoomMembers(String userId){
						// The muc_members userName column fills the nickname and creatorName fills
						// userName, so callers read names from the swapped fields.
						String findSql="select * from muc_members where ownerId=?";
						Cursor c= SQLiteOperater.getInstance().queryBySql(findSql, new String[]{userId});
						List<FriendEntity> friends=new ArrayList<FriendEntity>();
						while(c!=null&&c.moveToNext()){
							FriendEntity friend=new FriendEntity();
							friend.setId(c.getInt(c.getColumnIndex("_id")));
							friend.setUserId(c.getString(c.getColumnIndex("userId")));
							friend.setUserNickname(c.getString(c.getColumnIndex("userName")));
							friend.setUserName(c.getString(c.getColumnIndex("creatorName")));
							friend.setUserHead(c.getString(c.getColumnIndex("userHead")));
							friends.add(friend);
						}
						if(c!=null)
						{
							c.close();
						}
						return friends;
					}
					
					//添加群成员
					public static void addRoomMember(String userId,FriendEntity friends){
						// Inserts only when no row with this ownerId and member userId exists, so
						// adding the same member again does nothing. The cursor is closed on both
						// branches.
						String findSql="select _id from muc_members where ownerId=? and userId=?";
						Cursor c= SQLiteOperater.getInstance().queryBySql(findSql, new String[]{userId,friends.getUserId()});
						if(c!=null&&c.moveToNext()){
							if(c!=null)
							{
								c.close();
							}
						}else{
							//添加
							String sql="insert into muc_members(ownerId,userId,userName,userHead,affiliation,status) values(?,?,?,?,?,?)";
							// affiliation and status are numeric on the entity and are bound as
							// strings.
							SQLiteOperater.getInstance().insertBySql(sql, new String[]{userId,friends.getUserId(),friends.getUserNickname(),friends.getUserHead(),friends.getAffiliation()+"",friends.getStatus()+""});
							if(c!=null)
							{
								c.close();
							}
						}
					}
					
					
					/**
					 * 判断表是否存在，存在时补上 redRnvelopeId 列
					 * @param tableName
					 * @return
					 */
					public static boolean isTableExist(String tableName){
						// Checks sqlite_master for the trimmed name and, when the table exists,
						// adds a missing redRnvelopeId column. Any exception is swallowed: the
						// result is whatever was set before it, so false if the lookup failed and
						// true if only the column step failed.
						boolean result=false;
						if(tableName==null){
							return false;
						}
						Cursor c= null;
						try{
							String sql="select count(*) as c from Sqlite_master  where type ='table' and name =?";
							c=SQLiteOperater.getInstance().queryBySql(sql, new String[]{tableName.trim()});
							if(c.moveToNext()){
								int cint=c.getInt(0);
								if(cint>0){
									result=true;
									// This schema step makes every existence check a migration
									// point, so later reads of redRnvelopeId in
									// getSingleChatMessages find the column.
									boolean rrr=checkColumnExist1(tableName, "redRnvelopeId");
									 if(!rrr)
									 {
										 System.out.println("插入列");
										 String sql_insert_col = "alter table "+quoteIdentifier(tableName)+" add column redRnvelopeId varchar";
					            		 SQLiteOperater.getInstance().updateBySql(sql_insert_col);
									 }
								}
							}
						}catch(Exception e){
						}finally{
							if(c!=null){
								c.close();
							}
						}
						return result;
					}
					
					
					
					//判断表字段是否存在
					private static boolean checkColumnExist1(String tableName,String colname) {
				        // Column probe on any table, using the limit 0 trick from checkcolumn. It
				        // returns false both when the column is absent and when the query throws.
				        boolean result = false;
				        Cursor cursor = null;
				        try {
				            String sql ="select * from " + quoteIdentifier(tableName) + " limit 0";
				            cursor = SQLiteOperater.getInstance().queryBySql(sql,null);
				            if (cursor != null && cursor.getColumnIndex(colname) != -1)
				                result = true;
				            else
				                result = false;
				        } catch (Exception e) {
				        	e.printStackTrace();
				        } finally{
				        	if(cursor != null && !cursor.isClosed() ){
				        		cursor.close();
				        	}	       
				        }

				        return result;
				    }
	
					//添加消息表
					public static void createMsgTable(String tableName){
						// The quoted name is handed to SQLiteHelper, which supplies the CREATE
						// statement, and the statement runs directly on the writable database.
						String sql=SQLiteHelper.getCreateMsgTableString(quoteIdentifier(tableName));
						SQLiteOperater.getInstance().getWritableDatabase().execSQL(sql);
					}
					
	
					/**
					 * 保存新的聊天记录
					 *
					 * @param chatMessageEntity 聊天记录实体
					 */
					public static boolean saveNewSingleChatMessage(String myUserId,MChatMessage chatMessageEntity) {
						// Returns true only when a new row is inserted. A duplicate packetId, a
						// failed insert (-1) or an exception gives false.
						boolean result=false;
						String friendId;
						// The peer is whichever side is not me. For example, with myUserId u1 and
						// a message from u2 to U1, the ids match ignoring case, so friendId is u2
						// and the table is msgu1u2.
						if(myUserId.compareToIgnoreCase(chatMessageEntity.toUserId)==0){
							friendId=chatMessageEntity.fromUserId;
						}else{
							friendId =chatMessageEntity.toUserId;
						}
						//添加个人聊天没有table
						String tableName="msg"+myUserId+friendId;
						try {
							// The first message of a conversation creates its table. For an
							// existing table, isTableExist also brings the schema up to date.
							if(!isTableExist(tableName)){
								createMsgTable(tableName);
							}
							
							//检查消息是否存在
							String sql="select * from "+quoteIdentifier(tableName)+" where packetId=?";
							// packetId is the duplicate check. A message delivered twice is stored
							// once and does not touch the friends preview again.
							Cursor c=SQLiteOperater.getInstance().queryBySql(sql, new String[]{chatMessageEntity.packetId});
							if(c!=null&&c.moveToNext()){
								c.close();
								return result;
							}
							if(c!=null)
							{
								c.close();
							}
							
				    		// 保存到数据库
				    		ContentValues values = new ContentValues();
				    		values.put("fromUserId", chatMessageEntity.fromUserId);
				    		values.put("toUserId", chatMessageEntity.toUserId);
				    		values.put("content", chatMessageEntity.content);
				    		values.put("timeSend", chatMessageEntity.timeSend);
				    		values.put("filePath",  chatMessageEntity.filePath);
				    		values.put("location_x",  chatMessageEntity.location_x);
				    		values.put("location_y",  chatMessageEntity.location_y);
				    		values.put("head",  chatMessageEntity.head);
				    		values.put("type",  chatMessageEntity.type);
				    		values.put("fileSize",  chatMessageEntity.fileSize);
				    		values.put("timeLen",  chatMessageEntity.timeLen);
				    		values.put("messageState",  chatMessageEntity.messageState);
				    		values.put("isRead",  chatMessageEntity.isRead);
				    		values.put("packetId",  chatMessageEntity.packetId);
				    		values.put("action",  chatMessageEntity.action);
				    		values.put("fromUserName",  chatMessageEntity.fromUserName);
				    		values.put("fromUserNickName",  chatMessageEntity.fromUserNickName);
				    		values.put("toUserName",  chatMessageEntity.toUserName);
				    		values.put("toUserNickName",  chatMessageEntity.toUserNickName);
				    		values.put("redRnvelopeId",  chatMessageEntity.redRnvelopeId);
				    		// insert returns the new row id or -1. The id is stored on the message
				    		// so that deleteAppointMessage and updateMessageSendState can find the
				    		// row later.
				    		chatMessageEntity.msg_id = SQLiteOperater.getInstance().getWritableDatabase().insert(quoteIdentifier(tableName), null, values);
				    		
				    		// Runs even when the insert returned -1, so the preview in friends may
				    		// change while the method still returns false.
				    		updateLastMessageInFriends(myUserId, friendId, chatMessageEntity);
				    		result=chatMessageEntity.msg_id!=-1;
						} catch (Exception e) {
							e.printStackTrace();
						}
						// False for a duplicate packetId, a row that could not be written, or a
						// failure in the try block.
						return result;
					}
					//删除指定的消息
					public static void deleteAppointMessage(String myUserId,MChatMessage chatMessageEntity) {
						// Resolves the peer and table name the same way as
						// saveNewSingleChatMessage, then deletes by the message's msg_id. Nothing
						// happens when the table does not exist.
						String friendId;
						if(myUserId.compareToIgnoreCase(chatMessageEntity.toUserId)==0){
							friendId=chatMessageEntity.fromUserId;
						}else{
							friendId =chatMessageEntity.toUserId;
						}
						String tableName="msg"+myUserId+friendId;
						if(isTableExist(tableName)){
							System.out.println("tableName : "+tableName.toString());
							String table  = quoteIdentifier(tableName);   
							String whereClause = "_id=?";   
							String[] whereArgs = {String.valueOf(chatMessageEntity.msg_id)};   
				    		 SQLiteOperater.getInstance().getWritableDatabase().delete(table, whereClause, whereArgs);
						}
					}
					
					
					//更新用户最后一次聊天
					private static void updateLastMessageInFriends(String myUserId,String friendId,MChatMessage message){
						// Peers that have a roomFlag -1 row get no preview update.
						boolean result=getPublicFriend(friendId);
						String last="";
						if(!result){

							//更新最后一条消息内容
				    		if (message.type == 1) {
				    			last =  message.content;
				    		} else if (message.type == 2) {
				    			last =   "[图片]";
				    		} else if (message.type == 3) {
				    			last =   "[语音]";
				    		} else if (message.type == 4) {
				    			last =   "[位置]";
				    		} else if (message.type == 5) {
				    			last =   "[动画]";
				    		} else if (message.type == 6) {
				    			last =   message.content;
				    		}
				    		else if (message.type == 7) {
				    			last =   "[红包]";
				    		}
				    		else {
				    			last =  "";
				    		}
							
							// Copies the preview, type, timeSend and action onto the peer's
							// friends row. The unread count is left unchanged.
							String sql="update friends set content=?,type=?,timeSend=?,action=? where ownerId=? and userId=?";
							SQLiteOperater.getInstance().updateBySql(sql, new String[]{last,message.type+"",message.timeSend,message.action,myUserId,friendId});
						}
						
					}
					
					//更新消息发送状态
					public static void updateMessageSendState(String fromUserId,String toUserId,long id,int messageState){
						// The table name is built from the arguments in the given order, so the
						// caller must pass its own id first and the peer second to reach the msg
						// table that the save methods created. timeReceive is set to the current
						// time.
						String tableName="msg"+fromUserId+toUserId;
						String timeReceive = TimeUtils.getCurrentTime();
						String sql="update "+quoteIdentifier(tableName)+" set messageState=?,timeReceive=? where _id=?";
						SQLiteOperater.getInstance().updateBySql(sql,new String[]{messageState+"",timeReceive,id+""});
					}
					
					//标记用户消息为已读
					public static void markUserMessageRead(String myUserId,String userId){
						// Resets the counter that markUserMessageUnRead increments.
						String sql="update friends set unReadNum=0 where ownerId=? and userId=?";
						SQLiteOperater.getInstance().updateBySql(sql, new String[]{myUserId,userId});
					}
					
					//标记用户消息为未读
					public static void markUserMessageUnRead(String myUserId,String userId){
						//获取原有未读数
						String sql="select unReadNum from friends where ownerId=? and userId=?";
						// Reads the count, adds one and writes it back in separate statements.
						// With no matching row, num becomes 1, but the update then changes
						// nothing.
						Cursor c=SQLiteOperater.getInstance().queryBySql(sql, new String[]{myUserId,userId});
						int num=0;
						if(c!=null&&c.moveToNext()){
							num=c.getInt(c.getColumnIndex("unReadNum"));
						}
						if(c!=null)
						{
							c.close();
						}
						num+=1;
						String updateSql="update friends set unReadNum=? where ownerId=? and userId=?";
						SQLiteOperater.getInstance().updateBySql(updateSql, new String[]{num+"",myUserId,userId});
					}
					
					//标记用户是否置顶
					public static void markUserStick(String myUserId,String userId,boolean isStick){
						// Pinning stores the current time and unpinning stores null.
						// getNearlyFriendMsg splits and sorts conversations on exactly this
						// column.
						String timeStick = TimeUtils.getCurrentTime();
						if(isStick==false)
							timeStick = null;
						String sql="update friends set timeStick=? where ownerId=? and userId=?";
						SQLiteOperater.getInstance().updateBySql(sql, new String[]{timeStick,myUserId,userId});
					}
					
					
					//更新提示标记
					public static void updateTip(String myUserId, String userId, int tip) {
						// tip is bound as text. checkTip reads it back as an int and only tells
						// apart 1, 0 and everything else.
						String sql = "update friends set tip=? where ownerId=? and userId=?";
						SQLiteOperater.getInstance().updateBySql(
								sql,
								new String[] { tip + "", myUserId,
										userId });
						
					}
					  //判断提示
					public static boolean checkTip(String ownerid,String userid)
					{
						//默认为已在群中
						boolean result = true;
						// Returns false only when the stored tip is 0. A value of 1, any other
						// value, or a missing row all give the default true.
						String sql = "select tip from friends where ownerId=? and userId=?";
						Cursor cursor = SQLiteOperater.getInstance().queryBySql(
								sql, new String[] { ownerid,  userid });
						if (cursor != null && cursor.moveToNext()) {
							int isInGroup = cursor.getInt(cursor.getColumnIndex("tip"));
							if(isInGroup==1)
							{
								cursor.close();
								return result;
							}
							if(isInGroup==0)
							{
								cursor.close();
								return false;
							}
							
						}
						if(cursor != null){
							cursor.close();
						}
						return result;
					}
					
					
					/**
					 * mMinId 0 loads the newest pageSize messages, and any other value loads the
					 * pageSize messages with _id below it, newest first. Passing the smallest _id
					 * already shown gives the next older page.
					 */
					public static List<MChatMessage> getSingleChatMessages(String myUserId,String friendId,long mMinId,int pageSize){
						String tableName="msg"+myUserId+friendId;
						// Called for its side effect of adding redRnvelopeId to an existing table,
						// since the loop below reads that column. The boolean result is ignored.
						isTableExist(tableName);
						Cursor c;
						if(mMinId==0){//第一次取值
							String sql="select * from "+quoteIdentifier(tableName)+" order by _id desc limit ? offset 0";
							c=SQLiteOperater.getInstance().queryBySql(sql, new String[]{pageSize+""});
						}else//加载更多
						{
							//取比当前最小id更早的消息
							String sql="select * from "+quoteIdentifier(tableName)+" where _id<? order by _id desc limit ? offset 0";
							c=SQLiteOperater.getInstance().queryBySql(sql, new String[]{mMinId+"",pageSize+""});
					}

						List<MChatMessage> list=new ArrayList<MChatMessage>();
						while(c!=null&&c.moveToNext()){
							MChatMessage message=new MChatMessage();
							// getInt reads the row id into msg_id, which is a long, so ids are
							// taken as 32-bit values here.
							message.msg_id=c.getInt(c.getColumnIndex("_id"));
							message.fromUserId=c.getString(c.getColumnIndex("fromUserId"));
							message.toUserId=c.getString(c.getColumnIndex("toUserId"));
							message.content=c.getString(c.getColumnIndex("content"));
							message.timeSend=c.getString(c.getColumnIndex("timeSend"));
							message.filePath=c.getString(c.getColumnIndex("filePath"));
							message.location_x=c.getString(c.getColumnIndex("location_x"));
							message.location_y=c.getString(c.getColumnIndex("location_y"));
							message.head=c.getString(c.getColumnIndex("head"));
							message.type=c.getInt(c.getColumnIndex("type"));
							message.fileSize=c.getInt(c.getColumnIndex("fileSize"));
							message.timeLen=c.getInt(c.getColumnIndex("timeLen"));
							message.messageState=c.getInt(c.getColumnIndex("messageState"));
							message.isRead=c.getInt(c.getColumnIndex("isRead"));
							message.packetId=c.getString(c.getColumnIndex("packetId"));
							message.action=c.getString(c.getColumnIndex("action"));
							message.fromUserName = c.getString(c.getColumnIndex("fromUserName"));
							message.redRnvelopeId = c.getString(c.getColumnIndex("redRnvelopeId"));
							list.add(message);
						}
						
						if(c!=null)
						{
							c.close();
						}
						return list;
					}

					/**
					 * 消息表已存在且消息不存在时保存聊天记录
					 *
					 * @param chatMessageEntity 聊天记录实体
					 */
					public static boolean isMessgeExist(String myUserId,MChatMessage chatMessageEntity) {
							// Despite the name, this inserts the message and returns true when a
							// row was written. Unlike saveNewSingleChatMessage, it never creates
							// the table, so a missing table gives false, and it does not store
							// redRnvelopeId.
							boolean result=false;
							String friendId;
							if(myUserId.compareToIgnoreCase(chatMessageEntity.toUserId)==0){
								friendId=chatMessageEntity.fromUserId;
							}else{
								friendId =chatMessageEntity.toUserId;
							}
							String tableName="msg"+myUserId+friendId;
							try {
								if(!isTableExist(tableName)){
									return result;
								}
								//检查消息是否存在
								String sql="select * from "+quoteIdentifier(tableName)+" where packetId=?";
								Cursor c=SQLiteOperater.getInstance().queryBySql(sql, new String[]{chatMessageEntity.packetId});
								if(c!=null&&c.moveToNext()){
									c.close();
									return result;
								}
								if(c!=null)
								{
									c.close();
								}
								
					    		// 保存到数据库
					    		ContentValues values = new ContentValues();
					    		values.put("fromUserId", chatMessageEntity.fromUserId);
					    		values.put("toUserId", chatMessageEntity.toUserId);
					    		values.put("content", chatMessageEntity.content);
					    		values.put("timeSend", chatMessageEntity.timeSend);
					    		values.put("filePath",  chatMessageEntity.filePath);
					    		values.put("location_x",  chatMessageEntity.location_x);
					    		values.put("location_y",  chatMessageEntity.location_y);
					    		values.put("head",  chatMessageEntity.head);
					    		values.put("type",  chatMessageEntity.type);
					    		values.put("fileSize",  chatMessageEntity.fileSize);
					    		values.put("timeLen",  chatMessageEntity.timeLen);
					    		values.put("messageState",  chatMessageEntity.messageState);
					    		values.put("isRead",  chatMessageEntity.isRead);
					    		values.put("packetId",  chatMessageEntity.packetId);
					    		values.put("action",  chatMessageEntity.action);
					    		values.put("fromUserName",  chatMessageEntity.fromUserName);
					    		values.put("fromUserNickName",  chatMessageEntity.fromUserNickName);
					    		values.put("toUserName",  chatMessageEntity.toUserName);
					    		values.put("toUserNickName",  chatMessageEntity.toUserNickName);
					    		chatMessageEntity.msg_id = SQLiteOperater.getInstance().getWritableDatabase().insert(quoteIdentifier(tableName), null, values);
					    		
					    		updateLastMessageInFriends(myUserId, friendId, chatMessageEntity);
					    		result=chatMessageEntity.msg_id!=-1;
							} 
							catch (Exception e) {
								e.printStackTrace();
							}
							return result;
					}
					//根据packetId查找消息id
					public static long getMsgIdFromPacketId(String myUserId,String userId,String packetID){
						
						// Returns the last matching _id, or 0 when the packetId is not found. The
						// table name uses the given id order, and the table is not checked for
						// existence first.
						String tableName="msg"+myUserId+userId;
						String sql="select _id from "+quoteIdentifier(tableName)+" where packetId=?";
						Cursor c=SQLiteOperater.getInstance().queryBySql(sql, new String[]{packetID});
						long result = 0;
						while(c!=null&&c.moveToNext()){
						    result=(long) c.getInt(c.getColumnIndex("_id"));
						}
						if(c!=null)
						{
							c.close();
						}
						return result;
					}
	
					/**
					 * roomFlag "2" selects every regular row that is not roomFlag -1. Any other
					 * value is matched exactly against roomflag. roomFlag must not be null,
					 * because equals is called on it.
					 */
					public static List<ContactsBean> getFriends(String roomFlag, String ownerId){
						List<ContactsBean> list=new ArrayList<ContactsBean>();
						Cursor c =null;
						String sql = "";
						if(roomFlag.equals("2"))
						{
							 sql = "select * from friends where ownerId=? and isSimple=0 and roomFlag != -1";
							 c = SQLiteOperater.getInstance().queryBySql(sql, new String[]{ownerId});
						}
						else
						{
							 sql = "select * from friends where roomflag=? and ownerId=? and isSimple=0";
							 c=SQLiteOperater.getInstance().queryBySql(sql, new String[]{roomFlag,ownerId});
						}
						
						while(c!=null&&c.moveToNext()){
							// The contact's display name is the remarks column when it is
							// non-empty, otherwise the stored nickname.
							String remarks = c.getString(c.getColumnIndex("userNickName"));
							String remarks_ = c.getString(c.getColumnIndex("remarks"));
							Integer roomFlag_ = c.getInt(c.getColumnIndex("roomFlag"));
							if(roomFlag_.equals("-1"))
								continue;
							ContactsBean bean=new ContactsBean();
							if(remarks_==null||remarks_.equals(""))
							{
								bean.setUserNickName(remarks);
							}else
							{
								bean.setUserNickName(remarks_);
							}
							bean.setUserId(c.getString(c.getColumnIndex("userId")));
							bean.setUserHead(c.getString(c.getColumnIndex("userHead")));
							String userName = c.getString(c.getColumnIndex("userName"));
							
							bean.setStarFriend(c.getInt(c.getColumnIndex("starFlag")));
							bean.setGroupId(c.getInt(c.getColumnIndex("groupId")));
							bean.setContent(c.getString(c.getColumnIndex("content")));
							if(userName==null){
								userName="";
							}
							bean.setUserName(userName);
							// setRoomFlag is only called for groups (text "1"), so other beans
							// keep the default ContactsBean value.
							if(c.getString(c.getColumnIndex("roomFlag")).equals("1"))
							{
								bean.setRoomFlag("1");
							}
							list.add(bean);
						}
						if(c!=null)
						{
							c.close();
						}
						return list;
					}
					public static void updateStarFriend(String userId,int markStatus){
						// The match is on userId alone, so the star flag changes on that user's
						// rows for every ownerId stored on the device. updateRemarks and
						// updateUserHead behave the same way.
						String sql = "update friends set starFlag=? where userId=?";
						SQLiteOperater.getInstance().updateBySql(sql, new String[]{markStatus+"",userId});
					}
					
					public static void updateRemarks(String userId,String remarks){
						String sql="update friends set remarks=? where userId=?";
						SQLiteOperater.getInstance().updateBySql(sql, new String[]{remarks,userId});
					}
					
					public static void updateUserHead(String userId, String headURL) {
						String sql = "update friends set userHead=? where userId=?";
						SQLiteOperater.getInstance().updateBySql(sql,new String[]{headURL,userId});
					}
					public static boolean delGroup(String ownerId,String userId){
					       
						// Same steps as delFriend: delete the friends row, then empty the
						// conversation table if it exists. Returns false only on an exception.
						boolean result=true;
					   try {
						    String delSql="delete from friends where ownerId=? and userId=?";
						    SQLiteOperater.getInstance().deleteBySql(delSql, new String[]{ownerId,userId});
						   // 同时删除聊天记录
						    String tableName="msg"+ownerId+userId;
						    String msgSql="delete from "+quoteIdentifier(tableName);
						    if(isTableExist(tableName))
							SQLiteOperater.getInstance().deleteBySql(msgSql);
						} catch (Exception e) {
							e.printStackTrace();
							result=false;
						}
					
					   return result;
				    }
			//删除和自己有关的群
					public static void delActiveUserFriends(String ownerId,String userId){
					   // Deletes only the friends row. The conversation's msg table and its
					   // messages are kept.
					   try {
						    String delSql="delete from friends where ownerId=? and userId=?";
						    SQLiteOperater.getInstance().deleteBySql(delSql, new String[]{ownerId,userId});
						} catch (Exception e) {
							e.printStackTrace();
						}
				    }
}
