/*
 * Serializable holder for one game round's registration data: id, start time, duration, success
 * and failure messages, a result URL, a result-calculated marker, creation time and a
 * time-to-register value. Each accessor only stores or returns its field; no checks or conversions
 * happen here.
 */
package com.tortalin.capitastar.model;

import java.io.Serializable;

public class ShootingGameRegisterModel implements Serializable
{
    private int id;
    /**
     * start_time, duration and timeToRegister are plain ints; nothing here fixes their units or
     * relates them to each other.
     */
    private int start_time;
    private int duration;
    private String success_msg;
    private String failed_msg;
    private String result_url;
    /**
     * An int rather than a boolean, so callers must compare it with numbers; it starts at 0 when
     * unset.
     */
    private int is_result_calculated;
    /**
     * Creation time is kept as text, unlike start_time, so nothing parses or compares it here.
     */
    private String created_at;
    private int timeToRegister;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStart_time() {
        return start_time;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getSuccess_msg() {
        return success_msg;
    }

    public void setSuccess_msg(String success_msg) {
        this.success_msg = success_msg;
    }

    public String getFailed_msg() {
        return failed_msg;
    }

    public void setFailed_msg(String failed_msg) {
        this.failed_msg = failed_msg;
    }

    public String getResult_url() {
        return result_url;
    }

    public void setResult_url(String result_url) {
        this.result_url = result_url;
    }

    public int getIs_result_calculated() {
        return is_result_calculated;
    }

    public void setIs_result_calculated(int is_result_calculated) {
        this.is_result_calculated = is_result_calculated;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getTimeToRegister() {
        return timeToRegister;
    }

    public void setTimeToRegister(int timeToRegister) {
        this.timeToRegister = timeToRegister;
    }

}
