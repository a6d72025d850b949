/*
 * Robolectric tests for the list of my orders (OrderListActivity) and for managing one order in
 * OrderTJActivity. place() submits orders through OrderActivity so that backend.orders fills the
 * way the app fills it. manage() then changes the second stored order's orderFlag the way the
 * driver's side would, and opens that order from the first row of the list. The XListView wraps
 * its rows with a header and a footer, so every count is orders + 2 and the newest order sits at
 * position 1. A page holds 15 orders.
 */
package com.rd.bobo;

import static com.rd.bobo.TestSupport.assertOpens;
import static com.rd.bobo.TestSupport.click;
import static com.rd.bobo.TestSupport.nextStarted;
import static com.rd.bobo.TestSupport.open;
import static com.rd.bobo.TestSupport.pull;
import static com.rd.bobo.TestSupport.text;
import static com.rd.bobo.TestSupport.toast;
import static com.rd.bobo.TestSupport.type;
import static com.rd.bobo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rd.callcar.Util.Util;
import com.rd.callcar.view.XListView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The pulled list of my orders and managing one order. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.backend();
		TestSupport.signIn(backend, RuntimeEnvironment.getApplication());
	}

	/** Places an order through OrderActivity, as StepTwos hands it on. */
	private void place(String goods) throws Exception {
		// The keys StepTwos hands to OrderActivity. The dates and addresses are fixed and only the
		// goods vary, so tests tell orders apart by goodstype.
		JSONObject order = new JSONObject().put("startAddress", "北京路1号").put("endAddress", "上海路1号")
				.put("endPhoneName", "李四").put("endTel", "010123").put("huowu", goods).put("hclx", "货车")
				.put("hclb", "小型面包车").put("hcdw", "吨").put("time", "2027-01-05").put("time1", "2027-01-07")
				.put("up", 0).put("down", 1).put("gc", 1).put("uprou", 1).put("sfxfht", true);
		OrderActivity confirm = open(OrderActivity.class, new Intent().putExtra("json", order.toString()));
		// Confirming stores the order and moves on to the success screen.
		click(confirm, R.id.mybutton2);
		assertOpens(CallSuccessActivity.class, nextStarted(confirm));
	}

	private OrderListActivity list() {
		// A null intent is enough, because the list loads from the signed-in user.
		return open(OrderListActivity.class, null);
	}

	private static ListAdapter rows(OrderListActivity list) {
		// getAdapter returns the adapter with the header and footer added. Position 0 is the
		// header and position count-1 is the footer.
		return ((XListView) list.findViewById(R.id.xListView)).getAdapter();
	}

	@Test
	public void listShowsMyOrdersOrEt() throws Exception {
		OrderListActivity empty = list();
		// With no orders, the empty view et is shown, and the pull header stays invisible because
		// there is nothing to refresh.
		waitUntil(() -> empty.findViewById(R.id.et).getVisibility() == View.VISIBLE);
		assertEquals("no pulling on nothing", View.INVISIBLE,
				empty.findViewById(R.id.xlistview_header_content).getVisibility());
		place("家具");
		OrderListActivity list = list();
		// One order plus header and footer gives 3.
		waitUntil(() -> rows(list).getCount() == 3);
		assertEquals(View.GONE, list.findViewById(R.id.et).getVisibility());
		// Position 1 is the first real row. It shows start and end joined by an arrow, and the
		// status of a new order.
		View row = rows(list).getView(1, null, null);
		assertEquals("北京路1号 → 上海路1号", ((TextView) row.findViewById(R.id.textView1))
				.getText().toString());
		assertEquals("待接单", ((TextView) row.findViewById(R.id.textView3)).getText().toString());
	}

	@Test
	public void refreshReloadsAndMoreLoadsTheNextPage() throws Exception {
		// Sixteen orders are one more than a page. The first load therefore shows 15 + 2 rows,
		// with order 16 on top.
		for (int i = 1; i <= 16; i++) {
			place("货" + i);
		}
		OrderListActivity list = list();
		XListView view = list.findViewById(R.id.xListView);
		waitUntil(() -> rows(list).getCount() == 15 + 2);
		assertEquals("货16", ((JSONObject) rows(list).getItem(1)).getString("goodstype"));
		place("货17");
		// A 400 px pull passes the refresh threshold. idleFor lets the delayed refresh run before
		// polling.
		pull(view, 400);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> "货17".equals(((JSONObject) rows(list).getItem(1)).getString("goodstype")));
		// A refresh reloads only the first page, so the newest order replaces the oldest one shown
		// and the count stays at 17.
		assertEquals(15 + 2, rows(list).getCount());
		((View) view.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> rows(list).getCount() == 17 + 2);
		// With 17 orders loaded, position 17 is the last data row and holds the oldest order.
		assertEquals("货1", ((JSONObject) rows(list).getItem(17)).getString("goodstype"));
	}

	/** Opens the order in the first row of the list, after the driver's side set its flag. */
	private OrderTJActivity manage(int orderFlag) throws Exception {
		// Places the two orders only once. A second call within the same test reuses them with a
		// new flag.
		if (backend.orders.isEmpty()) {
			place("家具");
			place("电器");
		}
		// orders.get(1) is the later order, so it is the one the list puts at position 1. evaluate
		// is filled only for flag 4, giving the read-only view something to show.
		backend.orders.get(1).put("orderFlag", orderFlag).put("evaluate", orderFlag == 4 ? "很好" : "");
		OrderListActivity list = list();
		// Waits for every stored order plus header and footer, so the change to the flag is in the
		// loaded rows.
		waitUntil(() -> rows(list).getCount() == backend.orders.size() + 2);
		((XListView) list.findViewById(R.id.xListView)).performItemClick(null, 1, 1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// Matching ordercode confirms that row 1 is backend.orders.get(1), the newest order.
		assertEquals(backend.orders.get(1).getString("ordercode"),
				new JSONObject(intent.getStringExtra("json")).getString("ordercode"));
		return open(OrderTJActivity.class, intent);
	}

	private static boolean shown(OrderTJActivity order, int id) {
		return order.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void newOrderChangesDatesAndPrice() throws Exception {
		// Flag 0, a new order, offers change and delete, and the evaluation area linear1 is
		// hidden.
		OrderTJActivity order = manage(0);
		assertEquals("\t产品类型：电器", text(order, R.id.textView4));
		assertEquals("修改", text(order, R.id.mybutton1));
		assertEquals("删除", text(order, R.id.mybutton2));
		assertFalse(shown(order, R.id.linear1));
		// As the assert shows, (1, 3) picks 2027-02-03.
		TestSupport.pickDate(order, R.id.textView3, 1, 3);
		assertEquals("2027-02-03 预约", text(order, R.id.textView3));
		type(order, R.id.textView7, "500");
		click(order, R.id.mybutton1);
		assertOpens(OrderListActivity.class, nextStarted(order));
		assertEquals("订单修改成功！", toast());
		// Only the start date and the price change. The end date stays as placed, and the flag
		// stays 0.
		JSONObject changed = backend.orders.get(1);
		assertEquals("2027-02-03", changed.getString("startTime"));
		assertEquals("2027-01-07", changed.getString("endTime"));
		assertEquals("500", changed.getString("moneys"));
		assertEquals(0, changed.getInt("orderFlag"));
	}

	@Test
	public void newOrderCanBeDeleted() throws Exception {
		OrderTJActivity order = manage(0);
		String code = backend.orders.get(1).getString("ordercode");
		click(order, R.id.mybutton2);
		assertOpens(OrderListActivity.class, nextStarted(order));
		// Deleting leaves one order, and it is not the deleted one.
		assertEquals(1, backend.orders.size());
		assertFalse(code.equals(backend.orders.get(0).getString("ordercode")));
	}

	@Test
	public void acceptedOrderIsLoaded() throws Exception {
		// Flag 1, accepted, shows the loading action, and pressing it moves the stored flag to 2.
		OrderTJActivity order = manage(1);
		assertEquals("上货", text(order, R.id.mybutton1));
		assertTrue(shown(order, R.id.mybutton2));
		click(order, R.id.mybutton1);
		nextStarted(order);
		assertEquals(2, backend.orders.get(1).getInt("orderFlag"));
	}

	@Test
	public void deliveredOrderIsEvaluatedThenReadOnly() throws Exception {
		// Flag 3, delivered, shows the evaluation area. Submitting stores the typed text and moves
		// the flag to 4.
		OrderTJActivity order = manage(3);
		assertTrue(shown(order, R.id.linear1));
		assertEquals("评价", text(order, R.id.mybutton2));
		type(order, R.id.editText, "准时送达");
		click(order, R.id.mybutton2);
		nextStarted(order);
		assertEquals(4, backend.orders.get(1).getInt("orderFlag"));
		assertEquals("准时送达", backend.orders.get(1).getString("evaluate"));

		// Reuses the same two orders, now at flag 4. manage() has set their evaluate text, so the
		// view is read-only and shows that text.
		OrderTJActivity evaluated = manage(4);
		assertTrue(shown(evaluated, R.id.linear1));
		assertFalse(shown(evaluated, R.id.show));
		assertFalse(shown(evaluated, R.id.mybutton2));
		assertFalse(evaluated.findViewById(R.id.editText).isEnabled());
		assertEquals("很好", text(evaluated, R.id.editText));
		click(evaluated, R.id.mybutton1);
		assertOpens(OrderListActivity.class, shadowOf(evaluated).getNextStartedActivity());
	}

	@Test
	public void waitingTimeOnDendai() throws Exception {
		// Flag 2 shows the waiting time in dendai, and an order placed moments ago reads as just
		// now.
		OrderTJActivity order = manage(2);
		assertEquals("刚刚", text(order, R.id.dendai));
		assertFalse(shown(order, R.id.mybutton2));
		// Util.showTime parses this pattern and reports the elapsed time in one unit. About 5
		// minutes gives minutes, 121 minutes gives 2 hours, and 3 days gives days. Text it cannot
		// parse comes back unchanged.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		assertEquals("已等待5分钟", Util.showTime(format.format(new Date(now - 5 * 60000 - 1000))));
		assertEquals("已等待2小时", Util.showTime(format.format(new Date(now - 121 * 60000))));
		assertEquals("已等待3天", Util.showTime(format.format(new Date(now - 3 * 86400000L - 1000))));
		assertEquals("unknown", Util.showTime("unknown"));
	}

	@Test
	public void xListViewPullsAndLoadsOnlyWhenEnabled() throws Exception {
		// A bare XListView with an empty adapter, so position 0 of the wrapped adapter is the
		// header and position 1 is the footer.
		XListView view = new XListView(RuntimeEnvironment.getApplication(), null);
		view.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[0]));
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) view.getAdapter();
		View header = adapter.getView(0, null, view);
		View footer = adapter.getView(1, null, view);
		// calls[0] counts refreshes and calls[1] counts loads. It is an array so the anonymous
		// listener can change it.
		int[] calls = new int[2];
		view.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls[0]++;
			}

			@Override
			public void onLoadMore() {
				calls[1]++;
			}
		});
		// A 20 px pull stays under the threshold. No refresh fires, and the header springs back to
		// height 0.
		pull(view, 20);
		assertEquals(0, calls[0]);
		assertEquals(0, header.getLayoutParams().height);
		pull(view, 400);
		assertEquals(1, calls[0]);
		pull(view, 400);
		assertEquals("no second refresh while one runs", 1, calls[0]);
		// stopRefresh ends the running refresh and collapses the header, which allows the next
		// refresh.
		view.stopRefresh();
		assertEquals(0, header.getLayoutParams().height);
		view.setRefreshTime("12:00");
		assertEquals("12:00", ((TextView) header.findViewById(R.id.xlistview_header_time)).getText());
		// With pull refresh disabled, even a full pull fires nothing.
		view.setPullRefreshEnable(false);
		pull(view, 400);
		assertEquals(1, calls[0]);
		// Loading is off by default, so the footer click is ignored until setPullLoadEnable(true).
		// No stopLoadMore is called, so the third click stays blocked.
		footer.performClick();
		assertEquals(0, calls[1]);
		view.setPullLoadEnable(true);
		footer.performClick();
		assertEquals(1, calls[1]);
		footer.performClick();
		assertEquals("no second load while one runs", 1, calls[1]);
	}
}
