package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ServerClearListener implements ActionListener {
  final DbServer server;

  ServerClearListener(DbServer server) {
    this.server = server;
  }

  public void actionPerformed(ActionEvent e) {
    server.onRollbackAction(e);
  }
}
