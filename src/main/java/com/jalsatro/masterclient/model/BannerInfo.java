/*
 * Banner entry with name, url and pic; name and url can be changed after creation, while pic can
 * only be read.
 */
package com.jalsatro.masterclient.model;

import java.io.Serializable;

public class BannerInfo implements Serializable {

    private String name;
    private String url;
    private String pic;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPic() {
        return pic;
    }
}
