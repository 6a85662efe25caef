/*
 * Holds the userkey and userid strings that the Params classes take as constructor arguments.
 */
package com.gardenor.location.bean.result;

public class LoginResult
{
	public String userkey;
	public String userid;
}
