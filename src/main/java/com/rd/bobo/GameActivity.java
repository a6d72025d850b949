/*
 * Shows the NewsDetaile web page in its own layout, which needs the same web view id.
 */
package com.rd.bobo;

/**
 * 游戏中心：与公告页相同的网页
 */
public class GameActivity extends NewsDetaile {

	@Override
	protected int getLayout() {
		return R.layout.activity_game;
	}
}
