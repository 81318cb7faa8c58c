/*
 * Parses a user's message inbox reply into a list of Message objects plus paging data. The status
 * goes into a separate Result object rather than the inherited error fields. Result 1 sets
 * RESULT_OK and reads next_cursor, total_number and the messages array; any other value copies
 * message and error_code. Each message's params object is read only for types "1" and "2", which
 * take the params id from different keys.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;
import com.symerix.app.tools.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表的实体类
 */
public class MessagesList extends  Entity {

	private Result result;
	/**
	 * Read with getLong from info.next_cursor; stays 0 for an error reply.
	 */
	private long next_cursor;
	private String total_number;
	/**
	 * Stays empty on an error reply, since only the success branch adds to it.
	 */
	private List<Message> messagesList = new ArrayList<Message>();
	
	public Result getResult() {
		return result;
	}



	public void setResult(Result result) {
		this.result = result;
	}



	public long getNext_cursor() {
		return next_cursor;
	}



	public void setNext_cursor(long next_cursor) {
		this.next_cursor = next_cursor;
	}



	public String getTotal_number() {
		return total_number;
	}



	public void setTotal_number(String total_number) {
		this.total_number = total_number;
	}



	public List<Message> getMessagesList() {
		return messagesList;
	}



	public void setMessagesList(List<Message> messagesList) {
		this.messagesList = messagesList;
	}



	/**
	 * 解析用户消息请求返回的数据，并生成消息列表对象
	 * @param requestRes
	 * @return MessagesList
	 * @throws AppException
	 * @throws IOException
	 */
	public static MessagesList parse(String requestRes)
			throws AppException, IOException {
		MessagesList userMessages = new MessagesList();
		// Created up front and attached in both branches, so getResult is non-null whenever parse
		// returns normally.
		Result res = new Result();
		JSONObject json, info;
		JSONArray messages;
		
		try {
			json = new JSONObject(requestRes);
			
			if (json.getInt("result") == 1) {
				res.setError_code(Result.RESULT_OK);
				userMessages.setResult(res);
				
				info = json.getJSONObject("info");
				userMessages.setNext_cursor(info.getLong("next_cursor"));
				userMessages.setTotal_number(info.getString("total_number"));
				messages = info.getJSONArray("messages");	
				
				for (int i = 0; i < messages.length(); i++){
					Message message = new Message();
					
					message.setMessage_id(messages.getJSONObject(i).getString("message_id"));
					message.setType(messages.getJSONObject(i).getString("type"));
					message.setUser_id(messages.getJSONObject(i).getString("user_id"));
					message.setFrom_nickname(messages.getJSONObject(i).getString("from_nickname"));
					message.setFrom_uid(messages.getJSONObject(i).getString("from_uid"));
					message.setFrom_avatar(messages.getJSONObject(i).getString("from_avatar"));
					message.setTitle(messages.getJSONObject(i).getString("title"));
					message.setMessage(messages.getJSONObject(i).getString("message"));
					message.setCreated_at(messages.getJSONObject(i).getString("created_at"));
					message.setIs_new(messages.getJSONObject(i).getString("is_new"));
					message.setIs_push(messages.getJSONObject(i).getString("is_push"));
					//只有type为1或2时才有params参数
				
					    if (message.getType().equals("1")) {
								Params pm = new Params();
								pm.setParams_id(messages.getJSONObject(i).getJSONObject("params").getString("card_pn"));
								pm.setComment_id(messages.getJSONObject(i).getJSONObject("params").getString("comment_id"));	
								pm.setThumbnail_pic(messages.getJSONObject(i).getJSONObject("params").getString("thumbnail_pic"));	
								message.setParams(pm);
						}else if (message.getType().equals("2")) {
								Params pm = new Params();
								pm.setParams_id(messages.getJSONObject(i).getJSONObject("params").getString("barcode_hash"));
								pm.setComment_id(messages.getJSONObject(i).getJSONObject("params").getString("comment_id"));
								pm.setThumbnail_pic(messages.getJSONObject(i).getJSONObject("params").getString("thumbnail_pic"));	
								message.setParams(pm);
						}
					
					// Messages of any other type are still added, just with no params set by this
					// method.
					userMessages.getMessagesList().add(message);
				}						
				
			} else {
				res.setMessage(json.getString("message"));
				res.setError_code(json.getInt("error_code"));
				userMessages.setResult(res);
			}
		} catch (JSONException e) {
			throw AppException.json(e);
		}
		
		return userMessages;
	}

}
