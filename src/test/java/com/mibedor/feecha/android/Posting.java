/*
 * Acts as the signed-in user and then waits on the backend. feecha clicks the create box on
 * SplitActivity, builds the CreateFeechaInputActivity it started, fills in the text and passes it
 * to submit. submit taps Submit, hands the create screen's result back to SplitActivity, and waits
 * until the cached post is no longer transient. comment and fetch call the service initiators with
 * an Answer and wait on it. All of them need a signed-in user, such as one from SignedIn.
 */
package com.mibedor.feecha.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.mibedor.feecha.android.chat.CreateFeechaInputActivity;
import com.mibedor.feecha.android.comms.serviceinitiator.CommentServiceInitiator;
import com.mibedor.feecha.android.comms.serviceinitiator.FeechaServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.Comment;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;

/**
 * The signed-in user's feechas and comments: a feecha posted from the You drawer's create box on
 * the create screen, as a user posts one (the gallery answers with a photo); a comment sent and a
 * feecha read back with the app's own service initiators.
 */
public final class Posting {

	/** Posts from the main screen; gives the id the server gave the feecha. */
	public static long feecha(SplitActivity split, String text) throws Exception {
		// performClick runs the click listener directly. The create screen it starts is then
		// awaited for up to ten seconds.
		split.findViewById(R.id.youView_createFeecha).performClick();
		Intent input = Device.nextStartedActivity();
		CreateFeechaInputActivity create = Robolectric.buildActivity(CreateFeechaInputActivity.class, input).setup().get();
		((EditText) create.findViewById(R.id.createFeechaInput_textBox)).setText(text);
		return submit(split, input, create);
	}

	/** Submits the create screen that the main screen started with the intent, and waits for the server's id. */
	public static long submit(SplitActivity split, Intent input, Activity create) throws Exception {
		Device.tap(option(create, R.string.Option_submit));
		// Robolectric does not pass results between activities, so the create screen's result code
		// and intent go to the main screen by hand, under the same request intent.
		shadowOf(split).receiveResult(input, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		// Read right after the result arrives, before the server answers. Index 0 of the cached
		// MY_POSTS timeline is taken as the new post.
		final Feecha posted = SharedFeechaData.getInstance().getFeechaCache().getCachedChannelTimeline(UserChannel.MY_POSTS).getFeechas().get(0);
		// Waits until the cached post is no longer transient, and reads its id only then.
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return !posted.isTransient();
			}
		});
		return posted.getFeechaId();
	}

	/** Taps the option row with that text on the activity's screen. */
	public static View option(Activity activity, int text) {
		// Finds the view whose tag equals the option's string. Returns null when there is none,
		// and tapping null then throws.
		return activity.getWindow().getDecorView().findViewWithTag(activity.getString(text));
	}

	/** The gallery, started by the activity, answers with a JPEG photo taken at the point (lat, lng in whole minutes). */
	public static File pickPhoto(Activity activity, String latitude, String longitude) throws Exception {
		// The activity must already have started the gallery intent, for example after its photo
		// option was tapped.
		Intent gallery = Device.nextStartedActivity();
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366aa);
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(photo.getPath());
		// The values take EXIF's rational form, for example "51/1,30/1,0/1". The refs are fixed to
		// N and E, so only north-east points can be given.
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitude);
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitude);
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		// The GPS tags are written into the file before the result is delivered, so the activity
		// can read them.
		exif.saveAttributes();
		// The result carries a file: URI that points at the photo.
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		return photo;
	}

	public static void comment(long feechaId, String text) throws Exception {
		Answer reply = new Answer();
		new CommentServiceInitiator(RuntimeEnvironment.getApplication(), reply).createComment(
				new Comment(text, SharedFeechaData.getInstance().getCurrentProfile(), feechaId, 0), "Orchard", new HashMap<String, String>());
		// Waits for the server's answer. A failure is not raised; it is only left in reply.
		reply.await();
	}

	/** The feecha as the server now hands it to the signed-in user; null once it is deleted. */
	public static Feecha fetch(long feechaId) throws Exception {
		Map<String, String> context = new HashMap<String, String>();
		// Passed as the context so the answer's data comes back as a Feecha, which the cast below
		// relies on.
		context.put("RESPONSE_CLASS", Feecha.class.getName());
		Answer reply = new Answer();
		new FeechaServiceInitiator(RuntimeEnvironment.getApplication(), reply).getFeecha(feechaId, context, false);
		// Any failure returns null, not only a deleted feecha.
		return reply.await().failure == null ? (Feecha) reply.envelope.getData() : null;
	}
}
