/*
 * Swing Application Framework subclass whose startup only prints a launch message.
 */
package jalralio.jalralio.gui;

import org.jdesktop.application.Application;

public class SwingFramework extends Application{

    protected void startup() {
      System.out.println( "Better Swing Application Framework Launched" );
   }
}
