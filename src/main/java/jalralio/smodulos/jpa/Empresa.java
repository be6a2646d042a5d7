/*
 * JPA mapping of the empresa row describing the business: licence strings, account credentials,
 * distributor data, names, contact details and a logo. Only the two licence fields have setters,
 * so this class can only read the other columns.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * The business running the program (row 1). claveApi is the encoded licence ("" without one) and
 * caCmp a revoked licence; password and codDis are jasypt ciphertexts.
 */
@Entity
@Table(name = "empresa")
public class Empresa implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Column(name = "emp_id")
    private Integer empId;
    @Column(name = "clave_api", nullable = false)
    private String claveApi;
    /**
     * caCmp and codDis are the only string columns here that may be null.
     */
    @Column(name = "ca_cmp")
    private String caCmp;
    @Column(name = "usuario", nullable = false)
    private String usuario;
    @Column(name = "password", nullable = false)
    private String password;
    @Column(name = "cod_dis")
    private String codDis;
    @Column(name = "id_dis", nullable = false)
    private int idDis;
    @Column(name = "nombre", nullable = false)
    private String nombre;
    @Column(name = "nombre_fiscal", nullable = false)
    private String nombreFiscal;
    @Column(name = "telefono", nullable = false)
    private String telefono;
    @Column(name = "mail", nullable = false)
    private String mail;
    @Lob
    @Column(name = "logo")
    private byte[] logo;

    public Empresa() {
    }

    public Integer getEmpId() {
        return empId;
    }

    public String getClaveApi() {
        return claveApi;
    }

    public void setClaveApi(String claveApi) {
        this.claveApi = claveApi;
    }

    public String getCaCmp() {
        return caCmp;
    }

    public void setCaCmp(String caCmp) {
        this.caCmp = caCmp;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getPassword() {
        return password;
    }

    public String getCodDis() {
        return codDis;
    }

    public int getIdDis() {
        return idDis;
    }

    public String getNombre() {
        return nombre;
    }

    public String getNombreFiscal() {
        return nombreFiscal;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getMail() {
        return mail;
    }

    /**
     * Returns the stored array itself, not a copy, so changing it changes the entity.
     */
    public byte[] getLogo() {
        return logo;
    }

    @Override
    public String toString() {
        // Prints only the id, so no credential or licence text is included.
        return "Empresa[" + empId + "]";
    }
}
