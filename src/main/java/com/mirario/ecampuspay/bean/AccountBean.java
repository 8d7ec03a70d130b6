/*
 * Account details read from a server reply, covering name, sex, college, major, class, email,
 * mobile and one more string. There are no setters or constructor, so the fields can only be
 * filled by reflection, as Gson does.
 */
package com.mirario.ecampuspay.bean;

/**
 * 账户信息
 */
public class AccountBean {

    private String accname;
    private String sex;
    private String schoolcollege;
    private String schoolprofessional;
    private String schoolclass;
    private String email;
    private String mobile;
    private String wanxiaoh5;

    public String getAccname() {
        return accname;
    }

    public String getSex() {
        return sex;
    }

    public String getSchoolcollege() {
        return schoolcollege;
    }

    public String getSchoolprofessional() {
        return schoolprofessional;
    }

    public String getSchoolclass() {
        return schoolclass;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getWanxiaoh5() {
        return wanxiaoh5;
    }
}
