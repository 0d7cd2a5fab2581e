package com.telnotix.yidaisong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.valberen.pulldownlistview.ZJPullListView;

import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.application.LocationApplication;
import com.telnotix.yidaisong.common.LoadData;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.telnotix.yidaisong.common.HttpUrlClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.AppServer;

/** Starts the server replacement for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The app's requests under way: the HTTP client runs them on the pool of the test. */
	private static final Set<AsyncHttpRequest> REQUESTS = ConcurrentHashMap.newKeySet();
	/**
	 * Shared by all tests so threads are reused; TestPool keeps one test's requests from answering
	 * into the next.
	 */
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	protected AppServer server;
	private TestPool pool;

	@Before
	public void startServer() throws Exception {
		// A fresh server from the data file for each test, so changes a test makes to the store
		// never carry over.
		server = new AppServer("stubs/server/data.txt");
		// Port 0 lets the system pick a free port, which start returns.
		HttpUrlClient.BASE_URL = "http://127.0.0.1:" + server.start(0) + AppServer.PATH;
		pool = new TestPool();
		// The client is static and outlives each test, so it gets this test's open pool instead of
		// the closed one from the last test.
		client().setThreadPool(pool);
		// Static app state survives between tests in one JVM and is set back to the values each
		// test starts from.
		UserObject.userJson = null;
		LoadData.voiceList.clear();
		LoadData.staticList.clear();
		LoadData.isSpeaking = false;
		LoadData.isOpenByReceive = false;
		LocationApplication.isLISTENING = false;
		LocationApplication.btnStatus = LocationApplication.BtnStatus.STARTLIST;
		LocationApplication.count = -1;
	}

	/**
	 * Ends every request of the test, so that none answers into the next: the pool takes no new one,
	 * those under way are cancelled (a cancelled request sends no answer and retries no more), and the
	 * answers already on the main looper are handled here. Then it stops the server.
	 */
	@After
	public void stopServer() {
		// Closed before the cancel loop, so no new request can slip in after it.
		pool.closed = true;
		for (AsyncHttpRequest request : REQUESTS) {
			request.cancel(true);
		}
		// Handles the answers already posted to the main looper, then stops the server.
		waitForLoading();
		server.stop();
	}

	/** Runs each request on the shared pool and keeps it in REQUESTS while it runs; once closed, drops it. */
	private static class TestPool extends AbstractExecutorService {
		volatile boolean closed;

		@Override
		public Future<?> submit(Runnable task) {
			if (closed) {
				// A dropped request never runs, so it never answers.
				return null;
			}
			// Only AsyncHttpRequest tasks are accepted; any other task throws ClassCastException.
			AsyncHttpRequest request = (AsyncHttpRequest) task;
			// Added before it is queued, so waitForLoading never sees an empty set while a request
			// waits for a thread.
			REQUESTS.add(request);
			return POOL.submit(() -> {
				try {
					request.run();
				} finally {
					// Removed in finally, so a request that throws does not keep waitForLoading
					// busy.
					REQUESTS.remove(request);
				}
			});
		}

		@Override
		public void execute(Runnable task) {
			submit(task);
		}

		/**
		 * The lifecycle methods do nothing; the shared POOL is never shut down.
		 */
		@Override
		public void shutdown() {
		}

		@Override
		public List<Runnable> shutdownNow() {
			return null;
		}

		@Override
		public boolean isShutdown() {
			return false;
		}

		@Override
		public boolean isTerminated() {
			return false;
		}

		@Override
		public boolean awaitTermination(long timeout, TimeUnit unit) {
			return false;
		}
	}

	private static AsyncHttpClient client() {
		// The client is a private static field of HttpUrlClient, so it is read by reflection.
		return ReflectionHelpers.getStaticField(HttpUrlClient.class, "client");
	}

	/** The bill the server wrote last. */
	protected Map<String, Object> lastBill() {
		// Throws IndexOutOfBoundsException when no bill has been written.
		List<Map<String, Object>> bills = server.store.table("bill");
		return bills.get(bills.size() - 1);
	}

	/** Runs the main looper until the condition holds (the app's HTTP answers arrive on it). */
	protected static void waitFor(BooleanSupplier condition) {
		// A 10-second wall-clock limit. The looper is idled before each check, so answers posted
		// to it are handled; the sleep gives the request threads time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Waits until no request is under way and the main looper has had nothing to do for a moment: the
	 * HTTP client hands each answer to a JSON parsing thread, which posts the result to the main looper.
	 */
	protected static void waitForLoading() {
		// An array so the lambda can move the start of the quiet period.
		long[] quietSince = {System.currentTimeMillis()};
		waitFor(() -> {
			// Any request under way or any pending looper work restarts the quiet period. For
			// example, a result posted 100 ms after its request ended still restarts it.
			if (!REQUESTS.isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle()) {
				quietSince[0] = System.currentTimeMillis();
			}
			// Done once 300 ms have passed quietly; waitFor's 10 seconds still bound the whole
			// wait.
			return System.currentTimeMillis() - quietSince[0] > 300;
		});
	}

	/** Waits for a toast and answers its text. */
	protected static String toast() {
		// Any toast counts, even one from before, so callers reset ShadowToast first.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The activity the given one started next, created and resumed. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails when another activity was started; when none was started, the intent is null and
		// this throws.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the child's result back to the parent that started it for a result. */
	protected static void back(Activity parent, Activity child) {
		// The child's own intent goes back as the request, together with its result code and data.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Opens the screen of IndexActivity's menu entry with that title. */
	protected static <T extends Activity> T menu(IndexActivity index, String title, Class<T> type) {
		// Every item with that title is selected; when none matches, next fails.
		RoboMenu menu = new RoboMenu(index);
		index.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(title)) {
				index.onOptionsItemSelected(menu.getItem(i));
			}
		}
		return next(index, type);
	}

	/** Clicks the button of the dialog shown last. */
	protected static void clickDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Idling runs the work the click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the pull-to-refresh list by dy pixels: down refreshes, up at its end loads more. */
	protected static void pull(View list, float dy) {
		long now = SystemClock.uptimeMillis();
		// All events share one time. Two moves go half and then all of dy: with dy -400 the finger
		// goes from y 200 to 0 and then to -200.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 200 + dy / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 200 + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
	}

	/** Opens the screen, then recreates it from its saved state, as after a rotation. */
	protected static <T extends Activity> T recreated(Class<T> type) {
		ActivityController<T> controller = Robolectric.buildActivity(type).setup();
		// Loading from the first creation finishes before recreating, and the recreated screen
		// loads again before it is returned.
		waitForLoading();
		controller.recreate();
		waitForLoading();
		return controller.get();
	}

	/** Drags the list up at its last item, which loads more. */
	protected static void loadMore(View pullList, ListView list) {
		// Selecting the last item puts the list at its end; idling lays it out before the drag.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		pull(pullList, -400);
		waitForLoading();
	}

	/** Loads more twice while the action answers success false, and answers the pages that the app asked for. */
	protected List<String> loadMoreRefused(View pullList, ListView list, String action) {
		// The real handler is fetched by reflection so that it can be restored after the refusals.
		AppServer.Action real = ReflectionHelpers.<Map<String, AppServer.Action>>getField(server, "actions").get(action);
		List<String> pages = new ArrayList<String>();
		// Every load answers false and records the page parameter the app sent.
		server.on(action, p -> {
			pages.add(p.get("page"));
			return AppServer.result(false, "服务器繁忙");
		});
		loadMore(pullList, list);
		loadMore(pullList, list);
		server.on(action, real);
		// Clears the toasts the refusals brought.
		ShadowToast.reset();
		return pages;
	}

	/** The view of the page at that position of the activity's ViewPager. */
	protected static View page(FragmentActivity activity, int position) {
		// The tag FragmentPagerAdapter gives each page; when the page is not created yet, this
		// throws a NullPointerException.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	/** Shows the page at that position of the activity's ViewPager, once it has loaded. */
	protected static View tab(FragmentActivity activity, int position) {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
		waitForLoading();
		return page(activity, position);
	}

	/** The list inside the pull-to-refresh list of the parent. */
	protected static ListView list(View parent) {
		return ((ZJPullListView) parent.findViewById(R.id.pullDownListView)).getListView();
	}

	/** The button of the list's item at that position, as the list shows it. */
	protected static Button button(ListView list, int position, int id) {
		// A new view built by the adapter, not the one on screen; its click handlers are the ones
		// the adapter sets.
		return (Button) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	/** Signs in from LoginActivity, as the host starts it, and answers the home it opens. */
	protected static IndexActivity signIn(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.userPhone, phone);
		type(login, R.id.userPassword, password);
		login.findViewById(R.id.denglu).performClick();
		// Login finishes only on success; a wrong password times out here.
		waitFor(login::isFinishing);
		return next(login, IndexActivity.class);
	}
}
