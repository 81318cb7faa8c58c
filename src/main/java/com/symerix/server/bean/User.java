/*
 * Models a user's profile and default address, parsed from a JSON response. parse logs the raw
 * text first. On result 1 it fills the profile from info and, when the address entry is non-empty,
 * fills the public address fields from its nested object. On result 0 it builds an otherwise empty
 * User that only carries the error. The call status travels in a separate Result stored as
 * result_validate, and any other result value makes parse return null.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.Logger;
import com.symerix.app.tools.StringUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends Entity {
	private String user_id;
	private String nickname;
	private String avatar; // 头像
	private String role;
	private String state;
	private String register;
	private String phone;
	private String phone_validate;
	private String email;
	private String email_validate;
	private String sex; // 性别
	private String explain;
	private String location;
	private String birthday;
	private String account; // 个人账户
	private String account_gift; // 赠送账户
	/**
	 * parse sets this on both the 1 and 0 branches: error_code is RESULT_OK on success and the
	 * server's code on failure.
	 */
	private Result result_validate;// 请求结果
	/**
	 * The address fields start as empty strings, so they stay non-null when the response has no
	 * address.
	 */
	public String add_name = "";
	public String city_code = "";
	public String province = "";
	public String city = "";
	public String district = "";
	public String zipcode = "";
	public String add_address = "";
	public String add_phone = "";

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getRegister() {
		return register;
	}

	public void setRegister(String register) {
		this.register = register;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone_validate() {
		return phone_validate;
	}

	public void setPhone_validate(String phone_validate) {
		this.phone_validate = phone_validate;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail_validate() {
		return email_validate;
	}

	public void setEmail_validate(String email_validate) {
		this.email_validate = email_validate;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccount_gift() {
		return account_gift;
	}

	public void setAccount_gift(String account_gift) {
		this.account_gift = account_gift;
	}

	public Result getResult_validate() {
		return result_validate;
	}

	public void setResult_validate(Result result_validate) {
		this.result_validate = result_validate;
	}

	public static User parse(String result) throws IOException, AppException {
		// Stays null unless result is 1 or 0, so callers must check for null before using the
		// return value.
		User user = null;
		Result res = new Result();
		try {
			Logger.i(result);
			JSONObject js = new JSONObject(result);
			if (js.getInt("result") == 1) {
				user = new User();
				res.setError_code(Result.RESULT_OK);
				JSONObject json = js.getJSONObject("info");
				// Every profile key is required; a missing key throws a JSONException, which
				// becomes an AppException, and no User is returned.
				user.setUser_id(json.getString("user_id"));
				user.setNickname(json.getString("nickname"));
				user.setPhone(json.getString("phone"));
				user.setPhone_validate(json.getString("phone_validate"));
				user.setEmail(json.getString("email"));
				user.setEmail_validate(json.getString("email_validate"));
				user.setSex(json.getString("sex"));
				user.setLocation(json.getString("location"));
				user.setBirthday(json.getString("birthday"));
				user.setAvatar(json.getString("avatar"));
				user.setAccount(json.getString("account"));
				user.setAccount_gift(json.getString("account_gift"));
				user.setResult_validate(res);

				// The address object is read only when StringUtils.isEmpty reports the address
				// entry non-empty; otherwise the address and region fields keep their empty-string
				// defaults. When the entry is read, it must be a JSON object, because
				// getJSONObject throws on anything else.
				if (!StringUtils.isEmpty(json.getString("address"))) {
					JSONObject addObj = json.getJSONObject("address");
					// The object's name, address and phone go into add_name, add_address and
					// add_phone, kept apart from the account's own phone field.
					user.add_name = addObj.getString("name");
					user.city_code = addObj.getString("city_code");
					user.province = addObj.getString("province");
					user.city = addObj.getString("city");
					user.district = addObj.getString("district");
					user.add_address = addObj.getString("address");
					user.add_phone = addObj.getString("phone");
				}

			} else if (js.getInt("result") == 0) {
				// This User carries no profile data; its only filled state is the Result holding
				// the server's message and code.
				user = new User();
				res.setMessage(js.getString("message"));
				res.setError_code(js.getInt("error_code"));
				user.setResult_validate(res);
			}
		} catch (JSONException e) {
			// Logs the input again on failure before wrapping the JSONException in an
			// AppException.
			Logger.i(result);
			throw AppException.json(e);
		}
		return user;
	}

}
