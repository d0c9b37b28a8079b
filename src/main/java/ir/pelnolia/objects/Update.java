/*
 * Immutable record of an available update: a version number, a url and a tozihat text, set once in
 * the constructor and read through getters.
 */
package ir.pelnolia.objects;

public class Update {

    public Update(int version, String url, String tozihat) {
        this.version = version;
        this.url = url;
        this.tozihat = tozihat;
    }

    private int version ;
    private String url ;
    private String tozihat ;

    public int getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getTozihat() {
        return tozihat;
    }

}
