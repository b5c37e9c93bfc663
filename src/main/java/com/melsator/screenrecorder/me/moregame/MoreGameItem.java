/*
 * Plain holder for one entry of the more-game list; the adapter reads its name, image path and
 * package name, and the other fields have only setters.
 */
package com.melsator.screenrecorder.me.moregame;

/**
 * One app of the more-game list, as the stored config JSON gives it.
 */
public class MoreGameItem {
    private int id;
    private String name;
    private String pathImage;
    private String packageName;
    private String stateInstall;
    private boolean live;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPathImage() {
        return pathImage;
    }

    public void setPathImage(String pathImage) {
        this.pathImage = pathImage;
    }

    public String getPackageName() {
        // The package whose store page the adapter opens on a tap.
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setStateInstall(String stateInstall) {
        this.stateInstall = stateInstall;
    }

    public void setLive(boolean live) {
        this.live = live;
    }
}
