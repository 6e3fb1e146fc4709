/*
 * Drives the account-binding page, reached from the settings tab, through a full unbind-then-bind
 * cycle for mail and for phone, and through its refusals. Each result is checked three ways: the
 * page's button text and toasts, the member record on the backend through SettingsTest.member, and
 * the phone's stored current user. A change that updates only one of these fails the test. The
 * confirmation code is read back from the backend's binding records.
 */
package com.prilaria.zkungfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.setting.AccountBindingActivity;

import standin.Backend;

/**
 * Mail and phone binding (AccountBindingActivity, from the settings tab): cancel (cmd 3), ask for
 * a code (cmd 1), confirm it (mail cmd 6, phone cmd 5); a wrong code, a malformed mail or phone
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	private static AccountBindingActivity binding() throws Exception {
		// memberTabs, settings and tap come from SettingsTest. The row tap starts a separate
		// activity, which next then builds.
		SettingsTest.tap(SettingsTest.settings(SettingsTest.memberTabs()), R.string.user_setting_account_binding);
		Activity page = AppDriver.next(5000);
		assertNotNull(page);
		// The page's text is printed for the test log; no assertion reads it.
		System.out.print(AppDriver.screen(page));
		return (AccountBindingActivity) page;
	}

	/** The bind / cancel button in the row of this text box (the page renumbers its ids). */
	private static Button buttonBeside(Activity page, int edit) {
		View box = page.findViewById(edit);
		ViewGroup row = (ViewGroup) box.getParent();
		// This relies on the button being the view right after the text box in the same parent, so
		// a layout change there breaks every test in this class.
		return (Button) row.getChildAt(row.indexOfChild(box) + 1);
	}

	private static String text(Activity page, int edit) {
		return ((EditText) page.findViewById(edit)).getText().toString();
	}

	private static void type(Activity page, int edit, String text) {
		((EditText) page.findViewById(edit)).setText(text);
	}

	/** The code the stand-in sent to the mail box or phone. */
	private static String code(String field) throws Exception {
		// Looks up the code for uid 1, test1's account, under the field name the page uses (mail
		// or mobile). Null means no code request reached the server.
		Map<String, String> b = Backend.start().store.find("binding", "uid", "1", "field", field);
		return b == null ? null : b.get("code");
	}

	@Test
	public void aMailIsUnboundThenANewOneBoundWithItsCode() throws Exception {
		AccountBindingActivity page = binding();
		Button mail = buttonBeside(page, R.id.account_binding_mail_text);
		assertEquals("test1@example.com", text(page, R.id.account_binding_mail_text));
		// A bound mail shows the cancel action on its button; the same button switches to bind
		// once the mail is cancelled.
		assertEquals(page.getString(R.string.user_binding_action_cancel_binding), mail.getText().toString());

		// This first click cancels the binding. The wait polls the stored current user, which
		// changes only after the server replies.
		mail.performClick();
		assertTrue(AppDriver.waitFor(() -> "".equals(AppDriver.currentUser().getCurrentUser().getMail()), 10000));
		assertEquals("", SettingsTest.member().get("mail"));
		assertEquals(page.getString(R.string.user_binding_action_binding), mail.getText().toString());

		// With a new address in the box, the same button now asks for a code.
		type(page, R.id.account_binding_mail_text, "new.mail@example.com");
		mail.performClick();
		assertTrue(AppDriver.toastShown(page.getString(R.string.confrim_num_from_mail)));
		// The bar for entering the code appears only after the code request succeeds.
		assertEquals(View.VISIBLE, page.findViewById(R.id.confirmbar).getVisibility());
		type(page, R.id.account_binding_mail_confirm_text, code("mail"));
		page.findViewById(R.id.account_binding_mail_button_finally).performClick();
		assertTrue(AppDriver.toastShown(page.getString(R.string.user_binding_message_confirm_binding)));
		// Confirming updates both the server record and the phone's stored user, and the button
		// goes back to cancel.
		assertEquals("new.mail@example.com", SettingsTest.member().get("mail"));
		assertEquals("new.mail@example.com", AppDriver.currentUser().getCurrentUser().getMail());
		assertEquals(page.getString(R.string.user_binding_action_cancel_binding), mail.getText().toString());
	}

	@Test
	public void aPhoneIsUnboundThenANewOneBoundWithItsCode() throws Exception {
		AccountBindingActivity page = binding();
		Button mobile = buttonBeside(page, R.id.account_binding_mobile_text);
		assertEquals("13800000001", text(page, R.id.account_binding_mobile_text));

		// The same cycle with the mobile box, which has its own confirm bar and finish button.
		mobile.performClick();
		assertTrue(AppDriver.waitFor(() -> "".equals(AppDriver.currentUser().getCurrentUser().getMobile()), 10000));
		assertEquals("", SettingsTest.member().get("mobile"));

		type(page, R.id.account_binding_mobile_text, "13912345678");
		mobile.performClick();
		assertTrue(AppDriver.toastShown(page.getString(R.string.confrim_num_from_phone)));
		assertEquals(View.VISIBLE, page.findViewById(R.id.phone_confirmbar).getVisibility());
		type(page, R.id.account_binding_phone_confirm_text, code("mobile"));
		page.findViewById(R.id.account_binding_phone_button_finally).performClick();
		assertTrue(AppDriver.toastShown(page.getString(R.string.user_binding_message_confirm_binding)));
		assertEquals("13912345678", SettingsTest.member().get("mobile"));
		assertEquals("13912345678", AppDriver.currentUser().getCurrentUser().getMobile());
		assertEquals(page.getString(R.string.user_binding_action_cancel_binding), mobile.getText().toString());
	}

	@Test
	public void aWrongCodeIsRefused() throws Exception {
		AccountBindingActivity page = binding();
		Button mail = buttonBeside(page, R.id.account_binding_mail_text);
		mail.performClick();
		assertTrue(AppDriver.waitFor(() -> "".equals(AppDriver.currentUser().getCurrentUser().getMail()), 10000));
		type(page, R.id.account_binding_mail_text, "new.mail@example.com");
		mail.performClick();
		assertTrue(AppDriver.toastShown(page.getString(R.string.confrim_num_from_mail)));

		// Picks a code that can't equal the one sent, so the test never passes by luck: if 000000
		// was sent, 000001 is typed.
		String wrong = code("mail").equals("000000") ? "000001" : "000000";
		type(page, R.id.account_binding_mail_confirm_text, wrong);
		page.findViewById(R.id.account_binding_mail_button_finally).performClick();
		assertTrue(AppDriver.toastShown(page.getString(R.string.confrim_num_error_tips)));
		// The page clears the code box after a refusal, and neither the server nor the phone takes
		// the new mail.
		assertEquals("", text(page, R.id.account_binding_mail_confirm_text));
		assertEquals("", SettingsTest.member().get("mail"));
		assertEquals("", AppDriver.currentUser().getCurrentUser().getMail());
	}

	@Test
	public void aMalformedMailOrPhoneIsRefused() throws Exception {
		AccountBindingActivity page = binding();
		Button mail = buttonBeside(page, R.id.account_binding_mail_text);
		Button mobile = buttonBeside(page, R.id.account_binding_mobile_text);
		// Both bindings are cancelled first, so both buttons offer bind, which is the action that
		// checks the input.
		mail.performClick();
		mobile.performClick();
		assertTrue(AppDriver.waitFor(() -> "".equals(AppDriver.currentUser().getCurrentUser().getMail())
				&& "".equals(AppDriver.currentUser().getCurrentUser().getMobile()), 10000));

		// An address with nothing after the @, and below a ten-digit number starting with 2; the
		// page refuses each with its own toast.
		type(page, R.id.account_binding_mail_text, "new.mail@");
		mail.performClick();
		assertTrue(AppDriver.toastShown(page.getString(R.string.user_binding_message_input_mail)));
		type(page, R.id.account_binding_mobile_text, "2391234567");
		mobile.performClick();
		assertTrue(AppDriver.toastShown(page.getString(R.string.user_binding_message_input_mobile)));
		assertFalse(page.findViewById(R.id.confirmbar).isShown());
		assertFalse(page.findViewById(R.id.phone_confirmbar).isShown());
		// No code was requested for either, so the backend holds no binding record for them.
		assertNull(code("mail"));
		assertNull(code("mobile"));
	}
}
