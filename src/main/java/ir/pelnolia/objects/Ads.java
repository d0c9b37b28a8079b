/*
 * Holds one advertisement entry: picUrl, an int event code, content text and a background value.
 * All are set once by the constructor and read back only through getters.
 */
package ir.pelnolia.objects;

public class Ads {
    private String picUrl;
    private int event;
    private String content;
    private String background;

    public Ads(String picUrl, int event, String content, String background) {
        this.picUrl = picUrl;
        this.event = event;
        this.content = content;
        this.background = background;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getEvent() {
        return event;
    }

    public String getContent() {
        return content;
    }

    public String getBackground() {
        return background;
    }
}
