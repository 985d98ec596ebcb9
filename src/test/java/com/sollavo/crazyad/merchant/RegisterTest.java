/*
 * Walks a new courier through both steps of RegisterActivity: the step 1 fields, the city chosen
 * in ChooseCityActivity, the weight drop-down, prices, and two photos. It then logs in to confirm
 * the server stored the fields and both pictures byte for byte. Every outside app is played by
 * hand: the activity's request for a result is taken from its shadow, the answer is written or
 * built, and receiveResult hands it back. The camera and crop steps write the test JPEG to the
 * file named in the request's EXTRA_OUTPUT. The second test shows that with no SD card the crop
 * request carries no such file.
 */
package com.sollavo.crazyad.merchant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sl.project.midas.business.user.User;
import com.sl.project.midas.pages.home.HomeActivity;
import com.sl.project.midas.pages.login.RegisterActivity;
import com.sl.project.midas.pages.login.response.AppFirmLoginResponse;
import com.sollavo.crazyad.choosecity.ChooseCityActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** A courier registers through both steps of RegisterActivity, then logs in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Set at the start of each test, and read by the helpers type, text and crop.
	 */
	private RegisterActivity reg;

	@After
	public void tearDown() {
		// Only the first test logs in, so chat is dropped only when a login is still active.
		if (User.getInstince().isLoginState()) {
			Host.dropChat();
		}
		Host.logout();
	}

	@Test
	public void courierRegistersWithCityAndPhotosThenLogsIn() throws Exception {
		// With storage mounted, the camera and crop requests carry an EXTRA_OUTPUT file for the
		// picture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's SD card
		// These bytes are written for the camera, the gallery and both crops, and later compared
		// with what the server returns.
		byte[] picture = jpeg();
		// The timestamp makes each run's account new, so a repeated run does not hit an existing
		// account.
		String account = "reg" + System.currentTimeMillis();
		reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();

		// step 1; the city comes back from ChooseCityActivity
		type(R.id.account, account);
		type(R.id.pwd, "pw2468");
		type(R.id.id_code, "440305199001011234");
		type(R.id.name, "测试员");
		type(R.id.company, "申通快递");
		type(R.id.phone, "13900000001");
		reg.findViewById(R.id.city).performClick();
		IntentForResult cityRequest = shadowOf(reg).getNextStartedActivityForResult();
		ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class, cityRequest.intent).setup().get();
		ListView cities = (ListView) choose.findViewById(R.id.lv_city);
		// The label is read from the adapter before the click, so it can be compared with the text
		// shown after the result comes back.
		String city = (String) cities.getAdapter().getItem(1);
		cities.performItemClick(cities.getChildAt(1), 1, 1);
		shadowOf(reg).receiveResult(cityRequest.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals(city, text(R.id.city));

		// step 2: weight from its drop-down, prices, both photos, the protocol agreed
		reg.findViewById(R.id.send_verification_code_btn).performClick();
		assertEquals(View.VISIBLE, reg.findViewById(R.id.reg_info2_container).getVisibility());
		reg.findViewById(R.id.package_weight).performClick();
		// The weight drop-down is a popup window, so its list is reached through the application
		// shadow's latest popup.
		ListView weights = (ListView) shadowOf(reg.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.spiner_list);
		// Position 2 must match item 2 of package_weight_array, as the assertion below checks.
		weights.performItemClick(null, 2, 2);
		assertEquals(reg.getResources().getStringArray(R.array.package_weight_array)[2], text(R.id.package_weight));
		type(R.id.base_price, "11");
		type(R.id.extend_price, "3");
		type(R.id.intro, "罗湖区取件");

		reg.findViewById(R.id.btn_user_header_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
		IntentForResult camera = shadowOf(reg).getNextStartedActivityForResult();
		// Writing the file and then answering OK with null data stands in for the camera app.
		// RegisterActivity must then find the picture through the file it named.
		Files.write(output(camera.intent).toPath(), picture); // the camera app's part
		shadowOf(reg).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The camera result leads to a crop request, which crop answers.
		crop(picture);
		assertNotNull(((ImageView) reg.findViewById(R.id.iv_user_header)).getDrawable());

		reg.findViewById(R.id.btn_identification_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		// The gallery's chosen picture is a temporary file whose Uri comes back as the result
		// data.
		File chosen = File.createTempFile("gallery", ".jpg");
		chosen.deleteOnExit();
		Files.write(chosen.toPath(), picture);
		IntentForResult gallery = shadowOf(reg).getNextStartedActivityForResult();
		shadowOf(reg).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		crop(picture);
		assertNotNull(((ImageView) reg.findViewById(R.id.iv_id_pic)).getDrawable());

		// The protocol is agreed before register is pressed.
		reg.findViewById(R.id.agree).performClick();
		reg.findViewById(R.id.register_btn).performClick();
		// Registration finishing the activity and starting HomeActivity is what the next two
		// checks rely on.
		Host.waitFor("registration", reg::isFinishing);
		assertEquals(reg.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
		assertEquals(HomeActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

		// the server holds the new courier: logging in gives its fields and both pictures
		Host.login(account, "pw2468");
		AppFirmLoginResponse.UserLogin user = User.getInstince().getUserLogin();
		assertEquals("测试员", user.name);
		assertEquals(city, user.city);
		// Both downloaded pictures equal the test bytes, so the stored photos are the cropped
		// files unchanged.
		assertArrayEquals(picture, get(user.photoUrl));
		assertArrayEquals(picture, get(user.pictureUrl));
	}

	/** Without an SD card the crop app is asked for the picture alone, with no file to write it to. */
	@Test
	public void photoPickedWithoutSdCardIsCroppedWithoutAFile() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.btn_user_header_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		IntentForResult gallery = shadowOf(reg).getNextStartedActivityForResult();
		// A content Uri is returned rather than a file, since there is no storage to copy to.
		shadowOf(reg).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// With storage unmounted, the crop request is built without an EXTRA_OUTPUT Uri.
		assertNull(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
	}

	/** The crop app's part: writes the cropped picture where it is asked to and answers OK with extras. */
	private void crop(byte[] picture) throws Exception {
		// Must follow a camera or gallery result that led to a crop request. The request must
		// carry EXTRA_OUTPUT, since output() reads it.
		IntentForResult crop = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Files.write(output(crop.intent).toPath(), picture);
		shadowOf(reg).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", "cropped"));
	}

	private static File output(Intent intent) {
		// Expects the request to carry an EXTRA_OUTPUT Uri and takes that Uri's path as the file
		// to write.
		return new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	private void type(int id, String text) {
		((EditText) reg.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) reg.findViewById(id)).getText().toString();
	}

	private static byte[] jpeg() throws Exception {
		// A 24 by 24 RGB image encoded as JPEG. Only its bytes matter, since they are compared
		// whole.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	private static byte[] get(String url) throws Exception {
		// Reads the whole response body, so the comparison with the test bytes is exact.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
