/*
 * Robolectric tests for placing an order. The screens run from StepTwo to AddressActivity,
 * CityList, StepTwos, OrderActivity and finally CallSuccessActivity. Robolectric does not follow
 * started intents, so each screen is opened by hand from the intent the previous one started.
 * Results are carried back with receiveResult, using the result code and intent the finished
 * screen set. The main test checks each screen's text and the fields stored in backend.orders. The
 * smaller tests cover the checks that stop the flow and the vehicle lists.
 */
package com.rd.bobo;

import static com.rd.bobo.TestSupport.assertOpens;
import static com.rd.bobo.TestSupport.click;
import static com.rd.bobo.TestSupport.idle;
import static com.rd.bobo.TestSupport.nextStarted;
import static com.rd.bobo.TestSupport.open;
import static com.rd.bobo.TestSupport.pickDate;
import static com.rd.bobo.TestSupport.text;
import static com.rd.bobo.TestSupport.toast;
import static com.rd.bobo.TestSupport.type;
import static com.rd.bobo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Placing an order: addresses, city list, goods and dates, confirm, placed. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.backend();
	}

	/** Fills one address through AddressActivity, its city picked in CityList, back into StepTwo. */
	private void address(StepTwo stepTwo, int image, String city, String contact) throws Exception {
		// The image opens AddressActivity, and tapping its city field opens CityList.
		click(stepTwo, image);
		Intent toAddress = shadowOf(stepTwo).getNextStartedActivity();
		AddressActivity address = open(AddressActivity.class, toAddress);
		click(address, R.id.editText1);
		Intent toCities = shadowOf(address).getNextStartedActivity();
		CityList cities = open(CityList.class, toCities);
		ListView list = cities.findViewById(R.id.city_list);
		int row = 0;
		// The city must be one of the rows, because the loop has no other stop.
		while (!city.equals(list.getAdapter().getItem(row))) {
			row++;
		}
		// Picking a row sets the result and finishes CityList. The result is then handed back to
		// AddressActivity so its city field fills.
		list.performItemClick(null, row, row);
		assertTrue(cities.isFinishing());
		shadowOf(address).receiveResult(toCities, shadowOf(cities).getResultCode(),
				shadowOf(cities).getResultIntent());
		assertEquals(city, text(address, R.id.editText1));
		type(address, R.id.editText2, city + "路1号");
		type(address, R.id.editText3, contact);
		type(address, R.id.editText4, "010123");
		// sumit(null) sets the address result and finishes, and that result is handed back to
		// StepTwo.
		address.sumit(null);
		shadowOf(stepTwo).receiveResult(toAddress, shadowOf(address).getResultCode(),
				shadowOf(address).getResultIntent());
	}

	private static String[] items(Spinner spinner) {
		// Copies the spinner's entries as strings, so they can be compared with the resource
		// array.
		String[] items = new String[spinner.getAdapter().getCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = spinner.getAdapter().getItem(i).toString();
		}
		return items;
	}

	@Test
	public void orderGoesFromAddressesToPlaced() throws Exception {
		// Signing in is needed, because the stored order must carry usercode "1".
		TestSupport.signIn(backend, RuntimeEnvironment.getApplication());
		StepTwo stepTwo = open(StepTwo.class, null);
		address(stepTwo, R.id.image_view1, "北京", "张三");
		address(stepTwo, R.id.image_view2, "上海", "李四");
		// Each label joins the contact, the phone and the sender or receiver role. The street goes
		// in the line below.
		assertEquals("张三(010123)发货", text(stepTwo, R.id.textView1));
		assertEquals("北京路1号", text(stepTwo, R.id.textView1_1));
		assertEquals("李四(010123)收货", text(stepTwo, R.id.textView2));
		assertEquals("上海路1号", text(stepTwo, R.id.textView2_1));
		click(stepTwo, R.id.mybutton);
		StepTwos goods = open(StepTwos.class, shadowOf(stepTwo).getNextStartedActivity());
		((Spinner) goods.findViewById(R.id.spinner3)).setSelection(1);
		((Spinner) goods.findViewById(R.id.spinner4)).setSelection(2);
		// idle runs the selection callbacks the spinners post, before the button reads them.
		idle();
		// The button checks each date in turn and shows a toast without moving on, first for the
		// send date and then for the receive date.
		click(goods, R.id.mybutton);
		assertEquals("请填写运输货物时间！", toast());
		// (0, 5) gives 2027-01-05.
		pickDate(goods, R.id.textView2, 0, 5);
		assertEquals("2027-01-05", text(goods, R.id.textView2));
		click(goods, R.id.mybutton);
		assertEquals("请填写收货时间！", toast());
		// The receive date is picked from the linear2_ row but written into textView2_.
		pickDate(goods, R.id.linear2_, 0, 7);
		assertEquals("2027-01-07", text(goods, R.id.textView2_));
		click(goods, R.id.textView3);
		// Clicking textView6 twice leaves it as it started.
		click(goods, R.id.textView6);
		click(goods, R.id.textView6);
		// The check box is what makes the stored sfxfht "Y".
		click(goods, R.id.checkBox);
		click(goods, R.id.mybutton);
		// The confirm screen prefixes each summary line with a tab.
		OrderActivity confirm = open(OrderActivity.class, shadowOf(goods).getNextStartedActivity());
		assertEquals("\t上海路1号", text(confirm, R.id.textView1));
		assertEquals("\t2027-01-05 预约", text(confirm, R.id.textView3));
		assertEquals("\t产品类型：家具", text(confirm, R.id.textView4));
		assertEquals("\t小型面包车", text(confirm, R.id.textView5));
		assertEquals("\t立方米", text(confirm, R.id.textView5_));
		assertEquals("\t 上货    ", text(confirm, R.id.textView6));
		click(confirm, R.id.mybutton2);
		Intent toPlaced = nextStarted(confirm);
		assertOpens(CallSuccessActivity.class, toPlaced);
		JSONObject order = backend.orders.get(0);
		assertEquals("1", order.getString("usercode"));
		assertEquals("北京路1号", order.getString("startOrderAddress"));
		assertEquals("上海", order.getString("endCity"));
		assertEquals("家具", order.getString("goodstype"));
		assertEquals("货车", order.getString("bussTypeString"));
		assertEquals("2027-01-07", order.getString("endTime"));
		assertEquals(0, order.getInt("upgoods"));
		assertEquals(1, order.getInt("uphome"));
		assertEquals("Y", order.getString("sfxfht"));
		// moneys is "0" because no price was typed before confirming.
		assertEquals("0", order.getString("moneys"));
		assertEquals(0, order.getInt("orderFlag"));
		// Opened from the same intent the confirm screen started.
		CallSuccessActivity placed = open(CallSuccessActivity.class, toPlaced);
		assertEquals("\t0", text(placed, R.id.editText1));
		assertEquals("\t2027-01-07 收货", text(placed, R.id.textView3_));
		click(placed, R.id.mybutton1);
		assertOpens(StepTwo.class, shadowOf(placed).getNextStartedActivity());
		// Returning to the map sets FLAG_ACTIVITY_CLEAR_TOP, so the order screens above the map
		// are dropped.
		click(placed, R.id.mybutton2);
		Intent map = shadowOf(placed).getNextStartedActivity();
		assertOpens(LocationActivity.class, map);
		assertTrue((map.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void stepTwoNeedsBothCities() throws Exception {
		// With no addresses chosen, the button shows a toast and starts nothing.
		StepTwo stepTwo = open(StepTwo.class, null);
		click(stepTwo, R.id.mybutton);
		assertEquals("请点击图片添加起始地址！", toast());
		assertNull(shadowOf(stepTwo).getNextStartedActivity());
	}

	@Test
	public void emptyAddressFieldShowsTheErrorIconAndReturnsNothing() throws Exception {
		// The contact field editText3 is left empty. It gets the error icon in the right-hand slot
		// (index 2 of left, top, right, bottom), while the filled field gets none. The screen
		// stays open and sets no result.
		AddressActivity address = open(AddressActivity.class, new Intent().putExtra("type", 1));
		type(address, R.id.editText2, "北京路1号");
		type(address, R.id.editText4, "010123");
		address.sumit(null);
		assertNotNull(((EditText) address.findViewById(R.id.editText3)).getCompoundDrawables()[2]);
		assertNull(((EditText) address.findViewById(R.id.editText2)).getCompoundDrawables()[2]);
		assertFalse(address.isFinishing());
		assertNull(shadowOf(address).getResultIntent());
	}

	@Test
	public void eachVehicleKindFillsItsOwnList() throws Exception {
		// An empty JSON object is enough to open the screen. Each of the four vehicle kinds must
		// fill spinner2 with its own array resource, in order.
		StepTwos goods = open(StepTwos.class, new Intent().putExtra("json", "{}"));
		Spinner kind = goods.findViewById(R.id.spinner1);
		int[] arrays = { R.array.hclx, R.array.fjlx, R.array.yclx, R.array.gclx };
		assertEquals(arrays.length, kind.getAdapter().getCount());
		for (int i = 0; i < arrays.length; i++) {
			kind.setSelection(i);
			idle();
			assertEquals(String.join(",", goods.getResources().getStringArray(arrays[i])),
					String.join(",", items(goods.findViewById(R.id.spinner2))));
		}
	}

	@Test
	public void refusedOrderIsTold() throws Exception {
		// Only an end address and goods are passed, and nothing was signed in. The backend stores
		// nothing, and the screen shows the failure toast instead of moving on.
		OrderActivity confirm = open(OrderActivity.class, new Intent().putExtra("json",
				"{\"endAddress\":\"上海路1号\",\"huowu\":\"家具\"}"));
		type(confirm, R.id.editText1, "300");
		click(confirm, R.id.mybutton2);
		waitUntil(() -> "订单提交失败！".equals(toast()));
		assertTrue(backend.orders.isEmpty());
		assertNull(shadowOf(confirm).getNextStartedActivity());
	}
}
