package com.sylevel.aliensounds.Modules;

/**
 * A category from the database (type 0), or, made with no arguments, a native ad slot (type 1).
 */
public class Categories {
    private int id;
    private String title;
    private int type;

    public Categories() {
        this.type = 1;
    }

    public Categories(int id, String title) {
        this.id = id;
        this.title = title;
        this.type = 0;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
