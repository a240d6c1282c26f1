/*
 * Holds one chat message as public fields and converts it to and from JSON text. The String
 * constructor parses a JSON message, fills the fields with empty or zero fallbacks and scales
 * short timeLen values. When fileData is present for a voice or image message, it also stores that
 * data under a per-conversation folder. toJsonString writes the fields back, leaves out empty
 * optional ones and undoes the timeLen scaling.
 */
package com.dratetix.gaixuntong.im.xmpp;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.util.Base64Util;
import com.dratetix.gaixuntong.im.util.FileUtil;
import com.dratetix.gaixuntong.im.util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * 消息
 */
public class MChatMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final int CHAT_MESSAGE_TYPE_TEXT = 1;				//文本消息
	public static final int CHAT_MESSAGE_TYPE_IMAGE = 2;			//图片消息
	public static final int CHAT_MESSAGE_TYPE_VOICE = 3;            //语音消息
	public static final int CHAT_MESSAGE_TYPE_LOCATION = 4;         //位置消息
	public static final int CHAT_MESSAGE_TYPE_GIF = 5;              //表情
	public static final int CHAT_MESSAGE_TYPE_TIP = 6;              //管理
	public static final int CHAT_MESSAGE_TYPE_RedRnvelope = 7;      //红包

	
	public int type;            //消息类型
	public String timeSend;        //时间
	/**
	 * Parsing sets this to 3 for every incoming message, so the default 0 applies only to messages
	 * built with the empty constructor.
	 */
	public int messageState = 0;      //消息状态   
	public String fromUserId;      //发送方id
	public String fromUserNickName; //发送方名称
	public String toUserId;        //接收方id
	public String toUserNickName;   //接收方名称
	public String content;        //消息内容  可能为字符串 或者 图片 路径
	public String action;        //标志动作  
	public String fileData;        //文件流
	public String fileName;       //文件名   
	/**
	 * Starts empty so the parser can append a folder and then fileName to it.
	 */
	public String filePath ="" ;      //文件路径
	public int fileSize;         //文件大小
	public int timeLen;          //录音时间
	public int isRead = 0 ;         //是否读过  0 未读，1读过
	public String fromUserName;    //发送方昵称
	public String toUserName;
	public String location_x;    //经度
	public String location_y;    //纬度
	public String head;
	public String packetId;  
	
	public long msg_id;          //消息id
	
	public String redRnvelopeId;
	public String getUserId;     //   接领取红包 用户id
	
	public int groupId;
	
	public String isRoom;			//群和单聊的判断
	
	public MChatMessage(){
		
	}

	public MChatMessage(String sm) {
		parserJsonData(sm);
	}

	/**
	 * Any exception while parsing is printed and swallowed, so a bad payload leaves a partly
	 * filled message instead of failing the constructor.
	 */
	private void parserJsonData(String jsonData) {
		System.out.println("数据解析"+jsonData);
		try {
			JSONObject jObject = JSON.parseObject(jsonData);
			this.type = getIntValueFromJSONObject(jObject, "type");
			this.timeSend = getStringValueFromJSONObject(jObject, "timeSend");
			this.fromUserId = getStringValueFromJSONObject(jObject, "fromUserId");
			this.toUserId = getStringValueFromJSONObject(jObject, "toUserId");
			this.content = getStringValueFromJSONObject(jObject, "content");
			this.fileName = getStringValueFromJSONObject(jObject, "fileName");
			this.fileSize = getIntValueFromJSONObject(jObject, "fileSize");
			this.location_x = getStringValueFromJSONObject(jObject, "location_x");
			this.location_y = getStringValueFromJSONObject(jObject, "location_y");
			this.fromUserName = getStringValueFromJSONObject(jObject, "fromUserName");

			this.head = getStringValueFromJSONObject(jObject, "head");
			this.action = getStringValueFromJSONObject(jObject, "action");
			this.timeLen = getIntValueFromJSONObject(jObject, "timeLen");
			this.fromUserNickName = getStringValueFromJSONObject(jObject, "fromUserNickName");
			this.toUserName = getStringValueFromJSONObject(jObject, "toUserName");
			this.toUserNickName = getStringValueFromJSONObject(jObject, "toUserNickName");
			this.redRnvelopeId = getStringValueFromJSONObject(jObject, "redRnvelopeId");
			this.getUserId = getStringValueFromJSONObject(jObject, "getUserId");
			this.isRoom=getStringValueFromJSONObject(jObject, "isRoom");
			// timeLen values of 60 or less are multiplied by 1000, so 5 becomes 5000 and 0 stays
			// 0, while larger values are kept. toJsonString reverses this.
			if (this.timeLen <= 60) {
				this.timeLen = this.timeLen * 1000;
			}

			this.fileData = getStringValueFromJSONObject(jObject, "fileData");

			this.messageState = 3;
			this.isRead = 0;

			// fileData cannot be null here, because the string helper returns an empty string for
			// a missing key.
			if (this.fileData.length() > 0) {//接收文件流

				// The folder is keyed by receiver then sender. For example, toUserId 12 and
				// fromUserId 34 give m1234, so an image lands at IMAGES_FOLDER plus m1234, a
				// separator and fileName.
				String cacheName = "m" + this.toUserId + this.fromUserId;
				String baseFolder = "";

				// Only voice and image get a folder. For other types baseFolder and the folder
				// part stay "", so the path is just fileName and nothing is written.
				if (this.type == CHAT_MESSAGE_TYPE_VOICE) {
					baseFolder = Config.VOICES_FOLDER;
					this.filePath = Config.VOICES_FOLDER + cacheName + File.separator;
					if (this.fileName == null || this.fileName.length()<=0) {
						this.fileName = TimeUtils.getCurrentTime() + ".amr";
					}
				} else {
					if (this.type == CHAT_MESSAGE_TYPE_IMAGE) {
						baseFolder = Config.IMAGES_FOLDER;
						this.filePath = Config.IMAGES_FOLDER + cacheName + File.separator;
						if (this.fileName == null || this.fileName.length()<=0) {
							this.fileName = TimeUtils.getCurrentTime2() + ".jpg";
						}
					}
				}
				// folder keeps the directory alone for createFileDir, before filePath gets the
				// file name appended.
				String folder = this.filePath;
				this.filePath += this.fileName;

				File file = null;
				// Decoding runs only for voice or image messages whose final path resolves inside
				// the base folder. A fileName that climbs out through parent-directory parts fails
				// the check, and nothing is decoded.
				if (baseFolder.length() > 0 && isWithinFolder(baseFolder, this.filePath)) {
					FileUtil.createFileDir(folder);
					try {
						file = Base64Util.decode(this.fileData, this.filePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// When no File was produced, whether skipped, null or thrown, fileData is cleared
				// so the encoded string is not kept in the message.
				if (file == null) {
					this.fileData = "";
					System.gc();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
 
	/**
	 * Compares canonical paths and appends the separator to the base, so a sibling such as voices2
	 * does not pass as inside voices. Any IOException while resolving either path counts as
	 * outside.
	 */
	private static boolean isWithinFolder(String baseFolder, String path) {
		try {
			String base = new File(baseFolder == null || baseFolder.length() == 0 ? "." : baseFolder).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/*
	 * 获得String
	 */
	private String getStringValueFromJSONObject(JSONObject jObject,String key) {
		String s = "";
		try {
			s = jObject.getString(key);
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Missing keys and lookup failures both yield an empty string, never null.
		return (s == null) ? "" : s;
	}
	/*
	 * 获得int
	 */
	private int getIntValueFromJSONObject(JSONObject jObject,String key) {
		int s = 0;
		try {
			s = jObject.getIntValue(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Missing or failing int keys yield 0.
		return s;
	}
	
	/**
	 * 转换成json字符串
	 */
	public static String toJsonString(MChatMessage chatMessage, boolean roomChatted) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", chatMessage.type);
		jsonObject.put("timeSend", chatMessage.timeSend);
		// fromUserId is written only for room chat, and single-chat JSON leaves it out.
		if (roomChatted) {
			jsonObject.put("fromUserId", chatMessage.fromUserId);
		}
		jsonObject.put("content", chatMessage.content);
		if (!TextUtils.isEmpty(chatMessage.fileName)){
			jsonObject.put("fileName", chatMessage.fileName);
		}
		if (chatMessage.fileSize > 0) {
			jsonObject.put("fileSize", chatMessage.fileSize);
		}
		if (!TextUtils.isEmpty(chatMessage.location_x)) {
			jsonObject.put("location_x", chatMessage.location_x);
		}
		if (!TextUtils.isEmpty(chatMessage.location_y)) {
			jsonObject.put("location_y", chatMessage.location_y);
		}
		jsonObject.put("fromUserName", chatMessage.fromUserName);
		jsonObject.put("fromUserNickName", chatMessage.fromUserNickName);
		jsonObject.put("toUserName", chatMessage.toUserName);
		jsonObject.put("toUserNickName", chatMessage.toUserNickName);
		jsonObject.put("action", chatMessage.action);
		jsonObject.put("head", chatMessage.head);
		jsonObject.put("redRnvelopeId", chatMessage.redRnvelopeId);
		jsonObject.put("getUserId", chatMessage.getUserId);
		jsonObject.put("isRoom", chatMessage.isRoom);
 
		// A timeLen above 60 is divided by 1000 with a floor of 1, so 5000 becomes 5 and 500
		// becomes 1. Values from 1 to 60 are written unchanged, and 0 or less omits the key.
		if (chatMessage.timeLen > 0) {
			int timeLen = chatMessage.timeLen;
			if (timeLen > 60) {
				timeLen /= 1000;
				if (timeLen <= 0) {
					timeLen = 1;
				}
			}
			jsonObject.put("timeLen", timeLen);
		}

		// The encoded file content is attached only when it is present.
		if(!TextUtils.isEmpty(chatMessage.fileData)){
			jsonObject.put("fileData", chatMessage.fileData);
		}
		return jsonObject.toString();
	}
}
