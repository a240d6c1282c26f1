/*
 * Exercises the app's dynamics (moments) feed from end to end under Robolectric, with two friend
 * accounts built before every test. One account acts, either through the real screens or through
 * direct HTTP calls, and the test then checks feed rows, detail screens or server entities as the
 * other account. Most tests reach the feed through dynamics(), which walks login to the menu's
 * dynamics tab. The row helpers then read that page's ListView adapter past its header views.
 * Child screens are never really launched: started() builds each one from the intent its shadow
 * recorded, and results are handed back with receiveResult. Asynchronous replies are awaited by
 * polling conditions through AppTestSupport.waitFor with 20000 as the limit.
 */
package com.dratetix.gaixuntong.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratetix.gaixuntong.im.AppTestSupport.Account;
import com.dratetix.gaixuntong.im.bean.PageMap;
import com.dratetix.gaixuntong.im.ui.DynamicMessage;
import com.dratetix.gaixuntong.im.ui.MenuActivity;
import com.dratetix.gaixuntong.im.ui.WelcomeSelectActivity;
import com.dratetix.gaixuntong.im.ui.activity.DynamicItem;
import com.dratetix.gaixuntong.im.ui.activity.InitData;
import com.dratetix.gaixuntong.im.ui.activity.PutNewDynamic;
import com.dratetix.gaixuntong.im.ui.activity.RecommendBg;
import com.dratetix.gaixuntong.im.ui.activity.UserHomePage;
import com.dratetix.gaixuntong.im.ui.fragments.MainFragmentDynamic;
import com.dratetix.gaixuntong.im.ui.yun.PhotosViewPagerActivity;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.util.SystemUtil;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import photo.util.Bimp;
import photo.util.ImageItem;

/** The dynamics (moments) jobs, from login on, against the stubs (stubs/start must have run). */
@RunWith(RobolectricTestRunner.class)
public class DynamicJobsTest {

	/** Lets the app's requests that the test started finish (see AppTestSupport.settle). */
	@After
	public void settle() throws Exception {
		AppTestSupport.settle();
	}

	/**
	 * The poster and the reader, rebuilt by twoFriends before every test, so no test depends on
	 * posts or friendships left by another.
	 */
	private Account a, b;

	/**
	 * Registers both accounts with the same password and befriends them. It also empties the
	 * static Bimp.tempSelectBitmap, which pick() fills and the posting screen reads; otherwise
	 * picks from an earlier test would ride along into the next post.
	 */
	@Before
	public void twoFriends() throws Exception {
		a = AppTestSupport.register("poster", "pw123456");
		b = AppTestSupport.register("reader", "pw123456");
		AppTestSupport.befriend(a, b);
		Bimp.tempSelectBitmap.clear();
	}

	/** Logs in and opens the menu's dynamics page; returns it once its first page has come. */
	private MainFragmentDynamic dynamics(Account who) throws Exception {
		// Sets up the welcome screen first, so the login below runs after the app's entry activity
		// has been created.
		Robolectric.buildActivity(WelcomeSelectActivity.class).setup();
		Intent next = AppTestSupport.logIn(who);
		// When logIn's intent targets something other than MenuActivity, that intent starts
		// InitData. The test then waits for InitData to start its next activity and uses that
		// intent to build the menu.
		if (!next.getComponent().getClassName().equals(MenuActivity.class.getName())) {
			final Activity init = Robolectric.buildActivity(InitData.class, next).setup().get();
			// A one-element array lets the anonymous Callable hand the captured intent out, since
			// it may only capture final locals.
			final Intent[] menuIntent = new Intent[1];
			AppTestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					menuIntent[0] = shadowOf(init).getNextStartedActivity();
					return menuIntent[0] != null;
				}
			}, 20000);
			next = menuIntent[0];
		}
		AppTestSupport.bindGXTService();
		FragmentActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
		// The menu's first fragment hosts the tabs. The dynamics page is looked up by the tag
		// "dynamic" in that fragment's child manager, and clicking its tab makes it load.
		Fragment main = menu.getSupportFragmentManager().getFragments().get(0);
		final MainFragmentDynamic page = (MainFragmentDynamic) main.getChildFragmentManager().findFragmentByTag("dynamic");
		main.getView().findViewById(R.id.main_fragment_tab_dynamic).performClick();
		// The first page counts as arrived once the page's request progress bar is no longer
		// visible.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.getView().findViewById(R.id.request_pb).getVisibility() != View.VISIBLE;
			}
		}, 20000);
		return page;
	}

	/**
	 * Index i counts data rows only: header views are skipped, so i = 0 is the first item below
	 * the header.
	 */
	private static PageMap row(MainFragmentDynamic page, int i) {
		ListView list = (ListView) page.getView().findViewById(R.id.dy_listview);
		return (PageMap) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
	}

	/**
	 * Excludes headers and footers; for example, an adapter count of 10 with one header and one
	 * footer gives 8 rows.
	 */
	private static int rows(MainFragmentDynamic page) {
		ListView list = (ListView) page.getView().findViewById(R.id.dy_listview);
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Writes a test picture and leaves it in Bimp.tempSelectBitmap, as the album replacement leaves a pick. */
	private static void pick(String name) throws Exception {
		// The picture is a blank 8x8 PNG in the cache directory, named after the argument, and the
		// item is marked selected before being added to the shared pick list.
		ImageItem item = new ImageItem();
		item.setImagePath(image(new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png"), 8, 8).getPath());
		item.setSelected(true);
		Bimp.tempSelectBitmap.add(item);
	}

	/**
	 * Writes a blank ARGB_8888 bitmap of the given size as PNG at quality 100. Try-with-resources
	 * closes the stream before the path is used. Returning the same file lets calls nest, and the
	 * size lets tests check which picture was shown (24 wide versus 40).
	 */
	private static File image(File f, int width, int height) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Opens PutNewDynamic from the page's "+" and returns it. */
	private static Activity putNew(MainFragmentDynamic page) {
		// Taps the title bar's right button, asserts that the recorded intent targets
		// PutNewDynamic, and builds the screen from that intent.
		page.getView().findViewById(R.id.titlebar_right_bt).performClick();
		Intent in = shadowOf(page.getActivity()).getNextStartedActivity();
		assertEquals(PutNewDynamic.class.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(PutNewDynamic.class, in).setup().get();
	}

	/** Posts text (and the picks) from PutNewDynamic as a user does; returns once it has closed. */
	private static Activity post(MainFragmentDynamic page, String text) throws Exception {
		return post(putNew(page), text);
	}

	/**
	 * The wait ends either when the screen finishes or when any toast shows. Callers tell a
	 * successful post from a refusal by checking isFinishing on the returned activity.
	 */
	private static Activity post(final Activity put, String text) throws Exception {
		((EditText) put.findViewById(R.id.putnewdynamic_edt)).setText(text);
		put.findViewById(R.id.putnewdynamic_put).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return put.isFinishing() || ShadowToast.getLatestToast() != null;
			}
		}, 20000);
		return put;
	}

	/** A's post made over HTTP before anyone logs in on the screens; returns its id. */
	private static String postOverHttp(Account who, String text) throws Exception {
		// Saves a type "1" dynamic with the account's token and user id. The reply must carry
		// result "1", and the whole reply is the assert message; the new dynamic's id is read from
		// entity.id.
		JsonObject r = AppTestSupport.post("dyInfo/jsonSaveP", "token", AppTestSupport.token(who), "tokenUserId", who.userId,
				"content", text, "type", "1");
		assertEquals(r.toString(), "1", r.get("result").getAsString());
		return r.getAsJsonObject("entity").get("id").getAsString();
	}

	/**
	 * Returns the "map" object the server gives for one dynamic; the tests read its "p" array for
	 * praises and its "c" array for comments.
	 */
	private static JsonObject entity(Account who, String id) throws Exception {
		return AppTestSupport.post("dyInfo/jsonEntityAllP", "token", AppTestSupport.token(who), "tokenUserId", who.userId,
				"info_id", id).getAsJsonObject("map");
	}

	/** The list row i, bound as the list shows it. */
	private static View rowView(MainFragmentDynamic page, int i) {
		// Binds a fresh view with a null convertView, so its listeners and visibilities reflect
		// the row's current data. Here i = -1 yields the last header view, which the background
		// tests tap to open the picture dialog.
		ListView list = (ListView) page.getView().findViewById(R.id.dy_listview);
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/**
	 * Asserts that the input bar is visible first, so a preceding tap that failed to open it shows
	 * up here rather than as a timeout.
	 */
	private static void send(View bottom, String text) {
		assertEquals(View.VISIBLE, bottom.getVisibility());
		((EditText) bottom.findViewById(R.id.dy_bottom_edt)).setText(text);
		bottom.findViewById(R.id.dy_bottom_send_btn).performClick();
	}

	/**
	 * Takes the next intent the shadow recorded, which consumes it. It asserts the target class,
	 * then builds and sets up that activity from the intent.
	 */
	private static Activity started(Activity from, Class<? extends Activity> type) {
		Intent in = shadowOf(from).getNextStartedActivity();
		assertNotNull(in);
		assertEquals(type.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(type, in).setup().get();
	}

	@Test
	public void friendSeesAPostWithTwoPhotos() throws Exception {
		pick("one");
		pick("two");
		assertTrue(post(dynamics(a), "hello friends").isFinishing());

		MainFragmentDynamic other = dynamics(b);
		assertEquals(1, rows(other));
		assertEquals("hello friends", row(other, 0).getDyInfo().getContent());
		assertEquals(2, row(other, 0).getmPhotos().size());
		String url = HeadUtil.getHeadUrl(row(other, 0).getmPhotos().get(0).getThumPath());
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}

	@Test
	public void emptyAndEmojiPostsAreRefused() throws Exception {
		MainFragmentDynamic page = dynamics(a);
		Activity empty = putNew(page);
		empty.findViewById(R.id.putnewdynamic_put).performClick();
		// Idling the main looper runs any work the click posted before the screen is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!empty.isFinishing());
		Activity emoji = post(page, "hi \uD83D\uDE00");
		assertTrue(!emoji.isFinishing());
		assertEquals("不支持表情符号", ShadowToast.getTextOfLatestToast());
		page.onRefresh();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows(dynamics(b)));
	}

	@Test
	public void praiseAndCommentReachTheOwnersNotifications() throws Exception {
		postOverHttp(a, "like me");
		final MainFragmentDynamic page = dynamics(b);
		rowView(page, 0).findViewById(R.id.dy_heart_iv).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(page, 0).getmPraises().size() == 1;
			}
		}, 20000);
		// The comment icon opens the page's bottom input bar, which send() then fills.
		rowView(page, 0).findViewById(R.id.dy_comment_iv).performClick();
		send(page.getView().findViewById(R.id.dy_bottom_input), "nice");
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(page, 0).getmComments().size() == 1;
			}
		}, 20000);

		MainFragmentDynamic mine = dynamics(a);
		assertEquals(1, row(mine, 0).getmPraises().size());
		assertEquals("nice", row(mine, 0).getmComments().get(0).getContent());
		mine.getView().findViewById(R.id.dy_header_name).performClick();
		Activity home = started(mine.getActivity(), UserHomePage.class);
		home.findViewById(R.id.userhomepage_message).performClick();
		Activity messages = started(home, DynamicMessage.class);
		final ListView list = (ListView) messages.findViewById(R.id.dymessage_listview);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Footers are left out of the count, so 2 means one entry for the praise and one
				// for the comment.
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 2;
			}
		}, 20000);
		// A tap on the "load more" footer opens no item.
		int footer = list.getCount() - 1;
		// The footer is the list's last position; the item id passed is 0.
		list.performItemClick(list.getAdapter().getView(footer, null, list), footer, 0);
		assertEquals(null, shadowOf(messages).getNextStartedActivity());
	}

	@Test
	public void unpraiseTakesThePraiseBack() throws Exception {
		String id = postOverHttp(a, "like me twice");
		final MainFragmentDynamic page = dynamics(b);
		rowView(page, 0).findViewById(R.id.dy_heart_iv).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(page, 0).isPraise();
			}
		}, 20000);
		rowView(page, 0).findViewById(R.id.dy_heart_iv).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !row(page, 0).isPraise() && row(page, 0).getmPraises().isEmpty();
			}
		}, 20000);
		assertEquals(0, entity(a, id).getAsJsonArray("p").size());
	}

	@Test
	public void replyFromDynamicItemUpdatesTheList() throws Exception {
		String id = postOverHttp(a, "ask me");
		AppTestSupport.post("dyInfoC/jsonSaveP", "token", AppTestSupport.token(b), "tokenUserId", b.userId,
				"info_id", id, "content", "question");
		MainFragmentDynamic page = dynamics(a);
		rowView(page, 0).performClick();
		final Activity item = started(page.getActivity(), DynamicItem.class);
		final ListView comments = (ListView) item.findViewById(R.id.dynamicitem_commentlistview);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments.getAdapter() != null && comments.getAdapter().getCount() == 1;
			}
		}, 20000);
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.dynamicitem_listitem_content).performClick();
		send(item.findViewById(R.id.dynamicitem_bottom_input), "answer");
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments.getAdapter().getCount() == 2;
			}
		}, 20000);
		item.findViewById(R.id.dynamicitem_back).performClick();
		// The detail screen's result is passed back by hand, using its own start intent, result
		// code and result data.
		shadowOf(page.getActivity()).receiveResult(item.getIntent(), shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
		assertEquals(2, row(page, 0).getmComments().size());
		JsonObject reply = entity(a, id).getAsJsonArray("c").get(1).getAsJsonObject();
		assertEquals("answer", reply.get("content").getAsString());
		assertEquals(b.userId, reply.get("to_userId").getAsString());
		page.onRefresh();
		final ProgressBar loading = (ProgressBar) page.getView().findViewById(R.id.request_pb);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loading.getVisibility() != View.VISIBLE;
			}
		}, 20000);
		assertEquals(b.userId, row(page, 0).getmComments().get(1).getToUserId());
		// The plain comment's toUserId is the four-letter string "null", not a Java null, as the
		// refreshed list holds it.
		assertEquals("null", row(page, 0).getmComments().get(0).getToUserId());
	}

	@Test
	public void repostWithACommentShowsTheOriginal() throws Exception {
		postOverHttp(a, "worth sharing");
		final MainFragmentDynamic page = dynamics(b);
		rowView(page, 0).findViewById(R.id.dy_trans_iv).performClick();
		send(page.getView().findViewById(R.id.dy_bottom_input), "look at this");
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(page) == 2;
			}
		}, 20000);
		MainFragmentDynamic fresh = dynamics(a);
		assertEquals(2, rows(fresh));
		assertEquals("look at this", row(fresh, 0).getDyInfo().getContent());
		assertEquals("worth sharing", row(fresh, 0).getDyInfo().getOri_Content());
		assertEquals(a.userId, row(fresh, 0).getDyInfo().getOri_UserId());
	}

	@Test
	public void ownDynamicIsDeletedFromTheList() throws Exception {
		postOverHttp(a, "oops");
		postOverHttp(a, "keep");
		final MainFragmentDynamic mine = dynamics(a);
		assertEquals(2, rows(mine));
		rowView(mine, 1).findViewById(R.id.dy_list_item_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_done_btn).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(mine) == 1;
			}
		}, 20000);
		MainFragmentDynamic other = dynamics(b);
		assertEquals(1, rows(other));
		assertEquals("keep", row(other, 0).getDyInfo().getContent());
		assertEquals(View.GONE, rowView(other, 0).findViewById(R.id.dy_list_item_del).getVisibility());
	}

	@Test
	public void photosOpenFullScreen() throws Exception {
		pick("only");
		post(dynamics(a), "one photo");
		MainFragmentDynamic page = dynamics(b);
		rowView(page, 0).findViewById(R.id.one_pic).performClick();
		Activity photos = started(page.getActivity(), PhotosViewPagerActivity.class);
		ViewPager pager = (ViewPager) photos.findViewById(R.id.view_pager);
		assertEquals(1, pager.getAdapter().getCount());
	}

	@Test
	public void recommendedBackgroundShowsOnTheHomePage() throws Exception {
		postOverHttp(a, "my wall");
		MainFragmentDynamic mine = dynamics(a);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		rowView(mine, -1).performClick();
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "推 荐"));
		final Activity bg = started(mine.getActivity(), RecommendBg.class);
		GridView grid = (GridView) bg.findViewById(R.id.RecommendBg_gridview);
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.RecommendBg_item_pic).performClick();
		bg.findViewById(R.id.RecommendBg_save).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bg.isFinishing();
			}
		}, 20000);
		shadowOf(mine.getActivity()).receiveResult(bg.getIntent(), shadowOf(bg).getResultCode(), shadowOf(bg).getResultIntent());
		assertEquals(R.drawable.dybg_3, shownResource(mine.getView().findViewById(R.id.dy_trends_bg)));

		MainFragmentDynamic page = dynamics(b);
		rowView(page, 0).findViewById(R.id.dy_list_item_head).performClick();
		final Activity home = started(page.getActivity(), UserHomePage.class);
		assertEquals(View.GONE, home.findViewById(R.id.userhomepage_message).getVisibility());
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) home.findViewById(R.id.userhomepage_listview);
				return shownResource(home.findViewById(R.id.userhomepage_bg)) == R.drawable.dybg_3
						&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1;
			}
		}, 20000);
	}

	@Test
	public void croppedAlbumPictureBecomesTheWallOnTheHomePage() throws Exception {
		postOverHttp(a, "my wall");
		MainFragmentDynamic mine = dynamics(a);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SystemUtil.deleteFile(new File(Config.ROOT_FOLDER)); // as Settings' clear cache leaves it
		rowView(mine, -1).performClick();
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相 册"));
		Activity menu = mine.getActivity();
		Intent pick = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picked = Uri.fromFile(image(new File(menu.getCacheDir(), "album.png"), 40, 40));
		shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(menu).getNextStartedActivity();
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(picked, crop.getData());
		// What CropImageActivity does: the cropped square written to the Uri given by Crop.output, then RESULT_OK with it.
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		image(new File(out.getPath()), 24, 24);
		shadowOf(menu).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "上传完成".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 20000);

		MainFragmentDynamic page = dynamics(b);
		rowView(page, 0).findViewById(R.id.dy_list_item_head).performClick();
		final Activity home = started(page.getActivity(), UserHomePage.class);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Drawable shown = ((ImageView) home.findViewById(R.id.userhomepage_bg)).getDrawable();
				return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 24;
			}
		}, 20000);
	}

	@Test
	public void cameraPictureGoesToTheCrop() throws Exception {
		MainFragmentDynamic mine = dynamics(a);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		rowView(mine, -1).performClick();
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相  机"));
		Activity menu = mine.getActivity();
		Intent camera = shadowOf(menu).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(menu).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(menu).getNextStartedActivity();
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
	}

	@Test
	public void cameraPhotoIsPosted() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity put = putNew(dynamics(a));
		GridView grid = (GridView) put.findViewById(R.id.putnewdynamic_gridView);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相  机"));
		Intent camera = shadowOf(put).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes its shot to the file of the media store row it was handed.
		try (Cursor row = put.getContentResolver().query((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			assertTrue(row.moveToFirst());
			new File(row.getString(0)).getParentFile().mkdirs();
			image(new File(row.getString(0)), 8, 8);
		}
		shadowOf(put).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(post(put, "from the camera").isFinishing());
		MainFragmentDynamic other = dynamics(b);
		assertEquals(1, row(other, 0).getmPhotos().size());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		for (int i = 1; i <= 9; i++) {
			postOverHttp(a, "post " + i);
		}
		// A finger on the screen: windows open in touch mode, as the drags below need.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		final MainFragmentDynamic page = dynamics(b);
		assertEquals(8, rows(page));
		ListView list = (ListView) page.getView().findViewById(R.id.dy_listview);
		View loading = list.findViewById(R.id.footer_progressBar);
		// Drags until the footer shows that the next page is on its way, then waits as a user does:
		// another drag at the end before the answer asks for the same page again.
		for (int i = 0; i < 30 && rows(page) == 8 && loading.getVisibility() != View.VISIBLE; i++) {
			dragUp(list);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(page) == 9;
			}
		}, 20000);
		assertEquals("post 1", row(page, 8).getDyInfo().getContent());
	}

	/** A finger drawn up the view, held still before it lifts (no fling). */
	private static void dragUp(View v) {
		// With a view height of 1000, the finger goes down at y 800 and moves 10 steps of 60 px
		// over 200 ms to y 200. It then holds still for 10 more moves, 50 ms apart, and lifts at
		// 800 ms. Because the finger is still when it lifts, the list sees a drag without a fling.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() * 0.8f, end = v.getHeight() * 0.2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + (end - y) * i / 10, 0));
		}
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 + i * 50, MotionEvent.ACTION_MOVE, x, end, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, end, 0));
	}

	@Test
	public void praiseCommentAndRepostInDynamicItemReachTheList() throws Exception {
		postOverHttp(a, "open me");
		MainFragmentDynamic page = dynamics(b);
		rowView(page, 0).performClick();
		final Activity item = started(page.getActivity(), DynamicItem.class);
		final TextView hearts = (TextView) item.findViewById(R.id.dynamicitem_heartnum);
		final TextView comments = (TextView) item.findViewById(R.id.dynamicitem_commnum);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "open me".equals(((TextView) item.findViewById(R.id.dynamicitem_content)).getText().toString());
			}
		}, 20000);
		item.findViewById(R.id.dynamicitem_heart_iv).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(hearts.getText().toString());
			}
		}, 20000);
		item.findViewById(R.id.dynamicitem_comment_iv).performClick();
		send(item.findViewById(R.id.dynamicitem_bottom_input), "seen it");
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(comments.getText().toString());
			}
		}, 20000);
		ShadowToast.reset();
		item.findViewById(R.id.dynamicitem_trans_iv).performClick();
		send(item.findViewById(R.id.dynamicitem_bottom_input), "passing on");
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		}, 20000);
		item.findViewById(R.id.dynamicitem_back).performClick();
		shadowOf(page.getActivity()).receiveResult(item.getIntent(), shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
		assertEquals(2, rows(page));
		assertEquals("passing on", row(page, 0).getDyInfo().getContent());
		assertEquals("open me", row(page, 0).getDyInfo().getOri_Content());
		assertTrue(row(page, 1).isPraise());
		assertEquals("seen it", row(page, 1).getmComments().get(0).getContent());
	}

	@Test
	public void deleteInDynamicItemDropsTheRow() throws Exception {
		postOverHttp(a, "gone");
		postOverHttp(a, "stays");
		MainFragmentDynamic mine = dynamics(a);
		rowView(mine, 1).performClick();
		final Activity item = started(mine.getActivity(), DynamicItem.class);
		final View del = item.findViewById(R.id.dynamicitem_del);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return del.getVisibility() == View.VISIBLE;
			}
		}, 20000);
		del.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_done_btn).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return item.isFinishing();
			}
		}, 20000);
		shadowOf(mine.getActivity()).receiveResult(item.getIntent(), shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
		assertEquals(1, rows(mine));
		assertEquals("stays", row(mine, 0).getDyInfo().getContent());
	}

	/**
	 * Returns 0 when the view shows no drawable; otherwise it returns the resource id Robolectric
	 * recorded for the drawable, which is compared with R.drawable.dybg_3.
	 */
	private static int shownResource(View image) {
		Drawable shown = ((ImageView) image).getDrawable();
		return shown == null ? 0 : shadowOf(shown).getCreatedFromResId();
	}

	/**
	 * Depth-first search for a TextView whose text equals the label exactly, spaces included, so
	 * labels differing only in spacing do not match. Clicks the first match and stops; returns
	 * false when nothing matches.
	 */
	private static boolean clickText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			v.performClick();
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
