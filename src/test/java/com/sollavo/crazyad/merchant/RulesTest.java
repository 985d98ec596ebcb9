/*
 * Checks the rules that every screen's networking shares, with no server involved. A request
 * flattens its fields into a string map, SerializeUtils.fromJson gives null for text that is not
 * whole JSON, and parseResponseString sorts a reply into data, a server refusal, or a client
 * failure recorded in the passed ResponseFailPackage.
 */
package com.sollavo.crazyad.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sl.project.midas.business.models.ResponseBase;
import com.sl.project.midas.business.models.ResponseFailPackage;
import com.sl.project.midas.pages.account.request.WithdrawApplyRequest;
import com.sl.project.midas.pages.login.LoginActivity;
import com.sl.project.midas.pages.login.response.AppFirmLoginResponse;
import com.sl.project.midas.utils.SerializeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The rules the requests and answers of every screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void requestParamsAndBadJson() {
		WithdrawApplyRequest request = new WithdrawApplyRequest();
		request.uid = "10001";
		request.money = "20.5";
		request.type = 1;
		Map<String, String> params = request.getMapParams();

		// Map.of equality ignores order, and the int type field comes out as the text "1".
		assertEquals(Map.of("uid", "10001", "money", "20.5", "type", "1"), params);
		assertNull(SerializeUtils.fromJson("{\"result\":{\"resultCode\":", ResponseBase.class));
		assertNull(SerializeUtils.fromJson("<html>502</html>", ResponseBase.class));
	}

	@Test
	public void parseResponseStringBranches() {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ResponseFailPackage fail = new ResponseFailPackage();
		AppFirmLoginResponse ok = screen.parseResponseString(
				"{\"result\":{\"resultCode\":\"\",\"message\":\"\"},\"data\":{\"id\":\"7\",\"balance\":3.5}}",
				AppFirmLoginResponse.class, fail);
		assertEquals("7", ok.data.id);
		assertEquals(3.5, ok.data.balance, 0);
		// An empty resultCode with a data object counts as success, so no failure is recorded.
		assertNull(fail.Fail);

		// A non-empty resultCode is a refusal: the server's message is toasted, null is returned
		// and no client failure is recorded.
		assertNull(screen.parseResponseString("{\"result\":{\"resultCode\":\"2\",\"message\":\"快递员不存在\"},\"data\":\"\"}",
				AppFirmLoginResponse.class, fail));
		assertEquals("快递员不存在", ShadowToast.getTextOfLatestToast());
		assertNull(fail.Fail);

		// With no data key, the failure is client code 1001 with the no-data text.
		assertNull(screen.parseResponseString("{\"result\":{\"resultCode\":\"\",\"message\":\"\"}}", AppFirmLoginResponse.class, fail));
		assertEquals("1001", fail.Fail.ClientResponseFailCode);
		assertEquals(screen.getString(R.string.server_no_data_note), fail.Fail.ClientResponseFailMsg);

		// A fresh package, so the 0001 read below can only come from this call.
		fail = new ResponseFailPackage();
		assertNull(screen.parseResponseString("{\"result\":{\"resultCode\":\"\",\"message\":\"\"},\"data\":\"\"}",
				AppFirmLoginResponse.class, fail));
		assertEquals("0001", fail.Fail.ClientResponseFailCode);

		// Text that is not JSON only toasts the parse-failure string, and a null package is
		// accepted here.
		assertNull(screen.parseResponseString("<html>502 Bad Gateway</html>", AppFirmLoginResponse.class, null));
		assertEquals(screen.getString(R.string.parse_fail), ShadowToast.getTextOfLatestToast());
	}
}
