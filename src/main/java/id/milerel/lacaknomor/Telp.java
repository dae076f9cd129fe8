/*
 * Holds one history row: a numeric id, the number in idp and its name in nama, each read and
 * written through a plain getter and setter.
 */
package id.milerel.lacaknomor;

/**
 * Satu baris riwayat: nomor (idp) dan namanya.
 */
public class Telp {

    private long id;
    private String idp;
    private String nama;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdp() {
        return idp;
    }

    public void setIdp(String idp) {
        this.idp = idp;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }
}
