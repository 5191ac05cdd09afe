package com.sylevel.aliensounds.Modules;

/**
 * A track from the database (type 0), or, made with no arguments, a native ad slot (type 1).
 */
public class Music {
    private int id;
    private String title;
    private String src;
    private int favorite;
    private int type;

    public Music() {
        this.type = 1;
    }

    public Music(int id, String title, String src, int favorite) {
        this.id = id;
        this.title = title;
        this.src = src;
        this.favorite = favorite;
        this.type = 0;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * An asset path, or an http URL.
     */
    public String getSrc() {
        return src;
    }

    public int isFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getType() {
        return type;
    }
}
