/*
 * Callback contract for push events: auth-pass lists, owner-change lists, and a kicked user given
 * by user and terminal ids.
 */
package com.gardenor.location.push;

import com.gardenor.location.bean.result.UserReadResult;

import java.util.List;

public interface PushEventHandler {
	public void onAuthPass(List<UserReadResult.AuthPass> authpasslist);
	public void onOwnerChange(List<UserReadResult.OwnerChange> ownerchangelist);
	public void onKickUser(String userid,String terminalid);
}
