/*
 * Holds the data for one sound button: its id, display name, two image names, mp3 path, owning tab
 * and a sort value. The constructor sets every value, and the shown code only reads them back
 * through getters.
 */
package com.cyneno.memesongs;

public class SoundItems {

    private int buttonID;
    private String soundName;
    private String mp3Path;
    private String imageResource;
    private String imageResourceTwo;
    private String tab;
    private int ordered;


    /**
     * Argument order differs from field order because the two image names come before mp3Path, so
     * TabFavorite passes the normal image, then the pressed image, then the URL.
     */
    public SoundItems(int buttonID, String soundName, String imageResource, String imageResourceTwo, String mp3Path, String tab, int ordered){
        this.buttonID = buttonID;
        this.soundName = soundName;
        this.imageResource = imageResource;
        this.imageResourceTwo = imageResourceTwo;
        this.mp3Path = mp3Path;
        this.tab = tab;
        this.ordered = ordered;
    }

    public int getButtonID() {
        return buttonID;
    }

    public String getSoundName() {
        return soundName;
    }

    public String getImageResource() {
        return imageResource;
    }

    public String getImageResourceSecond(){
        return imageResourceTwo;
    }

    public String getMp3Path() {
        return mp3Path;
    }

    public String getTab(){return tab;}

    public int getOrdered(){return ordered;}

}
