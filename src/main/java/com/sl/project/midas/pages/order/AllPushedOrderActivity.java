/*
 * Hosts a single OrderFragment set to the all-orders list in the order container, with its sliding
 * menu turned off.
 */
package com.sl.project.midas.pages.order;

import android.os.Bundle;

import com.sollavo.crazyad.merchant.R;
import com.sl.project.midas.pages.BaseFragmentActivity;

/**
 * 从地图页打开的推送给快递员的订单列表（全部订单），没有侧拉菜单，返回即关闭
 */
public class AllPushedOrderActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_pushed_order);
		// Sliding is disabled, so the behind view is never dragged into sight.
		setBehindContentView(R.layout.content_frame);
		getSlidingMenu().setSlidingEnabled(false);

		OrderFragment fragment = new OrderFragment();
		// Set before the transaction, because the fragment reads the type in onCreate for its
		// header title and first request.
		fragment.setOrderFragmentType(OrderFragment.OrderFragmentType.ALL_ORDER);
		getSupportFragmentManager().beginTransaction().replace(R.id.order_container, fragment).commit();
	}
}
