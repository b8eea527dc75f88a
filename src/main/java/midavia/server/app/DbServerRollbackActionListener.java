/*
 * Action listener that forwards each action event to onRollbackAction on the DbServer fixed at
 * construction.
 */
package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerRollbackActionListener implements ActionListener {
  final DbServer server;

  DbServerRollbackActionListener(DbServer server) {
    this.server = server;
  }

  public void actionPerformed(ActionEvent e) {
    server.onRollbackAction(e);
  }
}
