package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import com.qihoo.gamecenter.sdk.support.activitycontrol.EmptyPageHandler;

/** The competition bulletin action (function 2073): no behaviour in the first commit. */
public class CompetitionBulletinAction extends EmptyPageHandler {
}
