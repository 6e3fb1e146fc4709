/*
 * Carries two strings, win_client and client_num, through plain getters and setters, with no
 * checks, and both start null.
 */
package com.prilaria.zkungfu.model;

public class LotteryNumber {

	private String win_client;
	private String client_num;
	
	public String getWin_client() {
		return win_client;
	}
	public void setWin_client(String winClient) {
		this.win_client = winClient;
	}
	public String getClient_num() {
		return client_num;
	}
	public void setClient_num(String clientNum) {
		this.client_num = clientNum;
	}
	
}
