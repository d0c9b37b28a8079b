/*
 * Bundles shop-level values (name, tel, address, tozihat), default reserve and display limits,
 * defLock and the list of barbers, all fixed at construction and read through getters; getBarber
 * searches that list by id.
 */
package ir.pelnolia.objects;

import java.util.ArrayList;

public class Settings {

    public Settings(String name, String tel, String address, String tozihat, int defReserveCount, int defMaxReserveDays, int defMaxShowDays, int defLock, ArrayList<Barber> barbers) {
        this.name = name;
        this.tel = tel;
        this.address = address;
        this.tozihat = tozihat;
        this.defReserveCount = defReserveCount;
        this.defMaxReserveDays = defMaxReserveDays;
        this.defMaxShowDays = defMaxShowDays;
        this.defLock = defLock;
        this.barbers = barbers;
    }

    private int defLock ;
    private int defMaxShowDays ;
    private String name ;
    private String tel ;
    private String address ;
    private String tozihat ;
    private int defReserveCount ;
    private int defMaxReserveDays ;

    private ArrayList<Barber> barbers ;

    public String getName() {
        return name;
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

    public int getDefReserveCount() {
        return defReserveCount;
    }

    public int getDefMaxReserveDays() {
        return defMaxReserveDays;
    }

    public int getDefMaxShowDays() {
        return defMaxShowDays;
    }

    public int getDefLock() {
        return defLock;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in later getBarber
     * lookups.
     */
    public ArrayList<Barber> getBarbers() {
        return barbers;
    }

    /**
     * Scans the list in order and returns the first Barber whose getId equals id. It returns null
     * when the list is null or empty, or when nothing matches, so callers must null-check. For
     * example, with ids [3, 7, 7], getBarber(7) gives the element at index 1.
     */
    public Barber getBarber(int id){
        if (barbers != null){
            for(int i=0; i< barbers.size(); i++){
                Barber b = barbers.get(i);
                if(b.getId() == id){
                    return b;
                }
            }
        }
        return null;
    }

}
