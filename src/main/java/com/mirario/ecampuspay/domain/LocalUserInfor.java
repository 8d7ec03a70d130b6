/*
 * Mutable holder for the local user's gid, school code and secret key. Each field has a plain
 * getter and setter with no checks, so any of them may be null until set.
 */
package com.mirario.ecampuspay.domain;

/**
 * 本地用户信息
 */
public class LocalUserInfor {
	private String gid;
	private String schoolcode;
	private String secretkey;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getSchoolcode() {
		return schoolcode;
	}

	public void setSchoolcode(String schoolcode) {
		this.schoolcode = schoolcode;
	}

	public String getSecretkey() {
		return secretkey;
	}

	public void setSecretkey(String secretkey) {
		this.secretkey = secretkey;
	}
}
