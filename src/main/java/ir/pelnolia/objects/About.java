/*
 * Holds a set of contact details (name, mobile, telephone, address and tozihat), all given once to
 * the constructor; with no setters, the values change only by building a new instance.
 */
package ir.pelnolia.objects;

public class About {
    private String name;
    private String mobile;
    private String tel;
    private String address;
    private String tozihat;

    public About(String name, String mobile, String tel, String address, String tozihat) {
        this.name = name;
        this.mobile = mobile;
        this.tel = tel;
        this.address = address;
        this.tozihat = tozihat;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }

    public String getTozihat() {
        return tozihat;
    }
}
