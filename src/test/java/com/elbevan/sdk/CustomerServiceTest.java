/*
 * Covers the 客服中心 page: submitting a question, the form's checks on phone and description, and the
 * 问题记录 history popup with its paging. submit picks the question type by its label and fills the
 * fields by hint. ask submits a fixed-type question and waits for the page to close. history opens
 * the popup list through Robolectric's latest popup window, and shown walks that list's view tree
 * to collect the question texts. Before opening the history, one test writes a small PNG into
 * external storage at a path the SDK uses for rows.
 */
package com.elbevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elbevan.sdk.activity.CxMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import platform.PlatformServer;

public class CustomerServiceTest extends SdkTestBase {
	/**
	 * The description field has no label of its own, so it is found by this exact hint text; any
	 * change to that hint breaks the lookup.
	 */
	private static final String DESCRIPTION_HINT = "请您提供详细的描述（区服、角色、事件、时间），如能提供截图，将更利于我们为您解决问题。";

	/** Fills the customer-service form and taps 提交问题. */
	private static void submit(View root, String type, String phone, String description) {
		click(root, type);
		byHint(root, "请输入手机号码").setText(phone);
		byHint(root, DESCRIPTION_HINT).setText(description);
		click(root, "提交问题");
	}

	private CxMainActivity ask(String description) throws Exception {
		CxMainActivity page = openPage("客服中心");
		submit(page.getWindow().getDecorView(), "游戏故障", "13800138000", description);
		// Waiting on isFinishing makes each ask return only after a successful submission, so two
		// asks in a row store two questions in order.
		waitFor(page::isFinishing);
		return page;
	}

	/** Taps the word 问题记录 on the picture between the service phone and QQ and gives the list it pops up. */
	private static ListView history(View root) {
		tapWord(root, "问题记录");
		// getLatestPopupWindow returns the popup shown most recently, so this depends on the tap
		// having opened the history popup and on no other popup having opened after it.
		return first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
	}

	/** The questions the history list shows (each row says the question, two spaces and its date). */
	private static List<String> shown(View root, List<String> out) {
		// A history row is recognised by a double space, and the text before the first one is the
		// question, e.g. "第二个问题  <date>" yields 第二个问题.
		if (root instanceof TextView && ((TextView) root).getText().toString().contains("  ")) {
			out.add(((TextView) root).getText().toString().split("  ")[0]);
		}
		// The loop condition is false for anything that is not a ViewGroup, so the recursion stops
		// at leaf views.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			shown(((ViewGroup) root).getChildAt(i), out);
		}
		return out;
	}

	@Test
	public void aQuestionWithTypePhoneAndDescriptionIsSubmittedAndThePageCloses() throws Exception {
		initSdk();
		String uid = guestLogin().getUserInfo().getUid();
		CxMainActivity page = openPage("客服中心");
		submit(page.getWindow().getDecorView(), "帐号问题", "17712345678", "登录后角色不见了");
		waitFor(page::isFinishing);
		assertEquals("提交成功", toast());
		Map<String, Object> question = PlatformServer.lastQuestion();
		assertEquals(uid, question.get("uid"));
		assertEquals("登录后角色不见了", question.get("ask"));
		assertEquals("17712345678", question.get("phone"));
		// For 帐号问题 the stored qtype is the string "2", not a number.
		assertEquals("2", question.get("qtype"));
	}

	@Test
	public void badPhoneOrEmptyDescriptionIsRefused() throws Exception {
		initSdk();
		guestLogin();
		CxMainActivity page = openPage("客服中心");
		View root = page.getWindow().getDecorView();
		// An empty phone, a ten-digit one and an eleven-digit one starting with 2 all get the same
		// refusal; the phone is passed as the assertion message to show which input failed.
		for (String phone : new String[] { "", "1380013800", "23800138000" }) {
			submit(root, "支付问题", phone, "充值未到账");
			assertEquals(phone, "请输入正确的手机号码", toast());
		}
		// With a valid phone, the empty description is the only fault left, and the page must
		// still be open after all these refusals.
		submit(root, "支付问题", "13800138000", "");
		assertEquals("描述不能为空", toast());
		assertFalse(page.isFinishing());
	}

	@Test
	public void historyShowsTheFirstQuestionThenAllAfterLoadMore() throws Exception {
		initSdk();
		guestLogin();
		ask("第一个问题");
		ask("第二个问题");
		// the platform's own art for an unanswered question, as the SDK finds it on the card
		File art = new File(Environment.getExternalStorageDirectory(), "cxgame/resource/cxsdk_question_notresponse.png");
		art.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(art)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ListView list = history(openPage("客服中心").getWindow().getDecorView());
		// At first the list shows only the newest question; 加载更多... fetches the next one, and both
		// then appear newest first.
		waitFor(() -> shown(list, new ArrayList<String>()).size() == 1);
		assertEquals(Arrays.asList("第二个问题"), shown(list, new ArrayList<String>()));
		click(list, "加载更多...");
		waitFor(() -> shown(list, new ArrayList<String>()).size() == 2);
		assertEquals(Arrays.asList("第二个问题", "第一个问题"), shown(list, new ArrayList<String>()));
	}

	@Test
	public void playerWithNoQuestionsIsToldSo() throws Exception {
		initSdk();
		guestLogin();
		history(openPage("客服中心").getWindow().getDecorView());
		// With no questions there are no rows to check, so the test only waits for the toast that
		// says so.
		waitFor(() -> "您没有反馈的问题".equals(toast()));
	}
}
