/*
 * Holds a four-field record and builds a name-based UUID that mixes the value returned by
 * HDD.getHDS with verSic and fecIns, while toString joins the fields with pipes.
 */
package jalralio.jalralio.util;

import java.text.SimpleDateFormat;
import java.util.UUID;

import jalralio.sutil.HDD;

public class Bin {
    /**
     * The pattern gives 15 digits, from a two-digit year down to three-digit milliseconds.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmssSSS");

    private int id;
    private String verSic;
    private String fecIns;
    private String fecUlt;
    
    public Bin() {
    }

    public Bin(int id, String verSic, String fecIns, String fecUlt) {
        this.id=id;
        this.verSic=verSic;
        this.fecIns=fecIns;
        this.fecUlt=fecUlt;
    }
    
    public long getDd() throws Exception{
        return HDD.getHDS();
    }
    public String getUUID() throws Exception {
        long tot = HDD.getHDS();
        // nameUUIDFromBytes hashes the text with MD5 into a version 3 UUID, so equal inputs always
        // give the same value; for tot 7, verSic "a" and fecIns "b" the hashed text is "7|a|b".
        return  UUID.nameUUIDFromBytes((tot+"|"+getVerSic()+"|"+getFecIns()).getBytes()).toString();
    }

    public String getFecUlt() {
        return fecUlt;
    }

    public void setFecUlt(String fecUlt) {
        this.fecUlt = fecUlt;
    }

    public String getFecIns() {
        return fecIns;
    }

    public void setFecIns(String fecIns) {
        this.fecIns = fecIns;
    }

    public String getVerSic() {
        return verSic;
    }

    public void setVerSic(String verSic) {
        this.verSic = verSic;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    
    @Override
    public String toString(){
        return id+"|"+verSic+"|"+fecIns+"|"+fecUlt;
    }
}
