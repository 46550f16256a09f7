package com.sellano.bensbargains.domain;

/**
 * A recent search of the user. date is in epoch milliseconds, boxed so lists sort on it.
 */
public class Recent {
    private String type;
    private long id;
    private String title;
    private Long date;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }
}
