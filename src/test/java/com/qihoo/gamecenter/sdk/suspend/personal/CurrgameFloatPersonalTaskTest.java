package com.qihoo.gamecenter.sdk.suspend.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.suspend.personal2.BenefitItem;
import com.qihoo.gamecenter.sdk.suspend.personal2.ModuleItem;
import com.qihoo.gamecenter.sdk.suspend.personal2.PersonalResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.QihooService;

@RunWith(RobolectricTestRunner.class)
public class CurrgameFloatPersonalTaskTest extends SdkServerTest {
	private PersonalResult result;

	@After
	public void clearProfile() {
		QihooService.MODULES.clear();
		QihooService.BENEFITS.clear();
	}

	@Test
	public void fetchesTheProfileWithModulesAndBenefitsInTheirOwnLists() throws Exception {
		login("q1", "1001", "138****0000", "a@b.example");
		QihooService.MODULES.add("{\"key\":\"wallet\",\"value\":\"12\"}");
		QihooService.MODULES.add("{\"key\":\"unknown\"}");
		QihooService.BENEFITS.add("{\"id\":\"b1\",\"title\":\"gift\",\"super\":\"1\"}");

		new CurrgameFloatPersonalTask(context, r -> result = r).requestProfile(context.getPackageName(), "");
		await(() -> result != null);
		assertEquals(0, result.getErrorCode());
		assertTrue(result.getUser() != null);
		assertEquals(1, result.getModules().size());
		assertTrue(result.getModules().get(0) instanceof ModuleItem);
		assertEquals(1, result.getBenefits().size());
		assertTrue(result.getBenefits().get(0) instanceof BenefitItem);
	}
}
