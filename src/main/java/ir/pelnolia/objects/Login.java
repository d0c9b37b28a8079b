/*
 * Holds one login record: the headdress id and name, an isModir integer, name, mobile, password
 * and maxShowDays. The constructor sets the values and only getters expose them, so an instance
 * never changes after creation; the GCM receiver lets alert notifications through only when
 * getIsModir() returns 1.
 */
package ir.pelnolia.objects;

public class Login {

    public Login(int headdressId, String headdressName, int isModir, String name, String mobile, String pass , int maxShowDays) {
        this.headdressId = headdressId;
        this.headdressName = headdressName;
        this.isModir = isModir;
        this.name = name;
        this.mobile = mobile;
        this.pass = pass;
        this.maxShowDays = maxShowDays ;
    }

    private int headdressId ;
    private String headdressName ;
    private int isModir ;
    private String name ;
    private String mobile ;
    private String pass ;
    private int maxShowDays ;

    public int getHeaddressId() {
        return headdressId;
    }

    public String getHeaddressName() {
        return headdressName;
    }

    public int getIsModir() {
        return isModir;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPass() {
        return pass;
    }

    public int getMaxShowDays() {
        return maxShowDays;
    }
}
