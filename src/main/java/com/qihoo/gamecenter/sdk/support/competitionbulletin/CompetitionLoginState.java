package com.qihoo.gamecenter.sdk.support.competitionbulletin;

/** The competition bulletin's login state: BulletinLoginState under the name the login bridge also uses. */
public class CompetitionLoginState extends BulletinLoginState {
}
