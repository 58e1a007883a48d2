package com.meldelix.wfframework.model;

/**
 * A web view banner as the "webviews" request returns it: the page's html and the placement the
 * reply headers give for it.
 */
public final class GameList {
    public final String html;
    public final String title;
    public final int height;
    public final int width;
    public final int location;
    public final String url;
    public final String clickBox1;
    public final String clickBox2;
    public final String clickUrl1;
    public final String clickUrl2;
    public final String hideAfter;
    public final String jump;

    public GameList(String html, String title, int height, int width, int location, String url, String clickBox1,
            String clickBox2, String clickUrl1, String clickUrl2, String hideAfter, String jump) {
        this.html = html;
        this.title = title;
        this.height = height;
        this.width = width;
        this.location = location;
        this.url = url;
        this.clickBox1 = clickBox1;
        this.clickBox2 = clickBox2;
        this.clickUrl1 = clickUrl1;
        this.clickUrl2 = clickUrl2;
        this.hideAfter = hideAfter;
        this.jump = jump;
    }
}
