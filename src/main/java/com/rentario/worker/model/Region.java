package com.rentario.worker.model;

/**
 * The logged-in worker's session; interval starts at 0, and nothing here ties it to which other fields are set.
 */
public class Region {

	private String userId, userType, token, password;
	private int interval;
	
	public String getUserId() {
		return userId;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

	public String getUserType() {
		return userType;
	}


	public void setUserType(String userType) {
		this.userType = userType;
	}

	public int getInterval() {
		return interval;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	public String getToken() {
		return token;
	}
}
