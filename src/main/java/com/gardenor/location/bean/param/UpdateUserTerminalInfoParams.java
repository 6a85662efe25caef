/*
 * Stores profile details tied to one user-terminal id and writes them as JSON pairs after passing
 * "updateuserterminainfo" to Params. getType returns the matching ParamsType constant.
 */
package com.gardenor.location.bean.param;

import com.gardenor.location.utils.ConstantValues;

public class UpdateUserTerminalInfoParams extends Params
{
	private String userkey;
	private String userterminalid, birthday, grade, mobile, name, relation;
	private int weight, height, gender;

	/**
	 * height comes before weight in this parameter list, the reverse of the field declaration, so
	 * callers must pass the two ints in this order.
	 */
	public UpdateUserTerminalInfoParams(String userkey, String userterminalid, String birthday, String grade, String mobile, String name, String relation, int height, int weight, int gender)
	{
		super("updateuserterminainfo");
		this.userkey = userkey;
		this.userterminalid = userterminalid;
		this.birthday = birthday;
		this.grade = grade;
		this.mobile = mobile;
		this.name = name;
		this.relation = relation;
		this.weight = weight;
		this.height = height;
		this.gender = gender;
	}

	@Override
	public int getType()
	{
		return ConstantValues.ParamsType.UpdateUserTerminalInfoParams;
	}

	@Override
	protected void serialize()
	{
		// Keys follow their own order, with userterminalid near the end. The three ints are
		// unquoted, so height 120, weight 25 and gender 1 end the text with
		// "weight":25,"height":120,"gender":1.
		builder.append("\"").append("userkey").append("\":\"").append(userkey).append("\",\"").append("grade").append("\":\"").append(grade).append("\",\"").append("mobile").append("\":\"").append(mobile).append("\",\"").append("name").append("\":\"").append(name)
				.append("\",\"").append("relation").append("\":\"").append(relation).append("\",\"").append("userterminalid").append("\":\"").append(userterminalid).append("\",\"").append("birthday").append("\":\"").append(birthday).append("\",\"").append("weight")
				.append("\":").append(weight).append(",\"").append("height").append("\":").append(height).append(",\"").append("gender").append("\":").append(gender);
	}

}
