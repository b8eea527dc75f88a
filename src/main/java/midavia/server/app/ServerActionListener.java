package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ServerActionListener implements ActionListener {
  final DbServer server;
  ServerActionListener(DbServer server){
    this.server=server;
  }

  public void actionPerformed(ActionEvent e) {
    server.onSaveEditor(e);
  }
}
