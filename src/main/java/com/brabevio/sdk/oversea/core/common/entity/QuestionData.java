/*
 * A support question's full record, read-only after parsing, covering its details and the server's
 * answer.
 */
package com.brabevio.sdk.oversea.core.common.entity;

/**
 * A support question with its reply; the texts are URL-encoded and the pictures are paths on the SDK's server.
 */
public class QuestionData {
    private String title_type;
    private String title;
    private String role_name;
    private String server_name;
    private String description;
    /**
     * status is an int, so a reply without it leaves 0.
     */
    private int status;
    private String reply;
    /**
     * Three fixed picture slots rather than a list, so there is no place for a fourth picture.
     */
    private String pic1;
    private String pic2;
    private String pic3;

    public String getTitle_type() {
        return title_type;
    }

    public String getTitle() {
        return title;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }

    public String getReply() {
        return reply;
    }

    public String getPic1() {
        return pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public String getPic3() {
        return pic3;
    }
}
