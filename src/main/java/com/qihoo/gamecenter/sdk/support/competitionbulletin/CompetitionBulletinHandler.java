package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import com.qihoo.gamecenter.sdk.support.activitycontrol.EmptyPageHandler;

/** The competition bulletin page (function 2072): no behaviour in the first commit. */
public class CompetitionBulletinHandler extends EmptyPageHandler {
}
