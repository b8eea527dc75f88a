/*
 * Mouse listener that routes enter, exit and release events to three DbServer methods:
 * showResizeCursor, showDefaultCursor and onDividerReleased. Clicks and presses are ignored.
 */
package midavia.server.app;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DbServerDividerMouseHandler extends MouseAdapter {
  final DbServer server;

  DbServerDividerMouseHandler(DbServer server) {
    this.server=server;
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    server.showResizeCursor(e);
  }

  @Override
  public void mouseExited(MouseEvent e) {
    server.showDefaultCursor(e);
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    server.onDividerReleased(e);
  }
}
