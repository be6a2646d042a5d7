/*
 * JPA mapping of the gemisi installation record: a generated id, three tarih strings, and the diu,
 * pi, rem, aktif, epyt, rorre and tk columns. The large text columns aktif, rorre and tk are @Lob,
 * and epyt is the only numeric field. The constructor fills the creation-time columns and leaves
 * the rest unset.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * The record of one installation. Every String field but diu at creation holds an encoded value
 * (JalralioException.create); aktif, pi, rorre and tk may be null.
 */
@Entity
@Table(name = "gemisi")
public class Gemisi implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * IDENTITY: gemId stays null until the row is inserted, then the database supplies it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "gem_id")
    private Integer gemId;
    @Column(name = "diu", nullable = false)
    private String diu;
    /**
     * tarihI has no setter, so once the constructor sets it, this class cannot change it. tarihU
     * and tarihL have setters.
     */
    @Column(name = "tarih_i", nullable = false)
    private String tarihI;
    @Column(name = "tarih_u", nullable = false)
    private String tarihU;
    @Column(name = "tarih_l", nullable = false)
    private String tarihL;
    @Column(name = "pi")
    private String pi;
    @Column(name = "rem", nullable = false)
    private String rem;
    @Lob
    @Column(name = "aktif")
    private String aktif;
    /**
     * Primitive int with no constructor argument, so a new record starts with epyt 0 unless
     * setEpyt is called.
     */
    @Column(name = "epyt", nullable = false)
    private int epyt;
    @Lob
    @Column(name = "rorre")
    private String rorre;
    @Lob
    @Column(name = "tk")
    private String tk;

    public Gemisi() {
    }

    /**
     * Leaves aktif, rorre and tk null and epyt at 0. Pass null for gemId on a new record so the
     * database assigns it.
     */
    public Gemisi(Integer gemId, String diu, String tarihI, String tarihU, String tarihL, String pi, String rem) {
        this.gemId = gemId;
        this.diu = diu;
        this.tarihI = tarihI;
        this.tarihU = tarihU;
        this.tarihL = tarihL;
        this.pi = pi;
        this.rem = rem;
    }

    public Integer getGemId() {
        return gemId;
    }

    public String getDiu() {
        return diu;
    }

    public void setDiu(String diu) {
        this.diu = diu;
    }

    public String getTarihI() {
        return tarihI;
    }

    public String getTarihU() {
        return tarihU;
    }

    public void setTarihU(String tarihU) {
        this.tarihU = tarihU;
    }

    public String getTarihL() {
        return tarihL;
    }

    public void setTarihL(String tarihL) {
        this.tarihL = tarihL;
    }

    public String getPi() {
        return pi;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public String getRem() {
        return rem;
    }

    public void setRem(String rem) {
        this.rem = rem;
    }

    public String getAktif() {
        return aktif;
    }

    public void setAktif(String aktif) {
        this.aktif = aktif;
    }

    public int getEpyt() {
        return epyt;
    }

    public void setEpyt(int epyt) {
        this.epyt = epyt;
    }

    public String getRorre() {
        return rorre;
    }

    public void setRorre(String rorre) {
        this.rorre = rorre;
    }

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    @Override
    public String toString() {
        return "Gemisi[" + gemId + "]";
    }
}
