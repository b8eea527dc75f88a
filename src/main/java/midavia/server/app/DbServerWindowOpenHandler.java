/*
 * When the window is first opened, hands the open event to DbServer.onWindowEvent; all other
 * window events keep WindowAdapter's empty defaults.
 */
package midavia.server.app;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DbServerWindowOpenHandler extends WindowAdapter {
    final DbServer server;
    
    DbServerWindowOpenHandler(DbServer server) {
        super();
        this.server = server;
    }
    @Override
    public void windowOpened(WindowEvent windowEvent) {
        server.onWindowEvent(windowEvent);
    }
}
