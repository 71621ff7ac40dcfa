/*
 * Immutable result of one server reply: its code, its msg and the full decrypted JSON, which
 * getJsonString leaves null whenever it reports a failure.
 */
package com.coder.kzxt.entity;

/**
 * 服务器返回的 code、msg，以及解密后的全部 json
 */
public class BaseResult {
	private int code;
	private String msg;
	private String allMsg;

	public BaseResult(int code, String msg, String allMsg) {
		this.code = code;
		this.msg = msg;
		this.allMsg = allMsg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getAllMsg() {
		return allMsg;
	}
}
