/*
 * Action listener that forwards each action event to onCommitAction on the DbServer fixed at
 * construction.
 */
package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerCommitActionListener implements ActionListener {
  final DbServer server;
  DbServerCommitActionListener(DbServer server) {
    this.server = server;
  }

  public void actionPerformed(ActionEvent e) {
    server.onCommitAction(e);
  }
}
