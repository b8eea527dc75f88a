package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ServerTimerListener implements ActionListener {
  final DbServer server;
  ServerTimerListener(DbServer server) {
    this.server = server;
  }

  public void actionPerformed(ActionEvent e) {
    server.onCommitAction(e);
  }
}
