/*
 * Forwards every key release on the component it is attached to to the server's onEditorKey.
 */
package midavia.server.app;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ServerKeyHandler extends KeyAdapter {
  final DbServer server;
  ServerKeyHandler(DbServer server) {
    this.server = server;
  }

  @Override
  public void keyReleased(KeyEvent e) {
    server.onEditorKey(e);
  }
}
