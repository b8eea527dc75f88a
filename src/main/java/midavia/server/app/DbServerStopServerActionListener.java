/*
 * Action listener that forwards each action event, unchanged, to onStopServerAction on the
 * DbServer fixed at construction.
 */
package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerStopServerActionListener implements ActionListener {
  final DbServer server;
  DbServerStopServerActionListener(DbServer server) {
    this.server = server;
  }

  public void actionPerformed(ActionEvent e) {
    server.onStopServerAction(e);
  }
}
