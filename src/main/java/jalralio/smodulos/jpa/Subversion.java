/*
 * Entity for the installed release row, keyed by an id that is assigned rather than generated. The
 * program looks it up as row 1 to build its title. fecha is mapped as a date with no time part.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The installed release (row 1): version is "major.minor.update" and the yyMMdd of fecha is the
 * program version.
 */
@Entity
@Table(name = "subversion")
public class Subversion implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Not generated: Jalralio.release reads the row with id 1, so that row must exist before
     * start-up.
     */
    @Id
    @Column(name = "sub_id")
    private Integer subId;
    @Column(name = "version", nullable = false)
    private String version;
    /**
     * TemporalType.DATE keeps only the day, which is all the yyMMdd form needs.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "fecha", nullable = false)
    private Date fecha;

    public Subversion() {
    }

    public Integer getSubId() {
        return subId;
    }

    public String getVersion() {
        return version;
    }

    public Date getFecha() {
        return fecha;
    }

    @Override
    public String toString() {
        return "Subversion[" + subId + "]";
    }
}
