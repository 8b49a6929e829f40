package com.tortalin.capitastar.model;

/**
 * Gson model of a member's JSON profile: {"MembershipSummaries":[...]}.
 */
public class UserMemberModel {
	private UserMembershipSummaries[] MembershipSummaries;

	public UserMembershipSummaries[] getMembershipSummaries() {
		return MembershipSummaries;
	}
}
