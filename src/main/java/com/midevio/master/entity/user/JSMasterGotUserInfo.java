/*
 * Bean filled from the login-verify reply. status, timestamp, session_id, extra and channelUid can
 * only be set here. Getters expose the token, user name, pay count, money and register time, and
 * TestDialog shows the name and token.
 */
package com.midevio.master.entity.user;

/**
 * The user that the master server verified at login.
 */
public class JSMasterGotUserInfo {
    private String status;
    private String token;
    /**
     * age, pay_times and money are ints, so an unset value reads as 0 rather than null.
     */
    private int age;
    private String userName;
    private String timestamp;
    private int pay_times;
    private int money;
    private boolean register;
    private String session_id;
    private String extra;
    private String channelUid;
    private String register_time;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getPay_times() {
        return pay_times;
    }

    public void setPay_times(int pay_times) {
        this.pay_times = pay_times;
    }

    public int getMoney() {
        return money;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getRegister_time() {
        return register_time;
    }

    public void setRegister_time(String register_time) {
        this.register_time = register_time;
    }

    @Override
    public String toString() {
        // Prints only the name, token, age, register flag and register time. For example, a bean
        // with just name a and token t prints JSMasterGotUserInfo{userName=a, token=t, age=0,
        // register=false, register_time=null}.
        return "JSMasterGotUserInfo{userName=" + userName + ", token=" + token + ", age=" + age
                + ", register=" + register + ", register_time=" + register_time + "}";
    }
}
