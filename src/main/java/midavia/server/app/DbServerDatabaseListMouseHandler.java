/*
 * Mouse listener that forwards each click to onDatabaseListClick on its DbServer; presses,
 * releases and motion fall to the adapter's empty methods.
 */
package midavia.server.app;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DbServerDatabaseListMouseHandler extends MouseAdapter {
    final DbServer server;
    
    DbServerDatabaseListMouseHandler(DbServer server) {
        super();
        this.server = server;
    }
    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        server.onDatabaseListClick(mouseEvent);
    }
}
