/*
 * Read-only share content built by ParseUtils.parseShareMessage; keys missing from the page's JSON
 * come in as empty strings, so on that path no field is null.
 */
package com.galratec.guangshitong.bean;

public class ShareBean {
    private String title;
    private String desc;
    private String link;
    private String imgUrl;

    public ShareBean(String title, String desc, String link, String imgUrl) {
        this.title = title;
        this.desc = desc;
        this.link = link;
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getLink() {
        return link;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    @Override
    public String toString() {
        // Used for logging; prints all four fields as given.
        return "ShareBean{title=" + title + ", desc=" + desc + ", link=" + link + ", imgUrl=" + imgUrl + "}";
    }
}
