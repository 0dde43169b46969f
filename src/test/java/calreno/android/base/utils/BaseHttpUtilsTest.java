/*
 * Robolectric tests of BaseHttpUtils against the StandInServer process, which is started before
 * the class runs. The first test checks that logging out through SetActivity empties the static
 * cookie map, so later requests reach the server without a session. The second checks that a
 * refused port and a URL with no host produce the expected error texts. getAndPost fires a GET and
 * a multipart POST together and idles the main looper until both callbacks have answered.
 */
package calreno.android.base.utils;

import static com.garderio.wxjz.StandIn.dialog;
import static com.garderio.wxjz.StandIn.tap;
import static com.garderio.wxjz.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.garderio.wxjz.R;
import com.garderio.wxjz.StandIn;
import com.garderio.wxjz.activity.LoginTest;
import com.garderio.wxjz.activity.SetActivity;
import com.garderio.wxjz.utils.AppUtils;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.http.entity.mime.MultipartEntity;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The session cookie the requests carry, and the messages a failed request gives. */
@RunWith(RobolectricTestRunner.class)
public class BaseHttpUtilsTest {
	final Handler handler = new Handler(Looper.getMainLooper());

	@BeforeClass
	public static void server() {
		StandIn.host();
	}

	@Before
	public void loggedOut() {
		// Each test starts from the logged-out state so that a session from another test cannot
		// carry over.
		LoginTest.loggedOut();
	}

	/** GETs and POSTs url through BaseHttpUtils; answers "true<body>" or "false<message>". */
	String[] getAndPost(String url) {
		final String[] out = new String[2];
		// Each callback fills its own slot, so waitFor can tell when both have answered. A slot
		// holds the flag joined to the body, such as "true{...}".
		BaseHttpUtils.excuteHttpGet(handler, url, (ok, body) -> out[0] = ok + body);
		BaseHttpUtils.excuteHttpPost(handler, RuntimeEnvironment.getApplication(), url, new MultipartEntity(),
				(ok, body) -> out[1] = ok + body);
		waitFor(() -> out[0] != null && out[1] != null);
		return out;
	}

	@Test
	public void logoutStopsTheSessionCookie() {
		LoginTest.logIn("13800138000", "123456");
		assertTrue(BaseHttpUtils.cookies.containsKey("PHPSESSID"));
		final SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.tvLoginOut).performClick();
		tap(dialog(), "立即退出");
		waitFor(set::isFinishing);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertFalse(AppUtils.isLogined);
		assertTrue(BaseHttpUtils.cookies.isEmpty());
		// A page that needs a login answers with status 0, which shows that no session cookie went
		// along.
		assertEquals("true{\"msg\":\"请先登录\",\"status\":0}", getAndPost(AppUtils.mainUrl + "app/list_pms.php")[0]);
	}

	@Test
	public void failedRequestsGiveTheirMessages() throws Exception {
		// Port 0 picks a free loopback port; closing the socket straight away leaves a port where
		// nothing listens, so the connection is refused.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/app/index.php";
		socket.close();
		String[] out = getAndPost(closed);
		// httpclient 4.5 reports a refused connection as a plain ConnectException, not HttpHostConnectException
		assertEquals("false请求错误，请稍后重试！", out[0]);
		assertEquals("false请求错误，请稍后重试！", out[1]);
		// a URL without a host: the client refuses the request itself
		out = getAndPost("http:///app/index.php");
		assertEquals("false请求错误，请稍后重试！", out[0]);
		// For the same hostless URL, GET and POST differ: the POST callback receives the timeout
		// text.
		assertEquals("false请求超时，请稍后重试！", out[1]);
	}
}
