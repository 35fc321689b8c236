package com.qihoo.gamecenter.sdk.suspend.personal2;

import lombok.Getter;
import lombok.Setter;

/** The user part of the personal centre's profile. */
@Setter
public class UserInfo {
	private String qid;
	@Getter
	private String nick;
	@Getter
	private String avatar;
	private String avatarLarge;
	private String wordScore;
	private String wordInvite;
	private String mobile;
	private int vipLevel;
	private String vipUrl;
	private String memberIcon;
	private String memberUrl;
	private String paidMemberIcon;
	private String paidMemberUrl;
}
