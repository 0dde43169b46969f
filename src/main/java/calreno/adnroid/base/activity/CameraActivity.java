package calreno.adnroid.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import calreno.android.base.utils.BaseAppUtils;

/**
 * Takes a picture with the system camera and saves its thumbnail as PNG to the "imgPath" extra;
 * the result carries the same "imgPath".
 */
public class CameraActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Not again when recreated while the camera is open.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = getIntent().getStringExtra("imgPath");
		if (resultCode == RESULT_OK && data != null && data.getExtras() != null
				&& data.getExtras().get("data") instanceof Bitmap
				&& BaseAppUtils.saveBitmapToPath((Bitmap) data.getExtras().get("data"), path)) {
			setResult(RESULT_OK, new Intent().putExtra("imgPath", path));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
