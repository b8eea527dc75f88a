/*
 * Action listener that forwards each action event, unchanged, to onNewDatabaseAction on the
 * DbServer fixed at construction.
 */
package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerNewDatabaseActionListener implements ActionListener {
  final DbServer server;
  DbServerNewDatabaseActionListener(DbServer server) {
    this.server = server;
  }

  public void actionPerformed(ActionEvent e) {
    server.onNewDatabaseAction(e);
  }
}
