/*
 * Robolectric tests that drive the account screens through their views against a Backend obtained
 * from TestSupport. They check saved user fields, toasts, started activities and the users the
 * backend stores. Helpers type into fields and click buttons. Answers from the backend arrive
 * asynchronously, so tests wait for them with waitUntil before asserting.
 */
package com.rd.bobo;

import static com.rd.bobo.TestSupport.MOBILE;
import static com.rd.bobo.TestSupport.PASSWORD;
import static com.rd.bobo.TestSupport.assertOpens;
import static com.rd.bobo.TestSupport.click;
import static com.rd.bobo.TestSupport.nextStarted;
import static com.rd.bobo.TestSupport.open;
import static com.rd.bobo.TestSupport.toast;
import static com.rd.bobo.TestSupport.type;
import static com.rd.bobo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The account screens: log in, register, find password, change password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// Fetched before each test. Tests that need an existing account add one themselves through
		// TestSupport.user or signIn.
		backend = TestSupport.backend();
	}

	/**
	 * Types the credentials and presses submit. The request may still be running when this
	 * returns, so callers wait before checking anything the backend answers.
	 */
	private Login login(String mobile, String password) {
		Login login = open(Login.class, null);
		type(login, R.id.input_userid, mobile);
		type(login, R.id.input_pwd, password);
		click(login, R.id.tj);
		return login;
	}

	/** Asks for an SMS code on a register or find-password screen and reads it as the phone would. */
	private String smsCode(Activity activity, String mobile) throws Exception {
		type(activity, R.id.input_userid, mobile);
		// Asking for a code disables the button, and the next line checks that at once.
		click(activity, R.id.yzButton);
		assertFalse(activity.findViewById(R.id.yzButton).isEnabled());
		waitUntil(() -> backend.lastMessage(mobile) != null);
		// Keeps only the leading digits: everything from the first non-digit on is dropped, so
		// "4821 is your code" gives "4821".
		return backend.lastMessage(mobile).replaceAll("\\D.*", "");
	}

	private String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void loginSavesTheUserAndOpensTheMap() throws Exception {
		TestSupport.user(backend);
		Login login = login(MOBILE, PASSWORD);
		assertOpens(LocationActivity_.class, nextStarted(login));
		assertEquals("1", BaseUtil.getUSerid(login));
		assertEquals("张三", BaseUtil.getUserName(login));
		assertEquals(MOBILE, BaseUtil.getMobile(login));
		// The saved password is the one typed into the form, not a value returned by the backend.
		assertEquals(PASSWORD, BaseUtil.getPass(login));
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginTellsEmptyFieldsAndRefusal() throws Exception {
		// Empty fields are rejected before any request is sent, so the toast can be read at once.
		Login login = login("", PASSWORD);
		assertEquals(string(R.string.noUserNameErr), toast());
		login = login(MOBILE, "");
		assertEquals(string(R.string.noPwdErr), toast());
		login = login(MOBILE, "wrong password");
		// A refused login is answered asynchronously, so the test waits for the failure toast. It
		// then checks that nothing was started and no user id was saved.
		waitUntil(() -> string(R.string.loginFail).equals(toast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", BaseUtil.getUSerid(login));
	}

	@Test
	public void loginLinksOpenRegisterAndFindPassword() throws Exception {
		Login login = open(Login.class, null);
		click(login, R.id.button1);
		assertOpens(Register.class, shadowOf(login).getNextStartedActivity());
		click(login, R.id.button2);
		Intent find = shadowOf(login).getNextStartedActivity();
		assertOpens(PwdSettingActivity.class, find);
		// Type 0 is the recovery mode that findPassword also opens.
		assertEquals(0, find.getIntExtra("type", -1));
	}

	private Register register(String name, String mobile, String password, String code) {
		Register register = open(Register.class, null);
		type(register, R.id.input_name, name);
		type(register, R.id.input_userid, mobile);
		type(register, R.id.password, password);
		type(register, R.id.yangz, code);
		return register;
	}

	@Test
	public void registerWithTheSmsCodeCreatesAUserThatCanLogIn() throws Exception {
		Register register = register("李四", MOBILE, PASSWORD, "");
		type(register, R.id.yangz, smsCode(register, MOBILE));
		click(register, R.id.tj);
		waitUntil(register::isFinishing);
		// Registering stores the new account's usercode locally, and the same password then logs
		// in.
		assertEquals(backend.user(MOBILE).optString("usercode"), BaseUtil.getUSerid(register));
		assertOpens(LocationActivity_.class, nextStarted(login(MOBILE, PASSWORD)));
		assertEquals("李四", BaseUtil.getUserName(register));
	}

	@Test
	public void registerRules() throws Exception {
		// The mobile is invalid and the code is guessed, so submitting before any code was sent is
		// rejected as a wrong code.
		Register register = register("李四", "12345", PASSWORD, "0");
		click(register, R.id.tj);
		assertEquals("no code asked for yet", "验证码输入错误！", toast());
		click(register, R.id.yzButton);
		assertTrue("no code for an invalid mobile", register.findViewById(R.id.yzButton).isEnabled());
		String code = smsCode(register, MOBILE);
		// Chooses a value that differs from the real code, so the mismatch is certain.
		type(register, R.id.yangz, code.equals("1") ? "2" : "1");
		click(register, R.id.tj);
		assertEquals("验证码输入错误！", toast());
		type(register, R.id.yangz, code);
		// Five characters are too short and nineteen too long. Both are rejected locally, and no
		// user is created.
		type(register, R.id.password, "12345");
		click(register, R.id.tj);
		assertEquals(string(R.string.noEnough), toast());
		type(register, R.id.password, "1234567890123456789");
		click(register, R.id.tj);
		assertEquals(string(R.string.noMore), toast());
		assertNull(backend.user(MOBILE));
		TestSupport.signIn(backend, register);
		Register again = register("王五", MOBILE, PASSWORD, "");
		// Once the mobile is registered, asking for a code again reports the name as taken.
		click(again, R.id.yzButton);
		waitUntil(() -> "该用户名已存在！".equals(toast()));
	}

	private PwdSettingActivity findPassword() {
		return open(PwdSettingActivity.class, new Intent().putExtra("type", 0));
	}

	@Test
	public void findPasswordSetsANewOneToLogInWith() throws Exception {
		TestSupport.signIn(backend, RuntimeEnvironment.getApplication());
		PwdSettingActivity find = findPassword();
		assertEquals("找回密码", TestSupport.text(find, R.id.text));
		type(find, R.id.yangz, smsCode(find, MOBILE));
		// Waits for the latest dialog from the code request to close before typing the new
		// password.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse("the screen stays for the code", find.isFinishing());
		type(find, R.id.password, "newsecret");
		click(find, R.id.tj);
		waitUntil(find::isFinishing);
		assertEquals("您的密码已经找回，请登录！", toast());
		// Recovery does not log the user in: no user id is saved, and the new password then works
		// at the login screen.
		assertEquals("", BaseUtil.getUSerid(find));
		assertOpens(LocationActivity_.class, nextStarted(login(MOBILE, "newsecret")));
	}

	@Test
	public void findPasswordRules() throws Exception {
		PwdSettingActivity find = findPassword();
		type(find, R.id.input_userid, MOBILE);
		type(find, R.id.yangz, "0");
		type(find, R.id.password, "newsecret");
		click(find, R.id.tj);
		assertEquals("no code asked for yet", string(R.string.pwdNoEqualHint), toast());
		click(find, R.id.yzButton);
		// An unregistered mobile gets the user-failure toast instead of a code.
		waitUntil(() -> string(R.string.userFail).equals(toast()));
		TestSupport.signIn(backend, find);
		String code = smsCode(find, MOBILE);
		// Appending a digit makes the code wrong while keeping it numeric.
		type(find, R.id.yangz, code + "0");
		type(find, R.id.password, "newsecret");
		click(find, R.id.tj);
		assertEquals(string(R.string.pwdNoEqualHint), toast());
		type(find, R.id.yangz, code);
		type(find, R.id.password, "short");
		click(find, R.id.tj);
		assertEquals(string(R.string.noEnough), toast());
		// None of the rejected attempts changed the stored password.
		assertEquals(PASSWORD, backend.user(MOBILE).optString("password"));
	}

	private UpdatePwdActivity changePassword(String old, String password) throws Exception {
		return changePassword(old, password, password);
	}

	/**
	 * Reaches the change-password screen through the settings entry relat_1 and opens the intent
	 * it started, so the test also covers that link.
	 */
	private UpdatePwdActivity changePassword(String old, String password, String confirm) throws Exception {
		InstallActivity settings = open(InstallActivity.class, null);
		click(settings, R.id.relat_1);
		UpdatePwdActivity change = open(UpdatePwdActivity.class, shadowOf(settings).getNextStartedActivity());
		type(change, R.id.editText1, old);
		type(change, R.id.editText2, password);
		type(change, R.id.editText3, confirm);
		click(change, R.id.linear2);
		return change;
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		TestSupport.signIn(backend, RuntimeEnvironment.getApplication());
		UpdatePwdActivity change = changePassword(PASSWORD, "newsecret");
		waitUntil(change::isFinishing);
		assertEquals("恭喜您，密码修改成功！", toast());
		assertOpens(LocationActivity_.class, nextStarted(login(MOBILE, "newsecret")));
	}

	@Test
	public void changePasswordRefusesAWrongOldOneOrConfirmation() throws Exception {
		TestSupport.signIn(backend, RuntimeEnvironment.getApplication());
		// A differing confirmation is rejected locally. A wrong old password is rejected by the
		// backend after a wait, and the screen stays open.
		changePassword(PASSWORD, "newsecret", "newsecret2");
		assertEquals(string(R.string.pwdNoEqualHint), toast());
		UpdatePwdActivity change = changePassword("wrong1", "newsecret");
		waitUntil(() -> string(R.string.passFail).equals(toast()));
		assertFalse(change.isFinishing());
		assertEquals(PASSWORD, backend.user(MOBILE).optString("password"));
	}

	@Test
	public void logOutClearsTheUserAndOpensLogin() throws Exception {
		TestSupport.signIn(backend, RuntimeEnvironment.getApplication());
		InstallActivity settings = open(InstallActivity.class, null);
		click(settings, R.id.relat_6);
		assertOpens(Login.class, shadowOf(settings).getNextStartedActivity());
		assertEquals("", BaseUtil.getUSerid(settings));
		assertFalse(BaseUtil.getLogin(settings));
		assertTrue(settings.isFinishing());
	}
}
