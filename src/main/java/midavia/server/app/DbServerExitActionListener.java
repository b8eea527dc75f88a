/*
 * Action listener that passes each action event to onExit on the DbServer it was built with.
 */
package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerExitActionListener implements ActionListener {
  final DbServer server;

  DbServerExitActionListener(DbServer server) {
    this.server=server;
  }

  public void actionPerformed(ActionEvent e) {
    server.onExit(e);
  }
}
