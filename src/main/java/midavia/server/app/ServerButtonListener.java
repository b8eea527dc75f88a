package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ServerButtonListener implements ActionListener {
  final DbServer server;
  ServerButtonListener(DbServer server){
    this.server=server;
  }

  public void actionPerformed(ActionEvent e){
    server.onExecuteAction(e);
  }
}
