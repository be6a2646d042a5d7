/*
 * Entity recording one published update: its version, its update number, the module file name,
 * that file's hex MD5, its date and its download address. The id comes from an identity column.
 * Rows are read through getters only; the full constructor builds a row in one call.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A published update of a program version: the module file name, its MD5 (hex) and where to
 * download it.
 */
@Entity
@Table(name = "updates")
public class Updates implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "upd_id")
    private Integer updId;
    @Column(name = "version", nullable = false)
    private String version;
    /**
     * Orders the updates of one version; JalralioWS.listUpdates asks for those above a given
     * number.
     */
    @Column(name = "update_number", nullable = false)
    private int updateNumber;
    @Column(name = "name", nullable = false)
    private String name;
    @Column(name = "md5", nullable = false)
    private String md5;
    @Temporal(TemporalType.DATE)
    @Column(name = "fecha", nullable = false)
    private Date fecha;
    /**
     * Allows up to 1000 characters, more than the default string column length, for long download
     * addresses.
     */
    @Column(name = "url", nullable = false, length = 1000)
    private String url;

    public Updates() {
    }

    /**
     * For a new row, pass a null updId so that the identity column assigns it on insert.
     */
    public Updates(Integer updId, String version, int updateNumber, String name, String md5, Date fecha, String url) {
        this.updId = updId;
        this.version = version;
        this.updateNumber = updateNumber;
        this.name = name;
        this.md5 = md5;
        this.fecha = fecha;
        this.url = url;
    }

    public Integer getUpdId() {
        return updId;
    }

    public String getVersion() {
        return version;
    }

    public int getUpdateNumber() {
        return updateNumber;
    }

    public String getName() {
        return name;
    }

    public String getMd5() {
        return md5;
    }

    public Date getFecha() {
        return fecha;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "Updates[" + updId + "]";
    }
}
