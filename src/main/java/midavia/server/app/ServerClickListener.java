/*
 * Forwards every mouse click on the component it is attached to to the server's
 * onDatabaseListClick.
 */
package midavia.server.app;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ServerClickListener extends MouseAdapter{
  final DbServer server;

  ServerClickListener(DbServer server) {
    this.server = server;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    server.onDatabaseListClick(e);
  }
}
