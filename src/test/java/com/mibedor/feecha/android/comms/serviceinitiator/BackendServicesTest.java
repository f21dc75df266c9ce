package com.mibedor.feecha.android.comms.serviceinitiator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mibedor.feecha.android.Answer;
import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.account.LoginManager;
import com.mibedor.feecha.android.comms.HttpRequestor;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.data.FeechaMediaType;
import com.mibedor.feecha.android.data.GoogleGeocodeResponse;
import com.mibedor.feecha.android.data.LatLonPoint;
import com.mibedor.feecha.android.data.clientserver.Comment;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.data.clientserver.FeechaAddress;
import com.mibedor.feecha.android.data.clientserver.FeechaSearchResult;
import com.mibedor.feecha.android.data.clientserver.LocationFeedsRequest;
import com.mibedor.feecha.android.data.clientserver.LoginResponse;
import com.mibedor.feecha.android.data.clientserver.NewUserSignUp;
import com.mibedor.feecha.android.data.clientserver.Profile;
import com.mibedor.feecha.android.data.clientserver.StatusCode;
import com.mibedor.feecha.android.data.clientserver.StatusResponse;
import com.mibedor.feecha.android.data.clientserver.UserLocationFeed;
import com.mibedor.feecha.android.prefs.KeyChain;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.JSON;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's own service initiators against the backend stand-in, one job area each: feechas,
 * comments, location feeds, feed search and the map's reverse geocode.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendServicesTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	/** The answer a request gets, as the initiator hands it to its caller. */

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Map<String, String> expecting(Class<?> type, boolean list) {
		Map<String, String> context = new HashMap<String, String>();
		context.put(HttpSimpleCallbackHandler.RESPONSE_CLASS, type.getName());
		if (list) {
			context.put(HttpSimpleCallbackHandler.RESPONSE_TYPE_LIST, "");
		}
		return context;
	}

	/** Signs a new user up, and in as SignUpActivity does on success. */
	private static Profile signUp(String username) throws Exception {
		Profile profile = new Profile();
		profile.setUsername(username);
		profile.setPassword("pw");
		profile.setEmailAddress(username + "@mail.example");
		NewUserSignUp signUp = new NewUserSignUp();
		signUp.setProfile(profile);
		Answer answer = new Answer();
		new AccountServiceInitiator(app(), answer).signUp(signUp, expecting(LoginResponse.class, false));
		answer.await();
		KeyChain.getInstance().saveUsername(username);
		KeyChain.getInstance().savePassword("pw");
		LoginManager.doLoginSuccessAction(answer.body, null, null, true, answer.envelope);
		assertTrue(SharedFeechaData.getInstance().isUserLoggedIn());
		return SharedFeechaData.getInstance().getCurrentProfile();
	}

	/** Posts a text feecha at a point in the city, as SplitActivity builds it; returns its id. */
	private static long post(Profile owner, String description) throws Exception {
		Feecha feecha = new Feecha();
		feecha.setOwnerProfile(owner);
		feecha.setDescription(description);
		feecha.setTags(Arrays.asList(description.substring(description.indexOf('#') + 1)));
		feecha.setMediaType(FeechaMediaType.none);
		feecha.setLocation(new LatLonPoint(1.3, 103.85));
		Answer created = new Answer();
		new FeechaServiceInitiator(app(), created).createFeecha(feecha, null, null, new HashMap<String, String>());
		return JSON.DeserializeObjectResponse(created.await().body, Long.class).getData();
	}

	private static Answer read(long feechaId) throws Exception {
		Answer read = new Answer();
		new FeechaServiceInitiator(app(), read).getFeecha(feechaId, expecting(Feecha.class, false), true);
		return read.await();
	}

	@Test
	public void feechasArePostedWithAndWithoutPictureReadAndDeleted() throws Exception {
		Profile me = signUp("poster");
		long textId = post(me, "Laksa at the corner #food");
		Feecha text = (Feecha) read(textId).envelope.getData();
		assertEquals("Laksa at the corner #food", text.getDescription());
		assertEquals("poster", text.getOwnerProfile().getUsername());

		byte[] picture = new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
		Feecha withPicture = new Feecha();
		withPicture.setOwnerProfile(me);
		withPicture.setDescription("Sunset");
		withPicture.setMediaType(FeechaMediaType.image);
		withPicture.setLocation(new LatLonPoint(1.29, 103.86));
		Answer created = new Answer();
		new FeechaServiceInitiator(app(), created).createFeecha(withPicture, me.getUserId() + "_sunset.jpg", picture,
				new HashMap<String, String>());
		assertNull(created.await().failure);
		// the queue leaves the feecha holding the uploaded picture's URL, which the cards load
		InputStream image = new BaseImageDownloader(app()).getStream(withPicture.getMedia().getLargeMedia(), null);
		ByteArrayOutputStream loaded = new ByteArrayOutputStream();
		for (int b = image.read(); b >= 0; b = image.read()) {
			loaded.write(b);
		}
		assertArrayEquals(picture, loaded.toByteArray());

		Answer deleted = new Answer();
		new FeechaServiceInitiator(app(), deleted).deleteFeecha(textId, new HashMap<String, String>());
		assertNull(deleted.await().failure);
		Answer gone = read(textId);
		assertEquals(HttpResponseState.CLIENT_ERROR, gone.failure);
		assertEquals(StatusCode.FEECHA_NOT_FOUND, JSON.DeserializeAsObject(gone.body, StatusResponse.class).getStatus().getStatusCode());
	}

	@Test
	public void commentsComeBackNewestPageFirst() throws Exception {
		Profile me = signUp("commenter");
		long feechaId = post(me, "Who has tried the new place? #food");
		for (int i = 1; i <= 3; i++) {
			Answer made = new Answer();
			new CommentServiceInitiator(app(), made).createComment(new Comment("comment " + i, me, feechaId, 1000L + i),
					"Singapore____food", expecting(Comment.class, false));
			Comment comment = (Comment) made.await().envelope.getData();
			assertTrue(comment.getCommentId() > 0);
			assertEquals(1000L + i, comment.getCreationTime());
		}

		Answer first = new Answer();
		new CommentServiceInitiator(app(), first).getComments(feechaId, 2, null, expecting(Comment.class, true));
		assertEquals(Arrays.asList("comment 2", "comment 3"), texts((List<Comment>) first.await().envelope.getData()));
		Answer rest = new Answer();
		new CommentServiceInitiator(app(), rest).getComments(feechaId, 2, first.envelope.getPaging().getCursor(),
				expecting(Comment.class, true));
		assertEquals(Arrays.asList("comment 1"), texts((List<Comment>) rest.await().envelope.getData()));
		assertNull(rest.envelope.getPaging().getCursor());
	}

	private static List<String> texts(List<Comment> comments) {
		List<String> texts = new ArrayList<String>();
		for (Comment comment : comments) {
			texts.add(comment.getComment());
		}
		return texts;
	}

	@Test
	public void locationFeedsCountWhatIsUnreadAndNearbyCoversThePoint() throws Exception {
		Profile me = signUp("neighbour");
		post(me, "Lost cat near the market #pets");
		long seen = System.currentTimeMillis();
		Thread.sleep(5);
		post(me, "Found the cat #pets");
		post(me, "Open studio tonight #arts");

		LocationFeedsRequest request = new LocationFeedsRequest();
		Map<String, Set<String>> feeds = new HashMap<String, Set<String>>();
		feeds.put("Singapore", new HashSet<String>(Arrays.asList("pets", "arts")));
		request.setLocationFeeds(feeds);
		Map<String, Map<String, Long>> read = new HashMap<String, Map<String, Long>>();
		read.put("Singapore", Collections.singletonMap("pets", seen));
		request.setLastUnreadTimestamps(read);
		Answer answer = new Answer();
		new ChannelServiceInitiator(app(), answer).addUserChannelFeedsAnon(request, expecting(UserLocationFeed.class, true));
		UserLocationFeed city = ((List<UserLocationFeed>) answer.await().envelope.getData()).get(0);
		assertEquals("Singapore", city.getLocationName());
		assertEquals(Integer.valueOf(1), city.getInterestUnreadCounts().get("pets"));
		assertEquals(Integer.valueOf(1), city.getInterestUnreadCounts().get("arts"));

		LocationFeedsRequest nearbyRequest = new LocationFeedsRequest();
		nearbyRequest.setNearbyInterests(new HashSet<String>(Arrays.asList("pets")));
		Answer nearby = new Answer();
		new ChannelServiceInitiator(app(), nearby).getNearbyChannelFeedAnon(new LatLonPoint(1.301, 103.851), nearbyRequest,
				expecting(UserLocationFeed.class, false));
		UserLocationFeed around = (UserLocationFeed) nearby.await().envelope.getData();
		assertTrue(around.getChannelBounds().isPointInBox(new LatLonPoint(1.301, 103.851)));
		assertEquals(Integer.valueOf(2), around.getInterestUnreadCounts().get("pets"));
	}

	@Test
	public void channelSearchPagesNewestFirst() throws Exception {
		Profile me = signUp("critic");
		long oldest = post(me, "Matinee review #movies");
		long middle = post(me, "Late show review #movies");
		long newest = post(me, "Premiere review #movies");

		Answer first = new Answer();
		new FeechaSearchServiceInitiator(app(), first).getFeechasFromChannel("Singapore", new ArrayList<String>(Arrays.asList("movies")),
				2, null, true, false, expecting(FeechaSearchResult.class, false));
		assertEquals(Arrays.asList(newest, middle), ids((FeechaSearchResult) first.await().envelope.getData()));
		Answer rest = new Answer();
		new FeechaSearchServiceInitiator(app(), rest).getFeechasFromChannel("Singapore", new ArrayList<String>(Arrays.asList("movies")),
				2, first.envelope.getPaging().getCursor(), false, false, expecting(FeechaSearchResult.class, false));
		assertEquals(Arrays.asList(oldest), ids((FeechaSearchResult) rest.await().envelope.getData()));
		assertNull(rest.envelope.getPaging().getCursor());
	}

	private static List<Long> ids(FeechaSearchResult result) {
		List<Long> ids = new ArrayList<Long>();
		for (Feecha feecha : result.getMainFeechaList()) {
			ids.add(feecha.getFeechaId());
		}
		return ids;
	}

	@Test
	public void reverseGeocodeNamesTheCityOfAPoint() throws Exception {
		LatLonPoint point = new LatLonPoint(1.3, 103.85);
		String raw = HttpRequestor.getResponseAsString(
				new GoogleServiceInitiator(app(), null).getReverseGeocodeSync(point, Locale.US, null));
		FeechaAddress address = new FeechaAddress(JSON.DeserializeAsObject(raw, GoogleGeocodeResponse.class).getResults(), point);
		assertEquals("Singapore", address.getCity());
		assertEquals("Singapore", address.getCountry());
	}
}
