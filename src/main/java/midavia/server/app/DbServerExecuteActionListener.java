/*
 * Action listener that forwards each action event to onExecuteAction on the DbServer fixed at
 * construction.
 */
package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerExecuteActionListener implements ActionListener {
  final DbServer server;
  DbServerExecuteActionListener(DbServer server){
    this.server=server;
  }

  public void actionPerformed(ActionEvent e){
    server.onExecuteAction(e);
  }
}
