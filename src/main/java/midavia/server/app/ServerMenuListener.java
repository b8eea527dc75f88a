package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ServerMenuListener implements ActionListener {
  final DbServer server;
  ServerMenuListener(DbServer server){
    this.server=server;
  }

  public void actionPerformed(ActionEvent e) {
    server.onStartDbServerClick(e);
  }
}
