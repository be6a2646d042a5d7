/*
 * Quartz job that passes a message built around the static VAL to the eeAct of fPrin each time the
 * scheduler fires it.
 */
package jalralio.jalralio.util;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import jalralio.sacciones.AccionActivator;
import jalralio.sacciones.JalralioException;
import jalralio.jalralio.gui.FPrincipal;

public class RecordatorioJob implements Job {    
    public static int  VAL;
    public static FPrincipal fPrin;

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        // Both null checks make a run do nothing until fPrin and its eeAct have been set.
        if(fPrin!=null){
            if(fPrin.eeAct!=null){
                fPrin.eeAct.setMensaje(JalralioException.check(AccionActivator.e8)+VAL+" "+JalralioException.check(AccionActivator.e10));
            }
        }
    }
    
}
