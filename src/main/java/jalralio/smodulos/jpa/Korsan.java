/*
 * JPA mapping of the korsan table for legacy installation records; there are no setters, so this
 * class only reads it.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * The installation record of the legacy format; diu, tarihU and aktif are encoded, aktif may be
 * null.
 */
@Entity
@Table(name = "korsan")
public class Korsan implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Column(name = "kor_id")
    private int korId;
    @Column(name = "diu", nullable = false)
    private String diu;
    @Column(name = "tarih_u", nullable = false)
    private String tarihU;
    @Lob
    @Column(name = "aktif")
    private String aktif;

    public Korsan() {
    }

    public int getKorId() {
        return korId;
    }

    public String getDiu() {
        return diu;
    }

    public String getTarihU() {
        return tarihU;
    }

    public String getAktif() {
        return aktif;
    }

    @Override
    public String toString() {
        return "Korsan[" + korId + "]";
    }
}
