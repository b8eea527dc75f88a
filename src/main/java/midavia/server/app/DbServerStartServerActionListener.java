/*
 * Action listener that forwards each action event, unchanged, to onStartDbServerClick on the
 * DbServer fixed at construction.
 */
package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerStartServerActionListener implements ActionListener {
  final DbServer server;
  DbServerStartServerActionListener(DbServer server){
    this.server=server;
  }

  public void actionPerformed(ActionEvent e) {
    server.onStartDbServerClick(e);
  }
}
