/*
 * When the window starts closing, calls DbServer.onExit with null, so the close event itself is
 * not passed along to the server.
 */
package midavia.server.app;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DbServerWindowCloseHandler extends WindowAdapter {
    final DbServer server;
    
    DbServerWindowCloseHandler(DbServer server) {
        super();
        this.server = server;
    }
    @Override
    public void windowClosing(WindowEvent windowEvent) {
        server.onExit(null);
    }
}
