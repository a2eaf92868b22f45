/*
 * Holds startup configuration as public serializable fields, including a server list, cache time,
 * feature flags and a nested Notice.
 */
package com.dorvafen.mfsdk.entry;

import java.io.Serializable;
import java.util.ArrayList;

public class Init implements Serializable {

    public String app_logo;
    public String min_level;
    public long cache_time;
    public ArrayList<String> servers;
    public String facebook_page;
    public String facebook_soical_login;
    /**
     * This field starts at 0, the same as Java's default for an int, and keeps that value until it
     * is assigned.
     */
    public int facebook_auth = 0;
    public String assess_ctrl;
    public String login_portal;
    public String verify_mode;
    public String verify_version;
    public String game_name;
    public String app_id;
    public String gamehub_url;
    public String gamehub_show;
    public int google_auth = 0;
    public String cs_ctrl;
    public String customer;
    public String user_center;
    public String sandbox_version;
    public Notice notice;


}
