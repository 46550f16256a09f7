/*
 * Describes one drawer menu entry by integer ids for its text and its enabled and disabled images,
 * plus a state constant, a showLine flag and an active flag. Every shorter constructor fills in
 * defaults and delegates down to the seven-argument one. Only active can change after
 * construction.
 */
package com.sellano.bensbargains.domain;

/**
 * Object for the drawer menu
 */
public class DrawerItem {
    private int id;
    private int imageEnabled;
    private int imageDisabled;
    private int textResource;
    private boolean showLine = false;
    private int state;
    private boolean active = false;

    /**
     * State values the constructors store as given; the constructors that take no state use
     * STATE_NORMAL.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_DISABLED = 1;
    public static final int STATE_DEMO = 2;

    /**
     * Passes 0 for both image ids and false for showLine, keeping the given state.
     */
    public DrawerItem(int id, int textResource, int state) {
        this(id, 0, 0, textResource, false, state);
    }

    public DrawerItem(int id, int imageEnabled,
                      int imageDisabled, int textResource) {
        this(id,imageEnabled,imageDisabled,textResource,false,STATE_NORMAL);
    }

    /**
     * Leaves active false; only the seven-argument constructor or setActive can set it.
     */
    public DrawerItem(int id, int imageEnabled,
                      int imageDisabled, int textResource, boolean showLine, int pState) {
        this(id,imageEnabled,imageDisabled,textResource,showLine,pState, false);
    }

    public DrawerItem(int id, int imageEnabled,
                      int imageDisabled, int textResource, boolean showLine, int pState, boolean pActive) {
        this.id = id;
        this.imageEnabled = imageEnabled;
        this.imageDisabled = imageDisabled;
        this.textResource = textResource;
        this.showLine = showLine;
        this.state = pState;
        this.active = pActive;
    }

    public int getId() {
        return id;
    }

    public int getImageEnabled() {
        return imageEnabled;
    }

    public int getImageDisabled() {
        return imageDisabled;
    }

    public int getTextResource() {
        return textResource;
    }

    public boolean isShowLine() {
        return showLine;
    }

    public int getState() {
        return state;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
