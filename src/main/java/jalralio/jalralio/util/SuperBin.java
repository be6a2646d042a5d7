/*
 * Loads a four-field record from the given file, or creates one when reading fails. To create it,
 * verSic comes from the Subversion row with id 1, fecIns and fecUlt are stamped with the current
 * time, a Gemisi row supplies the id, and then the record is saved and the status file is marked.
 * The constructor sets the factory before build because creation queries the database. mark and
 * change each rewrite the status file named by AccionActivator.s2 with four string objects,
 * replacing one of them.
 */
package jalralio.jalralio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import jalralio.sacciones.AccionActivator;
import jalralio.sacciones.JalralioException;
import jalralio.smodulos.controller.SubversionController;
import jalralio.smodulos.jpa.Gemisi;
import jalralio.smodulos.jpa.Subversion;

public class SuperBin {
    /**
     * Gives 15 digits, from a two-digit year to milliseconds, and is used for fecIns and fecUlt.
     */
    public static SimpleDateFormat sdfTar = new SimpleDateFormat("yyMMddHHmmssSSS");
    
    private int id;
    private String verSic;
    private String fecIns;
    private String fecUlt;
    private File file;
    private SubversionController subversionController = new SubversionController();
    
    
    
    public SuperBin(File file,EntityManagerFactory emf) {
        this.file=file;
        subversionController.setEntityManagerFactory(emf);
        build();
    }

    private void build(){
        // A missing, unreadable or malformed file all lead to a fresh record.
        if(!read()){
            createNewFile();
        }
    }

    private void createNewFile() {
        // Only this six-digit date form goes into verSic and into one Gemisi field, while fecIns
        // and fecUlt use the full 15-digit form from sdfTar.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        Date fecha=new Date();
        Subversion s = (Subversion) subversionController.find(1);
        setVerSic(sdf.format(s.getFecha()));
        setFecIns(sdfTar.format(fecha));
        setFecUlt(sdfTar.format(fecha));
        EntityManager em = subversionController.getEntityManager();
        // Without an EntityManager no Gemisi row is written and id is not set here, yet the file
        // is still saved and marked.
        if(em!=null){
            em.getTransaction().begin();
            Gemisi g = new Gemisi(
                    null,"",JalralioException.create(getFecIns()),JalralioException.create(getFecUlt()),JalralioException.create(sdf.format(fecha)),JalralioException.create(""),JalralioException.create(MenuBuilder.VALUE));
            em.persist(g);
            // The row is flushed before getGemId is read, and getUUID uses that id, so the UUID
            // can only be stored by a second merge and flush.
            em.flush();
            setId(g.getGemId());
            g.setDiu(JalralioException.create(getUUID()));
            em.merge(g);
            em.flush();
            em.getTransaction().commit();
            em.close();
        }
        // The status file is marked only when the record file was written.
        if(saveFile()){
            mark("BX");
        }
    }
    
    // Rewrites the status file keeping its first three records and storing the mark as the fourth.
    public void mark(String m){
        File fs = new File(JalralioException.check(AccionActivator.s2));
        if(fs.exists()){
            try(FileInputStream fis = new FileInputStream(fs);
                ObjectInputStream ois = new ObjectInputStream(fis);){
                // A file with fewer than three records raises an EOFException here, before any
                // rewrite starts, so it is logged and the file stays as it was.
                String l1 = (String)ois.readObject();
                String l2 = (String)ois.readObject();
                String l3 = (String)ois.readObject();
                // Opening this stream empties the file, which is why the records must already be
                // in memory.
                try (FileOutputStream fos = new FileOutputStream(fs);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);) {
                    oos.writeObject(l1);
                    oos.writeObject(l2);
                    oos.writeObject(l3);
                    oos.writeObject(m);
                    oos.flush();
                    // sync pushes the written bytes to the storage device before the streams
                    // close.
                    fos.getFD().sync();
                }
            } catch (IOException | ClassNotFoundException ex) {
                Logger.getLogger(SuperBin.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    // Rewrites the status file replacing its third record.
    public static void change(String ch){
        File fs = new File(JalralioException.check(AccionActivator.s2));
        if(fs.exists()){
            try(FileInputStream fis = new FileInputStream(fs);
                ObjectInputStream ois = new ObjectInputStream(fis);){
                String l1 = (String)ois.readObject();
                String l2 = (String)ois.readObject();
                String l3 = (String)ois.readObject();
                // change needs all four records, so a file holding only three fails here and is
                // left untouched.
                String l4 = (String)ois.readObject();

                try (FileOutputStream fos = new FileOutputStream(fs);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);) {
                    oos.writeObject(l1);
                    oos.writeObject(l2);
                    oos.writeObject(ch);
                    oos.writeObject(l4);
                    oos.flush();
                    fos.getFD().sync();
                }
            } catch (IOException | ClassNotFoundException ex) {
                Logger.getLogger(SuperBin.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    private boolean read(){
        try(FileInputStream fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis);){
            // The single stored object must pass JalralioException.check and split into at least four
            // fields. Any failure makes read return false.
            String sh=JalralioException.check((String)ois.readObject());
            // Splitting "5|a|b|c" gives {"5","a","b","c"} and fields after the fourth are ignored,
            // but a trailing empty field is dropped by split, so "5|a|b|" fails. Fields set before
            // a failure keep their new values.
            String[] sHue=sh.split("\\|");
            setId(Integer.parseInt(sHue[0]));
            setVerSic(sHue[1]);
            setFecIns(sHue[2]);
            setFecUlt(sHue[3]);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    
    public boolean saveFile(){
        try (FileOutputStream fos = new FileOutputStream(file);
                ObjectOutputStream oos = new ObjectOutputStream(fos);) {
                // Writes one object, the output of toString passed through
                // JalralioException.create, which read later passes to check.
                oos.writeObject(JalralioException.create(toString()));
                oos.flush();
                fos.getFD().sync();
                return true;
            } catch (IOException ex) {
                Logger.getLogger(SuperBin.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }
    }
    
    public String getUUID() {
        // Unlike Bin.getUUID, the hashed text begins with the id instead of the HDD.getHDS value.
        return  UUID.nameUUIDFromBytes((getId()+"|"+getVerSic()+"|"+getFecIns()).getBytes()).toString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVerSic() {
        return verSic;
    }

    public void setVerSic(String verSic) {
        this.verSic = verSic;
    }

    public String getFecIns() {
        return fecIns;
    }

    public void setFecIns(String fecIns) {
        this.fecIns = fecIns;
    }

    public String getFecUlt() {
        return fecUlt;
    }

    public void setFecUlt(String fecUlt) {
        this.fecUlt = fecUlt;
    }

    
    
    
    @Override
    public String toString(){
        // Uses the same pipe order that read splits, so the output of saveFile reads back field
        // for field.
        return id+"|"+verSic+"|"+fecIns+"|"+fecUlt;
    }
}
