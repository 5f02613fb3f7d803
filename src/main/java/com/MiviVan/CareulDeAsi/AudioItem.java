package com.MiviVan.CareulDeAsi;

import java.io.Serializable;

/**
 * One track of a playlist: where it is fetched from, its title, description and track type.
 */
public class AudioItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public String title;
    public String description;
    public String type;

    public AudioItem(String url, String title, String description, String type) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.type = type;
    }
}
