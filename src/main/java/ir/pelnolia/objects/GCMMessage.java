/*
 * Holds one push message: numeric id, title, text and a date-time string, all set once in the
 * constructor and only read afterwards. The date-time is kept as the given string; nothing here
 * parses or formats it.
 */
package ir.pelnolia.objects;

/**
 * One push message, received (DBGcmMessages) or sent (DBSendMessages).
 */
public class GCMMessage {
    private int id;
    private String title;
    private String text;
    private String dateTime;

    public GCMMessage(int id, String title, String text, String dateTime) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.dateTime = dateTime;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getDateTime() {
        return dateTime;
    }
}
