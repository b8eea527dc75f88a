/*
 * Action listener that forwards each action event to onSaveEditor on the DbServer fixed at
 * construction.
 */
package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerSaveEditorActionListener implements ActionListener {
  final DbServer server;
  DbServerSaveEditorActionListener(DbServer server){
    this.server=server;
  }

  public void actionPerformed(ActionEvent e) {
    server.onSaveEditor(e);
  }
}
